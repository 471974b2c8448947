package com.dalvevio.msegatey.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvevio.msegatey.R;
import com.dalvevio.msegatey.ads.AdController;
import com.dalvevio.msegatey.database.DatabaseManager;

/**
 * A pager page that holds the medium ad while ads are on.
 */
public final class AdFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_ad, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AdController ads = DatabaseManager.getInstance().ads;
        if (!ads.disabled) {
            ads.show((LinearLayout) getView().findViewById(R.id.adContainer));
            ads.resume();
        }
    }

    @Override
    public final void onPause() {
        DatabaseManager.getInstance().ads.pause();
        super.onPause();
    }
}
