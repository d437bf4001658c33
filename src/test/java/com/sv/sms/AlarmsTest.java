/*
 * Tests the alarms feature end to end. Each test logs in to a StandInServer process, has that
 * server's console raise alarms, and checks what the main screen shows. The @Before step waits
 * until the server logs the alarm-notification request, so the subscription exists before any
 * alarm is raised. The alarm helper waits on the list's row count rather than on the server,
 * because rows reach the list through the main looper. The tests cover list order and row content,
 * the alert dialog and its sound, and reconnecting after the alarm stream drops.
 */
package com.sv.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	StandInServer server;
	MainActivity main;

	@Before
	public void logIn() throws Exception {
		server = new StandInServer();
		main = SmsApp.mainScreen(server);
		// The server's log line is the only sign shown here that the client has subscribed; the
		// tests raise alarms only after it appears.
		server.waitFor("request setalarmnotifications");
	}

	@After
	public void stopServer() throws Exception {
		// The client is paused first so it closes its connections, and only then is the server
		// process destroyed and awaited.
		SmsApp.leave();
		server.stop();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** raises an alarm on the server and waits until the alarms list holds that many rows */
	ListView alarm(String channelID, String name, int rows) throws Exception {
		server.alarm(channelID, name);
		// rows is the total count expected after this alarm, not an increment, so a test's second
		// alarm passes 2.
		SmsApp.waitUntil(() -> main.m_u_alarmsPageAdapter.m_u_alarmsView.getCount() == rows);
		// run(100) sleeps and then idles the looper for 100 ms more, so work queued after the
		// count changed can run before the caller reads the list.
		SmsApp.run(100);
		return main.m_u_alarmsPageAdapter.m_u_alarmsView;
	}

	@Test
	public void alarmsAreListedNewestFirstWithTimeAndImage() throws Exception {
		SmsApp.tap(main.m_u_alarmsButton);
		// Before any alarm the empty-list placeholder is visible; the placeholder turns invisible
		// once rows exist.
		assertEquals(View.VISIBLE, main.m_u_alarmsPageAdapter.m_u_noEventsView.getVisibility());
		alarm("1", "Motion", 1);
		ListView list = alarm("3", "Tamper", 2);
		assertEquals(View.INVISIBLE, main.m_u_alarmsPageAdapter.m_u_noEventsView.getVisibility());
		// The list shows the newest alarm first, so Tamper on channel 3, raised second, is at
		// position 0 and Motion on channel 1 is at position 1.
		String[][] expected = { { "Type: Tamper", "CameraID: 3" }, { "Type: Motion", "CameraID: 1" } };
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected[i][0], text(row, R.id.toptext));
			assertEquals(expected[i][1], text(row, R.id.middletext));
			// The time must be two digits, a dash, three word characters, a dash, four digits,
			// then three colon-separated pairs of digits; the actual text is the failure message.
			assertTrue(text(row, R.id.bottomtext), text(row, R.id.bottomtext).matches("\\d\\d-\\w{3}-\\d{4}:\\d\\d:\\d\\d:\\d\\d"));
			BitmapDrawable image = (BitmapDrawable) ((ImageView) row.findViewById(R.id.eventImageView)).getDrawable();
			// Only the snapshot's width is checked, 160 pixels; its height and pixels are not.
			assertEquals(160, image.getBitmap().getWidth());
		}
	}

	@Test
	public void alertsOffShowNoDialog() throws Exception {
		alarm("2", "Motion", 1);
		// The latest dialog is null if none was ever made; alerts start off, and either case
		// passes.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** the alert sound was started, and may have played to its end */
	boolean soundPlayed() {
		// State comes from Robolectric's shadow. PLAYBACK_COMPLETED counts too, because the 400 ms
		// sound registered in SmsApp may already have ended.
		State state = shadowOf(main.m_u_mediaPlayer).getState();
		return state == State.STARTED || state == State.PLAYBACK_COMPLETED;
	}

	@Test
	public void alertPopsUpWithSoundAndShowsTheVideo() throws Exception {
		// as on a device, the player refuses a call in the wrong state
		shadowOf(main.m_u_mediaPlayer).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		// A one-element array lets the lambda increment a counter that it could not reassign as a
		// local.
		int[] ends = { 0 };
		main.m_u_mediaPlayer.setOnCompletionListener(player -> ends[0]++);
		// Order matters: the settings panel opens first, then alerts go on, then sound, because
		// the sound box is disabled while alerts are off.
		SmsApp.tap(main.m_u_settingsButton);
		SmsApp.tap(main.m_u_showEventAlerts);
		SmsApp.tap(main.m_u_playSound);
		alarm("3", "Tamper", 1);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Alarm Source : 3", text(alert.getWindow().getDecorView(), R.id.txtViewEventCamId));
		assertEquals("Alarm Type : Tamper", text(alert.getWindow().getDecorView(), R.id.txtViewEventType));
		assertTrue(text(alert.getWindow().getDecorView(), R.id.txtViewEventTime).startsWith("Alarm Time : "));
		assertTrue(soundPlayed());
		// the sound plays to its end, and the next alert plays it again
		SmsApp.run(500);
		alarm("3", "Motion", 2);
		SmsApp.run(500);
		// One completion per alert shows that the second alert started the sound again after the
		// first had finished.
		assertEquals(2, ends[0]);
		SmsApp.tap(alert.findViewById(R.id.buttonDismiss));
		assertFalse(alert.isShowing());
		// Dismiss leaves the player STOPPED, not merely paused or still started.
		assertEquals(State.STOPPED, shadowOf(main.m_u_mediaPlayer).getState());

		alarm("3", "Intrusion", 3);
		// The same Dialog object shows again for the third alarm, so the alert is reused rather
		// than built anew.
		assertTrue(alert.isShowing());
		assertTrue(soundPlayed());
		SmsApp.tap(alert.findViewById(R.id.buttonShowVideo));
		assertFalse(alert.isShowing());
		assertEquals(View.VISIBLE, main.m_u_videoViewPager.getVisibility());
		assertEquals(View.INVISIBLE, main.m_u_settingsView.getVisibility());
		// Show Video makes the client request the alarm's channel 3 at medium quality, as the
		// server logs.
		server.waitFor("stream 3 medium");
		// Item 2 is the zero-based pager position that this test expects to show channel 3.
		assertEquals(2, main.m_u_videoViewPager.getCurrentItem());
	}

	@Test
	public void droppedAlarmStreamConnectsAgain() throws Exception {
		// restart destroys the server process and starts it on the same port, which drops the
		// client's alarm connection.
		server.restart();
		// the screen keeps running while the stream is connected again
		long slowest = 0;
		// The loop runs at most 1000 steps of 20 ms, about 20 s, and ends once the client has
		// subscribed a second time.
		for (int i = 0; i < 1000 && server.count("request setalarmnotifications") < 2; i++) {
			long start = System.nanoTime();
			SmsApp.run(20);
			slowest = Math.max(slowest, System.nanoTime() - start);
		}
		assertEquals(2, server.count("request setalarmnotifications"));
		// No single 20 ms step may take a second or more, so reconnecting does not hold up the
		// main looper; the message reports the slowest step in ms.
		assertTrue(slowest / 1000000 + " ms", slowest < 1000000000L);
		// a stream that stays quiet after it is connected again is kept
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// The real-time sleep gives the socket threads a chance to act on anything the idle step
		// posted.
		Thread.sleep(500);
		ListView list = alarm("4", "Motion", 1);
		assertEquals("CameraID: 4", text(list.getAdapter().getView(0, null, list), R.id.middletext));
	}
}
