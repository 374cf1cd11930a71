package sgcc.nds.jdbc.aq;

import java.sql.SQLException;

/**
 * Message of message queue
 * 
 */
public interface AQMessage {
    /**
     * Get message id
     */
    public byte[] getMessageId() throws SQLException;

    /**
     * Get message properties
     */
    public AQMessageProperties getMessageProperties() throws SQLException;
    
    /*** set message payload */
    public void setPayload(byte[] payload) throws SQLException;
    /**
     * Set message payload
     * 
     * @param payload
     *            payload
     * @param TOID
     *            type descriptor of payload
     */
    public void setPayload(byte[] payload, byte[] TOID) throws SQLException;
    /*** Get message payload */
    public byte[] getPayload() throws SQLException;
    /**
     * Get message type discriptor
     */
    public byte[] getPayloadTOID();
    
    /**
     * As with other Object methods, this declaration adds no obligation for implementers. An
     * override that prints the payload or message id should expect these to be unset, and
     * getMessageId or getPayload may throw SQLException.
     */
    public String toString();
}
