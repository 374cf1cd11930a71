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
     * One-based blob or clob read position is sourcePos + 1; sourcePos counts units already
     * fetched from the source, while bufPos indexes into byteBuffer.
     */
    int sourcePos = 0;
    /**
     * Minimum number of bytes fetched from the blob per refill; a larger request is fetched whole
     * instead.
     */
    final static int minFetchLen = 20404;
    int bufPos = 0;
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
            bufPos = 0;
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
     * Result is total source length minus the units already returned; for blob and clob, bufPos is
     * an offset into the current buffer, so the fetched count sourcePos is used with it.
     */
    public int available() throws IOException {
        int length = 0;
        try {
            switch (typeFlag) {
            case 0: {
                // Lengths above Integer.MAX_VALUE wrap when cast to int.
                length = (int) blob.length() - sourcePos + byteLen;
            }
                break;
            case 1: {
                length = (int) clob.length() - sourcePos;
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
        return length - bufPos;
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
                if (bufPos < byteLen) {
                    if (len > (byteLen - bufPos)) {
                        bufLen = byteLen - bufPos;
                    } else {
                        bufLen = len;
                    }

                    for (int k = 0; k < bufLen; k++)
                        c[off + k] = (char) (byteBuffer[bufPos + k] & 0xFF);
                    bufPos += bufLen;
                    needLen -= bufLen;
                    retLen = bufLen;
                }
                // Buffer exhausted: fetch at least minFetchLen bytes, or needLen if larger, so small
                // reads do not hit the server each time.
                if (bufPos >= byteLen) {
                    if (needLen > minFetchLen) {
                        bufLen = needLen;
                    } else {
                        bufLen = minFetchLen;
                    }
                    byteBuffer = blob.getBytes(sourcePos + 1, bufLen);

                    // An empty fetch means end of data; this returns the count already copied, or
                    // -1 if nothing was.
                    if (byteBuffer == null || byteBuffer.length == 0) {
                        return retLen;
                    }
                    byteLen = byteBuffer.length;
                    bufPos = 0;
                    // sourcePos advances by everything fetched, including bytes left in
                    // byteBuffer for later calls.
                    sourcePos += byteLen;

                    realNeedLen = needLen;
                    if (byteLen < realNeedLen) {
                        realNeedLen = byteLen;
                    }
                    // The new bytes go right after those already copied, at index off + len -
                    // needLen.
                    for (int k = 0; k < realNeedLen; k++)
                        c[off + len - needLen + k] = (char) (byteBuffer[bufPos + k] & 0xFF);
                    bufPos += realNeedLen;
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
                if (bufPos < byteLen) {
                    if (len > (byteLen - bufPos)) {
                        bufLen = byteLen - bufPos;
                    } else {
                        bufLen = len;
                    }
                    System.arraycopy(byteBuffer, bufPos, c, off, bufLen);

                    bufPos += bufLen;
                    needLen -= bufLen;

                    retLen = bufLen;
                }
                if (bufPos >= byteLen) {
                    if (needLen > minFetchLen) {
                        bufLen = needLen;
                    } else {
                        bufLen = minFetchLen;
                    }
                    // Clob text is fetched directly into c at off, at most len characters from
                    // sourcePos; byteBuffer is never filled in this branch. -1 at the end.
                    int rest = (int) clob.length() - sourcePos;
                    if (rest <= 0) {
                        return -1;
                    }
                    str = clob.getSubString(sourcePos + 1, Math.min(len, rest));
                    System.arraycopy(str.toCharArray(), 0, c, off,
                                     str.length());
                    retLen = str.length();
                    sourcePos += retLen;
                } else {
                    return retLen;
                }
            }
                break;
            case 3: {
                // End of array is signalled by -1 only when nothing is left before this call.
                if (bufPos >= byteLen) {
                    return -1;
                }
                if (len > (byteLen - bufPos)) {
                    bufLen = byteLen - bufPos;
                } else {
                    bufLen = len;
                }
                for (int k = 0; k < bufLen; k++)
                    c[off + k] = (char) (byteBuffer[bufPos + k] & 0xFF);

                bufPos += bufLen;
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
