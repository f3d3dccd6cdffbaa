package com.daxiang.niceday.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Answers the SMTP server with a fixed user name and password.
 */
public class MyAuthenticator extends Authenticator {
	private String mUserName;
	private String mPassword;

	public MyAuthenticator(String userName, String password) {
		mUserName = userName;
		mPassword = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(mUserName, mPassword);
	}
}
