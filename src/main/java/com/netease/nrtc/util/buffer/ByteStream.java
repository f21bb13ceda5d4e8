/*
 * Wraps a caller-supplied byte array with a single cursor, `position`, which every read and write
 * moves forward, so one instance serializes outgoing media or parses incoming media but not both
 * at once. Multi-byte values are laid out little-endian, lowest byte first, so readShort, readInt
 * and readLong undo writeShort, writeInt and writeLong on the same bytes. There are no bounds
 * checks, so going past the array end throws ArrayIndexOutOfBoundsException from the array access
 * itself. The no-argument constructor leaves the array null, so setBuffer must come before any
 * read or write; setBuffer also rewinds the cursor to 0.
 */
package com.netease.nrtc.util.buffer;

/**
 * 字节流，本地媒体发送序列化，或者媒体的接收反序列化
 */
public final class ByteStream {
    /**
     * 字节流数组
     */
    private byte[] buffer;
    /**
     * 当前位置
     */
    public int position;

    /**
     * 字节流构造函数
     */
    public ByteStream() {
    }

    /**
     * 字节流构造函数
     * @param buf 初始化字节流
     */
    public ByteStream(byte[] buf) {
        this.buffer = buf;
        this.position = 0;
    }

    /**
     * 从字节流中读取字节
     * @return 读取的字节
     */
    public final byte readByte() {
        // The byte is returned as is, signed, so 0xFF comes back as -1.
        return this.buffer[this.position++];
    }

    /**
     * 拷贝字节流内容
     * @param buff 拷贝的目的地
     * @return 拷贝的字节数
     */
    public final int copyTo(byte[] buff) {
        // Writing moves the cursor forward, so `position` counts the bytes written so far, and
        // only those are copied, starting at index 0.
        int sz = this.position;
        // If the destination is too small, nothing is copied but the size is still returned, so
        // callers can compare the result with buff.length to tell.
        if (sz <= buff.length)
            System.arraycopy(this.buffer, 0, buff, 0, sz);
        return sz;
    }

    /**
     * 写字节
     * @param byt 字节
     * @return 当前字节流
     */
    public final ByteStream writeByte(byte byt) {
        this.buffer[this.position++] = byt;
        return this;
    }

    /**
     * 写int
     * @param af int数据
     * @return 当前字节流
     */
    public final ByteStream writeInt(int af) {
        // Bytes go lowest first: 0x12345678 is stored as 78 56 34 12 starting at the cursor, and
        // the cursor then moves by 4.
        this.buffer[this.position + 0] = (byte) (af >> 0);
        this.buffer[this.position + 1] = (byte) (af >> 8);
        this.buffer[this.position + 2] = (byte) (af >> 16);
        this.buffer[this.position + 3] = (byte) (af >> 24);
        this.position += 4;
        return this;
    }

    /**
     * 写long
     * @param keyLong long数据
     * @return 当前字节流
     */
    public final ByteStream writeLong(long keyLong) {
        // Follows the same low-to-high order as writeInt over eight bytes; the shifts up to 56 are
        // legal because the operand is a long.
        this.buffer[this.position + 0] = (byte) (keyLong >> 0);
        this.buffer[this.position + 1] = (byte) (keyLong >> 8);
        this.buffer[this.position + 2] = (byte) (keyLong >> 16);
        this.buffer[this.position + 3] = (byte) (keyLong >> 24);
        this.buffer[this.position + 4] = (byte) (keyLong >> 32);
        this.buffer[this.position + 5] = (byte) (keyLong >> 40);
        this.buffer[this.position + 6] = (byte) (keyLong >> 48);
        this.buffer[this.position + 7] = (byte) (keyLong >> 56);
        this.position += 8;
        return this;
    }

    /**
     * 写short
     * @param af short数据
     * @return 当前字节流
     */
    public final ByteStream writeShort(short af) {
        // The (byte) cast keeps only the low 8 bits, so sign extension from >> on a negative short
        // does not affect the stored bytes.
        this.buffer[this.position + 0] = (byte) (af >> 0);
        this.buffer[this.position + 1] = (byte) (af >> 8);
        this.position += 2;
        return this;
    }

    /**
     * 写字节数组
     * @param buf 字节数组
     * @param length 长度
     * @return 当前字节流
     */
    public final ByteStream writeBytes(byte[] buf, int length) {
        // Always copies from index 0 of the source; `length` must not exceed buf.length or the
        // remaining room in this array.
        System.arraycopy(buf, 0, this.buffer, this.position, length);
        this.position += length;
        return this;
    }

    /**
     * 读取short
     * @return short值
     */
    public final short readShort() {
        // The & 0xFF masks stop each byte from sign-extending; bytes 00 80 give 0x8000, which the
        // short cast turns into -32768.
        short res = (short) (((this.buffer[this.position + 0] & 0xFF) << 0) | (this.buffer[this.position + 1] & 0xFF) << 8);
        this.position += 2;
        return res;
    }

    /**
     * 设置字节流使用的字节数组并重置当前位置
     * @param buf 字节数组
     */
    public final void setBuffer(byte[] buf) {
        this.buffer = buf;
        this.position = 0;
    }

    /**
     * 读取字节
     * @param buf 目的地字节数组
     * @param len 读取个数
     */
    public final void readBytes(byte[] buf, int len) {
        // Fills the destination from its index 0, and the cursor advances by len.
        System.arraycopy(this.buffer, this.position, buf, 0, len);
        this.position += len;
    }

    /**
     * 读int
     * @return int值
     */
    public final int readInt() {
        // Without the masks, a byte 0x80 would widen to 0xFFFFFF80 and its high bits would
        // overwrite the other bytes when they are OR-ed together.
        int res = (int) (((this.buffer[this.position + 0] & 0xFF) << 0) | ((this.buffer[this.position + 1] & 0xFF) << 8) | ((this.buffer[this.position + 2] & 0xFF) << 16) | ((this.buffer[this.position + 3] & 0xFF) << 24));
        this.position += 4;
        return res;
    }

    /**
     * 读long
     * @return long值
     */
    public final long readLong() {
        // The masks use 0xFFL so each byte is widened to long before shifting; an int shift by 32
        // would wrap to a shift by 0.
        long res = (long) (((this.buffer[this.position + 0] & 0xFFL) << 0) | ((this.buffer[this.position + 1] & 0xFFL) << 8) | ((this.buffer[this.position + 2] & 0xFFL) << 16) | ((this.buffer[this.position + 3] & 0xFFL) << 24) | ((this.buffer[this.position + 4] & 0xFFL) << 32) | ((this.buffer[this.position + 5] & 0xFFL) << 40) | ((this.buffer[this.position + 6] & 0xFFL) << 48) | ((this.buffer[this.position + 7] & 0xFFL) << 56));
        this.position += 8;
        return res;
    }
}
