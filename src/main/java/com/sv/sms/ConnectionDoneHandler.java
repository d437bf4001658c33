/*
 * Calls showMainActivity on the LoginActivity in m_u_parent once a one-shot delay, restarted by
 * each sleep call, runs out.
 */
package com.sv.sms;

import android.os.Handler;
import android.os.Message;

class ConnectionDoneHandler extends Handler {
	public LoginActivity m_u_parent = null;
     @Override
     public void handleMessage(Message msg)
     {
    	 m_u_parent.showMainActivity();
     }

     public void sleep(long delayMillis)
     {
     	removeMessages(0);
     	sendMessageDelayed(obtainMessage(0), delayMillis);                       
     }

};
