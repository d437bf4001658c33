/*
 * Holds one alarm for display: a camera ID, an event type, an already formatted time string and a
 * snapshot bitmap, each stored and returned by plain accessors with no checks or copying.
 */
package com.sv.sms;

import android.graphics.Bitmap;

/**
 * One alarm received from the server: its camera, type, formatted time and snapshot.
 */
public class EventDetail {

	/**
	 * Every field starts null and stays null until its setter runs, so readers must allow for a
	 * missing camera, type, time or image.
	 */
	private String m_u_cameraID = null;
	private String m_u_eventType = null;
	private String m_u_eventTimestamp = null;
	private Bitmap m_u_bitmap = null;

	public String getCameraID() {
		return m_u_cameraID;
	}

	public void setCameraID(String cameraID) {
		m_u_cameraID = cameraID;
	}

	public String getEventType() {
		return m_u_eventType;
	}

	public void setEventType(String eventType) {
		m_u_eventType = eventType;
	}

	public String getEventTimestamp() {
		return m_u_eventTimestamp;
	}

	public void setEventTimestamp(String eventTimestamp) {
		m_u_eventTimestamp = eventTimestamp;
	}

	public Bitmap getBitmap() {
		return m_u_bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		m_u_bitmap = bitmap;
	}
}
