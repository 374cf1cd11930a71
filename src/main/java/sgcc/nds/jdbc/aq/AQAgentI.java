/*
 * Holds a queue agent's name, address and protocol number as plain mutable fields; no value is
 * checked, so null or any number is kept as given.
 */
package sgcc.nds.jdbc.aq;

public class AQAgentI implements AQAgent {
    private String name;
    private String address;
    private int protocol;

    public void setAddress(String s) {
        address = s;
    }

    public String getAddress() {
        return address;
    }

    public void setName(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }

    public void setProtocol(int i) {
        protocol = i;
    }

    public int getProtocol() {
        return protocol;
    }
}
