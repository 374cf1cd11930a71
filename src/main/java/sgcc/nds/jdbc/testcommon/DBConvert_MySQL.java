package sgcc.nds.jdbc.testcommon;

public class DBConvert_MySQL extends DBConverter {

	/**
	 * Supplies DBConverter's SQL fragments. Dates and timestamps are wrapped in to_date and
	 * to_timestamp calls with explicit format masks, and the type methods return int, time,
	 * Boolean, Double, Float, mediumtext, varchar and mediumblob.
	 */
	@Override
	public String toDate(String date) {
		return "to_date('" + date + "','YYYY-MM-DD')";
	}

	@Override
	public String toNumber() {
		return "int";
	}

	@Override
	public String toTimestamp(String timestamp) {
		// The mask reads hours on a 24-hour clock, so the input text must follow that layout with
		// seconds included.
		return "to_timestamp('" + timestamp + "','YYYY-MM-DD HH24:MI:SS')";
	}

	@Override
	public String toTime() {
		return "time";
	}

	@Override
	public String toBoolean() {
		return "Boolean";
	}

	@Override
	public String toDouble() {
		return "Double";
	}

	@Override
	public String toFloat() {
		return "Float";
	}

	@Override
	public String toClob() {
		return "mediumtext";
	}
	
	@Override
	public String toVarchar() {
		return "varchar";
	}
	
	@Override
	public String toBlob() {
		return "mediumblob";
	}
}
