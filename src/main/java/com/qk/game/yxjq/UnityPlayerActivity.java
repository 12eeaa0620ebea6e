/*
 * Hosts the Unity player as the whole content view and forwards lifecycle, key and motion events
 * to it. SDKRegistTimeNotice gathers notices in mNoticeInfoMap, and SDKRegistAllNotice turns them
 * into alarms when the activity pauses. When the activity is created or resumes, the alarms are
 * cancelled and the map is cleared, so notices must be registered again in each foreground
 * session. Alarm ids are kept in the "notice_ids" preferences so they can be cancelled later.
 * LockMovie sets a touch lock that holds back one touch and asks for a second.
 */
package com.qk.game.yxjq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.brarinor.splash.SplashUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("Override")
public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;
	protected String unityMsgReceiver = "GameStart";
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, NoticInfo> mNoticeInfoMap = new HashMap<Integer, NoticInfo>();

	/**
	 * Set by LockMovie; cleared by the next touch or by runnable after 58 s.
	 */
	private boolean bLockMovie = false;
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			bLockMovie = false;
		}
	};

	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		initSdk();
		// 两秒之后加载闪屏
		SplashUtils.getInstance().Show(mUnityPlayer);

		// Cancels alarms left from an earlier session so notices do not fire while the game runs.
		SDKCancelAllNotice();
	}

	private void initSdk() {
	}

	@Override
	protected void onDestroy() {
		// The player is shut down before the activity itself is destroyed.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	/**
	 * Creates or overwrites the entry for rId; nothing is scheduled until SDKRegistAllNotice runs.
	 */
	public void SDKRegistTimeNotice(int rId, int rWeek, int tHour, int tMin,
			int tSec, int rCount, String cText) {
		if (mNoticeInfoMap.containsKey(rId)) {
			NoticInfo tempInfo = mNoticeInfoMap.get(rId);
			tempInfo.setWeek(rWeek);
			tempInfo.setNoticeId(rId);
			tempInfo.setContent(cText);
			tempInfo.setHour(tHour);
			tempInfo.setMin(tMin);
			tempInfo.setSecond(tSec);
			tempInfo.setRepeate(rCount);
		} else {
			NoticInfo tempInfo = new NoticInfo();
			tempInfo.setWeek(rWeek);
			tempInfo.setNoticeId(rId);
			tempInfo.setContent(cText);
			tempInfo.setHour(tHour);
			tempInfo.setMin(tMin);
			tempInfo.setSecond(tSec);
			tempInfo.setRepeate(rCount);
			mNoticeInfoMap.put(rId, tempInfo);
		}
	}

	/**
	 * Clears every shown notification, then cancels the alarm of each id that SDKRegistAllNotice
	 * scheduled. Those ids are kept in preferences, as the map is cleared once they are scheduled
	 * and is empty in a new process.
	 * The intent must match the one built in SDKRegistAllNotice (action and class), or
	 * FLAG_NO_CREATE finds nothing.
	 */
	public void SDKRemoveAllNotify() {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		SharedPreferences scheduledIds = getSharedPreferences("notice_ids", Context.MODE_PRIVATE);
		for (String key : scheduledIds.getAll().keySet()) {
			Intent intent = new Intent();
			intent.setAction("YXJQ_CLOCK");
			intent.setClass(this, BroadcastReceiverDemo.class);
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			int rId = Integer.parseInt(key);
			PendingIntent sender = PendingIntent.getBroadcast(this, rId, intent,
					PendingIntent.FLAG_NO_CREATE);
			if (sender != null) {
				am.cancel(sender);
				sender.cancel();
			}
		}
		scheduledIds.edit().clear().apply();
	}

	@SuppressLint("InlinedApi")
	public void SDKRegistAllNotice() {
		int noticeCount = mNoticeInfoMap.size();
		// With an empty map nothing is scheduled and existing alarms are kept.
		if (noticeCount > 0) {
			// Drops the earlier alarms before these ids are scheduled again.
			SDKRemoveAllNotify();
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance(Locale.getDefault());

			// Read once so every notice is compared against the same moment.
			long sysTime = System.currentTimeMillis();
			calendar.setTimeInMillis(sysTime);
			SharedPreferences.Editor scheduledIds = getSharedPreferences("notice_ids",
					Context.MODE_PRIVATE).edit();

			for (NoticInfo info : mNoticeInfoMap.values()) {
				// Moves to the given weekday (Calendar.SUNDAY is 1, SATURDAY is 7) within the
				// current week, then sets the time.
				calendar.set(Calendar.DAY_OF_WEEK, info.getWeek());
				calendar.set(Calendar.HOUR_OF_DAY, info.getHour());

				calendar.set(Calendar.MINUTE, info.getMin());
				calendar.set(Calendar.SECOND, info.getSecond());

				calendar.set(Calendar.MILLISECOND, 0);
				long forTime = calendar.getTimeInMillis();
				// A target already past moves one week on; for example, on Wednesday at 10:00,
				// Monday 20:00 of this week is earlier, so the first trigger is next Monday.
				if (sysTime > forTime) {
					calendar.add(Calendar.WEEK_OF_YEAR, 1);
				}
				Intent intent = new Intent();
				intent.setAction("YXJQ_CLOCK");
				intent.setClass(this, BroadcastReceiverDemo.class);
				intent.putExtra("message", info.getContent());
				intent.putExtra("id", info.getNoticeId());
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				// FLAG_CANCEL_CURRENT replaces any PendingIntent already held for this id, so the
				// new extras are the ones delivered.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
						info.getNoticeId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

				// After the first trigger the alarm repeats every day at the same time of day.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(), DateUtils.DAY_IN_MILLIS,
						pendingIntent);
				// Recorded so SDKRemoveAllNotify can find this alarm after the map is cleared or
				// the process restarts.
				scheduledIds.putBoolean(String.valueOf(info.getNoticeId()), true);
				// Resets the calendar so the next notice starts from now, not from this notice's
				// target.
				calendar.setTimeInMillis(sysTime);
			}
			scheduledIds.apply();
			// Emptied so these notices are not scheduled again on the next pause unless registered
			// again.
			mNoticeInfoMap.clear();
		}
	}

	@SuppressLint("InlinedApi")
	public void SDKCancelAllNotice() {
		SDKRemoveAllNotify();
		mNoticeInfoMap.clear();
	}

	public void ShowActDialog(String value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showActDialog();
			}
		});
	}

	public void showActDialog() {
	}

	public void LogoutSdk() {
	}

	public void LoginSDK(String value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Login();
			}
		});
	}

	public void Login() {
	}

	/**
	 * Forwards on the caller's thread, unlike LoginSDK and PaySdk, which post to the UI thread.
	 */
	public void UpdateRoleSdk(String roleName, int roleLevel) {
		updateRole(roleName, roleLevel);
	}

	public void updateRole(String roleName, int roleLevel) {
	}

	public void EnterGameSdk(String serverNo, String serverName, String roleId,
			String roleName, int roleLevel) {
		// 通知游戏开始
		EnterGame(serverNo, serverName, roleId, roleName, roleLevel);
	}

	public void IdVerification() {
	}

	public void EnterGame(String serverNo, String serverName, String roleId,
			String roleName, int roleLevel) {
	}

	public void PaySdk(String payNo, float money, int gameMoney,
			String gameMoneyName, String payExtra) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Pay(payNo, money, gameMoney, gameMoneyName, payExtra);
			}
		});
	}

	public void Pay(String payNo, float money, int gameMoney,
			String gameMoneyName, String payExtra) {
	}

	// 支付返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void switchAccount(View view) {
	}

	@Override
	protected void onPause() {
		// Scheduled before the player pauses, so the alarms exist while the game is in the
		// background.
		SDKRegistAllNotice();
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume() {
		// On every return to the foreground, this clears shown notifications, cancels the alarms
		// and empties the map.
		SDKCancelAllNotice();
		super.onResume();

		mUnityPlayer.resume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE goes straight to the player; other key events take normal dispatch,
		// which reaches onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return mUnityPlayer.injectEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/* API12 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	// 锁定时第一次点击被拦截，再次点击才跳过
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The first touch event after locking is not dispatched; it clears the lock and shows a
		// prompt, so later events reach the player.
		if (bLockMovie) {
			bLockMovie = false;
			Toast.makeText(this, "再次点击跳过", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * The lock clears itself after 58000 ms through runnable posted on handler, unless a touch
	 * clears it first.
	 */
	public void LockMovie() {
		bLockMovie = true;
		// 58秒后自动失效
		handler.postDelayed(runnable, 58000);
	}
}
