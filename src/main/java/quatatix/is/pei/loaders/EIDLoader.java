package quatatix.is.pei.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.model.JSONParser;

import org.json.JSONObject;

/**
 * A loader that queries external web service and returns the ssn of the authorized user.
 */
public class EIDLoader extends AsyncTaskLoader<String> {
    JSONParser jParser = null;
    String mobile = null;
    String message  = null;

    /**
     * Constructs a new {@link EIDLoader}.
     *
     * @param context of the activity
     */
    public EIDLoader(Context context, String sMobile) {
        super(context);
        this.mobile = sMobile;
        jParser = new JSONParser();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * This is on a background thread.
     */
    @Override
    public String loadInBackground() {
        return checkStatus();
    }

    /**
     * Returns the ssn from the response. Null covers both an empty response and a response without
     * an "ssn" field.
     */
    protected String checkStatus(){
        String sSsn = null;

        //Build URL
        String sURl = "https://eidapi.shop.example/api/authorization?phonenumber="+
                Uri.encode(this.mobile) +"&message=Au%C3%B0kenning%20fyrir%20Shop%20App";

        // Call webservice to get JSON object
        JSONObject jObject = jParser.getJSONData(sURl,null);

        if (jObject  != null) {
            try {
                sSsn = jObject.getString("ssn");
            } catch (Exception ex) {
                Log.d(MainActivity.TAG, ex.toString());
            }
        } else {
            Log.d(MainActivity.TAG, "NO DATA in EIDAPI");
        }
        return sSsn;
    }
}
