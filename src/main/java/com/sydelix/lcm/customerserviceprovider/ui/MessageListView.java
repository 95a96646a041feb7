/*
 * Wraps a plain ListView in SwipeRefreshLayout so that the pull gesture runs the listener given to
 * setRefreshListener. The spinner keeps turning until setRefresh(false) is called.
 */
package com.sydelix.lcm.customerserviceprovider.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The chat's message list: pulling it down asks for older messages.
 */
public class MessageListView extends SwipeRefreshLayout {

    private ListView mListView;

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        // No divider line between chat rows.
        mListView.setDivider(null);
        // The ListView is the layout's single child, the view whose scroll position decides when a
        // pull starts a refresh.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRefresh(boolean refreshing) {
        setRefreshing(refreshing);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    public ListView getListView() {
        return mListView;
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setSelection(int position) {
        mListView.setSelection(position);
    }
}
