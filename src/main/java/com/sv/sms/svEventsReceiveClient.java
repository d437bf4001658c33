package com.sv.sms;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Holds one socket to the server. A background thread reads framed packets (header, then payload)
 * and hands each one to EventsManager.newEventRecvd. The text "Disconnected" marks the end of the
 * stream.
 */
public class svEventsReceiveClient
{
	String           m_u_ipAddress			= "";
	// Reference to the port number of the Server
	int	         	 m_i_portNumber 		= 0;
	boolean          m_b_applicationClosing = false;

	Socket               m_u_socket      = null;

	EventsManager  		 m_u_eventsManager			= null;
	String  			 m_u_request				= "";

	byte[]				 m_u_cPktHeader 			= new byte[svMgrSocketCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH];

    // chars received from the server.
	byte[]      		 m_u_responseChar 		 	   = null;
	long				 m_l_lenAlloc			   	   = 0;
	
	int 				 m_i_recvBuffSize			   = 0;


    public int connectAndRequestAlarms(String ipAddress, int portNumber, String request, EventsManager parent)
    {
    	m_u_eventsManager			= parent;
    	m_u_ipAddress				= ipAddress;
    	m_i_portNumber				= portNumber;

    	try
    	{
		    m_b_applicationClosing = false;
			InetSocketAddress hostAddress = new InetSocketAddress(m_u_ipAddress, m_i_portNumber);

			// Create a Socket
			m_u_socket = new Socket();
			
			if(m_u_socket != null)
			{
				// Connect the socket to the host and at the specified port number
				m_u_socket.connect(hostAddress);

				// Set SO_KEEPALIVE option to see whether the connection is alive or not
				m_u_socket.setKeepAlive(true);
				
				m_u_request = request;
				
				// This starts at 10240 bytes. getResponse raises it when a packet announces a
				// larger length.
				m_i_recvBuffSize = 10*1024;
				
				// Verify that the socket is connected.
				if (m_u_socket.isConnected())
				{
					m_u_socket.setReceiveBufferSize(m_i_recvBuffSize);
					
					// Receiving runs on its own thread, so this method returns 1 as soon as the
					// thread starts. Later failures reach the caller only through newEventRecvd.
					new Thread()
	    			{
	    				@Override
	    				public void run()
	    				{
	    					// Send the request and receive events on a background thread
							try {
								receiveEvents(m_u_eventsManager, m_u_request);
							} catch (IOException e) {
								e.printStackTrace();
							}
	    				}
	    			}.start();
				}
			}
    	}
    	catch(Exception ex)
    	{
    		// Any failure while resolving, connecting or setting options lands here. No receive
    		// thread has been started at this point.
    		return -1;
    	}

    	return 1;
    }

	
    
    public void disconnect()
    {
    	try
		{
    		//Stop looking for updates.
    		m_u_socket.close();

			// The receive loop checks this flag before each read, so it ends after its current
			// read returns. The caller is then held for five seconds.
			m_b_applicationClosing = true;
			Thread.sleep(5000);			
					
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
    
    
    /**********************************************************************************************************
     * Function: receiveEvents
     *
     * Description: The method will send a request to the server and listen for the responses
     *              until the application is closing or the connection is lost.
     *
     * Parameters:
     *              EventsManager parent  - receiver of the events
     *              String        request - Request to be processed
     ***********************************************************************************************************/
	public void  receiveEvents(EventsManager parent, String request) throws IOException {
		DataInputStream in=null;
		OutputStream out=null;
		try{
			out=m_u_socket.getOutputStream();
			svMgrSocketCommon.writePacket(out, request);
			
			in = new DataInputStream(m_u_socket.getInputStream());		
			// This reads the reply to the request. It is not passed to parent; only later packets
			// are.
			getResponse(in);
			
		}
		catch (IOException e) {
			// Either stream may not be open yet. The failure is reported once, and nothing is read.
			parent.newEventRecvd(parent,"Disconnected");
			if(out != null) out.close();
			if(in != null) in.close();
			e.printStackTrace();
			return;
		}				
		
		// Continue monitoring while return code is okay
		try{												
			while (!m_b_applicationClosing)
			{
				// Read in the response from the server
				String response = getResponse(in);
				// The match is case-insensitive, and 13 is the length of "</svresponse>". For
				// example, "<svResponse>a</svResponse>" plus leftover bytes is cut just after the
				// closing tag.
				if(response.toLowerCase().indexOf("</svresponse>") != -1){
						response = response.substring(0,response.toLowerCase().indexOf("</svresponse>")+13);
				}
				// An empty string means the header gave a length of zero or less. Nothing is
				// forwarded for it.
				if(response.length() != 0)
				{
					parent.newEventRecvd(parent,response);
				}
				// getResponse returns this text after any read error, once the stream is already
				// closed. It is forwarded first, then the loop ends.
				if(response.compareTo("Disconnected") == 0)
				{
					in.close();
					return;
				}
			}
			
		}	
		catch (Exception e) {				
			try {
				in.close();
			} catch (IOException e1) {
				Log.v("SMSClient","receiveEvents--"+e1.getMessage()); 
				e1.printStackTrace();
			}
			parent.newEventRecvd(parent,"Disconnected");
		}				
	}

	/**********************************************************************************************************
	 * Function: getResponse
	 *
	 * Description: Get the server response
	 *
	 * Parameters:
	 *              DataInputStream           in
	 *
	 * Returns:     String
	 ***********************************************************************************************************/
	
	public String getResponse(DataInputStream in) throws IOException
	{
		// Reads one packet. It returns "" when the header length is zero or less, and
		// "Disconnected" after any error, closing the stream first.
		long responseLength;
		try{
					for(int i=0;i<svMgrSocketCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH;i++)
						m_u_cPktHeader[i] = 0;
					Log.v("SMSClient","Get Event read start");
					// A header that arrives in parts is read whole. The end of the stream is an error,
					// so a dropped stream ends as "Disconnected".
					in.readFully(m_u_cPktHeader, 0, svMgrSocketCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH);//blocking call
					responseLength = svMgrSocketCommon.parsePktHeader(m_u_cPktHeader);
					if(responseLength <= 0) return "";
					// The length is later cast to int for the array size, so larger values cannot
					// be held.
					if(responseLength > Integer.MAX_VALUE)
						throw new IOException("Packet length out of range: " + responseLength);
					
					// The receive buffer grows to the largest packet seen so far and never
					// shrinks.
					if( m_i_recvBuffSize <  responseLength)
					{
						m_i_recvBuffSize = (int) responseLength;
						m_u_socket.setReceiveBufferSize(m_i_recvBuffSize);
					}
					
					// Stop once the whole payload is read or the stream has ended
					ByteArrayOutputStream payload = new ByteArrayOutputStream();
					readPayload(in, responseLength, payload);//blocking call
					byte[] received = payload.toByteArray();
					
					// The array is reused and only reallocated for a longer packet. After a
					// 100-byte packet, a 40-byte packet fills bytes 0 to 39 and leaves bytes 40 to
					// 99 from the earlier packet; the string below takes only this packet's bytes.
					if(m_u_responseChar == null || m_l_lenAlloc < responseLength )
					{
						m_u_responseChar = new byte[(int) responseLength];
						m_l_lenAlloc = responseLength;
					}
					System.arraycopy(received, 0, m_u_responseChar, 0, received.length);
					
					// The last payload byte is overwritten with 0 and treated as the terminator.
					// The string still contains that 0 character.
					m_u_responseChar[(int) (responseLength-1)] = 0;
					

						
					String response = new String(m_u_responseChar, 0, (int) responseLength);
					
					Log.v("SMSClient",response);

					return response;						
			}
		catch(Exception e) {				// Error occured
				Log.v("SMSClient","getResponse "+e.getMessage());
				in.close();
				return "Disconnected";
			}

			
	}

	/**
	 * Reads exactly length bytes, since one read may return fewer. For example, 20000 bytes arrive
	 * as reads of at most 8192, 8192 and 3616. Reaching end of stream first throws EOFException.
	 */
	private static void readPayload(DataInputStream in, long length, ByteArrayOutputStream out) throws IOException
	{
		byte[] chunk = new byte[8192];
		long remaining = length;
		while (remaining > 0)
		{
			int n = in.read(chunk, 0, (int) Math.min(chunk.length, remaining));
			if (n < 0)
				throw new EOFException();
			out.write(chunk, 0, n);
			remaining -= n;
		}
	}

	
	
}
