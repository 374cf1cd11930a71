/*
 * Frames messages on a stream pair as a 10-byte header followed by a body, optionally encrypting
 * outgoing bodies and decrypting incoming ones through one Crypt instance. When either direction
 * is encrypted, the constructor first runs a handshake with the peer, and every later encrypt or
 * decrypt depends on the key it derives. Receiving takes two calls in order: readPacketHeader,
 * then readMessage. One PacketHeader object is reused for every send and receive, so its fields
 * carry over between calls.
 */
package sgcc.nds.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sgcc.nds.util.net.crypt.Crypt;
import sgcc.nds.util.net.crypt.CryptException;

public class PacketNet {
	private PacketHeader header;

	private Crypt crypt = null;
	private boolean send_encrypt; // 发送数据包是否加密
	private boolean recv_decrypt; // 接收数据包是否解密

	/**
	 * Reusable receive buffer of 49142 bytes (PACKET_DEFAULT_SIZE 49152 minus the 10-byte header);
	 * data points here unless a larger body forced a new array.
	 */
	private byte[] buf;
	private byte[] data;

	private InputStream in;
	private OutputStream out;

	public PacketNet(InputStream in, OutputStream out, boolean send_encrypt, boolean recv_decrypt, String server_cert_path, String jdbc_p12_path) throws IOException {
		this.in = in;
		this.out = out;
		this.recv_decrypt = recv_decrypt;
		this.send_encrypt = send_encrypt;

		header = new PacketHeader();

		buf = new byte[PacketConst.PACKET_DEFAULT_SIZE - PacketConst.PACKET_HEADER_LENGTH];
		data = buf;
		try {
			// The handshake packet is type 3, and its 192-byte body from crypt_pkt_build (128-byte
			// SM2 ciphertext plus a 64-byte signature) is written as is, so the header length is
			// 202.
			if (send_encrypt || recv_decrypt) {
				crypt = new Crypt(server_cert_path, jdbc_p12_path);
				crypt.crypt_pkt_build();
				
				int len = crypt.getCryptLength();
				byte[] crypt_data = crypt.getCryptData();

				header.setPacketType(PacketConst.PACKET_TYPE_CRYPT);
				header.setPacketLength(len + PacketConst.PACKET_HEADER_LENGTH);
				// The crypt-load flag tells the peer which directions are encrypted: OPTION_CRYPT
				// for both, OPTION_LOGIN_CRYPT for send only, OPTION_NOCRYPT otherwise.
				if (send_encrypt && recv_decrypt) {
					header.setPacketCryptLoad(PacketConst.OPTION_CRYPT); // 收到的包和发出的包都需要加解密
				} else if (send_encrypt) {
					header.setPacketCryptLoad(PacketConst.OPTION_LOGIN_CRYPT); // 只有发出的包需要加密
				} else {
					header.setPacketCryptLoad(PacketConst.OPTION_NOCRYPT); // 收发的包都不加解密
				}
				header.setPacketOption(PacketConst.OPTION_NOCRYPT);
				header.sendHeader(out);

				out.write(crypt_data, 0, len);
				out.flush();

				// The peer's reply body must be exactly 192 bytes for crypt_pkt_analyze to accept
				// it; that call derives the key used by every later encrypt and decrypt.
				header.readHeader(in);
				
				int packet_len = header.getPacketLength();
				if (packet_len <= PacketConst.PACKET_HEADER_LENGTH || packet_len > PacketConst.PACKET_MAX_SIZE)
					throw new IOException("packet length error");
				// read packet body
				len = packet_len - PacketConst.PACKET_HEADER_LENGTH;
				readFully(in, data, 0, len);

				crypt.crypt_pkt_analyze(data, 0, len);
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	public boolean getSendEncryptEnable() {
		return send_encrypt;
	}

	public boolean getRecvDecryptEnable() {
		return recv_decrypt;
	}

	/**
	 * Synchronized so two callers of this method cannot interleave header and body bytes or share
	 * the header and crypt buffers mid-send.
	 */
	public synchronized void sendMessage(int type, byte[] buf, int start, int length) throws IOException {

		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 8: {

			if (PacketConst.PACKET_HEADER_LENGTH + length > PacketConst.PACKET_MAX_SIZE) {
				throw new IOException("Can not send this msg, the msg is too long!");
			}
			byte[] crypt_data = buf;
			int bodylen = length;
			int offset = start;
			// 收发都加密时，或只发送加密且类型为4时，包体需要加密
			if (send_encrypt && recv_decrypt || send_encrypt && type == 4) {
				try {
					crypt.encrypt(buf, start, length);
					bodylen = crypt.getCryptLength();
					offset = 0;
					crypt_data = crypt.getCryptData();
				} catch (CryptException e) {
					throw new IOException(e.getMessage());
				}
			}
			header.setPacketType(type);
			header.setPacketLength(bodylen + PacketConst.PACKET_HEADER_LENGTH);
			if (send_encrypt && recv_decrypt) {
				header.setPacketCryptLoad(PacketConst.OPTION_CRYPT);
			} else if (send_encrypt) {
				header.setPacketCryptLoad(PacketConst.OPTION_LOGIN_CRYPT);
			} else {
				header.setPacketCryptLoad(PacketConst.OPTION_NOCRYPT);
			}
			header.setPacketOption(PacketConst.OPTION_NOCRYPT);
			header.sendHeader(out);
			out.write(crypt_data, offset, bodylen);
			out.flush();
			// encrypt replaced crypt's data with a new array, so reset points it back at the fixed
			// buffer.
			if (send_encrypt) {
				crypt.reset();
			}
			break;
		}
		// Type 10 writes only a header, with the length field set to type + 10, that is 20.
		case 10: {
			header.setPacketType(type);
			header.setPacketLength(type + PacketConst.PACKET_HEADER_LENGTH);
			header.setPacketOption(PacketConst.OPTION_NOCRYPT);
			header.sendHeader(out);

			out.flush();
			break;
		}
		default:
			System.out.println("\u93c8\ue046\u7161\u93b6\u30e6\u6783\u7eeb\u8bf2\u7037\u951b\ufffd" + type);
		}
	}

	/**
	 * Returns the body length. Without decryption, the body stays in the stream for readMessage.
	 * With decryption, it is read and decrypted here, and readMessage only copies the result. A
	 * body over 49142 bytes gets a temporary array, which the reset() at the start of the next
	 * call drops.
	 */
	public int readPacketHeader() throws IOException {

		int packet_len;
		int bodylen;
		reset();
		header.readHeader(in);

		int type = header.getPacketType();
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 8: {
			packet_len = header.getPacketLength();
			if (packet_len <= PacketConst.PACKET_HEADER_LENGTH || packet_len > PacketConst.PACKET_MAX_SIZE)
				throw new IOException("packet length error");
			bodylen = packet_len - PacketConst.PACKET_HEADER_LENGTH;
			if (!recv_decrypt) return bodylen;

			// 从接收字节数组中读取 bodylen 个字节
			if (bodylen > buf.length) data = new byte[bodylen];
			readFully(in, data, 0, bodylen);
			try {
				crypt.reset();
				crypt.decrypt(data, 0, bodylen);
			} catch (CryptException e) {
				throw new IOException(e.getMessage());
			}
			return bodylen;
		}
		case 10:
			packet_len = header.getPacketLength();
			if (packet_len <= PacketConst.PACKET_HEADER_LENGTH || packet_len > PacketConst.PACKET_MAX_SIZE)
				throw new IOException("packet length error");
			return packet_len - PacketConst.PACKET_HEADER_LENGTH;

		default:
			return crypt.getCryptLength();
		}
	}

	private void swith() {

	}

	/**
	 * Call only after readPacketHeader. With decryption, it copies the plaintext crypt produced
	 * there. Otherwise it reads the header-sized body straight from the stream. Either way, too
	 * small a buffer throws.
	 */
	public int readMessage(byte[] buf, int start, int length) throws IOException {
		if (recv_decrypt) {
			int len = crypt.getCryptLength();
			if (len > length) {
				throw new IOException("buf space is not enough");
			}	
			// 把解密后的数据复制到buf中
			System.arraycopy(crypt.getCryptData(), 0, buf, start, len);
			return len;
		}
		int bodylen = header.getPacketLength() - PacketConst.PACKET_HEADER_LENGTH;
		if (bodylen > length) {
			throw new IOException("buf length is not enough");
		}

		readFully(in, buf, start, bodylen); // 包体
		return bodylen;
	}

	public PacketHeader getPacketHeader() {
		return header;
	}

	private void reset() {

		if (data != buf) {
			data = null;
			data = buf;

			System.gc();
		}
	}

	/**
	 * Loops because read may return fewer bytes than asked; end of stream (-1) or a zero-byte read
	 * throws IOException, len 0 returns at once, and a negative len throws
	 * IndexOutOfBoundsException.
	 */
	public static final void readFully(InputStream in, final byte b[], final int off, final int len) throws IOException {
		if (len < 0)
			throw new IndexOutOfBoundsException();
		int n = 0;
		while (n < len) {
			int count = in.read(b, off + n, len - n);
			if (count <= 0) {
				System.out.println("********Read packet NULL *******");
				throw new IOException();
			}
			n += count;
		}

	}

	/**
	 * Unlike sendMessage, this encrypts whenever send_encrypt is set regardless of type and is not
	 * synchronized. It also leaves the header's crypt-load flag at whatever the previous send set.
	 */
	public void sendMsg(int type, byte[] buf, int start, int length) throws IOException {

		if (PacketConst.PACKET_HEADER_LENGTH + length > PacketConst.PACKET_MAX_SIZE) {
			throw new IOException("Can not send this msg, the msg is too long!");
		}

		byte[] mdata = buf;
		int mstart = start;
		int mlen = length;
		if (send_encrypt) {
			try {
				crypt.encrypt(buf, start, length);
				mlen = crypt.getCryptLength();
				mdata = crypt.getCryptData();

				mstart = 0;
			} catch (CryptException e) {
				throw new IOException(e.getMessage());
			}
		}

		// 加密和不加密都通用：在包体前添加包头
		header.setPacketType(type);
		header.setPacketLength(mlen + PacketConst.PACKET_HEADER_LENGTH);
		header.setPacketOption(PacketConst.OPTION_NOCRYPT);
		header.sendHeader(out);

		out.write(mdata, mstart, mlen);
		out.flush();

		if (send_encrypt) {
			crypt.reset();
		}

	}
}
