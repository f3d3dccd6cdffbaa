/*
 * Extends the title-bar activity with a ListView found under android.R.id.list, which getListView
 * exposes and getContentViews returns as the only content view.
 */
package com.renretec.jingqi.ui;

import android.view.View;
import android.widget.ListView;

public class BaseHeaderListActivity extends BaseHeaderActivity {

    private ListView mListView;

    @Override
    protected void setupViews() {
        super.setupViews();
        // The list is set only after setContentView and setupViews have run; before that it is
        // null.
        mListView = (ListView) findViewById(android.R.id.list);
    }

    public ListView getListView() {
        return mListView;
    }

    @Override
    public View[] getContentViews() {
        return new View[] { mListView };
    }

}
