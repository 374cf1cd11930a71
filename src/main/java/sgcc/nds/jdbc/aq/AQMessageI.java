/*
 * Holds a queue message: its properties object, a payload with its type id, an optional type name,
 * and the message id that NdsConnection.enqueue sets when its options ask for it.
 */
package sgcc.nds.jdbc.aq;

import java.util.HexFormat;

import sgcc.nds.jdbc.driver.NdsConnection;
import sgcc.nds.jdbc.driver.NdsMsgFiller;

public class AQMessageI implements AQMessage {
    private final AQMessagePropertiesI properties;
    private byte[] messageId;
    private byte[] payload;
    private byte[] payloadTOID;
    private String typeName;

    /**
     * The connection argument is not kept; AQFactory passes null.
     */
    public AQMessageI(AQMessagePropertiesI properties, NdsConnection conn) {
        this.properties = properties;
    }

    public byte[] getMessageId() {
        return messageId;
    }

    public void setMessageId(byte[] messageId) {
        this.messageId = messageId;
    }

    public AQMessageProperties getMessageProperties() {
        return properties;
    }

    public void setPayload(byte[] payload) {
        // Without an explicit type id the payload is tagged with NdsMsgFiller.RAWTOID.
        setPayload(payload, NdsMsgFiller.RAWTOID);
    }

    public void setPayload(byte[] payload, byte[] TOID) {
        this.payload = payload;
        payloadTOID = TOID;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getPayloadTOID() {
        return payloadTOID;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String toString() {
        return "AQMessage[type=" + typeName + ", messageId=" + hex(messageId) + ", payload=" + hex(payload) + "]";
    }

    private static String hex(byte[] b) {
        // Null arrays print as null and others as uppercase hex, e.g. bytes 0x0A and 0xFF become
        // 0AFF.
        return b == null ? null : HexFormat.of().withUpperCase().formatHex(b);
    }
}
