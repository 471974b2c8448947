package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.dalvevio.msegatey.Utlise.UserLoginHelper;
import com.facebook.AccessToken;
import com.parse.ParseUser;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static DialogFragment signInDialog(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.sign_in);
        TestSupport.pass(10);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("signin");
    }

    /** Runs the Facebook button of the dialog: ParseFacebookHelper must end by itself. */
    static void facebookEnds(MainActivity activity) throws Exception {
        DialogFragment dialog = signInDialog(activity);
        dialog.getDialog().findViewById(R.id.face_login_button).performClick();
        TestSupport.pass(10);
        Intent helper = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ParseFacebookHelper.class.getName(), helper.getComponent().getClassName());
        ParseFacebookHelper started = Robolectric.buildActivity(ParseFacebookHelper.class, helper).setup().get();
        TestSupport.waitFor(started::isFinishing, 10000);
    }

    /** With no user the entry shows the dialog, and Facebook ends cleanly through its stand-in. */
    @Test
    public void facebookWithoutUser() throws Exception {
        ParseUser.logOut();
        facebookEnds(TestSupport.startMain(null));
    }

    /** An anonymous user restored from an earlier start (not new, no nickname) is offered the dialog; Facebook ends cleanly. */
    @Test
    public void facebookForRestoredAnonymousUser() throws Exception {
        TestSupport.userWith(new JSONObject().put("authData", new JSONObject().put("anonymous", new JSONObject().put("id", "a" + System.nanoTime()))));
        facebookEnds(TestSupport.startMain(null));
    }

    /** A signed-in user gets no dialog; the Facebook page entry still ends cleanly for that user. */
    @Test
    public void signedInUser() throws Exception {
        TestSupport.userWith(new JSONObject().put("nikName", "Bob"));
        MainActivity activity = TestSupport.startMain(null);
        assertNull(signInDialog(activity));
        shadowOf(activity).clickMenuItem(R.id.facebook_page);
        ParseFacebookHelper started = Robolectric.buildActivity(ParseFacebookHelper.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        TestSupport.waitFor(started::isFinishing, 10000);
    }

    /** Google sign-in starts its declared activity; without Play services it ends in GoogleApiResolver's dialog. */
    @Test
    public void googleWithoutPlayServices() throws Exception {
        ParseUser.logOut();
        MainActivity activity = TestSupport.startMain(null);
        DialogFragment dialog = signInDialog(activity);
        dialog.getDialog().findViewById(R.id.google_sign_in_button).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(activity.getPackageManager().resolveActivity(signIn, 0));
        // Play services checks for itself on a thread of its own
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog.getDialog() && ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    /** ResolveLoginState's three answers, and a Facebook token starting a log-in instead. */
    @Test
    public void loginStates() throws Exception {
        TestSupport.startMain(null);
        ParseUser.logOut();
        assertEquals(UserLoginHelper.LoginAction.NO_USER, UserLoginHelper.resolveLoginState());
        TestSupport.anonymousUser();
        assertEquals(UserLoginHelper.LoginAction.ANONYMOUS_LINKED, UserLoginHelper.resolveLoginState());
        AccessToken.setCurrentAccessToken(new AccessToken("token"));
        try {
            assertEquals(UserLoginHelper.LoginAction.NONE, UserLoginHelper.resolveLoginState());
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }
        TestSupport.userWith(new JSONObject());
        assertEquals(UserLoginHelper.LoginAction.NONE, UserLoginHelper.resolveLoginState());
    }

    /** A second Google log-in while one is pending is dropped: the backend sees one call. */
    @Test
    public void googleLoginOnceWhilePending() throws Exception {
        TestSupport.startMain(null);
        ParseUser.logOut();
        long before = calls();
        UserLoginHelper.loginWithGoogleToken("first");
        UserLoginHelper.loginWithGoogleToken("second");
        assertEquals(UserLoginHelper.LoginAction.NONE, UserLoginHelper.resolveLoginState());
        // parse-server logs the call after it has answered: wait in real time for it, then for a second one
        TestSupport.waitFor(() -> UserLoginHelper.resolveLoginState() == UserLoginHelper.LoginAction.NO_USER && calls() == before + 1, 20000);
        Thread.sleep(1000);
        assertEquals(before + 1, calls());
    }

    /** How often the backend has answered the accessGoogleUser cloud call (it has no such function). */
    static long calls() throws Exception {
        return Files.readAllLines(Paths.get("server/server.log")).stream()
                .filter(l -> l.startsWith("error") && l.contains("accessGoogleUser")).count();
    }
}
