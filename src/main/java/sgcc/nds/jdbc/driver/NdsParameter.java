package sgcc.nds.jdbc.driver;

import java.sql.ParameterMetaData;

/**
 * A statement parameter: its description, in/out type (1 IN, 2 INOUT, 4 OUT), the input value as
 * sent (LOB data too, streamed later through copyInValue) and the out value the server returns.
 */
public class NdsParameter extends NdsField implements Cloneable {
	/**
	 * Starts as the empty array rather than null, so getInValue and copyInValue never meet null.
	 */
	private byte[] inValue = NdsParamValue.EMPTY;
	private boolean inDataNull = true;
	private boolean inBound = false;
	private Object shown = null;
	private int registerParamType = 0;
	private boolean scaleRegistered = false;
	private int registerParamScale = 0;
	private byte[] outValue = null;
	private boolean outNull = false;
	private boolean outDataBound = false;

	public NdsParameter() {
		setInOutType((short) ParameterMetaData.parameterModeIn);
	}

	public byte[] getInValue() {
		return inValue;
	}

	public boolean getIsInDataNull() {
		return inDataNull;
	}

	/** Binds an input value (bytes null = SQL NULL) of the given JDBC type; x is for the trace. */
	void setIn(int jdbcType, byte[] bytes, Object x) {
		setJdbcSqlType(jdbcType);
		inValue = bytes == null ? NdsParamValue.EMPTY : bytes;
		inDataNull = bytes == null;
		shown = x;
		inBound = true;
		// Binding input to a parameter already registered as OUT makes it INOUT. clearIn turns it
		// back to OUT.
		if (getInOutType() == ParameterMetaData.parameterModeOut)
			setInOutType((short) ParameterMetaData.parameterModeInOut);
	}

	void clearIn() {
		inValue = NdsParamValue.EMPTY;
		inDataNull = true;
		shown = null;
		inBound = false;
		if (getInOutType() == ParameterMetaData.parameterModeInOut)
			setInOutType((short) ParameterMetaData.parameterModeOut);
	}

	void registerOut(int jdbcType, boolean hasScale, int scale) {
		registerParamType = jdbcType;
		scaleRegistered = hasScale;
		registerParamScale = scale;
		// The mode depends on whether input was bound first. setIn covers the other order, so
		// either order ends as INOUT.
		setInOutType((short) (inBound ? ParameterMetaData.parameterModeInOut : ParameterMetaData.parameterModeOut));
	}

	public int getRegisterParamType() {
		return registerParamType;
	}

	public boolean hasRegisterScale() {
		return scaleRegistered;
	}

	public int getRegisterParamScale() {
		return registerParamScale;
	}

	/** Copies LOB bytes from srcOff into dest; returns the count, 0 at the end. */
	public int copyInValue(byte[] dest, int destOff, int srcOff, int maxLen) {
		// A srcOff at or past the end gives n <= 0 and returns 0. With 10 bytes, srcOff 8 and
		// maxLen 4, 2 bytes are copied.
		int n = Math.min(maxLen, inValue.length - srcOff);
		if (n <= 0)
			return 0;
		System.arraycopy(inValue, srcOff, dest, destOff, n);
		return n;
	}

	public void clearOutParam() {
		outValue = null;
		outNull = false;
		outDataBound = false;
	}

	public void setOutValue(byte[] value) {
		outValue = value;
	}

	public void setOutDataBound(boolean bound) {
		outDataBound = bound;
	}

	public void setOutNull() {
		outNull = true;
	}

	byte[] getOutValue() {
		return outValue;
	}

	boolean isOutNull() {
		// The value reads as NULL unless the server marked it bound, even when outValue holds
		// bytes.
		return outNull || !outDataBound;
	}

	NdsParameter copy() {
		try {
			// The clone is shallow, so inValue and shown are shared with the copy. setIn assigns a
			// new array rather than writing into the old one, so a batch row keeps its bytes.
			return (NdsParameter) clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public String toString() {
		// The text is for the trace: byte arrays show only their length, and values stay
		// unprinted.
		if (inDataNull)
			return "null";
		if (shown instanceof byte[])
			return ((byte[]) shown).length + " bytes";
		return String.valueOf(shown);
	}
}
