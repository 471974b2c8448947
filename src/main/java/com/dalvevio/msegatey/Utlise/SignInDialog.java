/*
 * Offers Google and Facebook sign-in buttons in a dialog, forwards the chosen one to the host
 * activity's SignInListener, then dismisses. The Facebook button is wired only on API 15 and
 * later, and the cancel button just closes the dialog. Once the activity is created the dialog is
 * made non-cancelable, so back or an outside tap won't close it. The host activity must implement
 * SignInListener, or the cast in onAttach throws.
 */
package com.dalvevio.msegatey.Utlise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvevio.msegatey.R;

public final class SignInDialog extends DialogFragment implements View.OnClickListener {
    private SignInListener listener;

    public static SignInDialog newInstance() {
        final SignInDialog fragment = new SignInDialog();

        fragment.setArguments(new Bundle());

        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.sing_in, new LinearLayout(getActivity()), false);

        // Below API 15 the Facebook button gets no listener, so taps on it do nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            ((Button) view.findViewById(R.id.face_login_button)).setOnClickListener(this);
        view.findViewById(R.id.google_sign_in_button).setOnClickListener(this);

        // An empty handler is enough, because AlertDialog buttons dismiss the dialog after their
        // listener runs.
        builder.setView(view).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCancelable(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public final void onClick(View view) {
        // Ids other than the two sign-in buttons fall through and leave the dialog open.
        switch (view.getId()) {
            case R.id.google_sign_in_button:
                listener.onGoogleLogin();
                dismiss();
                break;
            case R.id.face_login_button:
                listener.onFacebookLogin();
                dismiss();
                break;
        }
    }

    public interface SignInListener {
        void onGoogleLogin();

        void onFacebookLogin();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        final Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null)
            listener = (SignInListener) context;
    }
}
