/*
 * Robolectric tests for fingerprint sign-in on PinActivity, run against Harness's fresh back end.
 * Before each test, secureDevice installs the key-store stub, marks the lock screen secure,
 * reports fingerprint hardware with enrolled prints and grants USE_FINGERPRINT. Each test then
 * stores a user with fingerprint on or off, launches PinActivity and drives the shadow fingerprint
 * manager to see what the activity starts or shows.
 */
package quatatix.is.pei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import quatatix.is.pei.domain.User;
import stubs.AndroidKeyStoreProvider;

/** Fingerprint sign-in on PinActivity, with the device's key store and a secure lock screen. */
public class FingerprintTest extends Harness {
    /**
     * Shadow of the app's FingerprintManager; authenticationSucceeds fires the callback of the
     * authentication PinActivity started.
     */
    ShadowFingerprintManager fingerprints;

    @Before
    public void secureDevice() {
        AndroidKeyStoreProvider.install();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    /** The sign-in runs off the main thread, so the callback returns before MainActivity opens. */
    @Test
    public void fingerprintSignsIn() throws Exception {
        storeUser(true);
        PinActivity pin = launch(PinActivity.class);
        fingerprints.authenticationSucceeds();
        assertNull(shadowOf(pin).peekNextStartedActivity());
        // until runs the main looper until the background sign-in posts its start of MainActivity.
        // A token longer than ten characters shows that the back end's token was passed on in the
        // intent.
        until(() -> shadowOf(pin).peekNextStartedActivity() != null);
        assertTrue(started(pin, MainActivity.class).getStringExtra(MainActivity.ARG_TOKEN).length() > 10);
    }

    /** A stored PIN the server refuses opens nothing, hides the spinner and says so. */
    @Test
    public void fingerprintWithRefusedPinStaysOnPin() throws Exception {
        storeUser(true);
        User user = db().getUser();
        // Any PIN other than Harness.PIN, the one the back end is seeded to accept, makes the
        // token request fail after the fingerprint succeeds.
        user.setUserPIN("9999");
        db().updateUser(user);
        PinActivity pin = launch(PinActivity.class);
        fingerprints.authenticationSucceeds();
        until(() -> "Ekki tókst að auðkenna þig með fingrafari".equals(ShadowToast.getTextOfLatestToast()));
        // GONE, not INVISIBLE, shows the spinner was hidden once the refusal arrived.
        assertEquals(View.GONE, pin.findViewById(R.id.loading).getVisibility());
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    @Test
    public void fingerprintOffStartsNoAuthentication() {
        storeUser(false);
        launch(PinActivity.class);
        // With fingerprint off, no authentication is running, so the shadow has no callback to
        // fire and throws IllegalStateException.
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
    }
}
