package com.dalvevio.msegatey.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvevio.msegatey.HighlightHelper;
import com.dalvevio.msegatey.MainActivity;
import com.dalvevio.msegatey.PagerAdapter.PostListNews;
import com.dalvevio.msegatey.ParseFacebookHelper;
import com.dalvevio.msegatey.R;
import com.dalvevio.msegatey.Utlise.RatingDialogFragment;
import com.dalvevio.msegatey.Utlise.ReportDialogFragment;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.database.utils.DatabaseUtils;

/**
 * One message of the pager: its text, its number of the total, its author and its stars, with
 * the favourite, rate, report, share and author controls.
 */
public final class NewsFragment extends Fragment implements View.OnClickListener, RatingDialogFragment.RatingListener {
    private PostListNews post;
    private int number;
    private int categoryId;
    private int total;
    private TextView starsView;

    public static NewsFragment newInstance(PostListNews post, int number, int categoryId, int total) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putParcelable("post", post);
        args.putInt("number", number);
        args.putInt("catId", categoryId);
        args.putInt("total", total);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        post = getArguments().getParcelable("post");
        number = getArguments().getInt("number");
        categoryId = getArguments().getInt("catId");
        total = getArguments().getInt("total");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_news, container, false);
        // MessagePagerFragment finds a page by its index as text.
        view.setTag(String.valueOf(number - 1));
        ((TextView) view.findViewById(R.id.newsText)).setText(HighlightHelper.highlight(post.message));
        ((TextView) view.findViewById(R.id.newsNumber)).setText(number + "/" + total);
        ((TextView) view.findViewById(R.id.newsAuthor)).setText(post.author);
        starsView = (TextView) view.findViewById(R.id.newsStars);
        starsView.setText(getString(R.string.stars, post.stars, post.usersRate));
        CheckBox favorite = (CheckBox) view.findViewById(R.id.favorite);
        favorite.setChecked(post.favorite == 1);
        favorite.setOnClickListener(this);
        view.findViewById(R.id.rate).setOnClickListener(this);
        view.findViewById(R.id.report).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.author).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite:
                post.favorite = ((CheckBox) v).isChecked() ? 1 : 0;
                DatabaseUtils.setFavorite(DatabaseManager.getInstance().openDatabase(), post.objectId, post.favorite);
                DatabaseManager.getInstance().closeDatabase();
                break;
            case R.id.rate:
                RatingDialogFragment rating = RatingDialogFragment.newInstance(post.objectId, post.message,
                        post.categoryId == 0 ? categoryId : post.categoryId, post.author);
                rating.listener = this;
                rating.show(getFragmentManager(), "rating");
                break;
            case R.id.report:
                ReportDialogFragment.newInstance(post.objectId).show(getFragmentManager(), "report");
                break;
            case R.id.share:
                Intent share = new Intent(getActivity(), ParseFacebookHelper.class);
                share.putExtra("share", true);
                share.putExtra("shareContent", post.message);
                share.putExtra("ObjectId", post.objectId);
                startActivity(share);
                break;
            case R.id.author:
                ((MainActivity) getActivity()).showMessages(1002, post.author);
                break;
        }
    }

    /**
     * Shows the counters as the database holds them after the rating.
     */
    @Override
    public final void onRatingSelected(float rate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery("SELECT Stares,UsersRate FROM MESSAGES WHERE objectId=?", new String[]{post.objectId});
        if (c.moveToFirst()) {
            post.stars = c.getInt(0);
            post.usersRate = c.getInt(1);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if (starsView != null) {
            starsView.setText(getString(R.string.stars, post.stars, post.usersRate));
        }
    }
}
