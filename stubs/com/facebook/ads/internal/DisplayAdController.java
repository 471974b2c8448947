// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): loads an ad
// view as an empty view e of the asked size and reports loaded to its listener f. b() starts a
// load, e() stops a pending one; c is the pending load, d_3 whether one is shown, h whether the
// screen receiver g_3 is registered on context b.
package com.facebook.ads.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public final class DisplayAdController {
    public Context b;
    public PendingLoad c = new PendingLoad();
    public boolean d_3;
    public View e;
    public AbstractAdListener f;
    public BroadcastReceiver g_3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    public boolean h;
    private final AdView adView;
    private final AdSize size;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DisplayAdController(Context context, AdView adView, AdSize size) {
        this.b = context;
        this.adView = adView;
        this.size = size;
    }

    public void b() {
        if (!h) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            b.registerReceiver(g_3, filter);
            h = true;
        }
        handler.post(c);
    }

    public void e() {
        handler.removeCallbacks(c);
    }

    /**
     * Detaches a shown ad view from its parent.
     */
    public static void a(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public final class PendingLoad implements Runnable {
        @Override
        public void run() {
            float density = b.getResources().getDisplayMetrics().density;
            e = new View(b);
            adView.addView(e, new FrameLayout.LayoutParams((int) (size.width * density), (int) (size.height * density)));
            d_3 = true;
            if (f != null) {
                f.a(adView);
            }
        }

        public void a() {
            handler.removeCallbacks(this);
        }
    }
}
