/*
 * Runs a password-grant login with stored credentials once the device's fingerprint scan succeeds.
 * startAuth checks the fingerprint permission and starts the scan, with this object as the
 * callback. On success, a background task reads the stored user from DBHandler and posts a token
 * request through JSONParser. Back on the UI thread it either opens MainActivity with the token
 * and its lifetime or reports failure to the listener. The context is set only by the Context
 * constructor and the listener only by the listener constructor, and each field is read in these
 * steps.
 */
package quatatix.is.pei.model;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.PinActivity;
import quatatix.is.pei.domain.Authentication;
import quatatix.is.pei.domain.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    /**
     * Replaced on every startAuth call, because a CancellationSignal stays cancelled once cancel
     * is called and cannot be reused.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Used for the permission check, the database, and starting MainActivity.
     */
    private Context context;
    /**
     * Receives the failure message when the login request does not produce a token.
     */
    public FingerprintHelperListener listener;

    /**
     * Listener interface
     */
    public interface FingerprintHelperListener
    {
        void authenticationSucceeded(FingerprintManager.AuthenticationResult result);
        /**
         * Called from onPostExecute with a fixed message when the response could not be turned
         * into a token.
         */
        void authenticationFailed(String helpString);
    }

    /**
     * Constructor
     */
    public FingerprintHandler(FingerprintHelperListener listener)
    {
        this.listener = listener;
    }

    /**
     * Constructor
     */
    public FingerprintHandler(Context context)
    {
        this.context = context;
    }

    /**
     * Starts authentication
     */
    public void startAuth(FingerprintManager fingerprintManager,
                          FingerprintManager.CryptoObject cryptoObject)
    {
        // The new signal is created before the permission check, so it is replaced even when the
        // scan is not started.
        cancellationSignal = new CancellationSignal();

        // If the permission is not granted, the method returns without starting a scan, and no
        // callback is ever delivered.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        // Flags are 0 and the handler is null, so the framework's default handler delivers the
        // callbacks to this object.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * called when an unrecoverable error has been encountered and the operation is complete.
     */
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString)
    {
    }

    /**
     * Called when authentication was successfull.
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        // The shared loading dialog is shown before the background work starts; nothing in this
        // class dismisses it.
        PinActivity.loading.show();
        new AsyncTask<Void, Void, Authentication>()
        {
            @Override
            protected Authentication doInBackground(Void... params)
            {
                // The database is opened inside doInBackground, so the disk read and the network
                // request both stay off the UI thread.
                DBHandler dbh = new DBHandler(context);
                dbh.open();
                User u = dbh.getUser();

                return checkLogin(u.getUserKennitala(), u.getUserPIN());
            }

            @Override
            protected void onPostExecute(Authentication a)
            {
                // onPostExecute runs on the UI thread, so starting an activity or calling the
                // listener is done there.
                if(a.isAuthenticated())
                {
                    Intent myIntent = new Intent(context, MainActivity.class);
                    // MainActivity gets the access token under "token" and its expires_in value
                    // under "seconds".
                    myIntent.putExtra("token", a.getToken());
                    myIntent.putExtra("seconds", a.getExpiresIn());
                    context.startActivity(myIntent);
                }
                else
                {
                    listener.authenticationFailed("notandi finnst ekki");
                }
            }
        }.execute();

    }

    /**
     * Called when the fingerprint attemp failed.
     */
    @Override
    public void onAuthenticationFailed()
    {
    }

    /**
     * called when a recoverable error has been encountered during authentication.
     */
    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString)
    {
    }

    /**
     * Checks authentication
     */
    protected Authentication checkLogin(final String kt, final String pass)
    {
        JSONParser jp = new JSONParser();
        Authentication a = new Authentication();
        // The Basic credential is the client pair joined by a colon and Base64-encoded. NO_WRAP
        // keeps a trailing newline out of the header value.
        String bAuth64 = Base64.encodeToString(("CLIENT_ID"+':'+"CLIENT_SECRET").getBytes(), Base64.NO_WRAP);
        // Both values are form-encoded, so an '&' or '=' inside them cannot add fields. For
        // example, a PIN of "1&a=2" is sent as "1%26a%3D2".
        String response = jp.postMessage("https://auth.payments.example/core/connect/token", "grant_type=password&scope=appapi&username="+formEncode(kt)+"&password="+formEncode(pass), "application/x-www-form-urlencoded", "Basic " + bAuth64);
        // Only the length is logged, so the token text stays out of the log.
        Log.d(MainActivity.TAG, "Response length is " + (response == null ? 0 : response.length()));
        if(response != null)
        {
            // A response of 10 characters or fewer is treated as a failure without parsing. Since
            // postMessage also returns error bodies, a longer error body reaches the parser and
            // fails there.
            if(response.length()>10)
            {
                try
                {
                    JSONObject myObj = new JSONObject(response);

                    a.setExpiresIn(myObj.getInt("expires_in"));
                    a.setToken(myObj.getString("access_token"));
                    // The flag is set last, so a missing expires_in or access_token throws first
                    // and leaves the result unauthenticated.
                    a.setAuthenticated(true);
                }
                catch(Exception e)
                {
                    Log.d(MainActivity.TAG, e.toString());
                }
            }
        }
        return a;
    }

    // Encodes a form value so it cannot add or alter other form fields
    private static String formEncode(String value)
    {
        if (value == null)
        {
            // A null input is sent as the literal text "null" rather than as an empty value.
            return "null";
        }
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset that every Java platform must support, so this fallback to the
            // raw value is not expected to run.
            return value;
        }
    }
}
