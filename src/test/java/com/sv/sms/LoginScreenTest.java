package com.sv.sms;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Test
	public void startShowsVersionAndDefaults() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("Version : 13.11.25.01", ((TextView) login.findViewById(R.id.TextViewVersion)).getText().toString());
		assertEquals("127.0.0.1", ((EditText) login.findViewById(R.id.EditTextIP)).getText().toString());
		assertEquals("20001", ((EditText) login.findViewById(R.id.EditRTCPPort)).getText().toString());
		assertEquals("5500", ((EditText) login.findViewById(R.id.EditTCPPort1)).getText().toString());
	}
}
