/*
 * Holds what the server reports after a prepare or execute: the SQL code, the affected row count,
 * whether a result set came back and its id, and the column and parameter descriptions. The reply
 * code fills it through the setters, and statements and result sets read it back. The getters hand
 * out the stored arrays themselves, so a caller that keeps the parameter array shares its elements
 * with this object.
 */
package sgcc.nds.jdbc.driver;

import java.sql.ParameterMetaData;

/**
 * What an execute or prepare reply tells about the statement: counts, column and parameter
 * descriptions.
 */
public class NdsInfo {
	private int sqlCode = 0;
	private long rowCount = 0;
	private boolean hasResultSet = false;
	private int rsId = 0;
	/**
	 * Null until a reply supplies column descriptions; readers such as result sets and metadata
	 * treat null as zero columns.
	 */
	private NdsField[] columnsInfo = null;
	private boolean gotDesc = false;
	/**
	 * Null until a reply supplies parameter descriptions; getParameterCount reports null as zero
	 * parameters.
	 */
	private NdsParameter[] paramsInfo = null;

	public NdsInfo() {
	}

	public void setSQLCode(int sqlCode) {
		this.sqlCode = sqlCode;
	}

	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}

	public long getRowCount() {
		return rowCount;
	}

	public void setHasResultSet(boolean hasResultSet) {
		this.hasResultSet = hasResultSet;
	}

	public boolean getHasResultSet() {
		return hasResultSet;
	}

	public void setRsId(int rsId) {
		this.rsId = rsId;
	}

	public void setColumnsInfo(NdsField[] columnsInfo) {
		this.columnsInfo = columnsInfo;
	}

	public NdsField[] getColumnsInfo() {
		return columnsInfo;
	}

	public void setGotDesc(boolean gotDesc) {
		this.gotDesc = gotDesc;
	}

	public boolean getGotDesc() {
		return gotDesc;
	}

	public void setParamsInfo(NdsParameter[] paramsInfo) {
		this.paramsInfo = paramsInfo;
	}

	public NdsParameter[] getParamsInfo() {
		return paramsInfo;
	}

	public int getParameterCount() {
		return paramsInfo == null ? 0 : paramsInfo.length;
	}

	/** Parameters whose in/out type is not 1 (IN), in declaration order. */
	public int getOutParamCount() {
		int n = 0;
		// The bound comes from getParameterCount, so a null array counts nothing instead of
		// failing. Modes 1, 4, 2 for three parameters give 2.
		for (int i = 0; i < getParameterCount(); i++) {
			if (paramsInfo[i].getInOutType() != ParameterMetaData.parameterModeIn)
				n++;
		}
		return n;
	}
}
