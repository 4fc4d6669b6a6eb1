/*
 * Fetches the merchants in one category and returns them as a list of Company objects holding name
 * and id. onStartLoading forces a new load on each start, and loadInBackground calls getCompanies.
 * getCompanies rebuilds the list, sends the category id as the categoryIds query value with the
 * bearer token, and maps each array element.
 */
package quatatix.is.pei.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.domain.Company;
import quatatix.is.pei.model.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class will return a list of companies matching a category.
 *
 */

public class CompanyLoader extends AsyncTaskLoader<List<Company>> {
    JSONParser jParser = null;
    String token;
    int iCategory;
    /**
     * Made anew by each load; getCompanies adds to this list and returns it.
     */
    List<Company> companyList = new ArrayList<Company>();

    public CompanyLoader(Context context, String sToken, int iCategory) {
        super(context);
        this.token = sToken;
        this.iCategory = iCategory;

        jParser = new JSONParser();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<Company> loadInBackground() {
        return getCompanies();
    }


    protected List<Company> getCompanies() {
        companyList = new ArrayList<Company>();
        //Form authentication header
        String sAuthHeader = "Bearer " + this.token;

        try {
            // Build URL
            String sURl = "https://appapi.shop.example/api/v2/merchants?categoryIds=" + this.iCategory;
            // Call webservice and get JSON object
            JSONArray jsonCompanies = jParser.getJSONList(sURl, sAuthHeader);

            int iLength = jsonCompanies.length();
            for (int i = 0; i < iLength; i++) {
                // The per-element try means one bad entry is skipped rather than the whole list.
                // With five elements where the third has no id, four companies come back. A
                // company is only added after both fields parse.
                try {
                    JSONObject jCompany = (JSONObject) jsonCompanies.get(i);
                    Company company = new Company();
                    company.setName(jCompany.getString("name"));
                    company.setId(jCompany.getInt("id"));
                    companyList.add(company);
                } catch (Exception ex2) {
                    Log.e(MainActivity.TAG, ex2.getMessage());
                }
            }

        } catch (Exception ex1) {
            // This is reached only when the request or reading the array fails before the loop.
            // The user is sent to the login screen and an empty list is returned.
            Log.e(MainActivity.TAG, ex1.getMessage());
            MainActivity.goToLoginActivity(getContext());
        }
        return companyList;
    }
}
