package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvevio.msegatey.Utlise.CrashLogger;
import com.dalvevio.msegatey.Utlise.ParseErrorHandler;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ErrorsTest {

    /** A logged error arrives on the backend as an Erorr with its place, stack trace and device info. */
    @Test
    public void loggedErrorReachesBackend() throws Exception {
        TestSupport.startMain(null);
        DatabaseManager.getInstance().logError(new IllegalStateException("boom"), "ErrorsTest.place");
        JSONObject error = TestSupport.waitForRemote("Erorr", "{\"Erorr_place\":\"ErrorsTest.place\"}", 1).getJSONObject(0);
        assertTrue(error.getString("erorr_megess").contains("IllegalStateException: boom"));
        assertEquals(143, error.getInt("versionCode"));
        assertNotNull(error.getString("MODEL"));
    }

    /** The crash log holds the place and the trace, and nothing for a null exception. */
    @Test
    public void crashLog() {
        ShadowLog.clear();
        CrashLogger.logError(null, "nowhere");
        assertEquals(0, ShadowLog.getLogsForTag("FirebaseCrash").size());
        CrashLogger.logError(new RuntimeException("bad"), "Somewhere:");
        String logged = ShadowLog.getLogsForTag("FirebaseCrash").get(0).msg;
        assertTrue(logged.startsWith("Somewhere:null"));
        assertTrue(logged.contains("RuntimeException: bad"));
    }

    /** An invalid session token logs the user out; another error leaves the user. */
    @Test
    public void invalidSessionLogsOut() throws Exception {
        TestSupport.startMain(null);
        TestSupport.anonymousUser();
        ParseErrorHandler.handleError(new ParseException(ParseException.CONNECTION_FAILED, "offline"));
        TestSupport.pass(100);
        assertNotNull(ParseUser.getCurrentUser());
        ParseErrorHandler.handleError(new ParseException(ParseException.INVALID_SESSION_TOKEN, "invalid session token"));
        TestSupport.waitFor(() -> ParseUser.getCurrentUser() == null, 20000);
    }
}
