/*
 * Reads and writes the fixed-size packet header through one reused buffer. readHeader fills the
 * buffer from the stream and decodes the four fields. sendHeader encodes the fields set earlier
 * and writes them. Because the buffer is shared and unsynchronised, one instance should not read
 * and send concurrently.
 */
package sgcc.nds.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sgcc.nds.util.common.Convertion;

/**
 * Packet header, little-endian: type (1 byte), total length including the header (4), crypt-load
 * (1), option (4).
 */
public class PacketHeader {
	private byte[] buf = new byte[PacketConst.PACKET_HEADER_LENGTH];

	private int type;
	private int length;
	private int cryptLoad;
	private int option;

	public void setPacketType(int type) {
		this.type = type;
	}

	public int getPacketType() {
		return type;
	}

	public void setPacketLength(int length) {
		this.length = length;
	}

	public int getPacketLength() {
		return length;
	}

	public void setPacketCryptLoad(int cryptLoad) {
		this.cryptLoad = cryptLoad;
	}

	public int getPacketCryptLoad() {
		return cryptLoad;
	}

	public void setPacketOption(int option) {
		this.option = option;
	}

	public int getPacketOption() {
		return option;
	}

	public void readHeader(InputStream in) throws IOException {
		// type and crypt-load are masked so they read as 0 to 255, and the two ints are taken from
		// offsets 1 and 6.
		PacketNet.readFully(in, buf, 0, PacketConst.PACKET_HEADER_LENGTH);
		type = buf[0] & 0xFF;
		length = Convertion.getInt(buf, 1);
		cryptLoad = buf[5] & 0xFF;
		option = Convertion.getInt(buf, 6);
	}

	public void sendHeader(OutputStream out) throws IOException {
		// Only the low byte of type and cryptLoad is sent, so values above 255 wrap.
		buf[0] = (byte) type;
		System.arraycopy(Convertion.IntToByteArray(length), 0, buf, 1, 4);
		buf[5] = (byte) cryptLoad;
		System.arraycopy(Convertion.IntToByteArray(option), 0, buf, 6, 4);
		out.write(buf, 0, PacketConst.PACKET_HEADER_LENGTH);
	}
}
