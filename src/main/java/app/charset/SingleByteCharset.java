/*
 * Maps bytes to chars one for one through a char table indexed by unsigned byte value (0 to 255),
 * which a subclass fills in. The decoder looks each byte up in that table. The encoder inverts it
 * into a byte array indexed by char. Each input unit yields exactly one output unit. Both coders
 * fetch the table in their constructors, so it must be set before newDecoder or newEncoder is
 * called.
 */
package app.charset;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

abstract class SingleByteCharset extends Charset {

    /**
     * Entry i is the char that byte i decodes to; entries of 0 and entries at or above 65533 are
     * left out of encoding.
     */
    protected char[] table;

    private static final class SingleByteDecoder extends CharsetDecoder {

        private char[] table;

        SingleByteDecoder(SingleByteCharset charset) {
            super(charset, 1.0f, 1.0f);
            this.table = charset.getTable();
        }

        /**
         * Reads a byte before checking for room; on a full char buffer it steps the byte position
         * back so that byte is decoded on the next call, and OVERFLOW tells the caller to drain
         * output first.
         */
        @Override
        protected CoderResult decodeLoop(ByteBuffer byteBuffer, CharBuffer charBuffer) {
            while (byteBuffer.hasRemaining()) {
                byte b = byteBuffer.get();
                if (!charBuffer.hasRemaining()) {
                    ((Buffer) byteBuffer).position(byteBuffer.position() - 1);
                    return CoderResult.OVERFLOW;
                }
                // b & 255 turns a signed byte such as -1 into index 255.
                charBuffer.put(this.table[b & 255]);
            }
            return CoderResult.UNDERFLOW;
        }
    }

    protected static class SingleByteEncoder extends CharsetEncoder {

        protected byte[] byteTable;

        /**
         * Sizes the reverse table to the largest mapped char below 65533 plus one, so a top char
         * of 0x20AC gives 0x20AD slots.
         */
        SingleByteEncoder(SingleByteCharset charset) {
            super(charset, 1.0f, 1.0f);
            char[] table = charset.getTable();
            char maxCode = 0;
            for (char ch : table) {
                if (ch > maxCode && ch < 65533) {
                    maxCode = ch;
                }
            }
            this.byteTable = new byte[(maxCode + 1)];
            for (int i = 0; i < table.length; i++) {
                // Unwritten slots stay 0, which encodeLoop treats as unmappable; when two bytes
                // decode to the same char, the higher byte index wins.
                if (table[i] != 0 && table[i] < 65533) {
                    this.byteTable[table[i]] = (byte) i;
                }
            }
        }

        @Override
        protected CoderResult encodeLoop(CharBuffer charBuffer, ByteBuffer byteBuffer) {
            while (charBuffer.hasRemaining()) {
                char ch = charBuffer.get();
                if (!byteBuffer.hasRemaining()) {
                    ((Buffer) charBuffer).position(charBuffer.position() - 1);
                    return CoderResult.OVERFLOW;
                }
                byte b = ch < this.byteTable.length ? this.byteTable[ch] : 0;
                // A 0 result means no mapping, except for char 0 itself, which passes as byte 0;
                // the char is put back so the malformed/unmappable action sees it.
                if (b == 0 && ch != 0) {
                    ((Buffer) charBuffer).position(charBuffer.position() - 1);
                    return CoderResult.unmappableForLength(1);
                }
                byteBuffer.put(b);
            }
            return CoderResult.UNDERFLOW;
        }
    }

    SingleByteCharset(String canonicalName, String[] aliases) {
        super(canonicalName, aliases);
    }

    private char[] getTable() {
        return this.table;
    }

    @Override
    public boolean contains(Charset charset) {
        // True only for the same concrete class, so even US-ASCII gives false.
        return charset.getClass() == getClass();
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new SingleByteDecoder(this);
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new SingleByteEncoder(this);
    }
}
