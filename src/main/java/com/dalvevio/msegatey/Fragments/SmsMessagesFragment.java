/*
 * Shows a scrolling list of posts for one integer key. Ids under 900 are categories read in pages
 * from the local database, and 1000, 1001, 1002, 1003, 1004 and 1006 select favourites, search,
 * author, remote admin posts, one message by objectId, or a most-shared list. The title string
 * doubles as the query input for several of those keys. A list already held in
 * DatabaseManager.posts is reused; otherwise loadData queries for one. Tapping a row publishes the
 * adapter's items to that shared slot and opens MessagePagerFragment at the row, so the pager and
 * this list work on the same list.
 */
package com.dalvevio.msegatey.Fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevio.msegatey.AppLog;
import com.dalvevio.msegatey.PagerAdapter.PostListAdapter;
import com.dalvevio.msegatey.PagerAdapter.PostListNews;
import com.dalvevio.msegatey.R;
import com.dalvevio.msegatey.Utlise.SpacingDecoration;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.database.utils.DatabaseUtils;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.json.JSONArray;

public final class SmsMessagesFragment extends Fragment {
    public PostListAdapter adapter;
    /**
     * Key of the list shown; it defaults to 1 and is replaced by the argument or the saved state.
     */
    public int position = 1;
    public RecyclerView recyclerView;
    private String title;
    private TextView titleView;

    public static SmsMessagesFragment newInstance(int position, String title) {
        SmsMessagesFragment fragment = new SmsMessagesFragment();
        Bundle args = new Bundle();
        args.putInt("CatPosition", position);
        args.putString("ARG_Title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state, the values are read in onViewCreated instead.
        if (savedInstanceState == null) {
            position = getArguments().getInt("CatPosition");
            title = getArguments().getString("ARG_Title");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_sms_mseges, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("CatPosition");
            title = savedInstanceState.getString("ARG_Title");
        }
        titleView = (TextView) view.findViewById(R.id.textViewCat);
        // Set Views
        recyclerView = (RecyclerView) view.findViewById(R.id.SmsMseges);
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollbarFadingEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration((int) (10 * Resources.getSystem().getDisplayMetrics().density)));
        // Check if its Admin
        boolean isAdmin = false;
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            isAdmin = user.getBoolean("Admin");
            isAdmin = isAdmin && position == 1003;
        }
        // Set Adapter
        adapter = new PostListAdapter(view, getActivity(), isAdmin);
        // A list left in the shared slot by a tap or by onSaveInstanceState is shown again without
        // a query; null means loadData runs.
        ArrayList<PostListNews> items = DatabaseManager.getInstance().posts;
        if (items != null) {
            updateTitle(position);

            adapter.setItems(items, position);
        } else {
            loadData(title, position);
        }
        recyclerView.setAdapter(adapter);
        // Set Listeners
        adapter.clickListener = new PostListAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(final View view, final int position) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // The pager reads this shared slot, so it receives the same list and
                            // starts at the tapped row. This fragment's key goes along as catId,
                            // which the pager uses to decide whether to page in more posts.
                            DatabaseManager.getInstance().posts = adapter.items;
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment fragment = MessagePagerFragment.newInstance(position, titleView.getText().toString(), SmsMessagesFragment.this.position);
                            // Shared-element and explode transitions are set only on API 21 and
                            // up; the tapped row is given the shared name used by the transaction.
                            if (Build.VERSION.SDK_INT >= 21) {
                                view.setTransitionName("view_sms_trans");
                                ft.addSharedElement(view, "view_sms_trans");
                                setSharedElementReturnTransition(TransitionInflater.from(
                                        getActivity()).inflateTransition(R.transition.change_image_transform));
                                setExitTransition(TransitionInflater.from(
                                        getActivity()).inflateTransition(android.R.transition.explode));
                                fragment.setSharedElementEnterTransition(TransitionInflater.from(
                                        getActivity()).inflateTransition(R.transition.change_image_transform));
                                fragment.setEnterTransition(TransitionInflater.from(
                                        getActivity()).inflateTransition(android.R.transition.explode));
                            }
                            // Replaces this list in the container and adds a back stack entry, so
                            // Back returns here and onViewCreated then reuses the shared list.
                            ft.replace(R.id.container, fragment, fragment.getClass().getName()).addToBackStack(null).commit();
                        } catch (Exception e) {
                        }

                    }
                }, 200);
            }
        };
    }

    /**
     * Each branch reads its data, using the title as input where needed, hands the result and the
     * key to the adapter, and closes the database it opened. A key matching no branch leaves the
     * adapter untouched.
     */
    public final void loadData(String title, int position) {
        this.position = position;
        this.title = title;
        // Cleared first so that a load that throws or matches no branch leaves no older list in
        // the shared slot.
        DatabaseManager.getInstance().posts = null;
        if (this.position < 900) {
            updateTitle(this.position);
            // Category keys load their first batch, passing a fixed string where the pager passes
            // the objectId of the current post.
            ArrayList<PostListNews> items = DatabaseUtils.loadMessages(DatabaseManager.getInstance().openDatabase(), this.position, "saldkfjlsddfggcg");
            adapter.setItems(items, this.position);
            DatabaseManager.getInstance().closeDatabase();
        } else if (1000 == this.position) {
            // Favorites
            updateTitle(this.position);
            // Favourites are every message with FAV=1; each row's category name comes from a
            // subquery on MSG_CAT.
            String sql = "SELECT _id,FAV,IS_NEW, (SELECT NAME FROM MSG_CAT WHERE MSG_CAT = MSG_CAT._id )AS MsgCat,MESSAGE" + "  ,AUTHER,objectId,Stares,UsersRate FROM MESSAGES WHERE FAV=1";
            Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null);
            adapter.setItems(DatabaseUtils.cursorToNewsList(c, true), this.position);
            DatabaseManager.getInstance().closeDatabase();
        } else if (1002 == this.position) {
            // Author
            updateTitle(this.position);
            // Single quotes are doubled so the term stays inside the SQL literal, and REPLACE
            // turns spaces into %, so a term "red rose" becomes '%red%rose%' and matches authors
            // containing red followed later by rose.
            String sql = "SELECT _id,FAV,IS_NEW, (SELECT NAME FROM MSG_CAT WHERE MSG_CAT = MSG_CAT._id )AS MsgCat,MESSAGE  ,AUTHER,objectId,Stares,UsersRate "
                    + "FROM MESSAGES WHERE AUTHER  like  REPLACE('%" + title.replace("'", "''") + "%',' ','%')";
            Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null);
            adapter.setItems(DatabaseUtils.cursorToNewsList(c, true), this.position);
            DatabaseManager.getInstance().closeDatabase();
        } else if (1001 == this.position) {
            // Search
            updateTitle(this.position);
            // The parameter and the field both hold the search term.
            String term = title.replace("'", "''");
            // Uses the same space-to-% pattern as the author query, returns at most 1000 rows, and
            // wraps each exact occurrence of the term in a font tag in column text2.
            Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(
                    "SELECT _id,FAV,IS_NEW,(SELECT NAME FROM MSG_CAT WHERE MSG_CAT = MSG_CAT._id )AS MsgCat,REPLACE(MESSAGE,'" + term + "','<font color=#0000EE>" + term + "</font>')AS text2"
                            + " ,AUTHER,objectId,Stares,UsersRate "
                            + "FROM MESSAGES WHERE MESSAGE like REPLACE('%"
                            + term + "%',' ','%') LIMIT 1000", null);
            adapter.setItems(DatabaseUtils.cursorToNewsList(c, true), this.position);
            DatabaseManager.getInstance().closeDatabase();
        } else if (1003 == this.position) {
            // Admin posts, loaded remotely
            updateTitle(this.position);
            // The list is set to a single null row with loading on while fetchPosts requests posts
            // from the offset the adapter computes; the title is not used here.
            ArrayList<PostListNews> loadingRow = new ArrayList<>();
            loadingRow.add(null);
            adapter.setItems(loadingRow, 1003);
            adapter.loading = true;
            DatabaseManager.getInstance().fetchPosts(adapter.computeOffset());
        } else if (1004 == this.position) {
            // Single message by object id
            Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT _id,FAV,IS_NEW,"
                    + "(SELECT NAME FROM MSG_CAT WHERE MSG_CAT = MSG_CAT._id )AS MsgCat,MESSAGE,AUTHER,objectId,Stares,"
                    + "UsersRate  FROM MESSAGES  WHERE objectId=?", new String[]{String.valueOf(title)});
            // Here the title holds an objectId, bound as a query parameter; the cursor is moved to
            // its first row before conversion.
            c.moveToFirst();
            adapter.setItems(DatabaseUtils.cursorToNewsList(c, true), this.position);
            DatabaseManager.getInstance().closeDatabase();
        } else if (1006 == this.position) {
            // Most shared
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // The title holds a JSON array of object ids; rows are fetched for them and put back
            // in the array's order.
            JSONArray ids = DatabaseUtils.parseIdsFromJson(title);
            Cursor c = DatabaseUtils.queryMessagesByObjectIds(db, ids, false);
            adapter.setItems(DatabaseUtils.cursorToNewsListInOrder(c, ids), this.position);
            DatabaseManager.getInstance().closeDatabase();
            updateTitle(this.position);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving also publishes the adapter's items to the shared slot, so the rebuilt view shows
        // them without querying again.
        savedInstanceState.putInt("CatPosition", position);
        savedInstanceState.putString("ARG_Title", title);
        if (adapter != null) {
            DatabaseManager.getInstance().posts = adapter.items;
        }
    }

    private void updateTitle(int i) {
        // Search and most-shared lists show a fixed string resource, because their title field
        // holds a search term or JSON rather than display text.
        if (i != 1001 && i != 1006) {
            titleView.setText(title);
        } else {
            if (i == 1001) {
                titleView.setText(getActivity().getText(R.string.title_activity_searchable));
            } else if (i == 1006) {
                titleView.setText(getActivity().getText(R.string.most_shared));
            }
        }
    }

    @Override
    public final void onPause() {
        if (!DatabaseManager.getInstance().ads.disabled) {
            DatabaseManager.getInstance().ads.pause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        AppLog.log("SmsMsegs", "onResume");
        super.onResume();
        // Redraws every row on return, for example from the pager, which works on the same list.
        adapter.notifyDataSetChanged();
        if (DatabaseManager.getInstance().ads.disabled) {
            return;
        }
        // Resume ads if they are enabled
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().ads.resume();
            }
        }, 300);

    }

    /**
     * Clears the new flag on every post marked 1 and redraws that row, finding it with indexOf,
     * which returns the first matching entry.
     */
    public final void clearNewMarks() {
        if (adapter == null || adapter.items == null) {
            return;
        }
        for (PostListNews node : adapter.items) {
            if (node != null && node.isNew == 1) {
                node.isNew = 0;
                adapter.notifyItemChanged(adapter.items.indexOf(node));
            }
        }
    }
}
