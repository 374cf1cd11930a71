package sgcc.nds.jdbc.aq;

import java.sql.SQLException;

/**
 * Message queue agent
 * 
 */
public interface AQAgent {
    /**
     * Set service address of agent.
     * 
     * @param s
     *            service address of agent
     */
    public void setAddress(String s) throws SQLException;

    /**
     * get service address of agent
     */
    public String getAddress();

    /**
     * set a agent name
     * 
     * @param s
     *            agent name
     */
    public void setName(String s) throws SQLException;

    /**
     * get agent name
     */
    public String getName();

    /**
     * set protocol number of agent
     */
    public void setProtocol(int i) throws SQLException;

    /**
     * get protocol number
     */
    public int getProtocol();

    /**
     * Redeclaring toString here does not force implementers to write one, because every class
     * inherits it from Object. Any override should stay readable text and not depend on the
     * address or name being set.
     */
    public String toString();
}
