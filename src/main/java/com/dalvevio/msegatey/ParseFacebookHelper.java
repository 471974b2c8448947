/*
 * Runs Facebook sign-in for the Parse user, followed by a page like and an optional link share,
 * and finishes the activity when a flow ends. onCreate picks a path from the current user: a
 * Facebook-linked user goes straight to sharing or likePage, any other signed-in user goes through
 * linkFacebook, and with no user it logs in through Facebook. After a login or link, a Graph
 * request hands the profile to ProfileCallback, which updates the user and calls likePage.
 * RatesCallback stores the user's ratings locally. onActivityResult passes activity results to
 * ParseFacebookUtils and callbackManager, which is how the login and dialog callbacks receive
 * their outcomes.
 */
package com.dalvevio.msegatey;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.l;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.dalvevio.msegatey.Utlise.InstallationHelper;
import com.dalvevio.msegatey.Utlise.core.BaseLoginCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;

public class ParseFacebookHelper extends AppCompatActivity {


    /**
     * Shared by the share dialog set up in onCreate and the like dialog in likePage. Results reach
     * both only through onActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * Set only when the "share" extra is true. buildShareContent appends it to the postlink
     * string.
     */
    private String objectId;
    private com.facebook.share.a.a_2 shareDialog;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = new CallbackManagerImpl();
        setContentView(R.layout.parsefacebookhelper);
        shareDialog = new com.facebook.share.a.a_2(this);
        // Every share outcome, whether success, cancel or error, finishes the activity, so the
        // share is always the last step.
        shareDialog.a(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                finish();

            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                finish();
            }
        });
        // Without the "share" extra, text stays null, so every later share check falls through to
        // finishing.
        final Boolean share = getIntent().getBooleanExtra("share", false);
        final String text;
        if (share) {
            text = getIntent().getStringExtra("shareContent");
            objectId = getIntent().getStringExtra("ObjectId");
        } else {
            text = null;
        }

        final ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            // A linked user shares directly only when share is true and text is set. Otherwise
            // likePage runs, and it finishes afterwards because the same check fails there too.
            if (ParseFacebookUtils.isLinked(currentUser)) {
                if (share && text != null)
                    shareDialog.a(buildShareContent());
                else
                    likePage(share, text);
            }
            // if user linked to user anonnmas
            else if (ParseAnonymousUtils.isLinked(currentUser))
                linkFacebook(share, text);
            else {
                // A signed-in user without a Facebook link takes the same linkFacebook path
                // whether the account is anonymous or not.
                linkFacebook(share, text);
            }
        } else {

            // With no current user, the Facebook login starts only on API 15 and above. Below that
            // nothing is started and the activity stays open.
            if (Build.VERSION.SDK_INT >= 15) {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add("public_profile");
                permissions.add("email");
                ParseFacebookUtils.logInWithReadPermissionsInBackground(
                        this,
                        permissions,
                        new BaseLoginCallback() {
                            @Override
                            public void done(ParseUser user, ParseException err) {
                                // super.done is called before the branches below, for errors and
                                // successes alike.
                                super.done(user, err);
                                if (err == null) {
                                    if (user != null) {
                                        Bundle parameters = new Bundle();
                                        parameters.putString("fields", "id,name,email");
                                        // The Graph response goes to ProfileCallback, which reads
                                        // the name and email from it, fills in nikName and then
                                        // calls likePage.
                                        GraphRequest request = GraphRequest.a(
                                                AccessToken.a(),
                                                new ProfileCallback(ParseFacebookHelper.this, user, share, text));

                                        request.d = parameters;
                                        request.b();

                                        // Loads up to 1000 of this user's RATEING rows.
                                        // RatesCallback stores the SMS ids they point to in the
                                        // local RATE table.
                                        ParseQuery<ParseObject> ratingsQuery = ParseQuery.getQuery("RATEING");
                                        ratingsQuery.whereEqualTo("user", user);
                                        ratingsQuery.setLimit(1000);

                                        ratingsQuery.findInBackground(new RatesCallback(ParseFacebookHelper.this));

                                        InstallationHelper.saveUserToInstallation(user);
                                    } else {
                                        // A null user without an error also ends the activity.
                                        finish();
                                    }
                                } else {
                                    err.printStackTrace();
                                    finish();
                                }
                            }
                        });
            }

        }
    }

    /**
     * Builds the share content with the postlink string resource plus objectId as its link Uri.
     */
    private ShareContent buildShareContent() {
        ShareContent.a_2 contentBuilder = new ShareLinkContent.a_2();
        contentBuilder.a = Uri.parse(getString(R.string.postlink) + objectId);
        ShareLinkContent.a_2 linkBuilder = (ShareLinkContent.a_2) contentBuilder;
        getString(R.string.app_name);
        ShareLinkContent.a_2 describedBuilder = linkBuilder.b().a();
        Uri.parse(getString(R.string.domain) + "images/header.jpg");
        ShareLinkContent.a_2 finalBuilder = describedBuilder.c();
        return new ShareLinkContent(finalBuilder, (byte) 0);
    }


    /**
     * Results go to ParseFacebookUtils only when requestCode equals l.o(). callbackManager
     * receives every result. Below API 15 both are skipped.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= 15) {
            if (requestCode == l.o()) {
                ParseFacebookUtils.onActivityResult(
                        requestCode, resultCode, data);
            }
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Whatever the like dialog reports, the next step is the same: share when share is true and
     * text is non-null, otherwise finish. The method is package-visible because ProfileCallback
     * calls it.
     */
    final void likePage(final Boolean share, final String text) {
        com.facebook.share.internal.b_2 likeDialog = new com.facebook.share.internal.b_2(this);
        likeDialog.a(
                callbackManager,
                new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        if (share && text != null)
                            shareDialog.a(buildShareContent());
                        else
                            finish();
                    }

                    @Override
                    public void onCancel() {
                        if (share && text != null)
                            shareDialog.a(buildShareContent());
                        else
                            finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        error.printStackTrace();
                        if (share && text != null)
                            shareDialog.a(buildShareContent());
                        else
                            finish();
                    }
                });

        LikeContent.a_2 likeContent = new LikeContent.a_2();
        likeContent.a = getString(R.string.facebook_page_id);
        likeContent.b = "page";
        likeDialog.a(new LikeContent(likeContent, (byte) 0));
    }

    /**
     * Links Facebook to the current Parse user. On success, a Graph request hands the profile to
     * ProfileCallback, which goes on to likePage.
     */
    private void linkFacebook(final Boolean share, final String text) {
        final ArrayList<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");
        ParseFacebookUtils.linkWithReadPermissionsInBackground(
                ParseUser.getCurrentUser(),
                this,
                permissions, new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if (e != null) {
                    e.printStackTrace();
                    // Error code 208 switches to logging in with Facebook. Any other error
                    // finishes the activity.
                    if (e.getCode() == 208) {
                        // The pointer to the previous user is built before the login, because a
                        // successful login changes what ParseUser.getCurrentUser returns.
                        final ParseObject currentUser = ParseUser.createWithoutData("_User", ParseUser.getCurrentUser().getObjectId());
                        ParseFacebookUtils.logInWithReadPermissionsInBackground(
                                ParseFacebookHelper.this,
                                permissions,
                                new BaseLoginCallback() {
                                    @Override
                                    public void done(ParseUser user, ParseException err) {
                                        super.done(user, err);
                                        if (err == null) {
                                            ParseQuery<ParseObject> ratingsQuery = ParseQuery.getQuery("RATEING");
                                            ratingsQuery.whereEqualTo("user", user);
                                            ratingsQuery.setLimit(1000);

                                            ratingsQuery.findInBackground(new RatesCallback(ParseFacebookHelper.this));

                                            // Records the pair with user1 as the previous user and
                                            // user2 as the Facebook user. saveEventually queues
                                            // the row if it cannot be saved right away.
                                            ParseObject linked = new ParseObject("userslinked");
                                            linked.put("user1", currentUser);
                                            linked.put("user2", user);
                                            linked.saveEventually();

                                            // This path makes no Graph request, so ProfileCallback
                                            // does not run and nikName is not updated here.
                                            likePage(share, text);
                                        } else {
                                            err.printStackTrace();
                                            finish();
                                        }
                                    }
                                });
                    } else {
                        finish();
                    }
                } else {
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,email");
                    GraphRequest request = GraphRequest.a(
                            AccessToken.a(),
                            new ProfileCallback(ParseFacebookHelper.this, ParseUser.getCurrentUser(), share, text));

                    request.d = parameters;
                    request.b();
                }
            }
        });
    }
}
