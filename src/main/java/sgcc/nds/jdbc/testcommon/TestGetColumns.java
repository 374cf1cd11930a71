/*
 * Connects with the driver class named by className and prints one numbered line for each column
 * that DatabaseMetaData.getColumns reports under schema pattern "root". Errors are printed, and
 * the finally block closes the connection.
 */
package sgcc.nds.jdbc.testcommon;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 测试getColumns()方法
 */
public class TestGetColumns {

	public static void main(String[] args) {
		String className = "";
		String url = null;
		String usrName = null;
		String pwd = null;

		className = "sgcc.nds.jdbc.driver.NdsDriver";
		url = System.getProperty("nds.url", "jdbc:nds://203.0.113.244:18600/v_ll_oracle?appname=app_ll_oracle");
		usrName = "root";
		pwd = "<password>";

		System.out.println("url:     " + url);
		System.out.println("" + usrName);
		System.out.println("" + pwd);

		Connection conn = null;
		ResultSet rs = null;
		int rowNum = 1;

		try {
			Class.forName(className);
			
			conn = DriverManager.getConnection(url, usrName, pwd);

			DatabaseMetaData metaData = conn.getMetaData();		

			// A null catalog does not narrow the search, and "%" matches every table name and
			// every column name.
			rs = metaData.getColumns(null, "root", "%", "%");
			

			while (rs.next()) {
				// In the JDBC getColumns result, positions 4, 6, 7 and 17 are COLUMN_NAME,
				// TYPE_NAME, COLUMN_SIZE and ORDINAL_POSITION.
				System.out.println(rowNum + "\t" + rs.getString(4) + "\t"
						+ rs.getString(6) + "\t" + rs.getString(7) + "\t"
						+ rs.getString(17));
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
