package com.sv.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PacketHeaderTest {

	@Test
	public void headerCarriesMarkerAndThreeByteLength() {
		byte[] header = svMgrSocketCommon.createPacketHeader(null, 0x01022C);
		assertArrayEquals(new byte[] { 'S', 'V', 'C', 'S', 0, 0, 0, 0x01, 0x02, 0x2C }, header);
		assertEquals(0x01022C, svMgrSocketCommon.parsePktHeader(header));
		assertEquals(0xFFFFFF, svMgrSocketCommon.parsePktHeader(svMgrSocketCommon.createPacketHeader(null, 0xFFFFFF)));
		header[2] = 'X';
		assertEquals(-1, svMgrSocketCommon.parsePktHeader(header));
	}
}
