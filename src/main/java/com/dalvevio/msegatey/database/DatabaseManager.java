/*
 * Process-wide singleton that builds the app's AdController, ErrorReporter and
 * DatabaseSetupManager, shares one reference-counted SQLite connection to Message.db, and loads
 * pages of posts from the Parse class MSGES. initialize must run before getInstance; until then
 * getInstance logs through CrashLogger and returns null. fetchPosts reads the local category list,
 * queries Parse in the background, turns the results into PostListNews rows with ad rows mixed in,
 * and hands them to the callback field.
 */
package com.dalvevio.msegatey.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.util.Log;

import com.dalvevio.msegatey.PagerAdapter.PostListNews;
import com.dalvevio.msegatey.ParseKeys;
import com.dalvevio.msegatey.Utlise.CrashLogger;
import com.dalvevio.msegatey.Utlise.ParseErrorHandler;
import com.dalvevio.msegatey.ads.AdController;
import com.dalvevio.msegatey.database.utils.DatabaseUtils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class DatabaseManager {
    /**
     * range receives the skip value the query used, so the receiver can tell which page arrived.
     */
    public static abstract interface ResultCallback {
        public abstract void onPostsLoaded(ArrayList<PostListNews> posts, ParseException exception, int range);
    }

    public ArrayList<PostListNews> posts;

    public final synchronized DatabaseSetupManager getDatabaseSetupManager() {
        if (this.setupManager == null) {
            CrashLogger.logError(new Exception(), "getDatabaseSetupManager " + "DatabaseManager " + " is not initialized, call initializeInstance(..) method first");
        }
        return this.setupManager;
    }

    /**
     * When this is null as results arrive, fetchPosts drops them.
     */
    public ResultCallback callback;
    public final AdController ads;
    public final ErrorReporter errorReporter;

    /**
     * The caller that moves the count from 0 to 1 opens the file read-write, and later callers
     * share the same handle, so every call must be matched by one closeDatabase. If the file is
     * missing, an error is logged and the field is returned unchanged, which is null unless an
     * earlier open set it.
     */
    public final synchronized SQLiteDatabase openDatabase() {
        synchronized (LOCK) {
            if (this.openCount.incrementAndGet() == 1) {
                if (this.databaseFile.exists()) {
                    this.database = SQLiteDatabase.openDatabase(this.databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                } else {
                    getInstance().logError(new Exception(), "DataBaseNotFound/");
                }
            }
        }
        return this.database;
    }

    private static DatabaseManager instance;


    /**
     * Static, so the open block is also serialised across instances, not only by the method's own
     * instance lock.
     */
    private static final Object LOCK = new Object();
    private final File databaseFile;
    private SQLiteDatabase database;
    private final AtomicInteger openCount = new AtomicInteger();

    private final DatabaseSetupManager setupManager;

    private DatabaseManager(final Context context) {
        this.ads = new AdController(context);
        this.errorReporter = new ErrorReporter(context);

        this.databaseFile = context.getDatabasePath("Message.db");
        this.setupManager = new DatabaseSetupManager(context);
    }

    /**
     * Closes only when the count returns to zero. Example: after two openDatabase calls, the first
     * close leaves the count at 1 and the connection open; the second reaches 0 and closes it.
     */
    public final synchronized void closeDatabase() {
        if (this.openCount.decrementAndGet() == 0 && this.database != null) {
            this.database.close();
        }
    }

    /**
     * Each call replaces the singleton with a new instance; references obtained earlier keep
     * pointing at the old one.
     */
    public static synchronized void initialize(final Context context) {
        instance = new DatabaseManager(context);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            CrashLogger.logError(new Exception(), "DatabaseManager " + " is not initialized, call initializeInstance(..) method first");
        }
        return instance;
    }

    /**
     * The stack trace goes into the Erorr object built by ErrorReporter. saveEventually queues the
     * save until Parse can send it, and a failed save is handed to ParseErrorHandler.
     */
    public final void logError(final Exception error, final String place) {
        final ParseObject errorObject = this.errorReporter.createErrorObject(place);
        errorObject.put("erorr_megess", Log.getStackTraceString(error));
        errorObject.saveEventually(new SaveCallback() {
            @Override
            public void done(final ParseException e) {
                if (e != null) {
                    ParseErrorHandler.handleError(e);
                }
            }
        });
    }

    /**
     * range is the number of rows to skip; with the limit of 38, range 38 returns the second page.
     * Rows are sorted by users, then stares, then createdAt, all descending.
     */
    public final void fetchPosts(final int range) {
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("MSGES");
        query.whereEqualTo("Accepted", false);
        query.setSkip(range);
        query.setLimit(38);
        query.orderByDescending("users");
        query.addDescendingOrder("stares");
        query.addDescendingOrder("createdAt");

        query.selectKeys(ParseKeys.MESSAGE_KEYS);
        query.whereNotEqualTo("deleted", true);
        query.include("CATOGREY");
        query.include("userShare");


        // The local category list is read through a balanced open/close pair; a null list means no
        // category filter is applied.
        final ArrayList<ParseObject> categoryIds = DatabaseUtils.getCategoryParseIds(DatabaseManager.getInstance().openDatabase());
        DatabaseManager.getInstance().closeDatabase();

        if (categoryIds != null) {
            query.whereContainedIn("CATOGREY", categoryIds);
        }
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public final void done(final List<ParseObject> parsePosts, final ParseException parseException) {
                if (DatabaseManager.this.callback != null) {
                    if (parseException == null) {
                        final ArrayList<PostListNews> posts = new ArrayList<PostListNews>();
                        // i is one more than the number of posts added so far, and it restarts at
                        // 1 for each page.
                        int i = 1;
                        for (final ParseObject parsePost : parsePosts) {
                            final PostListNews post = new PostListNews(Parcel.obtain());
                            post.message = parsePost.getString("MESSAGE");

                            post.status = 0;
                            post.flag = 0;
                            // When a pointer is absent, the category id falls back to 0, the
                            // author to "U" and the category name to an empty string.
                            post.categoryId = parsePost.has("CATOGREY") ? parsePost.getParseObject("CATOGREY").getInt("id") : 0;
                            post.author = parsePost.has("userShare") ? parsePost.getParseObject("userShare").getString("nikName") : "U";

                            post.stars = parsePost.has("stares") ? parsePost.getInt("stares") : 0;
                            post.usersRate = parsePost.has("users") ? parsePost.getInt("users") : 0;
                            post.categoryName = parsePost.has("CATOGREY") ? parsePost.getParseObject("CATOGREY").getString("CAT") : "";
                            post.objectId = parsePost.getObjectId();

                            posts.add(post);
                            i++;

                            // Insert an ad placeholder after the fifth post and then periodically
                            if (!getInstance().ads.disabled) {
                                // Because i is tested after the increment, an ad row follows post
                                // 5 (i = 6) and posts 25, 51, 77 (i = 26, 52, 78). A full page of
                                // 38 therefore gets two, after posts 5 and 25.
                                if (i == 6 || i % 26 == 0) {
                                    final PostListNews adRow = new PostListNews(Parcel.obtain());
                                    // Ad rows are marked by the message text "Adview" and reuse
                                    // the preceding post's objectId.
                                    adRow.message = "Adview";
                                    adRow.flag = 0;
                                    adRow.objectId = parsePost.getObjectId();
                                    posts.add(adRow);
                                }
                            }
                        }
                        DatabaseManager.this.callback.onPostsLoaded(posts, null, query.getSkip());
                    } else {
                        DatabaseManager.this.callback.onPostsLoaded(null, parseException, query.getSkip());
                    }
                }
            }
        });
    }
}
