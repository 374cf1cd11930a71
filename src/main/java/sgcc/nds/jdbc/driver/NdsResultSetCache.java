package sgcc.nds.jdbc.driver;

import java.util.HashMap;

/**
 * One block of rows as the server sends them: rows back to back, each column an int32 LE length
 * (-1 = NULL) and its bytes. Also keeps the LOB bytes read for the current row.
 */
public class NdsResultSetCache {
	private byte[] buf = null;
	private int rows = 0;
	/** Start of each row in buf, worked out on first use (the column count comes from the reader). */
	private int[] rowStart = null;
	private final HashMap<Short, byte[]> lobs = new HashMap<Short, byte[]>();

	public NdsResultSetCache(NdsStatement stmt) {
	}

	public NdsResultSetCache(NdsConnection conn) {
	}

	public void fillBuffer(byte[] buf, int len, int rows) {
		fillBuffer(buf, 0, len, rows);
	}

	/** Replaces the block held with rows copied from buf[off .. off+len). */
	public void fillBuffer(byte[] buf, int off, int len, int rows) {
		// With no rows nothing is kept even if len is non-zero. Otherwise the bytes are copied, so
		// the caller may reuse its array after this returns.
		this.buf = new byte[rows > 0 ? len : 0];
		if (rows > 0)
			System.arraycopy(buf, off, this.buf, 0, len);
		this.rows = rows;
		// Row offsets belong to the old bytes. Resetting makes the next getValue rebuild them for
		// this block.
		rowStart = null;
		lobs.clear();
	}

	int getRows() {
		return rows;
	}

	/** Value of 0-based column col of 0-based row in this block; null for SQL NULL. */
	byte[] getValue(int row, int col, int colCount) {
		// Offsets are built once per block with the first colCount given, so every later call on
		// the block must pass the same colCount.
		if (rowStart == null) {
			rowStart = new int[rows];
			int off = 0;
			for (int r = 0; r < rows; r++) {
				rowStart[r] = off;
				for (int c = 0; c < colCount; c++)
					off += 4 + Math.max(0, intAt(off));
			}
		}
		int off = rowStart[row];
		for (int c = 0; c < col; c++)
			off += 4 + Math.max(0, intAt(off));
		int len = intAt(off);
		if (len < 0)
			return null;
		byte[] v = new byte[len];
		System.arraycopy(buf, off + 4, v, 0, len);
		return v;
	}

	private int intAt(int off) {
		// Little-endian: bytes 01 00 00 00 read as 1, and FF FF FF FF read as -1.
		return (buf[off] & 0xFF) | (buf[off + 1] & 0xFF) << 8 | (buf[off + 2] & 0xFF) << 16
				| (buf[off + 3] & 0xFF) << 24;
	}

	public byte[] getLobBytes(short col) {
		return lobs.get(col);
	}

	public boolean hasLobInCache(short col) {
		return lobs.containsKey(col);
	}

	public void setLobBytes(short col, byte[] b) {
		lobs.put(col, b);
	}

	/** The LOB bytes belong to the current row only: dropped whenever the cursor moves. */
	void clearLobs() {
		lobs.clear();
	}
}
