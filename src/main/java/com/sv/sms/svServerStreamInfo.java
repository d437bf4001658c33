/*
 * Holds one channel's details: identifiers, names, recording drive, support and PTZ flags, and
 * live and recording sizes.
 */
package com.sv.sms;

public class svServerStreamInfo {
	
    boolean m_b_supportedChannel;
  	
	boolean m_b_ptzCamera;
	
	public String m_c_channelID;
	
	public String m_c_channelType;
	public String m_c_recordingDrive;
	public String m_c_channelName;
	public String m_c_channelDescr;
	
	int m_i_width;
	int m_i_height;
	int m_i_recWidth;
	int m_i_recHeight;

}
