/*
 * Holds fixed sample values for the custom data type tests: a short CLOB string, a large BLOB
 * buffer, and ten-element arrays, so one index i selects one value from each array.
 */
package sgcc.nds.jdbc.testcommon;

public class Constant {

  /**
   * 创建各种自定义数据类型测试时用到的常量
   */

  public static String DATA_CLOB_STR = "abcdefg";
  /**
   * 1024*1024*8 = 8,388,608 bytes, all zero because nothing fills them.
   */
  public static byte[] DATA_BLOB_BYTES = new byte[1024*1024*8];

  public static String[] STATEMENT_NAME = {"", "", "",
  "", "", "", "", "", "", ""};

  public static String[] STATEMENT_DESC_COL = {null, "student", "lawyer",
  "dustman", "teacher", "professor", "dustman", "professor", "engineer", "driver"};

  public static float[] STATEMENT_FLOAT_COL = {(float)32.95, (float)100.3, (float)100.4, (float)111.0, (float)2345.9,
    (float)111.0, (float)13.123, (float)65.28, (float)123.0, (float) 66.8};
  /**
   * The first three entries are float literals widened to double, so they hold float-rounded
   * values rather than the double nearest the decimal shown.
   */
  public static double[] STATEMENT_DOUBLE_COL = {(double)23.59F, (double) 87.6F, (double) 87.8F,
    567.89, 239.8, 234.9, 234.56, 0.009, 246.0, 34.5

  };
  public static String[] STATEMENT_DATE_COL = {"", "", "", "", "",
    "", "", "", "", ""};
  public static String[] STATEMENT_TIMESTAMP_COL = {"", "",
    "", "", "", "", "", "", "", ""};
  public static String[] STATEMENT_BITS_COL = {"111111", "",
    "", "", "", "", "", "", "", ""};
  public static String[] STATEMENT_BIT_COL = {"1", "00", "", "0", "1", "1",
    "0", "1", "1", "0"};

}
