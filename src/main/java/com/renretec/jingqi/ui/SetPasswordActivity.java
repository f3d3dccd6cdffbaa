/*
 * Sets a four-character password by asking for it twice through one hidden-style EditText. Four
 * image views act as dots that fill as characters are typed. The text watcher drives a two-step
 * flow: four characters on the first pass are kept in mPassword and the field is cleared for
 * confirmation. A match on the second pass writes the password to the private "passwordInfo"
 * preferences and closes the screen, while a mismatch resets to the first step.
 */
package com.renretec.jingqi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretec.jingqi.util.GlobalUtil;
import com.garderel.guanjia.R;
import com.umeng.analytics.MobclickAgent;

public class SetPasswordActivity extends BaseHeaderActivity implements
		View.OnClickListener {

	private ImageView mPasswordImageView1;
	private ImageView mPasswordImageView2;
	private ImageView mPasswordImageView3;
	private ImageView mPasswordImageView4;
	private EditText mPasswordEdit;
	private TextView mAlertTextview;

	/**
	 * false while the first entry is typed, and true while the confirmation is typed.
	 */
	private boolean mInputAgainMode;
	/**
	 * First entry kept for comparison, and null outside confirmation mode.
	 */
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		setupViews();
	}
	@Override
	protected void setupViews() {
		super.setupViews();
		getTitleTextView().setText(R.string.title_password);
		getTitleLeftButton().setImageResource(R.drawable.btn_title_back_selector);
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});

		// The banner logs an analytics event and starts downloading a file.
		findViewById(R.id.advert).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SetPasswordActivity.this,
						"download_leho_android");
				GlobalUtil.startDownloadFile(
						v.getContext(),
						"http://download.example/resource/wl/app.apk");
			}
		});

		mAlertTextview = (TextView) findViewById(R.id.alert_txt);
		mPasswordImageView1 = (ImageView) findViewById(R.id.password0);
		mPasswordImageView2 = (ImageView) findViewById(R.id.password1);
		mPasswordImageView3 = (ImageView) findViewById(R.id.password2);
		mPasswordImageView4 = (ImageView) findViewById(R.id.password3);
		mPasswordImageView1.setOnClickListener(this);
		mPasswordImageView2.setOnClickListener(this);
		mPasswordImageView3.setOnClickListener(this);
		mPasswordImageView4.setOnClickListener(this);

		mPasswordEdit = (EditText) findViewById(R.id.password);
		mPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ImageView[] ivs = { mPasswordImageView1, mPasswordImageView2,
						mPasswordImageView3, mPasswordImageView4 };
				int i = 0;
				// Fills one dot per character and empties the rest. For example, length 2 fills
				// the first two dots and empties the last two. Characters past four never add
				// dots.
				for (; i < s.length() && i < ivs.length; i++) {
					ivs[i].setImageResource(R.drawable.password1);
				}
				for (; i < ivs.length; i++) {
					ivs[i].setImageResource(R.drawable.password);
				}

				// Acts once four characters are typed. The clear done by changeMode fires this
				// watcher again with length 0, which empties all the dots.
				if (s.length() >= 4) {
					if (mInputAgainMode) {
						// mPassword is set whenever mInputAgainMode is true, because changeMode
						// assigns both together.
						if (!mPassword.equals(mPasswordEdit.getText()
								.toString())) {
							GlobalUtil.shortToast(
									SetPasswordActivity.this, "两次输入的密码不一致");
							changeMode(false);
						} else {
							SharedPreferences sp = getSharedPreferences("passwordInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("password", mPassword).commit();
							finish();
						}
					} else {
						changeMode(true);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Switches between the first entry and the confirmation. It sets the prompt and the stored
	 * first entry, then clears the field for the next four characters.
	 */
	private void changeMode(boolean inputAgain) {
		if (inputAgain) {
			mPassword = mPasswordEdit.getText().toString();
			mAlertTextview.setText(R.string.password_again);
		} else {
			mPassword = null;
			mAlertTextview.setText(R.string.password_new);
		}
		mInputAgainMode = inputAgain;
		mPasswordEdit.setText(null);
	}

	/**
	 * Tapping any dot toggles the soft keyboard so the user can type into the password field.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) mPasswordImageView1
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// 显示或者隐藏输入法
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
