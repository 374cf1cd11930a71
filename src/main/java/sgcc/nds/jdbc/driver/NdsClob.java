/*
 * Implements a JDBC Clob for one column of one row. The raw bytes are fetched from the server in
 * flagged chunks through the statement's msgFiller and cached in the statement's result-set cache.
 * They are decoded to text according to the connection's server connection type (0, 1 or 2) and
 * its server encoding. length, getSubString, getCharacterStream and getAsciiStream all go through
 * the private getBytes, so the first of them pays for the fetch and the others reuse the cache.
 * setString keeps an edited copy in sqlBuf, which from then on replaces the server value in
 * length, getSubString and getBytes.
 */
package sgcc.nds.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Arrays;

import sgcc.nds.util.common.Convertion;

/*
 * 类专有的属性:
 * statement
 * colid
 * rowid
 * connection
 * dbType
 * sqlBuf-当应用程序需要类的setString方法修改记录时，将该修改后的记录在类内暂时保存起来
 */
/**
 * 功能:大对象类
 * 包含内容:包含字符流方法，取数据操作方法，位置定位方法，长度方法等
 */
public class NdsClob implements Clob {
    NdsStatement statement;
    int  colid;
    long rowid;
    NdsConnection connection;
    NdsDBType dbType;
    /**
     * Null until setString runs; afterwards it holds the whole edited value.
     */
    String sqlBuf = null;

    public NdsClob(NdsStatement stmt, int columnIndex, long rowIndex)
            throws SQLException {
        statement  = stmt;
        colid      = columnIndex;
        rowid      = rowIndex;
        // Taken from the statement, so stmt must be non-null.
        connection = statement.connection;
        
    }
    
    /**
     * @function length()-大对象类属性取得记录大对象的字符长度
     * @return long型-大对象的字符长度，无数据时为-1
     * @throws SQLException
     */
    public long length() throws SQLException
    {
        // Once setString has run, the length is that of the edited text and no server call is
        // made.
        if (sqlBuf!=null)
            return sqlBuf.length();

        byte[] lobBytesBuf = null;
        long result = 0;
        if (statement==null)
            result = 0;
        lobBytesBuf = this.getBytes();
        if (lobBytesBuf!=null)
        {
            // The length is counted in decoded characters: type 1 decodes as UTF-16LE, type 0 in
            // the server encoding (UTF-8 when unset) as getSubString does, type 2 as GBK; any other
            // type leaves the result at 0.
            if(statement.connection.getSvrConnType()==0)
            {
                result = Convertion.getString(lobBytesBuf,0,lobBytesBuf.length,
                        statement.connection.serverEncoding==null ? "UTF-8" : statement.connection.serverEncoding).length();
            }
            else if (statement.connection.getSvrConnType()==1)
            {
                result = Convertion.getString(lobBytesBuf,0,lobBytesBuf.length, "UTF-16LE").length(); 
            }

            else if(statement.connection.getSvrConnType()==2)
            {
                result = Convertion.getString(lobBytesBuf,0,lobBytesBuf.length, "GBK").length();
            }
        }
        else
            result = -1;
        connection.log(statement.connection+"."+statement+this+".length():"+result);
        return result;
    }
    /**
     * @function getBytes() -大对象类属性获取数据
     * 注:该方法主要被其他方法调用，不被应用程序直接调用，
        当应用程序需要除具体数据外的其他信息时通过该方法取数据
     * @return byte[] 记录的具体数据
     * @throws SQLException
     */
  
    private byte[] getBytes() throws SQLException
    {
        // Encoded as the readers of this class decode: UTF-16LE on type 1, else the server encoding.
        if (sqlBuf!=null)
            return Convertion.getBytes(sqlBuf, 0, sqlBuf.length(),
                    statement.connection.getSvrConnType()==1 ? "UTF-16LE" : statement.connection.serverEncoding);

        connection.log(statement.connection+"."+statement+".getBytes()");
        // 从缓存当中获得取过的字节
        if (statement!=null){
            NdsResultSetCache rsCache = statement.rsCache;
            if(rsCache!=null)
            {
                byte[] lobBytesBuf = rsCache.getLobBytes((short)colid);
                if(rsCache.hasLobInCache((short)colid))
                    return lobBytesBuf;
            }
        }
        // The server length sizes the first buffer; a negative value means the column is null.
        int length = statement.msgFiller.blobGetLen(
              statement.handle, colid, rowid);
        // Example: a server length of 1000 gives a 3000-byte initial buffer, capped at 60817408;
        // the buffer still grows if the chunks need more.
        length = length*3; // 按每个中文字符三个字节估算

        if (length > 60817408)
            length = 60817408;
        // A negative length stores null in the cache for this column and returns null without
        // fetching any chunk.
        if (length < 0)
        {
            if (statement!=null){
                NdsResultSetCache rsCache = statement.rsCache;
                if(rsCache!=null)
                {
                    rsCache.setLobBytes((short)colid, null);
                }
            }
            return null;
        }
        long len = 0;
        int position = 1;
        byte []tmpBuf = null;
        byte []buf = new byte[length];
        byte [] lobBytes = null;
        int bytesGet = 0;
        // 每个数据包的最后一个字节为结束标志，1表示数据已取完
        while ((tmpBuf = statement.msgFiller.blobGetBytes(
                statement.handle, colid, rowid)) != null)
            {
                if (tmpBuf.length == 0)
                    break;
                // Example: a 5-byte chunk contributes 4 data bytes, and if its last byte is 1
                // those are the final ones.
                int chunkLen = tmpBuf.length-1;
                // Totals past Integer.MAX_VALUE cannot fit in a Java array, so they fail here
                // instead of overflowing bytesGet.
                if ((long)bytesGet + chunkLen > Integer.MAX_VALUE)
                    throw new SQLException("LOB data exceeds maximum supported size");
                // When the estimate is too small, the buffer grows to exactly the size needed.
                if (bytesGet + chunkLen > buf.length)
                    buf = Arrays.copyOf(buf, bytesGet + chunkLen);
                System.arraycopy(tmpBuf,0,buf,bytesGet,chunkLen);
                position += chunkLen;
                bytesGet += chunkLen;
                len = length - bytesGet;
                if (tmpBuf[tmpBuf.length-1] == 1)
                {
                    // The bytes are trimmed to bytesGet and kept only when the end flag arrives.
                    // If the loop stops first on a null or empty chunk, lobBytes stays null, and
                    // null is cached and returned.
                    lobBytes = new byte[bytesGet];
                    for (int i=0; i<bytesGet; i++)
                        lobBytes[i] = buf[i];
                    break;
                }
            }
        if (statement!=null)
        {    
            NdsResultSetCache rsCache = statement.rsCache;
            if(rsCache!=null)
            {
                rsCache.setLobBytes((short)colid, lobBytes);
            }
        }
        return lobBytes;
    }
    /**
     * @function getSubString(long pos,int length) -大对象类属性取得记录的子字符串，即截取子字符串
     * @param pos-子字符串开始位置
     * @param length-子字符个数
     * @return -从父字符串中截取的子字符串转换成Java字符串后的值
     * @throws SQLException
     */
   
    public String getSubString(long pos, int length) throws SQLException {
        String val = null;
        // pos is 1-based: pos 3 with length 2 gives characters 3 and 4, i.e. substring(2, 4). A
        // range past the end throws StringIndexOutOfBoundsException.
        if (sqlBuf!=null)
            return sqlBuf.substring((int)pos-1, (int)(pos-1+length));
        
        connection.log(statement.connection+"."+statement+this+".getSubString("+pos+","+length+")");
        // A non-positive length returns an empty string without fetching.
        if (length<=0) return new String();
        byte buf[] = this.getBytes();
        // A null value (negative server length) gives null.
        if (buf==null)
            return null;
        // Type 0 decodes with the server encoding, but only null, "GBK" and "UTF-8" are handled.
        // Any other encoding, or a type other than 0, 1 or 2, leaves the result null.
        if(statement.connection.getSvrConnType()==0)
        {
                String text = null;
                // A null encoding decodes as UTF-8.
                if(statement.connection.serverEncoding==null)
                {
                    text = Convertion.getString(buf,0,buf.length, "UTF-8");
                    val = text.substring((int)(pos-1L), (int)(pos+length-1L));
                }
                else if (statement.connection.serverEncoding.equals("GBK"))
                {
                    text = Convertion.getString(buf,0,buf.length, "GBK");                
                    val = text.substring((int)(pos-1L), (int)(pos+length-1L));
                }
                else if (statement.connection.serverEncoding.equals("UTF-8"))
                {
                    text = Convertion.getString(buf,0,buf.length, "UTF-8");
                    val = text.substring((int)(pos-1L), (int)(pos+length-1L));
                }
        }
        else if(statement.connection.getSvrConnType()==1)
        {
            // Type 1 is always decoded as UTF-16LE, whatever serverEncoding holds.
            String text = Convertion.getString(buf,0,buf.length, "UTF-16LE");
            val = text.substring((int)(pos-1L), (int)(pos+length-1L));            
        }
        else if(statement.connection.getSvrConnType() == 2)
        {
            // Type 2 decodes as GBK here, matching length().
            String text = Convertion.getString(buf,0,buf.length, "GBK");
            val = text.substring((int)(pos-1L), (int)(pos+length-1L));            
        }
       return val;
    }
    /**
     * @function getCharacterStream() -大对象类属性通过字符流得到数据
     * @return Reader 以字符流的形式返回大对象的值
     * @throws SQLException
     */
    public Reader getCharacterStream() throws SQLException {
        connection.log(statement.connection+"."+statement+".getCharacterStream()");
        byte buf[] = this.getBytes();
        // A null value (negative server length) gives null, as does an unknown connection type.
        if (buf==null)
            return null;
        // Types 0 and 2 both decode with serverEncoding here, while getSubString decodes type 2 as
        // GBK; type 1 uses UTF-16LE.
        String s=null;
        // 根据服务端返回的字符集进行解码
        if(statement.connection.getSvrConnType()==1)
            s=Convertion.getString(buf,0,buf.length, "UTF-16LE");
        else if(statement.connection.getSvrConnType()==0)
            s=Convertion.getString(buf,0,buf.length, statement.connection.serverEncoding);
        else if(statement.connection.getSvrConnType()==2)
            s=Convertion.getString(buf,0,buf.length, statement.connection.serverEncoding);
        
        return s==null ? null : new StringReader(s);
    }
    /**
     * @function getAsciiStream() -大对象类属性取得记录大对象的值，转换成字节流
     * @throws SQLException
     * @return InputStream
     */
    
    public InputStream getAsciiStream() throws SQLException {
        connection.log(statement.connection+"."+statement+".getAsciiStream()");
        byte[] data = this.getBytes();
        // A null value (negative server length) gives null, as does an unknown connection type.
        if (data==null)
            return null;
        String s=null;
        try {            
            // 根据服务端返回的字符流编码方式解码
            if(statement.connection.getSvrConnType()==1)
                s=new String(data,"UTF-16LE");
            else if(statement.connection.getSvrConnType()==0)
                s=Convertion.getString(data,0,data.length,statement.connection.serverEncoding);
            else if(statement.connection.getSvrConnType()==2)
                s=Convertion.getString(data,0,data.length,statement.connection.serverEncoding);
			} catch (Exception e) {
				// Decoding failures are printed and rethrown as an SQLException that carries only
				// the message.
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			}
        if (s==null)
            return null;
        // The decoded text is re-encoded as ASCII; other characters become '?'.
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
    }
    
    
    public long position(String searchstr, long start) throws SQLException {
        connection.log(statement.connection+"."+statement+".position("+searchstr+","+start+"):"+0);
        return 0;
    }

    
    public long position(Clob searchstr, long start) throws SQLException {
        connection.log(statement.connection+"."+statement+".position("+searchstr+","+start+"):"+0);
        return 0;
    }

    
    public int setString(long pos, String str) throws SQLException {
        // Overwrites the value from pos on, extending it as needed; later reads use the result
        // instead of fetching from the server.
        String old = getSubString(1, (int)length());
        // The whole current value is read first through getSubString(1, length()) and then
        // spliced. Example: with old value "abcdef", pos 3 and str "XY" give "ab" + "XY" + "ef" =
        // "abXYef". Writing past the end, as with pos 6 and "XYZ", gives "abcde" + "XYZ", so the
        // value grows.
        sqlBuf = old.substring(0, (int)pos-1) + str
                + (pos-1+str.length() < old.length() ? old.substring((int)pos-1+str.length()) : "");
        return str.length();
    }

    
    public int setString(long pos, String str, int offset, int len)
            throws SQLException {
        connection.log(statement.connection+"."+statement+".setString("+pos+","+str+","+offset+","+len+")");
        // Takes the characters of str from offset to offset + len - 1, then behaves as
        // setString(pos, ...).
        return setString(pos, str.substring(offset, offset+len));
    }

    
    public OutputStream setAsciiStream(long pos) throws SQLException {
        connection.log(statement.connection+"."+statement+".setAsciiStream("+pos+")");
        return null;
    }

    
    public Writer setCharacterStream(long pos) throws SQLException {
        connection.log(statement.connection+"."+statement+".setCharacterStream("+pos+")");
        return null;
    }

    
    public void truncate(long len) throws SQLException {
        connection.log(statement.connection+"."+statement+".truncate("+len+")");
    }

    protected int getLobLen() {
        connection.log(statement.connection+"."+statement+".getLobLen()");
        return 1;
    }


    public void free() throws SQLException {
        
    }


    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return null;
    }


}
