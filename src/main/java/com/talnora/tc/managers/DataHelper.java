/*
 * Persists login-related settings in shared preferences through SPUtil: URLs, third-party account
 * names, auto-login details, customer-service info and a list of recent accounts. The recent
 * accounts are stored as one JSON array string, with each account and password passed through
 * EfunCipher. saveAccountInfo keeps them newest first and capped at three. getRecentlyAccountInfo
 * parses the string back, and getLastAccountInfo, getLastAccount and getLastPassword read its
 * head. Auto-login state is written by saveAutoLoginInfo or clearAutoLoginInfo and consumed by
 * isAutoLogin, which clears the enabled flag on each read and then checks the fields the stored
 * login type needs.
 */
package com.talnora.tc.managers;

import android.content.Context;
import android.text.TextUtils;

import com.talnora.core.cipher.EfunCipher;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.bean.AccountInfoEntity;
import com.talnora.tc.network.been.ServiceSwitchEntity;
import com.talnora.tc.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataHelper {

	/** 渠道号在SharedPreferences中的key */
	public static final String EFUN_CHANNEL_KEY = "CHANNEL_KEY";

	private static final String ANNOUNCEMENT_URL = "ANNOUNCEMENT_URL";
	
	private static final String PROTOCOL_DIALOG_DISPLAY = "PROTOCOL_DIALOG_DISPLAY";
	
	private static final String PROTOCOL_URL = "PROTOCOL_URL";

	/**
	 * Holds the JSON array written by accountInfo2JsonString. Each key string in this class is the
	 * name under which data already sits in preferences, so changing one leaves earlier saved
	 * values unread.
	 */
	private static final String RECENTLY_ACCOUNT_INFO = "RECENTLY_ACCOUNT_INFO";

	private static final String LOGIN_USERNAME = "LOGIN_USERNAME";
	private static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";

	private static final String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";
	private static final String AUTO_LOGIN_TYPE = "AUTO_LOGIN_TYPE";
	private static final String AUTO_LOGIN_POPUP = "AUTO_LOGIN_POPUP";
	private static final String AUTO_LOGIN_THIRDPLATEID = "AUTO_LOGIN_THIRDPLATEID";
	private static final String AUTO_LOGIN_ICON = "AUTO_LOGIN_ICON";

	private static final String FACEBOOK_ACCOUNT_NAME = "FACEBOOK_ACCOUNT_NAME";
	private static final String GOOGLE_ACCOUNT_NAME = "GOOGLE_ACCOUNT_NAME";
	private static final String EAPP_ACCOUNT_NAME = "EAPP_ACCOUNT_NAME";
	private static final String EAPP_LOGIN_TYPE = "EAPP_LOGIN_TYPE";

	private static final String LOGIN_SIGN = "LOGIN_SIGN";
	private static final String LOGIN_TIMESTAMP = "LOGIN_TIMESTAMP";

	private static final String MANAGE_OFFICIAL_WEBSITE = "MANAGE_OFFICIAL_WEBSITE";
	private static final String MANAGE_BAHA_WEBSITE = "MANAGE_BAHA_WEBSITE";
	private static final String MANAGE_FACEBOOK_WEBSITE = "MANAGE_FACEBOOK_WEBSITE";

	private static final String SERVICE_URL = "SERVICE_URL";
	private static final String SERVICE_RECEIVER = "SERVICE_RECEIVER";
	private static final String SERVICE_SUBJECT = "SERVICE_SUBJECT";
	private static final String THIRD_LOGIN_TYPE = "Third_Login_Type";

	/**
	 * @功能描述 : 获取渠道标识-用于广告，较为单一
	 */
	public static String getAdvertisersName(Context context) {
		return SPUtil.get(context, "ADS_ADVERTISERS_NAME");
	}

	/**
	 * @功能描述 : 获取合作伙伴-用于广告，较为单一
	 */
	public static String getPartnerName(Context context) {
		return SPUtil.get(context, "ADS_PARTNER_NAME");
	}

	/**
	 * @功能描述 : 获取渠道号-用于广告，较为单一
	 */
	public static String getChannel(Context context) {
		return SPUtil.get(context, EFUN_CHANNEL_KEY);
	}
	
	public static String getAnnouncementUrl(Context context){
		return SPUtil.get(context, ANNOUNCEMENT_URL);
	}
	
	public static void saveAnnouncementUrl(Context context,String url){
		SPUtil.save(context, ANNOUNCEMENT_URL, url);
	}
	
	public static boolean getProtocolDialogDisplay(Context context){
		return SPUtil.getBoolean(context, PROTOCOL_DIALOG_DISPLAY);
	}
	
	public static void setProtocolDialogDisplay(Context context, boolean isShown){
		SPUtil.saveBoolean(context, PROTOCOL_DIALOG_DISPLAY, isShown);
	}
	
	public static String getProtocolUrl(Context context){
		return SPUtil.get(context, PROTOCOL_URL);
	}
	
	public static void saveProtocolUrl(Context context, String url){
		SPUtil.save(context, PROTOCOL_URL, url);
	}

	//保存第三方登陆模式
	public static void saveThirdLoginType(Context context,String type){
		SPUtil.save(context, THIRD_LOGIN_TYPE, type);
	}

	//获取第三方登陆模式
	public static String getThirdLoginType(Context context){
		return SPUtil.get(context, THIRD_LOGIN_TYPE);
	}

	/**
	 * @功能描述 : 获取上次登录账号
	 */
	public static String getLastAccount(Context context) {
		// Returns "" rather than null when no account is saved. Otherwise it returns the account
		// of the newest entry, at index 0.
		AccountInfoEntity lastAccountInfo = getLastAccountInfo(context);
		if(lastAccountInfo==null){
			return "";
		}
		return lastAccountInfo.getAccount();
	}

	/**
	 * @功能描述 : 获取上次登录密码
	 */
	public static String getLastPassword(Context context) {
		// Same lookup as getLastAccount, returning the newest entry's password, or "" when nothing
		// is saved.
		AccountInfoEntity lastAccountInfo = getLastAccountInfo(context);
		if(lastAccountInfo==null){
			return "";
		}
		return lastAccountInfo.getPassword();
	}

	/**
	 * @功能描述 : 保存自动登录的信息
	 */
	public static void saveAutoLoginInfo(Context context, LoginParameters params) {
		// A null argument clears every auto-login field and turns the flag off instead of saving.
		if(params==null){
			clearAutoLoginInfo(context);
			return;
		}
		SPUtil.save(context, AUTO_LOGIN_TYPE, params.getLoginType());
		SPUtil.save(context, AUTO_LOGIN_THIRDPLATEID, params.getThirdPlateId());
		SPUtil.save(context, AUTO_LOGIN_ICON, params.getUserIconUrl());
		SPUtil.save(context, LOGIN_SIGN, params.getSign());
		// The timestamp is saved as decimal text, which is why getLoginTimeStamp returns a String.
		SPUtil.save(context, LOGIN_TIMESTAMP, String.valueOf(params.getTimestamp()));
		// The flag is written last, after the fields that isAutoLogin checks.
		SPUtil.saveBoolean(context, IS_AUTO_LOGIN, true);
	}
	
	/**
	 * @功能描述 : 清除自动登录的信息
	 */
	public static void clearAutoLoginInfo(Context context) {
		// Each field is overwritten with an empty string, which the TextUtils.isEmpty checks in
		// isAutoLogin treat as absent.
		SPUtil.save(context, AUTO_LOGIN_TYPE, "");
		SPUtil.save(context, AUTO_LOGIN_THIRDPLATEID, "");
		SPUtil.save(context, AUTO_LOGIN_ICON, "");
		SPUtil.save(context, LOGIN_SIGN, "");
		SPUtil.save(context, LOGIN_TIMESTAMP, "");
		SPUtil.saveBoolean(context, IS_AUTO_LOGIN, false);
	}

	/**
	 * @功能描述 : 是否自动登录
	 */
	public static boolean isAutoLogin(Context context) {
		// The flag is consumed on the first read: it is cleared before any other check. A second
		// call therefore returns false until saveAutoLoginInfo sets it again, even when this call
		// fails one of its checks.
		if (SPUtil.getBoolean(context, IS_AUTO_LOGIN)) {
			SPUtil.saveBoolean(context, IS_AUTO_LOGIN, false);
			if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_TYPE))){
				return false;
			}
			String loginType = SPUtil.get(context, AUTO_LOGIN_TYPE);
			// For "efun", the newest recent-account entry must exist with a non-empty account and
			// password, and an icon must be stored.
			if ("efun".equals(loginType)) {
				AccountInfoEntity lastAccountInfo = getLastAccountInfo(context);
				if(lastAccountInfo==null) {
					return false;
				}
				if(TextUtils.isEmpty(lastAccountInfo.getAccount())) {
					return false;
				}
				if(TextUtils.isEmpty(lastAccountInfo.getPassword())){
					return false;
				}
				if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_ICON))) {
					return false;
				}
			} else if ("fb".equals(loginType)) {
				if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_THIRDPLATEID))){
					return false;
				}
				if(TextUtils.isEmpty(SPUtil.get(context, SPUtil.get(context, AUTO_LOGIN_THIRDPLATEID)))){
					return false;
				}
				if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_ICON)))
					return false;
				if(TextUtils.isEmpty(getFacebookAccountName(context))) {
					return false;
				}
			} else if("google".equals(loginType)){
				if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_THIRDPLATEID))){
					return false;
				}
				if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_ICON))){
					return false;
				}
				if(TextUtils.isEmpty(getGoogleAccountName(context))) {
					return false;
				}
			}else if("baha".equals(loginType)){
				if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_THIRDPLATEID))){
					return false;
				}
				if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_ICON))){
					return false;
				}
			}else if("mac".equals(loginType)){
				if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_THIRDPLATEID))){
					return false;
				}
				if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_ICON))){
					return false;
				}
			} else if("eapp".equals(loginType)){
				if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_THIRDPLATEID))){
					return false;
				}
				if(TextUtils.isEmpty(SPUtil.get(context, AUTO_LOGIN_ICON))){
					return false;
				}
				if(TextUtils.isEmpty(getEappAccountName(context))) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		// Reached only when the flag was set and every check for the stored type passed.
		return true;
	}

	/**
	 * @功能描述 : 返回自动登录的方式
	 */
	public static String getAutoLoginType(Context context) {
		return SPUtil.get(context, AUTO_LOGIN_TYPE);
	}

	/**
	 * @功能描述 : 返回自动登录icon
	 */
	public static String getAutoLoginIcon(Context context) {
		return SPUtil.get(context, AUTO_LOGIN_ICON);
	}

	/**
	 * @功能描述 : 返回自动登录的第三方平台id
	 */
	public static String getAutoLoginThirdPlateId (Context context) {
		return SPUtil.get(context, AUTO_LOGIN_THIRDPLATEID);
	}
	public static String getFacebookAccountName(Context context) {
		return SPUtil.get(context, FACEBOOK_ACCOUNT_NAME);
	}

	public static String getGoogleAccountName(Context context) {
		return SPUtil.get(context, GOOGLE_ACCOUNT_NAME);
	}

	public static String getEappAccountName(Context context) {
		return SPUtil.get(context, EAPP_ACCOUNT_NAME);
	}

	public static String getEappLoginType(Context context) {
		return SPUtil.get(context, EAPP_LOGIN_TYPE);
	}


	public static void saveFacebookAccountName(Context context, String facebookName) {
		SPUtil.save(context, FACEBOOK_ACCOUNT_NAME, facebookName);
	}

	public static void saveGoogleAccountName(Context context, String googleName) {
		SPUtil.save(context, GOOGLE_ACCOUNT_NAME, googleName);
	}

	public static void saveEappAccountName(Context context, String eappName) {
		SPUtil.save(context, EAPP_ACCOUNT_NAME, eappName);
	}

	public static void saveEappLoginType(Context context, String eappLoginType) {
		SPUtil.save(context,EAPP_LOGIN_TYPE,eappLoginType);
	}

	/**
	 * Reads the same key as getAutoLoginType.
	 */
	public static String getLoginType(Context context) {
		return SPUtil.get(context, AUTO_LOGIN_TYPE);
	}

	public static String getLoginSign(Context context) {
		return SPUtil.get(context, LOGIN_SIGN);
	}
	
	public static String getLoginTimeStamp(Context context){
		return SPUtil.get(context, LOGIN_TIMESTAMP);
	}

	public static String getManageOfficialWebsite(Context context) {
		return SPUtil.get(context, MANAGE_OFFICIAL_WEBSITE);
	}

	public static String getManageBahaWebsite(Context context) {
		return SPUtil.get(context, MANAGE_BAHA_WEBSITE);
	}

	public static String getManageFacebookWebsite(Context context) {
		return SPUtil.get(context, MANAGE_FACEBOOK_WEBSITE);
	}

	public static void saveManageOfficialWebsite(Context context, String url) {
		SPUtil.save(context, MANAGE_OFFICIAL_WEBSITE, url);
	}

	public static void saveManageBahaWebsite(Context context, String url) {
		SPUtil.save(context, MANAGE_BAHA_WEBSITE, url);
	}

	public static void saveManageFacebookWebsite(Context context, String url) {
		SPUtil.save(context, MANAGE_FACEBOOK_WEBSITE, url);
	}

	public static void saveAutoLoginPopup(Context context, String popup) {
		SPUtil.save(context, AUTO_LOGIN_POPUP, popup);
	}

	/**
	 * The entity must be non-null. Each of its three fields overwrites the stored value.
	 */
	public static void saveCustomServiceInfo(Context context, ServiceSwitchEntity entity){
		SPUtil.save(context, SERVICE_URL, entity.getUrl());
		SPUtil.save(context, SERVICE_RECEIVER, entity.getEmail());
		SPUtil.save(context, SERVICE_SUBJECT, entity.getEmailSubject());
	}
	
	public static ServiceSwitchEntity getCustomServiceInfo(Context context){
		// Builds a new entity from the three stored values on every call; nothing is cached.
		ServiceSwitchEntity entity = new ServiceSwitchEntity();
		entity.setEmail(SPUtil.get(context, SERVICE_RECEIVER));
		entity.setEmailSubject(SPUtil.get(context, SERVICE_SUBJECT));
		entity.setUrl(SPUtil.get(context, SERVICE_URL));
		return entity;
	}

	public static boolean isAutoLoginPopup(Context context) {
		String autoLoginPopup = SPUtil.get(context, AUTO_LOGIN_POPUP);
		// True unless the stored value is exactly "1", so a missing or empty value counts as popup
		// enabled.
		return !"1".equals(autoLoginPopup);
	}

	/**
	 * 保存登录账号信息
	 * @param act 账号
	 * @param pwd 密码
	 */
	public static void saveAccountInfo(Context context, String act, String pwd, boolean isRemember){
		// Example: with [A, B, C] stored, saving D drops C and gives [D, A, B]. Saving B instead
		// first removes B, leaving [A, C], then gives [B, A, C].
		List<AccountInfoEntity> accountInfoArrayList = getRecentlyAccountInfo(context);
		// The loop breaks right after remove, so iteration never continues over the changed list.
		// At most one matching entry is removed.
		for(AccountInfoEntity accountInfo:accountInfoArrayList){
			if(accountInfo.getAccount().equals(act)){
				accountInfoArrayList.remove(accountInfo); //剔除之前已存的账号
				break;
			}
		}
		// Index 2 is the oldest of the three kept entries, so dropping it makes room for the new
		// head.
		if(accountInfoArrayList.size()>=3){
			accountInfoArrayList.remove(2); //最多保留3个账号
		}
		accountInfoArrayList.add(0, new AccountInfoEntity(act, pwd, isRemember));
		SPUtil.save(context, RECENTLY_ACCOUNT_INFO, accountInfo2JsonString(accountInfoArrayList));
	}

	/**
	 * 删除登录账号信息
	 * @param act 账号
	 */
	public static void deleteAccountInfo(Context context, String act){
		List<AccountInfoEntity> accountInfoArrayList = getRecentlyAccountInfo(context);
		for(AccountInfoEntity accountInfo:accountInfoArrayList){
			if(accountInfo.getAccount().equals(act)){
				accountInfoArrayList.remove(accountInfo); //剔除之前已存的账号
				break;
			}
		}
		// Deleting the only entry writes "", which getRecentlyAccountInfo reads back as an empty
		// list.
		SPUtil.save(context, RECENTLY_ACCOUNT_INFO, accountInfo2JsonString(accountInfoArrayList));
	}

	/**
	 * 返回最后一次登录账号信息
	 */
	public static AccountInfoEntity getLastAccountInfo(Context context){
		List<AccountInfoEntity> accountInfoList = getRecentlyAccountInfo(context);
		// getRecentlyAccountInfo never returns null, so in practice only the empty case returns
		// null here.
		if(accountInfoList==null||accountInfoList.isEmpty()){
			return null;
		}
		return accountInfoList.get(0);
	}

	/** 读取历史登录信息 */
	public static List<AccountInfoEntity> getRecentlyAccountInfo(Context context){
        List<AccountInfoEntity> accountInfoList = new ArrayList<AccountInfoEntity>();
        String accountInfoJson = SPUtil.get(context, RECENTLY_ACCOUNT_INFO);
        // Missing or empty JSON gives an empty, modifiable list that saveAccountInfo can add to.
        if(TextUtils.isEmpty(accountInfoJson)){
        	return accountInfoList;
        }
    	try {
    		JSONArray jArray = new JSONArray(accountInfoJson);
    		for(int i =0;i<jArray.length();i++){
    			// Elements that are not JSON objects are skipped instead of failing the whole
    			// parse.
    			JSONObject jObject = jArray.optJSONObject(i);
    			if(jObject==null){
    				continue;
    			}
    			AccountInfoEntity entity = new AccountInfoEntity();
				// optString gives "" for a missing field, and that value is still passed to
				// decryptEfunData.
				entity.setAccount(EfunCipher.decryptEfunData(jObject.optString("account")));
				entity.setPassword(EfunCipher.decryptEfunData(jObject.optString("password")));
				entity.setRememberPwd(jObject.optBoolean("rememberPwd"));
				accountInfoList.add(entity);
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return accountInfoList;
    }

	private static String accountInfo2JsonString(List<AccountInfoEntity> list){
		// An empty or null list is stored as "" rather than "[]".
		if(list==null||list.size()==0){
			return "";
		}
		JSONArray jArray = new JSONArray();
		try {
			for(AccountInfoEntity entity:list){
				JSONObject jObject = new JSONObject();
				// Account and password go through encryptEfunData, matching the decryptEfunData
				// calls in getRecentlyAccountInfo.
				jObject.put("account", EfunCipher.encryptEfunData(entity.getAccount()));
				jObject.put("password", EfunCipher.encryptEfunData(entity.getPassword()));
				jObject.put("rememberPwd", entity.isRememberPwd());
				jArray.put(jObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jArray.toString();
	}
}
