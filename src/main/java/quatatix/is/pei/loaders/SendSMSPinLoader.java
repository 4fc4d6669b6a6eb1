package quatatix.is.pei.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.model.JSONParser;

/**
 * Posts the mobile number to the sendsignuppin endpoint for the given kennitala.
 */
public class SendSMSPinLoader extends AsyncTaskLoader<String> {
    JSONParser jParser = null;
    String kennitala;
    String mobile;

    public SendSMSPinLoader (Context context, String sSSN, String sMobile) {
        super(context);
        this.kennitala = sSSN;
        this.mobile = sMobile;
        jParser = new JSONParser();
    }
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        return sendSignupPin () ;
    }

    /**
     * Returns null when the response is empty or the call throws, and a message when no response
     * came. Any non-empty response returns the fixed message telling the user to register first.
     */
    protected String sendSignupPin () {
        String sMessage = null;
        try {
            String sURl = "https://appapi.shop.example/api/buyers/"+ this.kennitala +"/sendsignuppin";
            // The mobile number is inserted into the body as a quoted string.
            String postMessage = "{mobileNumber: \"" + this.mobile + "\"}";

            String sContent = jParser.postMessage(sURl, postMessage,null, null);
            if (sContent == null) {
                sMessage = "Ekki náðist samband við paylo";
            }

            //Check if we got a response
            if (sContent != null && sContent.length() > 0){
                Log.d(MainActivity.TAG, sContent);
                //set return Message
                sMessage = "Kennitala og símanúmer eru ekki skráð, veldu nýskrá á fyrri valmynd " +
                        "til að halda áfram";

            } else {
                // No data
                Log.d(MainActivity.TAG, "NO DATA in sendsignuppin");
            }
        }  catch (Exception ex) {
            Log.e(MainActivity.TAG, ex.getMessage());
        }
        return sMessage;
    }
}
