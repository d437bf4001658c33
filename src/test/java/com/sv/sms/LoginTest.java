/*
 * Logs in against StandInServer processes built from the shipped config plus overrides, and checks
 * the outcome. A successful login fills the application's channel table and branding and opens the
 * main screen. Each failure leads to LoginStatusDisplayActivity, whose reason text is read and
 * whose OK button must close it. @After pauses the app and stops only the server the field holds
 * last, so a test that replaces the server stops the previous one itself.
 */
package com.sv.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	StandInServer server;

	@After
	public void stopServer() throws Exception {
		SmsApp.leave();
		server.stop();
	}

	@Test
	public void loginLoadsChannelsAndBrandingAndOpensMainScreen() throws Exception {
		// a name and password of more bytes than characters
		server = new StandInServer("users=José", "user.José.password=café", "user.José.privilege=Smartphone Client",
				"user.José.channels=1,3,2,3,6", "company=Acme Watch");
		MainActivity main = (MainActivity) SmsApp.logIn(SmsApp.openLogin(), server, "José", "café");
		SMSAndroidClientApplication app = main.m_u_application;
		// The channel list 1,3,2,3,6 gives 4 channels in first-seen order, 1, 3, 2, 6: the
		// repeated 3 is dropped and the server's order is kept.
		assertEquals(4, app.m_i_numChannels);
		String[] names = { "Gate", "Parking", "Lobby", "Yard" };
		boolean[] ptz = { true, true, false, false };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], app.m_u_streamInfo[i].m_c_channelName);
			assertEquals(ptz[i], app.m_u_streamInfo[i].m_b_ptzCamera);
		}
		assertEquals("Back yard", app.m_u_streamInfo[3].m_c_channelDescr);
		assertEquals(640, app.m_u_streamInfo[3].m_i_width);
		// The company name lands in a static field of svMgrSocketCommon, which every part of the
		// process shares.
		assertEquals("Acme Watch", svMgrSocketCommon.SV_SMS_COMPANY_NAME);
		SharedPreferences settings = main.getSharedPreferences(LoginActivity.PREFS_NAME, 0);
		// The port typed for the login is stored as TCPPort1. No user name is stored, because
		// SmsApp.logIn never ticks remember.
		assertEquals(String.valueOf(server.port), settings.getString("TCPPort1", null));
		assertFalse(settings.contains("UserName"));
	}

	/** logs in and returns the reason the status screen shows, after checking its button closes it */
	String refusal(String user, String password) {
		return reason(SmsApp.logIn(SmsApp.openLogin(), server, user, password));
	}

	static String reason(Activity status) {
		assertTrue(status instanceof LoginStatusDisplayActivity);
		String reason = ((TextView) status.findViewById(R.id.textViewStatus)).getText().toString();
		// The reason is read before OK is tapped, because OK must finish the status screen.
		status.findViewById(R.id.okButton).performClick();
		assertTrue(status.isFinishing());
		return reason;
	}

	@Test
	public void failedLoginsShowWhy() throws Exception {
		server = new StandInServer();
		assertEquals("Login to server failed.\nInvalid user name or password", refusal("mobile", "wrong"));
		// Only part of this reason is checked, so the full text may carry more.
		assertTrue(refusal("operator", "operator").contains("Only the users with 'Smartphone Client' previlege can login."));
		assertTrue(refusal("nochannels", "nochannels").startsWith("There are no channels available for this user."));
		// With the server stopped, nothing listens on its port and the connection itself fails.
		server.stop();
		assertTrue(refusal("mobile", "mobile").startsWith("Login to server failed.\nCould not connect to server."));
		// An empty port and 70000, which is above the 65535 limit for TCP ports, end in the same
		// connect failure as a port with no listener.
		for (String port : new String[] { "", "70000" }) {
			Activity status = SmsApp.logIn(SmsApp.openLogin(), "127.0.0.1", port, "mobile", "mobile");
			assertTrue(reason(status).startsWith("Login to server failed.\nCould not connect to server."));
		}

		// a server that sends part of a header and closes
		try (ServerSocket half = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread() {
				public void run() {
					try (Socket s = half.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						byte[] header = new byte[10];
						in.readFully(header);
						// The thread reads the client's first request whole: a 10-byte header,
						// then as many body bytes as parsePktHeader finds in it.
						in.readFully(new byte[svMgrSocketCommon.parsePktHeader(header)]);
						// Only the first 4 of the 10 header bytes are sent back before the socket
						// closes, so the client's read ends partway through a header.
						s.getOutputStream().write(header, 0, 4);
					} catch (Exception e) {
						// the client went away
					}
				}
			}.start();
			Activity status = SmsApp.logIn(SmsApp.openLogin(), "127.0.0.1", String.valueOf(half.getLocalPort()), "mobile", "mobile");
			assertTrue(reason(status).startsWith("Login to server failed.\nCould not connect to server."));
		}

		// A server that reports a different version string makes the login fail as a version
		// mismatch.
		server = new StandInServer("version=MobileClient-01-00-00");
		assertTrue(refusal("mobile", "mobile").startsWith("Version not matching with server."));
	}
}
