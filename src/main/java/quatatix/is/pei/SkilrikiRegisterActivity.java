/*
 * Registers a user and then signs them in. onCreate reads the ssn, mobile, registered flag and
 * email from the launching Intent and fills the form. register validates the PIN and email, stores
 * the user locally and calls updateUser, which sends a PUT to the server. On a successful
 * response, onResponse restarts the loader; onCreateLoader builds an AuthenticationLoader from the
 * kennitala and pin fields. onLoadFinished then opens MainActivity with the token and expiry, or
 * shows an error. register must set pin before the loader runs, because onCreateLoader reads that
 * field.
 */
package quatatix.is.pei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wang.avi.AVLoadingIndicatorView;

import quatatix.is.pei.domain.Authentication;
import quatatix.is.pei.domain.User;
import quatatix.is.pei.loaders.AuthenticationLoader;
import quatatix.is.pei.model.DBHandler;

import java.util.HashMap;
import java.util.Map;

public class SkilrikiRegisterActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Authentication> {

    /**
     * Identity number from the Intent extra "ssn". It goes into the PUT URL, onto the stored User
     * and into AuthenticationLoader.
     */
    private String kennitala;
    private String mobile;
    /**
     * True only when the Intent marks the user as registered; only then is the email field
     * prefilled.
     */
    private boolean  registered;
    /**
     * Set by register from the PIN field and read later by onCreateLoader, so it holds the last
     * submitted PIN.
     */
    private String pin;
    private String email;
    private EditText etPin;
    private EditText etEmail;
    private TextView tvKennitala;
    AVLoadingIndicatorView loading = null;
    private TextView errorMessage;
    private CheckBox checkBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skilriki_register);
        // If an extra is absent, getStringExtra yields null and the boolean extra defaults to
        // false.
        kennitala = this.getIntent().getStringExtra("ssn");
        mobile = this.getIntent().getStringExtra("mobile");
        registered = this.getIntent().getBooleanExtra("registered", false);
        email = this.getIntent().getStringExtra("email");
        tvKennitala = (TextView)this.findViewById(R.id.tvKennitala);
        etPin = (EditText)this.findViewById(R.id.etPin);
        etEmail = (EditText)this.findViewById(R.id.etEmail);
        checkBox = (CheckBox)this.findViewById(R.id.checkboxUserFingerprint);
        tvKennitala.setText(kennitala);
        loading = (AVLoadingIndicatorView)this.findViewById(R.id.loading);
        errorMessage = (TextView) this.findViewById(R.id.errorMessage);
        if(registered){
            etEmail.setText(email);
        }
    }

    /**
     * Click handler. The checks test length only: a PIN such as "123" (length 3) is rejected, and
     * four or more characters pass. An email shorter than four characters is rejected as well.
     * Only the first failing check sets errorMessage, and nothing is stored or sent.
     */
    public void register(View view){
        pin = etPin.getText().toString();
        email = etEmail.getText().toString();

        if(pin != null && pin.length()<4){
            errorMessage.setText("Pin þarf að vera 4 tölustafir");
        }else if (email != null && email.length()<4){
            errorMessage.setText("Vinsamlegast setjið inn netfang");
        } else {
            // The indicator is hidden in onResponse, onErrorResponse or onLoadFinished.
            loading.show();
            User user = new User();
            user.setUserKennitala(kennitala);
            user.setFingerprint(checkBox.isChecked());
            user.setUserPIN(pin);
            user.setUserMobile(mobile);
            user.setUserEmail(email);
            // The local database is opened and deleteAllUsers runs before createUser. The same
            // User is then sent to the server by updateUser.
            DBHandler dbHandler = new DBHandler(this);
            dbHandler.open();
            dbHandler.deleteAllUsers();
            dbHandler.createUser(user);
            updateUser(user);
        }
    }

    @Override
    public void onLoaderReset(Loader<Authentication> loader) {
    }

    /**
     * Called through restartLoader in onResponse. It reads kennitala and pin at that moment, so
     * register must have set pin first.
     */
    @Override
    public Loader<Authentication> onCreateLoader(int id, Bundle args) {
        return new AuthenticationLoader(this, kennitala, pin);
    }

    @Override
    public void onLoadFinished(Loader<Authentication> loader, Authentication authentication) {
        // When authentication is null or refused, the indicator is hidden, a message is shown and
        // the user stays on this screen.
        loading.hide();
        if(authentication != null) {
            if (authentication.isAuthenticated()) {
                Log.d(MainActivity.TAG, "Auth: authenticated");
                Intent myIntent = new Intent(this, MainActivity.class);
                myIntent.putExtra("token", authentication.getToken());
                myIntent.putExtra("seconds", authentication.getExpiresIn());
                this.startActivity(myIntent);
            } else {
                Log.d(MainActivity.TAG, "notandi finnst ekki");
            }
        }
        // Covers both a null result and a refused one, so the error text is set on each failure
        // path.
        if (authentication == null || !authentication.isAuthenticated()) {
            errorMessage.setText("Innskráning tókst ekki");
        }
    }

    /**
     * Builds a new request queue on each call and sends one PUT to the buyer's confirm endpoint.
     * DefaultRetryPolicy is given a 60000 ms timeout, 1 retry and a backoff multiplier of 1. The
     * first attempt waits 60000 ms; the retry waits 60000 + 60000 × 1 = 120000 ms before
     * onErrorResponse runs.
     */
    public void updateUser(User user){
        RequestQueue queue = Volley.newRequestQueue(this);
        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);

        // These are final locals because the anonymous getParams override reads them after this
        // method has returned.
        final String userEmail = user.getUserEmail();
        final String userMobile = user.getUserMobile();
        final String userPin = user.getUserPIN();

        String url = "https://appapi.payments.example/api/buyers/" + user.getUserKennitala() + "/confirm";
        StringRequest putRequest = new StringRequest(Request.Method.PUT, url,

                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d(MainActivity.TAG, response);
                        try{
                            // restartLoader, unlike initLoader, discards any earlier loader with
                            // this id. A repeated registration therefore authenticates again with
                            // the current pin instead of reusing an old result.
                            SkilrikiRegisterActivity.this.getSupportLoaderManager().restartLoader(MainActivity.LOADER_PIN, null, SkilrikiRegisterActivity.this);
                        } catch (Exception e){
                            errorMessage.setText("Ekki tókst að skrá notanda inn!  Farðu inn á kaupendavef á payments.example og lagaðu símanúmer sem er tengt notandanum");
                        }
                        loading.hide();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(MainActivity.TAG, String.valueOf(error.getMessage()));
                        loading.hide();
                        errorMessage.setText("Ekki tókst að skrá notanda inn!  Farðu inn á kaupendavef á payments.example og lagaðu símanúmer sem er tengt notandanum");
                    }
                }
        ) {
            // For a PUT, Volley encodes these pairs as a form-encoded request body.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("email", userEmail);
                params.put("mobileNumber", userMobile);
                params.put("loginPin", userPin);
                return params;
            }

        };
        putRequest.setRetryPolicy(policy);
        queue.add(putRequest);

    }
}
