/*
 * Signs a user in with kennitala and PIN. `login` checks the kennitala length and restarts
 * `AuthenticationLoader`, which reads both text fields when it is created. `onLoadFinished` splits
 * three ways: a null result means the server could not be reached; an authenticated result
 * replaces the stored user in `DBHandler` and opens `MainActivity` with the token and its
 * lifetime; any other result means the user was not found. The login button is hidden while the
 * request runs and is shown again on both failure paths.
 */
package quatatix.is.pei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import quatatix.is.pei.domain.Authentication;
import quatatix.is.pei.domain.User;
import quatatix.is.pei.loaders.AuthenticationLoader;
import quatatix.is.pei.model.DBHandler;

public class LoginActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Authentication> {
    EditText kennitala;
    EditText password;
    TextView infoMessage1;
    TextView infoMessage2;
    LinearLayout loginRow1;
    LinearLayout loginRow2;
    Button loginButton;
    AVLoadingIndicatorView loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        kennitala = (EditText)findViewById(R.id.editKennitala);
        password = (EditText)findViewById(R.id.editLykilord);
        infoMessage1 = (TextView) findViewById(R.id.infoMessage1);
        infoMessage2 = (TextView) findViewById(R.id.infoMessage2);
        loginRow1 = (LinearLayout) findViewById(R.id.loginRow1);
        loginRow2 = (LinearLayout) findViewById(R.id.loginRow2);
        loginButton = (Button) findViewById(R.id.loginButton);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
    }

    public void register(View v){
    }

    public void login(View v){
        String login = kennitala.getText().toString();
        String pin = password.getText().toString();

        // Only the kennitala is validated. An empty PIN is still sent to the loader.
        if(login != null && login.length() >= 10){
            // `restartLoader` makes a second tap replace the pending request instead of reusing an
            // earlier result.
            getSupportLoaderManager().restartLoader(MainActivity.LOADER_AUTHENTICATION, null, this);
        }else{
            Toast.makeText(this, "Kennitala þarf að vera 10 stafir", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the SMS-PIN request with `back` true, so the user can return here.
     */
    public void getPin(View v){
        Intent intent = new Intent(this, GetSMSPinActivity.class);
        intent.putExtra("back", true);
        startActivity(intent);
    }

    /**
     * The credential rows and the login button are hidden until this is tapped. It swaps the two
     * info texts for those rows.
     */
    public void getInnskraning(View v){
        infoMessage1.setVisibility(View.INVISIBLE);
        infoMessage2.setVisibility(View.INVISIBLE);

        loginRow1.setVisibility(View.VISIBLE);
        loginRow2.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens `SiteActivity` with a sign-up URL passed in the `url` extra.
     */
    public void getNyskraning(View v){
        Intent intent = new Intent(this, SiteActivity.class);
        intent.putExtra("url", "https://innskraning.island.is/?id=YOUR_SERVICE_ID");
        startActivity(intent);
    }

    /**
     * LoaderManager.LoaderCallbacks
     */

    @Override
    public Loader<Authentication> onCreateLoader(int id, Bundle args) {
        // UI changes live here rather than in `login` because this callback runs exactly when a
        // new request is built.
        loginButton.setVisibility(View.INVISIBLE);
        loading.show();

        // Reads the fields at creation time, so the loader is bound to what was typed when the
        // button was pressed.
        return new AuthenticationLoader(LoginActivity.this, kennitala.getText().toString(), password.getText().toString());
    }

    @Override
    public void onLoadFinished(Loader<Authentication> loader, Authentication authentication) {
        loading.hide();

        // Null is read as a connection failure, which is distinct from a reply that simply is not
        // authenticated.
        if(authentication == null){
            loginButton.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Ekki náðist samband við paylo", Toast.LENGTH_LONG).show();
        }else if(authentication.isAuthenticated()){
            Log.d(MainActivity.TAG, "Auth: authenticated");

            // `deleteAllUsers` runs before `createUser`, so at most one user row exists
            // afterwards. `MainActivity` reads that row back with `getUser`. The PIN is stored as
            // typed.
            User user = new User();
            user.setUserKennitala(kennitala.getText().toString());
            user.setUserPIN(password.getText().toString());
            DBHandler dbHandler = new DBHandler(this);
            dbHandler.open();
            dbHandler.deleteAllUsers();
            dbHandler.createUser(user);
            dbHandler.close();

            Intent intent = new Intent(this, MainActivity.class);
            // `MainActivity` turns `ARG_SECONDS` into an absolute expiry time and defaults it to
            // 3600 when it is absent.
            intent.putExtra(MainActivity.ARG_TOKEN, authentication.getToken());
            intent.putExtra(MainActivity.ARG_SECONDS, authentication.getExpiresIn());
            startActivity(intent);
        }else {
            loginButton.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Notandi finnst ekki", Toast.LENGTH_LONG).show();
            Log.d(MainActivity.TAG, "notandi finnst ekki");
        }
    }

    @Override
    public void onLoaderReset(Loader<Authentication> loader) {

    }
}
