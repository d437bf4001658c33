package com.sv.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays Android's part around the app: starts activities as the activity manager does, types and
 * taps as a user does, and lets the main looper's clock run with real time.
 */
class SmsApp {

	/** the activity on the screen, which run() draws as the display would */
	static Activity shown;
	static ActivityController<? extends Activity> controller;

	/** the media info Robolectric's MediaPlayer needs for the alert sound */
	static void registerSound() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.sv.sms/" + R.raw.alertsound),
				new ShadowMediaPlayer.MediaInfo(400, 0));
	}

	static LoginActivity openLogin() {
		registerSound();
		return (LoginActivity) show(Robolectric.buildActivity(LoginActivity.class));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static Activity logIn(LoginActivity login, StandInServer server, String user, String password) {
		return logIn(login, "127.0.0.1", String.valueOf(server.port), user, password);
	}

	/** fills the login screen for the server's port (port forwarding on), taps OK and opens the next screen */
	static Activity logIn(LoginActivity login, String ip, String port, String user, String password) {
		if (!((CheckBox) login.findViewById(R.id.enablePortFwd)).isChecked())
			login.findViewById(R.id.enablePortFwd).performClick();
		type(login, R.id.EditTCPPort1, port);
		login.findViewById(R.id.ButtonPortFwdDone).performClick();
		type(login, R.id.EditTextIP, ip);
		type(login, R.id.EditUser, user);
		type(login, R.id.EditPassword, password);
		login.findViewById(R.id.buttonOK).performClick();
		return next(login);
	}

	static MainActivity mainScreen(StandInServer server) {
		return (MainActivity) logIn(openLogin(), server, "mobile", "mobile");
	}

	/** waits for the activity that 'from' starts, and builds it as the activity manager would */
	@SuppressWarnings("unchecked")
	static Activity next(Activity from) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
			return show(Robolectric.buildActivity(type, started[0]));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Activity show(ActivityController<? extends Activity> activity) {
		controller = activity;
		return shown = activity.setup().get();
	}

	/** leaves the main screen, as Home does, so that it closes its connections */
	static void leave() {
		if (shown instanceof MainActivity && !shown.isFinishing())
			controller.pause();
		shown = null;
	}

	/** runs the main looper with real time until the condition holds, 20 s at most */
	static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			if (condition.getAsBoolean())
				return;
			run(20);
		}
		throw new AssertionError("condition not met in 20 s");
	}

	/** runs the main looper for the given real milliseconds */
	static void run(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		View screen = shown == null ? null : shown.getWindow().getDecorView();
		if (screen != null && screen.getWidth() > 0)
			picture(screen);
	}

	/** draws the view into a new bitmap, as the display does */
	static Bitmap picture(View view) {
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		return picture;
	}

	/** whether a thread still runs the capture loop of a video stream */
	static boolean capturing() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getMethodName().equals("captureVideoFrames"))
					return true;
		return false;
	}

	static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
