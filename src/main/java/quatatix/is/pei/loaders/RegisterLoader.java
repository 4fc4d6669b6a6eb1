package quatatix.is.pei.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.model.JSONParser;

import org.json.JSONObject;

/**
 * This class executes the registration web service call
 *
 */


public class RegisterLoader extends AsyncTaskLoader<String> {

    JSONParser jParser = null;
    String kennitala;
    String smsPin;
    String userPin;

    public RegisterLoader(Context context, String sSSN, String sSMSPIN, String sUserPin) {
        super(context );
        this.kennitala = sSSN;
        this.smsPin = sSMSPIN;
        this.userPin  = sUserPin;

        jParser = new JSONParser();
    }
    @Override
    public String loadInBackground() {
        return sendRegister();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * Returns null when the response is empty or the call throws, and the fixed message when no
     * response came or for any non-empty response.
     */
    protected String sendRegister () {
        String sMessage = null;
        try {
            String sURl = "https://appapi.shop.example/api/buyers/"+ this.kennitala +"/signup";
            // The body is built by string concatenation with unquoted keys, and the pins go in as
            // quoted strings, so a leading zero is kept.
            String postMessage = "{signUpPin: \"" + this.smsPin + "\", logInPin: \"" + this.userPin + "\"}";

            // Passes no content type and no auth header, since no token exists at signup.
            String sContent = jParser.postMessage(sURl, postMessage,null, null);
            if (sContent == null) {
                sMessage = "Ekki tókst að senda inn skráningu.";
            }

            //Check if we got a response
            if (sContent != null && sContent.length() > 0){
                try {
                    // Set before parsing, so any non-empty response returns this message whether
                    // it parses as JSON or not.
                    sMessage = "Ekki tókst að senda inn skráningu.";
                    // Parse the response to check that it is JSON
                    new JSONObject(sContent);
                } catch (Exception ex) {
                    Log.d(MainActivity.TAG, ex.toString());
                }
            } else {
                // No data
                Log.d(MainActivity.TAG, "NO DATA in signup");
            }
        }  catch (Exception ex) {
            Log.e(MainActivity.TAG, ex.getMessage());
        }
        return sMessage;
    }
}
