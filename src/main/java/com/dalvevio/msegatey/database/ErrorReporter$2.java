package com.dalvevio.msegatey.database;

import com.dalvevio.msegatey.Utlise.ParseErrorHandler;
import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Save callback that passes a failed save to ParseErrorHandler; a successful save does nothing.
 */
public final class ErrorReporter$2 implements SaveCallback {
    final ErrorReporter reporter;

    public ErrorReporter$2(final ErrorReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void done(final ParseException parseException) {
        if (parseException != null) {
            ParseErrorHandler.handleError(parseException);
        }
    }
}
