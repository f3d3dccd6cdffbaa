/*
 * Shows the about screen: setupViews puts the about title and a back button (which calls
 * onBackPressed) in the shared header, then fills the version text.
 */
package com.renretec.jingqi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renretec.jingqi.util.GlobalUtil;
import com.garderel.guanjia.R;

public class AboutusActivity extends BaseHeaderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		getTitleTextView().setText(R.string.setting_aboutus);
		getTitleLeftButton().setImageResource(R.drawable.btn_title_back_selector);
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// The version string resource is a format string, and GlobalUtil.getVersionName supplies
		// its argument.
		TextView versionTextView = (TextView)findViewById(R.id.version_txt);
		versionTextView.setText(getString(R.string.about_version, GlobalUtil.getVersionName(this)));
	}
}
