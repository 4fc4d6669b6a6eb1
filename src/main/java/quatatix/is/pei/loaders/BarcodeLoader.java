/*
 * Requests a new payment authorization code for a buyer and returns it inside an otherwise
 * unfilled Allowance. onStartLoading forces a fresh request on every start, and loadInBackground
 * runs getNewID off the main thread.
 */
package quatatix.is.pei.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import quatatix.is.pei.domain.Allowance;
import quatatix.is.pei.model.JSONParser;

/**
 * This class creates and returns the barcode for payment
 */

public class BarcodeLoader extends AsyncTaskLoader<Allowance> {
    String kennitala;
    String token;
    JSONParser jParser = null;

    public BarcodeLoader(Context context, String sSSN, String sToken) {
        super(context);
        this.kennitala = sSSN;
        this.token = sToken;
        jParser = new JSONParser();
    }

    @Override
    public Allowance loadInBackground() {
        return getNewID();
    }


    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * Only the barcode field is set; whatever getData returns is stored unchanged, with no parsing
     * or error check in this method.
     */
    protected Allowance getNewID(){
        //Form allowance object
        Allowance allowance = new Allowance();

        // Build URL
        String sURl = "https://appapi.shop.example/api/buyers/"+ this.kennitala +"/authorizationcode";

        // Build authentication header
        String sAuthHeader = "Bearer " + this.token;

        //Create Barcode
        allowance.setBarcode(jParser.getData (sURl, sAuthHeader));
        return allowance;
    }
}
