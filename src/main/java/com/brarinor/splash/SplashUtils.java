/*
 * Shows full-screen splash overlays on top of the Unity player view: a fixed cover image first,
 * then each drawable named in splashList in order, each fading in and out, and finally removes the
 * cover. Show adds the cover and, 2000 ms later, starts ShowSplash. ShowSplash and HideSplash then
 * call each other through delayed posts until the list is empty. bgView and bgBlackView also serve
 * as flags, where null means no view of that kind is shown. Resources, package name and bar height
 * are static and captured by the first getInstance call.
 */
package com.brarinor.splash;

import android.content.res.Resources;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class SplashUtils {

	// 请确保图片资源在R文件中，是可以反射的资源
	private final static String bgBlack = "splash1";
	/**
	 * Drawable names shown after the cover; each is removed from the head once shown, so the list
	 * is used up as it plays.
	 */
	private static List<String> splashList;

	// 动画淡入淡出时长
	private final static int aniShowDuration = 500;
	private final static int aniShowDelay = 2000;
	/**
	 * Time from the start of an image's fade-in to the start of its fade-out.
	 */
	private final static int aniHideDelayDuration = 2000;

	/**
	 * Time from adding an image to removing it. An image fades in over 0-500 ms and starts fading
	 * out at 2000 ms. From 2500 ms fill-after keeps it transparent, and it is removed at 3100 ms.
	 */
	private final static int splashDuration = 3100;

	private static SplashUtils mInstance = null;
	private static Resources resources = null;
	private static String packageName = null;
	/**
	 * Extra width in pixels added to every overlay view: the navigation bar height plus 20.
	 */
	private static int barHeight = 0;

	private UnityPlayer mUnityPlayer = null;
	private ImageView bgBlackView = null;
	private ImageView bgView = null;

	private AlphaAnimation mHideAnimation = null;
	private AlphaAnimation mShowAnimation = null;

	static {
		// 请确保图片资源在R文件中，是可以反射的资源
		// 可添加多个图片，按顺序播放
		splashList = new ArrayList<String>();
	}

	/**
	 * Creates the single instance under a class lock with a second null check, reading
	 * UnityPlayer.currentActivity, so that activity must be set on the first call.
	 */
	public static SplashUtils getInstance() {
		if (null == mInstance) {
			synchronized (SplashUtils.class) {
				if (null == mInstance) {
					mInstance = new SplashUtils();
					resources = UnityPlayer.currentActivity.getResources();
					packageName = UnityPlayer.currentActivity.getPackageName();
					// For example, a 126 px bar gives barHeight 146, so on a 1920 px wide screen
					// each overlay is 2066 px wide.
					int resourceId = resources
							.getIdentifier("navigation_bar_height", "dimen",
									"android");
					barHeight = resources.getDimensionPixelSize(resourceId)
							+ 20;
				}
			}
		}

		return mInstance;
	}

	/**
	 * ShowSplash and HideSplash add and remove views on this player, so it must be stored before
	 * they run.
	 */
	public void Show(UnityPlayer rUnity) {
		mUnityPlayer = rUnity;

		ShowBlackSplash();

		// new Handler() binds to the calling thread's Looper, so this delay runs on the thread
		// that called Show.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ShowSplash();
			}
		}, aniShowDelay);
	}

	private void ShowSplash() {
		try {
			// Skips while an image is still shown, so two images are never stacked.
			if (null == bgView) {
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (splashList.size() > 0) {
							// Takes the head name and then removes it, which is what advances to
							// the next image on the following pass.
							int splash_bg = resources.getIdentifier(
									splashList.get(0), "drawable", packageName);
							// 贴图移除队列
							splashList.remove(0);

							bgView = new ImageView(UnityPlayer.currentActivity);
							bgView.setBackgroundResource(splash_bg);
							bgView.setScaleType(ImageView.ScaleType.CENTER);

							mUnityPlayer.addView(bgView,
									resources.getDisplayMetrics().widthPixels
											+ barHeight, resources
											.getDisplayMetrics().heightPixels);

							SetAnimation(bgView, aniShowDuration);
						}

						// Posted even when no view was added; HideSplash then finds bgView null
						// and removes the cover.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								HideSplash();
							}
						}, splashDuration);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void HideSplash() {
		try {
			if (null == bgView) {
				HideBlackSplash();
			} else {
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 闪屏资源释放
						mUnityPlayer.removeView(bgView);
						// Nulling bgView before ShowSplash lets its null check pass for the next
						// image.
						bgView = null;

						// 展示下一张贴图
						if (splashList.size() == 0) {
							HideBlackSplash();
						} else {
							ShowSplash();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ShowBlackSplash() {
		try {
			// Prevents a second cover being added while one is already shown.
			if (null == bgBlackView) {
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int splash_bg = resources.getIdentifier(bgBlack,
								"drawable", packageName);

						bgBlackView = new ImageView(
								UnityPlayer.currentActivity);
						bgBlackView.setBackgroundResource(splash_bg);
						bgBlackView.setScaleType(ImageView.ScaleType.CENTER);

						mUnityPlayer.addView(bgBlackView,
								resources.getDisplayMetrics().widthPixels
										+ barHeight, resources
										.getDisplayMetrics().heightPixels);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void HideBlackSplash() {
		try {
			if (null != bgBlackView) {
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 闪屏资源释放
						mUnityPlayer.removeView(bgBlackView);
						bgBlackView = null;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 淡入淡出动画
	private void SetAnimation(final ImageView view, final int duration) {
		// Fades in at once, then the post below fades out after aniHideDelayDuration, both over
		// the same duration.
		setShowAnimation(view, duration);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setHideAnimation(view, duration);
			}
		}, aniHideDelayDuration);
	}

	private void setHideAnimation(ImageView view, int duration) {
		if (null == view || duration < 0) {
			return;
		}

		// Cancelling the previous animation keeps only one fade-out running at a time.
		if (null != mHideAnimation) {
			mHideAnimation.cancel();
		}

		mHideAnimation = new AlphaAnimation(1.0f, .0f);
		mHideAnimation.setDuration(duration);
		// 动画结束后保持状态
		mHideAnimation.setFillAfter(true);
		view.startAnimation(mHideAnimation);
	}

	private void setShowAnimation(ImageView view, int duration) {
		if (null == view || duration < 0) {
			return;
		}

		if (null != mShowAnimation) {
			mShowAnimation.cancel();
		}

		mShowAnimation = new AlphaAnimation(.0f, 1.0f);
		mShowAnimation.setDuration(duration);
		// 动画结束后保持状态
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}
}
