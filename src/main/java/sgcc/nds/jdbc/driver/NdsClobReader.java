package sgcc.nds.jdbc.driver;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

import sgcc.nds.jdbc.dbaccess.DBError;

/**
 * Reader over a blob, a clob or a byte array; the source kind is fixed at construction by typeFlag
 * and never changes.
 */
public class NdsClobReader extends Reader {
    public NdsBlob blob = null;
    private NdsClob clob = null;
    private int typeFlag; //0 -- blob, 1 -- clob, 3 -- byte array
    boolean fromRowSet = false;
    String serverEncoding = null;
    byte[] byteBuffer = null;
    /**
     * One-based blob or clob read position is currentPos + 1; currentPos counts units already
     * fetched from the source, while curPos indexes into byteBuffer.
     */
    int currentPos = 0;
    /**
     * Minimum number of bytes fetched from the blob per refill; a larger request is fetched whole
     * instead.
     */
    final static int blobLen = 20404;
    int curPos = 0;
    int byteLen = 0;

    /**
     *
     * @param obj
     *            NdsBlob, NdsClob or byte[]
     * @throws NumberFormatException
     *            if obj is of any other type
     */
    public NdsClobReader(Object obj, String serverEncoding) throws
            NumberFormatException {
        // Anything other than the three accepted types is rejected with NumberFormatException, so
        // callers must catch that rather than an IOException.
        if (obj instanceof NdsBlob) {
            typeFlag = 0;
            this.blob = (NdsBlob) obj;
        } else if (obj instanceof NdsClob) {
            typeFlag = 1;
            this.clob = (NdsClob) obj;
        } else if (obj instanceof byte[]) {
            typeFlag = 3;
            byteBuffer = (byte[]) obj;
            curPos = 0;
            // A null array is treated as empty, so the first read returns -1.
            if (this.byteBuffer == null) {
                this.byteLen = 0;
            } else {
                this.byteLen = byteBuffer.length;
            }
        } else {
            throw new NumberFormatException("cast error.");
        }
    }

    public int read() throws IOException {
        char[] buf = new char[1];
        int retLen = read(buf, 0, 1);
        if (retLen == -1) {
            return -1;
        } else {
            return buf[0];
        }
    }

    /**
     * Result is total source length minus the units already returned; for blob and clob, curPos is
     * an offset into the current buffer, so the fetched count currentPos is used with it.
     */
    public int available() throws IOException {
        int length = 0;
        try {
            switch (typeFlag) {
            case 0: {
                // Lengths above Integer.MAX_VALUE wrap when cast to int.
                length = (int) blob.length() - currentPos + byteLen;
            }
                break;
            case 1: {
                length = (int) clob.length() - currentPos;
            }
                break;
            case 3: {
                // Throws NullPointerException when the reader was built from a null array.
                length = byteBuffer.length;
            }
                break;
            default:
                throw new IOException("io read error.");
            }
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
        return length - curPos;
    }

    /**
     * Reads at most len chars into c, starting at index off.
     *
     * @param c
     *            char[]
     * @param off
     *            int
     * @param len
     *            int
     * @return int
     * @throws IOException
     */
    public int read(char[] c, int off, int len) throws IOException {

        String str;

        int bufLen = 0;
        int retLen = -1;
        int needLen = len;
        int realNeedLen = 0;
        try {
            switch (typeFlag) {
            case 0: {
                bufLen = 0;
                retLen = -1;
                needLen = len;
                // First drain whatever is left in the buffered bytes into c at off.
                if (curPos < byteLen) {
                    if (len > (byteLen - curPos)) {
                        bufLen = byteLen - curPos;
                    } else {
                        bufLen = len;
                    }

                    for (int k = 0; k < bufLen; k++)
                        c[off + k] = (char) (byteBuffer[curPos + k] & 0xFF);
                    curPos += bufLen;
                    needLen -= bufLen;
                    retLen = bufLen;
                }
                // Buffer exhausted: fetch at least blobLen bytes, or needLen if larger, so small
                // reads do not hit the server each time.
                if (curPos >= byteLen) {
                    if (needLen > blobLen) {
                        bufLen = needLen;
                    } else {
                        bufLen = blobLen;
                    }
                    byteBuffer = blob.getBytes(currentPos + 1, bufLen);

                    // An empty fetch means end of data; this returns the count already copied, or
                    // -1 if nothing was.
                    if (byteBuffer == null || byteBuffer.length == 0) {
                        return retLen;
                    }
                    byteLen = byteBuffer.length;
                    curPos = 0;
                    // currentPos advances by everything fetched, including bytes left in
                    // byteBuffer for later calls.
                    currentPos += byteLen;

                    realNeedLen = needLen;
                    if (byteLen < realNeedLen) {
                        realNeedLen = byteLen;
                    }
                    // The new bytes go right after those already copied, at index off + len -
                    // needLen.
                    for (int k = 0; k < realNeedLen; k++)
                        c[off + len - needLen + k] = (char) (byteBuffer[curPos + k] & 0xFF);
                    curPos += realNeedLen;
                    // retLen is -1 when nothing was drained first, so it must not be added to the
                    // new count.
                    if (retLen == -1) {
                        retLen = realNeedLen;
                        return retLen;
                    } else {
                        return retLen + realNeedLen;
                    }
                }
            }
                break;

            case 1: {
                if (curPos < byteLen) {
                    if (len > (byteLen - curPos)) {
                        bufLen = byteLen - curPos;
                    } else {
                        bufLen = len;
                    }
                    System.arraycopy(byteBuffer, curPos, c, off, bufLen);

                    curPos += bufLen;
                    needLen -= bufLen;

                    retLen = bufLen;
                }
                if (curPos >= byteLen) {
                    if (needLen > blobLen) {
                        bufLen = needLen;
                    } else {
                        bufLen = blobLen;
                    }
                    // Clob text is fetched directly into c at off, at most len characters from
                    // currentPos; byteBuffer is never filled in this branch. -1 at the end.
                    int rest = (int) clob.length() - currentPos;
                    if (rest <= 0) {
                        return -1;
                    }
                    str = clob.getSubString(currentPos + 1, Math.min(len, rest));
                    System.arraycopy(str.toCharArray(), 0, c, off,
                                     str.length());
                    retLen = str.length();
                    currentPos += retLen;
                } else {
                    return retLen;
                }
            }
                break;
            case 3: {
                // End of array is signalled by -1 only when nothing is left before this call.
                if (curPos >= byteLen) {
                    return -1;
                }
                if (len > (byteLen - curPos)) {
                    bufLen = byteLen - curPos;
                } else {
                    bufLen = len;
                }
                for (int k = 0; k < bufLen; k++)
                    c[off + k] = (char) (byteBuffer[curPos + k] & 0xFF);

                curPos += bufLen;
                return bufLen;
            }

            default:
                throw new IOException("io read error.");
            }
        } catch (SQLException e) {
            // The SQLException is passed to DBError for conversion; -1 is returned if that call
            // returns normally.
            DBError.SQLToIOException(e);
            return -1;
        }

        return retLen + realNeedLen;
    }

    public void close() throws IOException {
    }

}
