/*
 * Collects a kennitala and a mobile number and sends them to `SendSMSPinLoader`, which requests an
 * SMS PIN. The caller may prefill both fields through intent extras. The `back` extra decides
 * whether the user may leave with Back. A `register` tap validates the input and restarts the
 * loader. `onLoadFinished` treats a null result as success and forwards both values to
 * `RegisterActivity`. Any non-null result is shown as the error text.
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

import quatatix.is.pei.loaders.SendSMSPinLoader;

public class GetSMSPinActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<String> {

    EditText etKennitala = null;
    EditText etMobile = null;
    String kennitala = null;
    String mobile = null;
    TextView errorMessage = null;
    AVLoadingIndicatorView loading = null;

    /**
     * Set from the `back` extra. It is false when the caller has already cleared the stored user
     * (the change-PIN path in `MainActivity`), so the user cannot return to a screen that needs
     * that user.
     */
    boolean canGoBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_smspin);

        canGoBack = getIntent().getBooleanExtra("back", true);

        etKennitala = (EditText) findViewById(R.id.etKennitala);
        etMobile = (EditText) findViewById(R.id.etMobile);
        errorMessage = (TextView) findViewById(R.id.errorMessage);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);

        // These fields double as the loader's inputs, and `register` overwrites them with whatever
        // is in the edit boxes.
        kennitala = getIntent().getStringExtra(MainActivity.ARG_SSN);
        mobile = getIntent().getStringExtra("mobile");

        if (kennitala != null) {
            etKennitala.setText(kennitala);
        }
        if (mobile != null) {
            etMobile.setText(mobile);
        }
    }

    public void register(View v){
        kennitala = etKennitala.getText().toString();
        mobile = etMobile.getText().toString();

        // The mobile number is checked first, so when both fields are short only the phone message
        // is shown. These are minimum-length checks, so an 8-digit number or an 11-character
        // kennitala also passes.
        if(mobile != null && mobile.length() >= 7){
            if(kennitala != null && kennitala.length() >= 10){
                loading.show();
                // `restartLoader` discards any earlier loader with this id, so each tap sends a
                // fresh request built from the current field values.
                getSupportLoaderManager().restartLoader(MainActivity.LOADER_REGISTERSMS, null, this);
            }else{
                errorMessage.setText("Kennitala þarf að vera 10 stafir");
            }
        }else{
            errorMessage.setText("Símanúmer þarf að vera 7 stafir");
        }
    }

    /**
     * LoaderManager.LoaderCallbacks
     */

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // Captures `kennitala` and `mobile` as they were when `register` ran, so edits made while
        // the request is in flight are not sent.
        return new SendSMSPinLoader(GetSMSPinActivity.this, kennitala, mobile);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        loading.hide();

        // A null result is the success signal. On success the same values go on to registration
        // under the same extra keys this screen reads.
        if((data == null)){
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("mobile", mobile);
            intent.putExtra(MainActivity.ARG_SSN, kennitala);
            startActivity(intent);
        }else{
            errorMessage.setText(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {}

    @Override
    public void onBackPressed(){
        // When `canGoBack` is false, Back does nothing.
        if (canGoBack) {
            super.onBackPressed();
        }
    }
}
