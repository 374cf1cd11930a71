/*
 * Builds shared test payloads once, when the class is first loaded. The strings repeat str_temp a
 * fixed number of times. The byte arrays have fixed binary sizes and are filled with one constant
 * byte. All fields are public static and set in the static block, so any test that touches this
 * class pays for the whole allocation at once.
 */
package sgcc.nds.jdbc.testcommon;

import java.util.Properties;

public class Common {

  private static Properties pro;
  /**
   * Base text for every str_ field. Each one is this text repeated by its loop's count, so its
   * length is a multiple of this string's length; for example, str_300K is 300 copies.
   */
  private static String str_temp = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";

  public static String str_90K = "";

  public static String str_4K = "";
  public static String str_3K = "";
  public static String str_80K = "";
  public static String str_60K = "";
  public static String str_50K = "";
  public static String str_300K = "";

  public static String str_5K = "";
  public static String str_1K = "";

  /**
   * Sizes are binary: K arrays hold multiples of 1024 bytes and M arrays multiples of 1024*1024.
   */
  public static byte[] byte_30M = null;

  public static byte[] byte_4M = null;
  public static byte[] byte_6M = null;
  public static byte[] byte_50M = null;
  public static byte[] byte_100M = null;

  public static byte[] byte_1M = null;

  public static byte[] byte_40K = null;
  public static byte[] byte_80K = null;
  public static byte[] byte_100K = null;
  public static byte[] byte_200K = null;
  public static byte[] byte_900K = null;

  public static byte[] byte_2K = null;
  public static byte[] byte_1K = null;

  public static byte[] byte_70K = null;

  static {
    // Repeated += copies the growing string on every pass, so the total copying grows
    // quadratically with the count; it runs only once per class load.
    str_90K = "";
    for (int i = 0; i < 90; i++) {
      str_90K+=str_temp;
    }

    str_4K = "";
    for (int i = 0; i < 5; i++) {
      str_4K+=str_temp;
    }

    str_3K = "";
    for (int i = 0; i < 3; i++) {
      str_3K+=str_temp;
    }

    str_80K = "";
    for (int i = 0; i < 70; i++) {
      str_80K+=str_temp;
    }

    str_60K = "";
    for (int i = 0; i < 70; i++) {
      str_60K+=str_temp;
    }

    str_50K = "";
    for (int i = 0; i < 50; i++) {
      str_50K+=str_temp;
    }

    str_300K = "";
    for (int i = 0; i < 300; i++) {
      str_300K+=str_temp;
    }

    str_5K = "";
    for (int i = 0; i < 5; i++) {
      str_5K+=str_temp;
    }

    str_1K = "";
    for (int i = 0; i < 1; i++) {
      str_1K+=str_temp;
    }

    // The M arrays total 30+4+1+6+50+100 = 191 MiB and the K arrays another
    // 40+80+100+200+900+2+1+70 = 1393 KiB, so loading this class needs a heap above about 192 MiB.
    // The largest product, 100*1024*1024 = 104,857,600, is far below Integer.MAX_VALUE, so these
    // int lengths do not overflow.
    final int length_50M = 50*1024*1024;
    final int length_100M = 100*1024*1024;
    final int length_6M = 6*1024*1024;
    final int length_4M = 4*1024*1024;
    final int length_30M = 30*1024*1024;
    final int length_1M = 1024*1024;
    final int length_40K = 40*1024;
    final int length_80K = 80*1024;
    final int length_100K = 100*1024;
    final int length_200K = 200*1024;
    final int length_900K = 900*1024;
    final int length_2K = 2*1024;
    final int length_1K = 1*1024;

    // A new byte array starts as all zeros, so these loops are what make the content non-zero.
    // Every array except byte_1K gets the value 1.
    byte_30M = new byte[length_30M];
    for (int i = 0; i < length_30M; i++) {
      byte_30M[i] = (byte)1;
    }

    byte_4M = new byte[length_4M];
    for (int i = 0; i < length_4M; i++) {
      byte_4M[i] = (byte)1;
    }

    byte_1M = new byte[length_1M];
    for (int i = 0; i < length_1M; i++) {
      byte_1M[i] = (byte)1;
    }

    byte_40K = new byte[length_40K];
    for (int i = 0; i < length_40K; i++) {
      byte_40K[i] = (byte)1;
    }

    byte_80K = new byte[length_80K];
    for (int i = 0; i < length_80K; i++) {
      byte_80K[i] = (byte)1;
    }

    byte_100K = new byte[length_100K];
    for (int i = 0; i < length_100K; i++) {
      byte_100K[i] = (byte)1;
    }

    byte_200K = new byte[length_200K];
    for (int i = 0; i < length_200K; i++) {
      byte_200K[i] = (byte)1;
    }

    byte_900K = new byte[length_900K];
    for (int i = 0; i < length_900K; i++) {
      byte_900K[i] = (byte)1;
    }

    byte_2K = new byte[length_2K];
    for (int i = 0; i < length_2K; i++) {
      byte_2K[i] = (byte)1;
    }

    byte_1K = new byte[length_1K];
    for (int i = 0; i < length_1K; i++) {
      // 97 is the ASCII code for 'a', so byte_1K decodes to 1024 'a' characters in any
      // ASCII-compatible charset, the same character str_temp repeats.
      byte_1K[i] = (byte)97;
    }

    byte_6M = new byte[length_6M];
    for (int i = 0; i < length_6M; i++) {
      byte_6M[i] = (byte)1;
    }

    byte_50M = new byte[length_50M];
    for (int i = 0; i < length_50M; i++) {
      byte_50M[i] = (byte)1;
    }

    byte_100M = new byte[length_100M];
    for (int i = 0; i < length_100M; i++) {
      byte_100M[i] = (byte)1;
    }

    // 5*14*1024 = 71,680 bytes, which equals 70*1024.
    final int length_70K = 5*14*1024;
    byte_70K = new byte[length_70K];
    for (int i = 0; i < length_70K; i++) {
      byte_70K[i] = (byte)1;
    }
  }
}
