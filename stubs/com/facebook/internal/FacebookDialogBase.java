// Stand-in for the Facebook SDK (Like and Share are services not rebuilt here): a dialog that
// reports to the callback registered with a(manager, callback). No Facebook app or site answers
// here, so showing it with a(content) reports an error.
package com.facebook.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT> {
    private FacebookCallback callback;

    protected FacebookDialogBase(Activity activity) {
    }

    public final void a(CallbackManager manager, FacebookCallback callback) {
        this.callback = callback;
    }

    public final void a(CONTENT content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(new FacebookException("Facebook is not available on this device"));
                }
            }
        });
    }
}
