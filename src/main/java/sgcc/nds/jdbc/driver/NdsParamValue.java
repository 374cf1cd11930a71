package sgcc.nds.jdbc.driver;

import java.math.BigDecimal;
import java.sql.Types;

import sgcc.nds.util.common.Convertion;

/**
 * A value sent to the server (updated column), with the one codec of values on the wire.
 */
public class NdsParamValue {
	static final byte[] EMPTY = new byte[0];

	private byte[] inValue = EMPTY;
	private boolean inDataNull = true;

	public byte[] getInValue() {
		return inValue;
	}

	public boolean getIsInDataNull() {
		return inDataNull;
	}

	/** x null sets SQL NULL. */
	public void setValue(Object x, int jdbcType, String encoding) {
		// SQL NULL carries the empty array with the flag set. An empty non-null value, such as "",
		// is told apart from NULL only by this flag.
		inDataNull = x == null;
		inValue = x == null ? EMPTY : toBytes(x, jdbcType, encoding);
	}

	/**
	 * Value bytes as rows, out values and parameters carry them: numbers little-endian, decimals,
	 * dates and text as text in encoding, binaries raw.
	 */
	public static byte[] toBytes(Object x, int jdbcType, String encoding) {
		switch (jdbcType) {
		case Types.INTEGER:
			return le(((Number) x).intValue(), 4);
		case Types.BIGINT:
			return le(((Number) x).longValue(), 8);
		case Types.SMALLINT:
			return le(((Number) x).shortValue(), 2);
		case Types.BIT:
		case Types.TINYINT:
		case Types.BOOLEAN:
			if (x instanceof Boolean)
				return new byte[] { (byte) ((Boolean) x ? 1 : 0) };
			return new byte[] { ((Number) x).byteValue() };
		case Types.REAL:
			return le(Float.floatToIntBits(((Number) x).floatValue()), 4);
		case Types.DOUBLE:
		case Types.FLOAT:
			return le(Double.doubleToLongBits(((Number) x).doubleValue()), 8);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			// The caller's array is returned as is, so changes the caller makes afterwards reach
			// the bound value.
			return (byte[]) x;
		default:
			// BigDecimal goes in plain form: 1E+3 is sent as "1000", not in exponent form.
			String s = x instanceof BigDecimal ? ((BigDecimal) x).toPlainString() : x.toString();
			return Convertion.getBytes(s, 0, s.length(), encoding);
		}
	}

	private static byte[] le(long v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (v >> (8 * i));
		return b;
	}
}
