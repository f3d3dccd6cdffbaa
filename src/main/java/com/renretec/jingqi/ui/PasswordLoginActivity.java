/*
 * Locks the app behind a four-digit password stored in the private passwordInfo preferences.
 * onCreate reads the stored value once. A TextWatcher on the input then fills four indicator
 * images as digits are typed; at four it either opens MainActivity and finishes or shows an error
 * and clears the input. Tapping any indicator toggles the soft keyboard, the advert image logs an
 * analytics event and opens a download page in a browser, and Back asks for confirmation before
 * closing.
 */
package com.renretec.jingqi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garderel.guanjia.R;
import com.umeng.analytics.MobclickAgent;

public class PasswordLoginActivity extends BaseHeaderActivity implements View.OnClickListener {

	private EditText password;
	
	private ImageView advert;
	private ImageView password0;
	private ImageView password1;
	private ImageView password2;
	private ImageView password3;
	private SharedPreferences sp;
	/**
	 * Stored password, compared with the typed text once four characters are entered.
	 */
	String pass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_login);
		
		sp = this.getSharedPreferences("passwordInfo", MODE_PRIVATE);
        // Read once here, so a password changed while this screen is open is not picked up.
        pass = sp.getString("password", null);
		
		setupViews();
		advert = (ImageView) findViewById(R.id.advert);
		advert.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the analytics event before leaving for the browser.
				MobclickAgent.onEvent(PasswordLoginActivity.this, "download_leho_android"); 
			    Intent intent = new Intent(); 
			    intent.setAction(Intent.ACTION_VIEW); 
			    intent.addCategory(Intent.CATEGORY_BROWSABLE);  
			    intent.setData(Uri.parse("http://downloads.example/resource/wl/app.apk")); 
			    startActivity(intent);
				
			}
		});
		password0 = (ImageView) findViewById(R.id.password0);
		password1 = (ImageView) findViewById(R.id.password1);
		password2 = (ImageView) findViewById(R.id.password2);
		password3 = (ImageView) findViewById(R.id.password3);
		password = (EditText) findViewById(R.id.password);
		
		password0.setOnClickListener(this);
		password1.setOnClickListener(this);
		password2.setOnClickListener(this);
		password3.setOnClickListener(this);
		// Fill one indicator per typed digit; check the password once four are entered
		password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each length lights that many indicators from the left; for example length 2 sets
				// the first two to password1 and the other two to password.
				switch (s.length()) {
				case 0:
					password0.setImageResource(R.drawable.password);
					password1.setImageResource(R.drawable.password);
					password2.setImageResource(R.drawable.password);
					password3.setImageResource(R.drawable.password);
					break;
				case 1:
					password0.setImageResource(R.drawable.password1);
					password1.setImageResource(R.drawable.password);
					password2.setImageResource(R.drawable.password);
					password3.setImageResource(R.drawable.password);

					break;
				case 2:
					password0.setImageResource(R.drawable.password1);
					password1.setImageResource(R.drawable.password1);
					password2.setImageResource(R.drawable.password);
					password3.setImageResource(R.drawable.password);

					break;
				case 3:
					password0.setImageResource(R.drawable.password1);
					password1.setImageResource(R.drawable.password1);
					password2.setImageResource(R.drawable.password1);
					password3.setImageResource(R.drawable.password);

					break;
				case 4:
					password0.setImageResource(R.drawable.password1);
					password1.setImageResource(R.drawable.password1);
					password2.setImageResource(R.drawable.password1);
					password3.setImageResource(R.drawable.password1);

					// The full typed text is compared with the stored string; on a match
					// MainActivity starts and this screen finishes so Back cannot return to it.
					if (pass.equals(password.getText().toString())) {
						Intent intent = new Intent(PasswordLoginActivity.this, MainActivity.class);
						startActivity(intent);
						PasswordLoginActivity.this.finish();
					} else {
						Toast toast = Toast.makeText(PasswordLoginActivity.this, "密码不正确", Toast.LENGTH_SHORT);
						// Places the error toast near the top, centred horizontally and 210 pixels
						// down.
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 210);
						toast.show();
						// Clearing the field fires onTextChanged again with length 0, which resets
						// all four indicators.
						password.setText("");
					}
					break;
				// Lengths above four change nothing.
				default:
					break;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});	
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		getTitleTextView().setText(R.string.title_password_login);
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation; OK finishes this screen, and Cancel just dismisses the
		// dialog.
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_alert)
		.setMessage(R.string.dialog_exit_message)
		.setPositiveButton(R.string.btn_ok , new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PasswordLoginActivity.this.finish();
			}
		})
		.setNegativeButton(R.string.btn_cancel, null)
		.show();
	}

	@Override
	public void onClick(View v) {
		 // Clicking any indicator toggles the soft keyboard, so the user can bring it back to type
		 // into the password field.
		 InputMethodManager m = (InputMethodManager) password0.getContext().getSystemService(INPUT_METHOD_SERVICE);
         m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
