// Stand-in for the Facebook SDK (sign-in is a service not rebuilt here): routes activity results
// to Facebook's dialogs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
