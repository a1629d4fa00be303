/*
 * Compresses a raster of rows into framed blocks. Each block has an 8-byte header, then the row
 * width rounded up to a multiple of 8, then the row count, both as little-endian 16-bit values,
 * then run-encoded bytes and a 5-byte trailer. encode walks the rows block by block and asks
 * chooseBlockLength where a full block should end. It hands that block's bytes to encodeRuns,
 * which uses countRun for runs of 0x00 and 0xFF, and advances a byte offset by what encodeRuns
 * consumed. The first block starts at 600 rows and later ones at 200, and whatever remains goes
 * into one last block.
 */
package app.codec;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class RleEncoder {
    private static int firstBlockSize = 600;
    private static int blockSize = 200;
    static int bufferSize = 0x2A000;
    private static boolean rawLengths = false;

    private static byte[] header = new byte[]{8, 67, 82, 0, 0, 0, 0, 0};
    private static byte[] trailer = new byte[]{8, 67, 82, -1, 0};

    // Counts equal bytes starting at start, capped at 255.
    private static int countRun(byte[] data, byte value, int start, int end) {
        // Counting starts at 1 on the first matching byte, so a lone match yields 1 and a
        // non-match at start yields 0; the break comes before start++, so 300 zeros report 255 and
        // the rest starts a new pair.
        int count = 0;
        while (start < end && value == data[start]) {
            count++;
            if (count == 255) {
                break;
            }
            start++;
        }
        return count;
    }

    // Writes 0x00 and 0xFF bytes as (value, run length) pairs, other bytes as they are.
    private static int encodeRuns(byte[] data, ByteBuffer outBuffer, int totalSize, int startIndex, int endIndex) {
        byte b;
        int position = 0;
        // Example: 00 00 00 41 FF becomes 00 03 41 FF 01, so even a single 00 or FF costs two
        // bytes; endIndex is startIndex + totalSize, so runs never cross the block and the
        // returned position equals totalSize.
        while (position < totalSize) {
            int runLength = 0;
            if (data[position + startIndex] == 0) {
                b = 0;
                runLength = countRun(data, b, position + startIndex, endIndex);
            } else {
                b = data[position + startIndex];
                if ((b & 255) == 255) {
                    b = -1;
                    runLength = countRun(data, b, startIndex + position, endIndex);
                }
            }
            if (runLength > 0) {
                outBuffer.put(b);
                outBuffer.put((byte) runLength);
                // Together with position++ below this skips exactly runLength source bytes.
                position += runLength - 1;
            } else {
                outBuffer.put(data[position + startIndex]);
            }
            position++;
        }
        return position;
    }

    // Looks back up to minBlockLength rows from the block end for an earlier row to end the block at.
    private static int chooseBlockLength(byte[] sourceBytes, ByteBuffer outBuffer, int rowLength, int startRow, int currentBlockLength, int minBlockLength) {
        // Blocks no longer than minBlockLength keep their length.
        if (currentBlockLength <= minBlockLength) {
            return currentBlockLength;
        }
        // counts[k] holds how many consecutive zero rows start at row k; index currentBlockLength
        // stays 0 as the base.
        byte[] counts = new byte[currentBlockLength + 1];
        int blockLength = currentBlockLength;
        while (blockLength >= currentBlockLength - minBlockLength) {
            int rowIndex = rowLength;
            boolean zeroRun = true;
            while (rowIndex > 0) {
                // zeroRun tests bytes at offsets 1 through rowLength past the start of row
                // blockLength - 1, startRow being a byte offset into sourceBytes.
                zeroRun = zeroRun && sourceBytes[(blockLength - 1) * rowLength + startRow + rowIndex] == 0;
                rowIndex--;
            }
            if (blockLength > currentBlockLength) {
                blockLength--;
            } else {
                if (zeroRun) {
                    counts[blockLength - 1] = (byte) (counts[blockLength] + 1);
                    // Ends the block after a zero row when the next block would begin with at
                    // least three more zero rows.
                    if (counts[blockLength] >= 3) {
                        return blockLength;
                    }
                    // With minBlockLength 150, these rules need currentBlockLength above 250 or
                    // 200; candidates for 600 never fall below 450 and 200 is not above 200, so
                    // with the sizes set here only the three-row rule can fire.
                    if (currentBlockLength > minBlockLength + 100 && blockLength < minBlockLength + 100 && counts[blockLength] >= 2) {
                        return blockLength;
                    }
                    if (currentBlockLength > minBlockLength + 50 && blockLength < minBlockLength + 50 && counts[blockLength] >= 1) {
                        return blockLength;
                    }
                } else {
                    counts[blockLength] = -1;
                }
                blockLength--;
            }
        }
        // No candidate qualified, so the block keeps its full length.
        return currentBlockLength;
    }

    public static byte[] encode(byte[] data, int rowLength, int totalRows, ByteBuffer buffer) {
        ByteBuffer byteBuffer;
        int currentBlockLength;
        if (buffer == null) {
            byteBuffer = ByteBuffer.allocate(bufferSize);
        } else {
            byteBuffer = buffer;
        }
        // rowLength 100 gives 12 whole bytes plus one for the 4 leftover bits: 13 bytes per row,
        // fieldSize 104, written as 104, 0.
        int columnOffset = rowLength % 8;
        int bytesPerRow = rowLength / 8;
        if (columnOffset != 0) {
            bytesPerRow++;
        }
        int fieldSize = bytesPerRow * 8;
        int startIndex = 0;
        currentBlockLength = firstBlockSize;
        int firstBlock = 1;
        try {
            while (totalRows > 0) {
                // Only blocks with rows still following go through chooseBlockLength; the final
                // block takes all remaining rows.
                if (totalRows > currentBlockLength) {
                    byteBuffer.put(header);
                    byteBuffer.put((byte) (fieldSize % 256));
                    byteBuffer.put((byte) (fieldSize / 256));
                    if (rawLengths) {
                        byteBuffer.put((byte) (currentBlockLength % 256));
                        byteBuffer.put((byte) (currentBlockLength / 256));
                    } else {
                        // The chosen length, not the starting one, goes into the header and sets
                        // the byte count, so header and payload agree.
                        currentBlockLength = chooseBlockLength(data, byteBuffer, bytesPerRow, startIndex, currentBlockLength, 150);
                        byteBuffer.put((byte) (currentBlockLength % 256));
                        byteBuffer.put((byte) (currentBlockLength / 256));
                    }
                    startIndex += encodeRuns(data, byteBuffer, bytesPerRow * currentBlockLength, startIndex, startIndex + (bytesPerRow * currentBlockLength));
                    byteBuffer.put(trailer);
                    totalRows -= currentBlockLength;
                    // Only the first block switches to blockSize; later blocks start from the
                    // length the previous block chose.
                    if (firstBlock == 1) {
                        currentBlockLength = blockSize;
                        firstBlock = 0;
                    }
                } else {
                    byteBuffer.put(header);
                    byteBuffer.put((byte) (fieldSize % 256));
                    byteBuffer.put((byte) (fieldSize / 256));
                    byteBuffer.put((byte) (totalRows % 256));
                    byteBuffer.put((byte) (totalRows / 256));
                    startIndex += encodeRuns(data, byteBuffer, totalRows * bytesPerRow, startIndex, startIndex + (totalRows * bytesPerRow));
                    byteBuffer.put(trailer);
                    totalRows = 0;
                }
            }
        } catch (Exception e) {
            // A raster that does not fit the buffer fails rather than coming back cut short
            throw e;
        }
        // With a caller's buffer the output stays in it and null is returned; otherwise the
        // written bytes are copied out.
        return buffer == null ? Arrays.copyOfRange(byteBuffer.array(), 0, byteBuffer.position()) : null;
    }
}
