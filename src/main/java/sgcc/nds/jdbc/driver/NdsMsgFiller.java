/*
 * Speaks a binary request/reply protocol to a database server on behalf of one connection. The
 * constructor runs a three-step handshake; after that, each public method encodes one operation
 * into a message, sends it, reads the reply and decodes it into handles, descriptors, result rows,
 * update counts or strings. Most requests reuse the one shared msg buffer. Its first 40 bytes are
 * a header (command, statement id, row count, parameter and column counts, and a sub-command int
 * at offset 36), and its body starts at offset 40; header fields a request does not set keep the
 * value left by the previous request. Each send and read sits inside lock as well as the
 * synchronized methods, and a reply whose vendor code is 3127 closes the transport at once.
 * Negative sqlcodes go to processError and positive ones to processWarning, and both always throw,
 * so decoding after them runs only for the codes they let through.
 */
package sgcc.nds.jdbc.driver;

import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sgcc.nds.jdbc.aq.AQAgent;
import sgcc.nds.jdbc.aq.AQAgentI;
import sgcc.nds.jdbc.aq.AQConstants;
import sgcc.nds.jdbc.aq.AQDequeueOptions;
import sgcc.nds.jdbc.aq.AQEnqueueOptions;
import sgcc.nds.jdbc.aq.AQFactory;
import sgcc.nds.jdbc.aq.AQMessage;
import sgcc.nds.jdbc.aq.AQMessageI;
import sgcc.nds.jdbc.aq.AQMessagePropertiesI;
import sgcc.nds.jdbc.dbaccess.NdsDbAccess;
import sgcc.nds.jdbc.dbaccess.NdsMsg;
import sgcc.nds.jdbc.pkt.DatabaseMsg;
import sgcc.nds.jdbc.pkt.LoginMsg;
import sgcc.nds.jdbc.pkt.VersionMsg;
import sgcc.nds.util.common.Convertion;
import sgcc.nds.util.net.PacketConst;

public class NdsMsgFiller
{
	/**
	 * The owning connection. It supplies host, port, log level, encoding and error-log filters,
	 * and it receives the server connection type, database type and limits learned at login. close
	 * sets it to null.
	 */
	private NdsConnection connect = null;
	/**
	 * Transport for all exchanges. The handshake uses its packet object directly, while later
	 * requests go through send and readPacket. It is closed and nulled on handshake failure and by
	 * close.
	 */
	private NdsDbAccess dbaccess = null;
	/**
	 * True from the start of the constructor until the handshake fully succeeds, and true again
	 * after close, which uses it to return early on a second call.
	 */
	private boolean isClosed = false;
	private String dbVersion;
	/**
	 * Shared outgoing message reused by most requests, so a method that fills it must finish
	 * building and sending before another request is built. Methods that need an independent
	 * buffer, namely the LOB reads and LOB chunks, create their own NdsMsg.
	 */
	private NdsMsg msg = null;
	/**
	 * Not assigned anywhere in this class after initialization, so the requests shown here always
	 * encode SQL text with the non-UTF-8 rule of a two-byte terminator.
	 */
	private boolean isServerUTF8 = false;
	/**
	 * Byte table passed unchanged as the second argument of setPayload for every message built by
	 * processAQRecvMsg.
	 */
	public final static byte[] RAWTOID = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0,23 };

	private NdsTrace ndsTrace;
	/**
	 * Guards each send/read pair. blobGetBytesUpTo holds it across its whole loop so that its
	 * chunk requests cannot interleave with another exchange.
	 */
	private Lock lock = new ReentrantLock();

	/**
	 * Opens the transport and runs the handshake in a fixed order: a version message (type 1), a
	 * database/application message (type 2) and a login message (type 4), each followed by reading
	 * one reply whose length comes from the packet header. Any IOException closes the transport. A
	 * message that begins with ORA and has a numeric code at characters 4 to 8 is rethrown as an
	 * SQLException with that vendor code; every other failure is rethrown unchanged.
	 */
	NdsMsgFiller(NdsConnection conn, String user, String passwd, String catalog,
			String appname, boolean send_encrypt, boolean recv_decrypt,
			String server_cert_path, String jdbc_p12_path, NdsTrace ndsTrace)
			throws IOException, SQLException
	{
		// Marked closed while the handshake runs, so a failure at any step leaves the object
		// closed; only the last statement of the constructor opens it.
		isClosed = true;
		this.connect = conn;
		this.ndsTrace = ndsTrace;
		msg = new NdsMsg();
		dbaccess = new NdsDbAccess(connect.getHostName(), connect
				.getPortNumber(), send_encrypt, recv_decrypt, server_cert_path,
				jdbc_p12_path, ndsTrace, connect.logLevel);
		try
		{
			// The reply buffer starts at the protocol's maximum packet size. It is replaced by a
			// larger array only when a header announces a longer body, so the same array serves
			// all three replies.
			byte[] buf = new byte[PacketConst.PACKET_MAX_SIZE];
			VersionMsg vm = new VersionMsg();
			// The client version string is sent first. The server's reply decides compatibility
			// through isVersionMatch, and a mismatch fails with the server's own message.
			vm.setVersion("2.3.1");
			byte[] tmp = vm.getBuf();
			dbaccess.packet.sendMessage(1, tmp, 0, tmp.length);
			int len = dbaccess.packet.readPacketHeader();
			if (len > buf.length)
				buf = new byte[len];
			dbaccess.packet.readMessage(buf, 0, buf.length);
			vm = VersionMsg.getVersionMsg(buf, 0, len);
			if (!vm.isVersionMatch())
				throw new IOException(vm.getMessage());
			else
			{
				vm.getMessage();
			}

			DatabaseMsg dm = new DatabaseMsg();
			dm.setDatabase(catalog);
			dm.setApplication(appname);
			tmp = dm.getBuf();
			dbaccess.packet.sendMessage(2, tmp, 0, tmp.length);
			len = dbaccess.packet.readPacketHeader();
			if (len > buf.length)
				buf = new byte[len];
			dbaccess.packet.readMessage(buf, 0, buf.length);
			dm = DatabaseMsg.getDatabaseMsg(buf, 0, len);
			// Result codes 1 and 2 accept the database step. Code 3 fails with the server's
			// message, 4 with a connection-limit message, and any other code with a fixed message.
			switch (dm.getResult())
			{
				case 1:
				case 2:
					break;
				case 3:
					throw new IOException(dm.getMessage());
				case 4:
					throw new IOException("too many connections");
				default:
					throw new IOException("\u95ba\u582b\u4e9e\u9413\uffe0\u5d21\u8e47\u6d99\u6678\u95ba\u5098\u5016\u701a\ufffd");
			}

			LoginMsg cm = new LoginMsg();
			cm.setUser(user);
			cm.setPassword(passwd);
			tmp = cm.getBuf();
			dbaccess.packet.sendMessage(4, tmp, 0, tmp.length);
			len = dbaccess.packet.readPacketHeader();

			// The login reply's packet option packs two values: the remainder modulo 65535 is the
			// server connection type and the quotient is the database type. For example, option
			// 131071 gives 131071 / 65535 = 2 as database type and 131071 - 131070 = 1 as
			// connection type. It is read from the header before the body is read.
			int svr_conn_type = dbaccess.packet.getPacketHeader().getPacketOption();
			int connType = svr_conn_type % 65535;
			int dbType = svr_conn_type / 65535; 
			svr_conn_type = connType;
        	
        	// The connection type stored here later selects the reply layout in
        	// getDescAndResultSet and the LOB chunk size in putBlobData. The database type selects
        	// the request layout in getColumns.
        	conn.setSvrConnType(svr_conn_type) ;
        	conn.setDb_type(dbType);
			
			if (len > buf.length)
				buf = new byte[len];
			dbaccess.packet.readMessage(buf, 0, buf.length);
			cm = LoginMsg.getLoginMsg(buf, 0, len);
			// On acceptance, the server's statement count, statement timeout and cache size are
			// passed to the connection; a rejection fails with the server's message.
			if (!cm.isConnAccept())
				throw new IOException(cm.getMessage());
			else
			{
				connect.setStmtCnt(cm.getCount());
				connect.setStmtTimeout(cm.getTime());
				connect.setCacheSize(cm.getCacheSize());
				

			}
		}
		catch (IOException ce)
		{
			// log runs before dbaccess is closed and set to null because it reads the connect info
			// from dbaccess.
			log(ce);
			dbaccess.close();
			dbaccess = null;
			isClosed = true;
			int error_code = 0;
			String temp = ce.getMessage();
			//err info like this:ORA-01031: 权限不足
			if (temp != null && temp.startsWith("ORA"))
			{
				try
				{
					// For a message such as "ORA-12345: text", characters 4 to 8 are "12345",
					// which becomes vendor code 12345. Non-digit characters there raise
					// NumberFormatException, and the original IOException is rethrown instead.
					error_code = Integer.valueOf(temp.substring(4, 9));
				}
				catch (NumberFormatException e)
				{
					throw ce;
				}
				throw new SQLException(temp, null, error_code);
			}
			else
				throw ce;
		}
		// Reached only after all three handshake steps succeed.
		isClosed = false;
	}

	/**
	 * Asks the server for a new statement handle (command 3), sending the statement's result set
	 * type and concurrency as ints at offsets 40 and 44, so the message is 48 bytes long. The
	 * handle is the statement id in the reply header, and it is returned only when the reply's
	 * sqlcode is 0, since processError and processWarning both throw.
	 */
	public synchronized final int allocStmtHandle(NdsStatement stmt)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(3);
		offset = 40;
		msg.setInt(stmt.resultSetType, offset);
		offset += 4;
		msg.setInt(stmt.resultSetConcurrency, offset);
		offset += 4;
		msg.setLength(offset);
		try
		{
			// The lock pairs this send with the next reply on the shared transport. On vendor code
			// 3127 the transport is closed before the sqlcode is examined, and for a -5001 reply
			// processError then adds a closed-connection note to the message.
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			// The IOException becomes an SQLException whose message comes from log, which also
			// records it unless the log level is 3 or -1.
			throw new SQLException(log(ioex));
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recvMsg, 
					"allocStmtHandle(resultSetType:"+stmt.resultSetType+", stmt.resultSetType:"+stmt.resultSetConcurrency+")", null);
		else if (sqlcode > 0)
			processWarning(sqlcode, recvMsg);

		offset = 40;
		return recvMsg.getStmtId();
	}

	/**
	 * Releases a statement handle with command 4. The handle goes in the header and the body is
	 * empty, so the message is exactly the 40-byte header.
	 */
	public synchronized final void closeHandle(NdsStatement stmt)
			throws SQLException
	{
		NdsMsg recvMsg = null;
		msg.setCmd(4);
		msg.setStmtId(stmt.handle);
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "closeStatement()", null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}
	}

	/**
	 * Executes SQL text directly (command 5) for the statement's handle. The body holds the
	 * caller's flag at 40, the text length at 44 and the terminated text from 48; for text that
	 * getBytes turns into 8 bytes, the length is 10 and the message is 48 + 10 = 58 bytes. When
	 * the reply's byte at 40 is 1, the column descriptors after it are decoded by getColDesc, and
	 * any rows in the same reply go straight into the statement's cache through getResultSetData.
	 */
	public synchronized final NdsInfo executeSQL(NdsStatement stmt,
			String sql, int flag)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		byte buf[] = Convertion.getBytes(sql, isServerUTF8);
		int len;
		//length includes the null terminator written by setStringWithNTS
		if(isServerUTF8)
		{
			len = buf.length+1;
		}
		else
		{
			len = buf.length+2;
		}
		msg.setStmtId(stmt.handle);
		msg.setCmd(5);
		int offset = 40;

		msg.setInt(flag, offset);
		offset += 4;
		msg.setInt(len, offset);
		offset += 4;
		msg.setStringWithNTS(buf, offset, isServerUTF8);
		offset += len;
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "executeSQL(" + sql + ")", stmt);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}
		NdsInfo des = new NdsInfo();
		if (sqlcode > 0)
			des.setSQLCode(sqlcode);
		// Negative row and column counts from the reply are clamped to zero, so a column count of
		// 0 makes getColDesc a no-op.
		long rowNum = recvMsg.getRowCount();
		rowNum = rowNum > 0 ? rowNum : 0;
		int colNum = recvMsg.getColumnCount();
		colNum = colNum > 0 ? colNum : 0;
		des.setRowCount(rowNum);
		offset = 40;

		// The result flag is a single byte at 40, and column descriptors start right after it at
		// 41.
		byte hasResult = recvMsg.getByte(offset);
		offset += 1;
		if (hasResult == 1)
		{
			des.setHasResultSet(true);
			des.setRsId(recvMsg.getResultSetId());
			offset = getColDesc(recvMsg, offset, colNum, des);
			getResultSetData(stmt, recvMsg, rowNum);
		}
		return des;
	}

	/**
	 * Decodes colNum column descriptors starting at offset and returns the offset just past the
	 * last one. Each descriptor is a 26-byte fixed part followed by five strings whose lengths
	 * come from that part: name, type name, table, schema and catalog. For example, a column named
	 * "ID" with type name "INT" and empty table, schema and catalog takes 26 + 2 + 3 = 31 bytes,
	 * so the next descriptor starts 31 bytes later. With colNum 0, nothing is set on des and
	 * offset comes back unchanged.
	 */
	private final int getColDesc(NdsMsg recv, int offset, int colNum,
			NdsInfo des)
	{
		if (colNum > 0)
		{
			byte buf[] = recv.getBuffer();
			NdsField[] columnsInfo = new NdsField[colNum];
			for (int i = 0; i < colNum; i++)
			{
				columnsInfo[i] = new NdsField();
				// All ten fields are read at the same start offset before it moves, so their
				// positions inside the 26-byte block are set by the NdsMsg getters.
				int CType = recv.getCType(offset);
				int typePrec = recv.getPrec(offset);
				int typeScale = recv.getScale(offset);
				boolean nullable = recv.getNullable(offset);
				boolean isIdentity = recv.getIsIdentity(offset);
				short nameLen = recv.getNameLen(offset);
				short typeNameLen = recv.getTypeNameLen(offset);
				short tableLen = recv.getTableLen(offset);
				short schemaLen = recv.getSchemaLen(offset);
				short catalogLen = recv.getCatalogLen(offset);
				offset += 26;
				columnsInfo[i].setIdentity(isIdentity);
				columnsInfo[i].setName(buf, offset, nameLen);
				offset += nameLen;
				columnsInfo[i].setTypeName(buf, offset, typeNameLen);
				offset += typeNameLen;
				columnsInfo[i].setTable(buf, offset, tableLen);
				offset += tableLen;
				columnsInfo[i].setSchema(buf, offset, schemaLen);
				offset += schemaLen;
				columnsInfo[i].setCatalog(buf, offset, catalogLen);
				offset += catalogLen;
				// The server's C type code is mapped to a java.sql.Types value through NdsType,
				// while precision and scale are stored as received.
				columnsInfo[i].setJdbcSqlType(NdsType.CTypeToJdbcType(CType));
				columnsInfo[i].setPrecision(typePrec);
				columnsInfo[i].setScale(typeScale);
				columnsInfo[i].setNullable(nullable);

			}
			des.setColumnsInfo(columnsInfo);
			des.setHasResultSet(true);
		}
		return offset;
	}

	/**
	 * Copies the rows carried inside an execute reply into the statement's result cache. In such a
	 * reply the header's statement-id slot holds the number of rows included, and the reserved
	 * slot holds the offset where row data begins; everything from there to the message length is
	 * row data. For example, length 1000 with reserved 120 hands 880 bytes to fillBuffer. With a
	 * row count of 0 or less, the cache is neither created nor touched.
	 */
	private final void getResultSetData(NdsStatement stmt, NdsMsg msg,
			long rowNum) throws SQLException
	{
		int msgLen;
		int off;
		int len;

		int fetched_rows = msg.getStmtId();
		if (fetched_rows > 0)
		{
			msgLen = msg.getLength();
			off = msg.getReserved();
			len = msgLen - off;
			// The cache is created on first use and then kept on the statement, so later fetches
			// fill the same object.
			if (stmt.rsCache == null)
			{
				stmt.rsCache = new NdsResultSetCache(stmt);
			}

			stmt.rsCache.fillBuffer(msg.getBuffer(), off, len, fetched_rows);
		}
	}

	/**
	 * Prepares SQL text (command 6) and fills a descriptor from the reply. The header's
	 * statement-id slot carries the caller's type value rather than a handle. The body holds
	 * result set type, concurrency, text length and the terminated text from offset 52. The
	 * reply's statement id becomes pstmt.handle, which later execute, fetch and close requests for
	 * the statement send.
	 */
	public synchronized final NdsInfo prepareSQL(NdsPreparedStatement pstmt,
			String sql, int type) throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		byte buf[] = Convertion.getBytes(sql, isServerUTF8);
		int len;
		if(isServerUTF8)
		{
			len = buf.length+1;
		}
		else
		{
			len = buf.length+2;
		}

		msg.setStmtId(type);
		msg.setCmd(6);
		offset = 40;

		msg.setInt(pstmt.resultSetType, offset);
		offset += 4;
		msg.setInt(pstmt.resultSetConcurrency, offset);
		offset += 4;
		msg.setInt(len, offset);
		offset += 4;
		msg.setStringWithNTS(buf, offset, isServerUTF8);
		offset += len;
		msg.setLength(offset);
		long lockTime = 0;
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recvMsg, "prepareSQL(" + sql + ")", pstmt);
		else if (sqlcode > 0)
			processWarning(sqlcode, recvMsg);

		NdsInfo des = new NdsInfo();
		if (sqlcode > 0)
			des.setSQLCode(sqlcode);
		int paraNum = recvMsg.getParamNum();
		paraNum = paraNum > 0 ? paraNum : 0;
		int colNum = recvMsg.getColumnCount();
		colNum = colNum > 0 ? colNum : 0;
		// The reply's reserved field says whether descriptors are included: 44 means none, and 88
		// means parameter and column descriptors follow. Any other value leaves the NdsInfo flag
		// as it was created.
		int tmp = recvMsg.getReserved();
		if (tmp == 44)
			des.setGotDesc(false);
		else if (tmp == 88)
			des.setGotDesc(true);
		// Descriptors start at 48, after two ints at 40 and 44 that are skipped here.
		offset = 40;
		offset += 4;
		offset += 4;
		if (des.getGotDesc())
		{
			offset = getParaDesc(recvMsg, offset, paraNum, des);
			offset = getColDesc(recvMsg, offset, colNum, des);
		} else
		{
			// Without descriptors, default NdsParameter objects are still created, so des holds
			// one parameter object per placeholder.
			NdsParameter[] paramsInfo = new NdsParameter[paraNum];
			for (int i = 0; i < paraNum; i++)
			{
				paramsInfo[i] = new NdsParameter();

			}
			des.setParamsInfo(paramsInfo);

		}
		pstmt.handle = recvMsg.getStmtId();

		return des;

	}

	/**
	 * Decodes paraNum parameter descriptors and returns the offset after the last one. They use
	 * the same 26-byte fixed part and five trailing strings as getColDesc, without the identity
	 * flag. If storing a string or mapping the type throws, the exception text is printed, the
	 * remaining strings of that parameter are not read, and precision, scale and nullability are
	 * still set from the fixed part.
	 */
	private final int getParaDesc(NdsMsg recv, int offset, int paraNum,
			NdsInfo des)
	{
		if (paraNum > 0)
		{
			byte buf[] = recv.getBuffer();
			NdsParameter[] paramsInfo = new NdsParameter[paraNum];
			for (int i = 0; i < paraNum; i++)
			{
				paramsInfo[i] = new NdsParameter();

				recv.getParamType(offset);
				int dataType = recv.getCType(offset);
				int typePrec = recv.getPrec(offset);
				int typeScale = recv.getScale(offset);
				boolean nullable = recv.getNullable(offset);

				short nameLen = recv.getNameLen(offset);
				short typeNameLen = recv.getTypeNameLen(offset);
				short tableLen = recv.getTableLen(offset);
				short schemaLen = recv.getSchemaLen(offset);
				short catalogLen = recv.getCatalogLen(offset);
				offset += 26;

				try
				{

					paramsInfo[i].setName(buf, offset, nameLen);

					offset += nameLen;
					paramsInfo[i].setTypeName(buf, offset, typeNameLen);
					offset += typeNameLen;

					paramsInfo[i].setTable(buf, offset, tableLen);

					offset += tableLen;

					paramsInfo[i].setSchema(buf, offset, schemaLen);

					offset += schemaLen;

					paramsInfo[i].setCatalog(buf, offset, catalogLen);

					offset += catalogLen;

					paramsInfo[i].setJdbcSqlType(NdsType.CTypeToJdbcType(dataType));

				}
				catch (Exception ex)
				{
					System.out.println(ex.toString());
				}

				paramsInfo[i].setPrecision(typePrec);
				paramsInfo[i].setScale(typeScale);
				paramsInfo[i].setNullable(nullable);

			}
			des.setParamsInfo(paramsInfo);
		}
		return offset;
	}

	/**
	 * Fetches rows from curPos for the statement's handle (command 8), with the cursor index as a
	 * second long; the body is two longs at 40 and 48, so the message is 56 bytes. Exactly one
	 * reply is read. Its body after the 40-byte header is copied into a local buffer, the header's
	 * statement-id slot gives the row count, and the reply's row count becomes
	 * resultSet.currentRow. The bytes then go to the statement's existing cache, so rsCache must
	 * already exist. Returns 0 or -5007, since other codes throw.
	 */
	public synchronized final int fetch(NdsStatement stmt, long curPos,
			NdsResultSet resultSet, int cursor_index) throws SQLException,
			SQLWarning
	{
		int sqlcode = 0;
		NdsMsg recvMsg = null;
		int bufLen = 32 * 1024;
		int totalLen = 0;
		byte buf[] = null;
		byte buf2[] = null;
		int fetchNum = 0;
		totalLen = 0;
		int offset = 0;
		try
		{

			msg.setCmd(8);
			msg.setStmtId(stmt.handle);
			msg.setRowCount(Long.MAX_VALUE);
			int off = 40;
			msg.setLong(curPos, off);
			off +=8;
			msg.setLong(cursor_index, off);
			off += 8;
			msg.setLength(off);

			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();

			sqlcode = recvMsg.getSQLCODE();
			// sqlcode -5007 is not treated as an error: it sets currentRow to -1 and skips the
			// copy, so fillBuffer then receives a null buffer with length and row count 0.
			if( sqlcode  == -5007 ){
				resultSet.currentRow = -1;
			}
			else {
				if (sqlcode < 0)
					processError(sqlcode, recvMsg, "fetch()", stmt);
				else if (sqlcode > 0)
					processWarning(sqlcode, recvMsg);
	
				// One reply is copied into a 32 KiB buffer, which is grown to the reply's length plus
				// 64 KiB when the reply would overflow it.
				if (buf == null)
					buf = new byte[bufLen];
				// For example, a 40000-byte reply exceeds the 32768-byte buffer, so a new array of
				// 40000 + 65536 = 105536 bytes replaces it, and 39960 body bytes are copied at
				// offset 0.
				if (totalLen + recvMsg.getLength() > bufLen)
				{
					buf2 = new byte[totalLen + recvMsg.getLength() + 64 * 1024];
					System.arraycopy(buf, 0, buf2, 0, buf.length);
					buf = buf2;
				}
				System.arraycopy(recvMsg.getBuffer(), 40, buf, offset, recvMsg.getLength()
						- 40);
				offset += recvMsg.getLength() - 40;
				totalLen += recvMsg.getLength() - 40;
				// Rows in the reply are counted from the header's statement-id slot, the same
				// convention getResultSetData uses.
				fetchNum += recvMsg.getStmtId();
				curPos += recvMsg.getStmtId();
				resultSet.currentRow = recvMsg.getRowCount();
			}
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		stmt.rsCache.fillBuffer(buf, totalLen, fetchNum);
		return sqlcode;

	}
	
	/**
	 * Same exchange as the four-argument fetch but without a cursor index. The body is the single
	 * position long at 40, so the message is 48 bytes long; reply handling, the -5007 case and the
	 * cache hand-off are identical.
	 */
	public synchronized final int fetch(NdsStatement stmt, long curPos,
			NdsResultSet resultSet) throws SQLException,
			SQLWarning
	{
		int sqlcode = 0;
		NdsMsg recvMsg = null;
		int bufLen = 32 * 1024;
		int totalLen = 0;
		byte buf[] = null;
		byte buf2[] = null;
		int fetchNum = 0;
		totalLen = 0;
		int offset = 0;
		try
		{

			msg.setCmd(8);
			msg.setStmtId(stmt.handle);
			msg.setRowCount(Long.MAX_VALUE);
			int off = 40;
			msg.setLong(curPos, off);
			off +=8; 
			msg.setLength(off);

			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();

			sqlcode = recvMsg.getSQLCODE();
			// As in the other fetch, -5007 marks the end with currentRow -1 and leaves nothing to
			// cache.
			if( sqlcode  == -5007 ){
				resultSet.currentRow = -1;
			}
			else {
				if (sqlcode < 0)
					processError(sqlcode, recvMsg, "fetch()", stmt);
				else if (sqlcode > 0)
					processWarning(sqlcode, recvMsg);
	
				if (buf == null)
					buf = new byte[bufLen];
				// The growth rule matches the other fetch: when the reply does not fit, the buffer
				// becomes totalLen plus the reply length plus 64 KiB.
				if (totalLen + recvMsg.getLength() > bufLen)
				{
					buf2 = new byte[totalLen + recvMsg.getLength() + 64 * 1024];
					System.arraycopy(buf, 0, buf2, 0, buf.length);
					buf = buf2;
				}
				System.arraycopy(recvMsg.getBuffer(), 40, buf, offset, recvMsg.getLength()
						- 40);
				offset += recvMsg.getLength() - 40;
				totalLen += recvMsg.getLength() - 40;
				fetchNum += recvMsg.getStmtId();
				curPos += recvMsg.getStmtId();
				resultSet.currentRow = recvMsg.getRowCount();
			}
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		stmt.rsCache.fillBuffer(buf, totalLen, fetchNum);
		return sqlcode;

	}

	/**
	 * Executes a prepared statement. setParasMsg encodes the bound parameters into msg as command
	 * 7 and the reply is read. LOB values the server asks for are then streamed by putBlobData,
	 * and the last reply is decoded by getDescAndResultSet with out parameters included.
	 */
	public synchronized final NdsInfo executePrepared(NdsStatement stmt,
			NdsParameter[] inParas, NdsInfo des)
			throws SQLException, SQLWarning
	{
		NdsMsg recv = null;
		setParasMsg(stmt, inParas, des);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recv = dbaccess.readPacket();
			if( 3127 == recv.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
			lock.unlock();
			throw new SQLException(log(ioex));
		}

		int sqlcode = recv.getSQLCODE();
		byte[] paramIdBytes = new byte[4];
		byte[] sqlcodeBytes = new byte[4];
		int paramId = recv.getParamNum();
		// sqlcode 99 means the server is asking for LOB data for the 1-based parameter in paramId.
		// putData writes the next paramId and sqlcode into paramIdBytes and sqlcodeBytes as 4-byte
		// arrays, and the loop continues until the server stops answering 99.
		while (sqlcode == 99)
		{

			// paramId is 1-based, so parameter 2 is inParas[1]. The server connection type picks
			// the chunk size inside putBlobData.
			recv = putBlobData(stmt.handle, paramId, inParas[paramId - 1], paramIdBytes,
					sqlcodeBytes, stmt.connection.getSvrConnType(), stmt);
			paramId = Convertion.fourByteToInt(paramIdBytes);
			sqlcode = Convertion.fourByteToInt(sqlcodeBytes);

		}

		// The reply passed on is the last one received: either the execute reply or the reply to
		// the final LOB chunk.
		return getDescAndResultSet(stmt, recv, des, false);
	}

	/**
	 * Streams one parameter's LOB value to the server in chunks and returns the reply to the last
	 * chunk. Chunks hold 32700 bytes on connection type 1 and 20404 otherwise, and CLOB parameters
	 * always use 10202. copyInValue fills blobMsg from byte 45, after the header, end flag and
	 * length, starting at position off of the value. A chunk shorter than the maximum is sent as
	 * the last one; a full chunk is sent with end flag 0 before the next copy.
	 */
	private final synchronized NdsMsg putBlobData(int handle, int paramIndex,
			NdsParameter inPara, byte[] paramIdBytes, byte[] sqlcodeBytes,int conn_type, Statement stmt)
			throws SQLException
	{
		int maxLen; 
		if(conn_type == 1)
			maxLen=32700;
		else
			maxLen=20404;
		
		int off = 0;
		int len = 0;
		NdsMsg blobMsg = new NdsMsg();
		int msgOff = 45;
		
		if (inPara.getJdbcSqlType() == Types.CLOB)
		{
			maxLen = 10202;
		}
		len = inPara.copyInValue(blobMsg.getBuffer(), msgOff, off, maxLen);

		// For a 25000-byte CLOB the chunks are 10202 and 10202 with flag 0, then 4596 with flag 1,
		// which returns. A value of exactly 20404 bytes on a connection type other than 1 sends
		// one full chunk; the next copy returns 0, the loop ends, and an empty chunk with flag 1
		// closes the value.
		while (len > 0)
		{
			if (len < maxLen)
			{
				return putData(handle, blobMsg, paramIndex, len, (byte) 1, paramIdBytes,
						sqlcodeBytes, stmt);
			} else
			{
				putData(handle, blobMsg, paramIndex, len, (byte) 0, paramIdBytes, sqlcodeBytes,
						stmt);
			}
			// off advances by the maximum, which equals the bytes just sent, because only full
			// chunks reach this point.
			off = off + maxLen;
			len = inPara.copyInValue(blobMsg.getBuffer(), msgOff, off, maxLen);
		}
		return putData(handle, blobMsg, paramIndex, len, (byte) 1, paramIdBytes, sqlcodeBytes,
				stmt);

	}

	/**
	 * Sends one chunk with the end flag at 40 and the length at 41. The server's next parameter id
	 * and sqlcode are copied into paramIdBytes and sqlcodeBytes as 4-byte arrays for the caller's
	 * loop.
	 */
	private final NdsMsg putData(int handle, NdsMsg blobMsg, int paramIndex,
			int len, byte isOver, byte[] paramIdBytes, byte[] sqlcodeBytes, Statement stmt)
			throws SQLException
	{
		NdsMsg recvMsg = null;
		int msgLen =0;
		// The message length is the 40-byte header, one flag byte, a four-byte length and the
		// chunk; a 4596-byte chunk gives 4641.
		msgLen = 40 + 5+len;
		blobMsg.setStmtId(handle);
		blobMsg.setCmd(21);
		// The 1-based parameter index travels in the header's parameter-count slot.
		blobMsg.setParamNum(paramIndex);
		blobMsg.setLength(msgLen);
		blobMsg.setByte(isOver, 40);
		blobMsg.setInt(len, 40+1);
		try
		{
			lock.lock();
			dbaccess.send(blobMsg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		// Only negative codes are raised here. A positive code such as 99 is passed back through
		// sqlcodeBytes so the loop in executePrepared can go on; putBlobData discards the replies
		// to intermediate chunks.
		if (sqlcode < 0)
			processError(sqlcode, recvMsg, "putData()", stmt);
		System.arraycopy(Convertion.IntToByteArray(recvMsg.getParamNum()), 0,
				paramIdBytes, 0, 4);
		System.arraycopy(Convertion.IntToByteArray(sqlcode), 0, sqlcodeBytes, 0, 4);
		return recvMsg;
	}

	/**
	 * Encodes all parameters of one execution into msg as command 7 with row count 1. Each
	 * parameter becomes six ints, 24 bytes: its 0-based index, in/out mode, SQL type, precision,
	 * scale and data length. The value bytes follow only for non-null inputs whose type is not
	 * CLOB, BLOB, LONGVARBINARY or LONGVARCHAR. Those four types send length 0 and no data, while
	 * null inputs and output-only parameters send -1. The return value is always false.
	 */
	private boolean setParasMsg(NdsStatement stmt, NdsParameter[] inParas,
			NdsInfo des) throws SQLException
	{

		int prec;
		int scale;
		int paramTotal = inParas.length;
		NdsParameter inPara = null;
		boolean ret = false;
		boolean outOnly = false;
		msg.setStmtId(stmt.handle);
		msg.setCmd(7);
		msg.setRowCount(1);
		int offset = 40;
		int paramCount = 0;
		for (int i = 0; i < paramTotal; i++)
		{
			outOnly = false;
			inPara = inParas[i];
			paramCount++;
			// In/out type 4 (parameterModeOut) is handled as output only: no input value is sent and
			// the data length is -1.
			if (inPara.getInOutType() == ParameterMetaData.parameterModeOut)
			{
				outOnly = true;
			}
			int sqlType;
			if (outOnly)
			{
				// For output parameters, registered type REAL is sent as DOUBLE. Every other
				// registered type is passed through unchanged.
				if (inPara.getRegisterParamType() == Types.REAL)
				{
					sqlType = Types.DOUBLE;
				}
				else
				{
					sqlType = inPara.getRegisterParamType();
				}
			} else
			{
				sqlType = inPara.getJdbcSqlType();
			}

			// The entry's end is computed before writing so that the buffer can be enlarged first.
			// When entryEnd reaches the buffer length, a new array of entryEnd plus 32 KiB
			// replaces it, with the old contents copied. For an INTEGER input with a 4-byte value
			// at offset 40, entryEnd is 68 and the next entry starts at 68.
			int entryEnd = offset + 24;
			if (!outOnly
					&& !(sqlType == Types.CLOB || sqlType == Types.BLOB
							|| sqlType == Types.LONGVARBINARY
							|| sqlType == Types.LONGVARCHAR))
			{
				entryEnd += inPara.getInValue().length;
			}
			if (entryEnd >= msg.getBufLength())
			{
				byte[] buf = new byte[entryEnd + 32 * 1024];
				System.arraycopy(msg.getBuffer(), 0, buf, 0, msg.getBufLength());
				msg.setBuffer(buf);
			}

			// The index written here is 0-based, while the server's LOB requests use a 1-based
			// index that executePrepared converts back with paramId - 1.
			msg.setInt(i, offset);
			offset += 4;
			msg.setInt(inPara.getInOutType(), offset);
			offset += 4;
			boolean inDataNull;
			if (!outOnly)
				inDataNull = inPara.getIsInDataNull();
			else
				inDataNull = true;
			
			msg.setInt(sqlType, offset);
			offset += 4;
			if (!outOnly)
			{
				// For output-only parameters the precision is derived by NdsType from the sent
				// type and the registered scale (0 when none was registered), not taken from the
				// parameter.
				prec = inPara.getPrecision();
			} else
			{
				if (inPara.hasRegisterScale())
					scale = inPara.getRegisterParamScale();
				else
					scale = 0;
				prec = NdsType.CPrecToJdbcPrec( sqlType,scale);
			}
			msg.setInt(prec, offset);
			offset += 4;
			if (!outOnly)
			{
				scale = inPara.getScale();
			} else if (inPara.hasRegisterScale())
				{
					scale = inPara.getRegisterParamScale();
				}
				else
					{
						scale = 0;
					}
			msg.setInt(scale, offset);
			offset += 4;
			int dataLen;
			if (outOnly)
				dataLen = -1;
			else if (inDataNull)
				dataLen = -1;
			else
				dataLen = (sqlType == Types.CLOB || sqlType == Types.BLOB
						|| sqlType == Types.LONGVARBINARY || sqlType == Types.LONGVARCHAR) ? 0
						: inPara.getInValue().length;
			// Inline values are capped at 80000 bytes. A larger value fails before its length is
			// written, which leaves msg holding the entries written so far.
			if (dataLen > 80000)
			{
				throw new SQLException(
						"The length of param "
								+ String.valueOf(i + 1)
								+ " is larger than 80000,please use another way to finish the operation.If you are using setBytes,please use setBinaryStream.");
			}

			msg.setInt(dataLen, offset);

			offset += 4;
			if (!(outOnly || inDataNull
					|| sqlType == Types.CLOB || sqlType == Types.BLOB
					|| sqlType == Types.LONGVARBINARY || sqlType == Types.LONGVARCHAR))
			{
				msg.setParamData(offset, inPara.getInValue());
				offset += inPara.getInValue().length;

			}

		}
		// paramCount always ends equal to inParas.length.
		msg.setParamNum(paramCount);
		msg.setLength(offset);
		return ret;
	}

	/**
	 * Decodes the reply of a prepared execution or of getMoreResult into des: result flag, column
	 * descriptors, inline rows and out-parameter values. Codes 0, 1, 99 and 100 pass without an
	 * exception; every other positive code goes to processWarning, which throws. The layout
	 * depends on the connection type from login: on type 0 the result part comes first and out
	 * values follow it, while on other types the out values come first and the result flag after
	 * them.
	 */
	private NdsInfo getDescAndResultSet(NdsStatement stmt, NdsMsg recv,
			NdsInfo des, boolean skipOutParams) throws SQLException,
			SQLWarning
	{
		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recv, "getResultSet()", stmt);
		else if (sqlcode > 1 && sqlcode != 99 && sqlcode != 100)
			processWarning(sqlcode, recv);

		long rowNum = recv.getRowCount();
		int paraNum = recv.getParamNum();
		paraNum = paraNum > 0 ? paraNum : 0;
		int colNum = recv.getColumnCount();
		colNum = colNum > 0 ? colNum : 0;
		des.setRowCount(rowNum);
		int offset = 40;

		// On connection type 0, out values are read right after the column descriptors, or right
		// after the flag byte at 41 when there is no result set. A value is stored only when
		// exactly one out parameter is expected.
		if(connect.getSvrConnType() == 0)
		{	
			byte hasResult = recv.getByte(offset);
			offset += 1;
			if (hasResult == 1)
			{
				des.setHasResultSet(true);
				offset = getColDesc(recv, offset, colNum, des);
				getResultSetData(stmt, recv, rowNum);
	
			} else
			{
				des.setHasResultSet(false);
			}
			// skipOutParams is true when called from getMoreResult, and out parameters are not read
			// in that case.
			if (!skipOutParams && des.getOutParamCount() > 0)
			{
				int outParamNum = recv.getParamNum();
				if (outParamNum != des.getOutParamCount())
				{
					throw new SQLException("param not match");
				}
	
				// outParamIndex maps the n-th out value to its parameter index. Every parameter
				// whose in/out type is not parameterModeIn takes one slot, in declaration
				// order.
				int[] outParamIndex = new int[outParamNum];
				int allParamCount = des.getParameterCount();
				for (int i = 0, j = 0; i < allParamCount; i++)
				{
					int type = des.getParamsInfo()[i].getInOutType();
					if (type != ParameterMetaData.parameterModeIn)
					{
	
						outParamIndex[j] = i;
						j++;
					}
				}
	
				NdsParameter[] allParams = des.getParamsInfo();
				byte[] value = null;
				if (outParamNum == 1)
				{
					// The single out value is framed by three shorts before it and one after: two
					// skipped shorts, the length, then another skipped short. For example, with
					// the flag byte at 40 and no result set, the length is at 45 and the value
					// starts at 49.
					boolean isOutNull = false;
					recv.getShort(offset);
					offset += 2;
					recv.getShort(offset);
					offset += 2;
					int outParamValueLen = recv.getShort(offset);
					offset += 2;
					// A length of -1 marks a null value: zero bytes are read, and the parameter is
					// flagged null after its previous out value is cleared.
					if (outParamValueLen == -1)
					{
						outParamValueLen = 0;
						isOutNull = true;
					}
					recv.getShort(offset);
					offset += 2;

					value = recv.getBytes(offset, outParamValueLen);
					allParams[outParamIndex[0]].clearOutParam();
					allParams[outParamIndex[0]].setOutValue(value);
					allParams[outParamIndex[0]].setOutDataBound(true);
					if (isOutNull)
					{
						allParams[outParamIndex[0]].setOutNull();
					}
				}
			}
		}
		else
		{
			// On other connection types, each out value is a two-byte length followed by its
			// bytes, one after another from offset 40. For two out parameters with lengths 4 and
			// -1, the first length is at 40 with its value at 42 to 45, the second length is at 46
			// and marks null, and the result flag is at 48.
			if (!skipOutParams && des.getOutParamCount() > 0)
			{
				int outParamNum = recv.getParamNum();
				if (outParamNum != des.getOutParamCount())
				{
					throw new SQLException("param not match");
				}
	
				// For parameter modes IN, OUT, INOUT the map is {1, 2}, so the first value read
				// goes to the second parameter.
				int[] outParamIndex = new int[outParamNum];
				int allParamCount = des.getParameterCount();
				for (int i = 0, j = 0; i < allParamCount; i++)
				{
					int type = des.getParamsInfo()[i].getInOutType();
					if (type != ParameterMetaData.parameterModeIn)
					{
	
						outParamIndex[j] = i;
						j++;
					}
				}
	
				NdsParameter[] allParams = des.getParamsInfo();
				byte[] value = null;
				
				    for(int i=0;i<outParamNum;i++){
						boolean isOutNull = false;
						int outParamValueLen = recv.getShort(offset);
						offset += 2;
						if (outParamValueLen == -1)
						{
							outParamValueLen = 0;
							isOutNull = true;
						}
	
						value = recv.getBytes(offset, outParamValueLen);
						allParams[outParamIndex[i]].clearOutParam();
						allParams[outParamIndex[i]].setOutValue(value);
						allParams[outParamIndex[i]].setOutDataBound(true);
						if (isOutNull)
						{
							allParams[outParamIndex[i]].setOutNull();
						}
						offset+=outParamValueLen;
	
					
				}
			}
			// Here the result flag follows the out values, so offset must already be past all of
			// them.
			byte hasResult = recv.getByte(offset);
			offset += 1;
			if (hasResult == 1)
			{
				des.setHasResultSet(true);
				offset = getColDesc(recv, offset, colNum, des);
				getResultSetData(stmt, recv, rowNum);
	
			} else
			{
				des.setHasResultSet(false);
			}
		}
		return des;
	}

	/**
	 * Asks for the next result of the statement (command 9, header only) and decodes it with
	 * getDescAndResultSet, skipping out parameters so those read by the execute are kept. des is
	 * reused, so column info from the previous result is replaced only when the new reply has
	 * columns.
	 */
	public synchronized final NdsInfo getMoreResult(NdsStatement stmt,
			NdsInfo des) throws SQLException, SQLWarning
	{
		NdsMsg recv = null;
		msg.setStmtId(stmt.handle);
		msg.setCmd(9);
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recv = dbaccess.readPacket();
			if( 3127 == recv.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return getDescAndResultSet(stmt, recv, des, true);

	}

	/**
	 * Commits the transaction with command 12 and an empty body. Header fields other than command
	 * and length keep the values left by the previous request.
	 */
	public synchronized final void commitWork() throws SQLException,
			SQLWarning
	{
		NdsMsg recvMsg = null;
		msg.setCmd(12);
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recvMsg, "commit()", null);
		else if (sqlcode > 0)
			processWarning(sqlcode, recvMsg);
	}

	/**
	 * Rolls back the whole transaction with command 13 and 0 in the int at offset 36, the slot
	 * rollbackWork(NdsSavepoint) uses for the savepoint type.
	 */
	public synchronized final void rollbackWork() throws SQLException,
			SQLWarning
	{
		NdsMsg recvMsg = null;
		msg.setCmd(13);
		msg.setInt(0, 36);
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recvMsg, "rollBack()", null);
		else if (sqlcode > 0)
			processWarning(sqlcode, recvMsg);
	}

	/**
	 * Rolls back to a savepoint with command 13, the savepoint type at offset 36 and a
	 * length-prefixed name in the body. Type 2 sends the user's name; any other type sends "save"
	 * plus the id. So id 7 becomes "save7", 5 bytes long, giving a message of 40 + 4 + 5 = 49
	 * bytes and the same name that createSvpt and removeSvpt build.
	 */
	public synchronized final void rollbackWork(NdsSavepoint svpt)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		msg.setCmd(13);
		msg.setInt(svpt.getType(), 36);
		int offset = 40;
		String name;
		if (svpt.getType() == 2)
		{
			name = svpt.getSavepointName();

		} else
		{
			name = Integer.toString(svpt.getSavepointId());
			name = "save"+name;
		}
		// The length is the byte count of String.getBytes(), which uses the platform default
		// charset.
		int tmpLen = name.getBytes().length;
		msg.setInt(tmpLen, offset);
		offset += 4;
		msg.setString(name, offset);
		offset += tmpLen;
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recvMsg, "rollBack()", null);
		else if (sqlcode > 0)
			processWarning(sqlcode, recvMsg);
	}

	/**
	 * Sends a list of SQL texts as one batch (command 17), with 1 in the int at offset 36, the
	 * number of texts as row count and parameter count 0. Each text is written as a length int
	 * followed by the terminated text. The reply's row count gives the number of update counts,
	 * read as consecutive ints from offset 40; a count of 0 returns null rather than an empty
	 * array.
	 */
	public synchronized final int[] executeBatch(
			NdsStatement stmt, ArrayList batchItems)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		int rows = batchItems.size();

		msg.setStmtId(stmt.handle);
		msg.setCmd(17);
		msg.setRowCount(rows);
		msg.setParamNum(0);
		msg.setInt(1, 36);
		offset = 40;
		// Items are cast to String, so the list must hold only strings.
		for (int i = 0; i < rows; i++)
		{
			byte buf[] = Convertion.getBytes((String) batchItems.get(i), isServerUTF8);
			int len;
			if(isServerUTF8)
			{
				len = buf.length+1;
			}
			else
			{
				len = buf.length+2;
			}
			msg.setInt(len, offset);
			offset += 4;

			msg.setStringWithNTS(buf, offset, isServerUTF8);
			offset += len;

		}
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recvMsg, "executeBatch()", null);
		else if (sqlcode > 0)
			processWarning(sqlcode, recvMsg);

		rows = (int) recvMsg.getRowCount();
		if (rows == 0)
			return null;
		offset = 40;
		// The product is computed as a long so that a huge row count cannot overflow before the
		// bounds check; 3 rows need 12 bytes, at 40 to 51.
		checkLength(recvMsg, offset, (long) rows * 4);
		int[] updateCount = new int[rows];

		for (int i = 0; i < rows; i++)
		{
			updateCount[i] = recvMsg.getInt(offset);
			offset += 4;

		}
		return updateCount;
	}

	/**
	 * Executes a prepared statement once per parameter row as a single batch. setBatchParasMsg
	 * encodes every row, and the reply is read as in executeBatch: one int update count per row
	 * from offset 40, or null for a row count of 0. A -5004 reply becomes a BatchUpdateException
	 * in processError.
	 */
	public synchronized final int[] executePreparedBatch(NdsStatement stmt,
			ArrayList inParas, NdsInfo des)
			throws SQLException, SQLWarning
	{

		NdsMsg recv = null;
		int offset = 0;
		int rows = 0;
		setBatchParasMsg(stmt, inParas, des);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recv = dbaccess.readPacket();
			if( 3127 == recv.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recv, "executePreparedBatch()", null);
		else if (sqlcode > 0)
			processWarning(sqlcode, recv);

		rows = (int) recv.getRowCount();

		if (rows == 0)
			return null;
		offset = 40;
		checkLength(recv, offset, (long) rows * 4);
		int[] updateCount = new int[rows];

		for (int i = 0; i < rows; i++)
		{
			updateCount[i] = recv.getInt(offset);
			offset += 4;

		}
		return updateCount;
	}

	
	/**
	 * Encodes several parameter rows for one prepared statement as command 17, with 2 at offset 36
	 * and the row count set to the number of rows. Rows are written back to back with the same
	 * 24-byte entries and inline data as setParasMsg, and indexes restart at 0 in each row; unlike
	 * setParasMsg there is no 80000-byte check. For two rows of one 4-byte INTEGER each, row 0
	 * fills 40 to 67, row 1 fills 68 to 95, and the length is 96. The return value is always
	 * false.
	 */
	private boolean setBatchParasMsg(NdsStatement stmt, ArrayList inParas,
			NdsInfo des) throws SQLException
	{
		int prec;
		int scale;
		NdsParameter[] rowParams = null;
		NdsParameter inPara = null;
		short paramCount = 0;
		boolean ret = false;
		boolean outOnly = false;
		int inParasSize = inParas.size();
		msg.setStmtId(stmt.handle);
		msg.setCmd(17);
		msg.setRowCount(inParasSize);
		msg.setInt(2, 36);
		int offset = 40;
		for (int k = 0; k < inParasSize; k++)
		{
			// Each list element must be an NdsParameter array holding one row.
			rowParams = (NdsParameter[]) inParas.get(k);
			int paramTotal = rowParams.length;
			paramCount = 0;
			for (int i = 0; i < paramTotal; i++)
			{
				outOnly = false;
				inPara = rowParams[i];
				paramCount++;
				if (inPara.getInOutType() == ParameterMetaData.parameterModeOut)
				{
					outOnly = true;
				}
				int sqlType;
				if (outOnly)
				{
					if (inPara.getRegisterParamType() == Types.REAL)
					{
						sqlType = Types.DOUBLE;
					} else
					{
						sqlType = inPara.getRegisterParamType();
					}
				} else
				{
					sqlType = inPara.getJdbcSqlType();
				}

				int entryEnd = offset + 24;
				if (!outOnly
						&& !(sqlType == Types.CLOB || sqlType == Types.BLOB
								|| sqlType == Types.LONGVARBINARY || sqlType == Types.LONGVARCHAR))
				{
					entryEnd += inPara.getInValue().length;
				}

				// Growth follows setParasMsg: room for this entry plus 32 KiB is allocated before
				// the entry is written.
				if (entryEnd >= msg.getBufLength())
				{
					byte[] buf = new byte[entryEnd + 32 * 1024];
					System.arraycopy(msg.getBuffer(), 0, buf, 0, msg
							.getBufLength());
					msg.setBuffer(buf);
				}

				msg.setInt(i, offset);
				offset += 4;
				msg.setInt(inPara.getInOutType(), offset);
				offset += 4;
				boolean inDataNull;
				if (!outOnly)
					inDataNull = inPara.getIsInDataNull();
				else
					inDataNull = true;
				
				msg.setInt(sqlType, offset);
				offset += 4;
				if (!outOnly)
				{
					prec = inPara.getPrecision();
				} else
				{
					if (inPara.hasRegisterScale())
						scale = inPara.getRegisterParamScale();
					else
						scale = 0;
					prec = NdsType.CPrecToJdbcPrec(sqlType,scale);
				}
				msg.setInt(prec, offset);
				offset += 4;
				if (!outOnly)
				{
					scale = inPara.getScale();
				} else if (inPara.hasRegisterScale())
					scale = inPara.getRegisterParamScale();
				else
					scale = 0;
				msg.setInt(scale, offset);
				offset += 4;
				int dataLen;
				if (outOnly)
					dataLen = -1;
				else if (inDataNull)
					dataLen = -1;
				else
					dataLen = (sqlType == Types.CLOB || sqlType == Types.BLOB
							|| sqlType == Types.LONGVARBINARY || sqlType == Types.LONGVARCHAR) ? 0
							: inPara.getInValue().length;
				msg.setInt(dataLen, offset);
				offset += 4;
				if (!(outOnly || inDataNull
						|| sqlType == Types.CLOB || sqlType == Types.BLOB
						|| sqlType == Types.LONGVARBINARY || sqlType == Types.LONGVARCHAR))
				{
					msg.setParamData(offset, inPara.getInValue());
					offset += inPara.getInValue().length;

				}

			}

		}
		// paramCount holds the parameter count of the last row only, so all rows are expected to
		// have the same count.
		msg.setParamNum(paramCount);
		msg.setLength(offset);
		return ret;
	}

	/**
	 * Asks the server to translate SQL text into its native form (command 18), sending a
	 * length-prefixed terminated text at 40. The reply holds a byte length at 40 and the
	 * translated text from 44, decoded as UTF-16LE.
	 */
	public synchronized final String nativeSql(String sql) throws SQLException,
			SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(18);
		byte[] buf = Convertion.getBytes(sql, isServerUTF8);
		int len;
		if(isServerUTF8)
		{
			len = buf.length+1;
		}
		else
		{
			len = buf.length+2;
		}
		offset = 40;
		msg.setInt(len, offset);
		offset += 4;
		msg.setStringWithNTS(buf, offset, isServerUTF8);
		offset += len;
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recvMsg, "nativeSql(" + sql + ")", null);
		else if (sqlcode > 0)
			processWarning(sqlcode, recvMsg);
		offset = 40;
		int tmpLen = recvMsg.getInt(offset);
		offset += 4;
		return recvMsg.getString(offset, tmpLen, "UTF-16LE");
	}

	/**
	 * Cancels the statement's current operation with command 19 and its handle in the header.
	 */
	public synchronized final void cancel(NdsStatement stmt)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;

		msg.setStmtId(stmt.handle);
		msg.setCmd(19);
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recvMsg, "cancel()", null);
		else if (sqlcode > 0)
			processWarning(sqlcode, recvMsg);
	}

	/**
	 * Sends a change to one result-set row (command 16), with the row number in the header and the
	 * flag at 40, then records the values sent in rs.rsValueHash. For flags other than 2, each
	 * column marked in updatedParam adds an entry: column index, the constant 1, SQL type, value
	 * length as precision, column scale and data length, then the value unless it is null, CLOB or
	 * BLOB. Flag 2 sends no column entries. If no column is marked and the flag is not 2, nothing
	 * is sent.
	 */
	public synchronized final void updateResultSet(NdsStatement stmt,
			long row, int flag, boolean[] updatedParam, NdsParamValue[] params,
			int columnCount, NdsField[] colInfo, NdsResultSet rs)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		msg.setStmtId(stmt.handle);
		msg.setCmd(16);
		msg.setRowCount(row);
		int offset = 40;
		msg.setInt(flag, offset);
		offset += 4;
		//remember the offset to tell whether any column was written
		int firstEntryOffset = offset;
		int sqlType;
		boolean inDataNull;
		// Values are gathered here first and copied into rs only after a reply with sqlcode 0, so
		// a failed request leaves rs.rsValueHash unchanged.
		HashMap<String, NdsParamValue> temp_rsValueHash = new HashMap<String, NdsParamValue>();
		if (flag != 2)
		{
			for (int i = 0; i < columnCount; i++)
			{
				if (updatedParam[i])
				{
					sqlType = colInfo[i].getJdbcSqlType();
					int entryEnd = offset + 20;

					if (!(sqlType == Types.CLOB || sqlType == Types.BLOB))
					{
						entryEnd += params[i].getInValue().length;
					}
					if (entryEnd >= msg.getBufLength())
					{
						byte[] buf = new byte[entryEnd + 32 * 1024];
						System.arraycopy(msg.getBuffer(), 0, buf, 0, msg
								.getBufLength());
						msg.setBuffer(buf);
					}

					msg.setInt(i, offset);
					offset += 4;
					inDataNull = params[i].getIsInDataNull();
					msg.setInt(1, offset);
					offset += 4;
					msg.setInt(sqlType, offset);
					offset += 4;
					int prec = params[i].getInValue().length;
					msg.setInt(prec, offset);
					offset += 4;
					int scale = colInfo[i].getScale();
					msg.setInt(scale, offset);
					offset += 4;
					int dataLen;
					if (inDataNull)
					{
						dataLen = -1;
					} else
					{
						dataLen = (sqlType == Types.CLOB || sqlType == Types.BLOB) ? 0
								: params[i].getInValue().length;
					}
					msg.setInt(dataLen, offset);
					offset += 4;
					if (!(inDataNull || sqlType == Types.CLOB || sqlType == Types.BLOB))
					{
						msg.setParamData(offset, params[i].getInValue());
						offset += params[i].getInValue().length;

						if (3 == flag)
						{
							// Keys are 1-based "row/column" strings, so row 4 and column index 2
							// give "5/3". Only flag 3 records values, and only those written
							// inline.
							String str_location = String.valueOf(row + 1L) + "/"
									+ String.valueOf(i + 1);
							temp_rsValueHash.put(str_location, params[i]);
						}
				    }




				}

			}
		}
		
		// offset still equals firstEntryOffset only when no column entry was written.
		if (flag != 2 && offset == firstEntryOffset)
		{
			return;

		}
		
		msg.setLength(offset);

		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "updateResultSet()", null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		} else
		{
			// Reached only for sqlcode 0, since the other two branches always throw.
			if (null == rs.rsValueHash)
			{
				rs.rsValueHash = new HashMap<String, NdsParamValue>();
			}

			if (3 == flag)
			{
				for (String str : temp_rsValueHash.keySet())
				{
					if (rs.rsValueHash.containsKey(str))
					{
						rs.rsValueHash.remove(str);
					}
					rs.rsValueHash.put(str, temp_rsValueHash.get(str));
				}
				temp_rsValueHash.clear();
			} else if (2 == flag)
			{
				// For flag 2 the key is the 1-based row alone, mapped to null; row 4 gives "5".
				rs.rsValueHash.put(String.valueOf(row + 1L), null);

			}

		}

	}

	/**
	 * Asks for the length of a LOB cell (command 22) through a private message, so the shared msg
	 * keeps its state. The column number goes in the column-count slot and the row id in the row
	 * count, and the length is the reply's int at 40. Only negative codes are checked.
	 */
	public synchronized final int blobGetLen(int handle, int colid, long rowid)
			throws SQLException
	{
		int offset = 40;
		NdsMsg lobMsg = new NdsMsg();
		lobMsg.setStmtId(handle);
		lobMsg.setCmd(22);
		lobMsg.setColumnCount((short) colid);
		lobMsg.setRowCount(rowid);
		lobMsg.setLength(40);
		NdsMsg recv = null;
		try
		{
			lock.lock();
			dbaccess.send(lobMsg);
			recv = dbaccess.readPacket();
			if( 3127 == recv.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recv, "blobGetLen()", null);
		}

		return recv.getInt(40);
	}

	/**
	 * Reads one chunk of a LOB cell (command 20); sqlcode 100 and a length of -1 both give null.
	 * The returned array is one byte longer than the data, and its last byte is the reply's
	 * reserved value; blobGetBytesUpTo treats 1 there as the end of the value. So 3 data bytes
	 * come back as a 4-byte array.
	 */
	public synchronized final byte[] blobGetBytes(int handle, int colid,
			long rowid) throws SQLException
	{
		NdsMsg lobMsg = new NdsMsg();
		lobMsg.setStmtId(handle);
		lobMsg.setCmd(20);
		lobMsg.setColumnCount((short) colid);
		lobMsg.setRowCount(rowid);
		lobMsg.setLength(40);
		NdsMsg recv = null;
		try
		{
			lock.lock();
			dbaccess.send(lobMsg);
			recv = dbaccess.readPacket();
			if( 3127 == recv.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recv, "blobGetBytes()", null);
		}
		if (sqlcode == 100)
		{
			return null;
		}

		int offset = 40;
		int len = recv.getInt(offset);
		offset += 4;
		if (len == -1)
			return null;
		// checkLength throws SQLException when the announced length would read past the reply
		// buffer.
		checkLength(recv, offset, len);

		byte value[] = new byte[len + 1];
		System.arraycopy(recv.getBuffer(), offset, value, 0, len);
		int blob_is_over = recv.getReserved();
		value[len] = (byte) blob_is_over;//标记BLOB数据是否传完
		return value;

	}

	/**
	 * Reads chunks of one LOB cell with repeated command-20 requests until one of these happens:
	 * length bytes are gathered, a chunk carries end marker 1, the server answers 100, or a length
	 * of -1 arrives. The lock is taken once before the loop and held across all requests, and
	 * every exit path, including errors, releases it first. Data goes into dest, which is always
	 * length bytes long; if the value ends early, the rest of dest stays zero.
	 */
	public synchronized final Map<String,byte[]> blobGetBytesUpTo(int length,int handle, int colid,
			long rowid) throws SQLException
	{
		int len;
		int over_flag = 0;
		int bytesGet = 0;
		int position = 1;
        //存放用户请求大小的字节桶
		byte[] dest = new byte[length];
		
		Map<String,byte[]> map = new HashMap<String,byte[]>();
		
		
		// Held across iterations so that no other exchange on the transport can slip between chunk
		// requests for the same cell.
		lock.lock();
		
		while(true){
	
		
		NdsMsg lobMsg = new NdsMsg();
		lobMsg.setStmtId(handle);
		lobMsg.setCmd(20);
		lobMsg.setColumnCount((short) colid);
		lobMsg.setRowCount(rowid);
		lobMsg.setLength(40);
		NdsMsg recv = null;
		try
		{
			dbaccess.send(lobMsg);
			recv = dbaccess.readPacket();
			if( 3127 == recv.getVendorCode() ){
				dbaccess.close();
			}
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0)
		{
			lock.unlock();
			// The lock is released before processError because processError always throws.
			processError(sqlcode, recv, "blobGetBytes()", null);
		}
		if (sqlcode == 100)
		{
			lock.unlock();
			break;	
		}

		int offset = 40;
		len = recv.getInt(offset);
		offset += 4;
		if (len != -1)
		{
			try
			{
				checkLength(recv, offset, len);
			}
			catch (SQLException e)
			{
				lock.unlock();
				throw e;
			}
		}
		if (len == -1){
			lock.unlock();
			break;	
		}
			

		byte value[] = new byte[len + 1];
		System.arraycopy(recv.getBuffer(), offset, value, 0, len);
		int blob_is_over = recv.getReserved();
		value[len] = (byte) blob_is_over;//标记BLOB数据是否传完
		

		
		
		// Clips the copy to the space left in dest. The trailing status byte of each chunk is
		// never copied.
		if(length - bytesGet < value.length - 1) 
		{
			System.arraycopy(value,0,dest,bytesGet,length - bytesGet); 
		}
		else
		{
			System.arraycopy(value,0,dest,bytesGet,value.length-1);
		}
		
        position = position + value.length-1;
		
		//记录已经获取总数(不包含末尾的状态字节)
		bytesGet += value.length-1;
		// len is reused here as the number of bytes still wanted; 0 or less means dest is full.
		len = length - bytesGet;
		if(len<=0)
		{
			lock.unlock();
			// The end marker is recorded even when dest fills up in the same chunk, so the
			// returned key tells whether the value was complete.
			if(value[value.length-1]==1)
				over_flag = 1;
			break;
		}
		
		if(value[value.length-1]==1)
		{
			lock.unlock();
			over_flag = 1;
			break;	
		}
		
		
		
		}
		
         // The map has a single key of the form "overFlag_bytesGet". For example, a request for
         // 5000 bytes served in 3000-byte chunks copies 3000 bytes and then 2000, giving the key
         // "0_6000" or "1_6000". bytesGet counts every byte received, so it can be larger than the
         // number of bytes copied into dest.
         String key = over_flag+"_"+bytesGet;
		
		
		
		map.put(key,dest);
		
		return map;	
		
	}
	
	/**
	 * Reads a CLOB cell with one command-20 request and decodes that reply's bytes with the
	 * connection's server encoding. Unlike blobGetBytes, no end marker is appended. sqlcode 100
	 * and a length of -1 give null.
	 */
	public synchronized final String clobGetString(int handle, int colid,
			long rowid) throws SQLException
	{
		NdsMsg lobMsg = new NdsMsg();
		lobMsg.setStmtId(handle);
		lobMsg.setCmd(20);
		lobMsg.setColumnCount((short) colid);
		lobMsg.setRowCount(rowid);
		lobMsg.setLength(40);
		NdsMsg recv = null;
		try
		{
			lock.lock();
			dbaccess.send(lobMsg);
			recv = dbaccess.readPacket();
			if( 3127 == recv.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recv.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recv, "clobGetString()", null);
		}
		if (sqlcode == 100)
		{
			return null;
		}
		int offset = 40;
		int len = recv.getInt(offset);
		offset += 4;
		if (len == -1)
		{
			return null;
		}
		checkLength(recv, offset, len);
		byte value[] = new byte[len];
		System.arraycopy(recv.getBuffer(), offset, value, 0, len);
		return Convertion.getString(value, 0, len, connect.serverEncoding);

	}

	/**
	 * Sets a connection attribute: the caller chooses the command, the sub-command goes in the int
	 * at 36 and the value at 40, making a 44-byte message.
	 */
	public synchronized final void setConnIntAttr(int cmd, int subCmd, int attr)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(cmd);
		msg.setInt(subCmd, 36);
		offset = 40;
		msg.setInt(attr, offset);
		offset += 4;
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "setConnectionAttribute()", null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}
	}

	/**
	 * Reads an integer connection attribute using the caller's command and the sub-command at 36.
	 * The value is the reply's int at 40.
	 */
	public synchronized final int getConnIntAttr(int cmd, int subCmd)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(cmd);
		msg.setInt(subCmd, 36);
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "getConnectionAttribute()", null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}
		offset = 40;
		return recvMsg.getInt(offset);
	}

	/**
	 * Changes the current catalog with command 14, sub-command SUB_CATALOG at 36 and a
	 * length-prefixed name in the body.
	 */
	public synchronized final void setCatalog(String catalog) throws SQLException,
			SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(14);
		msg.setInt(NdsConnection.SUB_CATALOG, 36);
		offset = 40;
		int tmpLen = catalog.getBytes().length;
		msg.setInt(tmpLen, offset); 
		offset += 4;
		msg.setString(catalog, offset);
		offset += tmpLen;
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "setCatalog()", null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}

	}

	/**
	 * Reads a string connection attribute; the reply holds the byte length at 40 and the text from
	 * 44. The metadata methods call it with command 15 to learn the product name before they build
	 * their own request.
	 */
	public synchronized final String getConnStringAttr(int cmd, int subCmd)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(cmd);
		msg.setInt(subCmd, 36);
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "getConnectionStringAttribute()",
					null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}
		offset = 40;
		int len = recvMsg.getInt(offset);
		offset += 4;
		return recvMsg.getString(offset, len);
	}

	/**
	 * Sets a statement attribute in the same way as setConnIntAttr, with the statement handle in
	 * the header.
	 */
	public synchronized final void setStmtIntAttr(int handle, int cmd,
			int subCmd, int attr) throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setStmtId(handle);
		msg.setCmd(cmd);
		msg.setInt(subCmd, 36);
		offset = 40;
		msg.setInt(attr, offset);
		offset += 4;
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}

		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "setStatementAttribute()", null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}
	}

	/**
	 * Reads an integer statement attribute for the given handle from the reply's int at 40.
	 */
	public synchronized final int getStmtIntAttr(int handle, int cmd,
			int subCmd) throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setStmtId(handle);
		msg.setCmd(cmd);
		msg.setInt(subCmd, 36);
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "getStatementAttribute()", null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}
		offset = 40;
		return recvMsg.getInt(offset);
	}

	/**
	 * Reads a boolean attribute of one result-set column. The 1-based column number is sent
	 * 0-based in the column-count slot, so column 3 is sent as 2. Any non-zero int at 40 means
	 * true.
	 */
	public synchronized final boolean getRsBooleanAttr(int handle, int cmd,
			int subCmd, int colnum) throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setStmtId(handle);
		msg.setCmd(cmd);
		msg.setInt(subCmd, 36);
		msg.setColumnCount((short) (colnum - 1));
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "getRsBooleanAttr()", null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}
		offset = 40;
		if (recvMsg.getInt(offset) == 0)
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * Reads a boolean attribute of a parameter. paramId is sent unchanged in the parameter-count
	 * slot, and a non-zero int at 40 means true.
	 */
	public synchronized final boolean getParamBooleanAttr(int handle, int cmd,
			int subCmd, int paramId) throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setStmtId(handle);
		msg.setCmd(cmd);
		msg.setInt(subCmd, 36);
		msg.setParamNum(paramId);
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "getParamBooleanAttr()", null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}
		offset = 40;
		if (recvMsg.getInt(offset) == 0)
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * Requests procedure metadata with command 15 and sub-command 85. Each string argument is
	 * written as a length int and its bytes, or as -1 alone for null. The product name is fetched
	 * first because getConnStringAttr rebuilds the shared msg and would overwrite a request built
	 * before it. When the product name matches the name tested below, ignoring case, the schema
	 * slot is always -1 whatever schemaPattern holds.
	 */
	public synchronized final NdsResultSet getProcedures(String catalog,
			String schemaPattern, String procedureNamePattern, NdsInfo info)
			throws SQLException, SQLWarning
	{
		String productName = getConnStringAttr(15, NdsConnection.SUB_PRODUCT_NAME);
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(85, 36);
		offset = 40;
		int tmpLen;
		if (productName.equalsIgnoreCase("MYSQL"))
		{
			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}

			msg.setInt(-1, offset);
			offset += 4;

			if (procedureNamePattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = procedureNamePattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(procedureNamePattern, offset);
				offset += tmpLen;
			}
			msg.setLength(offset);

		} else
		{
			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}

			if (schemaPattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = schemaPattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(schemaPattern, offset);
				offset += tmpLen;
			}

			if (procedureNamePattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = procedureNamePattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(procedureNamePattern, offset);
				offset += tmpLen;
			}

			msg.setLength(offset);

		}
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		// processMetaRecvMsg turns the reply into a result set and also pulls any further row
		// batches.
		return processMetaRecvMsg(recvMsg, info);

	}

	/**
	 * Checks a metadata reply and builds its result set. -5007 is not raised here and reaches
	 * getMetaRsData like a normal reply; other negative codes throw, and positive ones throw
	 * through processWarning.
	 */
	private final NdsResultSet processMetaRecvMsg(NdsMsg recvMsg, NdsInfo info)
			throws SQLException
	{
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0 && sqlcode != -5007 )
			processError(sqlcode, recvMsg, "getDatabaseMetaData()", null);
		else if (sqlcode > 0)
			processWarning(sqlcode, recvMsg);
		return getMetaRsData(recvMsg, info);
	}

	/**
	 * Gathers all rows of a metadata query. In these replies the statement-id slot holds the
	 * handle used to ask for more, the reserved slot holds the number of rows carried, and a
	 * non-zero column count marks the last batch. While the column count is 0, command 23 is sent
	 * for the handle and each reply body is appended; -5007 ends the loop. The rows go into the
	 * metadata object's cache, created on first use, and a new NdsResultSet over that cache is
	 * returned with info's row count set to the total.
	 */
	private final NdsResultSet getMetaRsData(NdsMsg recvMsg, NdsInfo info)
			throws SQLException
	{
		int fetched_rows;
		int handle;
		int msgLen;
		int off;
		int len;
		byte buf[] = null;
		byte buf2[] = null;
		int fetchNum = 0;
		int totalLen = 0;
		int offset = 0;
		handle = recvMsg.getStmtId();
		fetched_rows = recvMsg.getReserved();
		int over = recvMsg.getColumnCount();
		if (fetched_rows > 0)
		{
			msgLen = recvMsg.getLength();
			off = 40;
			len = msgLen - off;
			buf = new byte[64 * 512];
			System.arraycopy(recvMsg.getBuffer(), 40, buf, 0, len);
			// offset advances 30 bytes less than the body just copied, so the next body is written
			// over the last 30 bytes of the previous one, while totalLen counts full body lengths.
			offset += len - 30;
			totalLen += len;
			fetchNum += fetched_rows;
		}

		try
		{
			while (over == 0)
			{

				msg.setCmd(23);
				msg.setStmtId(handle);
				msg.setRowCount(Long.MAX_VALUE);
				msg.setLength(40);
				lock.lock();
				dbaccess.send(msg);
				recvMsg = dbaccess.readPacket();
				if( 3127 == recvMsg.getVendorCode() ){
					dbaccess.close();
				}
				lock.unlock();
				int sqlcode = recvMsg.getSQLCODE();
				if(sqlcode == -5007)
				{
					break;
				}
				if (sqlcode < 0)
					processError(sqlcode, recvMsg, "getDatabaseMetaData()",
							null);
				else if (sqlcode > 0)
					processWarning(sqlcode, recvMsg);

				over = recvMsg.getColumnCount();

				if (buf == null)
					buf = new byte[64 * 512];
				// Growth compares against the buffer's actual length, and the new size is totalLen
				// plus the reply length plus 64 KiB.
				if (totalLen + recvMsg.getLength() > buf.length)
				{
					buf2 = new byte[totalLen + recvMsg.getLength() + 64 * 1024];
					System.arraycopy(buf, 0, buf2, 0, buf.length);
					buf = buf2;
				}
				System.arraycopy(recvMsg.getBuffer(), 40, buf, offset, recvMsg
						.getLength()
						- 40);
				offset += recvMsg.getLength() - 40 - 30;
				totalLen += recvMsg.getLength() - 40;
				fetchNum += recvMsg.getReserved();

			}
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		NdsDatabaseMetaData meta = (NdsDatabaseMetaData) connect.getMetaData();
		if (meta.cache == null)
		{
			meta.cache = new NdsResultSetCache(connect);
		}
		// meta.cache is a single field, so every metadata query on this connection fills the same
		// cache object.
		meta.cache.fillBuffer(buf, totalLen, fetchNum);
		info.setRowCount(fetchNum);
		NdsResultSet rs = new NdsResultSet(meta.cache, info, connect);
		rs.startRow = 0;
		return rs;
	}

	/**
	 * Requests the catalog list with command 15, sub-command 46 and no body.
	 */
	public synchronized final NdsResultSet getCatalogs(NdsInfo info)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(46, 36);
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);
	}

	/**
	 * Requests column privileges with sub-command 49 and four length-prefixed strings: catalog,
	 * schema, table and column pattern, each -1 when null.
	 */
	public synchronized final NdsResultSet getColumnPrivileges(String catalog,
			String schema, String table, String columnNamePattern, NdsInfo info)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(49, 36);
		offset = 40;
		int tmpLen;
		if (catalog == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = catalog.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(catalog, offset);
			offset += tmpLen;
		}

		if (schema == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = schema.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(schema, offset);
			offset += tmpLen;
		}

		if (table == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = table.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(table, offset);
			offset += tmpLen;
		}

		if (columnNamePattern == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = columnNamePattern.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(columnNamePattern, offset);
			offset += tmpLen;
		}

		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);
	}

	/**
	 * Requests column metadata with sub-command 50 and four length-prefixed strings whose defaults
	 * depend on the database type from login. Type 8 sends -1 for a null or empty catalog or
	 * schema, and "%" for a null table or column pattern. Type 6 and every other type send "%" for
	 * each null argument, and both build the same layout.
	 */
	public synchronized final NdsResultSet getColumns(String catalog,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern, NdsInfo info) throws SQLException
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(50, 36);
		offset = 40;
		int tmpLen;


		// Only for this database type do empty catalog and schema strings count as absent;
		// elsewhere an empty string is sent with length 0.
		if (connect.getDb_type() == 8)
				{
			if (catalog == null || catalog.isEmpty())
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}
			if (schemaPattern == null || schemaPattern.isEmpty())
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = schemaPattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(schemaPattern, offset);
				offset += tmpLen;
			}

			if (tableNamePattern == null)
			{
				tableNamePattern = "%";
			}
			tmpLen = tableNamePattern.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(tableNamePattern, offset);
			offset += tmpLen;
			if (columnNamePattern == null)
			{
				columnNamePattern = "%";
			}
			tmpLen = columnNamePattern.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(columnNamePattern, offset);
			offset += tmpLen;
			msg.setLength(offset);
		} 
				else if (connect.getDb_type()==6)
				{
					if (catalog == null)
					{
						catalog = "%";
					}
					tmpLen = catalog.getBytes().length;
					msg.setInt(tmpLen, offset);
					offset += 4;
					msg.setString(catalog, offset);
					offset += tmpLen;
		
					if (schemaPattern == null)
					{
						schemaPattern = "%";
		
					}
					tmpLen = schemaPattern.getBytes().length;
					msg.setInt(tmpLen, offset);
					offset += 4;
					msg.setString(schemaPattern, offset);
					offset += tmpLen;
		
					if (tableNamePattern == null)
					{
						tableNamePattern = "%";
					}
					tmpLen = tableNamePattern.getBytes().length;
					msg.setInt(tmpLen, offset);
					offset += 4;
					msg.setString(tableNamePattern, offset);
					offset += tmpLen;
					if (columnNamePattern == null)
					{
						columnNamePattern = "%";
					}
					tmpLen = columnNamePattern.getBytes().length;
					msg.setInt(tmpLen, offset);
					offset += 4;
					msg.setString(columnNamePattern, offset);
					offset += tmpLen;
					msg.setLength(offset);
		} else
		{

			if (catalog == null)
			{
				catalog = "%";
			}
			tmpLen = catalog.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(catalog, offset);
			offset += tmpLen;

			if (schemaPattern == null)
			{
				schemaPattern = "%";
			}
			tmpLen = schemaPattern.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(schemaPattern, offset);
			offset += tmpLen;

			if (tableNamePattern == null)
			{
				tableNamePattern = "%";
			}
			tmpLen = tableNamePattern.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(tableNamePattern, offset);
			offset += tmpLen;

			if (columnNamePattern == null)
			{
				columnNamePattern = "%";
			}
			tmpLen = columnNamePattern.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(columnNamePattern, offset);
			offset += tmpLen;
			msg.setLength(offset);
		}

		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);

	}

	/**
	 * Requests cross-reference metadata with sub-command 51 and six length-prefixed strings:
	 * primary catalog, schema and table, then foreign catalog, schema and table, each -1 when
	 * null.
	 */
	public synchronized final NdsResultSet getCrossReference(
			String primaryCatalog, String primarySchema, String primaryTable,
			String foreignCatalog, String foreignSchema, String foreignTable,
			NdsInfo info) throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(51, 36);
		offset = 40;
		int tmpLen;

		if (primaryCatalog == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = primaryCatalog.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(primaryCatalog, offset);
			offset += tmpLen;
		}

		if (primarySchema == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = primarySchema.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(primarySchema, offset);
			offset += tmpLen;
		}

		if (primaryTable == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = primaryTable.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(primaryTable, offset);
			offset += tmpLen;
		}

		if (foreignCatalog == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = foreignCatalog.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(foreignCatalog, offset);
			offset += tmpLen;
		}

		if (foreignSchema == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = foreignSchema.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(foreignSchema, offset);
			offset += tmpLen;
		}

		if (foreignTable == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = foreignTable.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(foreignTable, offset);
			offset += tmpLen;
		}
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);
	}

	/**
	 * Requests exported keys with sub-command 57; catalog, schema and table are written as
	 * length-prefixed strings, or -1 for null.
	 */
	public synchronized final NdsResultSet getExportedKeys(String catalog,
			String schema, String table, NdsInfo info) throws SQLException,
			SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(57, 36);
		offset = 40;
		int tmpLen;
		if (catalog == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = catalog.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(catalog, offset);
			offset += tmpLen;
		}
		if (schema == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = schema.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(schema, offset);
			offset += tmpLen;
		}

		if (table == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = table.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(table, offset);
			offset += tmpLen;
		}
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);
	}

	/**
	 * Requests imported keys with sub-command 60, using the same catalog, schema and table layout
	 * as getExportedKeys.
	 */
	public synchronized final NdsResultSet getImportedKeys(String catalog,
			String schema, String table, NdsInfo info) throws SQLException,
			SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(60, 36);
		offset = 40;
		int tmpLen;
		if (catalog == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = catalog.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(catalog, offset);
			offset += tmpLen;
		}
		if (schema == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = schema.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(schema, offset);
			offset += tmpLen;
		}

		if (table == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = table.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(table, offset);
			offset += tmpLen;
		}
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);
	}

	/**
	 * Requests index metadata with sub-command 61: catalog, schema and table strings, followed by
	 * unique and approximate as ints 1 or 0. For the product name tested below the schema slot is
	 * always -1; otherwise a null schema is sent as "%".
	 */
	public synchronized final NdsResultSet getIndexInfo(String catalog,
			String schema, String table, boolean unique, boolean approximate,
			NdsInfo info) throws SQLException, SQLWarning
	{
		String productName = getConnStringAttr(15, NdsConnection.SUB_PRODUCT_NAME);
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(61, 36);
		offset = 40;
		int tmpLen;
		if (productName.equalsIgnoreCase("MYSQL"))
		{
			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}
			msg.setInt(-1, offset);
			offset += 4;

			if (table == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = table.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(table, offset);
				offset += tmpLen;
			}

			if (unique)
			{
				msg.setInt(1, offset);
			} else
			{
				msg.setInt(0, offset);
			}
			offset += 4;
			if (approximate)
			{
				msg.setInt(1, offset);
			} else
			{
				msg.setInt(0, offset);
			}
			offset += 4;

		} else
		{
			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}
			if (schema == null)
				schema = "%";
			if (schema == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = schema.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(schema, offset);
				offset += tmpLen;
			}

			if (table == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = table.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(table, offset);
				offset += tmpLen;
			}

			if (unique)
			{
				msg.setInt(1, offset);
			} else
			{
				msg.setInt(0, offset);
			}
			offset += 4;
			if (approximate)
			{
				msg.setInt(1, offset);
			} else
			{
				msg.setInt(0, offset);
			}
			offset += 4;

		}
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);
	}

	/**
	 * Requests primary keys with sub-command 83. For the product name tested below, the schema
	 * slot is -1 and the table value fills both the third and the fourth slots; otherwise catalog,
	 * schema ("%" when null) and table are sent.
	 */
	public synchronized final NdsResultSet getPrimaryKeys(String catalog,
			String schema, String table, NdsInfo info) throws SQLException,
			SQLWarning
	{
		String productName = getConnStringAttr(15, NdsConnection.SUB_PRODUCT_NAME);
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(83, 36);
		offset = 40;
		int tmpLen;
		if (productName.equalsIgnoreCase("MYSQL"))
		{
			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}

			msg.setInt(-1, offset);
			offset += 4;

			if (table == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = table.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(table, offset);
				offset += tmpLen;
			}

			if (table == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = table.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(table, offset);
				offset += tmpLen;
			}
		} else
		{

			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}

			if (schema == null)
				schema = "%";
			if (schema == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = schema.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(schema, offset);
				offset += tmpLen;
			}

			if (table == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = table.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(table, offset);
				offset += tmpLen;
			}
		}
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);
	}

	/**
	 * Requests procedure columns with sub-command 84, sending catalog, schema, procedure and
	 * column patterns, each -1 when null. For the product name tested below the schema slot is
	 * always -1.
	 */
	public synchronized final NdsResultSet getProcedureColumns(String catalog,
			String schemaPattern, String procedureNamePattern,
			String columnNamePattern, NdsInfo info) throws SQLException,
			SQLWarning
	{
		String productName = getConnStringAttr(15, NdsConnection.SUB_PRODUCT_NAME);
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(84, 36);
		offset = 40;
		int tmpLen;
		if (productName.equalsIgnoreCase("MYSQL"))
		{
			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}

			msg.setInt(-1, offset);
			offset += 4;

			if (procedureNamePattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = procedureNamePattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(procedureNamePattern, offset);
				offset += tmpLen;
			}

			if (columnNamePattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = columnNamePattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(columnNamePattern, offset);
				offset += tmpLen;
			}
		} else
		{

			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}

			if (schemaPattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = schemaPattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(schemaPattern, offset);
				offset += tmpLen;
			}

			if (procedureNamePattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = procedureNamePattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(procedureNamePattern, offset);
				offset += tmpLen;
			}
			if (columnNamePattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = columnNamePattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(columnNamePattern, offset);
				offset += tmpLen;
			}

		}
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);

	}

	/**
	 * Requests the schema list with command 15, sub-command 88 and no body.
	 */
	public synchronized final NdsResultSet getSchemas(NdsInfo info)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(88, 36);
		msg.setLength(40);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);
	}

	/**
	 * Requests table privileges with sub-command 97, sending catalog, schema and table pattern,
	 * each -1 when null. For the product name tested below the schema slot is always -1.
	 */
	public synchronized final NdsResultSet getTablePrivileges(String catalog,
			String schemaPattern, String tableNamePattern, NdsInfo info)
			throws SQLException, SQLWarning
	{
		String productName = getConnStringAttr(15, NdsConnection.SUB_PRODUCT_NAME);
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(97, 36);
		offset = 40;
		int tmpLen;
		if (productName.equalsIgnoreCase("MYSQL"))
		{
			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}
			msg.setInt(-1, offset);
			offset += 4;

			if (tableNamePattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = tableNamePattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(tableNamePattern, offset);
				offset += tmpLen;
			}

		} else
		{
			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}

			if (schemaPattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = schemaPattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(schemaPattern, offset);
				offset += tmpLen;
			}

			if (tableNamePattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = tableNamePattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(tableNamePattern, offset);
				offset += tmpLen;
			}

		}
		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);
	}

	/**
	 * Requests table metadata with sub-command 98, joining the types array into one string. For
	 * the product name tested below the types are comma-joined, so {"TABLE","VIEW"} gives
	 * TABLE,VIEW; otherwise each type is quoted and joined with a comma and a space, giving
	 * 'TABLE', 'VIEW'. A null array sends -1 and an empty array sends length 0. In the second
	 * branch, null schema and table patterns become "%".
	 */
	public synchronized final NdsResultSet getTables(String catalog,
			String schemaPattern, String tableNamePattern, String[] types,
			NdsInfo info) throws SQLException, SQLWarning
	{
		String productName = getConnStringAttr(15, NdsConnection.SUB_PRODUCT_NAME);

		NdsMsg recvMsg = null;
		int offset = 0;
		int tmpLen;
		String all = "%";
		msg.setCmd(15);
		msg.setInt(98, 36);
		offset = 40;
		if (productName.equalsIgnoreCase("MySQL"))
		{ //MySQL
			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}
			msg.setInt(-1, offset);
			offset += 4;

			if (tableNamePattern == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = tableNamePattern.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(tableNamePattern, offset);
				offset += tmpLen;
			}
			if (types == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				String str = "";
				for (int i = 0; i < types.length; i++)
				{
					if (i != 0)
					{
						str += ",";
					}
					str += types[i];
				}

				tmpLen = str.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(str, offset);
				offset += tmpLen;
			}
			msg.setLength(offset);
		} else
		{
			if (catalog == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				tmpLen = catalog.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(catalog, offset);
				offset += tmpLen;
			}

			if (schemaPattern == null)
			{
				schemaPattern = all;

			}
			tmpLen = schemaPattern.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(schemaPattern, offset);
			offset += tmpLen;

			if (tableNamePattern == null)
			{
				tableNamePattern = all;
			}
			tmpLen = tableNamePattern.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(tableNamePattern, offset);
			offset += tmpLen;

			if (types == null)
			{
				msg.setInt(-1, offset);
				offset += 4;
			} else
			{
				String str = "";
				for (int i = 0; i < types.length; i++)
				{
					// A single type {"TABLE"} gives 'TABLE': the opening quote comes from the
					// first element and the closing quote from the last.
					if (i == 0)
					{
						str += "'";
					}
					if (i != 0)
					{
						str += "', '";
					}
					str += types[i];
					if (i == types.length - 1)
					{
						str += "'";
					}
				}
				tmpLen = str.getBytes().length;
				msg.setInt(tmpLen, offset);
				offset += 4;
				msg.setString(str, offset);
				offset += tmpLen;
			}
			msg.setLength(offset);
		}

		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);

	}

	/**
	 * Requests special-column metadata with sub-command 300: catalog, schema and table strings (-1
	 * when null), the scope int, and nullable as a single byte 1 or 0.
	 */
	public synchronized final NdsResultSet getSpecialColumns(String catalog,
			String schemaPattern, String tableNamePattern, int scope,
			boolean nullable, NdsInfo info) throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(15);
		msg.setInt(300, 36);
		offset = 40;

		int tmpLen;
		if (catalog == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = catalog.getBytes().length;

			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(catalog, offset);
			offset += tmpLen;
		}

		if (schemaPattern == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = schemaPattern.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(schemaPattern, offset);
			offset += tmpLen;
		}

		if (tableNamePattern == null)
		{
			msg.setInt(-1, offset);
			offset += 4;
		} else
		{
			tmpLen = tableNamePattern.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(tableNamePattern, offset);
			offset += tmpLen;
		}

		msg.setInt(scope, offset);
		offset += 4;
		if (nullable)
		{
			msg.setByte(1, offset);
			offset += 1;
		} else
		{
			msg.setByte(0, offset);
			offset += 1;
		}

		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		return processMetaRecvMsg(recvMsg, info);
	}

	/**
	 * Creates a savepoint with command 10 and a length-prefixed name: the given name for type 2,
	 * otherwise "save" plus the id, so id 12 becomes "save12". removeSvpt and rollbackWork build
	 * names the same way, so all three refer to the same savepoint.
	 */
	public synchronized final void createSvpt(int type, String name, int id)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(10);
		offset = 40;
		if (type == 2)
		{ //Savepoint_Name
			int tmpLen = name.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(name, offset);

			offset += tmpLen;

		} else
		{ //Savepoint_Id
			String str = Integer.toString(id);
			str = "save"+str;
			int tmpLen = str.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(str, offset);
			offset += tmpLen;
		}

		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "createSavePoint", null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}
	}

	/**
	 * Releases a savepoint with command 11, the type at 36 and the name built as in createSvpt.
	 */
	public synchronized final void removeSvpt(int type, String name, int id)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		int offset = 0;
		msg.setCmd(11);
		msg.setInt(type, 36);
		offset = 40;
		if (type == 2)
		{ //Savepoint_Name
			int tmpLen = name.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(name, offset);

			offset += tmpLen;

		} else
		{ //Savepoint_Id
			String str = Integer.toString(id);
			str = "save"+str;
			int tmpLen = str.getBytes().length;
			msg.setInt(tmpLen, offset);
			offset += 4;
			msg.setString(str, offset);

			offset += tmpLen;
		}

		msg.setLength(offset);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		} catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
		{
			processError(sqlcode, recvMsg, "removeSavePoint", null);
		} else if (sqlcode > 0)
		{
			processWarning(sqlcode, recvMsg);
		}
	}

	/**
	 * Reports the state set by the constructor and close without asking the server.
	 */
	public final boolean isClosed()
	{
		return isClosed;
	}
	
	/**
	 * Appends one line per bound parameter, such as "param 1 : value", when obj is a prepared or
	 * callable statement. Any other object, or null, adds nothing.
	 */
	private void logParameter(Object obj, StringBuffer errMsg ) {
		if(obj != null)
		{
			NdsParameter[] params = null;
			if(obj instanceof NdsPreparedStatement )
				params = ((NdsPreparedStatement )obj).params;
			else if ( obj instanceof NdsCallableStatement ) 
				params = ((NdsCallableStatement) obj).params;
			
			if( params != null )
			{
				for( int i = 0; i < params.length; i ++ ) {
					errMsg.append( "param "+(i+1)+" : "+params[i].toString()+"\n" );
				}
			}
		}
	}

	/**
	 * Writes a one-line error summary to the connection log, then a trace entry whose detail
	 * depends on the log level. At level 3 the entry, with bound parameters, is written only when
	 * errorLogInfo holds "*" or a string found in the lowercased message, and the first match ends
	 * the search. At any other level except -1 it is written without parameters. For example, with
	 * errorLogInfo {"deadlock"} the message "Deadlock detected" matches, while an entry "Deadlock"
	 * would not.
	 */
	private void logError(String errInfo, String SQLState, 
			NdsConnection conn, Exception e, String method, Object obj) {
		StringBuffer errMsg = new StringBuffer();
		String lowerErrInfo = errInfo.toLowerCase();
		if( SQLState == null ) SQLState = "";
		errMsg.append("A DB ERROR:["+SQLState+"] "+errInfo+" when execute method : "+method+"\n" );
		connect.log( errMsg.toString() );
		if( connect.logLevel == 3 )
		{
			for( int i = 0; i < connect.errorLogInfo.length; i ++ )
			{
				if( connect.errorLogInfo[i].equals("*") ) {
					logParameter(obj, errMsg);
					ndsTrace.logError( errMsg.toString(), conn, true, e );
					return;
				}
				else if( lowerErrInfo.indexOf( connect.errorLogInfo[i] ) != -1 ) {
					logParameter(obj, errMsg);
					ndsTrace.logError( errMsg.toString(), conn, true, e );
					return;
				}
			}
		}
		else if(connect.logLevel != -1) {
			ndsTrace.logError(errMsg.toString(), conn, false, e );			
		}
	}

	/**
	 * Turns an error reply into an exception, logs it and throws; it never returns normally. -5001
	 * carries a vendor code, a UTF-16LE SQLState whose byte length is at 40, and the message after
	 * it; vendor code 3127 appends a note that the connection is closed. -5004 carries a count of
	 * update counts at 40, then the counts, the SQLState and the message, and becomes a
	 * BatchUpdateException. Any other code reads the message at 40 into a plain SQLException.
	 */
	private void processError(int sqlcode, NdsMsg msg, String method, Object obj)
			throws SQLException
	{
		System.out.println("");
		String errInfo = null;
		if (sqlcode == -5001)
		{
			int vendor_code = msg.getVendorCode();
			int offset = 40;
			int len = msg.getInt(offset);
			offset += 4;
			String SQLState = msg.getString(offset, len, "UTF-16LE");
			offset += len;
			errInfo = msg.getErrorInfo(offset);
			if( 3127 == vendor_code ){
				errInfo = errInfo.concat(",the connection is closed.");
			}
			SQLException e = new SQLException(errInfo, SQLState, vendor_code);
			logError(errInfo, SQLState, connect, e, method, obj);
			throw e;
		} else if (sqlcode == -5004)
		{
			msg.getVendorCode();
			int offset = 40;
			// For 2 counts, the count is at 40, the counts at 44 to 51, and the SQLState length at
			// 52.
			int cnt = msg.getInt(offset);
			offset += 4;
			checkLength(msg, offset, (long) cnt * 4);
			int[] updateCounts = new int[cnt];
			for (int i = 0; i < cnt; i++)
			{
				updateCounts[i] = msg.getInt(offset);
				offset += 4;
			}
			int len = msg.getInt(offset);
			offset += 4;
			String SQLState = msg.getString(offset, len, "UTF-16LE");
			offset += len;
			errInfo = msg.getErrorInfo(offset);
			BatchUpdateException bue = new BatchUpdateException(errInfo, SQLState,
					updateCounts);
			logError(errInfo, SQLState, connect, bue, method, obj);
			throw bue;

		}
		errInfo = msg.getErrorInfo(40);
		SQLException e = new SQLException(errInfo);
		logError(errInfo, null, connect, e, method, obj);
		throw e;
	}

	/**
	 * Rejects a negative offset or length, and any range ending past the reply buffer. The sum is
	 * done in long arithmetic so that a large len cannot wrap. For example, offset 44 and length
	 * 100 in a 120-byte buffer give 144 > 120 and throw.
	 */
	private void checkLength(NdsMsg recv, int offset, long len)
			throws SQLException
	{
		if (len < 0 || offset < 0 || offset + len > recv.getBuffer().length)
		{
			throw new SQLException("invalid length in server response: " + len);
		}
	}

	/**
	 * Turns a warning reply into an SQLWarning and always throws it, so callers stop at any
	 * positive sqlcode they pass in. 5001 carries a vendor code and an SQLState read with the
	 * default decoding of getString, unlike the UTF-16LE used for errors; other codes read the
	 * message at 40.
	 */
	private void processWarning(int sqlcode, NdsMsg msg) throws SQLException
	{
		String warnInfo = null;
		if (sqlcode == 5001)
		{
			int vendor_code = msg.getVendorCode();
			int offset = 40;
			int len = msg.getInt(offset);
			offset += 4;
			String SQLState = msg.getString(offset, len);
			offset += len;
			warnInfo = msg.getErrorInfo(offset);
			throw new SQLWarning(warnInfo, SQLState, vendor_code);
		}
		warnInfo = msg.getErrorInfo(40);
		throw new SQLWarning(warnInfo);

	}

	/**
	 * Closes the transport once; a second call returns at the isClosed check. The connection and
	 * message references are dropped.
	 */
	public synchronized final void close()
	{

		if (isClosed)
		{
			return;
		}

		if (dbaccess != null)
			dbaccess.close();
		dbaccess = null;
		this.connect = null;
		isClosed = true;
		msg = null;

	}

	public String getConnectInfo()
	{
		return dbaccess.getConnectInfo();
	}

	/**
	 * Builds the exception text from the trace and the transport's connect info. At levels 3 and
	 * -1 the text is only returned; otherwise it is also written to the I/O log, and a failed
	 * write is ignored so the original error is still reported.
	 */
	private String log(IOException ioex)
	{
		String info = ndsTrace.getIOExceptionInfo(ioex, dbaccess.getConnectInfo());
		if(connect.logLevel == 3 || connect.logLevel == -1)  
		{
			return info;
		}
		
		try
		{
			ndsTrace.logIOException(info);
		}
		catch (IOException e)
		{
		}
		
		return info;
	}

	/**
	 * Enqueues a message (command 25); setAqeMsg fills msg with queue name, options, properties
	 * and payload. When the options ask for the message id, the reply's int at 40 is its length
	 * and the id follows at 44. A length of 0 or less leaves the single array slot null.
	 */
	public synchronized byte[][] doEnqueue(String queueName, AQEnqueueOptions aqeOpt,
			AQMessagePropertiesI messagePropertiesI, byte[] payload)
			throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		byte[][] msgId = new byte[1][];
		setAqeMsg(queueName, aqeOpt, messagePropertiesI, payload);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recvMsg, "doEnqueue()", null);
		else if (sqlcode > 0)
			processWarning(sqlcode, recvMsg);

		if(aqeOpt.getRetrieveMessageId())
		{
			int offset = 40;
			int len_msgId = recvMsg.getInt(offset);
			offset += 4;
			if (len_msgId>0)
			{
				checkLength(recvMsg, offset, len_msgId);
				msgId[0] = recvMsg.getBytes(offset, len_msgId);
			}
		}
		return msgId;
		
	}

	/**
	 * Dequeues a message (command 26) with options built by setAqdMsg. The reply is decoded by
	 * processAQRecvMsg only for sqlcode 0, since other codes throw first.
	 */
	public synchronized AQMessage doDequeue(String queueName, AQDequeueOptions aqdOpt,
			String queueType) throws SQLException, SQLWarning
	{
		NdsMsg recvMsg = null;
		AQMessageI aqMsg = null;
		setAqdMsg(queueName, aqdOpt);
		try
		{
			lock.lock();
			dbaccess.send(msg);
			recvMsg = dbaccess.readPacket();
			if( 3127 == recvMsg.getVendorCode() ){
				dbaccess.close();
			}
			lock.unlock();
		}
		catch (IOException ioex)
		{
			lock.unlock();
			throw new SQLException(log(ioex));
		}
		int sqlcode = recvMsg.getSQLCODE();
		if (sqlcode < 0)
			processError(sqlcode, recvMsg, "doDequeue()", null);
		else if (sqlcode > 0)
			processWarning(sqlcode, recvMsg);
		if(sqlcode == 0)
		{
			aqMsg = processAQRecvMsg(recvMsg, queueType);
		}
		
		return aqMsg;

	}

	/**
	 * Decodes a dequeue reply into an AQMessageI. The properties block's total byte length is at
	 * 44, and its entries start at 48, each a type int, a length int and a value; known types are
	 * decoded by their own layout and unknown ones are skipped by length. The payload and the
	 * message id follow as length-prefixed byte arrays, each checked against the buffer.
	 */
	private AQMessageI processAQRecvMsg(NdsMsg recvMsg, String queueType) 
			throws SQLException
	{
		byte[][] msgId = new byte[1][];
		AQMessagePropertiesI messagePropertiesI = new AQMessagePropertiesI();
		byte[][] payload = new byte[1][];
		int offset = 44;
		int prop_total_len = recvMsg.getInt(offset);
		offset += 4;
		System.out.println("MsgProp\u93ac\u5a5a\u66b1\u6434\ufe3c\u7d30"+prop_total_len);
		int prop_end = offset+prop_total_len;
		System.out.println("len_read:"+prop_end);
		if(prop_total_len>0)
		{
			// For a reply with only a priority entry, the total length is 12: type at 48, length
			// at 52 and value at 56 to 59. That leaves offset at 60, the end of the block, where
			// the payload length is read.
			while(prop_end > offset)
			{
				int type = recvMsg.getInt(offset);
				System.out.println("prop\u701b\u612e\u88ab\u9368\u5b36\u7d30"+type);
				offset += 4;
				int len = recvMsg.getInt(offset);
				System.out.println("prop\u701b\u612e\u88ab\u9368\u5b2e\u66b1\u6434\ufe3c\u7d30"+len);
				offset += 4;
				// An entry with a length of 0 or less contributes only its type and length ints.
				if(len>0)
				{
					switch (type)
					{
					case AQConstants.ATTR_PRIORITY:
					{
						int priority = recvMsg.getInt(offset);
						offset += 4;
						messagePropertiesI.setPriority(priority);
					}
					break;
					case AQConstants.ATTR_DELAY:
					{
						int delay = recvMsg.getInt(offset);
						offset += 4;
						messagePropertiesI.setDelay(delay);
					}
					break;
					case AQConstants.ATTR_EXPIRATION:
					{
						int expiration = recvMsg.getInt(offset);
						offset += 4;
						messagePropertiesI.setExpiration(expiration);
					}
					break;
					
					case AQConstants.ATTR_CORRELATION:
					{
						String correlation = recvMsg.getString(offset, len);
						offset += len;
						messagePropertiesI.setCorrelation(correlation);
					}
					break;
					case AQConstants.ATTR_RECIPIENT_LIST:
					{
						// Each recipient is read in the layout setAqeMsg writes: a skipped name
						// tag, then name length and name; a skipped address tag, then address
						// length and address; then the protocol tag and its length, both skipped,
						// before the protocol int. The check only ensures that 4 bytes per
						// recipient remain.
						int size = recvMsg.getInt(offset);
						offset += 4;
						checkLength(recvMsg, offset, (long) size * 4);
						AQAgent[] recipients = new AQAgent[size];
						for(int i=0; i<size; i++)
						{
							recipients[i] = AQFactory.createAQAgent();
							offset += 4;
							int rNameLen = recvMsg.getInt(offset);
							offset += 4;
							if(rNameLen>0)
							{
								String rName = recvMsg.getString(offset, rNameLen);
								offset += rNameLen;
								recipients[i].setName(rName);
							}
							offset += 4;
							int rAddressLen = recvMsg.getInt(offset);
							offset += 4;
							if(rAddressLen>0)
							{
								String rAddress = recvMsg.getString(offset, rAddressLen);
								offset += rAddressLen;
								recipients[i].setAddress(rAddress);
							}
							offset += 4;
							offset += 4;
							int rProtocol = recvMsg.getInt(offset);
							offset += 4;
							recipients[i].setProtocol(rProtocol);
							
						}
						messagePropertiesI.setRecipientList(recipients);
					}
					break;
					case AQConstants.ATTR_EXCEPTION_QUEUE:
					{
						String exceptionQueue = recvMsg.getString(offset, len);
						offset += len;
						messagePropertiesI.setExceptionQueue(exceptionQueue);
					}
					break;
					case AQConstants.ATTR_SENDER_ID:
					{
						// The sender uses the same layout, preceded by the agent count int, which
						// is skipped with the first four bytes.
						AQAgent sender = AQFactory.createAQAgent();
						offset += 4;
						offset += 4;
						int nameLen = recvMsg.getInt(offset);
						offset += 4;
						if(nameLen>0)
						{
							String name = recvMsg.getString(offset, nameLen);
							offset += nameLen;
							sender.setName(name);
						}
						offset += 4;
						int addressLen = recvMsg.getInt(offset);
						offset += 4;
						if(addressLen>0)
						{
							String address = recvMsg.getString(offset, addressLen);
							offset += addressLen;
							sender.setAddress(address);
						}
						offset += 4;
						offset += 4;
						int protocol = recvMsg.getInt(offset);
						offset += 4;
						sender.setProtocol(protocol);
						messagePropertiesI.setSender(sender);
					}
					break;
					default:
					{
						offset += len;
					}
				}
			}
				System.out.println("\u9350\u5474\u5134offset\u951b\ufffd"+offset);
			}
		}
		// Payload and message id are read right after the properties block, so offset must land
		// exactly on its end.
		int len_payload = recvMsg.getInt(offset);
		offset += 4;
		checkLength(recvMsg, offset, len_payload);
		System.out.println("payload\u93ac\u5a5a\u66b1\u6434\ufe3c\u7d30"+len_payload);
		payload[0] = recvMsg.getBytes(offset, len_payload);
		offset += len_payload;
		
		int len_msgId =recvMsg.getInt(offset);
		offset += 4;
		checkLength(recvMsg, offset, len_msgId);
		System.out.println("msgId\u93ac\u5a5a\u66b1\u6434\ufe3c\u7d30"+len_msgId);
		msgId[0] = recvMsg.getBytes(offset, len_msgId);
		offset += len_msgId;
		
		// Each dequeued payload is stored together with RAWTOID, and the caller's queue type
		// becomes the message's type name.
		AQMessageI aqMsg = new AQMessageI(messagePropertiesI, this.connect);
		aqMsg.setPayload(payload[0], RAWTOID);
		aqMsg.setMessageId(msgId[0]);
		aqMsg.setTypeName(queueType);
		return aqMsg;
	}

	/**
	 * Builds an enqueue request in msg: command 25 with 1 at offset 36, a byte 1 at 40, the
	 * length-prefixed queue name, then an options block, a properties block and the payload. Each
	 * block is preceded by its byte length. Each entry is a tag, a length and a value, and integer
	 * values use length 4, so a fixed entry takes 12 bytes.
	 */
	private void setAqeMsg(String queueName, AQEnqueueOptions opt,
			AQMessagePropertiesI prop, byte[] payload)
			throws SQLException
	{
		
		msg.setCmd(25);
		msg.setInt(1,36);
		int offset = 40;
		msg.setByte(1,offset);
		offset++;
		
		int tmpLen = queueName.getBytes().length;
		msg.setInt(tmpLen, offset); 
		offset += 4;
		msg.setString(queueName, offset);
		offset += tmpLen;
		
		//AQEnqueueOptions
		int len_opt = 36;
		// The base of 36 covers the three fixed entries: visibility, sequence deviation and
		// delivery mode. Each optional entry adds 8 plus its data, so a 2-byte transformation
		// gives 46.
		if(opt.getRelativeMessageId() != null && opt.getRelativeMessageId().length>0)
		{
			len_opt+=8+opt.getRelativeMessageId().length;
		}
		if(opt.getTransformation() !=null && opt.getTransformation().length()>0)
		{
			len_opt+=8+opt.getTransformation().getBytes().length;
		}
		msg.setInt(len_opt, offset);						
		offset += 4;
		//Visibility
		msg.setInt(AQConstants.ATTR_VISIBILITY, offset);
		offset += 4;
		msg.setInt(4, offset);
		offset += 4;
		msg.setInt(opt.getVisibility().getCode(), offset);
		offset += 4;
		//RelativeMessageId
		if(opt.getRelativeMessageId() != null && opt.getRelativeMessageId().length>0)
		{
			msg.setInt(AQConstants.ATTR_RELATIVE_MSGID, offset);
			offset += 4;
			msg.setInt(opt.getRelativeMessageId().length, offset);
			offset += 4;
			msg.setParamData(offset, opt.getRelativeMessageId());
			offset += opt.getRelativeMessageId().length;
		}
		//SequenceDeviation
		msg.setInt(AQConstants.ATTR_SEQUENCE_DEVIATION, offset);
		offset += 4;
		msg.setInt(4, offset);
		offset += 4;
		msg.setInt(opt.getSequenceDeviation().getCode(), offset);
		offset += 4;
		//Transformation
		if(opt.getTransformation() !=null && opt.getTransformation().length()>0)
		{
			msg.setInt(AQConstants.ATTR_TRANSFORMATION, offset);
			offset += 4;
			msg.setInt(opt.getTransformation().getBytes().length, offset);
			offset += 4;
			msg.setString(opt.getTransformation(), offset);
			offset += opt.getTransformation().getBytes().length;
		}
		//DeliveryMode	
		msg.setInt(AQConstants.ATTR_MSG_DELIVERY_MODE, offset);
		offset += 4;
		msg.setInt(4, offset);
		offset += 4;
		msg.setInt(opt.getDeliveryMode().getCode(), offset);
		offset += 4;
		
		//AQMessageProperties
		
		AQAgentI sendAgent = (AQAgentI)prop.getSender();
		AQAgentI[] recipientList = (AQAgentI[])prop.getRecipientList();
		// The base of 36 covers priority, delay and expiration. A sender adds an 8-byte tag and
		// length plus len_sendAgent: 4 for the agent count, 8 plus the name bytes, 8 plus the
		// address bytes and 12 for the protocol entry. A sender named "A" with no address gives 4
		// + 9 + 8 + 12 = 33, adding 41 in all. Recipients add 8 plus len_recipient, which has a
		// 4-byte count and the same sizes per agent.
		int len_prop = 36;
		int len_sendAgent = 4;
		int len_recipient = 4;
		if(prop.getCorrelation() != null && prop.getCorrelation().length() != 0)
		{
			len_prop+=8+prop.getCorrelation().getBytes().length;
		}
		if( prop.getExceptionQueue() != null && prop.getExceptionQueue().length() != 0)
		{
			len_prop+=8+prop.getExceptionQueue().getBytes().length;
		}
		if(sendAgent != null)
		{
			len_prop+=8;
			if(sendAgent.getName() != null)
			{
				len_sendAgent+=8+sendAgent.getName().getBytes().length;
			}
			else
			{
				len_sendAgent+=8;
			}
			if(sendAgent.getAddress() != null)
			{
				len_sendAgent+=8+sendAgent.getAddress().getBytes().length;
			}
			else
			{
				len_sendAgent+=8;
			}
			len_sendAgent+=12;
			len_prop+=len_sendAgent;
			
		}
		if(recipientList != null && recipientList.length>0)
		{
			len_prop+=8;
			for(int i=0; i<recipientList.length; i++)
			{
				if(recipientList[i].getName() != null)
				{
					len_recipient+=8+recipientList[i].getName().getBytes().length;
				}
				else
				{
					len_recipient+=8;
				}
				if(recipientList[i].getAddress() != null)
				{
					len_recipient+=8+recipientList[i].getAddress().getBytes().length;
				}
				else
				{
					len_recipient+=8;
				}
				len_recipient+=12;
			}
			len_prop+=len_recipient;
		}
		
		msg.setInt(len_prop, offset);
		offset += 4;
	
		msg.setInt(AQConstants.ATTR_PRIORITY, offset);	
		offset += 4;
		msg.setInt(4, offset);
		offset += 4;
		msg.setInt(prop.getPriority(), offset);
		offset += 4;
	
		msg.setInt(AQConstants.ATTR_DELAY, offset);	
		offset += 4;
		msg.setInt(4, offset);
		offset += 4;
		msg.setInt(prop.getDelay(), offset);
		offset += 4;

		msg.setInt(AQConstants.ATTR_EXPIRATION, offset);				
		offset += 4;
		msg.setInt(4, offset);
		offset += 4;
		msg.setInt(prop.getExpiration(), offset);
		offset += 4;
	
		if(prop.getCorrelation() != null && prop.getCorrelation().length() != 0)
		{
			msg.setInt(AQConstants.ATTR_CORRELATION, offset);
			offset += 4;
			msg.setInt(prop.getCorrelation().getBytes().length, offset);
			offset += 4;
			msg.setString(prop.getCorrelation(), offset);
			offset += prop.getCorrelation().getBytes().length;
		}
	
		if(prop.getExceptionQueue() != null && prop.getExceptionQueue().length() != 0)
		{
			msg.setInt(AQConstants.ATTR_EXCEPTION_QUEUE, offset);
			offset += 4;
			msg.setInt(prop.getExceptionQueue().getBytes().length, offset);
			offset += 4;
			msg.setString(prop.getExceptionQueue(), offset);
			offset += prop.getExceptionQueue().getBytes().length;
		}
	
		if(sendAgent != null)
		{			
			msg.setInt(AQConstants.ATTR_SENDER_ID, offset);			
			offset += 4;
			msg.setInt(len_sendAgent, offset);
			offset += 4;
			//AQAgent
			msg.setInt(1, offset);
			offset += 4;
			
			msg.setInt(AQConstants.ATTR_AGENT_NAME, offset);	
			offset += 4;
			if (sendAgent.getName() != null)
			{
				msg.setInt(sendAgent.getName().getBytes().length, offset);
				offset += 4;
				msg.setString(sendAgent.getName(), offset);
				offset += sendAgent.getName().getBytes().length;
			}
			else
			{
				msg.setInt(0, offset);
				offset += 4;
			}
			
			msg.setInt(AQConstants.ATTR_AGENT_ADDRESS, offset);	
			offset += 4;
			if(sendAgent.getAddress() != null)	
			{
				msg.setInt(sendAgent.getAddress().getBytes().length, offset);
				offset += 4;
				msg.setString(sendAgent.getAddress(), offset);
				offset += sendAgent.getAddress().getBytes().length;
			}
			else
			{
				msg.setInt(0, offset);
				offset += 4;
			}
			
			msg.setInt(AQConstants.ATTR_AGENT_PROTOCOL, offset);
			offset += 4;
			msg.setInt(4, offset);
			offset += 4;
			msg.setInt(sendAgent.getProtocol(), offset);
			offset += 4;
		}

		if(recipientList != null && recipientList.length>0)
		{
			msg.setInt(AQConstants.ATTR_RECIPIENT_LIST, offset);			
			offset += 4;
			msg.setInt(len_recipient, offset);
			offset += 4;
			msg.setInt(recipientList.length, offset);
			offset += 4;
			for (int i = 0; i < recipientList.length; i++)
			{
				msg.setInt(AQConstants.ATTR_AGENT_NAME, offset);	
				offset += 4;
				if (recipientList[i].getName() != null)
				{
					msg.setInt(recipientList[i].getName().getBytes().length, offset);
					offset += 4;
					msg.setString(recipientList[i].getName(), offset);
					offset += recipientList[i].getName().getBytes().length;
				}
				else
				{
					msg.setInt(0, offset);
					offset += 4;
				}
				
				msg.setInt(AQConstants.ATTR_AGENT_ADDRESS, offset);	
				offset += 4;
				if(recipientList[i].getAddress() != null)	
				{
					msg.setInt(recipientList[i].getAddress().getBytes().length, offset);
					offset += 4;
					msg.setString(recipientList[i].getAddress(), offset);
					offset += recipientList[i].getAddress().getBytes().length;
				}
				else
				{
					msg.setInt(0, offset);
					offset += 4;
				}
				
				msg.setInt(AQConstants.ATTR_AGENT_PROTOCOL, offset);
				offset += 4;
				msg.setInt(4, offset);
				offset += 4;
				msg.setInt(recipientList[i].getProtocol(), offset);
				offset += 4;
	
			}
		}
		// The payload closes the message as a length int followed by the raw bytes.
		msg.setInt(payload.length, offset);
		offset += 4;
		msg.setParamData(offset, payload);
		offset += payload.length;
		
		msg.setLength(offset);
	}

	/**
	 * Builds a dequeue request: command 26 with 2 at 36, a byte 1 at 40, the length-prefixed queue
	 * name, and an options block. The block's length starts at 60 for five fixed 12-byte entries:
	 * dequeue mode, navigation, visibility, wait and delivery filter. Consumer name, correlation,
	 * condition and transformation each add 8 plus their bytes only when non-empty, so a consumer
	 * name "C1" gives 70.
	 */
	private void setAqdMsg(String queueName, AQDequeueOptions opt)
	{
		
		msg.setCmd(26);
		msg.setInt(2,36);
		int offset = 40;
		msg.setByte(1,offset);
		offset++;
		
		int tmpLen = queueName.getBytes().length;
		msg.setInt(tmpLen, offset); 
		offset += 4;
		msg.setString(queueName, offset);
		offset += tmpLen;
		
		
		//AQDequeueOptions
		int len_opt = 60;
		String consumerName = opt.getConsumerName();
		String correlation = opt.getCorrelation();
		String condition = opt.getCondition();
		String transformation = opt.getTransformation();
		if(consumerName != null && consumerName.length()>0)
		{
			len_opt+=8+consumerName.getBytes().length;
		}
		if(correlation !=null && correlation.length()>0)
		{
			len_opt+=8+correlation.getBytes().length;
		}
		if(condition !=null && condition.length()>0)
		{
			len_opt+=8+condition.getBytes().length;
		}
		if(transformation !=null && transformation.length()>0)
		{
			len_opt+=8+transformation.getBytes().length;
		}
		msg.setInt(len_opt, offset);						
		offset += 4;
		//ConsumerName
		if(consumerName != null && consumerName.length()>0)
		{
			msg.setInt(AQConstants.ATTR_CONSUMER_NAME, offset);
			offset += 4;
			msg.setInt(consumerName.getBytes().length, offset);
			offset += 4;
			msg.setString(consumerName, offset);
			offset += consumerName.getBytes().length;
		}
		//DequeueMode
		msg.setInt(AQConstants.ATTR_DEQ_MODE, offset);
		offset += 4;
		msg.setInt(4, offset);
		offset += 4;
		msg.setInt(opt.getDequeueMode().getCode(), offset);
		offset += 4;
		
		//Navigation				
		msg.setInt(AQConstants.ATTR_NAVIGATION, offset);				
		offset += 4;
		msg.setInt(4, offset);
		offset += 4;
		msg.setInt(opt.getNavigation().getCode(), offset);
		offset += 4;
		//Visibility
		msg.setInt(AQConstants.ATTR_VISIBILITY, offset);				
		offset += 4;
		msg.setInt(4, offset);
		offset += 4;
		msg.setInt(opt.getVisibility().getCode(), offset);
		offset += 4;
		//Wait
		msg.setInt(AQConstants.ATTR_WAIT, offset);					
		offset += 4;
		msg.setInt(4, offset);
		offset += 4;
		msg.setInt(opt.getWait(), offset);
		offset += 4;
		//Correlation
		if(correlation != null && correlation.length()>0)
		{
			msg.setInt(AQConstants.ATTR_CORRELATION, offset);
			offset += 4;
			msg.setInt(correlation.getBytes().length, offset);
			offset += 4;
			msg.setString(correlation, offset);
			offset += correlation.getBytes().length;
		}
		//Condition
		if(condition != null && condition.length()>0)
		{
			msg.setInt(AQConstants.ATTR_DEQCOND, offset);
			offset += 4;
			msg.setInt(condition.getBytes().length, offset);
			offset += 4;
			msg.setString(condition, offset);
			offset += condition.getBytes().length;
		}
		//Transformation
		if(transformation != null && transformation.length()>0)
		{
			msg.setInt(AQConstants.ATTR_TRANSFORMATION, offset);
			offset += 4;
			msg.setInt(transformation.getBytes().length, offset);
			offset += 4;
			msg.setString(transformation, offset);
			offset += transformation.getBytes().length;
		}
		//DeliveryFilter			
		msg.setInt(AQConstants.ATTR_MSG_DELIVERY_MODE, offset);			
		offset += 4;
		msg.setInt(4, offset);
		offset += 4;
		msg.setInt(opt.getDeliveryFilter().getCode(), offset);
		offset += 4;
		
		
		msg.setLength(offset);
	}

}
