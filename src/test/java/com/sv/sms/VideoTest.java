/*
 * Tests live video on the main screen with native graphics, so tiles really draw and their pixels
 * can be read. Each test logs in to a StandInServer with overrides. It follows server log lines
 * such as "stream N low" and PTZ commands while it inspects the pager's VideoView fragments and
 * the application's LiveVideoWindow array. A grid page holds four tiles. Tapping a tile switches
 * to a single-channel page at medium quality with PTZ controls, and tapping again returns to the
 * grid. Other tests cover PTZ stop on release or cancel, reconnecting after the server stops, and
 * freezing every tile while another panel shows.
 */
package com.sv.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {

	StandInServer server;
	MainActivity main;
	SMSAndroidClientApplication app;

	void logIn(String... overrides) throws Exception {
		server = new StandInServer(overrides);
		main = SmsApp.mainScreen(server);
		app = main.m_u_application;
	}

	@After
	public void stopServer() throws Exception {
		SmsApp.leave();
		server.stop();
	}

	/** the page that the video pager shows */
	VideoView shownPage() {
		// More than one VideoView can be added at once. The shown page is the one whose page index
		// equals the pager's current item.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f.isAdded() && ((VideoView) f).m_i_pageIndex == main.m_u_videoViewPager.getCurrentItem())
				return (VideoView) f;
		throw new AssertionError("no page shown");
	}

	/** the texts of the shown page's grid, once it shows the given title */
	List<String> shownTexts(String title) {
		// Child 0 of the grid is the page title, and waiting for the expected title avoids reading
		// a grid the pager has not yet switched to.
		SmsApp.waitUntil(() -> ((TextView) shownPage().m_u_container.getChildAt(0)).getText().toString().equals(title));
		List<String> texts = new ArrayList<String>();
		ViewGroup grid = shownPage().m_u_container;
		for (int i = 0; i < grid.getChildCount(); i++)
			if (grid.getChildAt(i) instanceof TextView)
				texts.add(((TextView) grid.getChildAt(i)).getText().toString());
		return texts;
	}

	static void touch(View view, int action) {
		// Both times are the current uptime and the point is 10,10; only the action differs
		// between events.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
	}

	/** draws the window and returns its pixel at x, y and, in texts, what it wrote */
	static int draw(View view, int x, int y, final List<String> texts) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// A Canvas subclass records each string passed to drawText and still draws it.
		view.draw(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float tx, float ty, Paint paint) {
				texts.add(text);
				super.drawText(text, tx, ty, paint);
			}
		});
		return bitmap.getPixel(x, y);
	}

	static void assertColour(int expected, int actual) {
		// Each colour channel may differ by less than 40, so near shades pass: rgb(190,60,40)
		// matches rgb(200,40,40) because the differences are 10, 20 and 0. The actual colour in
		// hex is the failure message.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	@Test
	public void liveVideoShowsPagesOfFourTilesStreamingTheShownPage() throws Exception {
		logIn();
		// The default config gives 6 channels, so there are 2 pages of 4 and channels 1 to 4 fill
		// page 1.
		assertEquals(List.of("Page 1 of 2", "Gate", "Lobby", "Parking", "Stairs"), shownTexts("Page 1 of 2"));
		server.waitFor("stream 4 low");
		LiveVideoWindow gate = app.m_u_windowArray[0], lobby = app.m_u_windowArray[1];
		SmsApp.waitUntil(() -> gate.displayDone && lobby.displayDone);
		// the stand-in paints channel 1 red and channel 2 green
		assertColour(Color.rgb(200, 40, 40), draw(gate, 5, 80, new ArrayList<String>()));
		assertColour(Color.rgb(40, 160, 60), draw(lobby, 5, 80, new ArrayList<String>()));

		main.m_u_videoViewPager.setCurrentItem(1);
		// Page 2 holds the last two channels, and its two empty tiles read No Video.
		assertEquals(List.of("Page 2 of 2", "Store", "Yard", "No Video", "No Video"), shownTexts("Page 2 of 2"));
		server.waitFor("stream 6 low");
		SmsApp.waitUntil(() -> app.m_u_windowArray[5].displayDone);
		// Channel 1's low stream has still been requested only once, after the switch to page 2.
		assertEquals(1, server.count("stream 1 low"));
	}

	@Test
	public void ptzButtonsSendTheirCommandAndStopOnRelease() throws Exception {
		logIn();
		server.waitFor("stream 1 low");
		// Tapping the first tile switches to its single-channel page, which the server sees as a
		// medium-quality request for channel 1.
		tap(app.m_u_windowArray[0]);
		server.waitFor("stream 1 medium");
		// With 6 channels the single view has 6 pages, one per channel.
		shownTexts("Page 1 of 6");
		VideoView page = shownPage();
		View[] buttons = { page.m_u_ptzLeft, page.m_u_ptzRight, page.m_u_ptzUp, page.m_u_ptzDown, page.m_u_ptzZoomIn, page.m_u_ptzZoomOut };
		// commands runs parallel to buttons; each entry is the number and name the server logs, so
		// left sends 2 MoveL.
		String[] commands = { "2 MoveL", "3 MoveR", "4 MoveU", "5 MoveD", "11 ZoomIn", "12 ZoomOut" };
		for (int i = 0; i < buttons.length; i++) {
			touch(buttons[i], MotionEvent.ACTION_DOWN);
			server.waitFor("ptz channel 1 command " + commands[i]);
			touch(buttons[i], MotionEvent.ACTION_UP);
			// Each button adds two Stops, one on release and one on cancel, so after button i's
			// release 2i+1 Stops have been logged: 1 after left, 3 after right.
			final int stops = 2 * i + 1;
			SmsApp.waitUntil(() -> server.count("ptz channel 1 command 26 Stop") == stops);
			// a touch that the system cancels stops too
			touch(buttons[i], MotionEvent.ACTION_DOWN);
			touch(buttons[i], MotionEvent.ACTION_CANCEL);
			SmsApp.waitUntil(() -> server.count("ptz channel 1 command 26 Stop") == stops + 1);
		}
	}

	@Test
	public void silentTileShowsReconnectingAndConnectsAgain() throws Exception {
		logIn();
		LiveVideoWindow gate = app.m_u_windowArray[0];
		SmsApp.waitUntil(() -> gate.displayDone);
		// Stopping the server ends every stream the client has open.
		server.stop();
		// the end of each stream ends its capture loop, well before the 10 s watchdog
		for (int i = 0; i < 100 && SmsApp.capturing(); i++)
			SmsApp.run(20);
		assertFalse(SmsApp.capturing());
		// After 10 s of looper time, the only text the silent tile draws is the reconnecting
		// message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		List<String> texts = new ArrayList<String>();
		draw(gate, 5, 5, texts);
		assertEquals(List.of("Reconnecting...."), texts);

		// The server is started on the same port, so the address the client already has still
		// reaches it.
		server.start(server.port);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		server.waitFor("stream 1 low");
		SmsApp.waitUntil(() -> !gate.reconnecting && gate.displayDone);
		// Once reconnected, the tile draws channel 1's red again.
		assertColour(Color.rgb(200, 40, 40), draw(gate, 5, 80, new ArrayList<String>()));
	}

	@Test
	public void tapShowsChannelAloneWithPtzAndTapReturnsToThePageHoldingIt() throws Exception {
		// Ten channels with channel 6 marked PTZ give 3 grid pages, and page 2 holds channels 5 to
		// 8.
		logIn("channels=1,2,3,4,5,6,7,8,9,10", "user.mobile.channels=1,2,3,4,5,6,7,8,9,10", "channel.6.ptz=1");
		main.m_u_videoViewPager.setCurrentItem(1);
		shownTexts("Page 2 of 3");
		server.waitFor("stream 6 low");
		// windowArray index 5 is channel 6, the second tile on page 2.
		tap(app.m_u_windowArray[5]);
		server.waitFor("stream 6 medium");
		// The single view numbers its pages by channel, so channel 6 is Page 6 of 10.
		assertEquals(List.of("Page 6 of 10", "Yard"), shownTexts("Page 6 of 10"));
		assertEquals(View.VISIBLE, shownPage().m_u_ptzView.getVisibility());

		tap(app.m_u_windowArray[5]);
		// A second tap returns to the grid page that holds channel 6, page 2, not page 1.
		assertEquals(List.of("Page 2 of 3", "Store", "Yard", "Camera 7", "Camera 8"), shownTexts("Page 2 of 3"));
		assertEquals(1, main.m_u_videoViewPager.getCurrentItem());
		// Back on the grid, channel 6 is requested at low quality a second time.
		SmsApp.waitUntil(() -> server.count("stream 6 low") == 2);
		assertEquals(View.INVISIBLE, shownPage().m_u_ptzView.getVisibility());
	}

	@Test
	public void leavingVideoPausesEveryTileAndReturningResumes() throws Exception {
		logIn();
		LiveVideoWindow gate = app.m_u_windowArray[0];
		SmsApp.waitUntil(() -> gate.displayDone);
		SmsApp.tap(main.m_u_alarmsButton);
		// The 600 ms wait lets the pause take effect before the frame is sampled.
		SmsApp.run(600);
		Bitmap paused = gate.currentBitmap;
		SmsApp.run(1000);
		// assertSame shows that no new Bitmap replaced the tile's frame during one more second.
		assertSame(paused, gate.currentBitmap);
		for (LiveVideoWindow window : app.m_u_windowArray)
			assertTrue(window.videoCapture == null || !window.videoCapture.m_b_continueRecvFrame);

		SmsApp.tap(main.m_u_videoButton);
		// Back on video a new frame object appears, which shows the tile resumed.
		SmsApp.waitUntil(() -> gate.currentBitmap != paused);
	}
}
