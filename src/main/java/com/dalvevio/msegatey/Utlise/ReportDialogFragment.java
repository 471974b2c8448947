/*
 * Shows a dialog for reporting a message, or the app itself when the target is "APPREPORTE", with
 * at least five non-blank characters of text. The target comes from the arguments in onCreate, or
 * from saved state in onActivityCreated after a re-creation. The positive button's handler checks
 * the network and the text length, then gets a Parse user: the current one, a Facebook login or an
 * anonymous login. It passes that user to sendReport, which queues the save. The dialog closes as
 * soon as the login starts, and if the login yields no user the report is dropped.
 */
package com.dalvevio.msegatey.Utlise;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.dalvevio.msegatey.HighlightHelper;
import com.dalvevio.msegatey.R;
import com.dalvevio.msegatey.Utlise.core.BaseLoginCallback;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

public final class ReportDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Either the literal "APPREPORTE" or the objectId of an MSGES message.
     */
    String targetObject;
    /**
     * Set in onCreateDialog; onActivityCreated sets its hint, so the dialog must already be built
     * by then.
     */
    private EditText reportInput;

    public static ReportDialogFragment newInstance(final String objectId) {
        final ReportDialogFragment fragment = new ReportDialogFragment();
        final Bundle args = new Bundle();
        args.putString("object", objectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("object", targetObject);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            targetObject = savedInstanceState.getString("object");
        }
        // App reports get a different hint; message reports keep the layout's hint.
        if ("APPREPORTE".equals(targetObject)) {
            reportInput.setHint(R.string.AppReporte);
        }
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            targetObject = this.getArguments().getString("object");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate custom dialog view to be placed inside builder
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        //attachToRoot=false since we plan to attached this view to the AlertDialog.Builder
        final View customView = inflater.inflate(R.layout.reporte,
                new LinearLayout(getActivity()), false);

        reportInput = (EditText) customView.findViewById(R.id.reporte);
        // The null listener on Cancel means it only closes the dialog.
        builder.setView(customView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.reporte, this);

        final AlertDialog dialog = builder.create();
        // Shown before getButton so the positive button exists. Its replaced listener keeps the
        // dialog open on invalid input.
        dialog.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, nothing is sent, the dialog stays open and a snackbar explains
                // why.
                if(NetworkUtils.isNetworkAvailable(getActivity())) {
                    // sendReport appends the ".", so "spam" is stored as "spam.".
                    final String reportText = reportInput.getText().toString();
                    // Blank space does not count: "abc  " trims to 3 characters and is rejected,
                    // while "spam!" has 5 and passes.
                    if (reportText.trim().length() < 5) {
                        reportInput.setError(HighlightHelper.highlight(getString(R.string.misReporteDis)));
                        return;
                    }
                    final ParseUser currentUser = ParseUser.getCurrentUser();

                    // Uses the same choice of user as ratings: Facebook with a current token on
                    // API 15 and up, otherwise an anonymous login.
                    if (currentUser == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            final AccessToken token = AccessToken.getCurrentAccessToken();
                            if (token != null) {
                                // save report after Facebook login finishes
                                ParseFacebookUtils.logInInBackground(token, new BaseLoginCallback() {
                                    @Override
                                    public void done(ParseUser user, ParseException err) {
                                        super.done(user, err);
                                        // On a failed login the user is null and the report is
                                        // silently dropped.
                                        if (user != null) {

                                                sendReport(reportText, user, targetObject);

                                        }
                                    }
                                });
                            } else {
                                logInAnonymouslyAndReport(reportText);
                            }
                        } else {
                            logInAnonymouslyAndReport(reportText);
                        }
                    } else {
                        // send report
                                sendReport(reportText, currentUser, targetObject);

                    }

                    // Runs right after the login or send starts, so the dialog closes before the
                    // save completes.
                    dialog.dismiss();
                }else{
                    SnackbarHelper.showSnackbar(R.string.net_is_not_availble, getActivity(), Snackbar.LENGTH_LONG, getActivity().findViewById(R.id.drawer_layout));
                }
            }
        });

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }


    /**
     * If the anonymous login fails, the report is dropped.
     */
    private void logInAnonymouslyAndReport(final String reportText) {
        ParseAnonymousUtils.logIn(new BaseLoginCallback() {
            public void done(ParseUser user, ParseException err) {
                super.done(user, err);
                if (user != null) {
                        sendReport(reportText, user, targetObject);
                }
            }
        });
    }


    /**
     * "APPREPORTE" produces an APPReporte record passed through errorReporter.fillDeviceInfo. Any other
     * value is treated as a MSGES object id and produces a Reporte pointing to it.
     */
    void sendReport(final String reportText, final ParseUser user, final String targetObject) {
        if ("APPREPORTE".equals(targetObject)) {
            final ParseObject report = new ParseObject("APPReporte");
            report.put("user", user);
            // The appended "." means the stored text always ends in a period.
            report.put("UserMsege", reportText + ".");
            // fillDeviceInfo returns the object that is then queued for saving, so any device
            // fields it adds are saved with the report.
            DatabaseManager.getInstance().errorReporter.fillDeviceInfo(report).saveEventually(new com.parse.SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        ParseErrorHandler.handleError(e);
                    }
                }
            });

        } else {
            // A pointer to the reported message by id, with no fetch.
            final ParseObject sms = ParseObject.createWithoutData("MSGES", targetObject);
            final ParseObject report = new ParseObject("Reporte");
            report.put("user", user);
            report.put("SMS", sms);
            report.put("Description", reportText + ".");
            report.saveEventually(new com.parse.SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        ParseErrorHandler.handleError(e);
                    }
                }
            });
        }
    }
}
