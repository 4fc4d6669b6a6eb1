/*
 * Loads one merchant by id, with its contact fields and its list of addresses, into a Company.
 * onStartLoading forces a fresh load on each start, and loadInBackground runs getCompany.
 * getCompany makes one authorized request and copies the response object's fields and address
 * array into a new Company.
 */
package quatatix.is.pei.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.domain.Address;
import quatatix.is.pei.domain.Company;
import quatatix.is.pei.model.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class loads a single company with its addresses
 *
 */

public class SingleCompanyLoader extends AsyncTaskLoader<Company> {
    JSONParser jParser = null;
    String token;
    int iCompanyID;
    /**
     * Made anew by each load; getCompany fills this instance and returns it.
     */
    Company company = new Company();


    public SingleCompanyLoader(Context context, String sToken, int iCompanyID) {
        super(context);
        this.token = sToken;
        this.iCompanyID = iCompanyID ;
        jParser = new JSONParser();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Company loadInBackground() {
        return getCompany();
    }


    protected Company getCompany () {
        // A new Company per load means addresses from an earlier run are not appended again.
        company = new Company();
        //Form authentication header
        String sAuthHeader = "Bearer " + this.token;

        // Call webservice and get JSON object
        String sURl = "https://appapi.shop.example/api/merchants/"+this.iCompanyID;
        JSONObject jObject = jParser.getJSONData(sURl, sAuthHeader);

        try {
            // Fields are set in the order email, phone, name, id, then addresses. A failure at any
            // point keeps what was set before it, so a missing id still leaves email, phone and
            // name filled.
            company.setEmail(jObject.getString("email"));
            company.setPhone(jObject.getString("phonenumber"));
            company.setName(jObject.getString("name"));
            company.setId(jObject.getInt("id"));

            JSONArray jsonArray = jObject.getJSONArray("addresses");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jAddress = (JSONObject) jsonArray.get(i);

                Address address = new Address();
                address.setLatitude(jAddress.getDouble("latitude"));
                address.setLongitude(jAddress.getDouble("longitude"));
                address.setPostalCode(jAddress.getString("postalCode"));
                address.setStreetAddress(jAddress.getString("streetAddress"));
                address.setLocation(jAddress.getString("location"));
                company.getAddressList().add(address);
            }
        } catch (Exception ex) {
            // Any parse failure here sends the user to the login screen, yet the partly filled
            // company is still returned.
            Log.e(MainActivity.TAG, ex.getMessage());
            MainActivity.goToLoginActivity(getContext());
        }

        return company;
    }
}
