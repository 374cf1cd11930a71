package sgcc.nds.jdbc.testcommon;

import java.util.Properties;

public class Common {

  private static Properties pro;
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

  public static byte[] byte5 = null;

  static {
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

    final int length50 = 50*1024*1024;
    final int length100 = 100*1024*1024;
    final int length6 = 6*1024*1024;
    final int length4 = 4*1024*1024;
    final int length30 = 30*1024*1024;
    final int length444 = 1024*1024;
    final int length44 = 40*1024;
    final int length8 = 80*1024;
    final int length10 = 100*1024;
    final int length20 = 200*1024;
    final int length90 = 900*1024;
    final int length2 = 2*1024;
    final int length1 = 1*1024;

    byte_30M = new byte[length30];
    for (int i = 0; i < length30; i++) {
      byte_30M[i] = (byte)1;
    }

    byte_4M = new byte[length4];
    for (int i = 0; i < length4; i++) {
      byte_4M[i] = (byte)1;
    }

    byte_1M = new byte[length444];
    for (int i = 0; i < length444; i++) {
      byte_1M[i] = (byte)1;
    }

    byte_40K = new byte[length44];
    for (int i = 0; i < length44; i++) {
      byte_40K[i] = (byte)1;
    }

    byte_80K = new byte[length8];
    for (int i = 0; i < length8; i++) {
      byte_80K[i] = (byte)1;
    }

    byte_100K = new byte[length10];
    for (int i = 0; i < length10; i++) {
      byte_100K[i] = (byte)1;
    }

    byte_200K = new byte[length20];
    for (int i = 0; i < length20; i++) {
      byte_200K[i] = (byte)1;
    }

    byte_900K = new byte[length90];
    for (int i = 0; i < length90; i++) {
      byte_900K[i] = (byte)1;
    }

    byte_2K = new byte[length2];
    for (int i = 0; i < length2; i++) {
      byte_2K[i] = (byte)1;
    }

    byte_1K = new byte[length1];
    for (int i = 0; i < length1; i++) {
      byte_1K[i] = (byte)97;
    }

    byte_6M = new byte[length6];
    for (int i = 0; i < length6; i++) {
      byte_6M[i] = (byte)1;
    }

    byte_50M = new byte[length50];
    for (int i = 0; i < length50; i++) {
      byte_50M[i] = (byte)1;
    }

    byte_100M = new byte[length100];
    for (int i = 0; i < length100; i++) {
      byte_100M[i] = (byte)1;
    }

    final int length5 = 5*14*1024;
    byte5 = new byte[length5];
    for (int i = 0; i < length5; i++) {
      byte5[i] = (byte)1;
    }
  }
}
