/*
 * Parses incoming frames that use FD and FE as header and footer and carry no role byte. parse
 * takes the hex text between header and footer and splits it into length, command, type, data and
 * checksum. The frame is accepted only if the length equals getLength and the checksum matches the
 * sum encode would write.
 */
package com.ralvomex.zhipao.core.bt.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 只读的数据包
 * 
 */
public class RxPacket extends Packet {

	public RxPacket() {
		header = "FD";
		footer = "FE";
		noRole = true;
		System.err.println("====set header and footer");
	}

	/**
	 * 解析 FD DLC CMD TYPE DATA1 Data2 ... DataN CHK FE 格式的数据包
	 * 
	 * @param spack
	 *            十六进制字符串
	 */
	public static RxPacket parse(String spack) throws CommandParseException,
			DataLengthException {
		// Eight characters is the least that can hold a header, a footer and two more bytes; null
		// or shorter input fails before any matching.
		if (spack == null || spack.length() < 8)
			throw new DataLengthException();
		String pack = spack.toUpperCase();
		RxPacket retPacket = new RxPacket();
		// The header must begin the string and at least eight characters must lie before a footer;
		// any characters after the footer are ignored.
		Matcher mCmd = Pattern
				.compile(
						String.format(
								"^(%1$s(.{8,})%2$s).*$",
								new Object[] { retPacket.getHeader(),
										retPacket.getFooter() })).matcher(pack);
		String cmd, code, type, sdlc, sbcc, datastr;

		if (mCmd.matches()) {
			cmd = mCmd.group(2);

			System.out.println("data=" + cmd);

			try {
				sdlc = cmd.substring(0, 2); // 除掉头尾剩余数据的长度
				int dlc = Integer.valueOf(sdlc, 16);
				if (dlc <= 0)
					throw new DataLengthException();
				code = cmd.substring(2, 4);
				type = cmd.substring(4, 6);
				String data = cmd.substring(6);

				if (data.length() < 2) {
					throw new DataLengthException(); // 数据长度不能小于2
				}
				// The last two hex digits are the checksum and everything between type and
				// checksum is data. Example: FD05A10201A9FE gives length 05, command A1, type 02,
				// data [01] and checksum A9.
				sbcc = data.substring(data.length() - 2);
				datastr = data.substring(0, data.length() - 2);

				int codei = Integer.valueOf(code, 16);
				int typei = Integer.valueOf(type, 16);
				retPacket.setCommand(CommandType.fromCode(codei));
				retPacket.setType(typei);

				if (datastr != null && datastr.length() > 0) {
					if (datastr.length() % 2 != 0)
						throw new DataLengthException();
					List<Integer> datas = new ArrayList<Integer>();
					for (int i = 0; i < datastr.length() / 2; i++) {
						String s = datastr.substring(i * 2, i * 2 + 2);
						datas.add(Integer.valueOf(Integer.valueOf(s, 16)));
					}
					retPacket.setDatas(datas);
				}
				// The length and the checksum must be those Packet.encode writes for these bytes.
				int bcc = dlc + codei + typei;
				for (int i = 0; i < retPacket.getDataCount(); i++) {
					bcc += retPacket.getData(i);
				}
				// For the example above, getLength is 3+0+1+1 = 5, and 5+161+2+1 = 169 = 0xA9
				// matches the checksum, so the frame is accepted.
				if (dlc != retPacket.getLength())
					throw new DataLengthException();
				if ((bcc & 0xFF) != Integer.valueOf(sbcc, 16))
					throw new CommandParseException();

				return retPacket;
			} catch (Exception e) {
				e.printStackTrace();
				throw new CommandParseException();
			}
		}

		// Input that does not fit the header and footer pattern returns null rather than throwing,
		// so callers must check for null.
		return null;
	}

	@Override
	public String toString() {
		return "RxOrder [Header=" + header + ", Footer=" + footer + ", code="
				+ getCommand() + ", type=" + getType() + ", master="
				+ getRole() + ", datas=" + datas + "]";

	}
}
