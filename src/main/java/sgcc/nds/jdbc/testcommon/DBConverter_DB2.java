/*
 * Supplies DBConverter's SQL fragments. Dates and timestamps are wrapped in date(...) and
 * timestamp(...) calls with no format mask, and numbers map to decimal. toClob, toVarchar and
 * toBlob return null to their callers.
 */
package sgcc.nds.jdbc.testcommon;

public class DBConverter_DB2 extends DBConverter {

	@Override
	public String toDate(String date) {
		return "date('" + date + "')";		
	}

	@Override
	public String toNumber() {
		return "decimal";
	}

	@Override
	public String toTimestamp(String timestamp) {
		return "timestamp('" + timestamp + "')";	
	}

	@Override
	public String toTime() {
		return "time";
	}

	@Override
	public String toBoolean() {
		return "boolean";
	}

	@Override
	public String toDouble() {
		return "double";
	}

	@Override
	public String toFloat() {
		return "float";
	}

	@Override
	public String toClob() {
		return null;
	}
	
	@Override
	public String toVarchar() {
		return null;
	}
	
	@Override
	public String toBlob() {
		return null;
	}
	
}
