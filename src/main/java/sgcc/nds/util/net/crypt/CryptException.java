/*
 * Checked exception that carries only a message, with no cause attached.
 */
package sgcc.nds.util.net.crypt;

public class CryptException extends Exception {
	private static final long serialVersionUID = 1L;

	public CryptException(String message) {
		super(message);
	}
}
