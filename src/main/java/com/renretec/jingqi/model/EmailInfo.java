/*
 * Holds everything needed to send one backup email: the SMTP server and whether it requires login,
 * the user name and password, sender, recipient, subject, body text and the path of the attached
 * file. getProperties turns the host, port and login flag into the property set a JavaMail session
 * is built from. The user name and password are not put in that set; they are read through their
 * getters.
 */
package com.renretec.jingqi.model;

import java.util.Properties;

/**
 * 
 * @ClassName: EmailInfo
 * @Description: 备份邮件的实体类
 * 
 */
public class EmailInfo {
	private String mMailServerHost;
	private String mMailServerPort;
	private boolean mValidate;
	private String mUserName;
	private String mPassword;
	private String mFromAddress;
	private String mToAddress;
	private String mSubject;
	private String mContent;
	private String mAttachFile;

	/**
	 * SMTP session properties: host, port, and whether the server needs authentication.
	 */
	public Properties getProperties() {
		// Properties.put throws NullPointerException for a null value, so host and port must be
		// set before this is called.
		Properties p = new Properties();
		p.put("mail.smtp.host", mMailServerHost);
		p.put("mail.smtp.port", mMailServerPort);
		// Stored as the text true or false, the form JavaMail reads mail.smtp.auth in.
		p.put("mail.smtp.auth", mValidate ? "true" : "false");
		return p;
	}

	public void setMailServerHost(String mailServerHost) {
		mMailServerHost = mailServerHost;
	}

	/**
	 * Kept as text because it goes unchanged into the session properties.
	 */
	public void setMailServerPort(String mailServerPort) {
		mMailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return mValidate;
	}

	public void setValidate(boolean validate) {
		mValidate = validate;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getFromAddress() {
		return mFromAddress;
	}

	public void setFromAddress(String fromAddress) {
		mFromAddress = fromAddress;
	}

	public String getToAddress() {
		return mToAddress;
	}

	public void setToAddress(String toAddress) {
		mToAddress = toAddress;
	}

	public String getSubject() {
		return mSubject;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getAttachFile() {
		return mAttachFile;
	}

	public void setAttachFile(String attachFile) {
		mAttachFile = attachFile;
	}
}
