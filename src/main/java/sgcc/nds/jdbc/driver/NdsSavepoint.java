package sgcc.nds.jdbc.driver;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint: type 1 is known by its id (sent as "save" + id), type 2 by its name.
 */
public class NdsSavepoint implements Savepoint {
	/**
	 * The type decides which getter works; the other one throws.
	 */
	private final int type;
	private final int id;
	private final String name;

	NdsSavepoint(int id) {
		this.type = 1;
		this.id = id;
		this.name = null;
	}

	NdsSavepoint(String name) {
		this.type = 2;
		// A named savepoint keeps id 0, but getSavepointId never returns it.
		this.id = 0;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public int getSavepointId() throws SQLException {
		if (type == 2)
			throw new SQLException("a named savepoint has no id");
		return id;
	}

	public String getSavepointName() throws SQLException {
		if (type == 1)
			throw new SQLException("an unnamed savepoint has no name");
		return name;
	}
}
