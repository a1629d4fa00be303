/*
 * Decrypts data with Triple DES in ECB mode without padding, using a fixed key held as hex text.
 * decrypt zero-pads the input to the 8-byte block size before the cipher runs. It returns null on
 * any cryptographic failure instead of throwing. A public hexToBytes overload turns hex text held
 * in a byte array into raw bytes.
 */
package app.codec;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class TripleDesDecryptor {

    private static byte[] hexToBytes(String hex) {
        // Odd-length input yields an empty array, not a partial one.
        if ((hex.length() % 2) != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            // Each pair joins a high and low nibble: "4f" gives (4 << 4) + 15, which is 79.
            bytes[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4) + Character.digit(hex.charAt((i * 2) + 1), 16));
        }
        return bytes;
    }

    // track data that arrives as hex text
    public static byte[] hexToBytes(byte[] hex) {
        // The bytes are read as text in the platform default charset.
        return hexToBytes(new String(hex));
    }

    public static byte[] decrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DESEDE/ECB/NoPadding");
            // 24-byte key as hex
            DESedeKeySpec desSpec = new DESedeKeySpec(hexToBytes("TRIPLE_DES_KEY_HEX_PLACEHOLDER"));
            SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(desSpec);
            try {
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
            } catch (InvalidKeyException e) {
                return null;
            }
            try {
                // NoPadding keeps the zero fill in the plaintext, so the output is as long as the
                // padded input.
                return cipher.doFinal(padToBlockSize(data));
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                return null;
            }
        } catch (NoSuchPaddingException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (InvalidKeyException | InvalidKeySpecException e) {
            return null;
        }
    }

    // Zero-pads the data to a multiple of the 8-byte block size.
    private static byte[] padToBlockSize(byte[] data) {
        // 13 bytes give 8 - 5 = 3 extra zeros for 16; a multiple of 8, including empty input,
        // gives 8 and the array comes back unchanged.
        int length = 8 - (data.length % 8);
        if (length != 8) {
            // allocate zero-fills, so the bytes after the copied data form the padding.
            ByteBuffer buffer = ByteBuffer.allocate(data.length + length);
            buffer.put(data);
            return buffer.array();
        }
        return data;
    }
}
