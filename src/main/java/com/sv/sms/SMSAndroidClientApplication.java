package com.sv.sms;

import android.app.Application;

import java.util.ArrayList;

/**
 * Process-wide state shared by the activity and the video windows. MainActivity rewrites the
 * layout, page counts and window array.
 */
public class SMSAndroidClientApplication extends Application {

	// Stream information
	public svServerStreamInfo[] m_u_streamInfo = null;

	// Number of columns.
	public int m_i_numCols = 2; // Default is 2X2 tiles
	/**
	 * m_i_numRows * m_i_numCols is the divisor in calculateNumPages, so neither may be zero.
	 * MainActivity sets them only to 1 or 2.
	 */
	public int m_i_numRows = 2;

	// Number of channels available.
	public int m_i_numChannels = 0;
	
	// Maximum number of channels.
	public int m_i_numMaxChannels = 0;
	
	// Maximum number of supported channels.
	public int m_i_numSupportedChannels = 0;
	
	// Number of pages for video.
	public int m_i_numVideoPages = 0;

	// Size of window/textview array.
	public int m_i_videoWindowArraySize = 0;

	// Index of the current video page.
	public int m_i_currentVideoPage = 0;

	// Login/Connect information of the streaming server
	public String m_u_ipAddress = "";
	public int m_i_portNumber = 0;
	public String m_u_userName = "";
	public String m_u_password = "";
	public String m_u_description;
	
	// Status
	public int m_i_loginStatus = 0;
	public String m_u_loginStatus = ""; 

	// For Events info
	public int m_i_latestIndex = 0;
	public int m_i_oldestIndex = 0;
	/**
	 * Used only as the starting capacity of m_recvdEvents. An ArrayList grows past it, so it does
	 * not cap the list size.
	 */
	public int MAX_EVENTS = 6;
	public ArrayList<EventDetail> m_recvdEvents;
	
	// View window array
	LiveVideoWindow[] m_u_windowArray = null;

	// For tab feature
	public int m_i_currentTab = 0; // 0 == live video page, 1 == alarm events
									// page
	
	// Max height of cameras on a page
	public int maxPageHeight = 0;
	
	// Max width of cameras on a page
	public int maxPageWidth = 0;
	
	// Version of the server to which the client is connected.
	public String m_s_serverVersion = "";
	
	public SMSAndroidClientApplication() {
		m_recvdEvents = new ArrayList<EventDetail>(MAX_EVENTS);
	}
}
