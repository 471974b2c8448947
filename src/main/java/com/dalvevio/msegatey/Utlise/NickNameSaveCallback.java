/*
 * Receives the outcome of the queued nickname save; a failure is passed to ParseErrorHandler and
 * success needs no action.
 */
package com.dalvevio.msegatey.Utlise;

import com.parse.ParseException;
import com.parse.SaveCallback;

final class NickNameSaveCallback implements SaveCallback {
    final NickNameDialog dialog;

    NickNameSaveCallback(NickNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void done(ParseException e) {
        if (e != null) {
            ParseErrorHandler.handleError(e);
        }
    }
}
