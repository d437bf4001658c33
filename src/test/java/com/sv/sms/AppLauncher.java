package com.sv.sms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app with Robolectric as its host, as a phone would. It opens the login
 * screen, types the server's address, user and password and taps OK, opens the screen the app
 * starts next, and after a few seconds saves a picture of each screen under target/ and prints
 * the texts shown. No test: it asserts nothing, and the plain test run leaves it out.
 *
 *   mvn -B test -Dtest=AppLauncher -Dsms.user=mobile -Dsms.password=mobile
 *
 * Options: -Dsms.ip (127.0.0.1), -Dsms.port (5500), -Dsms.seconds (5).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		LoginActivity login = SmsApp.openLogin();
		show(login, "login");
		Activity next = SmsApp.logIn(login, System.getProperty("sms.ip", "127.0.0.1"), System.getProperty("sms.port", "5500"),
				System.getProperty("sms.user", ""), System.getProperty("sms.password", ""));
		SmsApp.run(Integer.getInteger("sms.seconds", 5) * 1000L);
		show(next, next.getClass().getSimpleName());
		SmsApp.leave();
	}

	static void show(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		try (FileOutputStream png = new FileOutputStream("target/screen-" + name + ".png")) {
			SmsApp.picture(screen).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("screen " + name + " (target/screen-" + name + ".png):");
		print(screen);
	}

	static void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
