package quatatix.is.pei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import quatatix.is.pei.domain.User;
import quatatix.is.pei.loaders.AuthenticationLoader;
import quatatix.is.pei.model.DBHandler;
import stubs.BackEnd;

import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh back-end stand-in loaded from stubs/seed.json, with helpers that
 * drive the app as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    static final String KT = "0101302989";
    static final String PIN = "1234";
    static final String MOBILE = "6123456";

    protected BackEnd backEnd;

    @Before
    public void startBackEnd() throws Exception {
        // FileProvider keeps the first cache folder it saw; each test has a folder of its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new java.util.HashMap<>());
        backEnd = BackEnd.start();
    }

    @After
    public void stopBackEnd() {
        if (backEnd != null) {
            backEnd.stop();
        }
    }

    /** Takes the back end away for the rest of the test, as a lost connection does. */
    void loseBackEnd() {
        backEnd.stop();
        backEnd = null;
    }

    /** Runs the main looper until done holds; loader, task and Volley answers arrive there. */
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main looper. */
    static void settle() throws InterruptedException {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        until(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for this much real time, so late answers have arrived. */
    static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** The intent the activity started last, which must open the given activity. */
    static Intent started(Activity from, Class<? extends Activity> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !to.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + to.getSimpleName() + ", got " + intent);
        }
        return intent;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks the button with this text, as the user taps it. */
    static void tap(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static DBHandler db() {
        return new DBHandler(RuntimeEnvironment.getApplication()).open();
    }

    static void storeUser(boolean fingerprint) {
        User user = new User();
        user.setUserKennitala(KT);
        user.setUserPIN(PIN);
        user.setUserMobile(MOBILE);
        user.setFingerprint(fingerprint);
        db().createUser(user);
    }

    /** A token from the back end, asked for as the app signs in. */
    static String token() {
        return new AuthenticationLoader(RuntimeEnvironment.getApplication(), KT, PIN).loadInBackground().getToken();
    }

    static ActivityController<MainActivity> signedIn;

    /** MainActivity as a sign-in opens it, with a token from the back end. */
    static MainActivity signedIn() throws Exception {
        return signedIn(token());
    }

    /** MainActivity as a sign-in opens it, with this token. */
    static MainActivity signedIn(String token) throws Exception {
        storeUser(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.ARG_TOKEN, token);
        intent.putExtra(MainActivity.ARG_SECONDS, 3600);
        signedIn = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return signedIn.get();
    }

    /** Leaves the signed-in app and comes back to it, as Home and the launcher do. */
    static void leaveAndReturn() {
        signedIn.pause().stop().restart().resume();
    }
}
