/*
 * Stores the properties of a queue message as plain fields; none of the setters check their input
 * or throw.
 */
package sgcc.nds.jdbc.aq;

import java.util.Arrays;

public class AQMessagePropertiesI implements AQMessageProperties {
    private int priority;
    private int delay;
    /**
     * Starts at -1 so a new message has no expiry; priority and delay start at 0.
     */
    private int expiration = -1;
    private String correlation;
    private String exceptionQueue;
    private AQAgent sender;
    private AQAgentI[] recipients;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }

    public int getExpiration() {
        return expiration;
    }

    public void setCorrelation(String correlation) {
        this.correlation = correlation;
    }

    public String getCorrelation() {
        return correlation;
    }

    public void setExceptionQueue(String queue) {
        exceptionQueue = queue;
    }

    public String getExceptionQueue() {
        return exceptionQueue;
    }

    public void setSender(AQAgent sender) {
        this.sender = sender;
    }

    public AQAgent getSender() {
        return sender;
    }

    // NdsMsgFiller casts the list to AQAgentI[], so it is kept as such an array
    public void setRecipientList(AQAgent[] recipients) {
        // Copies into a new AQAgentI array, so later changes to the caller's array don't reach it;
        // an element of another AQAgent class makes Arrays.copyOf throw ArrayStoreException, and
        // null stays null.
        this.recipients = recipients == null ? null : Arrays.copyOf(recipients, recipients.length, AQAgentI[].class);
    }

    public AQAgent[] getRecipientList() {
        // Returns the stored array itself, not a copy.
        return recipients;
    }
}
