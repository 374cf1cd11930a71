/*
 * Appends numbered, timestamped lines to a log file under autoTest/log, or does nothing when built
 * with the no-argument constructor. The file constructor has to set logDir before calling
 * prepareLogFile, because that method builds the path from it. log then writes through the
 * returned stream, and closeLog releases it. getLinePrefix is synchronized, so concurrent callers
 * each get a distinct line number.
 */
package sgcc.nds.jdbc.testcommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

public class TestTrace {
    private String logDir;
    private FileOutputStream logFile = null;
    private BigInteger lineNo;
    private BigInteger plus;
    /**
     * Starts true, so the file constructor leaves logging on. Only the no-argument constructor
     * sets it false, which leaves logFile, lineNo and plus null.
     */
    private Boolean enabled = true;

    /**
     * 关闭日志输出，不创建log文件
     */
    public TestTrace() {
        enabled = false;
    }

    /**
     * <p/>
     * Description: 创建log文件<br>
     */
    public TestTrace(String p_logFileName) throws FileNotFoundException, Exception {
        logDir = "autoTest/log";
        logFile = prepareLogFile(p_logFileName);
        lineNo = new BigInteger("0");
        plus = new BigInteger("1");
    }

    /**
     * <p/>
     * Description: 将info打印到文件<br>
     *
     * @param info
     */
    public void log(String info) {
        if (enabled) {
            // Null or empty text writes nothing and uses no line number. Once closeLog has set
            // logFile to null, an enabled instance must not log again.
            if (info == null || info.length() == 0) return;
            try {
                // Each line reads "n : timestamp : info" followed by CRLF. Flushing after each
                // line keeps the file current if the process stops.
                String str = this.getLinePrefix() + " : " + info;
                logFile.write(str.getBytes());
                logFile.write("\r\n".getBytes());
                logFile.flush();

            } catch (IOException ex) {
                // The checked IOException becomes an unchecked one, so callers need no throws
                // clause.
                throw new RuntimeException("");
            }
        }
    }

    /**
     * <p/>
     * Description: 获取编号<br>
     */
    private synchronized String getLinePrefix() {
        if (enabled) {
            // A BigInteger counter cannot overflow. lineNo starts at 0, so the first logged line
            // is numbered 1.
            this.lineNo = this.lineNo.add(this.plus);
            Timestamp ts = new Timestamp((new Date()).getTime());
            return this.lineNo.toString() + " : " + ts.toString();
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
        if (enabled) {
            FileOutputStream out = null;
            String path = this.logDir + File.separator + fileName;
            // Append mode keeps earlier content across runs. FileNotFoundException is thrown if
            // the directory is missing or the file cannot be opened.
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
        // The null check makes repeated calls harmless, and close errors are ignored.
        if (logFile != null) {
            try {
                logFile.close();
            } catch (IOException e) {
            }
            logFile = null;
        }
    }

}
