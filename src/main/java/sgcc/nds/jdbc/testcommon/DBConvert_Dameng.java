/*
 * Supplies DBConverter's SQL fragments. Date and timestamp values become plain single-quoted
 * literals, and each type method returns a fixed type name: number, time, boolean, double and
 * float. toClob, toVarchar and toBlob return null to their callers.
 */
package sgcc.nds.jdbc.testcommon;

public class DBConvert_Dameng extends DBConverter {

	@Override
	public String toDate(String date) {
		return "'" + date + "'";
	}

	@Override
	public String toNumber() {
		return "number";
	}

	@Override
	public String toTimestamp(String timestamp) {
		return "'" + timestamp + "'";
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
