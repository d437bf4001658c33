/*
 * Keeps an alarm-notification request open to the server and stores each alarm it reports. The
 * constructor sends the request on a worker thread and arms a watchdog Handler that runs on a
 * HandlerThread of its own. Each real event restarts the watchdog for 10 minutes. An empty or
 * "Disconnected" message, or a timer that runs out, makes the watchdog call reconnect, which drops
 * the socket and sends the request again. Each parsed alarm fetches its image over a separate
 * short-lived connection, is written into the application's circular event list, and is handed to
 * MainActivity.updateEventsCallback.
 */
package com.sv.sms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EventsManager {
	svEventsReceiveClient m_u_socketClient = null;
	SMSAndroidClientApplication  m_u_application = null;
	MainActivity		m_u_parent = null;
	/**
	 * Set by reconnect and cleared only when a real event arrives.
	 */
	public boolean		m_b_reconnecting = false;
	/**
	 * Field initializers run before the constructor body, so the watchdog exists when the
	 * constructor arms it. Each instance starts its own HandlerThread.
	 */
	private ReconnectHandler  mReconnectHandler = new ReconnectHandler(reconnectLooper());
	
	public EventsManager (SMSAndroidClientApplication m_u_application, MainActivity m_u_parent)
	{
		this.m_u_application = m_u_application;
		this.m_u_parent = m_u_parent;
		m_u_socketClient = new svEventsReceiveClient();
		// The request is made on a new thread, so the constructor returns without waiting on the
		// connection.
		Thread thread = new Thread() {
			public void run()
			{
				requestEventsThread(m_u_socketClient, EventsManager.this.m_u_application);
			}
		};
		thread.start();
		// If no event arrives within the first 10 minutes, the watchdog calls reconnect.
		mReconnectHandler.sleep(600000);	
	}
	
	/**
	 * Reached from the watchdog's handleMessage. It reuses the same m_u_socketClient after
	 * disconnecting it.
	 */
	public void reconnect() throws InterruptedException
	{
		m_b_reconnecting = true;
		//try to reconnect
		m_u_socketClient.disconnect();
		// ReconnectHandler runs on a thread of its own, so this 5 s sleep blocks no screen.
		Thread.sleep(5000);
		// After a reconnect the watchdog is shortened to 10 s, so a failed attempt is retried
		// soon; requestEventsThread sets it back to 10 minutes once the stream is connected.
		mReconnectHandler.sleep(10000);
		Thread thread = new Thread() {
			public void run()
			{
				requestEventsThread(m_u_socketClient, m_u_application);
			}
		};
		thread.start();
	}

	/**
	 * The watchdog's own thread: reconnect() waits for seconds, which must not hold up the UI
	 * thread.
	 */
	private static Looper reconnectLooper()
	{
		// getLooper waits until the new thread has prepared its Looper, so the Handler can be
		// built straight away.
		HandlerThread thread = new HandlerThread("EventsReconnect");
		thread.start();
		return thread.getLooper();
	}
    /**
     * Builds the alarm-notification request as XML text, a root holding the alarm-notification
     * request id and an empty data element, and passes it with the stored address, the port and
     * this manager to the stream client.
     */
    public void requestEventsThread(svEventsReceiveClient eventsClient, SMSAndroidClientApplication m_u_application)
    {
    	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
      	try {
      		dBuilder = dbFactory.newDocumentBuilder();
    	} catch (ParserConfigurationException e1) {
    		e1.printStackTrace();
    	}
    	Document doc = dBuilder.newDocument();
    	Element rootElement = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_BASE_XML_STR_REQUEST);
    	Element idElement = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_ID);
	    	idElement.appendChild(doc.createTextNode(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_REQUEST_ALARM_NOTIFICATIONS));
    	rootElement.appendChild(idElement);
    	Element dataElement = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_DATA);
    	rootElement.appendChild(dataElement);
    	doc.appendChild(rootElement);
    	TransformerFactory transFactory = TransformerFactory.newInstance();
    	Transformer transformer = null;
    	try {
    		transformer = transFactory.newTransformer();
    	} catch (TransformerConfigurationException e) {
    		e.printStackTrace();
    	    return;
    	}
    	transformer.setOutputProperty(OutputKeys.METHOD, "xml");
    	transformer.setOutputProperty(OutputKeys.INDENT, "no");
    	transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(2));
    	
    	// The serialized document element becomes the request string sent below.
    	StringWriter buffer = new StringWriter();
    	Result output = new StreamResult(buffer);
    	Source input = new DOMSource(doc.getDocumentElement());
    	try {
    		transformer.transform(input, output);
    	} catch (TransformerException e2) {}
    	
    	// Once connected, a drop is reported as "Disconnected", so a quiet stream is kept for the
    	// full 10 minutes.
    	if(eventsClient.connectAndRequestAlarms(m_u_application.m_u_ipAddress, m_u_application.m_i_portNumber, buffer.toString(), this) == 1)
    		mReconnectHandler.sleep(600000);
    }
    
    /**
     * eventsMgr is used only to reach the stored event list. The index fields are read through
     * this manager's own m_u_application.
     */
    public void newEventRecvd(EventsManager eventsMgr,String eventXml)
    {
        XmlPullParserFactory pullParserFactory;
        // The watchdog is re-armed at 100 ms, so reconnect runs almost at once on the watchdog
        // thread.
        if(eventXml .length()<=0 || eventXml.compareTo("Disconnected")==0)
        {
        	mReconnectHandler.sleep(100);
        	return; //No data from server
        }
        m_b_reconnecting = false;
        mReconnectHandler.sleep(600000);
        EventDetail newEvent = new EventDetail();
        try {
        	pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(eventXml));
            int eventType = parser.getEventType();
            String eventTimestamp = "";
            // The loop checks the event type read on the previous pass. getName is non-null only
            // on start and end tags, so text and other events match none of the branches.
            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                eventType = parser.getEventType();
                if (svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_TIME_STAMP.equals(parser.getName())) {
                	// nextText leaves the parser on the element's end tag, and the parser.next()
                	// below then moves past it.
                	eventTimestamp = parser.nextText();
                	//get a SimpleDateFormat with the correct pattern
                	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                	try {
						Date alarmTimestamp = df.parse(eventTimestamp);
						
						//get the SimpleDateFormat with the final format. 
						df = new SimpleDateFormat("dd-MMM-yyyy:HH:mm:ss");
						// If parsing fails, the event keeps no timestamp, but eventTimestamp still
						// holds the raw text used for the image request.
						newEvent.setEventTimestamp(df.format(alarmTimestamp));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				else if (svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_NAME.equals(parser.getName())) {
					newEvent.setEventType(parser.nextText());
				}
				else if (svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_CHANNEL_ID.equals(parser.getName())) {
					// The image request uses the type and timestamp read so far. They are filled
					// only if the name and timestamp tags come before the channel tag in the XML.
					newEvent.setCameraID(parser.nextText());
					byte[] alarmImageArray = reqestAlarmImage(newEvent.getCameraID(), newEvent.getEventType(), eventTimestamp);
					if(alarmImageArray != null && alarmImageArray.length>0)
					{
						// decodeByteArray returns null for bytes it cannot decode, so the event
						// can end up with a null bitmap.
						Bitmap bitmap = BitmapFactory.decodeByteArray(alarmImageArray, 0, alarmImageArray.length);
						newEvent.setBitmap(bitmap);
					}
				}
                try {
				  // An XmlPullParserException here or above reaches the outer catch. The event is
				  // then neither stored nor passed to the activity.
				  parser.next();
				} catch (IOException e) {
				  e.printStackTrace();
				}   
            }
            
            // The list works as a ring. For example, with MAX_EVENTS of 3, the first three events
            // are added at slots 0, 1 and 2. The index then wraps to 0, and the fourth event
            // replaces slot 0 through set.
            if(eventsMgr.m_u_application.m_recvdEvents.size() > m_u_application.m_i_oldestIndex)
            	eventsMgr.m_u_application.m_recvdEvents.set(m_u_application.m_i_oldestIndex, newEvent);
            else
  	    		eventsMgr.m_u_application.m_recvdEvents.add(m_u_application.m_i_oldestIndex, newEvent); //add new one
     	    // latestIndex marks the slot just written, before oldestIndex moves on to the slot
     	    // that is overwritten next.
     	    m_u_application.m_i_latestIndex = m_u_application.m_i_oldestIndex;
	    	m_u_application.m_i_oldestIndex++;
            if(m_u_application.m_i_oldestIndex >= m_u_application.MAX_EVENTS)
            	m_u_application.m_i_oldestIndex = 0;
            m_u_parent.updateEventsCallback(newEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }
    

    /**
     * Sends one request per image over its own connection and returns the bytes received. Any
     * exception makes it return null.
     */
    public byte[] reqestAlarmImage(String alarmCamID, String alarmType, String alarmTimestamp)
    {
        try {
        	
        	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = null;
          	try {
          		dBuilder = dbFactory.newDocumentBuilder();
        	} catch (ParserConfigurationException e1) {
        		e1.printStackTrace();
        	}
        	Document doc = dBuilder.newDocument();
        	Element rootElement = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_BASE_XML_STR_REQUEST);
        	Element idElement = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_ID);
	    	idElement.appendChild(doc.createTextNode(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_GET_ALARM_IMAGE));
        	rootElement.appendChild(idElement);
	    	Element dataElement = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_DATA);
	    	
	    	// The data children reuse the tag names that the alarm XML carries: channel id, then
	    	// name, then timestamp.
	    	Element cameraIdElement = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_CHANNEL_ID);
	    		cameraIdElement.appendChild(doc.createTextNode(alarmCamID));
	    	dataElement.appendChild(cameraIdElement);

	    	Element alarmTypeElement = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_NAME);
	    		alarmTypeElement.appendChild(doc.createTextNode(alarmType));
	    	dataElement.appendChild(alarmTypeElement);

	    	Element timeStampElement = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_TIME_STAMP);
	    		timeStampElement.appendChild(doc.createTextNode(alarmTimestamp));
	    	dataElement.appendChild(timeStampElement);
    		
    		
        	rootElement.appendChild(dataElement);
        	doc.appendChild(rootElement);
        	TransformerFactory transFactory = TransformerFactory.newInstance();
        	Transformer transformer = null;
        	try {
        		transformer = transFactory.newTransformer();
        	} catch (TransformerConfigurationException e) {
        		e.printStackTrace();
        	    return null;
        	}
        	transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        	transformer.setOutputProperty(OutputKeys.INDENT, "no");
        	transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(2));
        	
        	StringWriter buffer = new StringWriter();
        	Result output = new StreamResult(buffer);
        	Source input = new DOMSource(doc.getDocumentElement());
        	try {
        		transformer.transform(input, output);
        	} catch (TransformerException e2) {}
        	
        	// This is a separate client from m_u_socketClient, created and disconnected on every
        	// call.
        	svMgrSocketClient svClient = new svMgrSocketClient();
        	byte[] alarmImageArray = svClient.connectToServer(m_u_application.m_u_ipAddress, m_u_application.m_i_portNumber, buffer.toString());
        	svClient.disconnect();
            return alarmImageArray;
    
        } catch (Exception e) {
        }
        return null;
    }
    
	public void disconnect()
	{
		// Ends the watchdog's thread first, so the drop below schedules no reconnect.
		mReconnectHandler.getLooper().quit();
		// Nulling the field makes a second disconnect call skip this block.
		if(m_u_socketClient != null)
		{
			m_u_socketClient.disconnect();
			m_u_socketClient = null;
		}
		// Drops any pending watchdog message.
		if(mReconnectHandler != null)
			mReconnectHandler.removeMessages(0);
		
	}
	
	/**
	 * Uses only message what 0, so at most one watchdog timer is pending at a time.
	 */
	class ReconnectHandler extends Handler {
		ReconnectHandler(Looper looper)
		{
			super(looper);
		}

        /**
         * Each call cancels the pending timer and starts a new one. With an event arriving every
         * minute, the 10-minute timer keeps being pushed back and never fires.
         */
        public void sleep(long delayMillis)
        {
        	removeMessages(0);
        	sendMessageDelayed(obtainMessage(0), delayMillis);                       
        }

        /**
         * Runs on the EventsReconnect thread, so reconnect's wait and its new request thread start
         * from there.
         */
        @Override
        public void handleMessage(Message msg)
        {
        	try {
				reconnect();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
	};
}
