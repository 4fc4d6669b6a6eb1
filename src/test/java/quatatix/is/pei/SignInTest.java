/*
 * Drives the sign-in routes through their screens against the running back end. The routes are
 * kennitala and PIN on LoginActivity, sign-up by SMS pin, sign-up by electronic ID, and the PIN
 * pad, each with its refusals and with the back end out of reach. Tests wait with until for
 * replies, then pass the intent one screen started to launch so the next screen runs with it. The
 * user read back from the local database shows what a sign-in stored.
 */
package quatatix.is.pei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quatatix.is.pei.domain.Terms;
import quatatix.is.pei.fragments.BarcodeFragment;
import quatatix.is.pei.loaders.AuthenticationLoader;
import quatatix.is.pei.loaders.EIDLoader;
import quatatix.is.pei.model.AuthActivity;
import quatatix.is.pei.model.TermsLoader;

public class SignInTest extends Harness {

    /** Kennitala and PIN give a token, the user is stored in place of an earlier one and MainActivity shows the pay screen. */
    @Test
    public void pinSignInOpensPayScreen() throws Exception {
        // An earlier user with another kennitala is stored first, so the final check shows that
        // sign-in replaces it.
        quatatix.is.pei.domain.User earlier = new quatatix.is.pei.domain.User();
        earlier.setUserKennitala("1203894569");
        db().createUser(earlier);
        LoginActivity login = launch(LoginActivity.class);
        tap(login, "Innskráning");
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginRow1).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.infoMessage1).getVisibility());
        type(login, R.id.editKennitala, KT);
        type(login, R.id.editLykilord, PIN);
        click(login, R.id.loginButton);

        // peek leaves the started intent in place, so started can still read it on the next line.
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = launch(MainActivity.class, started(login, MainActivity.class));
        assertEquals(KT, db().getUser().getUserKennitala());
        assertTrue(main.token.length() > 10);
        assertTrue(content(main) instanceof BarcodeFragment);
    }

    @Test
    public void loginRefusesShortKennitalaAndWrongPin() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.editKennitala, "010130");
        click(login, R.id.loginButton);
        // The six-digit kennitala is refused on the phone itself: the toast is there at once, with
        // no wait for a reply.
        assertEquals("Kennitala þarf að vera 10 stafir", ShadowToast.getTextOfLatestToast());

        type(login, R.id.editKennitala, KT);
        type(login, R.id.editLykilord, "9999");
        click(login, R.id.loginButton);
        // A wrong PIN needs the server's reply, so this waits, and no screen is started.
        until(() -> "Notandi finnst ekki".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        // With the back end gone, the same tap gives the no-connection toast, and the login button
        // shows again for a retry.
        loseBackEnd();
        click(login, R.id.loginButton);
        until(() -> "Ekki náðist samband við paylo".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
    }

    /** LoginActivity's links: Nýskráning opens its URL in SiteActivity, Sækja PIN the SMS screen. */
    @Test
    public void loginLinksOpenSiteAndSmsScreens() {
        LoginActivity login = launch(LoginActivity.class);
        tap(login, "Nýskráning");
        SiteActivity site = launch(SiteActivity.class, started(login, SiteActivity.class));
        WebView webView = (WebView) site.findViewById(R.id.webview);
        // SiteActivity loads the address the sign-up link hands it into its WebView.
        assertEquals("https://innskraning.island.is/?id=YOUR_SERVICE_ID", shadowOf(webView).getLastLoadedUrl());

        tap(login, "Sækja PIN");
        // Only the target of the started intent is checked here; the SMS screen isn't launched.
        started(login, GetSMSPinActivity.class);
    }

    /** An SMS pin is asked for, then registering with it and an own PIN, kept with its leading zero, signs in. */
    @Test
    public void smsSignUpOpensMainActivity() throws Exception {
        String kennitala = "1203894569";
        GetSMSPinActivity sms = launch(GetSMSPinActivity.class);
        type(sms, R.id.etKennitala, kennitala);
        type(sms, R.id.etMobile, "6987654");
        tap(sms, "Senda SMS");
        until(() -> shadowOf(sms).peekNextStartedActivity() != null);

        RegisterActivity register = launch(RegisterActivity.class, started(sms, RegisterActivity.class));
        // smsPins holds the pin the back end issued for each kennitala, so the test types the one
        // just sent.
        type(register, R.id.etSMSPin, backEnd.smsPins.get(kennitala));
        type(register, R.id.etUserPIN, "0123");
        tap(register, "Skrá");
        until(() -> shadowOf(register).peekNextStartedActivity() != null);

        // Registering hands over to AuthActivity, which signs in by itself and then starts
        // MainActivity with a token.
        AuthActivity auth = launch(AuthActivity.class, started(register, AuthActivity.class));
        until(() -> shadowOf(auth).peekNextStartedActivity() != null);
        assertTrue(started(auth, MainActivity.class).getStringExtra(MainActivity.ARG_TOKEN).length() > 10);
        assertEquals(kennitala, db().getUser().getUserKennitala());
    }

    /** Refusals and no answer show their message, and a corrected retry is sent anew. */
    @Test
    public void smsSignUpRefusals() throws Exception {
        GetSMSPinActivity sms = launch(GetSMSPinActivity.class);
        // A three-digit phone number with an empty kennitala gives the phone message, so the phone
        // number is checked before the kennitala.
        type(sms, R.id.etMobile, "612");
        tap(sms, "Senda SMS");
        assertEquals("Símanúmer þarf að vera 7 stafir", text(sms, R.id.errorMessage));
        type(sms, R.id.etMobile, MOBILE);
        type(sms, R.id.etKennitala, "0101");
        tap(sms, "Senda SMS");
        assertEquals("Kennitala þarf að vera 10 stafir", text(sms, R.id.errorMessage));
        type(sms, R.id.etKennitala, "1203894569");
        tap(sms, "Senda SMS");
        // Both fields now have the right length, but this pair isn't registered together, so the
        // refusal comes from the server.
        until(() -> text(sms, R.id.errorMessage).startsWith("Kennitala og símanúmer eru ekki skráð"));
        type(sms, R.id.etMobile, "6987654");
        tap(sms, "Senda SMS");
        until(() -> shadowOf(sms).peekNextStartedActivity() != null);

        RegisterActivity register = launch(RegisterActivity.class, started(sms, RegisterActivity.class));
        String smsPin = backEnd.smsPins.get("1203894569");
        // Picks a four-digit pin that is sure to differ from the one sent.
        type(register, R.id.etSMSPin, smsPin.equals("0000") ? "1111" : "0000");
        type(register, R.id.etUserPIN, "4321");
        tap(register, "Skrá");
        until(() -> "Ekki tókst að senda inn skráningu.".equals(text(register, R.id.errorMessage)));
        type(register, R.id.etSMSPin, smsPin);
        tap(register, "Skrá");
        until(() -> shadowOf(register).peekNextStartedActivity() != null);
        // The back end is lost only after registering succeeded, so AuthActivity's own sign-in is
        // what fails; it finishes and shows a toast.
        loseBackEnd();
        AuthActivity auth = launch(AuthActivity.class, started(register, AuthActivity.class));
        until(auth::isFinishing);
        assertEquals("Innskráning tókst ekki", ShadowToast.getTextOfLatestToast());
        // Registering again with no back end hides the loading view once it fails, and nothing
        // starts.
        tap(register, "Skrá");
        until(() -> register.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        assertNull(shadowOf(register).getNextStartedActivity());
        // The SMS screen, still open, shows the lost connection in its error field.
        tap(sms, "Senda SMS");
        until(() -> "Ekki náðist samband við paylo".equals(text(sms, R.id.errorMessage)));
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    /** The eID server gives the kennitala, the email is filled in and confirming signs in. */
    @Test
    public void electronicIdSignUpOpensMainActivity() throws Exception {
        SkilrikiActivity eid = launch(SkilrikiActivity.class);
        type(eid, R.id.etMobile, MOBILE);
        tap(eid, "Auðkenna");
        until(() -> shadowOf(eid).peekNextStartedActivity() != null);

        SkilrikiRegisterActivity confirm = launch(SkilrikiRegisterActivity.class, started(eid, SkilrikiRegisterActivity.class));
        // The eID answer for MOBILE fills in the kennitala and an email address on the confirm
        // screen.
        assertEquals(KT, text(confirm, R.id.tvKennitala));
        assertEquals("jon@example.is", text(confirm, R.id.etEmail));
        type(confirm, R.id.etPin, "5678");
        tap(confirm, "Skrá");
        until(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        assertTrue(started(confirm, MainActivity.class).getStringExtra(MainActivity.ARG_TOKEN).length() > 10);
        assertEquals("5678", db().getUser().getUserPIN());
        // A new AuthenticationLoader with the chosen PIN is authenticated, so the PIN reached the
        // server and not just the local row.
        assertTrue(new AuthenticationLoader(confirm, KT, "5678").loadInBackground().isAuthenticated());
    }

    /**
     * Covers the eID refusal and the confirm screen's own checks: an unknown mobile, a three-digit
     * PIN, then a malformed email, with no user stored in the end.
     */
    @Test
    public void electronicIdRefusals() throws Exception {
        SkilrikiActivity eid = launch(SkilrikiActivity.class);
        type(eid, R.id.etMobile, "6000000");
        tap(eid, "Auðkenna");
        until(() -> "Ekki tókst að auðkenna notanda".equals(text(eid, R.id.errorMessage)));

        // The confirm screen is opened directly with a kennitala extra and no email, so its email
        // field starts empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkilrikiRegisterActivity.class);
        intent.putExtra(MainActivity.ARG_SSN, "1203894569");
        SkilrikiRegisterActivity confirm = launch(SkilrikiRegisterActivity.class, intent);
        assertEquals("", text(confirm, R.id.etEmail));
        type(confirm, R.id.etPin, "567");
        tap(confirm, "Skrá");
        // With a short PIN and an empty email the PIN message shows, so the PIN is checked first.
        assertEquals("Pin þarf að vera 4 tölustafir", text(confirm, R.id.errorMessage));
        type(confirm, R.id.etPin, "5678");
        // An address with an at sign is still refused here.
        type(confirm, R.id.etEmail, "a@b");
        tap(confirm, "Skrá");
        assertEquals("Vinsamlegast setjið inn netfang", text(confirm, R.id.errorMessage));
        assertEquals(0, db().getUser().getId());
    }

    /** Four digits fill the circles, delete takes one back, the right PIN signs in, again on return. */
    @Test
    public void pinPadSignsIn() throws Exception {
        // A user is stored first, so PinActivity asks for the PIN.
        storeUser(false);
        PinActivity pin = launch(PinActivity.class);
        tap(pin, "1");
        tap(pin, "2");
        // A transparent circle marks an entered digit, so after two taps the second circle is
        // transparent.
        assertEquals(R.drawable.pin_icon_transparentxxxhdpi, circle(pin, R.id.mainTilraun2));
        tap(pin, "Eyða");
        // Delete empties the second circle and leaves the first one filled.
        assertEquals(R.drawable.pin_iconxxxhdpi, circle(pin, R.id.mainTilraun2));
        assertEquals(R.drawable.pin_icon_transparentxxxhdpi, circle(pin, R.id.mainTilraun1));
        // The digits now read 1, 2, 3, 4, and the fourth tap sends them with no separate confirm.
        tap(pin, "2");
        tap(pin, "3");
        tap(pin, "4");
        until(() -> shadowOf(pin).peekNextStartedActivity() != null);
        assertTrue(started(pin, MainActivity.class).getStringExtra(MainActivity.ARG_TOKEN).length() > 10);
        // split("") gives one string per character, so each PIN digit is tapped in turn for a
        // second sign-in.
        for (String digit : PIN.split("")) {
            tap(pin, digit);
        }
        until(() -> shadowOf(pin).peekNextStartedActivity() != null);
        started(pin, MainActivity.class);

        tap(pin, "Nýtt PIN");
        started(pin, FirstTimeActivity.class);
    }

    @Test
    public void pinPadWrongPinAndNoAnswer() throws Exception {
        storeUser(false);
        PinActivity pin = launch(PinActivity.class);
        // Four nines fill the pad and are sent; the refusal shows in pinError, in lower case, and
        // the first circle empties again for a new try.
        for (String digit : new String[] {"9", "9", "9", "9"}) {
            tap(pin, digit);
        }
        until(() -> "notandi finnst ekki".equals(text(pin, R.id.pinError)));
        assertEquals(R.drawable.pin_iconxxxhdpi, circle(pin, R.id.mainTilraun1));

        loseBackEnd();
        // With the back end gone, the pad sends 1234 and shows the no-connection text instead, and
        // no screen starts.
        for (String digit : new String[] {"1", "2", "3", "4"}) {
            tap(pin, digit);
        }
        until(() -> "ekki náðist samband við paylo".equals(text(pin, R.id.pinError)));
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    /** TermsLoader gets a buyer's terms, EIDLoader the kennitala for a mobile. */
    @Test
    public void termsAndEidLoadersAnswerFromBackEnd() {
        String token = token();
        Terms terms = new TermsLoader(RuntimeEnvironment.getApplication(), KT, token).loadInBackground();
        assertEquals("Skilmálar Pei", terms.getName());
        // The terms come as Base64, flag 0 being the default decoding, and the decoded bytes must
        // begin with the PDF file signature.
        assertTrue(new String(Base64.decode(terms.getData(), 0)).startsWith("%PDF"));

        assertEquals(KT, new EIDLoader(RuntimeEnvironment.getApplication(), MOBILE).loadInBackground());
        // EIDLoader answers null, not an exception, for a mobile the eID server doesn't know.
        assertNull(new EIDLoader(RuntimeEnvironment.getApplication(), "6000000").loadInBackground());
    }

    /**
     * Gives the drawable resource a PIN circle's background was built from, so tests can tell
     * filled circles from empty ones.
     */
    static int circle(PinActivity pin, int id) {
        return shadowOf(pin.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
