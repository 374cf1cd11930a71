package sgcc.nds.jdbc.dbaccess;

import java.io.IOException;
import java.sql.SQLException;

public class DBError
{
    // the message of code N is "error.N" in Const.res
    public static void throwSQLException(int code) throws SQLException
    {
        // A code with no "error.N" entry makes getString throw MissingResourceException instead.
        throw new SQLException(Const.res.getString("error." + code), null, code);
    }

    public static void SQLToIOException(SQLException e) throws IOException
    {
        // The SQLException stays as the cause, so its code and state remain reachable.
        throw new IOException(e.getMessage(), e);
    }
}
