/*
 * Shows a client connecting a socket and building a PacketNet with both directions encrypted,
 * which runs the key handshake at once. It then sends a type 1 message and receives one with
 * readPacketHeader followed by readMessage; main only performs the connection step.
 */
package sgcc.nds.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 使用PacketNet实现报文加解密的样例
 *
 */
public class PacketUsageExample {

	PacketNet packet;
	
	//初始化packetnet
	public void initPacketNet() throws IOException{
		Socket socket = new Socket("127.0.0.1",18600);
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		
		//国密证书存储路径
		String server_cert_path = System.getProperty("user.dir") + "/server/sgcc/nds/util/net/security/ECA0001.cer";
		String jdbc_p12_path = System.getProperty("user.dir") + "/server/sgcc/nds/util/net/security/ECA0001.key";
		
		try {
			packet = new PacketNet(in,out,true,true,server_cert_path,jdbc_p12_path);
		} catch (IOException e) {
			// Closing here keeps the socket from leaking when the handshake fails.
			socket.close();
			throw e;
		}
	}
	
	//使用PacketNet发送消息
	public void sendMessageByPacketNet() throws IOException {
		String str = "发送到服务器的字符串";
		byte[] buf = str.getBytes();
		packet.sendMessage(1, buf, 0, buf.length);
	}

	//使用PacketNet接收类型为1的消息
	public void recvMessageInType1ByPacketNet() throws IOException {
		int len = packet.readPacketHeader();
		// Sized from readPacketHeader's result, which readMessage checks the decrypted length
		// against.
		byte[] buf = new byte[len];
		packet.readMessage(buf, 0, buf.length);
	}

	public static void main(String[] args) throws Exception {
		PacketUsageExample example = new PacketUsageExample();
		example.initPacketNet();
	}

}
