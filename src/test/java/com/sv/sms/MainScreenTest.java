/*
 * Tests the main screen after a login to a StandInServer process: panel switching, the options
 * menu, the branding on the about panel, the alarm-setting checkboxes and how they persist, and
 * closing through the back key. Each test calls logIn, which builds the server with overrides and
 * opens MainActivity through SmsApp; @After pauses the screen and stops the server. The back-key
 * test also checks what closing releases: the event socket client, every video window and any
 * running capture loop.
 */
package com.sv.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	StandInServer server;
	MainActivity main;

	void logIn(String... overrides) throws Exception {
		server = new StandInServer(overrides);
		main = SmsApp.mainScreen(server);
	}

	@After
	public void stopServer() throws Exception {
		SmsApp.leave();
		server.stop();
	}

	/** the visibility of the video, alarms, about and settings panels */
	String panels() {
		// The order of this array fixes each letter's position, so -V-- means only the alarms
		// panel is visible.
		View[] panels = { main.m_u_videoViewPager, main.m_u_alarmsViewPager, main.m_u_aboutView, main.m_u_settingsView };
		StringBuilder shown = new StringBuilder();
		for (View panel : panels)
			shown.append(panel.getVisibility() == View.VISIBLE ? 'V' : '-');
		return shown.toString();
	}

	@Test
	public void navigationButtonsShowOnePanelEach() throws Exception {
		logIn();
		assertEquals("V---", panels());
		SmsApp.tap(main.m_u_alarmsButton);
		assertEquals("-V--", panels());
		SmsApp.tap(main.m_u_aboutButton);
		assertEquals("--V-", panels());
		SmsApp.tap(main.m_u_settingsButton);
		assertEquals("---V", panels());
		SmsApp.tap(main.m_u_videoButton);
		assertEquals("V---", panels());
	}

	@Test
	public void optionsMenuComesFromItsResource() throws Exception {
		logIn();
		Menu menu = new RoboMenu(main);
		// onCreatePanelMenu is called directly with a RoboMenu, because no real options panel is
		// opened here.
		assertTrue(main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
	}

	@Test
	public void aboutShowsTheServersBranding() throws Exception {
		logIn();
		assertEquals("Stand-in Security Ltd", main.m_u_companyText.getText().toString());
		assertEquals("www.example.com", main.m_u_companyWebText.getText().toString());
		assertEquals(View.VISIBLE, main.m_u_poweredByText.getVisibility());
		// The first server is stopped here before logIn replaces it, because @After stops only the
		// last one.
		SmsApp.leave();
		server.stop();

		logIn("website=", "hidePoweredBy=1");
		// An empty website shrinks its text to zero height instead of hiding it, while the company
		// name keeps a height.
		assertEquals(0, main.m_u_companyWebText.getLayoutParams().height);
		assertTrue(main.m_u_companyText.getLayoutParams().height != 0);
		assertEquals(View.INVISIBLE, main.m_u_poweredByText.getVisibility());
	}

	@Test
	public void alarmSettingsAreKeptAndAlertsOffTurnsSoundOff() throws Exception {
		logIn();
		assertFalse(main.m_u_showEventAlerts.isChecked() || main.m_u_playSound.isChecked());
		SmsApp.tap(main.m_u_showEventAlerts);
		SmsApp.tap(main.m_u_playSound);
		// Turning alerts off unticks and disables the sound box. Turning them on again enables the
		// box but leaves it unticked, so the sound is ticked once more below.
		SmsApp.tap(main.m_u_showEventAlerts);
		assertFalse(main.m_u_playSound.isChecked() || main.m_u_playSound.isEnabled());
		SmsApp.tap(main.m_u_showEventAlerts);
		assertTrue(main.m_u_playSound.isEnabled());
		SmsApp.tap(main.m_u_playSound);
		SmsApp.leave();

		// A new MainActivity built directly, with no login, must show both boxes ticked, read from
		// stored preferences.
		main = (MainActivity) SmsApp.show(Robolectric.buildActivity(MainActivity.class));
		assertTrue(main.m_u_showEventAlerts.isChecked() && main.m_u_playSound.isChecked());
	}

	@Test
	public void backAsksBeforeClosingEverything() throws Exception {
		logIn();
		// The fourth channel's low stream must be requested before closing, so closing happens
		// while video streams are running.
		server.waitFor("stream 4 low");
		SmsApp.tap(main.m_u_showEventAlerts);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to close the application?", shadowOf(ask).getMessage().toString());
		// The negative button keeps the app open.
		SmsApp.tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SmsApp.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
		// ShadowProcess records a kill of this process's own pid instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		SharedPreferences settings = main.getSharedPreferences(MainActivity.PREFS_ALARMS_NAME, 0);
		// ShowAlert was ticked before closing, and its value is kept under PREFS_ALARMS_NAME.
		assertTrue(settings.getBoolean("ShowAlert", false));
		// Closing clears the event manager's socket client reference and marks every video window
		// disconnected.
		assertNull(main.m_u_eventManager.m_u_socketClient);
		for (LiveVideoWindow window : main.m_u_application.m_u_windowArray)
			assertTrue(window.disconnected);
		// no frame left waiting to be drawn holds a capture loop
		for (int i = 0; i < 100 && SmsApp.capturing(); i++)
			Thread.sleep(20);
		// Capture threads may need time to see the disconnect, so the loop above polls for up to
		// 100 × 20 ms before this final check.
		assertFalse(SmsApp.capturing());
	}
}
