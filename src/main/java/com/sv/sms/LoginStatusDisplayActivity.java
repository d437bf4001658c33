/*
 * Shows the result of a login held in the application object. A status of zero or below shows the
 * login status layout with m_u_loginStatus as the message, left as laid out when it is null, and
 * an OK button that closes the screen. A positive status instead opens MainActivity and finishes
 * this activity at once.
 */
package com.sv.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LoginStatusDisplayActivity extends Activity {
	SMSAndroidClientApplication	application = null;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginstatus_layout);
        application = (SMSAndroidClientApplication) getApplicationContext();

        if(application.m_i_loginStatus <= 0) {        
		    Button	buttonClose = (Button)findViewById(R.id.okButton);
		    buttonClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
		    });
		    TextView textViewStatus = (TextView)findViewById(R.id.textViewStatus);
		    if(application.m_u_loginStatus != null)
		    	textViewStatus.setText(application.m_u_loginStatus);		    
        } else {
        	Intent viewer = new Intent(this, MainActivity.class);
        	startActivity(viewer);
        	finish();
        }
    }
}
