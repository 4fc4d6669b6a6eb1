/*
 * Main screen after login: a navigation drawer that swaps fragments into `R.id.content`. It also
 * holds app-wide constants and helpers: intent-extra keys, loader ids, Icelandic number and date
 * formatting, and a static inactivity timer. `onCreate` loads the stored user from `DBHandler`,
 * turns the incoming token lifetime into an expiry time, creates the timer's handler and runnable,
 * then shows the barcode fragment. Every call to `changeFragment` restarts the timer. If the timer
 * fires, it opens `PinActivity`. Logout and change-PIN clear stored data before leaving.
 */
package quatatix.is.pei;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import quatatix.is.pei.domain.User;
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
import quatatix.is.pei.model.DBHandler;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        BarcodeFragment.OnFragmentInteractionListener,
        StatementFragment.OnFragmentInteractionListener,
        ServicesFragment.OnFragmentInteractionListener,
        ServiceCategoryFragment.OnFragmentInteractionListener,
        PaymentFragment.OnFragmentInteractionListener,
        CashflowFragment.OnFragmentInteractionListener,
        CompanyFragment.OnFragmentInteractionListener,
        PostponeFragment.OnFragmentInteractionListener,
        DistributeFragment.OnFragmentInteractionListener,
        AboutFragment.OnFragmentInteractionListener {


    /**
     * Extra and argument keys shared by the activities and fragments. Sender and receiver must use
     * the same constant.
     */
    public static final String ARG_SSN = "ssn";
    public static final String ARG_PIN = "pin";
    public static final String ARG_HEIMILD = "heimild";
    public static final String ARG_TOKEN = "token";
    public static final String ARG_PAYMENT = "payment";
    public static final String ARG_PAYMENTPLAN = "paymentplan";
    public static final String ARG_COMPANY = "company";
    public static final String ARG_SERVICECATEGORY = "category";
    public static final String ARG_SECONDS = "seconds";

    public static Boolean mRequestingLocationUpdates = false;
    public static final String LAST_UPDATED_TIME_STRING_KEY = "pei-last-updated-time-string-key";
    public static final String LOCATION_KEY = "pei-location-key";
    public static final String REQUESTING_LOCATION_UPDATES_KEY = "pei-requesting-location-updates-key";
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 2;

    public static String TAG = "PEI-APP";
    public static String largeData;
    public static String USERHEIMILD;

    /**
     * Values in milliseconds: 500000 is 500 s and 250000 is 250 s.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 500000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 250000;
    public static final long INACTIVE_TIMER_IN_MILLISECONDS = 300000; //5 minutur
    /**
     * The handler and runnable are static and are created in `onCreate`. The static timer methods
     * below throw a `NullPointerException` if they are called before any `MainActivity` has been
     * created.
     */
    public static Handler inactiveHandler;
    public static Runnable inactiveRunnable;

    /**
     * Loader ids only need to be distinct within one `LoaderManager`. Reusing one id for two
     * loaders in the same activity makes `restartLoader` replace the other loader.
     */
    public static final int LOADER_AUTHENTICATION = 0;
    public static final int LOADER_ALLOWANCE = 1;
    public static final int LOADER_BARCODE = 2;
    public static final int LOADER_PIN = 3;
    public static final int LOADER_TERMS = 4;
    public static final int LOADER_REGISTERSMS = 5;
    public static final int LOADER_REGISTER = 6;
    public static final int LOADER_STATEMENT = 7;
    public static final int LOADER_SERVICES = 8;
    public static final int LOADER_CASHFLOW = 9;
    public static final int LOADER_PAYMENT = 10;
    public static final int LOADER_PAYMENT_OPTIONS = 11;
    public static final int LOADER_EID = 12;
    public static final int LOADER_SERVICECATEGORY = 13;
    public static final int LOADER_SINGLECOMPANY = 14;

    public static Locale locale = new Locale("is", "IS");
    /**
     * With the is-IS locale, grouping uses a period and decimals use a comma.
     */
    public static NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
    /**
     * Parses server timestamps in the form `yyyy-MM-dd'T'HH:mm:ss`, with no zone, in the device's
     * default time zone. `SimpleDateFormat` is not thread-safe, so these shared instances should
     * be used from one thread.
     */
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat displayFormat = new SimpleDateFormat("dd.MM.yyyy", locale);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    User user;
    DBHandler dbHandler;

    public String token;
    /**
     * Absolute expiry of `token`. It stays null when no token extra arrived.
     */
    public Calendar tokenValidUntil;
    int seconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(0).setChecked(true);

        dbHandler = new DBHandler(this);
        dbHandler.open();

        // `user` may be null if no row is stored. Later code that calls `user` methods depends on
        // `LoginActivity` having stored a user first.
        user = dbHandler.getUser();
        String t = getIntent().getStringExtra(ARG_TOKEN);
        // Falls back to 3600 seconds when the caller passes no lifetime. This value also goes to
        // `BarcodeFragment` unchanged.
        seconds = getIntent().getIntExtra(ARG_SECONDS, 3600);
        if(t != null){
            this.token = t;
            // Expiry is now plus `seconds`. For example, an extra of 3600 gives a time one hour
            // after this `onCreate` ran.
            this. tokenValidUntil = Calendar.getInstance();
            tokenValidUntil.setTime(new Date());
            tokenValidUntil.add(Calendar.SECOND, seconds);
        }

        inactiveHandler = new Handler();
        inactiveRunnable = new Runnable() {
            @Override
            public void run() {
                goToLoginActivity(MainActivity.this);
            }
        };
        // Showing the first fragment also starts the inactivity timer, because `changeFragment`
        // resets it.
        changeFragment(0);
    }

    public void updateUI(){
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Closes the connection opened in `onCreate`, which `onOptionsItemSelected` and
        // `onNavigationItemSelected` depend on while the activity lives.
        dbHandler.close();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Back is resolved by the fragment currently in `R.id.content`. On the barcode screen
            // it closes the whole task with `finishAffinity`. On About, Cashflow, Services or
            // Statement it returns to the barcode screen. Any other fragment gets the default
            // behaviour.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
            if(f instanceof BarcodeFragment){
                finishAffinity();
            }else if(f instanceof AboutFragment || f instanceof CashflowFragment || f instanceof ServicesFragment || f instanceof StatementFragment){
                changeFragment(0);
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Reflects the stored fingerprint preference when the menu is built.
        if(user.isFingerprint())
        menu.findItem(R.id.menu_usefingerprint).setChecked(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if(id == R.id.menu_usefingerprint){
            // The checked state is flipped by hand because checkable menu items are not toggled
            // automatically. The new value is then written back through `updateUser`.
            boolean current = !item.isChecked();
            item.setChecked(current);
            if(current){
                user.setFingerprint(true);
            }else{
                user.setFingerprint(false);
            }
            dbHandler.updateUser(user);
            return true;
        }

        if(id == R.id.menu_changepin){
            // The stored user is removed before the SMS flow starts, and `back` is false so the
            // user cannot return here without a user.
            dbHandler.deleteAllUsers();

            Intent intent = new Intent(this, GetSMSPinActivity.class);
            intent.putExtra("back", false);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_pei) {
            changeFragment(0);
        } else if (id == R.id.nav_payments) {
            changeFragment(1);
        } else if (id == R.id.nav_services) {
            changeFragment(2);
        } else if (id == R.id.nav_cashflow) {
            changeFragment(3);
        } else if (id == R.id.nav_about) {
            changeFragment(4);
        } else if (id == R.id.nav_terms) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/media/terms.pdf"));
            startActivity(browserIntent);
        } else if (id == R.id.nav_logout) {
            // Clears users, addresses and companies, sends this task to the background and opens
            // `PinActivity`. The drawer-closing code below still runs.
            dbHandler.deleteAllUsers();
            dbHandler.deleteAllAddress();
            dbHandler.deleteAllCompanies();

            moveTaskToBack(true);
            Intent intent = new Intent(this, PinActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /*
    Navigation
     */
    private void changeFragment(int id){
        // Every navigation counts as activity, so the 5-minute countdown restarts here. An id
        // outside 0–4 only resets the timer.
        resetInactiveTimer();
        if(id == 0){
            //pei
            getSupportFragmentManager().beginTransaction().replace(R.id.content, BarcodeFragment.newInstance(user.getUserKennitala(), token, seconds)).commit();
        }else if(id == 1){
            //payments
            getSupportFragmentManager().beginTransaction().replace(R.id.content, StatementFragment.newInstance(user.getUserKennitala(), token, MainActivity.USERHEIMILD)).commit();
        }else if(id == 2){
            //services
            getSupportFragmentManager().beginTransaction().replace(R.id.content, ServiceCategoryFragment.newInstance(token)).commit();
        }else if(id == 3){
            //cashflow
            getSupportFragmentManager().beginTransaction().replace(R.id.content, CashflowFragment.newInstance(user.getUserKennitala(), token)).commit();
        }else if(id == 4){
            //about
            getSupportFragmentManager().beginTransaction().replace(R.id.content, AboutFragment.newInstance()).commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.d(MainActivity.TAG, "onFragmentInteraction "+uri);
    }

    /**
     * For example, 1234.5 formats as `1.234,5 kr.`. The default `NumberFormat` keeps at most three
     * fraction digits.
     */
    public static String getAmountString(double amount){
        return numberFormat.format(amount)+" kr.";
    }

    public static String getPercentageString(double percentage){
        return numberFormat.format(percentage)+" %";
    }

    /**
     * Converts a server timestamp to `dd.MM.yyyy`. If parsing fails or the input is null, the
     * input is returned unchanged, so callers always get something displayable.
     */
    public static String getDagsetningu(String serverDate){
        try{
            Date d = format.parse(serverDate);
            return displayFormat.format(d);
        }catch(Exception e){
            return serverDate;
        }
    }

    public static void goToLoginActivity(Context context) {
        Intent i = new Intent(context, PinActivity.class);
        i.putExtra("aftertimer", true);
        // `FLAG_ACTIVITY_NEW_TASK` allows starting from a non-activity `Context`. The `aftertimer`
        // extra tells `PinActivity` that it was opened by the timeout.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void startInactiveTimer(){
        // Each call queues another delayed run. Calling it twice without a stop would queue two,
        // which is why `resetInactiveTimer` stops first.
        inactiveHandler.postDelayed(inactiveRunnable, MainActivity.INACTIVE_TIMER_IN_MILLISECONDS);
    }

    public static void resetInactiveTimer(){
        Log.e(TAG, "RESET timer");
        stopInactiveTimer();
        startInactiveTimer();
    }

    public static void stopInactiveTimer(){
        // Removes every pending post of `inactiveRunnable` from this handler.
        inactiveHandler.removeCallbacks(inactiveRunnable);
    }
}
