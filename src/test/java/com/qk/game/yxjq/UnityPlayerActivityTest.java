/*
 * Robolectric tests of how UnityPlayerActivity drives the player view. On create the activity sets
 * up the window and clears old notifications, and a splash backdrop covers the player until a
 * timer removes it. After that, lifecycle calls and input events go to mUnityPlayer, and LockMovie
 * gates touches. RecordingPlayer is put in mUnityPlayer after create, so it records only what the
 * activity hands on after the swap. Each test builds its own activity, and finishSplash drains the
 * splash timer after it.
 */
package com.qk.game.yxjq;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

	/** Records what the activity hands on to the player. */
	static class RecordingPlayer extends UnityPlayer {
		/**
		 * Lifecycle calls are stored as short strings and input events as the event objects
		 * themselves, in call order, so a test can check both the order and which events arrived.
		 */
		final List<Object> calls = new ArrayList<Object>();

		RecordingPlayer(Context context) {
			super(context);
		}

		@Override
		public void quit() {
			calls.add("quit");
		}

		@Override
		public void pause() {
			calls.add("pause");
		}

		@Override
		public void resume() {
			calls.add("resume");
		}

		@Override
		public void configurationChanged(Configuration newConfig) {
			calls.add("configuration");
		}

		@Override
		public void windowFocusChanged(boolean hasFocus) {
			calls.add("focus " + hasFocus);
		}

		@Override
		public boolean injectEvent(InputEvent event) {
			calls.add(event);
			return true;
		}
	}

	@After
	public void finishSplash() {
		// SplashUtils is a singleton: the next launch finds it as this one did once the splash ends.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	private static MotionEvent touch() {
		// A down event at (1, 1) with zero times and no meta state.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
	}

	private static RecordingPlayer swapPlayer(UnityPlayerActivity activity) {
		RecordingPlayer player = new RecordingPlayer(activity);
		// Only the field changes and the first player stays in the view tree, so the recorded
		// calls show that the activity reads the field on every call.
		activity.mUnityPlayer = player;
		return player;
	}

	@Test
	public void startShowsPlayerClearsOldNotificationsAndHandsOnLifecycle() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted through the application context before create, so an empty list afterwards shows
		// that create cleared it.
		notifications.notify(9, new Notification.Builder(app).setSmallIcon(R.drawable.app_icon).build());

		ActivityController<UnityPlayerActivity> controller = Robolectric
				.buildActivity(UnityPlayerActivity.class).create();
		UnityPlayerActivity activity = controller.get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.mUnityPlayer, content.getChildAt(0));
		assertSame(activity, UnityPlayer.currentActivity);
		assertEquals(0, shadowOf(notifications).size());

		RecordingPlayer player = swapPlayer(activity);
		// start, visible and stop hand nothing on. The expected calls come from resume, window
		// focus, the configuration change, pause, and destroy, which calls quit.
		controller.start().resume().visible().windowFocusChanged(true);
		activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("resume", "focus true", "configuration", "pause", "quit"),
				player.calls);
	}

	@Test
	public void splashBackdropCoversPlayerThenGoes() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).create().get();
		Resources res = activity.getResources();
		int bar = res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android"));

		assertEquals(1, activity.mUnityPlayer.getChildCount());
		View backdrop = activity.mUnityPlayer.getChildAt(0);
		assertEquals(R.drawable.splash1, shadowOf(backdrop.getBackground()).getCreatedFromResId());
		// The backdrop is wider than the screen by the navigation bar plus 20 pixels: a 480 pixel
		// width and a 48 pixel bar give 548.
		assertEquals(res.getDisplayMetrics().widthPixels + bar + 20, backdrop.getLayoutParams().width);
		assertEquals(res.getDisplayMetrics().heightPixels, backdrop.getLayoutParams().height);

		// At 5099 ms the backdrop is still there, and one more millisecond removes it, so it goes
		// exactly 2000 + 3100 ms after create.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000 + 3100 - 1));
		assertEquals(1, activity.mUnityPlayer.getChildCount());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(0, activity.mUnityPlayer.getChildCount());
	}

	@Test
	public void keysTouchesAndMotionReachPlayer() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		RecordingPlayer player = swapPlayer(activity);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
		// Normal dispatch would hand ACTION_MULTIPLE on as a down and an up, not as itself.
		KeyEvent multiple = new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 2);
		MotionEvent touch = touch();
		MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
		hover.setSource(InputDevice.SOURCE_MOUSE);

		assertTrue(activity.dispatchKeyEvent(down));
		assertTrue(activity.dispatchKeyEvent(up));
		assertTrue(activity.dispatchKeyEvent(multiple));
		assertTrue(activity.dispatchTouchEvent(touch));
		assertTrue(activity.dispatchGenericMotionEvent(hover));
		// Each event reaches the player once and unchanged, in the order it was dispatched.
		assertEquals(Arrays.asList(down, up, multiple, touch, hover), player.calls);
	}

	@Test
	public void lockMovieSwallowsOneTouchAndClearsAfter58Seconds() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		RecordingPlayer player = swapPlayer(activity);

		activity.LockMovie();
		// Just short of 58 s the lock still holds: the first touch returns false, shows the toast
		// and never reaches the player, and the next touch gets through.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(58000 - 1));
		assertFalse(activity.dispatchTouchEvent(touch()));
		assertEquals("再次点击跳过", ShadowToast.getTextOfLatestToast());
		assertTrue(player.calls.isEmpty());
		activity.dispatchTouchEvent(touch());
		assertEquals(1, player.calls.size());

		activity.LockMovie();
		// After a full 58 s the lock has cleared itself, so the touch goes straight through with
		// no second toast.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(58));
		activity.dispatchTouchEvent(touch());
		assertEquals(2, player.calls.size());
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
