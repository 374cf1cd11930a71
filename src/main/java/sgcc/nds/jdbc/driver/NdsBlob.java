/*
 * Implements a read-only JDBC Blob for one column of one row. It fetches bytes from the server
 * through the owning statement's msgFiller and handle, keyed by column and row index. Reads check
 * the statement's result-set cache first and fall back to server round trips; the whole-value path
 * stores what it fetched back into that cache. Segmented reads track an end flag, so once the
 * server reports the last segment, later segmented calls return null.
 */
package sgcc.nds.jdbc.driver;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import sgcc.nds.jdbc.dbaccess.DBError;

/**
 * the BLOB class for the jdbc driver
 */

public class NdsBlob implements Blob
{
    NdsStatement statement;
    int  colid;
    long rowid;
    /**
     * Set once a segmented read's response carries end flag 1; from then on getBytes(pos, length)
     * returns null for this object.
     */
    boolean lobIsOver=false;
    byte []value;
    private NdsConnection connect;
    /**
     * Filled only by getBlobLength; length() asks the server again instead of reading this field.
     */
    private long length;
	// 临时缓存区
    private byte[] tmpBuf = null;
    
    // 构造方法
    public NdsBlob(NdsStatement stmt, int columnIndex, long rowIndex)
            throws SQLException {
        statement  = stmt;
        colid      = columnIndex;
        rowid      = rowIndex;
        // The connection is taken from the statement here, so stmt must be non-null.
        connect = stmt.connection;
    }
    
    private void fetchChunkIntoTmpBuf() throws SQLException
    {
        this.setTmpBuf(statement.msgFiller.blobGetBytes(
                statement.handle, colid, rowid));

    }

    public byte[] getTmpBuf() {
        return tmpBuf;
    }

    public void setTmpBuf(byte[] tmpBuf) {
        this.tmpBuf = tmpBuf;
    }
    // 设置获取数据的长度
    public long getLength() {
        return length;
    }
    public void setLength(long length) {
        this.length = length;
    }
    // 发送消息获取二进制长度
    private void getBlobLength() throws SQLException
    {
        this.setLength(statement.msgFiller.blobGetLen(
                statement.handle, colid, rowid));

    }

    public long length()  throws SQLException
    {
        // Each call is a server round trip and the result is not stored.
        long length = statement.msgFiller.blobGetLen(
                statement.handle, colid, rowid);
        connect.log(statement.connection+""+statement+this+"length():"+length);
        return length;
    }
    

    private byte[] getBytes() throws SQLException
    {
        connect.log(statement.connection+""+statement+this+"getBytes() begin");
        if (statement!=null){
            NdsResultSetCache rsCache = statement.rsCache;
            if(rsCache!=null)
            {
                // The cache lookup is keyed by column id alone.
                byte[] lobBytesBuf = rsCache.getLobBytes((short)colid);
                if(rsCache.hasLobInCache((short)colid))
                    return lobBytesBuf;
            }
        }
        long len = 0;
        int position = 1;
        byte []tmpBuf = null;
        int bytesGet = 0;
        tmpBuf = statement.msgFiller.blobGetBytes(
                statement.handle, colid, rowid);
        // The last byte of each chunk is a flag, not data, so it is dropped; a null or empty chunk
        // counts as zero data bytes.
        int chunkLen = (tmpBuf == null || tmpBuf.length == 0) ? 0 : tmpBuf.length-1;
        // Only one chunk is fetched, and the returned array is at least 20404 bytes, zero-padded
        // past the data; a 100-byte chunk yields 99 data bytes in a 20404-byte array.
        byte [] buf = new byte[Math.max(20404, chunkLen)];
        if (chunkLen > 0)
            System.arraycopy(tmpBuf,0,buf,bytesGet,chunkLen);
        position += chunkLen;
        bytesGet += chunkLen;
        if (statement!=null){    
            NdsResultSetCache rsCache = statement.rsCache;
            if(rsCache!=null)
            {
                // The padded array is what gets cached, so later cache hits return it at that same
                // size.
                rsCache.setLobBytes((short)colid, buf);
            }
        }
        connect.log(statement.connection+""+statement+this+"getBytes() end");
        return buf;
    }

    public byte[] getBytes(long pos, int length) throws SQLException {
       
    	connect.log(statement.connection+""+statement+this+"getBytes("+pos+","+length+") begin");
    	
    	 if(lobIsOver==true){
    		 
    		 return null;
    	 }
    	 // A length of -1 returns null before the argument check below runs.
    	 if(length==-1){
    		 return null;
    	 }
    		
      	// Positions are 1-based; a zero or negative pos, or a negative length, raises error 6057.
      	if (pos <= 0 || length < 0)
      		DBError.throwSQLException(6057);
        if (statement!=null){    
            NdsResultSetCache rsCache = statement.rsCache;
            if(rsCache!=null)
            {
                byte[] lobBytesBuf = rsCache.getLobBytes((short)colid);
                // The cached bytes are the whole column: the segment from pos is returned, empty
                // past the end.
                if(rsCache.hasLobInCache((short)colid))
                    return lobBytesBuf == null ? null : Arrays.copyOfRange(lobBytesBuf,
                            (int)Math.min(pos-1, lobBytesBuf.length), (int)Math.min(pos-1+length, lobBytesBuf.length));
            }
        }
        long len = 0;
        int position = 1;
        byte []tmpBuf = null;
        int bytesGet = 0;
        /*------------------------------------------------------------------------------------
		 * 接口功能:二进制大对象属性获取数据的某一段
		 * 注：请求长度超过20404字节时向上取整为20404的倍数
		 *-----------------------------------------------------------------------------------*/
        if(length>20404&&length%20404!=0){
        	
        	// Example: a request for 30000 bytes becomes (30000/20404 + 1) * 20404 = 40808.
        	// Multiples of 20404 and lengths up to 20404 pass unchanged.
        	length=(length/20404+1)*20404;
        	
        }     
        Map map_res=statement.msgFiller.blobGetBytesUpTo(length,statement.handle, colid, rowid);
        // 键的首字符为结束标志，第三个字符起为返回的字节数
        Iterator iterator = map_res.entrySet().iterator();
    	while(iterator.hasNext()){
    		Map.Entry<String,byte[]> entry = (Map.Entry<String,byte[]>)iterator.next(); 
    		String key=entry.getKey();
    		// For a key whose first character is 1 and whose text from the third character on is
    		// 512, the read is marked as ended with 512 bytes. With several entries, the last
    		// one's flag and count win.
    		int over_flag=Integer.valueOf(key.substring(0, 1));
    		if(over_flag==1)    		
    			lobIsOver=true;
    		bytesGet=Integer.valueOf(key.substring(2,key.length()));
    	}
    	/*若本次返回数据的长度大于等于请求长度length，则直接返回该数据
    	 * 若小于length，则复制bytesGet长的数据返回给用户
    	 */
    	if(bytesGet>=length){ 		
    			// When the server returned at least the requested number of bytes, the first
    			// entry's array is handed back as is, and it may be longer than length.
    			connect.log(""+statement.connection+statement+this+"getBytes("+pos+","+length+") end");
    		  iterator = map_res.entrySet().iterator();
    		if(iterator.hasNext()){
    			Map.Entry<String,byte[]> entry = (Map.Entry<String,byte[]>)iterator.next();		
    			return entry.getValue();
    		}
    		return null;
    	}else{
    		// Otherwise a buffer of exactly bytesGet bytes is filled from each entry in turn, so
    		// with several entries the last one's bytes end up at the front.
    		byte result[]=new byte[Math.max(bytesGet, 0)];

    		iterator = map_res.entrySet().iterator();
    		while(iterator.hasNext()){
        		Map.Entry<String,byte[]> entry = (Map.Entry<String,byte[]>)iterator.next();
        		byte[] value = entry.getValue();
        		if (value != null)
        			System.arraycopy(value,0,result,0,Math.min(result.length, value.length));
        	}
    		
        return result;
        }
    }

    
    public long position(byte[] pattern, long start) throws SQLException {
        return 0;
    }

    
    public long position(Blob pattern, long start) throws SQLException {
        return 0;
    }

    
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return 0;
    }

    
    public int setBytes(long pos, byte[] bytes, int offset, int len)
            throws SQLException {
        return 0;
    }

    
    public InputStream getBinaryStream() throws SQLException {    
        connect.log(statement.connection+""+statement+this+".getBinaryStream()");
        // The stream is built over this object, using the connection's server encoding.
        return new NdsInputStream(this, statement.connection.serverEncoding);
    }

    
    public InputStream getBinaryStream(long pos, long length)
            throws SQLException {
       return null;
    }

    
    public OutputStream setBinaryStream(long pos) throws SQLException {
        return null;
    }

    
    public void truncate(long len) throws SQLException {
    }

    public void free() throws SQLException
    {
    }

}
