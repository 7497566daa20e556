/*
 * Shows one page of place suggestions in a list and posts the tapped PlaceItem on the bus, where
 * the activity's onItemClick picks it up.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.andalecabo.driver.R;

import java.util.List;

import unnamed.DriverFragment;
import unnamed.PlaceItem;
import unnamed.PlaceListAdapter;
import unnamed.SocketResponse;

/**
 * Search Location Fragment
 */
public class SearchLocationFragment extends DriverFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.search_location_fragment;
    }

    @BindView(R.id.lvLocation) ListView mListViewLocation;

    /**
     * Normalized query the shown list belongs to; null until the first update. The activity reads
     * it to skip repeating a search.
     */
    String query;

    @OnItemClick(R.id.lvLocation) public void onItemClick(int position) {
        PlaceItem item = (PlaceItem) mListViewLocation.getAdapter().getItem(position);
        bus.post(item);
    }

    /**
     * A new adapter replaces the old one on every call, so the list shows only the latest items.
     */
    public void updateViewPlace(List<PlaceItem> items, String query) {
        this.query  = query;
        PlaceListAdapter adapter = new PlaceListAdapter(getActivity());
        adapter.addAll(items);
        mListViewLocation.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSocketResponse(String event, SocketResponse response) {
    }
}
