/*
 * Feeds a ViewPager one fragment per entry of a caller-owned posts list, building an AdFragment
 * for ad or null entries and a NewsFragment otherwise. The constructor makes this adapter the
 * DatabaseManager singleton's callback, so onPostsLoaded receives later batches and splices them
 * in just before the last entry. markAsRead clears a post's new flag first in memory and then in
 * the MESSAGES table, and clears the flag on its MSG_CAT row once that category has no new
 * messages left. destroyItem also removes every non-ad fragment from its FragmentManager in its
 * own transaction.
 */
package com.dalvevio.msegatey.PagerAdapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.Fragments.AdFragment;
import com.dalvevio.msegatey.Fragments.NewsFragment;
import com.parse.ParseException;

import java.util.ArrayList;

public final class PostPagerAdapter extends FragmentStatePagerAdapter
        implements DatabaseManager.ResultCallback {

    public final ArrayList<PostListNews> posts;

    private final int categoryId;

    public PostPagerAdapter(
    		final FragmentManager fm, 
    		final ArrayList<PostListNews> posts, 
    		final int categoryId) {
		super(fm);
        this.posts = posts;
        this.categoryId = categoryId;
        // The singleton holds a single callback, so the most recently constructed adapter receives
        // load results.
        DatabaseManager.getInstance().callback = this;
    }

    /**
     * If posts is null no fragment is returned; otherwise position must index an existing entry.
     */
    @Override
    public final Fragment getItem(final int position) {
        // A null entry or one whose message is "Adview" becomes an AdFragment. Other entries get a
        // NewsFragment with a 1-based position and the total count.
        return (this.posts == null ? null :
        		((this.posts.get(position) == null) || ("Adview".equals(this.posts.get(position).message)) ?
                		new AdFragment() :
                		NewsFragment.newInstance(this.posts.get(position), position + 1, this.categoryId, this.posts.size())));
    }

    @Override
    public final int getCount() {
    	// Locks on the list object itself while reading its size.
    	synchronized (this.posts) {
            return this.posts.size();
		}
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        super.destroyItem(container, position, object);

        // Ad pages are left to the base class; every other fragment is also removed in a separate
        // transaction.
        if (position <= getCount() && !(object instanceof AdFragment)) {
        	FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        }
    }

    public final void markAsRead(final int position) {
        // Update it locally first and then in the Database.
        if (this.posts.get(position) == null || this.posts.get(position).isNew == 0) {										// is not new
            // Null entries and posts already read return before the database is opened, so no open
            // or close call happens for them.
            return;
        }

        this.posts.get(position).isNew = 0;

        // -------------------------------------------------------
        // Update it on the Database
        // -------------------------------------------------------
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        final String objectId = this.posts.get(position).objectId;
        final int msgCategory = this.posts.get(position).categoryId;

        final ContentValues contentValues = new ContentValues();
        contentValues.put("IS_NEW", 0);

        // Marks every MESSAGES row with this objectId as read.
        db.update("MESSAGES", contentValues, "objectId=?", new String[] {objectId});

        // After changing that, We should check if the Parent Category is still New.
        try {

            // Only whether any new row remains matters; the LIMIT keeps the query from reading
            // more rows than that.
            final Cursor cursor = db.rawQuery(
                    "SELECT * FROM MESSAGES" +
                    " WHERE MSG_CAT=" + msgCategory +
                    " AND IS_NEW=1" +
                    " LIMIT 2",
                    null);

            if (cursor.getCount() == 0) {		// if no more new messages under that msg_cat .. even the currently read one !
                db.execSQL("UPDATE MSG_CAT" +
                " SET IS_NEW=0" +
                " WHERE _id=" + msgCategory);
            }

            cursor.close();

        } catch (final RuntimeException e) {

            // Failures in the category check are logged and not rethrown, so closeDatabase below
            // still runs.
            DatabaseManager.getInstance().logError(e, "DatabaseUtils.isReadead");
        }

        // Pairs with the openDatabase call above.
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    public final void onPostsLoaded(final ArrayList<PostListNews> posts, final ParseException ex, final int id) {
    	// Accepts only successful loads for category 1003 whose id equals the last index: with 31
    	// entries, id must be 30, the batch is inserted at index 30, and if it holds 12 posts
    	// (fewer than 30) the final entry is then removed.
    	if ((ex == null) && (this.categoryId == 1003) && (id == getCount() - 1)) {
            final boolean noMoreRecords = (posts.size() < 30);
            this.posts.addAll(getCount() - 1, posts);
            if (noMoreRecords) {		// remove the loading item, which is now the last one
                this.posts.remove(getCount() - 1);
            }
            // Tells the ViewPager the page count has changed, so it asks for getCount and pages
            // again.
            notifyDataSetChanged();
    	}
    }
}
