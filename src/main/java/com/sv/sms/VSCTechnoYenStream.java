/*
 * Streams live video for one camera channel from a server over TCP, and sends pan/tilt/zoom
 * commands over a second socket to the same address. connectToCamera parses the target, opens the
 * sockets and sends an XML request for a low- or medium-resolution feed. It then starts a thread
 * running captureVideoFrames, which reads length-prefixed packets and hands each one to the
 * LiveVideoWindow. Volatile flags let other threads pause or resume that loop, or end it through
 * disconnect. Each PTZ method starts a short thread that calls the synchronized
 * createAndSendPTZCommand.
 */
package com.sv.sms;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class VSCTechnoYenStream {
	String						m_u_ipAddress;
	String						m_u_userName;				// User Name
	int							m_i_portNumber;
	String						m_u_cameraID; 	// Camera ID
	/**
	 * Set by disconnect and checked by the reading loop before each header and again before each
	 * frame is delivered.
	 */
	volatile boolean			m_b_cameraClosing;
	Socket 						m_u_socket; 
	Socket 						m_u_ptzSocket;	
	/**
	 * When false, the reading loop stops reading and polls this flag every 100 ms; the socket
	 * stays open meanwhile.
	 */
	volatile boolean			m_b_continueRecvFrame;
	LiveVideoWindow				m_u_liveVideoWindow;
	/**
	 * Frame buffer reused across packets; it only grows, and m_l_videoFrameLen holds its capacity,
	 * including 2048 bytes of slack.
	 */
	byte[]						m_u_videoFrame;
	long						m_l_videoFrameLen;
	/**
	 * Starts at 10 KB and is raised to fit the largest packet seen so far.
	 */
	int							m_i_recvBuffSize; 			// Socket receive buffer size
	
	public VSCTechnoYenStream()
	{
		m_u_ipAddress = "";
		m_u_userName = "";
		m_i_portNumber = 0;
		m_u_cameraID = "";
		m_b_cameraClosing = false;
		m_u_socket = null;
		m_u_ptzSocket = null;
		m_b_continueRecvFrame = true;
		m_u_liveVideoWindow = null;
		m_u_videoFrame = null;
		m_l_videoFrameLen = 0;
		m_i_recvBuffSize = 10 * 1024;
	}

	/**
	 * Returns -1 if URLData has fewer than three colon-separated parts or an IOException occurs,
	 * and 1 otherwise, even when the socket never reports connected. A port that is not a number
	 * throws NumberFormatException to the caller. For example, "host:3:5000" gives camera ID "3"
	 * and port 5000.
	 */
	public int connectToCamera(String UserName, String URLData, LiveVideoWindow liveVideoWindow, boolean medRes)
	{
		m_b_cameraClosing = false;
		m_u_liveVideoWindow = liveVideoWindow;
			
		// URLData is "ip:cameraId:port"
		String []Tokens = URLData.split(":");
		if(Tokens.length < 3)
			return -1;

		m_u_userName = UserName;
		m_u_ipAddress = Tokens[0];
		m_u_cameraID = Tokens[1];
		m_i_portNumber = Integer.parseInt(Tokens[2]);

		// medRes false selects the low-resolution request ID, and true selects the medium one.
		String requestHeader = (!medRes ? "<svRequest><svRequestID>" + 
								svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_LOW_RES :
								"<svRequest><svRequestID>" + 
								svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_MED_RES);

		String Command = requestHeader + "</svRequestID>" 
				+ "<svRequestParam>" + m_u_cameraID + "</svRequestParam>" + "<svRequestData/></svRequest>";
		
			
		OutputStream dataOutputStream = null;

		try {
			// Connect to the camera
			InetSocketAddress deviceAddress = new InetSocketAddress(m_u_ipAddress, m_i_portNumber);

			// The PTZ socket is opened only for PTZ cameras; otherwise it stays null and
			// createAndSendPTZCommand sends nothing.
			if(m_u_liveVideoWindow.streamInfo.m_b_ptzCamera){
				m_u_ptzSocket = new Socket();
				if(m_u_ptzSocket != null)
				{
					m_u_ptzSocket.connect(deviceAddress);
				}
			}
			m_u_socket = new Socket(); 
			if(m_u_socket != null)
			{
				m_u_socket.connect(deviceAddress);
				if(m_u_socket.isConnected())
			    {
					m_u_socket.setReceiveBufferSize(m_i_recvBuffSize);
					dataOutputStream = m_u_socket.getOutputStream();
					if(dataOutputStream != null)
					{
						//	Send the XML request to the server
						svMgrSocketCommon.writePacket(dataOutputStream, Command);

					
						// Reading runs on its own thread, so connectToCamera returns as soon as
						// the request has been written.
						Thread t = new Thread() {
						    public void run() {
						    	captureVideoFrames(m_u_liveVideoWindow);
						    }
						};
						
						t.start();
					}
			    }			
			}
		}
		catch (IOException e) {
			Log.v("SMSClient", "connectToCamera--" + e.getMessage());
			e.printStackTrace(); 
			return -1;
		}
		
		return 1;
	}

	
	public void captureVideoFrames(LiveVideoWindow videoWindow)
	{
    	DataInputStream inputStream;
    	// disconnect() may null m_u_socket from another thread; once closed, this one throws
    	Socket socket = m_u_socket;

    	try
		{
			if(socket == null)
				return;
		
			if(socket.isConnected())
			{
				inputStream = new DataInputStream(socket.getInputStream());
			}
			else
			{
				Log.v("smsclient", "captureVideoFrames- Socket not connected");
				return;
			}

			// Every packet begins with a fixed-length header, from which parsePktHeader yields the
			// payload length.
			byte[] pktBuffer = new byte[svMgrSocketCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH];
	      	for(;;)
	      	{	 
	      		if(m_b_cameraClosing){
    				inputStream.close();
    				break;
    			}

	      		// Check if frame recv disabled
	      		if(!m_b_continueRecvFrame){
	      			try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Log.v("sms client", "Capture Frame Return0" + m_u_cameraID);
						break;
					}
	      			continue;
	      		}
	      		
		      	try
		      	{
	      			// a header in parts is read whole; the end of the stream throws and ends the loop
	      			inputStream.readFully(pktBuffer, 0, svMgrSocketCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH);
		        }
		        catch (IOException e){
					Log.v("sms client", "Capture Frame Return1" + m_u_cameraID);
					break;
		        }
				long packetLength = svMgrSocketCommon.parsePktHeader(pktBuffer);
				// The bound keeps packetLength + 2048 within int range, so the casts below cannot
				// overflow.
				if(packetLength > Integer.MAX_VALUE - 2048)
				{
					Log.v("sms client", "Capture Frame Return4" + m_u_cameraID);
					break;
				}
				// A zero or negative length means a header with no payload, and the loop goes on
				// to read the next header.
				if(packetLength > 0)
				{
					// A first 30000-byte packet allocates 32048 bytes; a later 31000-byte packet
					// reuses that buffer, while a 40000-byte one replaces it with 42048 bytes.
					if(m_u_videoFrame == null || m_l_videoFrameLen < packetLength)
					{
						m_u_videoFrame = new byte[(int)packetLength+2048];
						m_l_videoFrameLen = packetLength + 2048;
					}
					if(m_i_recvBuffSize < packetLength)
					{
						m_i_recvBuffSize = (int)packetLength+2048;
						socket.setReceiveBufferSize(m_i_recvBuffSize);
					}
					try{
						// the end of the stream inside a frame throws and ends the loop
						inputStream.readFully(m_u_videoFrame, 0, (int)packetLength);
					}catch(IOException e){
						Log.v("sms client", "Capture Frame Return2" + m_u_cameraID);
						break;
					}

					// The same array goes to the window every time, and the next packet overwrites
					// it.
					if(m_u_videoFrame != null)
					{
						if(!m_b_cameraClosing)
							videoWindow.newFrameRecvd(m_u_videoFrame, (int)packetLength);
						else
						{
							Log.v("sms client", "Capture Frame Return3" + m_u_cameraID);
							break;
						}
					}
				}
		    } 
		}
		catch (IOException e) {
			Log.v("SMSClient", "captureVideoFrames--" + e.getMessage());
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Setting the flag first makes the reading loop stop. Closing the socket makes a readFully
	 * that is blocked in that loop throw. This call blocks its caller for one second after the
	 * video socket closes.
	 */
	void disconnect()
	{
		m_b_cameraClosing = true;
		 
		try{
	        if(m_u_socket != null){
	        	m_u_socket.close();
		        m_u_socket = null;
		        Log.v("smsclient", m_u_cameraID + " Disconnected"); 
	            try{
	            	Thread.sleep(1000);    
	            }catch(InterruptedException e){e.printStackTrace();} 
		    }
	        if(m_u_ptzSocket != null){
	            m_u_ptzSocket.close();
	            m_u_ptzSocket = null;
	            Log.v("smsclient", m_u_cameraID + " PTZ socket Disconnected"); 
	        }
		}catch(IOException ioex){
			Log.v("SMSClient", "captureVideoFrames--" + ioex.getMessage());
			ioex.printStackTrace();
		}
	}

	void stopReceivingFrames()
	{
		m_b_continueRecvFrame = false;
	}

	void startReceivingFrames()
	{
		m_b_continueRecvFrame = true;
	}
	/**
	 * Each PTZ call starts a new thread, so the network write never runs on the caller's thread.
	 */
	public void ptzLeft(){
		
		Thread t = new Thread() {
		    public void run() {
		    	createAndSendPTZCommand(svMgrSocketCommon.eVSCCameraControl.eVSCCameraControlMoveL);
		    }
		};
		
		t.start();
	}

	public void ptzRight(){
		
		Thread t = new Thread() {
		    public void run() {
		    	createAndSendPTZCommand(svMgrSocketCommon.eVSCCameraControl.eVSCCameraControlMoveR);
		    }
		};
		
		t.start();
	}
	public void ptzUp(){
		
		Thread t = new Thread() {
		    public void run() {
		    	createAndSendPTZCommand(svMgrSocketCommon.eVSCCameraControl.eVSCCameraControlMoveU);
		    }
		};
		
		t.start();
	}
	public void ptzDown(){
		
		Thread t = new Thread() {
		    public void run() {
		    	createAndSendPTZCommand(svMgrSocketCommon.eVSCCameraControl.eVSCCameraControlMoveD);
		    }
		};
		
		t.start();
	}
	public void ptzZoomIn(){
		
		Thread t = new Thread() {
		    public void run() {
		    	createAndSendPTZCommand(svMgrSocketCommon.eVSCCameraControl.eVSCCameraControlZoomIn);
		    }
		};
		
		t.start();
	}
	public void ptzZoomOut(){
		
		Thread t = new Thread() {
		    public void run() {
		    	createAndSendPTZCommand(svMgrSocketCommon.eVSCCameraControl.eVSCCameraControlZoomOut);
		    }
		};
		
		t.start();

	}
	/**
	 * Sent when a PTZ button is released or its touch is cancelled, ending the motion that was
	 * started on press.
	 */
	public void ptzStop(){
		
		Thread t = new Thread() {
		    public void run() {
		    	createAndSendPTZCommand(svMgrSocketCommon.eVSCCameraControl.eVSCCameraControlPTZStop);
		    }
		};
		
		t.start();

	}
	
	/**
	 * Synchronized so that commands from the separate per-call threads are written one at a time.
	 * The command number is the enum constant's ordinal, so reordering the enum changes what is
	 * sent. Errors are printed and swallowed.
	 */
	private synchronized void createAndSendPTZCommand(svMgrSocketCommon.eVSCCameraControl controlType)
	{
		// Create an XML for ptz command
		String Command = "<svRequest><svRequestID>" + 
						svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_CAMERA_PTZ_COMMAND_2
						+ "</svRequestID>" + "<svRequestData>"
						+ "<" + svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_USER_NAME + ">" 
						+ m_u_userName + "</" + svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_USER_NAME + ">" 
						+ "<svChannelID>" + m_u_cameraID + "</svChannelID>"
						+ "<svPTZCommand>" + controlType.ordinal() + "</svPTZCommand>"
						+ "</svRequestData>" + "</svRequest>";
		
		OutputStream dataOutputStream = null;
		try {
			if(m_u_ptzSocket != null)
			{
				dataOutputStream = m_u_ptzSocket.getOutputStream();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			
		}
		if(dataOutputStream != null)
		{
			//	Send the PTZ command to the server
			try {
				svMgrSocketCommon.writePacket(dataOutputStream, Command);
			} catch (IOException e) {
				e.printStackTrace();
			}
				
		}
				
	}
}
