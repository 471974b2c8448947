// Stand-in for the Facebook SDK (Graph is a service not rebuilt here): a(token, callback) makes a
// profile request with parameters d; b() runs it. No Facebook answers here, so the callback gets
// no profile (null), as for a failed request.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class GraphRequest {
    public Bundle d;
    private final c_2 callback;

    private GraphRequest(c_2 callback) {
        this.callback = callback;
    }

    public static GraphRequest a(AccessToken token, c_2 callback) {
        return new GraphRequest(callback);
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(null);
            }
        });
    }

    public interface c_2 {
        void a(JSONObject object);
    }
}
