package com.sv.sms;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Performs one request and reply per connection and blocks the caller throughout.
 */
public class svMgrSocketClient {

	private Socket m_u_socket;


/**********************************************************************************************************
* Function: connectToServer
*
* Description: Connects to the specific host server and port number
*
* Parameters:
*           String   u_ipAddress - Ip Address of host
*           int      u_portNumber - Port Number.
*       u_request - Query to be given out
* Returns:     byte[] - the response payload, or null
************************************************************************************************************/
    public byte[] connectToServer(String u_ipAddress, int  u_portNumber,String u_request)
    {
    	// Requests are sent directly to the IP address via a port number.
    	byte[] u_reply=null;
		try {


			// Create the host address from an IP Address and a port number
			InetSocketAddress hostAddress = new InetSocketAddress(u_ipAddress, u_portNumber);

			// Create a Socket
			m_u_socket = new Socket();

			// Connect a the socket to the host and at the specified port number.
			try {
				// A connect failure is only printed. getOutputStream on the unconnected socket
				// then throws, and the method returns null.
				m_u_socket.connect(hostAddress);
			}
			catch (SocketException e) {
				System.out.println(e);
			}

			// Create an output stream for the socket. The output stream is used to send the request to the host
			OutputStream out = m_u_socket.getOutputStream();
			svMgrSocketCommon.writePacket(out, u_request);

			// Check for the response from the host
			u_reply = getResponse();
			// Close the output stream
			out.close();
		} catch (IOException | IllegalArgumentException e) {
			// a port out of range fails as a connection does
			System.out.println(e);
		}

		// This is null when no complete header or no positive length arrived, or when the port
		// is out of range or sending failed.
		return u_reply;
	}


/**********************************************************************************************************
* Function: disconnect
*
* Description: Closes the connection to the host server
************************************************************************************************************/
    public void disconnect() {
		try {
			// Must follow connectToServer. Without a socket this throws NullPointerException,
			// which is not caught here.
			m_u_socket.close();
			m_u_socket = null;
		} catch (IOException e) {
			System.out.println(e);
		}
	}

/**********************************************************************************************************
* Function: getResponse
*
* Description: Get the server response
*
* Returns:     byte[] - the response payload, or null
************************************************************************************************************/
	public byte[] getResponse() {

		byte[] u_reply=null;

		try {
			// The packet is a header followed by the payload
			byte[]	u_cPktHeader = null;
            long    responseLength;
			DataInputStream in=null;

			// Set SO_TIMEOUT for the socket. The thread gets blocked while retrieving a response from the server.
            try{
		       // Each read below blocks for at most 10 seconds. A timeout throws
		       // SocketTimeoutException, which is an IOException.
		       m_u_socket.setSoTimeout(10000);
            }
            catch (SocketException e) {
		           // keep the default timeout
            }
            u_cPktHeader = new byte[svMgrSocketCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH];

			// Create a data input stream to get the response from the server
			try {
				in = new DataInputStream(m_u_socket.getInputStream());
			} catch (IOException e) {
				// handled by the read below
			}

			// Read the response header from the server
			int respLen_read = 0 ;
			try {
				// A first read that returns fewer header bytes is completed here; the end of the
				// stream before the whole header throws, which returns null below. A first read of 0
				// or -1 returns null.
				if ((respLen_read = in.read(u_cPktHeader, 0, svMgrSocketCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH))
				    < svMgrSocketCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH)
                {
                       if(respLen_read > 0)
                       {
                    	  in.readFully(u_cPktHeader, respLen_read, (svMgrSocketCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH - respLen_read));
                    	  respLen_read = svMgrSocketCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH;

                       }
                       else
                       {
                           return null;
                       }
               }

			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// This also covers an IOException during the header read, which leaves the count
			// short.
			if(respLen_read < svMgrSocketCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH)
			{
				return null;
			}
			if((responseLength = svMgrSocketCommon.parsePktHeader(u_cPktHeader)) > 0)
            {
               if(responseLength > Integer.MAX_VALUE)
               {
                  return null;
               }
               ByteArrayOutputStream u_cPktData = new ByteArrayOutputStream();
               try
               {
                  readPayload(in, responseLength, u_cPktData);
               }
               finally
               {
                  // Runs even when readPayload throws. After a timeout or early end, the outer
                  // catch returns an array shorter than the announced length.
                  u_reply = u_cPktData.toByteArray();
               }

            }
            else
            {
               return null;
            }
			// Closing this stream also closes the socket, so each connection serves one exchange.
			in.close();
		} catch (IOException e) {
			// return what has been received so far
		}

		return u_reply;
	}

	private static void readPayload(DataInputStream in, long length, ByteArrayOutputStream out) throws IOException {
		byte[] chunk = new byte[8192];
		long remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, (int) Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
	}
}
