/*
 * Shows a dialog for editing the user's nickname, prefilled from UserLoginHelper.getNickname().
 * Pressing OK with at least three non-blank characters stores the text in the current ParseUser's
 * "nikName" field and queues a save whose result goes to NickNameSaveCallback. It then tells the
 * host activity through NickNameListener and dismisses the dialog. Shorter input shows an error
 * and keeps the dialog open. The listener is taken from the host activity in onAttach, which runs
 * before onCreateDialog, so the host must implement NickNameListener.
 */
package com.dalvevio.msegatey.Utlise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvevio.msegatey.R;
import com.parse.ParseUser;

public final class NickNameDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private NickNameListener listener;
    private EditText nameInput;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.niknamechange, new LinearLayout(getActivity()), false);

        nameInput = (EditText) view.findViewById(R.id.changeNikNam);

        nameInput.setText(UserLoginHelper.getNickname());

        // OK gets a null listener here and a custom one below, so the dialog is not dismissed
        // automatically and invalid input can keep it open.
        builder.setView(view).setNegativeButton(android.R.string.cancel, this).setPositiveButton(android.R.string.ok, null);

        final AlertDialog dialog = builder.create();

        // The dialog must be shown before getButton can return the positive button; called earlier
        // it gives null.
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Length is tested after trimming, so "  ab  " fails; the value saved below is the
                // untrimmed text.
                if (nameInput.getText().toString().trim().length() < 3) {
                    nameInput.setError(com.dalvevio.msegatey.HighlightHelper.highlight(getString(R.string.shortTextproblem)));
                } else {

                    final String nikName = nameInput.getText().toString();

                    final ParseUser currentUser = ParseUser.getCurrentUser();

                    if (currentUser != null) {
                        currentUser.put("nikName", nikName);
                        // saveEventually queues the save, so the listener is notified and the
                        // dialog closed without waiting for the server.
                        currentUser.saveEventually(new NickNameSaveCallback(NickNameDialog.this));
                    }
                    listener.onNickNameChanged(nikName);
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public interface NickNameListener {
        void onNickNameChanged(String nikName);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        final Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null)
            listener = (NickNameListener) context;
    }
}
