// Stand-in for the Facebook SDK (Share is a service not rebuilt here): the share dialog.
package com.facebook.share.a;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareContent;

public final class a_2 extends FacebookDialogBase<ShareContent> {
    public a_2(Activity activity) {
        super(activity);
    }
}
