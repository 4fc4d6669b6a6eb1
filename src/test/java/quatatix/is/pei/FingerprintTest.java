package quatatix.is.pei;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import quatatix.is.pei.domain.User;
import stubs.AndroidKeyStoreProvider;

/** Job 8: fingerprint sign-in on PinActivity, with the device's key store and a secure lock screen. */
public class FingerprintTest extends Harness {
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

    @Test
    public void fingerprintSignsIn() {
        storeUser(true);
        PinActivity pin = launch(PinActivity.class);
        fingerprints.authenticationSucceeds();
        assertTrue(started(pin, MainActivity.class).getStringExtra(MainActivity.ARG_TOKEN).length() > 10);
    }

    /** A stored PIN the server refuses opens nothing. */
    @Test
    public void fingerprintWithRefusedPinStaysOnPin() {
        storeUser(true);
        User user = db().getUser();
        user.setUserPIN("9999");
        db().updateUser(user);
        PinActivity pin = launch(PinActivity.class);
        fingerprints.authenticationSucceeds();
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    @Test
    public void fingerprintOffStartsNoAuthentication() {
        storeUser(false);
        launch(PinActivity.class);
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
    }
}
