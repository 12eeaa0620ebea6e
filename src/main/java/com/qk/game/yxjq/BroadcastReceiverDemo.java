/*
 * Turns an alarm broadcast into a status-bar notification whose text and ticker come from the
 * "message" extra and whose title is the app name. The "id" extra (0 if absent) is both the
 * notification id and the request code of the tap intent, and tapping reopens UnityPlayerActivity.
 */
package com.qk.game.yxjq;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

public class BroadcastReceiverDemo extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String message = intent.getStringExtra("message");
		int id = intent.getIntExtra("id", 0);

		Resources res = context.getResources();
		final String title = res.getString(res.getIdentifier("app_name",
				"string", context.getPackageName()));
		final int iconid = res.getIdentifier("app_icon", "drawable",
				context.getPackageName());

		Notification.Builder builder = new Notification.Builder(context);
		builder.setAutoCancel(true).setWhen(System.currentTimeMillis())
				.setContentTitle(title).setContentText(message)
				.setTicker(message);

		Intent intentAlarm = new Intent(context.getApplicationContext(),
				UnityPlayerActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing activity instance forward instead of
		// starting another on top of it.
		intentAlarm
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Using the id as request code gives each notice its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes it when reused.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context.getApplicationContext(), id, intentAlarm,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 点击行为设置
		builder.setContentIntent(pendingIntent);
		// 状态栏的提示
		builder.setSmallIcon(iconid);
		builder.setLargeIcon(BitmapFactory.decodeResource(res, iconid));

		// Defaults are set on the built object, so only the default sound is used.
		Notification notification = builder.build();

		// 声音采用系统默认
		notification.defaults = Notification.DEFAULT_SOUND;
		// A second notice with the same id replaces the shown one instead of adding another.
		notificationManager.notify(id, notification);
	}

}
