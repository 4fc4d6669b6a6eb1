/*
 * Runs the signed-in app through MainActivity's screens with the back end's data. It covers the
 * pay screen, orders and their plans, postponing and spreading an installment, merchants by
 * category, the cash-flow chart, the drawer and the options menu. It also checks back handling and
 * the inactivity lock. Each test starts from signedIn, moves with navigate or taps, and waits with
 * until for loaders to answer. The static helpers find the current fragment's lists, wait for
 * their adapters, release the seek bar as a user would, and build the dates the app shows, so
 * assertions don't depend on today's date.
 */
package quatatix.is.pei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import quatatix.is.pei.domain.ServiceCategory;
import quatatix.is.pei.fragments.AboutFragment;
import quatatix.is.pei.fragments.BarcodeFragment;
import quatatix.is.pei.fragments.CashflowFragment;
import quatatix.is.pei.fragments.CompanyFragment;
import quatatix.is.pei.fragments.DistributeFragment;
import quatatix.is.pei.fragments.PaymentFragment;
import quatatix.is.pei.fragments.PostponeFragment;
import quatatix.is.pei.fragments.ServiceCategoryFragment;
import quatatix.is.pei.fragments.ServicesFragment;
import quatatix.is.pei.fragments.StatementFragment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

public class SignedInTest extends Harness {

    /** Allowance, the code in groups of four with its barcode, terms, hide/show, fresh code after the countdown. */
    @Test
    public void payScreenShowsAllowanceAndCode() throws Exception {
        MainActivity main = signedIn();
        // The code and the allowance come from separate replies, so the wait covers both.
        until(() -> text(main, R.id.borgaNumerid).length() > 0 && text(main, R.id.borgaHeimild).length() > 0);
        assertEquals("200.000 kr.", text(main, R.id.borgaHeimild));
        assertEquals("168.000 kr.", text(main, R.id.borgaRadstofun));
        String code = text(main, R.id.borgaNumerid);
        // Sixteen digits in four groups of four joined by hyphens; the code itself is the failure
        // message.
        assertTrue(code, code.matches("\\d{4}-\\d{4}-\\d{4}-\\d{4}"));
        ImageView barcode = (ImageView) main.findViewById(R.id.borgaBarcode);
        assertEquals(1200, ((BitmapDrawable) barcode.getDrawable()).getBitmap().getWidth());

        click(main, R.id.skilmalarInfo);
        assertEquals("https://payments.example/media/1450/terms.pdf", shadowOf(main).getNextStartedActivity().getDataString());

        // The toggle hides the allowance block with GONE and turns its arrow down; a second click
        // shows the block again.
        click(main, R.id.hideshowHeimild);
        assertEquals(View.GONE, main.findViewById(R.id.borgaHeimildLayout).getVisibility());
        assertEquals(R.drawable.arrowdown, shadowOf(((ImageView) main.findViewById(R.id.hideshowHeimild)).getDrawable()).getCreatedFromResId());
        click(main, R.id.hideshowHeimild);
        assertEquals(View.VISIBLE, main.findViewById(R.id.borgaHeimildLayout).getVisibility());

        // The countdown may have begun a moment before its first tick was shown.
        assertTrue(text(main, R.id.timer).endsWith(" eftir"));
        // seconds turns the mm:ss start of the timer into a count, so five full minutes read as
        // 300.
        int first = seconds(text(main, R.id.timer));
        assertTrue(first >= 299 && first <= 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of main-looper time take exactly ten off the countdown, so it ticks by the
        // looper's clock.
        assertEquals(first - 10, seconds(text(main, R.id.timer)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Five more minutes run the countdown out, and a new code replaces the old one.
        until(() -> !text(main, R.id.borgaNumerid).equals(code));
    }

    /**
     * With a refused token the pay screen sends the user to PinActivity with aftertimer set, and
     * no later answer may put the pay screen back.
     */
    @Test
    public void payScreenWithoutAllowanceGoesToPin() throws Exception {
        MainActivity main = signedIn("not-issued");
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(started(main, PinActivity.class).getBooleanExtra("aftertimer", false));

        // Away from the pay screen, then from the app and back: no answer reaches the pay screen left.
        navigate(main, R.id.nav_about);
        leaveAndReturn();
        // runFor gives any late reply a second, and the About screen must still be showing
        // afterwards.
        runFor(1000);
        assertTrue(content(main) instanceof AboutFragment);
    }

    /** The orders but the cancelled one, and a tap opens its plan. */
    @Test
    public void paymentsListOrdersAndOpenOne() throws Exception {
        MainActivity main = signedIn();
        ListView list = statement(main);
        // Amounts use a dot for thousands and end in kr., and dates read dd.MM.yyyy.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("03.10.2026", text(row, R.id.paymentDags));
        assertEquals("Fatabúðin", text(row, R.id.paymentShop));
        assertEquals("30.000 kr.", text(row, R.id.paymentAmount));
        assertEquals("20.000 kr.", text(row, R.id.paymentCurrentAmount));
        assertEquals("Ógreitt", text(row, R.id.paymentStatusTitle));

        PaymentFragment payment = open(main, list, 0);
        View view = payment.getView();
        assertEquals("10.000 kr.", text(view, R.id.tvAmountListAfborgun));
        assertEquals("495 kr.", text(view, R.id.tvAmountListGjold));
        assertEquals("20.000 kr.", text(view, R.id.tvAmountListCurrent));
        assertEquals(2, ((ListView) view.findViewById(R.id.listViewItems)).getAdapter().getCount());
        assertEquals(3, ((ListView) view.findViewById(R.id.listViewAfborganir)).getAdapter().getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.buttonDreifa).getVisibility());

        main.onBackPressed();
        until(() -> content(main) instanceof StatementFragment);
        // Back has already restored the statement, so the list is only waited for, not navigated
        // to.
        PaymentFragment other = open(main, statementList(main), 1);
        // The second order offers neither postponing nor spreading, so both buttons are GONE.
        assertEquals(View.GONE, other.getView().findViewById(R.id.buttonFresta).getVisibility());
        assertEquals(View.GONE, other.getView().findViewById(R.id.buttonDreifa).getVisibility());
    }

    /** Options (60 days closed when one month is allowed), the 30-day cost, the terms PDF, and accepting moves the installment; failures stay. */
    @Test
    public void postponeMovesInstallment() throws Exception {
        MainActivity main = signedIn();
        PaymentFragment payment = open(main, statement(main), 0);
        // The postpone button on the plan opens PostponeFragment; the wait includes the 30-day
        // button, so its options have loaded.
        payment.getView().findViewById(R.id.buttonFresta).performClick();
        until(() -> content(main) instanceof PostponeFragment
                && content(main).getView().findViewById(R.id.buttonPostpone30).getVisibility() == View.VISIBLE);
        View view = content(main).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.buttonPostpone60).getVisibility());
        assertFalse(view.findViewById(R.id.buttonPostpone60).isClickable());
        assertTrue(view.findViewById(R.id.buttonPostpone30).isClickable());

        view.findViewById(R.id.buttonPostpone30).performClick();
        until(() -> text(view, R.id.tvSamtals).length() > 0);
        // The 30-day quote is 11.485 kr. in all with a 1.290 kr. lending fee, due on the first of
        // next month.
        assertEquals("11.485 kr.", text(view, R.id.tvSamtals));
        assertEquals("1.290 kr.", text(view, R.id.tvLendingFee));
        assertEquals(day(1, 1), text(view, R.id.tvGjalddagi));

        view.findViewById(R.id.tvSkilmalar).performClick();
        // The terms open as a PDF written to the cache and handed out through the app's content
        // provider.
        assertTermsOffered(main, "skilmalar.pdf");

        view.findViewById(R.id.checkSkilmalar).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.buttonFresta).getVisibility());
        view.findViewById(R.id.buttonFresta).performClick();
        // Accepting returns to a new PaymentFragment, so the wait compares against the old one and
        // also waits for the installment list's adapter.
        until(() -> content(main) instanceof PaymentFragment && content(main) != payment && installments(main) != null);
        View moved = installments(main).getAdapter().getView(1, null, installments(main));
        // The postponed installment, row 1, now falls due on the 15th of next month for the 11.485
        // kr. quoted.
        assertEquals(day(1, 15), text(moved, R.id.afborgunDate));
        assertEquals("11.485 kr.", text(moved, R.id.afborgunAmount));

        content(main).getView().findViewById(R.id.buttonFresta).performClick();
        until(() -> content(main) instanceof PostponeFragment
                && content(main).getView().findViewById(R.id.buttonPostpone30).getVisibility() == View.VISIBLE);
        View again = content(main).getView();
        again.findViewById(R.id.buttonPostpone30).performClick();
        until(() -> again.findViewById(R.id.layoutSkilmalar).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.checkSkilmalar).performClick();
        loseBackEnd();
        // The back end is lost after the quote and the terms box, so only the postponement itself
        // fails, and the screen stays with a toast.
        again.findViewById(R.id.buttonFresta).performClick();
        until(() -> "Ekki tókst að fresta greiðslu".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(content(main) instanceof PostponeFragment);
        again.findViewById(R.id.buttonPostpone30).performClick();
        // Once settled, the quote asked for with no back end leaves the cost view and the terms
        // hidden.
        settle();
        assertEquals(View.GONE, again.findViewById(R.id.costView).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.layoutSkilmalar).getVisibility());
    }

    /** Min and max, the slider's left end asks for the min, the preview for three, the terms PDF, and accepting spreads the payment; failures stay. */
    @Test
    public void distributeSpreadsPayment() throws Exception {
        MainActivity main = signedIn();
        PaymentFragment payment = open(main, statement(main), 0);
        // Spreading opens DistributeFragment; its limits and the current count arrive as replies,
        // hence the wait on both texts.
        payment.getView().findViewById(R.id.buttonDreifa).performClick();
        until(() -> content(main) instanceof DistributeFragment && text(content(main).getView(), R.id.tvMaxMonths).length() > 0
                && text(content(main).getView(), R.id.tvPaymentcount).length() > 0);
        View view = content(main).getView();
        assertEquals("2", text(view, R.id.tvMinMonths));
        assertEquals("12", text(view, R.id.tvMaxMonths));

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // Position 0 asks for 2, the minimum shown, while position 3 below asks for 3.
        release(seekBar, 0);
        until(() -> text(view, R.id.tvPaymentcount).equals("2"));
        release(seekBar, 3);
        // The three-month preview is 21.600 kr. in all with 1.600 kr. interest and 7.130 kr. a
        // month, and tvAHK shows a percentage with a decimal comma.
        until(() -> text(view, R.id.tvPaymentcount).equals("3") && text(view, R.id.tvTotal).equals("21.600 kr."));
        assertEquals("7.130 kr.", text(view, R.id.tvPaymentPerMonth));
        assertEquals("1.600 kr.", text(view, R.id.tvUtlansvextir));
        assertEquals("18,4 %", text(view, R.id.tvAHK));

        view.findViewById(R.id.tvSkilmalar).performClick();
        assertTermsOffered(main, "dreifa_3_skilmalar.pdf");

        view.findViewById(R.id.checkSkilmalar).performClick();
        view.findViewById(R.id.buttonDreifa).performClick();
        until(() -> content(main) instanceof PaymentFragment && content(main) != payment && installments(main) != null);
        // The spread plan comes back with four installments where there were three.
        assertEquals(4, installments(main).getAdapter().getCount());

        content(main).getView().findViewById(R.id.buttonDreifa).performClick();
        until(() -> content(main) instanceof DistributeFragment
                && content(main).getView().findViewById(R.id.layoutSkilmalar).getVisibility() == View.VISIBLE);
        View again = content(main).getView();
        again.findViewById(R.id.checkSkilmalar).performClick();
        loseBackEnd();
        again.findViewById(R.id.buttonDreifa).performClick();
        until(() -> "Ekki tókst að dreifa greiðslu".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(content(main) instanceof DistributeFragment);
        // Moving the slider with no back end brings no new offer, and the terms layout hides.
        release((SeekBar) again.findViewById(R.id.seekBar), 4);
        settle();
        assertEquals(View.GONE, again.findViewById(R.id.layoutSkilmalar).getVisibility());
    }

    /** Categories fetched once into the DB, a category's merchants narrowed by name, one merchant. */
    @Test
    public void merchantsByCategory() throws Exception {
        MainActivity main = signedIn();
        ListView categories = categories(main);
        assertEquals("Fatnaður", text(categories.getAdapter().getView(0, null, categories), R.id.categoryNafn));
        // The categories shown are also stored: three rows in the local database.
        assertEquals(3, db().getAllServiceCategories().size());
        // The stored rows are replaced by one category, and only it shows on return, so once the
        // database holds categories the list is read from there and not fetched again.
        db().deleteAllServiceCategories();
        ServiceCategory cached = new ServiceCategory();
        cached.setId(2);
        cached.setName("Föt");
        db().createServiceCategory(cached);
        categories = categories(main);
        assertEquals(1, categories.getAdapter().getCount());
        assertEquals("Föt", text(categories.getAdapter().getView(0, null, categories), R.id.categoryNafn));

        // Position 0 is the one stored category, with ID 2.
        categories.performItemClick(null, 0, 0);
        until(() -> content(main) instanceof ServicesFragment && list(main, R.id.listView).getAdapter() != null);
        ListView merchants = list(main, R.id.listView);
        assertEquals(2, merchants.getAdapter().getCount());
        ((TextView) content(main).getView().findViewById(R.id.etSearch)).setText("SKÓ");
        // Typing SKÓ in upper case into the search field, one line up, leaves one of the two
        // merchants at once, with no wait for a reply.
        assertEquals(1, merchants.getAdapter().getCount());

        merchants.performItemClick(null, 0, 0);
        // The wait is on the phone field, so the merchant's details have arrived before they are
        // read.
        until(() -> content(main) instanceof CompanyFragment && text(content(main).getView(), R.id.tvCompanyPhone).length() > 0);
        assertEquals("Skóbúðin", main.getTitle().toString());
        assertEquals("sko@example.is", text(content(main).getView(), R.id.tvCompanyEmail));
        ListView addresses = list(main, R.id.listView);
        View address = addresses.getAdapter().getView(0, null, addresses);
        assertEquals("Smáralind", text(address, R.id.addressAddress));
        // The location button opens a map search at the address's latitude and longitude.
        address.findViewById(R.id.addressLocation).performClick();
        assertEquals("https://www.google.com/maps/search/?api=1&query=64.1011,-21.8846",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Back from the merchant, then away from the app and back: no answer reaches the screens left.
        main.onBackPressed();
        until(() -> content(main) instanceof ServicesFragment && list(main, R.id.listView).getAdapter() != null);
        android.widget.ListAdapter shown = list(main, R.id.listView).getAdapter();
        leaveAndReturn();
        // Returning reloads the list as a new adapter; waiting for it makes sure the reload
        // happened before runFor checks that the screen stays.
        until(() -> list(main, R.id.listView).getAdapter() != shown);
        runFor(1000);
        assertTrue(content(main) instanceof ServicesFragment);
    }

    /** A bar per month with a total in month order under its month's label, the amount axis, and the marker. */
    @Test
    public void cashflowChartsMonths() throws Exception {
        MainActivity main = signedIn();
        navigate(main, R.id.nav_cashflow);
        until(() -> content(main) instanceof CashflowFragment
                && ((BarChart) content(main).getView().findViewById(R.id.chart)).getData() != null);
        BarChart chart = (BarChart) content(main).getView().findViewById(R.id.chart);
        List<BarEntry> bars = ((BarDataSet) chart.getData().getDataSetByIndex(0)).getValues();
        assertEquals(3, bars.size());
        // Bars are in month order: the first, 12195, belongs to the month two back.
        assertEquals(12195f, bars.get(0).getY(), 0);
        assertEquals(10495f, bars.get(2).getY(), 0);
        // Digits aren't pattern letters to SimpleDateFormat, so 01 is copied as written: the label
        // is always day 01 with a two-digit month and year.
        String first = new SimpleDateFormat("01.MM.yy").format(month(-2).getTime());
        assertEquals(first, bars.get(0).getData());
        // The X axis draws each bar's own label under it.
        for (BarEntry bar : bars) {
            assertEquals(bar.getData(), chart.getXAxis().getValueFormatter().getFormattedValue(bar.getX(), chart.getXAxis()));
        }

        // The amount axis formats 1000 with a thousands dot and the kr. suffix.
        assertEquals("1.000 kr.", chart.getAxisLeft().getValueFormatter().getFormattedValue(1000, chart.getAxisLeft()));

        // Refreshing the marker for the first bar fills its text with the amount, a line break and
        // that month's label.
        chart.getMarker().refreshContent(bars.get(0), null);
        assertEquals("12.195 kr.\n" + first, ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString());
    }

    /** About, the drawer's terms link, and sign-out clearing the stored data. */
    @Test
    public void aboutTermsAndSignOut() throws Exception {
        MainActivity main = signedIn();
        navigate(main, R.id.nav_about);
        until(() -> content(main) instanceof AboutFragment);
        assertEquals("Pei", text(content(main).getView(), R.id.tvAppName));
        assertEquals("Útgáfa 1.0", text(content(main).getView(), R.id.tvVersion));

        navigate(main, R.id.nav_terms);
        assertEquals("https://vendor.example/media/terms.pdf", shadowOf(main).getNextStartedActivity().getDataString());

        // A company is stored first, so an empty companies table after sign-out shows that
        // sign-out cleared it.
        quatatix.is.pei.domain.Company company = new quatatix.is.pei.domain.Company();
        company.setName("Fatabúðin");
        db().createCompany(company);
        navigate(main, R.id.nav_logout);
        started(main, PinActivity.class);
        assertEquals(0, db().getUser().getId());
        assertEquals(0, db().getAllCompanies().size());
    }

    /** The fingerprint choice is stored; changing the PIN clears the user, with no way back. */
    @Test
    public void optionsMenu() throws Exception {
        MainActivity main = signedIn();
        // Idling the main looper lets posted work run before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        main.onOptionsItemSelected(menu.findItem(R.id.menu_usefingerprint));
        assertTrue(db().getUser().isFingerprint());
        main.onOptionsItemSelected(menu.findItem(R.id.menu_usefingerprint));
        assertFalse(db().getUser().isFingerprint());

        // Changing the PIN clears the stored user and opens the SMS screen, where back then
        // doesn't finish the screen.
        main.onOptionsItemSelected(menu.findItem(R.id.menu_changepin));
        assertEquals(0, db().getUser().getId());
        GetSMSPinActivity sms = launch(GetSMSPinActivity.class, started(main, GetSMSPinActivity.class));
        sms.onBackPressed();
        assertFalse(sms.isFinishing());
    }

    /** Back closes the drawer, returns to the pay screen, then leaves; five idle minutes lock. */
    @Test
    public void backRulesAndInactivity() throws Exception {
        MainActivity main = signedIn();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is open as soon as the looper idles.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // The drawer slides shut as it is drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
        // Five rounds of 300 ms, 1.5 s in all, each followed by a draw.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        navigate(main, R.id.nav_about);
        until(() -> content(main) instanceof AboutFragment);
        // Back from another screen goes to the pay screen rather than leaving the app.
        main.onBackPressed();
        until(() -> content(main) instanceof BarcodeFragment);

        // After four idle minutes nothing has started; one minute more, five in all, starts
        // PinActivity with aftertimer set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(started(main, PinActivity.class).getBooleanExtra("aftertimer", false));

        main.onBackPressed();
        // Back on the pay screen, with the drawer shut, finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    /** The seconds left that the pay screen's "mm:ss eftir" shows. */
    static int seconds(String timer) {
        // For 04:59 eftir, 4 × 60 + 59 gives 299; the text must begin with two-digit minutes, a
        // colon and two-digit seconds.
        return Integer.parseInt(timer.substring(0, 2)) * 60 + Integer.parseInt(timer.substring(3, 5));
    }

    /** Lets go of the slider at this position, as the user does. */
    static void release(SeekBar seekBar, int progress) {
        // setProgress doesn't call onStopTrackingTouch, so the listener the shadow recorded is
        // called directly, as lifting a finger would.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /**
     * Hands MainActivity the drawer item as its listener would get it, then runs pending fragment
     * transactions so the new fragment is in place when this returns.
     */
    static void navigate(MainActivity main, int id) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Looks in the fragment shown now, so the same id gives a different list as the user moves
     * between screens.
     */
    static ListView list(MainActivity main, int id) {
        return (ListView) content(main).getView().findViewById(id);
    }

    static ListView statementList(MainActivity main) throws Exception {
        // Waits until the statement screen shows and its list has an adapter.
        until(() -> content(main) instanceof StatementFragment && list(main, R.id.listView).getAdapter() != null);
        return list(main, R.id.listView);
    }

    static ListView statement(MainActivity main) throws Exception {
        navigate(main, R.id.nav_payments);
        return statementList(main);
    }

    static ListView categories(MainActivity main) throws Exception {
        navigate(main, R.id.nav_services);
        // Also waits until no loader is running, so the fetched categories are stored before a
        // test reads the database.
        until(() -> content(main) instanceof ServiceCategoryFragment && list(main, R.id.listView).getAdapter() != null
                && !main.getSupportLoaderManager().hasRunningLoaders());
        return list(main, R.id.listView);
    }

    static PaymentFragment open(MainActivity main, ListView list, int position) throws Exception {
        // The fragment shown before the tap is kept, so an earlier PaymentFragment still on screen
        // can't end the wait.
        Fragment before = content(main);
        list.performItemClick(null, position, position);
        until(() -> content(main) instanceof PaymentFragment && content(main) != before && installments(main) != null);
        return (PaymentFragment) content(main);
    }

    static ListView installments(MainActivity main) {
        ListView list = (ListView) content(main).getView().findViewById(R.id.listViewAfborganir);
        // Null until the adapter is set, so until can poll on it.
        return list.getAdapter() == null ? null : list;
    }

    static void assertTermsOffered(MainActivity main, String file) throws Exception {
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The terms are offered as a PDF view intent on a content URI under the cache path, and
        // the cached file must hold more than 100 bytes.
        assertEquals("application/pdf", intent.getType());
        assertEquals("content://quatatix.is.pei.provider/cache/" + file, intent.getDataString());
        assertTrue(new java.io.File(main.getCacheDir(), file).length() > 100);
    }

    static Calendar month(int months) {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the months are added, so the day can't shift with the month's
        // length; in May, month(-2) is 1 March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        return calendar;
    }

    /** The given day of the month this many months on, as the app shows dates. */
    static String day(int months, int day) {
        Calendar calendar = month(months);
        // In May, day(1, 15) gives 15.06 of that year; in December it gives 15.01 of the next.
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
    }
}
