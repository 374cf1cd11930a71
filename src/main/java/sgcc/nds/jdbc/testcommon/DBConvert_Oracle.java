/*
 * Supplies DBConverter's SQL fragments. Dates and timestamps are wrapped in to_date and
 * to_timestamp calls with format masks, and the type methods return fixed names. For example,
 * doubles map to binary_double and booleans to smallint.
 */
package sgcc.nds.jdbc.testcommon;

public class DBConvert_Oracle extends DBConverter {

	@Override
	public String toDate(String date) {
		return "to_date('" + date + "','YYYY-MM-DD')";
	}

	@Override
	public String toNumber() {
		return "number";
	}

	@Override
	public String toTimestamp(String timestamp) {
		return "to_timestamp('" + timestamp + "','YYYY-MM-DD HH24:MI:SS')";
	}

	@Override
	public String toTime() {
		// toTime returns the date type name, so tests that ask for a time column get a date column
		// here.
		return "date";
	}

	@Override
	public String toBoolean() {
		return "smallint";
	}

	@Override
	public String toDouble() {
		return "binary_double";
	}

	@Override
	public String toFloat() {
		return "binary_float";
	}

	@Override
	public String toClob() {
		return "Clob";
	}
	
	@Override
	public String toVarchar() {
		return "varchar2";
	}
	
	@Override
	public String toBlob() {
		return "Blob";
	}

}
