/*
 * Checks the app's start-up path. The launcher entry resolves to PinActivity, which starts
 * FirstTimeActivity when no user is stored. The test then checks that screen's terms link and its
 * back handling.
 */
package quatatix.is.pei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LauncherTest extends Harness {

    /** With no stored user the launcher opens FirstTimeActivity, whose terms open the PDF. */
    @Test
    public void firstStartOpensFirstTimeActivity() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("quatatix.is.pei");
        // The first activity in the app's package that answers the main launcher intent is the one
        // the home screen opens.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(PinActivity.class.getName(), launcher.activityInfo.name);

        PinActivity pin = launch(PinActivity.class);
        FirstTimeActivity first = launch(FirstTimeActivity.class, started(pin, FirstTimeActivity.class));

        click(first, R.id.skilmalarInfo);
        Intent terms = org.robolectric.Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://vendor.example/media/terms.pdf", terms.getDataString());

        // Back on the first-run screen leaves it open rather than finishing it.
        first.onBackPressed();
        assertFalse(first.isFinishing());
    }
}
