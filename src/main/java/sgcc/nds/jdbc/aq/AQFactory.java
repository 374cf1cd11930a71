/*
 * Builds the driver's AQ objects; createAQMessage casts its argument, so it needs properties made
 * by createAQMessageProperties.
 */
package sgcc.nds.jdbc.aq;

public class AQFactory {
    public static AQMessageProperties createAQMessageProperties() {
        return new AQMessagePropertiesI();
    }

    public static AQAgent createAQAgent() {
        return new AQAgentI();
    }

    public static AQMessage createAQMessage(AQMessageProperties prop) {
        return new AQMessageI((AQMessagePropertiesI) prop, null);
    }
}
