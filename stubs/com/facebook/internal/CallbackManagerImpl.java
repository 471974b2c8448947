// Stand-in for the Facebook SDK (sign-in is a service not rebuilt here): no Facebook activity
// runs here, so no result is Facebook's.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
