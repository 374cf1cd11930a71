/*
 * Shared sizes, packet type codes and crypt-load flag values for the packet layer; PacketNet
 * checks every header length against PACKET_HEADER_LENGTH and PACKET_MAX_SIZE, and Crypt sizes its
 * fixed working buffer from CRYPT_MAX_SIZE.
 */
package sgcc.nds.util.net;

public class PacketConst {

	/**
	 * 最大分包长度 15M 15728640
	 */
	public static final int PACKET_MAX_SIZE = 15 * 1024 * 1024;

	// 初始的一次性申请的内存大小
	public static final int PACKET_DEFAULT_SIZE = 48 * 1024;

	public static final int CRYPT_MAX_SIZE = 10 * 1024; // 国密数据包最大长度

	/**
	 * Every packet length field counts these 10 header bytes plus the body.
	 */
	public static final int PACKET_HEADER_LENGTH = 10; // 包头的大小

	// 加密数据包类型
	public static final int CRYPT_TYPE = 3;

	// 加密数据包类型
	public static final int PACKET_TYPE_CRYPT = 3;

	// 连接信息的字符集编码类型
	public static final String CONNECTION_INFO_ENCODING = "GBK";

	// 宽字符的字符集编码类型
	public static final String ODBC_WCHAR_ENCODING = "UTF-16LE";

	public final static int BYTE_SIZE = 1;
	public final static int USINT_SIZE = 2;
	public final static int ULINT_SIZE = 4;
	public final static int DDWORD_SIZE = 8;
	public final static int LINT64_SIZE = 8;
	public final static int DEC_SIZE = 64;

	public static final int OPTION_NOCRYPT = 0; // 数据包不加密
	public static final int OPTION_CRYPT = 1; // 数据包加密
	public static final int OPTION_LOGIN_CRYPT = 2; // 登录数据包加密
}
