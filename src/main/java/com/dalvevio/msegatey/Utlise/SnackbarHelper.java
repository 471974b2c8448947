package com.dalvevio.msegatey.Utlise;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dalvevio.msegatey.R;

public final class SnackbarHelper  {
    /**
     * messageId is a string resource id. Any exception while building or showing the snackbar is
     * printed and swallowed, so nothing appears.
     */
    public static void showSnackbar(int messageId,Activity context,int duration,View container) {
        try {
            Snackbar.make(container, messageId, duration)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // action when close button pressed
                        }

                    })
                    .setActionTextColor(ContextCompat.getColor(context, R.color.accent_pink_dark))
                    .show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
