package sgcc.nds.jdbc.driver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

/**
 * The driver's trace, appended to FILE in the working directory. What is written depends on the
 * connection's logLevel (NdsDriver.connect): -1 nothing, 0 everything, 1 all but the result-set
 * calls, 2 errors only, 3 the errors that match errorLogInfo (NdsMsgFiller.logError decides).
 */
public class NdsTrace {
	public static final String FILE = "nds_trace.log";

	public NdsTrace() {
	}

	/**
	 * A failed write is dropped, so tracing never makes the traced call fail. logIOException is
	 * the variant that passes the IOException on.
	 */
	public void log(String text) {
		try {
			write(text);
		}
		catch (IOException e) {
		}
	}

	/** withDetails adds the exception's stack trace (errorLevel online). */
	public void logError(String text, NdsConnection conn, boolean withDetails, Exception e) {
		// If there is no text to add and no stack trace, nothing is written, not even a timestamp
		// line.
		StringBuilder sb = new StringBuilder();
		// at full and noresultset the text went to the trace already through NdsConnection.log
		if (conn.logLevel > 1)
			sb.append(text);
		if (withDetails && e != null) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		if (sb.length() > 0)
			log(sb.toString());
	}

	public String getIOExceptionInfo(IOException e, String connectInfo) {
		return "connection to " + connectInfo + " failed: " + e;
	}

	public void logIOException(String info) throws IOException {
		write(info);
	}

	/**
	 * Synchronized, so lines written through one NdsTrace never interleave. The file is reopened
	 * in append mode and closed on every call.
	 */
	private synchronized void write(String text) throws IOException {
		try (OutputStream out = new FileOutputStream(FILE, true)) {
			// A newline is added only when missing. For example, "a" and "a\n" both end up as one
			// line: "<timestamp> a".
			out.write((new Timestamp(System.currentTimeMillis()) + " " + text
					+ (text.endsWith("\n") ? "" : "\n")).getBytes(StandardCharsets.UTF_8));
		}
	}
}
