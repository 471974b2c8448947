/*
 * Shows a dialog where a user gives a shared message stars, a category and optional text, while
 * admins also see the message text and can approve or delete it. Values reach the fields from
 * newInstance arguments in onCreate, or from saved state in onActivityCreated after a re-creation.
 * onCreateDialog opens a category cursor on the local database that stays open until onDismiss
 * closes it. Button presses go to handleAction, which writes to Parse; a send also updates local
 * MESSAGES totals and tells listener the star count.
 */
package com.dalvevio.msegatey.Utlise;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.facebook.AccessToken;
import com.dalvevio.msegatey.R;
import com.dalvevio.msegatey.Utlise.core.BaseLoginCallback;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.database.utils.DatabaseUtils;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

public final class RatingDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Parse id of the MSGES message; handleAction also uses it as the objectId key in the local
     * MESSAGES table.
     */
    private String objectId;
    /**
     * Local MSG_CAT _id. It preselects the spinner and is the fallback category when no cursor row
     * is selected.
     */
    private int categoryId;
    /**
     * Opened in onCreateDialog and closed in onDismiss. handleAction moves it to the spinner's
     * row, so its position is not stable between calls.
     */
    private Cursor categoryCursor;
    private Spinner categorySpinner;
    private RatingBar ratingBar;
    private EditText detailsInput;
    /**
     * Message text, loaded only when the current Parse user has the Admin flag; for others it
     * stays null and the text field starts empty.
     */
    private String sms;
    private String author;
    /**
     * Must be set by the host before a send, because the SEND branch of handleAction calls it
     * directly.
     */
    public RatingListener listener;

    /**
     * The keys "object", "SMS", "catID" and "Auther" must match the ones read in onCreate and
     * written in onSaveInstanceState.
     */
    public static RatingDialogFragment newInstance(final String objectId, final String message, final int categoryId, final String author) {
        final RatingDialogFragment fragment = new RatingDialogFragment();
        final Bundle args = new Bundle();
        args.putString("object", objectId);
        args.putString("SMS", message);
        args.putInt("catID", categoryId);
        args.putString("Auther", author);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * SMS is saved only for admins, matching the admin check on restore, so non-admins come back
     * with sms null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("object", objectId);
        outState.putInt("catID", categoryId);
        outState.putString("Auther", author);
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null && currentUser.getBoolean("Admin")) {
            outState.putString("SMS", sms);
        }

    }

    /**
     * Fields are read from saved state only when the fragment is re-created. The soft keyboard is
     * kept hidden when the dialog window appears.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (savedInstanceState != null) {
            objectId = savedInstanceState.getString("object");
            categoryId = savedInstanceState.getInt("catID");
            author = savedInstanceState.getString("Auther");
            ParseUser currentUser = ParseUser.getCurrentUser();
            if (currentUser != null && currentUser.getBoolean("Admin")) {
                sms = savedInstanceState.getString("SMS");
            }
        }
    }

    /**
     * Arguments are read only on first creation; after a re-creation the fields are filled in
     * onActivityCreated instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            objectId = this.getArguments().getString("object");
            categoryId = this.getArguments().getInt("catID");
            author = this.getArguments().getString("Auther");
            ParseUser currentUser = ParseUser.getCurrentUser();
            if (currentUser != null && currentUser.getBoolean("Admin")) {
                sms = this.getArguments().getString("SMS");
            }

        }
    }

    /**
     * show() is called before returning because AlertDialog buttons can only be fetched once the
     * dialog is shown. The positive button's own click listener is then replaced, so pressing it
     * no longer closes the dialog automatically.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate custom dialog view to be placed inside builder
        LayoutInflater inflater = getActivity().getLayoutInflater();

        //attachToRoot=false since we plan to attached this view to the AlertDialog.Builder
        View customView = inflater.inflate(R.layout.rating_dialog,
                new LinearLayout(getActivity()), false);

        ratingBar = (RatingBar) customView.findViewById(R.id.ratingBar);
        detailsInput = (EditText) customView.findViewById(R.id.details);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The column order matters: handleAction reads _id with getInt(0) and ParseId with
        // getString(2).
        categoryCursor = db.rawQuery("SELECT _id,NAME,ParseId FROM MSG_CAT ", null);
        android.support.v4.widget.SimpleCursorAdapter categoryAdapter = new android.support.v4.widget.SimpleCursorAdapter(getActivity(), R.layout.simple_list_item_1,
                categoryCursor, new String[]{"NAME"}, new int[]{R.id.text1}, 0);
        categorySpinner = (Spinner) customView.findViewById(R.id.spinnerrate);
        categorySpinner.setAdapter(categoryAdapter);
        //set spinner
        categoryCursor.moveToFirst();
        // Selects the row whose _id equals categoryId. For example, ids 4, 7, 9 with categoryId 7
        // give position 1. If there is no match, or the table is empty so moveToFirst fails and
        // the loop is skipped, position stays 0.
        int position = 0;
        while (!categoryCursor.isAfterLast()) {
            if (categoryId == categoryCursor.getInt(0)) {
                position = categoryCursor.getPosition();
                break;
            }
            categoryCursor.moveToNext();
        }
        categorySpinner.setSelection(position);
        builder.setView(customView);

        //set Buttons
        builder.setPositiveButton(R.string.send, this);

        // Admins get the message text prefilled so approval can store edited text, plus Approve in
        // the negative slot and Delete in the neutral slot. Everyone else gets only Cancel.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getBoolean("Admin")) {
                detailsInput.setText(sms);
                builder.setNegativeButton(R.string.acceptSMS, this).setNeutralButton(R.string.delete, this);
            } else {
                builder.setNegativeButton(android.R.string.cancel, this);
            }
        } else {
            builder.setNegativeButton(android.R.string.cancel, this);
        }

        final AlertDialog dialog = builder.create();

        dialog.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of 0 means no stars were chosen. The bar shakes and the dialog stays
                // open until at least one star is set.
                if (ratingBar.getRating() > 0) {
                    // handleAction runs before dismiss because onDismiss closes the category
                    // cursor that handleAction reads.
                    handleAction(RatingAction.SEND, getActivity());
                    dialog.dismiss();
                } else {
                    ratingBar.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                }
            }
        });
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative slot is Approve only for admins and Cancel for others, so the admin flag is
        // checked again before approving.
        final Activity activity = getActivity();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                //SEND
                handleAction(RatingAction.SEND, activity);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                //APPROVE
                ParseUser currentUser = ParseUser.getCurrentUser();
                if (currentUser != null && currentUser.getBoolean("Admin")) {
                    handleAction(RatingAction.ACCEPT, activity);
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                //DELETE
                handleAction(RatingAction.DELETE, activity);
                break;
        }
    }

    private void handleAction(@RatingAction final int action, Activity activity) {
        // The category is read from the cursor row currently chosen in the spinner. With an empty
        // table there is no row, and the message's own category id is kept.
        final boolean chosen = categoryCursor.moveToPosition(categorySpinner.getSelectedItemPosition());
        final int catId = chosen ? categoryCursor.getInt(0) : categoryId;
        final String catParseId = chosen ? categoryCursor.getString(2) : null;

        // This is a pointer to the existing MSGES row by id, with no fetch. Only the fields put on
        // it later are marked as changed.
        final ParseObject smsObject = ParseObject.createWithoutData("MSGES", objectId);
        final String details = detailsInput.getText().toString();
        // Any fractional part is dropped, so 3.5 stars becomes 3.
        final int stars = (int) ratingBar.getRating();

        switch (action) {
            // The approved text, category and admin are put on smsObject, which is saved here only
            // as the pointer inside a new "accepted" record. With an empty category table,
            // catParseId is null.
            case RatingAction.ACCEPT:
                if (ParseUser.getCurrentUser() != null) {
                    //approve message
                    smsObject.put("Accepted", true);
                    smsObject.put("MESSAGE", details);
                    smsObject.put("MSG_CAT", catId);
                    smsObject.put("CATOGREY", ParseObject.createWithoutData("CAT", catParseId));
                    smsObject.put("AcceptedAdmin", ParseUser.getCurrentUser());
                    ParseObject accepted = new ParseObject("accepted");
                    accepted.put("acceptedMessage", smsObject);
                    accepted.saveEventually(new AcceptedSaveCallback(activity));
                } else {
                    SnackbarHelper.showSnackbar(R.string.ErrorOcuer, activity, Snackbar.LENGTH_SHORT, activity.findViewById(R.id.drawer_layout));
                }
                break;
            // Deletion only sets a "deleted" flag on the message. This branch has no admin check,
            // and the Delete button is added only for admins.
            case RatingAction.DELETE:
                //delete
                smsObject.put("deleted", true);
                smsObject.saveEventually(new DeletedSaveCallback(activity));
                break;
            // Without a Parse user, the rating is saved after a Facebook login when a token exists
            // on API 15 and up, otherwise after an anonymous login. If the login fails, the rating
            // is pinned locally under "Rating" without a user. The local update below runs at once
            // and does not wait for the login.
            case RatingAction.SEND:
                //send rating
                final ParseUser currentUser = ParseUser.getCurrentUser();
                if (currentUser == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        final AccessToken token = AccessToken.getCurrentAccessToken();
                        if (token != null) {
                            // save rating after Facebook login finishes
                            ParseFacebookUtils.logInInBackground(token, new BaseLoginCallback() {
                                @Override
                                public void done(ParseUser currentUser, ParseException err) {
                                    super.done(currentUser, err);
                                    if (err == null) {
                                        saveRating(currentUser, stars, smsObject, catId, details);
                                    } else {
                                        final ParseObject rating = buildRating(stars, smsObject, catId, details);
                                        rating.pinInBackground("Rating");
                                    }
                                }
                            });
                        } else {
                            logInAnonymouslyAndSave(stars, smsObject, catId, details);
                        }
                    } else {
                        logInAnonymouslyAndSave(stars, smsObject, catId, details);
                    }
                } else {
                    // save rating
                    saveRating(currentUser, stars, smsObject, catId, details);
                }
                // A createWithoutData object keeps the id it was built with, so this equals
                // objectId.
                String ratedMsgId = smsObject.getObjectId();
                SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
                // Totals change only when insertRating does not return -1. For example, 4 stars
                // adds 4 to stares and 1 to UsersRate for that objectId.
                if (DatabaseUtils.insertRating(database, ratedMsgId) != -1) {
                    database.execSQL("UPDATE MESSAGES SET stares = stares + ?, UsersRate=UsersRate+1 WHERE objectId=?",
                            new Object[]{stars, ratedMsgId});
                }
                // Closes the database opened a few lines above, so the open and close calls stay
                // paired.
                DatabaseManager.getInstance().closeDatabase();
                // The host receives the truncated whole star count as a float.
                listener.onRatingSelected(stars);
                break;
        }
    }


    /**
     * On failure the rating is pinned locally without a user, the same way as after a failed
     * Facebook login.
     */
    private void logInAnonymouslyAndSave(final int stars, final ParseObject smsObject, final int catId, final String details) {
        ParseAnonymousUtils.logIn(new BaseLoginCallback() {
            public void done(ParseUser user, ParseException err) {
                super.done(user, err);
                if (err == null) {
                    saveRating(user, stars, smsObject, catId, details);
                } else {
                    final ParseObject rating = buildRating(stars, smsObject, catId, details);
                    rating.pinInBackground("Rating");
                }
            }
        });
    }

    /**
     * saveEventually queues the save so it can complete later when offline. Failures go to
     * ParseErrorHandler.
     */
    void saveRating(final ParseUser user, final int stars, final ParseObject smsObject, final int catId, final String details) {
        final ParseObject rating = buildRating(stars, smsObject, catId, details);
        rating.put("user", user);
        rating.saveEventually(new com.parse.SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    ParseErrorHandler.handleError(e);
                }
            }
        });
    }

    /**
     * The record holds the pointer, stars, category id and text, but no user. A "." is appended,
     * so empty text is stored as ".".
     */
    static ParseObject buildRating(final int stars, final ParseObject smsObject, final int catId, final String details) {
        final ParseObject rating = new ParseObject("RATEING");
        rating.put("SMS", smsObject);
        rating.put("rate", stars);
        rating.put("MSG_CAT", catId);
        rating.put("Description", details + ".");
        return rating;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The cursor and the database must not be used after this point, which is why every action
        // runs before dismissal.
        categoryCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    @IntDef({RatingAction.ACCEPT, RatingAction.DELETE, RatingAction.SEND})
    @interface RatingAction {
        int ACCEPT = 1;
        int DELETE = 2;
        int SEND = 3;
        @SuppressWarnings("unused")
        int[] ALL_ACTIONS = {
                ACCEPT,
                DELETE,
                SEND
        };
    }

    /**
     * Receives the whole number of stars that was sent.
     */
    public interface RatingListener {
        void onRatingSelected(float rate);
    }
}
