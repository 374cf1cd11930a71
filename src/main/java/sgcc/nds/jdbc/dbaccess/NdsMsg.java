/*
 * Wraps a byte array as a little-endian wire message. Fixed header offsets hold the statement id,
 * result set id, command, length, column and parameter counts, row count and error codes.
 * Accessors that take an offset read column descriptors and length-prefixed strings further in.
 * Every typed getter and setter goes through the shared buffer field, so a call that replaces that
 * array (setBuffer, a growing setInt, setStringWithNTS) changes where all later reads and writes
 * land. Text decoding and copying are handed to Convertion.
 */
package sgcc.nds.jdbc.dbaccess;

import sgcc.nds.util.common.Convertion;

public class NdsMsg
{
    /**
     * The array every accessor reads and writes. It starts as the same array as varBuffer, but a
     * growing setInt or setStringWithNTS reassigns only this field.
     */
    byte []   buffer = null;
    byte []   varBuffer = null;


    public NdsMsg ()
    {
        // Default capacity is 32768 bytes, zero-filled.
        varBuffer = new byte [32768];
        buffer  = varBuffer;
    }

    public byte[] getBuffer()
    {
    	return buffer;
    }
    
    public void setBuffer(byte[] buf)
    {
    	if (buf == null)
    		return;

    	// Arrays longer than 32768 bytes are adopted as they are, so later writes land in the
    	// caller's array. Shorter ones are copied into a fresh 32768-byte array, which keeps the
    	// minimum capacity.
    	if (buf.length > 32768)
    	{
    		varBuffer = buf;
    	}
    	else
    	{
         	// create a new buffer and copy contents from the original
			varBuffer = new byte [32768];
			System.arraycopy(buf,0,varBuffer,0,buf.length);
    	}
		
		buffer  = varBuffer;

    }

    public void setBuffer(int size)
    {
    	// Above 32768 the old contents are kept at the front of the new array. At or below it the
    	// message restarts as a zeroed 32768-byte array and the prior contents are dropped.
    	if (size > 32768)
    	{
    		// create a new buffer and copy contents from the original
			varBuffer = new byte [size];
			System.arraycopy(buffer,0,varBuffer,0,buffer.length);
        }
    	else
            varBuffer = new byte [32768];
    	
        buffer  = varBuffer;

    }

    public final int getBufLength()
    {
        return buffer.length;
    }

    public final void setLength(int length)
    {
        setInt(length, 10);
    }

    public final int getLength()
    {
        return getInt(10);
    }

    public final void setCmd(int cmd)
    {
        // The command is a 2-byte field at offset 8. The same call zeroes the 4-byte field at 36
        // that getReserved reads.
        setShort(cmd, 8);
        for (int i=0; i<4; i++)
            buffer[36+i] = 0;
    }

    public final void setStmtId(int id)
    {
        setInt(id, 0);
    }

    public final void setResultSetId(int id)
    {
        setInt(id, 4);
    }
    
    public final int getResultSetId()
    {
        return getInt(4);
    }
	
	public final void setParamNum(int num)
	{
		setShort(num, 16);
	}
	
	public final short getParamNum()
	{
		return getShort(16);
	}

    public final int getStmtId()
    {
        return getInt(0);
    }

    public final void setRowCount(long count)
    {
        // An 8-byte field at offsets 18 to 25, followed directly by SQLCODE at 26 and the vendor
        // code at 30.
        setLong(count, 18);
    }

    public final long getRowCount()
    {
        return getLong(18);
    }

    public final void setColumnCount(short columnCount)
    {
        setShort(columnCount, 14);
    }

    public final short getColumnCount()
    {
        return getShort(14);
    }

    public final int getReserved()
    {
        return getInt(36);
    }

    public final int getSQLCODE()
    {
        return getInt(26);
    }

    public final int getVendorCode()
    {
        return getInt(30);
    }

    public String getSQLState()
    {
        // The SQL state is stored as a 4-byte length at offset 40, followed by that many bytes
        // starting at 44.
        int offset = 40;
        int len    = getInt(offset);
        offset += 4;
        return Convertion.getString(buffer, offset, len, null);
    }

    public String getErrorInfo(int offset)
    {
        String state;
        String desc;
        int    len;
        
        // Layout from offset: a 4-byte length, the UTF-16LE state bytes, then a second 4-byte
        // length and a UTF-16LE description. If reading the second part throws, for instance past
        // the end of the buffer, only the state is returned; otherwise the result is "state :
        // desc".
        len   = getInt(offset);
        offset += 4;
        state = Convertion.getString(buffer, offset, len, "UTF-16LE");
        offset += len;
        try
        {
            len   = getInt(offset);
            offset += 4;
            desc  = Convertion.getString(buffer, offset, len, "UTF-16LE");
        }
        catch (Exception e)
        {
            return state;
        }
        return state + " : " + desc;

    }

    
    public void setParamData(int offset, byte[] data)
    {
        setBytes(data, 0, offset, data.length);
    }

    public final void setBytes(byte[] src, int src_offset, int offset, int len)
    {
        System.arraycopy(src,src_offset,buffer,offset, len);
    }

    public final int getInt(int offset)
    {
        int  size = 4;
        long n = 0;
        // Walks from the highest byte down so the first byte ends up least significant; bytes 01
        // 02 00 00 give 0x0201 = 513.
        for (int i = offset+size; i-- > offset;)
        {
            long b = 0xFF & buffer[i];
            n = b | (n << 8);
        }
        return (int) (0xFFFFFFFF & n);
    }

    /**
     * The same little-endian read for 1 to 8 bytes, kept as a long; for sizes below 8 the value is
     * unsigned.
     */
    private final long getInt(int size, int offset)
    {
        long n = 0;
        for (int i = offset+size; i-- > offset;)
        {
            long b = 0xFF & buffer[i];
            n = b | (n << 8);
        }
        return n;
    }

	public final void setByte(int val, int offset)
	{
		buffer [offset] =  (byte)(val&0xFF);
	}

	public final byte getByte(int offset)
	{
		return buffer[offset];
	}

    public final void setShort(int val, int offset)
    {
        // Low byte first: 0x1234 is stored as 34 12.
        buffer[offset++] =  (byte)(val&0xFF);
        val = val>>8;
        buffer[offset++] =  (byte)(val&0xFF);
    }

    public final short getShort(int offset)
    {
        int  b, n;  
        
        b = 0xFF & buffer[offset++];
        n    = 0xFF & buffer[offset];
        n = b | (n << 8);
        
        return (short) (0xFFFF & n);
    }


    public final void setInt(int val, int offset)
    {
        // Writing past the end grows the array to offset + 4 + 1024 bytes and copies the old
        // contents. setShort, setByte, setLong and setString do not grow it and throw on
        // out-of-range offsets.
        if ((offset + 4) > buffer.length)
        {
	    	// 加长buffer
	    	byte []buf2 = new byte [offset + 4 + 1024];
	    	System.arraycopy(buffer,0,buf2,0,buffer.length);
	    	buffer = buf2;
        }
    	buffer[offset++] =  (byte)(val&0xFF);
        val = val>>8;
        buffer[offset++] =  (byte)(val&0xFF);
        val = val>>8;
        buffer[offset++] =  (byte)(val&0xFF);
        val = val>>8;
        buffer[offset++] =  (byte)(val&0xFF);
        val = val>>8;
    }

    private final void setInt(long val, int size, int offset)
    {
        // Writes size bytes, low byte first; setLong passes 8, which stores the full long.
        for (int i = offset; size-- > 0; i++)
        {
            buffer[i] =  (byte)(val&0xFF);
            val = val>>8;
        }
    }

    public final void setLong(long val, int offset)
    {
        setInt(val, 8, offset);
    }

    public final void setString(String str, int offset)
    {
        // Encodes with the platform default charset and writes no length prefix or terminator, so
        // the caller must make sure the bytes fit.
        byte []buf = str.getBytes();
        for (int i=0, len=buf.length; i<len; i++)
            buffer[offset++] = buf[i];
    }

    public final String getString(int offset, int bytelen)
    {
        return Convertion.getString(buffer, offset, bytelen);
    }
    
    public final String getString(int offset, int bytelen, String charset)
    {
        return Convertion.getString(buffer, offset, bytelen, charset);
    }
    
    public final void setStringWithNTS(byte [] buf, int offset, boolean isServerUTF8)
    {
    	// Convertion returns the array to use, which may be a new one, so buffer is reassigned.
    	buffer = Convertion.setStringWithNTS(buffer,offset,buf, isServerUTF8);
    }

    public final long getLong(int offset)
    {
        return getInt(8, offset);
    }

    /**
     * Column descriptor layout relative to offset: C type at +0, a 4-byte value at +4 (read by
     * both getPrec and getDisplaySize), scale at +8, nullable and identity flag bytes at +12 and
     * +13, parameter type at +14, then 2-byte name, type name, table, schema and catalog lengths
     * at +16 to +24.
     */
    public int getCType(int offset)
    {
        return getInt(offset+0);
    }

    public int getPrec(int offset)
    {
        return getInt(offset+4);
    }

    public int getDisplaySize(int offset)
    {
        return getInt(offset+4);
    }

    public int getScale(int offset)
    {
        return getInt(offset+8);
    }

	public short getParamType(int offset)
	{
	    return getShort(offset+14);
	}

    public boolean getNullable(int offset)
    {
        return getByte(offset+12)!=0;
    }

	public boolean getIsIdentity(int offset)
	{
	    return getByte(offset+13)!=0;
	}

	public short getNameLen(int offset)
	{
	    return getShort(offset+16);
	}

	public short getTypeNameLen(int offset)
	{
	    return getShort(offset+18);
	}

	public short getTableLen(int offset)
	{
	    return getShort(offset+20);
	}

	public short getSchemaLen(int offset)
	{
	    return getShort(offset+22);
	}

  	public short getCatalogLen(int offset)
	{
	    return getShort(offset+24);
	}

    public final byte[] getBytes(int offset, int len)
    {
        return Convertion.getBytes(buffer, offset, len);
    }

}
