/*
 * Calls LoginActivity.showLoginStatus after a delay; each sleep call cancels any pending message,
 * and m_u_parent must be set beforehand.
 */
package com.sv.sms;

import android.os.Handler;
import android.os.Message;

class LoginFailedHandler extends Handler {
	public LoginActivity m_u_parent = null; 
	@Override
    public void handleMessage(Message msg) {
    	m_u_parent.showLoginStatus();
    }
    public void sleep(long delayMillis){
    	removeMessages(0);
        sendMessageDelayed(obtainMessage(0), delayMillis);
    }
};
