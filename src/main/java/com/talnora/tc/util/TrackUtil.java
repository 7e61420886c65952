/*
 * Builds a TwuiEventEntity for a named event, with user id, login sign, game code, Android ID and
 * advertising ID, and passes it to EfunEvent.logEvent. Once fetched, the advertising ID is cached
 * in a static field. Until then, each event first fetches the ID on AsyncTask.SERIAL_EXECUTOR and
 * is logged from that thread. loginEvent instead posts UiEvent objects on the default EventBus.
 */
package com.talnora.tc.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.talnora.ads.entity.UiEvent;
import com.talnora.ads.event.EfunEvent;
import com.talnora.core.db.EfunDatabase;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.core.tools.GoogleAdUtil;
import com.talnora.tc.bean.TwuiEventEntity;

import org.greenrobot.eventbus.EventBus;

public class TrackUtil {
	
	private static boolean permissionDeny;
	
	/**
	 * Stays null until a non-empty ID has been fetched, so an empty fetch is retried on the next
	 * event.
	 */
	private static String mAdvertisingId;

	public static void eventLog(final Context context, final String event) {
		eventLog(context, event, EfunResConfiguration.getCurrentEfunUserId(context), EfunResConfiguration.getLoginSign());
	}

	public static void eventLog(final Context context, final String event, String userId,String loginSign) {
		if (context == null) {
			Log.w("TrackUtil", "context is null while eventLog : " + event);
			return;
		}
		String gpId="";

		LogUtil.d("TrackUtil", "event : " + event);
		final TwuiEventEntity entity = new TwuiEventEntity(userId, loginSign, event, gpId);
		entity.setGameCode(EfunResConfiguration.getGameCode(context));
		entity.setAndroidId(EfunLocalUtil.getLocalAndroidId(context));
		// With a cached ID the event is logged on the caller's thread. Otherwise it is logged
		// after the fetch, without an advertising ID if the fetch came back empty.
		if(!TextUtils.isEmpty(mAdvertisingId)){
			entity.setAdvertisingId(mAdvertisingId);
			EfunEvent.logEvent(context, entity);
		}else{
			getAdvertisingId(context, new Callback() {
				@Override
				public void callback(String advertisingId) {
					if(!TextUtils.isEmpty(advertisingId)){
						mAdvertisingId = advertisingId;
						entity.setAdvertisingId(advertisingId);
					}
					EfunEvent.logEvent(context, entity);
				}
			});
		}
	}
	
	/**
	 * Logs the event only when setPermissionDeny(true) was called since the last such log, then
	 * clears the flag, so one denial yields at most one event.
	 */
	public static void eventLogWithDeny(Context context, String event){
		if(permissionDeny){
			eventLog(context, event, EfunResConfiguration.getCurrentEfunUserId(context), EfunResConfiguration.getLoginSign());
			permissionDeny = false;
		}
	}
	
	public static void setPermissionDeny(boolean deny){
		permissionDeny = deny;
	}

	interface Callback{
		void callback(String advertisingId);
	}

	private static void getAdvertisingId(final Context context,final Callback callback){
		Runnable run = new Runnable() {
			@Override
			public void run() {
				String advertisingId = GoogleAdUtil.getAdvertisingId(context);
				if(null != callback){
					callback.callback(advertisingId);
				}
			}
		};
		// The serial executor runs the fetches one at a time, in the order they were submitted.
		AsyncTask.SERIAL_EXECUTOR.execute(run);
	}

	/**
	 * 登录上报
	 * @param key
	 * @param context
     */
	public static void loginEvent(Context context, String key){
		boolean isRegister;
		// A register event is posted once per key, when its stored flag is false, and the flag is
		// then saved as true; a login event follows on every call. Any exception is printed and
		// swallowed, so one thrown before the login post means no login event is sent.
		try {
			isRegister = EfunDatabase.getSimpleBoolean(context, "Efun.db", key);
			if (!isRegister) {
				UiEvent event = new UiEvent();
				event.setEvent("register");
				EventBus.getDefault().post(event);
				EfunDatabase.saveSimpleInfo(context, "Efun.db", key,true);
			}else{
				LogUtil.i(key+"已上报过注册");
			}
			UiEvent event = new UiEvent();
			event.setEvent("login");
			EventBus.getDefault().post(event);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
