/*
 * Completes registration from an SMS code and a PIN the user chooses. register passes both,
 * together with the kennitala from the ssn extra, to RegisterLoader. A null loader message counts
 * as success: the stored users are replaced by one new User with fingerprint on, and AuthActivity
 * starts with the kennitala and PIN. Any non-null message is shown as the error text.
 */
package quatatix.is.pei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import quatatix.is.pei.domain.User;
import quatatix.is.pei.loaders.RegisterLoader;
import quatatix.is.pei.model.AuthActivity;
import quatatix.is.pei.model.DBHandler;

public class RegisterActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<String> {

    private EditText etSMSPin;
    private EditText etUserPin;
    /**
     * Copied from the views in register before the loader restarts, because onCreateLoader and
     * onLoadFinished read these fields rather than the views.
     */
    private String smsPin;
    private String userPin;
    private String kennitala;
    private String mobile;

    TextView errorMessage = null;
    AVLoadingIndicatorView loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        etSMSPin = (EditText) findViewById(R.id.etSMSPin);
        etUserPin = (EditText) findViewById(R.id.etUserPIN);
        errorMessage = (TextView)findViewById(R.id.errorMessage);
        loading = (AVLoadingIndicatorView)findViewById(R.id.loading);

        // Both come from the launching intent. mobile is only saved on the new user.
        kennitala = getIntent().getStringExtra("ssn");
        mobile = getIntent().getStringExtra("mobile");
    }

    public void register(View view){
        loading.show();
        smsPin = etSMSPin.getText().toString();
        userPin = etUserPin.getText().toString();

        LoaderManager loaderManager = getSupportLoaderManager();
        // Restarting rather than reusing the loader sends the current inputs on every tap.
        loaderManager.restartLoader(MainActivity.LOADER_REGISTER, null, this);
    }

    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new RegisterLoader(this, kennitala, smsPin, userPin);
    }

    public void onLoadFinished(Loader<String> loader, String msg) {
        loading.hide();
        if (msg == null) {
            User user = new User();
            user.setUserKennitala(kennitala);
            user.setFingerprint(true);
            user.setUserPIN(userPin);
            user.setUserMobile(mobile);

            DBHandler db = new DBHandler(this);
            db.open();
            // Deleting all users before createUser leaves this one as the only stored record,
            // which PinActivity later reads with getUser.
            db.deleteAllUsers();
            db.createUser(user);

            Intent intent = new Intent(RegisterActivity.this, AuthActivity.class);
            intent.putExtra("ssn", kennitala);
            intent.putExtra("pin", userPin);
            startActivity(intent);
        } else {
            // The spinner is already hidden and the input fields keep their text, so the user can
            // correct them and tap again.
            errorMessage.setText(msg);
        }
    }

    public void onLoaderReset(Loader<String> loader) {

    }

    public void login(){

    }
}
