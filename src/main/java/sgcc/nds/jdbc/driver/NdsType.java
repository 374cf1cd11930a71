package sgcc.nds.jdbc.driver;

import java.sql.Types;

/**
 * Type codes: the server sends java.sql.Types values, so the code is the JDBC type.
 */
public class NdsType {

	/**
	 * This is the identity function, because the server already sends java.sql.Types codes.
	 */
	public static int CTypeToJdbcType(int cType) {
		return cType;
	}

	/** Precision declared for an out parameter of the given JDBC type. */
	public static int CPrecToJdbcPrec(int jdbcType, int scale) {
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 1;
		case Types.TINYINT:
			return 3;
		case Types.SMALLINT:
			return 5;
		case Types.INTEGER:
			return 10;
		case Types.BIGINT:
			return 19;
		case Types.REAL:
			return 7;
		case Types.FLOAT:
		case Types.DOUBLE:
			return 15;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 38;
		case Types.DATE:
			return 10;
		case Types.TIME:
			return 8;
		case Types.TIMESTAMP:
			// Scale is used only here. Scale 3 gives 23, the length of "yyyy-mm-dd hh:mm:ss.fff",
			// and scale 0 gives 19.
			return scale > 0 ? 20 + scale : 19;
		default:
			// Every type not listed above, including character and binary types, is declared as
			// 8000.
			return 8000;
		}
	}
}
