/*
 * Loads a buyer's per-month installment summary and returns it as a Cashflow of CashflowItem
 * entries. Each load, started afresh by onStartLoading, runs getCashflow on a background thread.
 * getCashflow requests a JSON array and turns each element into one month with date, count and
 * total. A failure in the request or in any element sends the user to the login screen and returns
 * the months built before it.
 */
package quatatix.is.pei.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.domain.Cashflow;
import quatatix.is.pei.domain.CashflowItem;
import quatatix.is.pei.model.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class will return cash flow information
 *
 */

public class CashflowLoader extends AsyncTaskLoader<Cashflow> {

    JSONParser jParser = null;
    /**
     * Made anew by each load; getCashflow adds months to this instance and returns it.
     */
    Cashflow cashflow = new Cashflow();
    String kennitala;
    String token;

    public CashflowLoader(Context context, String sSSN, String sToken) {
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
    public Cashflow loadInBackground() {
        return getCashflow();
    }

    protected Cashflow getCashflow () {
        // Replacing the field keeps months from an earlier load from being added a second time
        // when the loader is restarted.
        cashflow = new Cashflow();
        // Build URL
        String sURl = "https://appapi.shop.example/api/buyers/"+ this.kennitala +"/installmentsgraphdata";
        String sAuthHeader = "Bearer " + this.token;
        try  {
            // Call webservice and get JSON object
            JSONArray jsonMonths = jParser.getJSONList(sURl, sAuthHeader);
            Log.d(MainActivity.TAG, "Fjöldi mánuða er " + jsonMonths.length());

            for (int i = 0; i < jsonMonths.length(); i++) {
                JSONObject jMonth = (JSONObject) jsonMonths.get(i);
                CashflowItem cashflowItem = new CashflowItem();
                cashflowItem.setDate(jMonth.getString("date"));
                cashflowItem.setCount(jMonth.getInt("count"));
                cashflowItem.setTotal(jMonth.getDouble("total"));
                // Months keep the array's order; for example, three elements give three items in
                // the same sequence.
                cashflow.getMonths().add(cashflowItem);
            }
        }
        catch (Exception ex) {
            Log.e(MainActivity.TAG, ex.getMessage());
            MainActivity.goToLoginActivity(getContext());
        }
        return cashflow;
    }

}
