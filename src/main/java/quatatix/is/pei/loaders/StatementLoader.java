/*
 * Loads a buyer's orders with the bearer token and returns them as Payment objects, leaving out
 * orders whose status is 2. onStartLoading forces a fresh load on each start, and loadInBackground
 * calls getStatement. getStatement rebuilds the list, requests the array filtered by the buyer id,
 * and maps each order's merchant name, sale date, method, ids, amounts and status.
 */
package quatatix.is.pei.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.domain.Payment;
import quatatix.is.pei.model.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  This class loads orders from the main webservice
 */

public class StatementLoader extends AsyncTaskLoader<List<Payment>> {
    JSONParser jParser = null;
    String kennitala;
    String token;
    /**
     * Made anew by each load; getStatement adds to this list and returns it.
     */
    List<Payment> paymentList = new ArrayList<Payment>();

    public StatementLoader(Context context, String sSSN, String sToken) {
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
    public List<Payment> loadInBackground() {
        return getStatement();
    }

    protected List<Payment> getStatement () {
        paymentList = new ArrayList<Payment>();
        // Build URL
        String sURl = "https://appapi.shop.example/api/orders?buyerSsn=" + this.kennitala;

        //Form authentication header
        String sAuthHeader = "Bearer " + this.token;

        try {
            // Call webservice to get JSON object
            JSONArray jsonOrders = jParser.getJSONList(sURl, sAuthHeader);

            int iLength = jsonOrders.length();
            for (int i = 0; i < iLength; i++) {
                // All orders share one try, so the first order with a missing or wrongly typed
                // field ends the loop. Later orders are dropped, and the earlier ones are returned
                // after the user is sent to the login screen.
                JSONObject jOrder = (JSONObject) jsonOrders.get(i);
                Log.d(MainActivity.TAG, jOrder.toString());
                Payment p = new Payment();
                p.setMerchantName(jOrder.getJSONObject("merchant").getString("name"));
                p.setSaleDate(jOrder.getString("saleDate"));
                p.setPaymentMethod(jOrder.getString("paymentMethod"));
                p.setKaupid(jOrder.getInt("kaupId"));
                p.setOrderId(jOrder.getString("orderId"));
                p.setCurrentAmount(jOrder.getDouble("remainingAmount"));
                p.setOrginalAmount(jOrder.getDouble("amount"));
                // The filter runs after every field is read, so an order with status 2 still has
                // to parse fully. Example: statuses 1, 2 and 3 give a list of two.
                p.setStatusID(jOrder.getInt("status"));
                //do not return orders with status 2
                if (p.getStatusID() != 2) {
                    paymentList.add(p);
                }
            }
        } catch (Exception ex) {
            Log.e(MainActivity.TAG, ex.getMessage());
            MainActivity.goToLoginActivity(getContext());
        }
        return paymentList;
    }
}
