/*
 * Fetches the list of merchant categories with the bearer token and returns each one as a
 * ServiceCategory holding id and name. onStartLoading forces a new load whenever the loader
 * starts, and loadInBackground calls getCategories. getCategories rebuilds the list on each run,
 * so earlier results are not repeated.
 */
package quatatix.is.pei.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.domain.ServiceCategory;
import quatatix.is.pei.model.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceCategoryLoader extends AsyncTaskLoader<List<ServiceCategory>> {
    JSONParser jParser = null;
    String token;
    /**
     * Made anew by each load; getCategories adds to this list and returns it.
     */
    List<ServiceCategory> serviceCategories = new ArrayList<ServiceCategory>();

    /**
     * This class retreives Service Categories from the main Web service
     */

    public ServiceCategoryLoader(Context context, String sToken) {
        super(context);
        this.token = sToken;

        jParser = new JSONParser();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }


    @Override
    public List<ServiceCategory> loadInBackground() {
       return getCategories();
    }


    protected List<ServiceCategory> getCategories () {
        serviceCategories = new ArrayList<ServiceCategory>();
        //Form authentication header
        String sAuthHeader = "Bearer " + this.token;

        try {
            // Call webservice to get JSON object
            JSONArray jsonCategories = jParser.getJSONList("https://appapi.shop.example/api/merchantcategories", sAuthHeader);

            int iLength = jsonCategories.length();
            for (int i = 0; i < iLength; i++) {

                // Each element is parsed in its own try, so an entry without an integer id or a
                // name is logged and left out while the rest still load. A category is added only
                // after both fields parse.
                try {
                    JSONObject jCategory = (JSONObject) jsonCategories.get(i);
                    ServiceCategory serviceCategory = new ServiceCategory();
                    serviceCategory.setId(jCategory.getInt("id"));
                    serviceCategory.setName(jCategory.getString("name"));
                    serviceCategories.add(serviceCategory);
                } catch (Exception ex2) {
                    Log.e(MainActivity.TAG, ex2.getMessage());
                }
            }
        } catch (Exception ex1) {
            // Only a failure before the loop, in the request or in reading the array length,
            // reaches here. The user is sent to the login screen and an empty list is returned.
            Log.e(MainActivity.TAG, ex1.getMessage());
            MainActivity.goToLoginActivity(getContext());
        }
        return serviceCategories;
    }

}
