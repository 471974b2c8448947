/*
 * Lists the categories that DatabaseUtils.loadCategoriesInRange returns for one integer argument,
 * and opens a message list when one is tapped. The argument is read in onCreate, the activity is
 * stored in onAttach, and onViewCreated fills the adapter straight from the database within one
 * open/close pair. A tap clears the shared posts list and, 300 ms later, swaps the container for
 * an SmsMessagesFragment built from the row's item id and visible text, adding it to the back
 * stack.
 */
package com.dalvevio.msegatey.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevio.msegatey.PagerAdapter.NavItem;
import com.dalvevio.msegatey.PagerAdapter.NavListAdapter;
import com.dalvevio.msegatey.R;
import com.dalvevio.msegatey.Utlise.SpacingDecoration;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.database.utils.DatabaseUtils;

import java.util.ArrayList;

public final class SmsCategoryFragment extends Fragment {
    /**
     * Its items list starts empty and is filled once per view in onViewCreated.
     */
    public NavListAdapter adapter;
    /**
     * Range key handed to loadCategoriesInRange; it is read only from the arguments, so the
     * fragment must be created through newInstance.
     */
    private int category;
    private AppCompatActivity activity;

    public static SmsCategoryFragment newInstance(int category) {
        SmsCategoryFragment fragment = new SmsCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("catogrey", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        category = getArguments().getInt("catogrey");
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_sms_cat, container, false);
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            this.activity = (AppCompatActivity) activity;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.SmsCat);
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollbarFadingEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Spacing of 10 dp converted to pixels with the system density, for example 20 px at
        // density 2.0.
        recyclerView.addItemDecoration(new SpacingDecoration((int) (10 * Resources.getSystem().getDisplayMetrics().density)));

        adapter = new NavListAdapter(new ArrayList<NavItem>());
        recyclerView.setAdapter(adapter);

        adapter.listener = new NavListAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, final int position) {
                // Clearing the shared list makes the new SmsMessagesFragment load from the
                // database instead of reusing the posts of a previous list.
                DatabaseManager.getInstance().posts = null;

                // Title of the clicked category
                final String title = ((TextView) view.findViewById(R.id.text1)).getText().toString();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        //Transaction
                        SmsMessagesFragment messages = SmsMessagesFragment.newInstance((int) adapter.getItemId(position), title);
                        // The delayed commit is skipped if, by the time it runs, the activity is
                        // missing or finishing.
                        if (activity != null && activity.getSupportFragmentManager() != null && !activity.isFinishing()) {
                            activity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, messages, messages.getClass().getName())
                                    .addToBackStack(messages.getClass().getName()).commit();
                        }
                    }
                }, 300);
            }
        };

        // Load categories from the database
        // Every openDatabase here is paired with the closeDatabase below.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<NavItem> items = DatabaseUtils.loadCategoriesInRange(db, category);
        adapter.items.addAll(items);
        // The adapter was empty, so the new rows are reported as a range inserted at 0.
        adapter.notifyItemRangeInserted(0, items.size());

        DatabaseManager.getInstance().closeDatabase();
    }
}
