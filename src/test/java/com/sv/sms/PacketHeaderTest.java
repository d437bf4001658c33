/*
 * Tests the packet framing in svMgrSocketCommon and the reading side in svEventsReceiveClient. A
 * header is 10 bytes: the four marker characters, three bytes that are zero for these lengths, and
 * the length as three bytes, high byte first. Parsing returns that length, or -1 when the marker
 * does not match.
 */
package com.sv.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketHeaderTest {

	@Test
	public void headerCarriesMarkerAndThreeByteLength() {
		byte[] header = svMgrSocketCommon.createPacketHeader(null, 0x01022C);
		assertArrayEquals(new byte[] { 'S', 'V', 'C', 'S', 0, 0, 0, 0x01, 0x02, 0x2C }, header);
		assertEquals(0x01022C, svMgrSocketCommon.parsePktHeader(header));
		// The largest three-byte length, 0xFFFFFF, survives a round trip.
		assertEquals(0xFFFFFF, svMgrSocketCommon.parsePktHeader(svMgrSocketCommon.createPacketHeader(null, 0xFFFFFF)));
		// Changing only the third marker byte to X is enough to make parsing return -1.
		header[2] = 'X';
		assertEquals(-1, svMgrSocketCommon.parsePktHeader(header));
	}

	@Test
	public void alarmPacketArrivingInPiecesIsReadWhole() throws Exception {
		byte[] xml = "<svResponse>alarm</svResponse>\0".getBytes();
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(svMgrSocketCommon.createPacketHeader(null, xml.length));
		packet.write(xml);
		// the network hands over three bytes at a time
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.toByteArray()) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 3));
			}
		});
		svEventsReceiveClient client = new svEventsReceiveClient();
		client.m_u_socket = new Socket();
		// The trailing NUL of the body comes back as part of the returned string.
		assertEquals("<svResponse>alarm</svResponse>\0", client.getResponse(in));
	}
}
