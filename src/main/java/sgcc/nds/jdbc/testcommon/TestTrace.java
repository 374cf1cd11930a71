package sgcc.nds.jdbc.testcommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

public class TestTrace {
    private String logInventory;
    private FileOutputStream logResult = null;
    private BigInteger idResult;
    private BigInteger plus;
    private Boolean flag = true;

    /**
     * 关闭日志输出，不创建log文件
     */
    public TestTrace() {
        flag = false;
    }

    /**
     * <p/>
     * Description: 创建log文件<br>
     */
    public TestTrace(String p_logFileName) throws FileNotFoundException, Exception {
        logInventory = "autoTest/log";
        logResult = prepareLogFile(p_logFileName);
        idResult = new BigInteger("0");
        plus = new BigInteger("1");
    }

    /**
     * <p/>
     * Description: 将info打印到文件<br>
     *
     * @param info
     */
    public void log(String info) {
        if (flag) {
            if (info == null || info.length() == 0) return;
            try {
                String str = this.getPrefixResult() + " : " + info;
                logResult.write(str.getBytes());
                logResult.write("\r\n".getBytes());
                logResult.flush();

            } catch (IOException ex) {
                throw new RuntimeException("");
            }
        }
    }

    /**
     * <p/>
     * Description: 获取编号<br>
     */
    private synchronized String getPrefixResult() {
        if (flag) {
            this.idResult = this.idResult.add(this.plus);
            Timestamp ts = new Timestamp((new Date()).getTime());
            return this.idResult.toString() + " : " + ts.toString();
        }
        return null;
    }

    /**
     * <p/>
     * Description: 创建log文件<br>
     *
     * @param fileName
     */
    public java.io.FileOutputStream prepareLogFile(String fileName) throws FileNotFoundException {
        if (flag) {
            FileOutputStream out = null;
            String path = this.logInventory + File.separator + fileName;
            out = new FileOutputStream(path, true);
            return out;
        }
        return null;
    }

    /**
     * <p/>
     * Description: 关闭log文件<br>
     */
    public void closeLog() {
        if (logResult != null) {
            try {
                logResult.close();
            } catch (IOException e) {
            }
            logResult = null;
        }
    }

}
