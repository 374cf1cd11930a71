package sgcc.nds.jdbc.aq;

/**
 * various constants
 */
public class AQConstants {
    /**
     * Message atribute id: Visibility
     */
    public static final int ATTR_VISIBILITY = 47;
    /**
     * Message atribute id: Relative message id
     */
    public static final int ATTR_RELATIVE_MSGID = 48;
    /**
     * Message atribute id: sequence deviation
     */
    public static final int ATTR_SEQUENCE_DEVIATION = 49;
    /**
     * Message atribute id: transformation
     */
    public static final int ATTR_TRANSFORMATION = 196;
    /**
     * Message atribute id: message delivery mode
     */
    public static final int ATTR_MSG_DELIVERY_MODE = 407;
    /**
     * Message attribute id: Priority
     */
    public static final int ATTR_PRIORITY = 55;
    /**
     * Message attribute id: Delay
     */
    public static final int ATTR_DELAY = 56;
    /**
     * Message attribute id: expiration
     */
    public static final int ATTR_EXPIRATION = 57;
    /**
     * Message attribute id: correlation
     */
    public static final int ATTR_CORRELATION = 58;
    /**
     * Message attribute id: attempts
     */
    public static final int ATTR_ATTEMPTS = 59;
    /**
     * Message attributes id: recipient list
     */
    public static final int ATTR_RECIPIENT_LIST = 60;
    /**
     * Message attributes id: exception queue
     */
    public static final int ATTR_EXCEPTION_QUEUE = 61;
    /**
     * Message attribute id: enqueue time
     */
    public static final int ATTR_ENQ_TIME = 62;
    /**
     * Message attribute id: message state
     */
    public static final int ATTR_MSG_STATE = 63;
    /**
     * Message attribute id: sender id
     */
    public static final int ATTR_SENDER_ID = 68;
    /**
     * Message attributes id: agent name
     * 
     * @see AQAgent#setName
     * @see AQAgent#getName
     */
    public static final int ATTR_AGENT_NAME = 64;
    /**
     * Message attributes id: agent address
     * 
     * @see AQAgent#setAddress
     * @see AQAgent#getAddress
     */
    public static final int ATTR_AGENT_ADDRESS = 65;
    /**
     * Message attributes id: agent protocol
     * 
     * @see AQAgent#setProtocol
     * @see AQAgent#getProtocol
     */
    public static final int ATTR_AGENT_PROTOCOL = 66;
    /**
     * Dequeue option attribute id: consumer name
     */
    public static final int ATTR_CONSUMER_NAME = 50;
    /**
     * Dequeue option attribute id: dequeue mode
     */
    public static final int ATTR_DEQ_MODE = 51;
    /**
     * Dequeue option attribute id: navigation
     */
    public static final int ATTR_NAVIGATION = 52;
    /**
     * Dequeue option attribute id: wait
     */
    public static final int ATTR_WAIT = 53;
    /**
     * Dequeue option attribute id: Message id
     */
    public static final int ATTR_DEQ_MSGID = 54;
    /**
     * Dequeue option attribute id: deqCondition
     */
    public static final int ATTR_DEQCOND = 146;
}
