package sgcc.nds.jdbc.aq;

import java.sql.SQLException;

/**
 * Properties of a queue message
 */
public interface AQMessageProperties {
    /**
     * Every setter may throw SQLException; AQMessagePropertiesI never does.
     */
    public void setPriority(int priority) throws SQLException;

    public int getPriority();

    /** delay in seconds before the message can be dequeued */
    public void setDelay(int delay) throws SQLException;

    public int getDelay();

    /** seconds the message stays available, -1 for no limit */
    public void setExpiration(int expiration) throws SQLException;

    public int getExpiration();

    public void setCorrelation(String correlation) throws SQLException;

    public String getCorrelation();

    public void setExceptionQueue(String queue) throws SQLException;

    public String getExceptionQueue();

    public void setSender(AQAgent sender) throws SQLException;

    public AQAgent getSender();

    /**
     * Elements must be AQAgentI; AQMessagePropertiesI fails on any other kind when it copies the
     * array.
     */
    public void setRecipientList(AQAgent[] recipients) throws SQLException;

    public AQAgent[] getRecipientList();
}
