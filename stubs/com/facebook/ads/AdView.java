// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): loads as an
// empty view of the asked size and reports loaded. a is its controller, b the view that holds the
// debug overlay c (shown only in a debuggable app), d whether loading has started.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.internal.DisplayAdController;
import com.facebook.ads.internal.j_2;

public class AdView extends FrameLayout implements Ad {
    public DisplayAdController a;
    public View b;
    public DebugOverlay c;
    public boolean d;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        a = new DisplayAdController(context, this, size);
        b = this;
        if (j_2.b(context)) {
            c = new DebugOverlay();
            getOverlay().add(c);
        }
    }

    public void setAdListener(AbstractAdListener listener) {
        if (a != null) {
            a.f = listener;
        }
    }

    public static final class DebugOverlay extends ColorDrawable {
        DebugOverlay() {
            super(Color.argb(40, 255, 0, 0));
        }

        public void a() {
            setAlpha(0);
        }
    }
}
