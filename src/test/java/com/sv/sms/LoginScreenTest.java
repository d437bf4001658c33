/*
 * Tests the login screen on its own: the defaults it shows on start, what a login stores in shared
 * preferences, the IP field's input filter, the port-forwarding panel and cancel. Only one test
 * taps OK. It points the TCP port at a port that a probe socket has just released, and then checks
 * on a second login screen what the first one stored. Views are driven directly with performClick
 * and setText, without SmsApp.tap, so the looper is not idled between steps.
 */
package com.sv.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	static String text(LoginActivity login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsVersionAndDefaults() {
		LoginActivity login = SmsApp.openLogin();
		assertEquals("Version : 13.11.25.01", text(login, R.id.TextViewVersion));
		assertEquals("127.0.0.1", text(login, R.id.EditTextIP));
		// ports and defaults are parallel arrays: entry i of one belongs to entry i of the other,
		// so EditTCPPort1 defaults to 5500.
		int[] ports = { R.id.EditRTCPPort, R.id.EditHTTPPort, R.id.EditRTPPort, R.id.EditRTSPPort, R.id.EditTCPPort1 };
		String[] defaults = { "20001", "9900", "20000", "1024", "5500" };
		for (int i = 0; i < ports.length; i++)
			assertEquals(defaults[i], text(login, ports[i]));
	}

	@Test
	public void loginSavesSettingsAndKeepsUserOnlyWhileRemembered() throws Exception {
		int closedPort;
		// Port 0 makes the OS pick a free port. Closing the probe at once leaves a port number
		// that nothing in this test listens on.
		try (ServerSocket probe = new ServerSocket(0)) {
			closedPort = probe.getLocalPort();
		}
		LoginActivity login = SmsApp.openLogin();
		// Port forwarding must be ticked before the port fields take input; the panel test shows
		// they are disabled otherwise.
		login.findViewById(R.id.enablePortFwd).performClick();
		SmsApp.type(login, R.id.EditTCPPort1, String.valueOf(closedPort));
		SmsApp.type(login, R.id.EditRTSPPort, "1554");
		login.findViewById(R.id.ButtonPortFwdDone).performClick();
		SmsApp.type(login, R.id.EditTextIP, "127.0.0.2");
		SmsApp.type(login, R.id.EditUser, "mobile");
		SmsApp.type(login, R.id.EditPassword, "secret");
		login.findViewById(R.id.rememberLogin).performClick();
		login.findViewById(R.id.buttonOK).performClick();
		// next waits for whatever activity the login screen starts and builds it; the result is
		// not needed here.
		SmsApp.next(login);

		// A fresh login screen shows what the first one stored: IP, user, password and both edited
		// ports.
		LoginActivity again = SmsApp.openLogin();
		assertEquals("127.0.0.2", text(again, R.id.EditTextIP));
		assertEquals("mobile", text(again, R.id.EditUser));
		assertEquals("secret", text(again, R.id.EditPassword));
		assertEquals("1554", text(again, R.id.EditRTSPPort));
		assertEquals(String.valueOf(closedPort), text(again, R.id.EditTCPPort1));
		// With forwarding stored as on, the edit-ports button is visible at start, the same state
		// as after Done in the panel test.
		assertEquals(View.VISIBLE, again.findViewById(R.id.ButtonEditPorts).getVisibility());

		// Unticking remember and logging in again must remove the stored user and password while
		// the IP stays stored.
		again.findViewById(R.id.rememberLogin).performClick();
		again.findViewById(R.id.buttonOK).performClick();
		SmsApp.next(again);
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = again.getSharedPreferences(LoginActivity.PREFS_NAME, 0);
		assertFalse(settings.contains("UserName") || settings.contains("Password"));
		assertEquals("127.0.0.2", settings.getString("IPAddress", null));
	}

	@Test
	public void ipFieldTakesOnlyDottedAddressesUpTo255() {
		EditText ip = (EditText) SmsApp.openLogin().findViewById(R.id.EditTextIP);
		ip.setText("");
		Editable typed = ip.getText();
		// Appending one character at a time makes the field's filter judge each keystroke against
		// the text so far, as typing would.
		for (char c : "127.0.a0.-2551.255..1.9.9".toCharArray())
			typed.append(c);
		// refused: the letter, the minus, a fourth digit in a part and all after the fourth part
		assertEquals("127.0.0.255", ip.getText().toString());
		// A whole text that breaks the rule is refused outright: 300 is above 255, so the field
		// ends up empty rather than keeping its old text.
		ip.setText("300.1");
		assertEquals("", ip.getText().toString());
		// A partial address of two parts is accepted as it is, so the filter does not require four
		// parts.
		ip.setText("127.0");
		assertEquals("127.0", ip.getText().toString());
	}

	@Test
	public void portForwardingPanelOpensClosesAndLocksPorts() {
		LoginActivity login = SmsApp.openLogin();
		View loginPanel = login.findViewById(R.id.loginLayout), portPanel = login.findViewById(R.id.PortFrwdLayout);
		View editPorts = login.findViewById(R.id.ButtonEditPorts), port = login.findViewById(R.id.EditTCPPort1);
		// At start the port panel and its edit button are both hidden.
		assertEquals(View.GONE, portPanel.getVisibility());
		assertEquals(View.GONE, editPorts.getVisibility());

		login.findViewById(R.id.enablePortFwd).performClick();
		assertEquals(View.VISIBLE, portPanel.getVisibility());
		assertEquals(View.GONE, loginPanel.getVisibility());
		// Ticking forwarding opens the port panel in place of the login panel and enables the port
		// fields.
		assertTrue(port.isEnabled());

		login.findViewById(R.id.ButtonPortFwdDone).performClick();
		assertEquals(View.VISIBLE, loginPanel.getVisibility());
		assertEquals(View.GONE, portPanel.getVisibility());
		assertEquals(View.VISIBLE, editPorts.getVisibility());

		// After Done, the edit button opens the panel again while forwarding stays ticked.
		editPorts.performClick();
		assertEquals(View.VISIBLE, portPanel.getVisibility());
		login.findViewById(R.id.ButtonPortFwdDone).performClick();

		// Unticking forwarding hides the edit button and disables the port fields again.
		login.findViewById(R.id.enablePortFwd).performClick();
		assertEquals(View.GONE, editPorts.getVisibility());
		assertFalse(port.isEnabled());
	}

	@Test
	public void cancelClosesLoginScreen() {
		LoginActivity login = SmsApp.openLogin();
		login.findViewById(R.id.buttonCancel).performClick();
		// Cancel finishes the activity, which Robolectric reports through isFinishing.
		assertTrue(login.isFinishing());
	}
}
