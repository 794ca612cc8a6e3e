/*
 * Reads big-endian values from a byte array through one cursor that each read advances, so fields
 * must be read in exactly the order they were written. The byte, boolean, short and int readers
 * are the building blocks. Strings carry a two-byte length prefix followed by modified UTF-8
 * bytes. The array readers take a short count and then call the scalar or string reader once per
 * element. A read past the end of the array throws ArrayIndexOutOfBoundsException, and after
 * release every read throws because the array reference is gone.
 */
package mojo;

public final class DataReader {

    /**
     * Shared zero-length results returned whenever a count is zero, so callers must not expect a
     * fresh array or write into it.
     */
    private static final short[] EMPTY_SHORTS = new short[0];
    private static final int[] EMPTY_INTS = new int[0];
    private static final String[] EMPTY_STRINGS = new String[0];
    private byte[] data;
    /**
     * Index of the next unread byte; it starts at 0 and only moves forward.
     */
    private int pos;

    protected DataReader(byte[] bytes, int offset, int length) {
        this.data = bytes;
        this.pos = 0;
    }

    /**
     * Drops this reader's reference to the byte array; any later read throws NullPointerException.
     */
    public final void release() {
        this.data = null;
    }

    /**
     * Fills count consecutive slots of destArray from offset onward at two bytes per slot; a count
     * of zero or less reads nothing.
     */
    public final void readShorts(short[] destArray, int offset, int count) {
        int i = 0;
        int offset2 = offset;
        while (i < count) {
            destArray[offset2] = readShort();
            i++;
            offset2++;
        }
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    public final byte readByte() {
        return this.data[this.pos++];
    }

    public final int readUnsignedByte() {
        return this.data[this.pos++] & 255;
    }

    /**
     * The first byte is the high half: 0x12, 0x34 gives 0x1234, and 0xFF, 0xFE gives -2 once cast
     * back to short.
     */
    public final short readShort() {
        byte b1 = this.data[this.pos++];
        byte b2 = this.data[this.pos++];
        return (short) ((b1 & 0xff) << 8 | (b2 & 0xff));
    }

    /**
     * Each byte is masked before shifting so sign extension cannot leak into higher bits: 0x00
     * 0x00 0x01 0x80 gives 384, not a negative value.
     */
    public final int readInt() {
        byte b1 = this.data[this.pos++];
        byte b2 = this.data[this.pos++];
        byte b3 = this.data[this.pos++];
        byte b4 = this.data[this.pos++];
        return (b1 & 0xff) << 24 | (b2 & 0xff) << 16 | (b3 & 0xff) << 8 | b4 & 0xff;
    }

    // Reads a length-prefixed modified UTF-8 string.
    public final String readString()  {
        int high;
        int low;
        int i,j;

        high = this.data[this.pos++] & 0xff;
        low = this.data[this.pos++] & 0xff;
        // The prefix counts encoded bytes, not chars, and is read unsigned, so it ranges from 0 to
        // 65535.
        int length = (high << 8) | low;
        String str;
        if (length == 0) {
            str = "";
        } else {
            int end = this.pos + length;
            int size=0;
            // The first pass only sizes the char array and leaves pos alone: a lead byte whose top
            // four bits are 12 or 13 starts a two-byte sequence, 14 starts a three-byte one, and
            // anything else is one byte. For 0x41 0xC3 0xA9, size ends at 2.
            for(j=this.pos;j<end;){
                size+=1;
                i=j+1;
                switch ((this.data[j] & 0xff) >> 4) {
                    case 12:
                    case 13:
                        j=i+1;
                        break;
                    case 14:
                        j=i+2;
                        break;
                    default:
                        j=i;
                }
            }
            char[] cArr = new char[size];
            i = 0;
            // The second pass decodes into the sized array and leaves pos at end; for 0xC3 0xA9 it
            // computes (0x03 << 6) | 0x29 = 0xE9.
            while (this.pos < end) {
                int b3 = this.data[this.pos++] & 255;
                switch (b3 >> 4) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        cArr[i] = (char) b3;
                        i += 1;
                        break;
                    case 12:
                    case 13:
                        cArr[i] = (char) ((b3 & 0x1f) << 6 | this.data[this.pos++] & 0x3f);
                        i += 1;
                        break;
                    case 14:
                        cArr[i] = (char) ((b3 & 0xf) << 12 | (this.data[this.pos++] & 0x3f) << 6 | this.data[this.pos++] & 0x3f);
                        i += 1;
                        break;
                    default:
                        break;
                }
            }
            str = new String(cArr);
        }
        return str;
    }

    public final String[] readStrings() {
        // The count is a signed short, so an array holds at most 32767 strings, and a negative
        // count makes the allocation throw NegativeArraySizeException.
        short s = readShort();
        String[] strArr;
        if (s == 0) {
            strArr = EMPTY_STRINGS;
        } else {
            strArr = new String[s];
            for (int i = 0; i < s; i++) {
                strArr[i] = readString();
            }
        }
        return strArr;
    }

    public final short[] readShortArray() {
        short s = readShort();
        short[] sArr;
        if (s == 0) {
            sArr = EMPTY_SHORTS;
        } else {
            sArr = new short[s];
            for (int i = 0; i < s; i++) {
                sArr[i] = readShort();
            }
        }
        return sArr;
    }

    public final int[] readIntArray() {
        short s = readShort();
        int[] iArr;
        if (s == 0) {
            iArr = EMPTY_INTS;
        } else {
            iArr = new int[s];
            for (int i = 0; i < s; i++) {
                iArr[i] = readInt();
            }
        }
        return iArr;
    }
}
