/*
 * Runs one sign-in attempt on screen. The SSN and PIN from the starting intent go to an
 * AuthenticationLoader while a loading indicator spins. A successful result opens MainActivity
 * with the token and its lifetime in seconds; any other result shows a failure toast and closes
 * this screen. The credentials sit in fields because onCreateLoader reads them there, not from
 * loader arguments.
 */
package quatatix.is.pei.model;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;
import quatatix.is.pei.domain.Authentication;
import quatatix.is.pei.loaders.AuthenticationLoader;

public class AuthActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Authentication>
{
    /**
     * Set in onCreate before the loader starts and hidden in onLoadFinished whatever the outcome.
     */
    AVLoadingIndicatorView loading = null;

    private String kennitala;
    private String pin;


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        kennitala = this.getIntent().getStringExtra("ssn");
        pin = this.getIntent().getStringExtra("pin");


        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);

        loading.show();

        // restartLoader discards any earlier loader with this id, so each creation runs a fresh
        // attempt; null arguments are passed, so the credential fields must be set first.
        getSupportLoaderManager().restartLoader(MainActivity.LOADER_PIN, null, this);

    }




    @Override
    public Loader<Authentication> onCreateLoader(int id, Bundle args) {
        return new AuthenticationLoader(this, kennitala, pin);
    }

    @Override
    public void onLoadFinished(Loader<Authentication> loader, Authentication authentication) {

        loading.hide();

        if (authentication != null) {
            if (authentication.isAuthenticated()) {

                Log.d(MainActivity.TAG, "Auth: token received");

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("token", authentication.getToken());
                intent.putExtra("seconds", authentication.getExpiresIn());
                startActivity(intent);

            }
            else {
                Log.d(MainActivity.TAG, "notandi finnst ekki");
            }
        }
        // Catches both a null result and an unauthenticated one; on success this is skipped and
        // the activity is not finished.
        if (authentication == null || !authentication.isAuthenticated()) {
            Toast.makeText(this, "Innskráning tókst ekki", Toast.LENGTH_LONG).show();
            finish();
        }



    }

    @Override
    public void onLoaderReset(Loader<Authentication> loader) {

    }

}
