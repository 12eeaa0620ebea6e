/*
 * Stand-in for the Unity engine's player view, which no registry serves. It renders nothing: it is
 * a plain FrameLayout that the activity shows and the splash lays its views on, and it takes the
 * lifecycle calls and input events that the activity hands on.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	public UnityPlayer(Context context) {
		super(context);
		currentActivity = (Activity) context;
	}

	/**
	 * Empty in this stub, whereas the engine's quit shuts the player down.
	 */
	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public boolean injectEvent(InputEvent event) {
		return true;
	}
}
