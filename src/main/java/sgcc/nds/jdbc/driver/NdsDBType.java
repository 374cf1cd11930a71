package sgcc.nds.jdbc.driver;

/**
 * Kind of database behind the server, as the login reply tells it (NdsConnection.getDb_type()).
 */
public class NdsDBType {
}
