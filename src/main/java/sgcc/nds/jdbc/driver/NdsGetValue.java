package sgcc.nds.jdbc.driver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import sgcc.nds.jdbc.dbaccess.Const;
import sgcc.nds.jdbc.dbaccess.DBError;
import sgcc.nds.util.common.Convertion;

/**
 * Class to get ResultSet parameter data via column index.
 */

public class NdsGetValue {
	
	/**
	 * Owner statement whose current result set row gives the position for the LOB objects.
	 */
	NdsStatement statement;

    /**
     * Constructs a new NdsGetValue.
     */
    
    public NdsGetValue(NdsStatement statement) {
        this.statement = statement;
    }

    /**
     * Get string value from a row over the driver.
     * @param i  corresponding column index.
     * @param val byte array converted from db buffer.
     * @param sqlType corresponding coloum sql type.
     * @param prec corresponding coloum precision.
     * @param scale corresponding coloum scale.
     * @param serverEncoding server encoding.
     * @return String Java String value will be got.
     */
    String getString(int i, byte[] val, int sqlType, int prec, int scale,
                            String serverEncoding) throws SQLException {
    
        String str = null;
    
        switch (sqlType) {

			case Types.NULL:
				return null;

        case Types.CHAR:
        case Types.VARCHAR:
            str = Convertion.getString(val, 0, val.length, serverEncoding);
            break;

        case Types.BIT:
        case Types.TINYINT:
            str = String.valueOf(getByte(i, val, sqlType, prec, scale, serverEncoding));
            break;

        case Types.BOOLEAN:
            str = String.valueOf(getBoolean(i, val, sqlType, prec, scale, serverEncoding));
            break;

        case Types.SMALLINT:
            str = String.valueOf(getShort(i, val, sqlType, prec, scale, serverEncoding));
            break;

        case Types.INTEGER:
            str = String.valueOf(getInt(i, val, sqlType, prec, scale, serverEncoding));
            break;

        case Types.BIGINT:
            str = String.valueOf(getLong(i, val, sqlType, prec, scale, serverEncoding));
            break;

        case Types.DOUBLE:
        case Types.FLOAT:
            str = String.valueOf(getDouble(i, val, sqlType, prec, scale, serverEncoding));
            break;

        case Types.REAL:
            str = String.valueOf(getFloat(i, val, sqlType, prec, scale, serverEncoding));
            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
            str = String.valueOf(getBigDecimal(i, val, sqlType, prec, scale, serverEncoding));
            break;

        case Types.DATE: //java.sql.Date
            str = Convertion.getString(val, 0, val.length, serverEncoding);          
            break;

        case Types.TIME: //java.sql.Time
            str = Convertion.getString(val, 0, val.length, serverEncoding);        
            break;

        case Types.TIMESTAMP: //java.sql.Timestamp
            str = Convertion.getString(val, 0, val.length, serverEncoding);
            // A '+' offset or a named zone marks the month-name style, which goes through
            // oracle_timestamp_convert. If that returns null, the raw text is returned unchanged.
            if (str.contains("+") || str.contains("ASIA/SHANGHAI")){
                Timestamp t_stamp = oracle_timestamp_convert(str);
                if (t_stamp != null){
               	 return  t_stamp.toString();
                }
           }
            break;

        case Types.BINARY:
        case Types.VARBINARY:
            str = Convertion.bytesToHexString(val);
            break;

        case Types.BLOB:
        case Types.LONGVARBINARY:
            Blob blob = getBlob(i, val, sqlType, prec, scale);
            // Casting to int caps LOB contents at Integer.MAX_VALUE characters or bytes.
            int len = (int) blob.length();
            str = Convertion.getString(blob.getBytes(1, len),
                                       0, len, serverEncoding);
            break;
       
        case Types.CLOB:
        case Types.LONGVARCHAR:
            Clob clob = getClob(i, val, sqlType, prec, scale);
            len = (int) clob.length();
            str = clob.getSubString(1, len);
            break;

        default:
            DBError.throwSQLException(6007);
        }
        return str;
    }
    
    /**
     * Get boolean value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return boolean Java boolean value will be got.
     */
    boolean getBoolean(int i, byte[] val, int sqlType, int prec, int scale,
                       String serverEncoding) throws SQLException {
        
    	boolean bl = false;

    	switch (sqlType) {
		case Types.NULL:
			return false;

		case Types.BIT:
			case Types.TINYINT:
			bl = (getByte(i, val, sqlType, prec, scale, serverEncoding) == 0 ? false : true);
			break;

		case Types.SMALLINT:
			bl = (getShort(i, val, sqlType, prec, scale, serverEncoding) == 0 ? false : true);
			break;

		case Types.INTEGER:
			bl = (getInt(i, val, sqlType, prec, scale, serverEncoding) == 0 ? false : true);
			break;

		case Types.BIGINT:
			bl = (getLong(i, val, sqlType, prec, scale, serverEncoding) == 0 ? false : true);
			break;

		case Types.DOUBLE:
		case Types.FLOAT:
			bl = (getDouble(i, val, sqlType, prec, scale, serverEncoding) == 0 ? false : true);
			break;

		case Types.REAL:
			bl = (getFloat(i, val, sqlType, prec, scale, serverEncoding) == 0 ? false : true);
			break;

		case Types.NUMERIC:
		case Types.DECIMAL:
			bl = (getBigDecimal(i, val, sqlType, prec, scale, serverEncoding)
					.signum() == 0 ? false : true);
			break;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			// Empty text, "false" and any text whose first character is '0' count as false.
			String s = getString(i, val, sqlType, prec, scale, serverEncoding).trim();
			bl = (s.isEmpty() || s.charAt(0) == '0' || s.equalsIgnoreCase("false") ? false : true);
			break;

		case Types.BOOLEAN:
			// A BOOLEAN column is a single byte, where zero is false and anything else is true.
			bl = (val[0] == 0 ? false : true);
			break;

		default:
			DBError.throwSQLException(6007);
		}
        return bl;
    }

    /**
     * Get byte value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return byte Java byte value will be got.
     */
    
    byte getByte(int i, byte[] val, int sqlType, int prec, int scale,
                 String serverEncoding) throws SQLException {
    	
    	switch (sqlType) {
		case Types.NULL:
			return 0;
        case Types.BIT:
        case Types.TINYINT:
            return val[0];
        case Types.BOOLEAN:
            // BOOLEAN goes to getBoolean, and getBoolean reads val[0] directly for this type, so
            // the two methods do not call each other in a loop.
            if (getBoolean(i, val, sqlType, prec, scale, serverEncoding))
                return 1;
            return 0;
        case Types.SMALLINT: {
			Short tmp = new Short(getShort(i, val, sqlType, prec, scale, serverEncoding));
			if (tmp
					.shortValue() >= Byte.MIN_VALUE
					&& tmp.shortValue() <= Byte.MAX_VALUE)
				return tmp.byteValue();
			else
				throw new SQLException(Const.res.getString("error.overflow"));
		}
        case Types.INTEGER: {
			Integer tmp = new Integer(getInt(i, val, sqlType, prec, scale,
					serverEncoding));
			if (tmp.intValue() >= Byte.MIN_VALUE
					&& tmp.intValue() <= Byte.MAX_VALUE)
				return tmp.byteValue();
			else
				throw new SQLException(Const.res.getString("error.overflow"));
		}
        case Types.BIGINT: {
			Long tmp = new Long(getLong(i, val, sqlType, prec, scale, serverEncoding));
			if (tmp >= Byte.MIN_VALUE
					&& tmp <= Byte.MAX_VALUE)
				return tmp.byteValue();
			else
				throw new SQLException(Const.res.getString("error.overflow"));
		}
        case Types.DOUBLE:
        case Types.FLOAT:
        {
            Double tmp = new Double(getDouble(i, val, sqlType, prec, scale,
                                              serverEncoding));
            if ((tmp < Byte.MIN_VALUE) || (tmp > Byte.MAX_VALUE))
                throw new SQLException(Const.res.getString("error.overflow"));
            else
                return tmp.byteValue();
        }
        case Types.REAL:
        {
            Float tmp = new Float(getFloat(i, val, sqlType, prec, scale,
                                           serverEncoding));
            if ((tmp < Byte.MIN_VALUE) || (tmp > Byte.MAX_VALUE))
                throw new SQLException(Const.res.getString("error.overflow"));
            else
                return tmp.byteValue();
        }
        case Types.DECIMAL:
        case Types.NUMERIC:
        {
        	BigDecimal tmp = getBigDecimal(i, val, sqlType, prec, scale, serverEncoding);
        	// The range is checked on the double value, so 127.9 passes and is then truncated to
        	// 127.
        	if ((tmp.doubleValue() < Byte.MIN_VALUE) || (tmp.doubleValue() > Byte.MAX_VALUE))
        		throw new SQLException(Const.res.getString("error.overflow"));
        	else 
        		return tmp.byteValue();
        }
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR: 
		{
			Double tmp = null;
			try {
				tmp = Double.valueOf(getString(i, val, sqlType, prec, scale, serverEncoding));
			} catch (Exception e) {
				DBError.throwSQLException(6007);
			}
			// tmp stays null only when the 6007 call returns without throwing. Otherwise the parse
			// either succeeded or an exception was raised.
			if ((tmp < Byte.MIN_VALUE) || (tmp > Byte.MAX_VALUE))
				throw new SQLException(Const.res.getString("error.overflow"));
			return tmp.byteValue();
		}

		default:
			DBError.throwSQLException(6007);
		}
        return 0;
    }

    /**
     * Get short value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return short will be got.
     */
    
    short getShort(int i, byte[] val, int sqlType, int prec, int scale,
                   String serverEncoding) throws SQLException {
    
        short shortVal = 0;

    	switch (sqlType) {
		case Types.NULL:
			return 0;

		case Types.BIT:
		case Types.BOOLEAN:
			case Types.TINYINT:
			shortVal = getByte(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.SMALLINT:
			// SMALLINT is the only type that decodes its two raw bytes directly. Every other type
			// converts through another getter or through text.
			shortVal = Convertion.twoByteToShort(val);
			break;

		case Types.INTEGER: {
			int intVal = getInt(i, val, sqlType, prec, scale, serverEncoding);
			if (intVal >= Short.MIN_VALUE
					&& intVal <= Short.MAX_VALUE)
				shortVal = (short) intVal;
			else
				throw new SQLException(Const.res.getString("error.overflow"));
			break;
		}

		case Types.BIGINT: {
			long longVal = getLong(i, val, sqlType, prec, scale, serverEncoding);
			if (longVal >= Short.MIN_VALUE
					&& longVal <= Short.MAX_VALUE)
				shortVal = (short) longVal;
			else
				throw new SQLException(Const.res.getString("error.overflow"));
			break;
		}

		case Types.DOUBLE:
		case Types.FLOAT: 
		{
			double doubleVal = getDouble(i, val, sqlType, prec, scale, serverEncoding);
			if ((doubleVal < Short.MIN_VALUE)
					|| (doubleVal > Short.MAX_VALUE))
				throw new SQLException(Const.res.getString("error.overflow"));
			else
				shortVal = (short) doubleVal;
			break;
		}

		case Types.REAL: 
		{
			float floatVal = getFloat(i, val, sqlType, prec, scale, serverEncoding);
			if ((floatVal < Short.MIN_VALUE)
					|| (floatVal > Short.MAX_VALUE))
				throw new SQLException(Const.res.getString("error.overflow"));
			else
				shortVal = (short) floatVal;
			break;
		}

		case Types.NUMERIC:
		case Types.DECIMAL: 
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
        case Types.CHAR: 
        {
			Double parsed = null;
			try {
				// NUMERIC and DECIMAL are read through their text form so that a fractional value
				// is truncated toward zero by shortValue.
				parsed = Double.valueOf(getString(i, val, sqlType, prec, scale, serverEncoding).trim());
			} catch (Exception e) {
				DBError.throwSQLException(6007);
			}
			if ((parsed < Short.MIN_VALUE) || (parsed > Short.MAX_VALUE))	
				throw new SQLException(Const.res.getString("error.overflow"));
			else
				shortVal = parsed.shortValue();
			break;
		}

		default:
			DBError.throwSQLException(6007);
		}
        return shortVal;
    }

    /**
     * Get int value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return int Java int value will be got.
     */
 
    int getInt(int i, byte[] val, int sqlType, int prec, int scale,
               String serverEncoding) throws SQLException { 
    	
        int intVal = 0;
    switch (sqlType) {
        case Types.NULL:
			return 0;

 
		case Types.BIT:
		case Types.BOOLEAN:
        case Types.TINYINT:
			intVal = getByte(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.SMALLINT:
			intVal = getShort(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.INTEGER:
			// INTEGER columns hold four raw bytes, decoded by Convertion.fourByteToInt.
			intVal = Convertion.fourByteToInt(val);
			break;

		case Types.BIGINT: 
		{
			long longVal = getLong(i, val, sqlType, prec, scale, serverEncoding);
			if (longVal >= Integer.MIN_VALUE
					&& longVal <= Integer.MAX_VALUE)
				intVal = (int) longVal;
			else
				throw new SQLException(Const.res.getString("error.overflow"));
			break;
		}

        case Types.DOUBLE:
        case Types.FLOAT:
		{
			double doubleVal = getDouble(i, val, sqlType, prec, scale, serverEncoding);
			if ((doubleVal < Integer.MIN_VALUE)
					|| (doubleVal > Integer.MAX_VALUE))
				throw new SQLException(Const.res.getString("error.overflow"));
			else
				intVal = (int) doubleVal;
			break;
		}

		case Types.REAL:
		{
			float floatVal = getFloat(i, val, sqlType, prec, scale, serverEncoding);
			if ((floatVal < Integer.MIN_VALUE)
					|| (floatVal > Integer.MAX_VALUE))
				throw new SQLException(Const.res.getString("error.overflow"));
			else
				intVal = (int) floatVal;
			break;
		}

        case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
        case Types.CHAR:
		{
			Double parsed = null;
			try {
				parsed = Double.valueOf(getString(i, val, sqlType, prec, scale, serverEncoding).trim());
			} catch (Exception e) {
				DBError.throwSQLException(6007);
			}
			if ((parsed < Integer.MIN_VALUE) || (parsed > Integer.MAX_VALUE))
				throw new SQLException(Const.res.getString("error.overflow"));
			else
				intVal = parsed.intValue();
			break;
		}
            
		case Types.BINARY: 
		{
			// Wider values must have zero leading bytes so the result fits in 32 bits.
			if (val.length > 4) {
				for (int j = 0; j < val.length - 4; j++) {
					if (val[j] != 0)
						DBError.throwSQLException(6007);
				}
			}
			
			int n = 0;
			int b = 0;
			// Builds a big-endian unsigned number. For example, {0x01, 0x02} gives 258. Bytes
			// beyond four shift the earlier ones out of the int.
			for (int j = 0; j < val.length; j++) {
				b = val[j] & 0xff;
				n = n << 8;
				n = b | n;
			}
			
			intVal = n;
			break;
		}
		
		default:
			DBError.throwSQLException(6007);
		}
        return intVal;
    }
    
    /**
     * Get long value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return long Java long value will be got.
     */
    
    long getLong(int i, byte[] val, int sqlType, int prec, int scale,
                 String serverEncoding) throws SQLException { 

    	long longVal = 0;
    	
    	switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
		case Types.TINYINT:
			longVal = getByte(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.SMALLINT:
			longVal = getShort(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.INTEGER:
			longVal = getInt(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.BIGINT: 
			longVal = Convertion.eightByteToLong(val);
			break;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.DECIMAL:
		case Types.NUMERIC:
			try {
				// A fraction such as "1.5" is truncated toward zero; a value beyond the long range
				// raises error 6007.
				longVal = new BigDecimal(getString(i, val, sqlType, prec, scale, serverEncoding)
						.trim()).toBigInteger().longValueExact();
			} catch (Exception e) {
				DBError.throwSQLException(6007);
			}
			break;

		case Types.DOUBLE:
		case Types.FLOAT:
			// The double-to-long cast saturates at Long.MIN_VALUE and Long.MAX_VALUE, and there is
			// no overflow error here, unlike in the narrower getters.
			longVal = (long) getDouble(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.REAL:
			longVal = (long) getFloat(i, val, sqlType, prec, scale, serverEncoding);
			break;
        case Types.NULL:
			return 0;

        case Types.BINARY: {
			// Same rule as the BINARY case in getInt, for 64 bits: leading bytes beyond eight must
			// be zero.
			if (val.length > 8) {
				for (int j = 0; j < val.length - 8; j++) {
					if (val[j] != 0)
						DBError.throwSQLException(6007);
				}
			}

			long n = 0;
			long b = 0;
			for (int j = 0; j < val.length; j++) {
				b = val[j] & 0xff;
				n = n << 8;
				n = b | n;
			}

			longVal = n;
			break;
		}

        default:
            DBError.throwSQLException(6007);
        }
        return longVal;
    }

    /**
     * Get float value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return float Java float value will be got.
     */

    float getFloat(int i, byte[] val, int sqlType, int prec, int scale,
                   String serverEncoding) throws SQLException {
    	
    	float flt = 0;
    	switch (sqlType) {
		case Types.NULL:
			return 0;

		case Types.BOOLEAN:
		case Types.BIT:
		case Types.TINYINT:
			flt = getByte(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.SMALLINT:
			flt = getShort(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.INTEGER:
			flt = getInt(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.BIGINT:
			flt = getLong(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.REAL:
			double dbl = 0.0;
			// A 4-byte value holds float bits. Anything else is read as 8-byte double bits and
			// then narrowed.
			if (val.length == 4)
				dbl = Float
						.intBitsToFloat(Convertion.fourByteToInt(val));
			else
				dbl = Double.longBitsToDouble(Convertion.eightByteToLong(val));

			flt = (float) dbl;
			break;
            
		case Types.DOUBLE:
		case Types.FLOAT:
			flt = (float) getDouble(i, val, sqlType, prec, scale,
					serverEncoding);
			break;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.DECIMAL:
		case Types.NUMERIC:
			try {
				flt = Double.valueOf(
						getString(i, val, sqlType, prec, scale, serverEncoding).trim()).floatValue();
			} catch (Exception e) {
				DBError.throwSQLException(6007);
			}
			break;

		default:
			DBError.throwSQLException(6007);
		}
        return flt;

    }

    /**
     * Get double value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return double Java double value will be got.
     */

    double getDouble(int i, byte[] val, int sqlType, int prec, int scale,
                     String serverEncoding) throws SQLException {
    	
    	double dbl = 0.0;
    	
    	switch (sqlType) {
		case Types.NULL:
			return 0;

		case Types.BIT:
		case Types.BOOLEAN:
		case Types.TINYINT:
			dbl = getByte(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.SMALLINT:
			dbl = getShort(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.INTEGER:
			dbl = getInt(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.BIGINT:
			dbl = getLong(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.REAL:
			dbl = getFloat(i, val, sqlType, prec, scale, serverEncoding);
			break;

		case Types.DOUBLE:
		case Types.FLOAT:
			// FLOAT or DOUBLE may arrive as 4-byte float bits or 8-byte double bits, and the
			// length picks the decoding.
			if (val.length == 4)
				dbl = Float
						.intBitsToFloat(Convertion.fourByteToInt(val));
			else
				dbl = Double.longBitsToDouble(Convertion.eightByteToLong(val));
			break;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			try {
				dbl = Double.valueOf(
						getString(i, val, sqlType, prec, scale, serverEncoding).trim()).doubleValue();
			} catch (Exception e) {
				DBError.throwSQLException(6007);
			}
			break;

		case Types.NUMERIC:
		case Types.DECIMAL: {
			dbl = getBigDecimal(i, val, sqlType, prec, scale,
					serverEncoding).doubleValue();
			break;
		}
		default:
			DBError.throwSQLException(6007);
		}
        return dbl;
    }
    
    /**
     * Get BigDecimal value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return BigDecimal Java BigDecimal value will be got.
     */

    BigDecimal getBigDecimal(int i, byte[] val, int sqlType, int prec,
                      int scale, String serverEncoding) throws SQLException {
    	
    	BigDecimal dec = null;
    	
    	switch (sqlType) {
		case Types.NULL:
			return null;

		case Types.BIT:
		case Types.BOOLEAN:
		case Types.TINYINT:
			dec = new BigDecimal(getByte(i, val, sqlType, prec, scale, serverEncoding));
			break;

		case Types.SMALLINT:
			dec = new BigDecimal(getShort(i, val, sqlType, prec, scale, serverEncoding));
			break;

		case Types.INTEGER:
			dec = new BigDecimal(getInt(i, val, sqlType, prec, scale, serverEncoding));
			break;

		case Types.BIGINT:
			dec = new BigDecimal(getLong(i, val, sqlType, prec, scale, serverEncoding));
			break;

		case Types.FLOAT:
		case Types.DOUBLE:
			// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
			// 0.1000000000000000055511151231257827....
			dec = new BigDecimal(
					getDouble(i, val, sqlType, prec, scale, serverEncoding));
			break;

		case Types.REAL:
			dec = new BigDecimal(
					getFloat(i, val, sqlType, prec, scale, serverEncoding));
			break;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			try {
				dec = new BigDecimal(
						getString(i, val, sqlType, prec, scale, serverEncoding).trim());
			} catch (Exception e) {
				DBError.throwSQLException(6007);
			}
			break;

		case Types.NUMERIC:
		case Types.DECIMAL:
			// Exact numerics arrive as decimal text in the server encoding, which keeps full
			// precision.
			dec = new BigDecimal(Convertion.getString(val, 0, val.length, serverEncoding));
			break;

		default:
			DBError.throwSQLException(6007);
		}
        return dec;
    }

    /**
     * Get byte array value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return byte array Java byte array value will be got.
     */
    
    byte[] getBytes(int i, byte[] val, int sqlType, int prec, int scale,
                    String serverEncoding) throws SQLException {

    	// Types whose case only breaks return the raw buffer unchanged.
    	int len = val.length;

    	switch (sqlType) {
		case Types.NULL:
			return null;
		case Types.BIT:
			break;

		case Types.INTEGER:
			break;

		case Types.DOUBLE:
			break;

		case Types.REAL:
			break;

		case Types.CHAR:
		case Types.VARCHAR:
			break;

		case Types.LONGVARCHAR:
		case Types.CLOB:
			Clob clob = getClob(i, val, sqlType, prec, scale);
			// LOB content is fetched again and re-encoded with serverEncoding instead of taking
			// val.
			String tmp = clob.getSubString(1, (int) clob.length());
			return Convertion.getBytes(tmp, 0, tmp.length(), serverEncoding);

		case Types.DECIMAL:
			break;

		case Types.DATE:
			break;

		case Types.BLOB:
		case Types.LONGVARBINARY:
			Blob blob = getBlob(i, val, sqlType, prec, scale);
			return blob.getBytes(1, (int) blob.length());
		
		case Types.BINARY:
		case Types.VARBINARY:
			break;
           
		default:
			DBError.throwSQLException(6007);
    	}
        return val;
    }

    /**
     * Get java.sql.Date value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return java.sql.Date Java java.sql.Date value will be got.
     */

    Date getDate(int i, byte[] val, int sqlType, int prec, int scale,
                 String serverEncoding, String zeroDateTimeBehavior) throws SQLException {     
    	
    	switch (sqlType) {
		case Types.NULL:
			return null;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			return Date.valueOf(getString(i, val, sqlType, prec, scale,
					serverEncoding));

		case Types.DATE: {
			String str = Convertion.getString(val, 0, val.length,
					serverEncoding);
			// Only the first ten characters, yyyy-mm-dd, are kept, so any time part is dropped.
			// Shorter text throws.
			str = str.substring(0, 10);
			// When convertToNull is set, a zero date becomes SQL NULL instead of making
			// Date.valueOf fail.
			if (zeroDateTimeBehavior != null
					&& zeroDateTimeBehavior.equalsIgnoreCase("convertToNull")
					&& str.equals("0000-00-00"))
				return null;
			return Date.valueOf(str);
		}

		case Types.TIMESTAMP: {
			String str = Convertion.getString(val, 0, val.length,
					serverEncoding);
			if (zeroDateTimeBehavior != null
					&& zeroDateTimeBehavior.equalsIgnoreCase("convertToNull")
					&& str.substring(0, 10).equals("0000-00-00"))
				return null;
			
			if (str.contains("+") || str.contains("ASIA/SHANGHAI")){
		        Timestamp t_stamp = oracle_timestamp_convert(str);
				 if (t_stamp != null){
				return new Date(t_stamp.getTime());
				}
			}
			// Reached for plain text and for month-name text that could not be converted, where
			// Timestamp.valueOf throws IllegalArgumentException.
			return new Date(Timestamp.valueOf(str).getTime());
		}
		default:
			DBError.throwSQLException(6007);
    	}
    	return null;
    }

    /**
     * Get java.sql.Time value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return java.sql.Time Java java.sql.Time value will be got.
     */

    Time getTime(int i, byte[] val, int sqlType, int prec, int scale,
                 String serverEncoding, String zeroDateTimeBehavior) throws SQLException {
    	
    	switch (sqlType) {
		case Types.NULL:
			return null;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			return Time.valueOf(getString(i, val, sqlType, prec, scale,
					serverEncoding).trim());

		case Types.TIME:
		case Types.DATE:
		case Types.TIMESTAMP: {
			String str = Convertion.getString(val, 0, val.length,
					serverEncoding);
			if (zeroDateTimeBehavior != null
					&& zeroDateTimeBehavior.equalsIgnoreCase("convertToNull")
					&& str.startsWith("0000-00-00"))
				return null;
			
			if (str.contains("+") || str.contains("ASIA/SHANGHAI")){
		        Timestamp t_stamp = oracle_timestamp_convert(str);
		        if (t_stamp != null){
		        	String str_oracle = t_stamp.toString();
					int bi = str_oracle.indexOf(":");
					if (bi == -1) {
						return null;
					}
					// Takes hh:mm:ss around the first colon. For "2020-01-02 13:45:06.0", bi is 13
					// and the result is "13:45:06".
					str_oracle = str_oracle.substring(bi - 2, bi + 6);
					return Time.valueOf(str_oracle);
				}
			}
	
			int bi = str.indexOf(":");
			if (bi == -1) {
				// A DATE without a time part has no colon and yields null instead of midnight.
				return null;
			}
			str = str.substring(bi - 2, bi + 6);
			return Time.valueOf(str);
    	}
		default:
			DBError.throwSQLException(6007);
    	}
    	return null;
    }
    
    /**
     * Get java.sql.Timestamp value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return java.sql.Timestamp Java java.sql.Timestamp value will be got.
     */

    Timestamp getTimestamp(int i, byte[] val, int sqlType, int prec, int scale,
                           String serverEncoding, String zeroDateTimeBehavior) throws SQLException {        
    	
    	  	
    	switch (sqlType) {
		case Types.NULL:
			return null;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB: {
			String str = getString(i, val, sqlType, prec, scale,
					serverEncoding);
			// Text longer than yyyy-mm-dd is parsed as a full timestamp. Otherwise it is a date at
			// local midnight.
			if (str.length() > 10)
				return Timestamp.valueOf(getString(i, val, sqlType, prec,
						scale, serverEncoding));
			else {
				return new Timestamp(Date.valueOf(str).getTime());
			}
		}

        case Types.DATE:
			// DATE skips this switch and is handled by the shared code after it.
			break;

		case Types.TIME: {
			String str = Convertion.getString(val, 0, val.length,
					serverEncoding);
			if (zeroDateTimeBehavior != null
					&& zeroDateTimeBehavior.equalsIgnoreCase("convertToNull")
					&& str.startsWith("0000-00-00"))
				return null;
			
			return new Timestamp(Time.valueOf(str).getTime());
		}
        case Types.TIMESTAMP: {		    
			String str = Convertion.getString(val, 0, val.length,
					serverEncoding);
			if (zeroDateTimeBehavior != null
					&& zeroDateTimeBehavior.equalsIgnoreCase("convertToNull")
					&& str.substring(0, 10).equals("0000-00-00"))
				return null;
			
			if (!str.contains("+") && !str.contains("ASIA/SHANGHAI")){
				if (str.length() > 10) {
					// A trailing '.' with no fraction digits is removed because Timestamp.valueOf
					// rejects it.
					if(str.endsWith(".")){
	        			str = str.substring(0, str.length()-1);
	        		}
					return Timestamp.valueOf(str);
				}
				else {
					return new Timestamp(Date.valueOf(str).getTime());
				}
			}
			else {
				Timestamp t_stamp = oracle_timestamp_convert(str);
		        if (t_stamp != null){
		        	 return t_stamp;
		        }
			}
			// A month-name value that fails to convert breaks out to the shared code below, which
			// still applies Timestamp.valueOf to the raw text.
			break;
		}
			
		default:
			DBError.throwSQLException(6007);
			// Not reached when throwSQLException throws. It ends the case so that control cannot
			// fall through to the shared code.
			return null;
    	}

    	// DATE values and timestamps that could not be converted end up here
    	String str = Convertion.getString(val, 0, val.length,
    			serverEncoding);
    	if (zeroDateTimeBehavior != null
    			&& zeroDateTimeBehavior.equalsIgnoreCase("convertToNull")
    			&& str.substring(0, 10).equals("0000-00-00"))
    		return null;

    	if (str.length() > 10)
    		return Timestamp.valueOf(str);
    	else {
    		return new Timestamp(Date.valueOf(str).getTime());
    	}
    }

    /**
     * Get InputStream from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return java.io.InputStream Java InputStream will be got.
     */
    InputStream getAsciiStream(int i, byte[] val, int sqlType, int prec, int scale,
                               String serverEncoding) throws SQLException {

    	byte[] buf = null;
    	switch (sqlType) {
		case Types.NULL:
			return null;

		case Types.LONGVARCHAR:
        case Types.CLOB: 
        	{
			Clob clob = getClob(i, val, sqlType, prec, scale);
			String tmp = clob.getSubString(1, (int) clob.length());
			buf = Convertion.getBytes(tmp, 0, tmp.length(), serverEncoding);
			// This ASCII stream is re-encoded with serverEncoding, not ASCII, and the whole LOB is
			// loaded into memory first.
			return new ByteArrayInputStream(buf);
		}

		case Types.BLOB:
		case Types.LONGVARBINARY:
			Blob blob = getBlob(i, val, sqlType, prec, scale);
			buf = blob.getBytes(1, (int) blob.length());
			return new ByteArrayInputStream(buf);
            
		case Types.CHAR:
		case Types.VARCHAR:
        case Types.BINARY:
		case Types.VARBINARY:
			return new ByteArrayInputStream(val);

		default:
			DBError.throwSQLException(6016);
		}
        return null;
    }

    /**
     * Unicode streams are not supported; always returns null.
     */

    InputStream getUnicodeStream(int i, byte[] val, int sqlType, int CType,
                           int prec, int scale, String serverEncoding) throws SQLException {
    	InputStream in = null;
        return null;
    }

 
    /**
     * Get InputStream from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return java.io.InputStream Java InputStream will be got.
     */
    
    InputStream getBinaryStream(int i, byte[] val, int sqlType, int prec,
                                int scale, String serverEncoding) throws SQLException {
        
        byte[] buf = null;

    	switch (sqlType) {
		case Types.NULL:
			return null;

		case Types.LONGVARCHAR:
        case Types.CLOB:
        	Clob clob = getClob(i, val, sqlType, prec, scale);
			// Unlike getAsciiStream, LOBs are wrapped in NdsInputStream instead of being fully
			// read into a buffer.
			return new NdsInputStream(clob, serverEncoding);

		case Types.BLOB:
		case Types.LONGVARBINARY:
			Blob blob = getBlob(i, val, sqlType, prec, scale);
			return new NdsInputStream(blob, serverEncoding);

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
			return new ByteArrayInputStream(val);

		default:
			DBError.throwSQLException(6016);
		}
        return null;
    }
    
    /**
     * Get Object from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return java.lang.Object Java Object will be got.
     */
    
    Object getObject(int i, byte[] val, int sqlType, int prec, int scale,
                     String serverEncoding, String zeroDateTimeBehavior) throws SQLException {
                
    	switch (sqlType) {

		case Types.NULL:
			return null;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return getString(i, val, sqlType, prec, scale, serverEncoding);

		case Types.BIT:
		case Types.BOOLEAN:
				return new Boolean(getBoolean(i, val, sqlType, prec, scale, serverEncoding));

		case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			return new Integer(getInt(i, val, sqlType, prec, scale, serverEncoding));

		case Types.DECIMAL:
		case Types.NUMERIC:
			return getBigDecimal(i, val, sqlType, prec, scale, serverEncoding);

		case Types.REAL:
			return new Float(getFloat(i, val, sqlType, prec, scale, serverEncoding));

		case Types.BIGINT:
			return new Long(getLong(i, val, sqlType, prec, scale, serverEncoding));

		case Types.FLOAT:
		case Types.DOUBLE:
			return new Double(getDouble(i, val, sqlType, prec, scale, serverEncoding));


		case Types.DATE:
			return getDate(i, val, sqlType, prec, scale, serverEncoding, zeroDateTimeBehavior);

		case Types.TIME:
			return getTime(i, val, sqlType, prec, scale, serverEncoding, zeroDateTimeBehavior);

		case Types.TIMESTAMP:
			return getTimestamp(i, val, sqlType, prec, scale, serverEncoding,zeroDateTimeBehavior );
			
		case Types.BLOB:
			return getBlob(i, val, sqlType, prec, scale);

        case Types.CLOB:
        	{
           return getClob(i, val, sqlType, prec, scale);
        	}

		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		// Any type not listed is returned as raw bytes through getBytes, which itself raises 6007
		// for types it does not know.
		default:
			return getBytes(i, val, sqlType, prec,
					scale, serverEncoding);
		}
    }
    
    Object getObject(int i, byte[] val, int sqlType, int externalType, int prec, int scale,
            String serverEncoding, String zeroDateTimeBehavior) throws SQLException {

    	switch (sqlType) {

		case Types.NULL:
			return null;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return getString(i, val, sqlType, prec, scale, serverEncoding);

		case Types.BIT:
		case Types.BOOLEAN:
				return new Boolean(getBoolean(i, val, sqlType, prec, scale, serverEncoding));

		case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			return new Integer(getInt(i, val, sqlType, prec, scale, serverEncoding));

		case Types.DECIMAL:
		case Types.NUMERIC:
			// externalType lets the caller choose the Java class: a NUMERIC column mapped to
			// BIGINT comes back as a Long.
			if (externalType ==Types.BIGINT)
				return new Long(getLong(i, val, sqlType, prec, scale, serverEncoding));
			else
				return getBigDecimal(i, val, sqlType, prec, scale, serverEncoding);

		case Types.REAL:
			return new Float(getFloat(i, val, sqlType, prec, scale, serverEncoding));

		case Types.BIGINT:
			return new Long(getLong(i, val, sqlType, prec, scale, serverEncoding));

		case Types.FLOAT:
		case Types.DOUBLE:
			if (externalType == Types.FLOAT)
				return new Float(getDouble(i, val, sqlType, prec, scale, serverEncoding));
			else
				return new Double(getDouble(i, val, sqlType, prec, scale, serverEncoding));

		case Types.DATE:
			return getDate(i, val, sqlType, prec, scale, serverEncoding,
					zeroDateTimeBehavior);

		case Types.TIME:
			return getTime(i, val, sqlType, prec, scale, serverEncoding,
					zeroDateTimeBehavior);

		case Types.TIMESTAMP:
			return getTimestamp(i, val, sqlType, prec, scale, serverEncoding,
                    zeroDateTimeBehavior);
		case Types.BLOB:

			return getBlob(i, val, sqlType, prec, scale);

        case Types.CLOB:
        	return getClob(i, val, sqlType, prec, scale);
  

		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		default:
			return getBytes(i, val, sqlType, prec,
					scale, serverEncoding);
	}
	}

    /**
     * Get Reader value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return java.io.Reader Java Reader value java.io.Reader will be got.
     */

    Reader getCharacterStream(int i, byte[] val, int sqlType, int prec, int scale,
                              String serverEncoding) throws SQLException {
  
    	byte[] buf = null;

    	switch (sqlType) {
		case Types.NULL:
			return null;

		case Types.CHAR:
		case Types.VARCHAR:
			return new StringReader(Convertion.getString(val, 0, val.length,
					serverEncoding));

		case Types.LONGVARCHAR:
        case Types.CLOB:
        	Clob clob = getClob(i, val, sqlType, prec, scale);
			return new StringReader(clob.getSubString(1, (int) clob.length()));

		case Types.BLOB:
		case Types.LONGVARBINARY:
			Blob blob = getBlob(i, val, sqlType, prec, scale);
			if (blob == null)
				return null;
			buf = blob.getBytes(1, (int) blob.length());
			// The bytes are decoded with the platform default charset, not serverEncoding.
			return new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(buf)));
			
		case Types.BINARY:
		case Types.VARBINARY:
			return new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(val)));

		default:
			DBError.throwSQLException(6016);
		}
        return null;
    }

    /**
     * Get java.sql.Blob value from a row over the driver.
     * @param i corresponding column index.
     * @param val byte array converted from db buffer.
     * @return java.sql.Blob Java java.sql.Blob value will be got.
     */ 
        

    Blob getBlob(int i, byte[] val, int sqlType, int prec, int scale)
            throws SQLException {

    	// The LOB is tied to the result set's current row and a zero-based column index, so it
    	// should be used before the cursor moves.
    	return new NdsBlob(statement, i - 1, statement.currentRs.currentRow);
    }
    
    Clob getClob(int i, byte[] val, int sqlType, int prec, int scale)
            throws SQLException {

    	// Converts the one-based JDBC column index to zero-based, as getBlob does.
    	return new NdsClob(statement, i - 1, statement.currentRs.currentRow);
	
    }
    
    /**
     * Converts an Oracle style timestamp string into a java.sql.Timestamp.
     * @param str timestamp text as delivered by the server.
     * @return the converted Timestamp, or null if the text cannot be converted.
     */

	static Timestamp oracle_timestamp_convert(String str) throws SQLException{
		    // Parses a timestamp whose month is a three-letter English abbreviation and that may
		    // carry an AM/PM marker; returns null when no parse pattern applies or parsing fails.
		    String[] mons = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
		        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		    // Assumes the month abbreviation sits at offsets 3 to 5, right after a two-digit day
		    // and a separator; a shorter string throws StringIndexOutOfBoundsException.
		    String monStr = str.substring(3, 6);
		    String monIndex = null;
		    int i;
		    for (i = 0; i < mons.length; i++) {
		        if (mons[i].equalsIgnoreCase(monStr)) {
		            // The month number is one-based, so index 0 yields month 1. The appended
		            // marker is the text that the parse patterns below look for.
		            monIndex = (i + 1) + "\u93c8\ufffd";
		            break;
		        }
		    }

		    if (monIndex != null) {
		        // A length of 3 means a one-digit month plus the two-character marker. The
		        // trailing space keeps the later fixed offsets the same width as for two-digit
		        // months.
		        if(monIndex.length() == 3){
		      	  str = str.replace(monStr, monIndex+" ");
		        }else
		        {
		            str = str.replace(monStr, monIndex); 
		        }      
		        // AM and PM are replaced with markers. After that, the string only holds them if a
		        // month was matched.
		        str= str.replace("AM", "\u6d93\u5a42\u5d0d") ;
		        str= str.replace("PM", "\u6d93\u5b2a\u5d0d") ;
		    }
		    
		    int type;// 1 or 2 selects the parse pattern by marker position
		    type=0;
		    
		    // Without the month marker none of the fixed-offset parsing applies, so the method
		    // falls through and returns null.
		    if (str.contains("\u93c8\ufffd")){
		    String str_all =null;
		    // The fixed offsets assume the rewritten layout: date part in 0..10, hour in 11..12,
		    // minutes and seconds in 13..18, fraction in 19..25. Shorter input throws
		    // StringIndexOutOfBoundsException.
		    String date_s = str.substring(0, 11);
		    
		    String hour_s = str.substring(11, 13);
		    String min_sec_s = str.substring(13, 19);
		    String ms_s = str.substring(19,26);
		    
		    if (str.contains("\u6d93\u5b2a\u5d0d")){       
		    	// Converts a 12-hour PM reading to 24-hour form. For example, 03 PM becomes 15,
		    	// while 12 PM stays 12.
		    	int hour_tmp = (Integer.valueOf(hour_s)).intValue();
		    	// 12 PM is already noon in 24-hour form
		    	if (hour_tmp < 12) {
		    		hour_tmp += 12;
		    	}
		        hour_s = String.valueOf(hour_tmp);	
		    } else if (str.contains("\u6d93\u5a42\u5d0d") && "12".equals(hour_s)) {
		    	// 12 AM is midnight
		    	hour_s = "00";
		    }
		      // The fraction is left out here and appended after formatting, because
		      // SimpleDateFormat would drop it.
		      str_all = date_s + hour_s + min_sec_s;
		      
		    // The marker's position tells a one-digit month (index 4) from a two-digit month
		    // (index 5), and each case needs its own pattern.
		    if (str.indexOf("\u93c8\ufffd") ==4 ){     
		    	type=1;
		    }
		    if (str.indexOf("\u93c8\ufffd") ==5 ){     
		    	type=2;
		    }

		    try{
		    	if (str_all ==null){
		    		return null;
		    	}
		    	if (type==1){
		    	java.util.Date t_date = new SimpleDateFormat("dd-M\u93c8\ufffd -yy HH.mm.ss").parse(str_all) ;
		    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	// ms_s begins with the separator from the source text and is appended after the
		    	// seconds. Timestamp.valueOf then checks that the combined text is well formed.
		    	String str_format = format.format(t_date)+ms_s;
		    	return Timestamp.valueOf(str_format);
		    	}
		    	if (type==2){
		    	java.util.Date t_date = new SimpleDateFormat("dd-MM\u93c8\ufffd-yy HH.mm.ss").parse(str_all) ;  
		    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	String str_format = format.format(t_date)+ms_s;
		    	return Timestamp.valueOf(str_format);
		    	}
		    	// Reached when the marker is at neither expected position.
		    	return null;
		    }catch(ParseException e)
		    {
		    	e.printStackTrace();
		    	return null;
		    }	  
		    
		    }
		    return null;
		    
		}
}
