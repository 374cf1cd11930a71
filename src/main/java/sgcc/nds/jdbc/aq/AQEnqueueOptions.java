/*
 * Collects the settings for one enqueue call: visibility, delivery mode and whether the server's
 * message id is wanted can be set. NdsConnection.enqueue reads the last flag to decide whether to
 * store the id in the message. Sequence deviation, relative message id and transformation are
 * fixed.
 */
package sgcc.nds.jdbc.aq;

public class AQEnqueueOptions {
    public enum VisibilityOption {
        ON_COMMIT(1), IMMEDIATE(2);

        private final int code;

        VisibilityOption(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Unlike the other enums, codes start at 0; BOTTOM (0) is the only value getSequenceDeviation
     * returns.
     */
    public enum SequenceDeviation {
        BOTTOM(0), BEFORE(1), TOP(2);

        private final int code;

        SequenceDeviation(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum DeliveryMode {
        PERSISTENT(1), BUFFERED(2);

        private final int code;

        DeliveryMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Defaults are ON_COMMIT visibility, PERSISTENT delivery and no message id returned.
     */
    private VisibilityOption visibility = VisibilityOption.ON_COMMIT;
    private DeliveryMode deliveryMode = DeliveryMode.PERSISTENT;
    private boolean retrieveMessageId;

    public void setVisibility(VisibilityOption visibility) {
        this.visibility = visibility;
    }

    public VisibilityOption getVisibility() {
        return visibility;
    }

    public SequenceDeviation getSequenceDeviation() {
        return SequenceDeviation.BOTTOM;
    }

    public void setDeliveryMode(DeliveryMode deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public DeliveryMode getDeliveryMode() {
        return deliveryMode;
    }

    /**
     * Returns null for every instance, as getTransformation does; neither has a setter.
     */
    public byte[] getRelativeMessageId() {
        return null;
    }

    public String getTransformation() {
        return null;
    }

    public void setRetrieveMessageId(boolean retrieveMessageId) {
        this.retrieveMessageId = retrieveMessageId;
    }

    public boolean getRetrieveMessageId() {
        return retrieveMessageId;
    }
}
