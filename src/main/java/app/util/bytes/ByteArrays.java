package app.util.bytes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class ByteArrays {
    /**
    * Returns the index of a specified byte within a range of bytes in the specified array.
    *
    * @param arr
    *           Array to be searched.
    * @param start
    *           Initial index in the array.
    * @param length
    *           Final index in the array, exclusive.
    * @param b
    *           Byte to be located.
    *
    * @return The index of the specified byte within the given array,
    *          or -1 if the byte is not found.
    *
    * @throws ArrayIndexOutOfBoundsException
    *           if start is negative or length is greater than
    *           the length of the array.
    */
    public static int indexOfByte(byte[] arr, int start, int length, byte b) {
        // This check never fires, since an array length cannot be negative.
        if (arr.length < 0)
            throw new IllegalArgumentException();
        if (start < 0 || length > arr.length)
            throw new ArrayIndexOutOfBoundsException();
        // Despite its name, length is an exclusive end index, not a count.
        for (int i = start; i < length; i++)
            if (arr[i] == b)
                return i;
        return -1;
    }

    /**
    * Returns the index of a specified sub-array in an array within
    * a given range. If the sub-array is not found, <code>~e</code>
    * is returned.
    *
    * @param arr
    *           Array to be searched.
    * @param s
    *           Initial index in the array.
    * @param e
    *           Final index in the array, exclusive.
    * @param bytes
    *           Byte array to be located.
    *
    * @return The index of the specified sub-array within the given array,
    *          or <code>~e</code> if it is not found.
    *
    * @throws IllegalArgumentException
    *           if s > e
    * @throws ArrayIndexOutOfBoundsException
    *           if s is negative or e > length of the array.
    */
    public static int indexOfBytes(byte[] arr, int s, int e, byte[] bytes) {
        checkBounds(s, e, arr.length);
        // i is kept outside the loop so the return below can encode the stop position.
        int i = s;
        // Only a match that ends by e counts, so the zero-padded copy past the array never matches.
        for (; i < e; i++)
            if (i + bytes.length <= e && Arrays.equals(copyRange(arr, i, i + bytes.length), bytes))
                return i;
        // Returns ~e when nothing is found, so the result is always negative in that case, even
        // for e equal to 0.
        return ~i;
    }

    private static void checkBounds(int s, int e, int length) {
        if (s > e)
            throw new IllegalArgumentException();
        if (s < 0 || e > length)
            throw new ArrayIndexOutOfBoundsException();
    }

    public static boolean contentEquals(byte[] first, byte[] second) {
        if (first == second)
            return true;
        if (first == null || second == null || first.length != second.length)
            return false;
        for (int i = 0; i < first.length; ++i) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean prefixEquals(byte[] first, byte[] second, int length) {
        // This returns true for the same reference, including two nulls, without checking length.
        if (first == second)
            return true;
        if (first == null || second == null || first.length < length || second.length < length)
            return false;
        for (int i = 0; i < length; ++i) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    public static byte[] hexToBytes(String hexStr) {
        // Each token takes at least one digit and one separator, except the last, so half the
        // length rounded up holds them all.
        ByteBuffer wrapper = ByteBuffer.allocate((hexStr.length() + 1) / 2);
        // Tokens must be separated by whitespace; a leading space produces an empty first token
        // and parseInt fails on it.
        String[] hex = hexStr.split("\\s+");
        for (String token : hex) {
            wrapper.put((byte) Integer.parseInt(token, 16));
        }
        return copyRange(wrapper.array(), 0, wrapper.position());
    }

    /**
   * Copies the specified range of the specified byte array into a
   * new byte array. The final index of the range may exceed the
   * length of the array; positions beyond the end of the array
   * are left as zeros in the copy.
   *
   * @param b the array from which a range is to be copied
   * @param s the initial index of the range to be copied,
   *              inclusive
   * @param e the final index of the range to be copied,
   *              exclusive.  (This index may exceed the length of the array.)
   * @return a new byte array of length {@code e - s}
   * @throws IllegalArgumentException if {@code s} is greater than {@code e}
   * @throws ArrayIndexOutOfBoundsException
   *     if {@code s} is negative or greater than the length of the array
   */
    public static byte[] copyRange(byte[] b, int s, int e) {
        
        if (s > e)
            throw new IllegalArgumentException();
        int origLength = b.length;
        if (s < 0 || s > origLength)
            throw new ArrayIndexOutOfBoundsException();
        int copyLength = e - s;
        // Only the bytes that exist are copied and the rest stays zero; for example, s=2 and e=6
        // on a 4-byte array copies 2 bytes into a 4-byte result.
        int possibleCopy = Math.min(copyLength, origLength - s);
        byte[] copy = new byte[copyLength];
        System.arraycopy(b, s, copy, 0, possibleCopy);
        return copy;
    }
}
