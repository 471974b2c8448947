// Stand-in for the Facebook SDK (Like is a service not rebuilt here): the like dialog.
package com.facebook.share.internal;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;

public final class b_2 extends FacebookDialogBase<LikeContent> {
    public b_2(Activity activity) {
        super(activity);
    }
}
