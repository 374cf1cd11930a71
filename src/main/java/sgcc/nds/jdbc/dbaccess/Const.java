/*
 * Loads the messages bundle once, when the class first initializes.
 */
package sgcc.nds.jdbc.dbaccess;

import java.util.ResourceBundle;

public class Const
{
    public static ResourceBundle res = ResourceBundle.getBundle("sgcc.nds.jdbc.dbaccess.messages");
}
