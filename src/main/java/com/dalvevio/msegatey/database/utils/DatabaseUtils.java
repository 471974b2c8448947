/*
 * Static SQLite helpers for the local copy of categories (MSG_CAT), messages (MESSAGES) and
 * ratings (RATE), with glue to Parse objects and JSON id lists. The list builders turn cursors
 * into NavItem or PostListNews rows, close the cursor they are given, and add ad placeholder rows
 * unless DatabaseManager's ads are disabled. A search flow runs parseIdsFromJson, then
 * queryMessagesByObjectIds, then cursorToNewsListInOrder to rebuild the server's order, while
 * findMissingParseIds reports which ids have no local row. saveMessages upserts fetched Parse
 * posts in one transaction and sets IS_NEW on the categories of newly inserted posts.
 */
package com.dalvevio.msegatey.database.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.util.Log;

import com.dalvevio.msegatey.PagerAdapter.NavItem;
import com.dalvevio.msegatey.PagerAdapter.PostListNews;
import com.dalvevio.msegatey.Utlise.CrashLogger;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.database.ErrorReporter;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DatabaseUtils {

    /**
     * Selects categories whose _id falls in a band of fifty built by string concatenation:
     * tableType 3 gives _id<350 and _id>=300, so ids 300 to 349. On any failure it logs and
     * returns an empty list rather than null.
     */
    public static ArrayList<NavItem> loadCategoriesInRange(SQLiteDatabase read, int tableType) {
        ArrayList<NavItem> list;
        try {

            Cursor c = read.rawQuery("SELECT * FROM MSG_CAT  WHERE _id<" + tableType + "50"
                    + " and _id>=" + tableType + "00"
                    , null);
            c.moveToFirst();
            list = readCategories(c);

        } catch (Exception e) {
            CrashLogger.logError(e, "DatabaseUtils:SmsCatogrey");
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Columns are read by position: 0 id, 1 visibility, 2 title. When no row matches, reading from
     * the empty cursor throws, so the method returns null rather than an empty item.
     */
    public static NavItem loadCategoryByParseId(SQLiteDatabase read, String categoryParseId) {
        NavItem item = new NavItem();
        Cursor c = null;
        try {

            c = read.rawQuery("SELECT * FROM MSG_CAT  WHERE "
                    + "ParseId=?", new String[]{categoryParseId});
            c.moveToFirst();
            item.title = c.getString(2);
            item.visibility = c.getInt(1);
            item.id = c.getInt(0);

        } catch (Exception e) {
            CrashLogger.logError(e, "DatabaseUtils:Catogreyid");
            item = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }


        return item;
    }

    /**
     * Builds unfetched Parse pointers of class CAT, one per stored ParseId. Any failure returns
     * null, unlike loadCategoriesInRange, which returns an empty list.
     */
    public static ArrayList<ParseObject> getCategoryParseIds(SQLiteDatabase read) {
        ArrayList<ParseObject> parents;
        try {
            Cursor c = read.rawQuery("SELECT ParseId FROM MSG_CAT "
                    , null);
            c.moveToFirst();
            parents = new ArrayList<>();
            while (!c.isAfterLast()) {
                ParseObject object = ParseObject.createWithoutData("CAT", c.getString(0));
                parents.add(object);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            parents = null;
        }
        return parents;
    }

    /**
     * Shared by the category loaders. It closes the cursor in every case, and a RuntimeException
     * part way through returns the items read so far.
     */
    private static ArrayList<NavItem> readCategories(Cursor c) {
        ArrayList<NavItem> items = new ArrayList<>();
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                NavItem item = new NavItem();
                item.title = c.getString(2);
                item.visibility = c.getInt(1);
                item.id = c.getInt(0);
                items.add(item);
                c.moveToNext();
            }
        } catch (RuntimeException e) {
            DatabaseManager.getInstance().logError(e, "DatabaseUtils.cursorCatToList");
        } finally {
            c.close();
        }
        return items;
    }

    public static ArrayList<PostListNews> loadMessages(SQLiteDatabase read, long category, String objectId) {

        // Resolves the anchor message's local _id. An unknown objectId leaves lastItem at 0, which
        // switches the query to the newest 38 messages of the category with no offset.
        Cursor c = read.query("MESSAGES",new String[]{"_id"},"objectId=?", new String[]{objectId},null,null,null);
        int lastItem = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            lastItem = c.getInt(0);
        }
        c.close();

        // With lastItem 120 the query takes _id<=120 in descending order, and OFFSET 1 drops row
        // 120 itself, so the page starts at the next older message.
        try {

            // pages backwards from the given message, skipping the message itself
            String query = "Select _id , FAV, IS_NEW, MSG_CAT ,MESSAGE ,AUTHER,objectId,Stares,UsersRate" +
                    " FROM MESSAGES" +
                    " where MSG_CAT=" + category +
                    " AND " + ((lastItem == 0) ? " _id!=0" :
                    " _id<=" + lastItem) + " ORDER BY" +
                    " _id DESC LIMIT 38 " +
                    ((lastItem == 0) ? "" : "OFFSET 1");

            c = read.rawQuery(query, null);
            c.moveToFirst();

        } catch (RuntimeException e) {
            DatabaseManager.getInstance().logError(e, "DatabaseUtils.SmsMseges");
        }
        return cursorToNewsList(c, false);

    }

    /**
     * Expects columns in the order _id, FAV, IS_NEW, MSG_CAT, MESSAGE, AUTHER, objectId, Stares,
     * UsersRate. It closes the cursor, returns an empty list for null, and keeps rows read before
     * a RuntimeException. With isSearching, column 3 is also read as text for categoryName,
     * matching the name subquery in queryMessagesByObjectIds.
     */
    public static ArrayList<PostListNews> cursorToNewsList(Cursor c,boolean isSearching) {

        ArrayList<PostListNews> newsList = new ArrayList<>();
        if (c != null)
            try {
                int count = 1;
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    PostListNews n = new PostListNews(Parcel.obtain());
                    n.message = c.getString(4);
                    n.favorite = c.getInt(1);
                    n.isNew = c.getInt(2);
                    n.categoryId = c.getInt(3);
                    n.author = c.getString(5);
                    n.objectId = c.getString(6);
                    n.stars=c.getInt(7);
                    n.usersRate=  c.getInt(8);
                    if (isSearching)
                        n.categoryName = c.getString(3);
                    newsList.add(n);

                    // an ad row after the fifth message and then periodically
                    if (++count == 6 || count % 26 == 0)
                        if (!DatabaseManager.getInstance().ads.disabled){
                            // count equals the number of messages added plus one, so ads follow
                            // the 5th, 25th, 51st and 77th messages. Each placeholder carries the
                            // objectId of the message just before it.
                            n = new PostListNews(Parcel.obtain());
                            n.message = "Adview";
                            n.isNew = 0;
                            n.objectId = c.getString(6);
                            newsList.add(n);
                    }
                    c.moveToNext();
                }

            } catch (RuntimeException e) {
                DatabaseManager.getInstance().logError(e, "DatabaseUtils.cursorToList");
            } finally {
                c.close();
            }
        return newsList;
    }

    /**
     * Sets FAV on every message row with this objectId; nothing reports whether a row matched.
     */
    public static void setFavorite(SQLiteDatabase write, String objectId, int mark) {
        ContentValues cv = new ContentValues();
        cv.put("FAV", mark);
        write.update("MESSAGES", cv, "objectId=?", new String[]{objectId});
    }

    /**
     * Counts RATE rows for the objectId. On any failure it creates the RATE table if it is absent
     * and answers false, so a later insertRating has a table to write to.
     */
    public static boolean hasRating(SQLiteDatabase write, String objectId) {
        long num = 0;
        try {
            String query = "SELECT COUNT(*)  FROM RATE   WHERE ObjectId=? ";
            SQLiteStatement statement = write.compileStatement(query);
            statement.bindString(1, objectId);
            num = statement.simpleQueryForLong();
            statement.clearBindings();
            statement.close();
        } catch (Exception e) {
            write.execSQL("CREATE TABLE IF NOT EXISTS RATE (_id Integer NOT NULL PRIMARY KEY AUTOINCREMENT,ObjectId Integer ,CONSTRAINT RatesUnique UNIQUE (ObjectId))");
            DatabaseManager.getInstance().logError(e, "DatabaseUtils.IsobjectExist");
        }

        return num != 0;
    }

    /**
     * Returns the new row id, or -1 when no row is inserted. SQLiteDatabase.insert reports errors
     * such as a repeated ObjectId under the RatesUnique constraint by returning -1 rather than
     * throwing.
     */
    public static long insertRating(SQLiteDatabase write, String objectId) {
        long rowId = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("ObjectId", objectId);
            rowId = write.insert("RATE", null, cv);

        } catch (Exception e) {
            DatabaseManager.getInstance().logError(e, "DatabaseUtils.UserRating");
            write.execSQL("CREATE TABLE IF NOT EXISTS RATE (_id Integer NOT NULL PRIMARY KEY AUTOINCREMENT,ObjectId Integer ,CONSTRAINT RatesUnique UNIQUE (ObjectId))");
        }
        return rowId;
    }

    public static boolean hasMessageContaining(SQLiteDatabase read, String text) {
        // A 10-character text gives off 2 and end (int)(10/1.2)=8, so characters 2 to 7 are
        // matched with LIKE. Single quotes are doubled so the text stays inside the SQL literal.
        int off = text.length() / 5 ;
        int len = (int) (text.length() /1.2) ;

        // only the middle part of the text is compared
        text = text.substring(off,len);
        String query = "SELECT COUNT(*)  FROM MESSAGES   WHERE  MESSAGE like '%" + text.replace("'", "''") + "%'";

        long num = 0;
        try {
            SQLiteStatement statement = read.compileStatement(query);
            num = statement.simpleQueryForLong();
            statement.clearBindings();
            statement.close();
        } catch (Exception e) {
            DatabaseManager.getInstance().logError(e, "DatabaseUtils.IsobjectExist");
        }
        return num != 0;
    }

    /**
     * Returns false only when delete throws; deleting zero rows still counts as done.
     */
    public static boolean deleteMessages(SQLiteDatabase write,String whereClause, String[] whereArgs){
        boolean  done=true;
         try {
             write.delete("MESSAGES",whereClause,whereArgs);
         }catch (Exception e){
             done=false;
             e.printStackTrace();
         }
        return done;
    }

    /**
     * Errors are swallowed and yield 0.
     */
    public static long countNewMessages(SQLiteDatabase read) {
        long num = 0;
        try {
            String query = "SELECT COUNT(*)  FROM MESSAGES "+
                    "  WHERE IS_NEW=1 ";
            SQLiteStatement statement = read.compileStatement(query);
            num = statement.simpleQueryForLong();
            statement.clearBindings();
            statement.close();
        } catch (Exception e) {

        }
        return num;
    }

    /**
     * Expects an object holding a parseIds array. Malformed JSON or a missing key returns null,
     * which queryMessagesByObjectIds then turns into a null cursor.
     */
    public static JSONArray parseIdsFromJson(String json) {
        JSONArray parseIds = null;
        try {
            JSONObject data = new JSONObject(json);
            parseIds = data.getJSONArray("parseIds");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parseIds;
    }

    /**
     * Builds one SELECT with an OR chain of objectId matches, one per array entry, each entry
     * being a JSON object whose _id is quoted with single quotes doubled. onlyIds selects just
     * objectId; otherwise the columns follow cursorToNewsList's order, with column 3 replaced by a
     * NAME lookup in MSG_CAT. An empty or null array throws inside the try, so the result is null.
     */
    public static Cursor queryMessagesByObjectIds(SQLiteDatabase read, JSONArray array, boolean onlyIds) {
        Cursor cursor = null;
        try {
            int length = array.length();

            String rowQuery = (onlyIds)?

                        "SELECT objectId"+
                    " FROM MESSAGES "+
                    " WHERE "
                    :
                        "SELECT _id,"
                        +"FAV,"
                        +"IS_NEW,"
                        +"(SELECT NAME FROM MSG_CAT WHERE MSG_CAT = MSG_CAT._id )"
                        +"AS MsgCat,"
                        +"MESSAGE,"
                        +"AUTHER,"
                        +"objectId,"
                        +"Stares,"
                        +"UsersRate"
                        +" FROM MESSAGES "
                        +" WHERE "
                        ;

            rowQuery += " objectId='" + new JSONObject(array.get(0).toString())
                    .getString("_id").replace("'", "''") + "'";

            for (int i = 1; i < length; i++) {
                rowQuery += " or objectId='" + new JSONObject(array.get(i).toString())
                        .getString("_id").replace("'", "''") + "'";
            }
            cursor = read.rawQuery(rowQuery, null);
            cursor.moveToFirst();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Indexes rows by objectId, where a repeated id keeps the last row, and closes the cursor. It
     * then hands the map to orderNewsByParseIds to restore the array's order.
     */
    public static ArrayList<PostListNews> cursorToNewsListInOrder(Cursor c, JSONArray array) {

        HashMap<String, PostListNews> newsList = new HashMap<>();
        if (c != null)
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    PostListNews n = new PostListNews(Parcel.obtain());
                    n.message = c.getString(4);
                    n.favorite = c.getInt(1);
                    n.isNew = c.getInt(2);
                    n.author = c.getString(5);
                    n.objectId = c.getString(6);
                    n.stars=c.getInt(7);
                    n.usersRate = c.getInt(8);
                    n.categoryName = c.getString(3);
                    newsList.put(c.getString(6), n);
                    c.moveToNext();

                }

            } catch (RuntimeException e) {
                DatabaseManager.getInstance().logError(e, "DatabaseUtils.cursorToList");
            } finally {
                c.close();
            }
        return orderNewsByParseIds(newsList, array);
    }

    /**
     * Walks the array in order and keeps only ids found locally, so the result follows the
     * server's order. categoryName gets the entry's countall value prefixed in the marker form
     * shown. An entry missing _id or countall throws JSONException and is skipped whole.
     */
    private static ArrayList<PostListNews> orderNewsByParseIds(HashMap<String, PostListNews> news, JSONArray array) {
        ArrayList<PostListNews> newsOrder = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject entry = new JSONObject(array.get(i).toString());
                    PostListNews n = news.get(entry.getString("_id"));
                    if (n != null) {

                        n.categoryName = "<••" + entry.getString("countall") + "••>" + n.categoryName;
                        newsOrder.add(n);
                    }
                    // The size includes earlier ad rows and is checked after each entry found
                    // locally, so no ad comes before the first message.
                    if (n != null && (newsOrder.size() == 6 || newsOrder.size() % 26 == 0))
                        if (!DatabaseManager.getInstance().ads.disabled) {
                            // For example, the 6th kept row brings the size to 6 and adds an ad,
                            // giving 7; the next ad comes once a message brings the size to 26.
                            n = new PostListNews(Parcel.obtain());
                            n.message = "Adview";
                            n.isNew = 0;
                            n.objectId = entry.getString("_id");
                            newsOrder.add(n);
                        }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }
        return newsOrder;
    }

    /**
     * Returns, in array order, the array ids that have no local message. If the JSON or the query
     * fails, the cursor is null and the result is empty rather than the full id list.
     */
    public static ArrayList<String> findMissingParseIds(SQLiteDatabase read, String json) {
        JSONArray array = parseIdsFromJson(json);
        Cursor cursor = queryMessagesByObjectIds(read, array,true);
        HashMap<String, String> localIds = new HashMap<>();
        ArrayList<String> missed = new ArrayList<>();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The map serves as a set of local objectIds for the lookups below.
                    localIds.put(cursor.getString(0), cursor.getString(0));
                    cursor.moveToNext();
                }

            } catch (RuntimeException e) {
            } finally {
                cursor.close();
            }

            int length = array.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject entry = new JSONObject(array.get(i).toString());
                    String localId = localIds.get(entry.getString("_id"));
                    if (localId == null)
                        missed.add(entry.getString("_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return missed;
    }

    /**
     * Upserts posts inside one transaction and returns two values. result[0] is the updatedAt time
     * in milliseconds of the last post saved without error, or 0 if none; result[1] is the number
     * of posts that failed. It opens and closes the shared database through DatabaseManager
     * itself.
     */
    public static long[] saveMessages(List<ParseObject> posts) {
        List<ParseObject> failedPosts = new ArrayList<>();
        long[] result = {0, 0};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // beginTransactionNonExclusive exists only from API level 11, so older devices fall back
        // to an exclusive transaction.
        if (android.os.Build.VERSION.SDK_INT >= 11)
            db.beginTransactionNonExclusive();
        else
            db.beginTransaction();
        HashSet<String> newCategories = new HashSet<>();
        List<String> errorsText = new ArrayList<>();
        try {
            SQLiteStatement insert = db.compileStatement("INSERT OR IGNORE INTO MESSAGES (MESSAGE, AUTHER,Stares,UsersRate,MSG_CAT,objectId ) values (?,?,?,?,?,?)");
            SQLiteStatement update = db.compileStatement(" UPDATE MESSAGES SET MESSAGE=? ,AUTHER=? , Stares=?,UsersRate=?,MSG_CAT=? WHERE objectId=?");
            for (ParseObject post : posts) {
                try {
                    bindMessage(post, insert);
                    // an ignored insert means the message exists already, so it is updated
                    if (insert.executeInsert() == -1) {
                        bindMessage(post, update);
                        update.executeInsert();
                        update.clearBindings();
                    } else {
                        // Only newly inserted posts flag their category. A post without CATOGREY
                        // adds the fixed string shown as its key, which the later UPDATE then
                        // matches against ParseId.
                        newCategories.add((post.has("CATOGREY"))?post.getParseObject("CATOGREY").getObjectId():"aaa");
                    }
                    insert.clearBindings();
                    result[0] = post.getUpdatedAt().getTime();
                } catch (Exception e) {
                    // A failing post is recorded as a bare MSGES pointer along with its stack
                    // trace, and the loop continues, so one bad post does not undo the rest.
                    failedPosts.add(ParseObject.createWithoutData("MSGES", post.getObjectId()));
                    errorsText.add(Log.getStackTraceString(e));
                }
            }
            update.close();
            insert.close();
            // All failures go into one Parse error object saved with saveEventually, so the
            // transaction does not wait on the network.
            if (failedPosts.size() > 0) {
                ErrorReporter errorReporter=DatabaseManager.getInstance().errorReporter;
                ParseObject parseObject=errorReporter.createErrorObject("Myresicer.AddNewmesage");
                parseObject.put("ArrayErorrObject", failedPosts);
                parseObject.put("ArrayErorrMseges", errorsText);
                parseObject.saveEventually(new ErrorReporter.SaveCallback(errorReporter));
                result[1] = failedPosts.size();
            }

            try {
                SQLiteStatement flagNew = db.compileStatement("UPDATE MSG_CAT SET IS_NEW=1 WHERE ParseId=? ;");
                for (String catParseId : newCategories) {
                    flagNew.bindString(1, catParseId);
                    flagNew.executeInsert();
                    flagNew.clearBindings();
                }
                flagNew.close();
            } catch (Exception e) {
                DatabaseManager.getInstance().logError(e, "Myresicer.setCatogrey");
                e.printStackTrace();
            }
            // The transaction is committed even when some posts failed. An exception thrown
            // outside the per-post try, such as from compiling a statement, skips this line, so
            // endTransaction rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();

        return result;
    }

    /**
     * Binds six parameters in one order shared by both statements: the INSERT columns, and the
     * UPDATE SET list followed by its WHERE objectId, line up at positions 1 to 6. Absent fields
     * default to author U, 0 stars, 0 users and category 0. A missing MESSAGE makes bindString
     * throw, which saveMessages counts as a failed post.
     */
    private static void bindMessage(ParseObject post, SQLiteStatement statement) {
        statement.bindString(1, post.getString("MESSAGE"));
        statement.bindString(2, post.has("userShare") ? post.getParseObject("userShare").getString("nikName") : "U");
        statement.bindLong(3, post.has("stares") ? post.getInt("stares") : 0);
        statement.bindLong(4, post.has("users") ? post.getInt("users") : 0);
        statement.bindLong(5, post.has("CATOGREY") ? post.getParseObject("CATOGREY").getInt("id") : 0);
        statement.bindString(6, post.getObjectId());

    }
}
