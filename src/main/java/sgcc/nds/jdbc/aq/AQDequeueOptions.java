/*
 * Collects the settings for one dequeue call. Consumer name, mode, wait, correlation and whether
 * to return the message id can be set. Navigation, visibility, delivery filter, condition and
 * transformation are fixed by their getters. Each enum carries the integer code that getCode
 * returns.
 */
package sgcc.nds.jdbc.aq;

public class AQDequeueOptions {
    /**
     * Codes run 1 to 4; REMOVE, code 3, is the field default below.
     */
    public enum DequeueMode {
        BROWSE(1), LOCKED(2), REMOVE(3), REMOVE_NODATA(4);

        private final int code;

        DequeueMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * getNavigation only ever returns NEXT_MESSAGE, so these options never yield the other two
     * constants.
     */
    public enum NavigationOption {
        FIRST_MESSAGE(1), NEXT_TRANSACTION(2), NEXT_MESSAGE(3);

        private final int code;

        NavigationOption(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum DeliveryFilter {
        PERSISTENT(1), BUFFERED(2), PERSISTENT_OR_BUFFERED(3);

        private final int code;

        DeliveryFilter(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** wait value: block until a message comes */
    public static final int WAIT_FOREVER = -1;

    private String consumerName;
    /**
     * With these defaults a plain dequeue removes the message and blocks until one arrives.
     */
    private DequeueMode dequeueMode = DequeueMode.REMOVE;
    private int wait = WAIT_FOREVER;
    private String correlation;
    private boolean retrieveMessageId;

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setDequeueMode(DequeueMode dequeueMode) {
        this.dequeueMode = dequeueMode;
    }

    public DequeueMode getDequeueMode() {
        return dequeueMode;
    }

    public NavigationOption getNavigation() {
        return NavigationOption.NEXT_MESSAGE;
    }

    /**
     * Reuses the enqueue options' enum and returns ON_COMMIT whatever else is set.
     */
    public AQEnqueueOptions.VisibilityOption getVisibility() {
        return AQEnqueueOptions.VisibilityOption.ON_COMMIT;
    }

    /** seconds to wait for a message, 0 for none, WAIT_FOREVER */
    public void setWait(int wait) {
        this.wait = wait;
    }

    public int getWait() {
        return wait;
    }

    public void setCorrelation(String correlation) {
        this.correlation = correlation;
    }

    public String getCorrelation() {
        return correlation;
    }

    /**
     * Neither condition nor transformation has a setter, so both getters return null for every
     * instance.
     */
    public String getCondition() {
        return null;
    }

    public String getTransformation() {
        return null;
    }

    public DeliveryFilter getDeliveryFilter() {
        return DeliveryFilter.PERSISTENT;
    }

    public void setRetrieveMessageId(boolean retrieveMessageId) {
        this.retrieveMessageId = retrieveMessageId;
    }

    public boolean getRetrieveMessageId() {
        return retrieveMessageId;
    }
}
