/*
 * Connects with the driver class named by className and prints each table and view that
 * DatabaseMetaData.getTables returns for schema "root". Each line shows a running number from 1,
 * then catalog, name, type and schema. Errors are printed, and the finally block closes the
 * connection again if it was opened, ignoring any SQLException from that close.
 */
package sgcc.nds.jdbc.testcommon;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 测试getTables()方法
 */
public class TestGetTables {

	public static void main(String[] args) {
		String className = "";
		String url = null;
		String usrName = null;
		String pwd = null;

		className = "sgcc.nds.jdbc.driver.NdsDriver";
		url = System.getProperty("nds.url", "jdbc:nds://203.0.113.109:18600/v_ll_oracle?appname=app_ll_oracle");
		usrName = "root";
		pwd = "<password>";

		System.out.println("url:     " + url);
		System.out.println("" + usrName);
		System.out.println("" + pwd);

		Connection conn = null;
		PreparedStatement psmtTest = null;
		Statement smt = null;
		ResultSet rs = null;

		String num = null;
		// Only rows whose TABLE_TYPE is one of these two values are returned; a null array would
		// return every type.
		String[] types = { "TABLE", "VIEW" };

		int rowNum = 1;

		try {
			Class.forName(className);

			conn = DriverManager.getConnection(url, usrName, pwd);
			
			smt = conn.createStatement();

			DatabaseMetaData metaData = conn.getMetaData();

			rs = metaData.getTables(null, "root", "%", types);

			while (rs.next()) {
				// Columns are read by their standard JDBC labels, not by position. A null from
				// getString prints as the text null in the concatenation.
				System.out.println(rowNum + "\t" + rs.getString("TABLE_CAT")
						+ "\t" + rs.getString("TABLE_NAME") + "\t"
						+ rs.getString("TABLE_TYPE") + "\t"
						+ rs.getString("TABLE_SCHEM"));
				rowNum++;
			}

			conn.close();

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
	}

}
