/*
 * Applies a Facebook Graph profile response to a Parse user for ParseFacebookHelper, then moves
 * the helper on to its page-like step. When the user is new or has no usable nikName, the profile
 * name is saved as nikName. After that save, other users with the same email are looked up. With
 * no match, the email becomes the user's email and username; with a match, a userslinked row pairs
 * the first match with this user. The helper's activity result is set to an Intent with a nikName
 * extra, and likePage runs on every path.
 */
package com.dalvevio.msegatey;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphRequest;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

import org.json.JSONObject;

final class ProfileCallback implements GraphRequest.c_2 {
    final ParseFacebookHelper helper;
    final ParseUser user;
    /**
     * share and text are passed through unchanged to likePage.
     */
    final Boolean share;
    final String text;

    ProfileCallback(ParseFacebookHelper helper, ParseUser user, Boolean share, String text) {
        this.helper = helper;
        this.user = user;
        this.share = share;
        this.text = text;
    }

    public void a(final JSONObject json) {
        // A nikName of null or "U" counts as unset. A new user is overwritten with the profile
        // name even when a nikName is already present.
        if (user.isNew() || user.getString("nikName") == null || user.getString("nikName").equals("U")) {
            try {
                user.put("nikName", json.getString("name"));
                user
                        .saveEventually(new SaveCallback() {
                            public void done(com.parse.ParseException ex) {
                                // The email lookup runs inside the save callback whether or not
                                // the save failed. If the email is missing, the empty catch drops
                                // the lookup without a message.
                                try {
                                    ParseQuery<ParseUser> query = ParseUser.getQuery();
                                    query.whereEqualTo("email", json.getString("email"));

                                    query
                                            .findInBackground(new FindCallback<ParseUser>() {

                                                @Override
                                                public void done(
                                                        List<ParseUser> objects,
                                                        ParseException e) {
                                                    try {
                                                        // The query error e is not checked. Any exception
                                                        // from using objects is caught and printed below.
                                                        if (objects.size() == 0) {
                                                            user.setEmail(
                                                                    json.getString("email"));
                                                            user.setUsername(
                                                                    json.getString("email"));
                                                            user.saveEventually();


                                                        } else {
                                                            ParseObject linked = new ParseObject(
                                                                    "userslinked");
                                                            // Only the first match is linked, even when several
                                                            // users share the email.
                                                            linked.put("user1",
                                                                    objects.get(0));
                                                            linked.put("user2", user);
                                                            linked.saveEventually();
                                                        }

                                                    } catch (Exception er) {
                                                        er.printStackTrace();
                                                    }
                                                }
                                            });

                                } catch (Exception e) {
                                }
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is set before the saves above complete, using the profile name directly.
            try {
                Intent data = new Intent();
                data.putExtra("nikName", json.getString("name"));
                helper.setResult(Activity.RESULT_OK, data);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent data = new Intent();
            data.putExtra("nikName", user.getString("nikName"));
            helper.setResult(Activity.RESULT_OK, data);
        }
        // Runs on every path, including when the profile has no name and no result was set.
        helper.likePage(share, text);
    }
}
