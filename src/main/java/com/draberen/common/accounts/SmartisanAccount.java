/*
 * Holds one account's profile in memory: contact details, verification flags, agreement flag,
 * photo and credentials. Setters for fields 0 to 6 notify registered field listeners with an
 * integer field type. getFieldKey and setField translate those same types to storage keys and
 * setters, so all three must stay in step. fromJson builds an instance from a server reply, and
 * toAccount gives the system account keyed by the email.
 */
package com.draberen.common.accounts;

import android.accounts.Account;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.account.AccountConfig;
import com.draberen.common.sync.account.CipherFacade;
import com.draberen.common.sync.account.CloudSyncUtil;

public class SmartisanAccount {
	private String email = "";
	private String phone = "";
	private String nickname = "";
	private String userId;
	private boolean emailVerify = false;
	private boolean phoneVerify = false;
	/**
	 * Agreement flag kept as a numeric string; "0" means not agreed, and hasMultipleAgree parses
	 * it as an integer.
	 */
	private String agree = "0";
	private boolean userPinRegistered = false;
	private String photoUri = "";
	private String photoUrl;
	private String ticket = "";
	private String token;
	private String password;
	private String userPin;
	private String code = "";
	private int registerType;
	private int step;

	/**
	 * Field listeners, kept free of null and duplicates by addListener and called synchronously on
	 * the setter's thread in registration order.
	 */
	private ArrayList<SmartisanAccountFieldListener> listeners = new ArrayList<SmartisanAccountFieldListener>();

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		notifyListeners(1, email);
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		notifyListeners(0, phone);
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
		notifyListeners(2, nickname);
	}

	public boolean isEmailVerify() {
		return emailVerify;
	}

	public void setEmailVerify(boolean emailVerify) {
		this.emailVerify = emailVerify;
		// The flag reaches listeners as "true" or "false", the form setField parses back with
		// Boolean.valueOf.
		notifyListeners(3, String.valueOf(emailVerify));
	}

	public boolean isPhoneVerify() {
		return phoneVerify;
	}

	public void setPhoneVerify(boolean phoneVerify) {
		this.phoneVerify = phoneVerify;
		notifyListeners(4, String.valueOf(phoneVerify));
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
		notifyListeners(5, photoUri);
	}

	public String getTicket() {
		return ticket;
	}

	public String getTicketDecoded() {
		// Passes the ticket through CipherFacade.decrypt; getTicket returns the stored form
		// unchanged.
		return CipherFacade.decrypt(this.ticket);
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
		notifyListeners(6, ticket);
	}
	public void setRegisterType(int type){
		this.registerType = type;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public void setUserId(String value) {
		userId = value;
	}
	/**
	 * Built from the email as name and the configured type, so two instances with the same email
	 * give equal accounts.
	 */
	public Account toAccount() {
		return new Account(email, AccountConfig.accountName);
	}
	public void addListener(SmartisanAccountFieldListener listener) {
		if (listener == null) {
			return;
		}

		if (listeners.contains(listener)) {
			return;
		}

		listeners.add(listener);
	}

	public String getCode() {
		return code;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		// This token is kept only in memory; field type 6 and its "token" storage key hold the
		// ticket instead.
		this.token = token;
	}

	/**
	 * Takes the data of the server's verify reply, {"token": ...}, and keeps its token.
	 */
	public void setVerifyResult(String data) throws JSONException {
		setToken(new JSONObject(data).getString("token"));
	}

	/**
	 * The display name of the account's calendars: the email, as LocalAccountCleanupTask names
	 * them.
	 */
	public String getCalendarName() {
		return email;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public boolean hasAgreed() {
		// Any value other than "0" counts as agreed, null included, since TextUtils.equals("0",
		// null) is false.
		return !TextUtils.equals("0", agree);
	}

	public boolean hasMultipleAgree() {
		// Integer.parseInt makes "2" give true and "1" false; a value that isn't an integer makes
		// parseInt throw.
		return Integer.parseInt(agree) > 1;
	}

	public String getAgree() {
		return agree;
	}

	public void setAgree(String agree) {
		this.agree = agree;
	}

	public void setUserPinRegistered(boolean isUserPinRegistered) {
		this.userPinRegistered = isUserPinRegistered;
	}

	public boolean isUserPinRegistered() {
		return userPinRegistered;
	}

	public void removeListener(SmartisanAccountFieldListener listener) {
		if (listener == null) {
			return;
		}

		if (!listeners.contains(listener)) {
			return;
		}

		listeners.remove(listener);
	}

	public String getPassword() {
		return password;
	}
	public String getPasswordDecoded() {
		return CipherFacade.decrypt(this.password);
	}
	public void setPassword(String value) {
		this.password = value;
	}
	private void notifyListeners(int accountFieldType, String value) {
		for (SmartisanAccountFieldListener listener : listeners) {
			listener.onFieldChanged(accountFieldType, value);
		}
	}

	public String getUserPin() {
		return userPin;
	}

	public void setUserPin(String userPin) {
		this.userPin = userPin;
	}

	/**
	 * Walks every key of the reply and ignores unknown ones. Any JSONException while reading a
	 * value makes the method return null rather than a partial account. Here cellphone maps to
	 * phone, uid to userId and avatar_url to photoUrl.
	 */
	public static SmartisanAccount fromJson(JSONObject json) {
		final SmartisanAccount smartisanAccount = new SmartisanAccount();
		final Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				String value = json.getString(key);
				if (key.equals("cellphone")) {
					smartisanAccount.setPhone(value);
				} else if (key.equals("email")) {
					smartisanAccount.setEmail(value);
				} else if (key.equals("uid")) {
					smartisanAccount.setUserId(value);
				} else if (key.equals("nickname")) {
					smartisanAccount.setNickname(value);
				} else if (key.equals("active")) {
					// 1: phone verified, 2: email verified, 3: both
					switch (Integer.valueOf(value)) {
					case 1:
						smartisanAccount.setPhoneVerify(true);
						break;
					case 2:
						smartisanAccount.setEmailVerify(true);
						break;
					case 3:
						smartisanAccount.setPhoneVerify(true);
						smartisanAccount.setEmailVerify(true);
						break;
					}
				} else if (key.equals("avatar_url")) {
					smartisanAccount.setPhotoUrl(value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return smartisanAccount;
	}
	/**
	 * 根据对应的field类型获取key
	 * 
	 * @param accountFieldType
	 *            field类型
	 */
	public static String getFieldKey(int accountFieldType) {
		// Types outside 0 to 8 fall through and return the initial key unchanged. Type 6 maps to
		// "token" even though setField applies it to the ticket.
		String key = "";
		switch (accountFieldType) {
		case 0:
			key = "phone_num";
			break;
		case 1:
			key = "email_addr";
			break;
		case 2:
			key = "nickname";
			break;
		case 3:
			key = "email_verify";
			break;
		case 4:
			key = "phone_verify";
			break;
		case 5:
			key = "photo_uri";
			break;
		case 6:
			key = "token";
			break;
		case 7:
			key = "agree";
			break;
		case 8:
			key = "user_pin_registered";
			break;
		default:
			break;
		}
		return key;
	}

	/**
	 * Reverse of getFieldKey for applying a stored string. Boolean types parse with
	 * Boolean.valueOf, so anything but a case-insensitive "true" becomes false, and unknown types
	 * are ignored. Types 7 and 8 store the value without notifying field listeners.
	 */
	public void setField(int field, String value) {
		switch (field) {
		case 0:
			setPhone(value);
			break;
		case 1:
			setEmail(value);
			break;
		case 2:
			setNickname(value);
			break;
		case 3:
			setEmailVerify(Boolean.valueOf(value));
			break;
		case 4:
			setPhoneVerify(Boolean.valueOf(value));
			break;
		case 5:
			setPhotoUri(value);
			break;
		case 6:
			setTicket(value);
			break;
		case 7:
			setAgree(value);
			break;
		case 8:
			setUserPinRegistered(Boolean.valueOf(value));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes every field to the debug log between marker lines. Ticket, password and token are
	 * masked with asterisks whenever they hold text and are printed as they are only when null or
	 * empty.
	 */
	public void logAccount() {
		CloudSyncUtil.logDebug("SmartisanAccount", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

		CloudSyncUtil.logDebug("SmartisanAccount", "mEmail = " + email);
		CloudSyncUtil.logDebug("SmartisanAccount", "mPhone = " + phone);
		CloudSyncUtil.logDebug("SmartisanAccount", "mId = " + userId);
		CloudSyncUtil.logDebug("SmartisanAccount", "mNickname = " + nickname);
		CloudSyncUtil.logDebug("SmartisanAccount", "mEmailVerify = " + emailVerify);
		CloudSyncUtil.logDebug("SmartisanAccount", "mPhoneVerify = " + phoneVerify);
		CloudSyncUtil.logDebug("SmartisanAccount", "mAgree = " + agree);
		CloudSyncUtil.logDebug("SmartisanAccount", "mIsUserPinRegistered = " + userPinRegistered);
		CloudSyncUtil.logDebug("SmartisanAccount", "mPhotoMd5 = " + photoUri);
		CloudSyncUtil.logDebug("SmartisanAccount", "mTicket = " + (TextUtils.isEmpty(ticket) ? ticket : "******"));
		CloudSyncUtil.logDebug("SmartisanAccount", "mCode = " + code);
		CloudSyncUtil.logDebug("SmartisanAccount", "mRegisterType = " + registerType);
		CloudSyncUtil.logDebug("SmartisanAccount", "mPassword = " + (TextUtils.isEmpty(password) ? password : "******"));
		CloudSyncUtil.logDebug("SmartisanAccount", "mPhotoURL = " + photoUrl);
		CloudSyncUtil.logDebug("SmartisanAccount", "mToken = " + (TextUtils.isEmpty(token) ? token : "******"));
		
		
		CloudSyncUtil.logDebug("SmartisanAccount", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
	}
}
