/*
 * Checks TxPacket.encode and RxPacket.parse against fixed hex frames. In the frames shown,
 * outgoing ones run FB, length, command, type, data, role, checksum, FC, and incoming ones FD,
 * length, command, type, data, checksum, FE with no role. The length counts the bytes from itself
 * through the checksum. Parse returns null for wrong framing but throws for bad length, digits or
 * checksum.
 */
package com.ralvomex.zhipao.core.bt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

/** The machine's wire protocol: frames the app writes and frames it parses. */
public class PacketTest {

	private static TxPacket packet(CommandType command, TypeCode type, DeviceRole role, Integer... data) {
		TxPacket packet = new TxPacket();
		packet.setCommand(command);
		packet.setType(type.getValue());
		packet.setRole(role);
		packet.addAllData(Arrays.asList(data));
		return packet;
	}

	@Test
	public void encodesRequestsWithLengthRoleAndChecksum() {
		// The checksum is the byte sum from length to role: 05+A0+00+01 = A6, and the length 05
		// counts those four bytes plus the checksum.
		assertEquals("FB05A00001A6FC", packet(CommandType.GET_INFO, TypeCode.TYPE_INFO_DEVICE, DeviceRole.MASTER).encode());
		assertEquals("FB05A20101A9FC", packet(CommandType.CONTROL, TypeCode.TYPE_CONTROL_START, DeviceRole.MASTER).encode());
		assertEquals("FB05A20401ACFC", packet(CommandType.CONTROL, TypeCode.TYPE_CONTROL_STOP, DeviceRole.MASTER).encode());
		// speed 6.0 km/h (60) and incline 3
		assertEquals("FB07A102013C03EAFC",
				packet(CommandType.GET_STATE, TypeCode.TYPE_STATE_RUNNING, DeviceRole.MASTER, 60, 3).encode());
		// a slave poll carries role 00, which adds nothing to the checksum
		assertEquals("FB05A10000A6FC", packet(CommandType.GET_STATE, TypeCode.TYPE_STATE_IDLE, DeviceRole.SLAVE).encode());
	}

	@Test
	public void parsesMachineReports() throws Exception {
		// RUNNING: target 6.0, current 6.0, inclines 3/3, 0 min 7 s, 0.12 km, 1.5 kcal, pulse 0
		RxPacket running = RxPacket.parse("fd10a1023c3c0303000007000c000f0053fe");
		assertEquals(CommandType.GET_STATE, running.getCommand());
		assertEquals(TypeCode.TYPE_STATE_RUNNING.getValue(), running.getType());
		assertEquals(12, running.getDataCount());
		assertEquals(60, running.getData(1));
		assertEquals(7, running.getData(6));
		assertEquals(0x0c, running.getData(8));
		assertEquals(0x0f, running.getData(10));
		// out of range reads as 0
		assertEquals(0, running.getData(12));

		// Incoming frames have no role byte: 05+A1+01+03 = AA.
		RxPacket prepare = RxPacket.parse("FD05A10103AAFE");
		assertEquals(TypeCode.TYPE_STATE_PREPARE.getValue(), prepare.getType());
		assertEquals(3, prepare.getData(0));

		RxPacket info = RxPacket.parse("FD06A0000201A9FE");
		assertEquals(CommandType.GET_INFO, info.getCommand());
		assertEquals(1, info.getData(1));

		// no data bytes, only the checksum
		assertEquals(0, RxPacket.parse("FD04A100A5FE").getDataCount());
		// an unknown command gives a null command, not a failure
		assertNull(RxPacket.parse("FD04B100B5FE").getCommand());
	}

	@Test
	public void rejectsMalformedFrames() throws Exception {
		// not framed FD...FE: no packet
		assertNull(RxPacket.parse("FB05A00001A6FC"));
		// too short to hold a frame
		assertThrows(DataLengthException.class, () -> RxPacket.parse("FD04"));
		// an odd number of data digits
		assertThrows(CommandParseException.class, () -> RxPacket.parse("FD05A1010AA0FFE"));
		// a zero length byte
		assertThrows(CommandParseException.class, () -> RxPacket.parse("FD00A10000FE"));
		// PREPARE 3 s with its data byte corrupted on the link: the checksum no longer adds up
		assertThrows(CommandParseException.class, () -> RxPacket.parse("FD05A10104AAFE"));
		// a length byte that disagrees with the data (the checksum adds up)
		assertThrows(CommandParseException.class, () -> RxPacket.parse("FD06A10103ABFE"));
	}
}
