/*
 * Adds a title bar to BaseActivity: setupViews looks up the title text and the left and right
 * image buttons, and the getters hand them to subclasses.
 */
package com.renretec.jingqi.ui;

import android.widget.ImageButton;
import android.widget.TextView;

import com.garderel.guanjia.R;

public class BaseHeaderActivity extends BaseActivity {

    private TextView mTitleTextView;
    private ImageButton mTitleLeftButton;
    private ImageButton mTitleRightButton;

    @Override
    protected void setupViews() {
        super.setupViews();
        // The subclass layout must contain these ids, and until setupViews runs all three getters
        // return null.
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mTitleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        mTitleRightButton = (ImageButton) findViewById(R.id.title_right_button);
    }

    protected TextView getTitleTextView() {
        return mTitleTextView;
    }

    protected ImageButton getTitleLeftButton() {
        return mTitleLeftButton;
    }

    protected ImageButton getTitleRightButton() {
        return mTitleRightButton;
    }

}
