/*
 * Loads a buyer's terms in the background for the given kennitala and bearer token. The fetch goes
 * through JSONParser and the data and name fields are copied into a Terms object. It always
 * returns a Terms object, left empty or half-filled when the request or parsing fails. Each start
 * of the loader forces a new request.
 */
package quatatix.is.pei.model;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.domain.Terms;

import org.json.JSONObject;

public class TermsLoader  extends AsyncTaskLoader<Terms>
{

    String kennitala = null;
    String token = null;

    JSONParser jParser = null;
    public TermsLoader(Context context, String kennitala, String token) {
        super(context);
        this.kennitala = kennitala;
        this.token = token;
        this.jParser = new JSONParser();
    }

    @Override
    protected void onStartLoading()
    {
        // forceLoad runs on every start without checking for a cached result, so each start
        // triggers a fresh network request.
        forceLoad();
    }

    @Override
    public Terms loadInBackground() {
        return getTerms();
    }

    protected Terms getTerms(){
        Terms t = new Terms();

        String apiURL = "https://api-staging.payments.example/api/buyers/" + this.kennitala + "/terms";
        // getData sends this value unchanged as the Authorization header, so the Bearer scheme is
        // added here.
        String bAuth64 = "Bearer " + this.token;
        JSONObject jo = jParser.getJSONData(apiURL, bAuth64);

        if(jo != null)
        {
            try {
                // "data" is read before "name", so a missing "data" field also leaves the name
                // unset.
                t.setData(jo.getString("data"));
                t.setName(jo.getString("name"));
            }
            catch(Exception e)
            {
                Log.d(MainActivity.TAG, e.toString());
            }
        }
        return t;
    }
}
