package quatatix.is.pei.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Base64;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.domain.Authentication;
import quatatix.is.pei.model.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class executes the authentication
 *
 */


public class AuthenticationLoader extends AsyncTaskLoader<Authentication> {
    JSONParser jParser = null;
    String kennitala;
    String pin;

    public AuthenticationLoader(Context context, String sSSN, String sPIN) {
        super(context);
        this.kennitala = sSSN;
        this.pin = sPIN;
        jParser = new JSONParser();
    }
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Authentication loadInBackground() {
        // A JSONException from the token fields is logged and reported as null, the same as no
        // response.
        try{
            return checkLogin();
        }  catch (JSONException e) {
            Log.e(MainActivity.TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Sends a password grant as a form body. Returns null when there is no response or it is not
     * JSON. An empty response gives an Authentication with nothing set, and a response with
     * "error" gives authenticated false.
     */
    protected Authentication checkLogin () throws JSONException {

        //Form authentication object
        Authentication authentication = new Authentication();

        //Encode clientId and Password for Authentication headers
        //Convert the clientId and password to bytes and use Base64 tolibrary
        //to encode the bytes
        String sEncodedCredentials = Base64.encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(),Base64.NO_WRAP);

        String sURl = "https://auth.shop.example/core/connect/token";

        //Form POST message
        String postMessage = "grant_type=password&scope=appapi&username=" + kennitala + "&password=" + pin;

        // Making HTTP request
        String sContent = jParser.postMessage(sURl, postMessage,
                "application/x-www-form-urlencoded",
                "Basic " + sEncodedCredentials);

        //Check if we got a response
        if (sContent == null){
            return null;
        } else if (sContent != null && sContent.length() > 0) {
            //check if we received an error
            JSONObject jObject = null;
            boolean bError = false;
            try {
                jObject = new JSONObject(sContent);
                // On success the body has no "error" key, so getString throws. The catch logs it
                // and bError stays false, which is the path that reads the token.
                String sError = jObject.getString("error");
                if (sError != null && sError.length() > 0) {
                    bError = true;
                    authentication.setAuthenticated(false);
                }
            } catch (Exception ex) {
                Log.d(MainActivity.TAG, ex.toString());
            }
            if (jObject == null) {
                return null;
            }
            if (bError == false) {
                authentication.setAuthenticated(true);
                // If expires_in or access_token is missing, getInt or getString throws
                // JSONException, and loadInBackground turns that into null.
                int iExpires = jObject.getInt("expires_in");
                authentication.setExpiresIn(iExpires);
                String sToken = jObject.getString("access_token");
                authentication.setToken(sToken);
            }
        } //end if
        return authentication;
    }
}
