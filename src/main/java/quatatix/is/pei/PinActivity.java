/*
 * Locks the app behind a four-digit PIN screen, with optional fingerprint unlock. Each keypad
 * button adds a digit to pin, and changeCircles redraws four indicator buttons from its length. At
 * four digits a loader sends the stored user's kennitala and the pin to AuthenticationLoader.
 * onLoadFinished then either opens MainActivity with the returned token and expiry, or clears the
 * entry and shows an error. With no stored user, or an id of 0 or less, FirstTimeActivity is
 * started instead. If the user has fingerprint on, the device runs API 23 or later and the lock
 * screen is secure, setupFingerprint creates a keystore AES key, initialises a cipher with it and
 * passes it to FingerprintHandler, which reports back through the listener callbacks.
 */
package quatatix.is.pei;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import quatatix.is.pei.domain.Authentication;
import quatatix.is.pei.domain.User;
import quatatix.is.pei.loaders.AuthenticationLoader;
import quatatix.is.pei.model.DBHandler;
import quatatix.is.pei.model.FingerprintHandler;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class PinActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Authentication>, FingerprintHandler.FingerprintHelperListener {

    /**
     * Digits typed so far. It grows by one character per keypad press, shrinks through delete and
     * is reset to empty after every loader result, so its length of 0 to 4 drives changeCircles.
     */
    private String pin = "";
    /**
     * Static, so it holds the spinner of the most recently created PinActivity; onCreate reassigns
     * it each time.
     */
    public static AVLoadingIndicatorView loading = null;


    TextView pinError;

    /**
     * The four PIN indicator circles, switched between filled and transparent by changeCircles.
     */
    Button hringur1;
    Button hringur2;
    Button hringur3;
    Button hringur4;

    /**
     * Opened in onCreate and closed in onDestroy. user is the single record read from it, and
     * onCreateLoader needs it non-null.
     */
    DBHandler db = null;
    User user = null;

    EditText edPin;

    //fingerprint
    private static final String KEY_NAME = "PEI-KEY";

    /**
     * setupFingerprint wraps cipher in cryptoObject once initCipher has set it up. keyStore is
     * first assigned in generateKey, and initCipher reads the key from it.
     */
    private Cipher cipher;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private TextView textView;
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;

    /**
     * Wraps any checked keystore or key-generation exception from generateKey, so setupFingerprint
     * catches a single type.
     */
    private class FingerprintException extends Exception{
        public FingerprintException(Exception e){
            super(e);
        }
    }
    ImageButton fingerprintButton = null;


    @Override
    public void onBackPressed() {
        //block back-button and remain on pin.
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the aftertimer extra the task goes to the background at once, but setup below still
        // runs, so the PIN screen is already in place when the app is brought back.
        if (getIntent().getBooleanExtra("aftertimer", false)) {
            moveTaskToBack(true);
        }

        setContentView(R.layout.activity_pin);

        loading = (AVLoadingIndicatorView)findViewById(R.id.loading);

        pinError = (TextView) findViewById(R.id.pinError);

        hringur1 = (Button) findViewById(R.id.mainTilraun1);
        hringur2 = (Button) findViewById(R.id.mainTilraun2);
        hringur3 = (Button) findViewById(R.id.mainTilraun3);
        hringur4 = (Button) findViewById(R.id.mainTilraun4);

        fingerprintButton = (ImageButton) findViewById(R.id.fingerprintButton);

        // The database stays open for the whole life of the activity; onDestroy closes it.
        db = new DBHandler(this);
        db.open();

        user = db.getUser();

        Log.d(MainActivity.TAG, "PinActivity - onCreate");

        // A missing user or a non-positive id is treated as not registered, so the first-time flow
        // starts instead of fingerprint setup.
        if(user != null && user.getId() > 0){
            setupFingerprint();
        }else{
            Intent intent = new Intent(PinActivity.this, FirstTimeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Called from onCreate, onResume and the fingerprint button, so on first launch it runs twice.
     * Each call generates the key again under the same alias and starts a new FingerprintHandler.
     */
    public void setupFingerprint(){
        // FingerprintManager and KeyGenParameterSpec exist only from API 23. Users with
        // fingerprint turned off skip all of this.
        if(user != null && user.isFingerprint() && Build.VERSION.SDK_INT >= 23) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            // results are not used; only lock screen security decides whether to start
            fingerprintManager.isHardwareDetected();
            ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT);
            fingerprintManager.hasEnrolledFingerprints();

            // Only a secure lock screen leads on to key generation and the fingerprint prompt.
            if (keyguardManager.isKeyguardSecure()) {
                // If generation fails, the error is only printed and initCipher still runs. When
                // it returns false, no prompt is started.
                try{
                    generateKey();
                }catch (FingerprintException e){
                    e.printStackTrace();
                }
                if(initCipher()){
                    // The cipher is bound to a key that needs user authentication. Setting
                    // listener to this routes the scan result to authenticationSucceeded or
                    // authenticationFailed.
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    FingerprintHandler helper = new FingerprintHandler((Context) this);
                    helper.listener = this;
                    helper.startAuth(fingerprintManager, cryptoObject);
                }
            }
        }
    }


    /*
    * Þetta fall er kallað á þegar notandinn ýtir niður tölu á talnaborðinu.
    * Ef lengd pin er ekki að verða 4 er seinast bætt við það sem áður var í pin.
    * Ef lengdin á pin verður 4 er pin sent á loadarann í login.
    * */
    public void submitPin(View view){
        // Adds the pressed button's label, so each keypad button's text must be exactly its digit.
        pin += ((Button) view).getText().toString();

        changeCircles();

        // Only a length of exactly 4 starts a login. A fifth press before the result arrives makes
        // the length 5, which neither logs in nor changes the circles.
        if(pin.length() == 4){

            pinError.setText("");

            loading.show();

            LoaderManager loaderManager = getSupportLoaderManager();
            // restartLoader drops any earlier result and builds a new AuthenticationLoader through
            // onCreateLoader, which reads the current pin. This makes each four-digit entry go
            // out.
            loaderManager.restartLoader(MainActivity.LOADER_PIN, null, this);
        }
    }

    /*
    * Þetta fall breytir myndunum á hringjunum fjórum
    * eftir því hve mörg tákn hafa verið gefin inn.
    * */
    public void changeCircles(){
        // A length of n turns the first n circles transparent and fills the rest. For example, pin
        // "12" gives circles 1 and 2 transparent and circles 3 and 4 filled. Any other length
        // leaves them as they are.
        if(pin.length() == 0) {
            hringur1.setBackgroundResource(R.drawable.pin_iconxxxhdpi);
            hringur2.setBackgroundResource(R.drawable.pin_iconxxxhdpi);
            hringur3.setBackgroundResource(R.drawable.pin_iconxxxhdpi);
            hringur4.setBackgroundResource(R.drawable.pin_iconxxxhdpi);
        } else if (pin.length() == 1){
            hringur1.setBackgroundResource(R.drawable.pin_icon_transparentxxxhdpi);
            hringur2.setBackgroundResource(R.drawable.pin_iconxxxhdpi);
            hringur3.setBackgroundResource(R.drawable.pin_iconxxxhdpi);
            hringur4.setBackgroundResource(R.drawable.pin_iconxxxhdpi);
        } else if (pin.length() == 2){
            hringur1.setBackgroundResource(R.drawable.pin_icon_transparentxxxhdpi);
            hringur2.setBackgroundResource(R.drawable.pin_icon_transparentxxxhdpi);
            hringur3.setBackgroundResource(R.drawable.pin_iconxxxhdpi);
            hringur4.setBackgroundResource(R.drawable.pin_iconxxxhdpi);
        } else if (pin.length() == 3){
            hringur1.setBackgroundResource(R.drawable.pin_icon_transparentxxxhdpi);
            hringur2.setBackgroundResource(R.drawable.pin_icon_transparentxxxhdpi);
            hringur3.setBackgroundResource(R.drawable.pin_icon_transparentxxxhdpi);
            hringur4.setBackgroundResource(R.drawable.pin_iconxxxhdpi);
        } else if(pin.length()==4){
            hringur1.setBackgroundResource(R.drawable.pin_icon_transparentxxxhdpi);
            hringur2.setBackgroundResource(R.drawable.pin_icon_transparentxxxhdpi);
            hringur3.setBackgroundResource(R.drawable.pin_icon_transparentxxxhdpi);
            hringur4.setBackgroundResource(R.drawable.pin_icon_transparentxxxhdpi);
        }
    }

    /*
    * Þetta fall er kallað á þegar eytt er úr pin í talnaborðinu. Allar
    * stafirnir úr pin nema síðasti eru þá geymdir.
    * */
    public void delete(View view){
        // Does nothing on an empty pin. Otherwise it drops the last digit, for example "123"
        // becomes "12", and redraws so two circles show as entered.
        if(pin != null && pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);

            changeCircles();
        }
    }

    /**
     * Opens the same FirstTimeActivity used when no user is stored.
     */
    public void getPin(View view){
        Intent intent = new Intent(PinActivity.this, FirstTimeActivity.class);
        startActivity(intent);
    }

    /**
     * Reruns the full fingerprint setup on demand, with the same checks as onResume.
     */
    public void fingerprint(View view) {
        setupFingerprint();
    }

    @Override
    public void authenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Success only logs and hides the spinner. No token is obtained here, so MainActivity is
        // opened only through the PIN result in onLoadFinished.
        Log.d(MainActivity.TAG, "PinActivity.authenticationSucceeded");
        loading.hide();
    }

    @Override
    public void authenticationFailed(String errMsg) {
        // Shows a long toast with fixed text and hides the spinner, leaving the keypad usable for
        // the PIN.
        Toast.makeText(this, "Ekki tókst að auðkenna þig með fingrafari", Toast.LENGTH_LONG).show();
        loading.hide();
    }


    ////////////////////////////// LoaderCallbacks fyrir login /////////////////////////////////////


    public Loader<Authentication> onCreateLoader(int id, Bundle args) {
        // Passes the stored kennitala and the pin as it is when submitPin restarts the loader.
        return new AuthenticationLoader(this, user.getUserKennitala(), pin);
    }

    public void onLoadFinished(Loader<Authentication> loader, Authentication data) {

        // Clears the error and the spinner first. Every branch below then resets pin and redraws
        // the circles, so the keypad is empty for the next entry or when the user comes back from
        // MainActivity.
        pinError.setText("");
        loading.hide();

        // null means the loader got no answer and is shown as a connection error. A result that is
        // not authenticated means the kennitala and PIN pair was rejected.
        if (data == null) {
            Log.d(MainActivity.TAG, "ekki samband");
            pinError.setText("ekki náðist samband við paylo");
            pin = "";
            changeCircles();
        } else if (!data.isAuthenticated()) {
            Log.d(MainActivity.TAG, "notandi finnst ekki");
            pinError.setText("notandi finnst ekki");
            pin = "";
            changeCircles();
        } else{
            Log.d(MainActivity.TAG,"Auth: authenticated");
            Intent intent = new Intent(this, MainActivity.class);
            // MainActivity gets the token and its lifetime under the extras token and seconds.
            intent.putExtra("token", data.getToken());
            intent.putExtra("seconds", data.getExpiresIn());
            startActivity(intent);
            pin = "";
            changeCircles();
        }
    }

    @Override
    public void onResume() {
        // Fingerprint setup runs on every resume, so coming back from MainActivity or from the
        // background restarts the listener. The spinner is also hidden here.
        Log.d(MainActivity.TAG, "pinActivity - onResume - hasFocus : " + this.hasWindowFocus());
        super.onResume();
        setupFingerprint();
        loading.hide();
    }

    public void onLoaderReset(Loader<Authentication> loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with db.open() in onCreate.
        db.close();
    }

    /**
     * Creates an AES key under KEY_NAME in AndroidKeyStore for encrypt and decrypt with CBC and
     * PKCS7 padding. setUserAuthenticationRequired means the key can only be used after the user
     * authenticates, here with the fingerprint scan.
     */
    private void generateKey() throws FingerprintException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // load(null) initialises the Android keystore, which has no backing file or password.
            keyStore.load(null);
            // The spec builder exists only from API 23; setupFingerprint already limits calls to
            // that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyGenerator.init(new KeyGenParameterSpec.Builder(
                        KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }
            keyGenerator.generateKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            // Each listed failure is printed and rethrown wrapped, so the caller handles one
            // exception type.
            exc.printStackTrace();
            throw new FingerprintException(exc);
        }
    }

    /**
     * Builds an AES/CBC/PKCS7 cipher and initialises it for encryption with the key stored under
     * KEY_NAME, returning true only when both steps succeed. KeyPermanentlyInvalidatedException,
     * raised when the key stops working after lock screen or fingerprint enrolment changes,
     * returns false like every other failure, so no fingerprint prompt starts.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {

            Log.e(MainActivity.TAG, "Failed to init Cipher " + e.getMessage());
            return false;
        }
        try {
            // Reloads the keystore before reading the key that generateKey just created;
            // AndroidKeyStore entries take a null password.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        }  catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException
                | CertificateException
                | UnrecoverableKeyException
                | IOException
                | NoSuchAlgorithmException
                | InvalidKeyException e) {

            Log.e(MainActivity.TAG, "Failed to init Cipher " + e.getMessage());
            return false;
        }
    }


}
