/*
 * Fetches a buyer's allowance figures on a background thread and returns them as an Allowance. The
 * constructor stores the id and bearer token used to build the request. onStartLoading forces a
 * fresh load each time the loader starts, and loadInBackground hands the work to checkStatus.
 */
package quatatix.is.pei.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.domain.Allowance;
import quatatix.is.pei.model.JSONParser;

import org.json.JSONObject;

/**
 * This class returns allowance information
 *
 */

public class AllowanceLoader extends AsyncTaskLoader<Allowance> {
    String kennitala;
    String token;

    JSONParser jParser = null;

    public AllowanceLoader(Context context, String sSSN, String sToken) {
        super(context);
        this.kennitala = sSSN;
        this.token = sToken;
        jParser = new JSONParser();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Allowance loadInBackground() {
        return checkStatus();
    }

     protected Allowance checkStatus(){
        // Create new allowance object
        Allowance allowance = new Allowance();

        // Build URL
        String sURl = "https://appapi.shop.example/api/buyers/"+ this.kennitala +"/allowance";

        // Build authentication header
        String sAuthHeader = "Bearer " + this.token;

        // Call webservice and get JSON object
        JSONObject jObject = jParser.getJSONData(sURl, sAuthHeader);

        if (jObject != null) {
            try {
                Log.d(MainActivity.TAG, "Response is " + jObject.toString());
                // Both values are read in order. If netAllowance is present but maxAllowance is
                // missing or not numeric, the result has a net value and the default maximum. If
                // netAllowance fails, neither value is set.
                allowance.setNetAllowance(jObject.getDouble("netAllowance"));
                allowance.setMaxAllowance(jObject. getDouble("maxAllowance"));
            }
            catch (Exception ex){
                Log.d(MainActivity.TAG, ex.toString());
            }
        } else {
            // No data returned
            Log.d(MainActivity.TAG, "NO DATA in ALLOWANCE");
            // The negative maximum is the only sign in the returned object that no response object
            // came back; net allowance stays at its default.
            allowance.setMaxAllowance(-1.0);
        }
        return allowance;
    }
}
