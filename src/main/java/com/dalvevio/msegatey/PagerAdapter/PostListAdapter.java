/*
 * Feeds a RecyclerView with post rows, ad rows and a progress row, chosen per position from the
 * items list: a null entry becomes the progress row, and an entry whose message equals "Adview"
 * becomes the ad row. The numeric mode passed to setItems decides how rows are drawn and how more
 * rows arrive. When the view type of the fifteenth-from-last position is asked for, more items are
 * read from the local database or, in mode 1003, requested through DatabaseManager. That result
 * returns to onPostsLoaded because the constructor registers this adapter as the manager's
 * callback. A long press starts an action mode, and the holders and the delete action share its
 * selection map.
 */
package com.dalvevio.msegatey.PagerAdapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevio.msegatey.AppLog;
import com.dalvevio.msegatey.HighlightHelper;
import com.dalvevio.msegatey.R;
import com.dalvevio.msegatey.Utlise.ParseErrorHandler;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.database.utils.DatabaseUtils;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PostListAdapter extends RecyclerView.Adapter implements DatabaseManager.ResultCallback
{
    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_ADVIEW = 1;
    private static final int VIEW_TYPE_PROGRESS = 2;

    private final Context context;
    /**
     * Held through a WeakReference; onPostsLoaded shows its Snackbar only while this view can
     * still be reached.
     */
    private final WeakReference<View> viewRef;
    /**
     * Card backgrounds set in onBindViewHolder; selectedColor tints mode-1003 rows whose status is
     * 0.
     */
    private final int selectedColor, normalColor;
    public OnItemClickListener clickListener;
    private ActionMode actionMode;
    private final String tag = "RecycleViewAdapter";
    /**
     * getItemViewType starts a load only while this is false. It is set true when a load is posted
     * and then takes appendItems' result, which is true unless 30 or more items arrived, so a
     * short local page keeps further loads blocked.
     */
    public boolean loading;
    /**
     * Backing list, where null entries stand for the progress row; replaced by setItems and grown
     * in place by appendItems and addLoadingItem.
     */
    public ArrayList<PostListNews> items;
    /**
     * Below 1000 the subtitle is hidden, 1001 highlights the title, 1003 pages from the server and
     * tints status-0 rows; paging runs only below 900 or at 1003.
     */
    int mode = 0;
    /**
     * Selected rows keyed by adapter position, each with an MSGES ParseObject reference used by
     * the delete action; cleared when the action mode ends.
     */
    private final HashMap<Integer, ParseObject> selected = new HashMap<>();
    /**
     * Post rows get a long-click listener only when this is true, so selection cannot start
     * otherwise.
     */
    private boolean selectable;


    public PostListAdapter(View view, Context context, boolean selectable)
    {
        this.selectable = selectable;
        this.context = context;
        this.viewRef = new WeakReference<>(view);
        selectedColor = ContextCompat.getColor(view.getContext(), R.color.darkbackground);
        normalColor = ContextCompat.getColor(view.getContext(), R.color.background);
        // Assigns this adapter to the shared DatabaseManager's callback field, replacing any
        // earlier assignment, so fetched pages reach onPostsLoaded here.
        DatabaseManager.getInstance().callback = this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        BaseViewHolder vh = null;

        View v;

        switch (viewType)
        {
            case VIEW_TYPE_NORMAL:
                v = LayoutInflater.
                        from(parent.getContext())
                        .inflate(R.layout.simple_list_item_2, parent, false);
                vh = new PostViewHolder(v);
                break;
            case VIEW_TYPE_ADVIEW:
                AppLog.log(tag, "onCreateAddViewHolder");
                // The ad row is a centered LinearLayout built in code; the ad itself is added
                // later in onBindViewHolder.
                LinearLayout container = new LinearLayout(viewRef.get().getContext());
                container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                container.setGravity(Gravity.CENTER);
                vh = new AdViewHolder(container);
                break;
            case VIEW_TYPE_PROGRESS:
                v = LayoutInflater.
                        from(parent.getContext())
                        .inflate(R.layout.progressbar, parent, false);
                vh = new BaseViewHolder(v);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        switch (getItemViewType(position))
        {
            case VIEW_TYPE_NORMAL:

                // Modes below 1000 show only the message; higher modes also show the category name
                // as a subtitle.
                if (mode < 1000)
                {
                    PostViewHolder postViewHolder = ((PostViewHolder) holder);
                    postViewHolder.subtitleView.setVisibility(View.GONE);
                    postViewHolder.titleView.setText(items.get(position).message);
                }
                else
                {
                    ((PostViewHolder) holder).subtitleView.setText(items.get(position).categoryName);
                    ((PostViewHolder) holder).subtitleView.setVisibility(View.VISIBLE);

                    // Only mode 1001 runs the message through HighlightHelper and sets it as
                    // spannable text.
                    if (mode == 1001)
                    {
                        CharSequence title = HighlightHelper.highlight(items.get(position).message);
                        ((PostViewHolder) holder).titleView
                                .setText(title, TextView.BufferType.SPANNABLE);
                    }
                    else
                    {
                        ((PostViewHolder) holder).titleView.setText(items.get(position).message);
                    }
                }
                ((PostViewHolder) holder).refreshSelection(position);

                // The background is set on every bind because holders are recycled; without the
                // else branch a tinted card would carry its color onto another row.
                if (mode == 1003 &&  items.get(position).status == 0 )
                {
                    ((PostViewHolder) holder).card.setCardBackgroundColor(selectedColor);
                   }
                else
                {
                    ((PostViewHolder) holder).card.setCardBackgroundColor(normalColor);
                }

                break;
            case VIEW_TYPE_PROGRESS:
                break;
            case VIEW_TYPE_ADVIEW:
                AdViewHolder adHolder = ((AdViewHolder) holder);
                AppLog.log(tag, "AdVieIfnotAdded");
                // An ad is added only to an empty container, so a recycled ad holder that already
                // shows one is left alone, and nothing is added while ads are disabled.
                if (!DatabaseManager.getInstance().ads.disabled &&
                        adHolder.container.getChildCount() == 0)
                {

                    DatabaseManager.getInstance().ads.show(adHolder.container);
                    DatabaseManager.getInstance().ads.resume();
                    int largeHeightDp = 260;
                    // For a large ad the container height becomes 260 dp in pixels, e.g. 260 ×
                    // density 2.0 = 520 px.
                    if (DatabaseManager.getInstance().ads.disabled ? false : DatabaseManager.getInstance().ads.adManager.large)
                    {
                        final float scale = Resources.getSystem().getDisplayMetrics().density;
                        adHolder.container.getLayoutParams().height = (int) (largeHeightDp * scale);
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty so RecyclerView can query the adapter before setItems runs.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // close to the end of the list: load the next page
        if (position == items.size() - 15 && (mode < 900 || mode == 1003)
                && !loading)
        {
            // Paging fires only at exactly size minus 15: with 40 items, the query for position 25
            // posts the load. It is posted to a Handler, so the list changes after this call
            // returns rather than while RecyclerView is asking for view types.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Raises the priority of the thread running the Handler's looper and leaves it
                    // raised.
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    if (mode != 1003)
                    {
                        if (items != null)
                        {
                            // Local paging reads messages for the current mode after the objectId
                            // of the last item, from a database opened and closed around the call.
                            ArrayList<PostListNews> more = DatabaseUtils
                                    .loadMessages(DatabaseManager.getInstance().openDatabase(), mode, items.get(items.size() - 1).objectId);
                            loading = appendItems(more, false);
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    }
                    else
                    {
                        loadNextPage();
                    }
                }
            });
            // Set right after posting so that later view-type queries do not post a second load
            // before the first one runs.
            loading = true;
        }

        // A null item yields the progress row and the message "Adview" marks an ad slot; every
        // other item is a normal post.
        return items.get(position) == null ? VIEW_TYPE_PROGRESS : "Adview".equals(items.get(position).message)
                ? VIEW_TYPE_ADVIEW : VIEW_TYPE_NORMAL;
    }

    public void loadNextPage()
    {
        // Adds a progress row unless the last item already is one, so a retry or a repeated call
        // does not stack loaders.
        if (getItemCount() == 0 || items.get(getItemCount() - 1) != null)
        {
            addLoadingItem();
        }
        // Computed after the progress row is added, so the offset counts that row too.
        int offset = computeOffset();
        DatabaseManager.getInstance().fetchPosts(offset);
    }

    public int computeOffset()
    {
        // Integer division counts whole blocks of 40, and each block adds 38: 79 items give 1 × 38
        // = 38, 80 give 2 × 38 = 76, and fewer than 40 give 0.
        return getItemCount() / 40 * 38;
    }

    private boolean appendItems(ArrayList<PostListNews> more, boolean forRemote)
    {
        boolean hasMore = true;
        if (more.size() > 0)
        {
            // A remote page goes in front of the trailing progress row, hence one less than the
            // count; a local page goes at the end. With 41 items including the loader, a remote
            // page starts at 40.
            int start = getItemCount() - (forRemote ? 1 : 0);
            items.addAll(start, more);
            notifyItemRangeInserted(start, more.size());
        }
        // Returns false for pages of 30 or more and true for shorter or empty ones; callers store
        // this in loading.
        if (more.size() >= 30)
        {
            hasMore = false;
        }

        return hasMore;
    }

    public void setItems(ArrayList<PostListNews> items, int mode)
    {
        this.items = items;
        this.mode = mode;
        // Resets loading so the new list can page again.
        loading = false;

        notifyDataSetChanged();
    }

    private void addLoadingItem()
    {
        // getItemViewType turns this null entry into the progress row.
        items.add(null);
        notifyItemInserted(getItemCount() - 1);
    }

    private void removeLoadingItem(boolean hasMore)
    {
        if (hasMore)
        {
            // Removes the first null entry and notifies at the count after removal, which is the
            // old position of a trailing loader. When hasMore is false the loader row stays.
            items.remove(null);
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public void onPostsLoaded(ArrayList<PostListNews> more, ParseException e, int offset)
    {
        if (e == null && more != null)
        {
            // A page is applied only in mode 1003 and only when its offset equals the one the
            // current list would request, so results that no longer match the list are dropped.
            if (mode == 1003 && offset ==computeOffset())
            {
                boolean hasMore = appendItems(more, true);
                loading = hasMore;
                removeLoadingItem(hasMore);
            }
        }
        else
        {
            // Clearing loading lets paging start again once the list is scrolled.
            loading = false;
            ParseErrorHandler.handleError(e);
            removeLoadingItem(true);
            // On error, the loading row is removed and a long Snackbar offers to retry. Retrying
            // loads the page again.
            final View view = viewRef.get();
            if (view != null)
            {
                // Any exception while building or showing the Snackbar is swallowed, so the error
                // path itself does not throw.
                try
                {
                    Snackbar snackbar = Snackbar.make(view, R.string.ErrorOcuer, Snackbar.LENGTH_LONG);

                    View.OnClickListener onClickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            // Retry goes through loadNextPage, which re-adds the progress row and
                            // recomputes the offset.
                            loadNextPage();
                        }
                    };
                    snackbar.setAction(snackbar.getContext().getText(R.string.re_try), onClickListener).setActionTextColor
                            (ContextCompat
                                    .getColor(view.getContext(), R.color.accent_pink_dark)).show();
                }
                catch (Exception ex)
                {
                    // ignored
                }
            }
        }
    }


    /**
     * Receives plain taps on post rows while nothing is selected; clickListener is called without
     * a null check, so it must be set before rows are tapped.
     */
    public static interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder
    {
        public BaseViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Its item view must be the LinearLayout built in onCreateViewHolder, because the constructor
     * casts it.
     */
    public final class AdViewHolder extends BaseViewHolder
    {

        public final LinearLayout container;

        public AdViewHolder(View itemView)
        {
            super(itemView);
            container = ((LinearLayout) itemView);
        }

    }

    /**
     * Inner class, so clicks can reach the adapter's items, selected map, actionMode and listener.
     */
    public final class PostViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        public final TextView titleView;
        final TextView subtitleView;

        final ImageView thumbnail;
        final CardView card;

        public PostViewHolder(View itemView)
        {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text1);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageNew);
            subtitleView = (TextView) itemView.findViewById(R.id.text2);
            card = (CardView) itemView.findViewById(R.id.CardView);
            // A tap always goes through onClick; a long press is handled only when the adapter is
            // selectable.
            itemView.setOnClickListener(this);

            if (selectable)
            {
                itemView.setOnLongClickListener(this);
            }
        }

        private void markSelected(int pos)
        {

            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setImageResource(R.drawable.ic_done_red_24dp);
            // Builds a reference to the MSGES row by objectId without fetching it, for the delete
            // action to update later.
            ParseObject object = ParseObject.createWithoutData("MSGES", items.get(pos).objectId);

            selected.put(pos, object);
        }

        /**
         * Selected rows show the check mark. Other rows show the new label only when isNew is 1,
         * and stay invisible otherwise so the layout keeps its size.
         */
        public void refreshSelection(int pos)
        {
            if (selected.containsKey(pos))
            {
                thumbnail.setImageResource(R.drawable.ic_done_red_24dp);
                thumbnail.setVisibility(View.VISIBLE);
            }
            else
            {
                // The label image is set even when it stays hidden, which replaces a check mark
                // left over from a recycled selected row.
                thumbnail.setImageResource(R.drawable.label_new_yellow);

                if (items.get(pos).isNew == 1)
                {
                    thumbnail.setVisibility(View.VISIBLE);
                }
                else
                {
                    thumbnail.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v)
        {
            // NO_POSITION occurs while the holder is detached or awaiting layout.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
            {
                return;
            }
            // With no selection a tap opens the row through clickListener; during selection a tap
            // toggles the row instead.
            if (selected.size() == 0)
            {
                clickListener.onItemClick(v, getAdapterPosition());
            }
            else if (actionMode != null)
            {
                toggleSelection(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v)
        {
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
            {
                return true;
            }
            // Inside an action mode a long press toggles like a tap; otherwise it starts the
            // action mode with this row as the first selection.
            if (actionMode != null)
            {
                toggleSelection(getAdapterPosition());
            }
            else
            {
                actionMode = ((AppCompatActivity) context).startSupportActionMode(actionCallback);
                markSelected(getAdapterPosition());
            }
            // Returning true consumes the press, so no ordinary click follows it.
            return true;
        }

        private void toggleSelection(int pos)
        {
            if (selected.containsKey(pos))
            {
                selected.remove(pos);
                refreshSelection(pos);
            }
            else
            {
                markSelected(pos);
            }
            // An empty selection ends the action mode, and onDestroyActionMode then clears the
            // state.
            if (selected.size() == 0)
            {
                actionMode.finish();
            }
            else if (actionMode == null)
            {
                actionMode = ((AppCompatActivity) context).startSupportActionMode(actionCallback);
            }
        }
    }
    /**
     * Passed to every startSupportActionMode call; its destroy step is where the selection state
     * is reset.
     */
    private ActionMode.Callback actionCallback = new ActionMode.Callback()
    {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            mode.getMenuInflater().inflate(R.menu.delete, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false means the menu needs no update after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item)
        {
            switch (item.getItemId())
            {
                case R.id.deletItem:
                    // delete all the selected messages
                {
                    ArrayList<ParseObject> toDelete = new ArrayList<>();
                    for (Map.Entry<Integer, ParseObject> pair : selected.entrySet())
                    {
                        ParseObject object = pair.getValue();
                        // Rows are not removed on the server: each is saved with deleted set to
                        // true, all in one background batch with no callback.
                        object.put("deleted", true);
                        toDelete.add(object);
                    }
                    ParseObject.saveAllInBackground(toDelete);
                    // Finishing triggers onDestroyActionMode, which redraws the rows and clears
                    // the selection.
                    mode.finish();
                }
                return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            for (Map.Entry<Integer, ParseObject> pair : selected.entrySet())
            {
                // Rebinds each selected position so refreshSelection swaps the check mark back;
                // this must happen before the map is cleared.
                notifyItemChanged(pair.getKey());
            }
            selected.clear();
            actionMode = null;
        }
    };
}
