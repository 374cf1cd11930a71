package sgcc.nds.jdbc.testcommon;

/**
 * SQL spellings of types and literals that differ between database servers.
 */
public abstract class DBConverter {

	/**
	 * Methods that take a String wrap the given literal. The others return only a type name.
	 */
	public abstract String toDate(String date);

	public abstract String toNumber();

	public abstract String toTimestamp(String timestamp);

	public abstract String toTime();

	public abstract String toBoolean();

	public abstract String toDouble();

	public abstract String toFloat();

	public abstract String toClob();

	public abstract String toVarchar();

	public abstract String toBlob();
}
