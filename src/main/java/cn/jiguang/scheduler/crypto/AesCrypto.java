/*
 * Wraps javax.crypto ciphers for three jobs: Base64 text encryption and decryption with a
 * 16-character key whose bytes also serve as the IV, raw byte decryption, and packet encryption
 * that leaves a 24-byte head in the clear. Packet keys are derived from a number. deriveToken
 * picks a mixing rule from the number's last decimal digit, hashes the result through
 * DeviceUtils.digestHex and stores it in token, which getToken then returns. encryptPacket with
 * type 0 uses whatever setSeed last stored, or 0 if it was never called. Charsets, cipher names
 * and the key prefix all come from the string table.
 */
package cn.jiguang.scheduler.crypto;

import android.util.Base64;

import cn.jiguang.storage.StoreManager;
import cn.jiguang.reflect.ReflectHelper;
import cn.jiguang.device.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption class
 */
public final class AesCrypto {
    /**
     * Judging by use: charsets at 0 and 5, the key algorithm at 2, cipher transformations at 1, 4
     * and 6, and the prefix that deriveToken hashes at 3.
     */
    private static final String[] strings;

    /**
     * Shared static state that each deriveToken call overwrites, so under concurrent calls
     * getToken returns whichever key was derived last.
     */
    private static String token = "";
    /**
     * Key source for encryptPacket with type 0; it is widened to long when passed to deriveToken.
     */
    private static int seed = 0;

    // Decodes the obfuscated string table.
    static {
        // Same table-building loop as the scheduler class, with a different set of masks.
        String[] decoded = new String[7];
        int index = 0;
        String encoded = "";
        int next = -1;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skip;
            if (length == 1) {
                skip = 0;
            } else {
                skip = 1;
            }
            while (true) {
                if (skip == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int mask;
                        // The mask again depends on position modulo five, and XOR undoes itself.
                        switch (keyPos % 5) {
                            case 0:
                                mask = 104;
                                break;
                            case 1:
                                mask = 23;
                                break;
                            case 2:
                                mask = 54;
                                break;
                            case 3:
                                mask = 45;
                                break;
                            default:
                                mask = 76;
                                break;
                        }
                        buffer[pos] = (char) (mask ^ ch);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    skip = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (next) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue outer;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue outer;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue outer;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue outer;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            next = 5;
                            continue outer;
                        case 5:
                            decoded[index] = value;
                            strings = decoded;
                            break outer;
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue outer;
                    }
                }
                skip = 0;
            }
        }
    }

    /**
     * Get the last derived key
     *
     * @return last derived key
     */
    public static String getToken() {
        return token;
    }

    private static String deriveToken(long seed) {
        String str = String.valueOf(seed);
        int length = str.length();
        // Taking the last two digits mod 10 gives the last digit. For example, 1234 gives "34" and
        // then 4, so mixed = 13*1234 + 1234%96 = 16042 + 82 = 16124. A negative seed such as -5
        // parses to -5 and falls into the final branch, as a last digit of 0 does.
        int digit = Integer.parseInt(length >= 2 ? str.substring(length - 2, length) : str) % 10;
        long mixed;
        if (digit == 1) {
            mixed = 5 * seed + seed % 88;
        } else if (digit == 2) {
            mixed = 23 * seed + seed % 15;
        } else if (digit == 3) {
            mixed = 3 * seed + seed % 73;
        } else if (digit == 4) {
            mixed = 13 * seed + seed % 96;
        } else if (digit == 5) {
            mixed = 17 * seed + seed % 49;
        } else if (digit == 6) {
            mixed = 7 * seed + seed % 68;
        } else if (digit == 7) {
            mixed = 31 * seed + seed % 39;
        } else if (digit == 8) {
            mixed = 29 * seed + seed % 41;
        } else if (digit == 9) {
            mixed = 37 * seed + seed % 91;
        } else {
            mixed = 8 * seed + seed % 74;
        }
        // The key is the digest of the prefix followed by mixed in decimal; it is saved to token
        // before being returned.
        token = DeviceUtils.digestHex(new StringBuilder(strings[3]).append(String.valueOf(mixed)).toString());
        return token;
    }

    /**
     * Encrypt data using AES
     *
     * @param input input data
     * @param key   encryption key
     * @return encrypted data
     */
    public static String encrypt(String input, String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Any key that is not exactly 16 characters long yields null rather than an exception.
        if (key.length() != 16) {
            return null;
        }
        byte[] raw = toKeyBytes(key, strings[0]);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, strings[2]);
        Cipher cipher = Cipher.getInstance(strings[1]);
        // The IV is built from the same raw key bytes. input.getBytes uses the platform's default
        // charset.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, createIv(raw));
        // NO_WRAP produces one unbroken line, which is the form decrypt expects.
        return Base64.encodeToString(cipher.doFinal(input.getBytes()), Base64.NO_WRAP);
    }

    /**
     * Builds the IV through ReflectHelper; if any of the four reflective exceptions occurs, it
     * prints the stack trace and returns null.
     */
    private static IvParameterSpec createIv(byte[] keyBytes) {
        try {
            return (IvParameterSpec) ReflectHelper.newInstance(IvParameterSpec.class, new Object[]{keyBytes}, new Class[]{byte[].class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypt the body of a packet, after its 24-byte head, using AES
     *
     * @param data   packet: the head, then the body
     */
    public static void setSeed(int seed) {
        // Stores the number that encryptPacket uses to derive its key when type is 0.
        AesCrypto.seed = seed;
    }

    /**
     * Decrypt data using AES
     *
     * @param key        decryption key
     * @param encrypted  encrypted data
     * @return          decrypted data
     */
    public static byte[] decryptBytes(String key, byte[] encrypted) {
        // Unlike decrypt, this passes no IV, and any failure, including a bad key or bad padding,
        // comes back as null.
        try {
            byte[] raw = toKeyBytes(key, strings[5]);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, strings[2]);
            Cipher cipher = Cipher.getInstance(strings[4]);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encrypt data using AES
     *
     * @param data   packet whose body follows a 24-byte header
     * @param type   key source: 1 for the user id, 0 for the stored seed
     * @return      packet with the encrypted body, or null on failure
     */
    public static byte[] encryptPacket(byte[] data, int type) {
        // data must hold at least 24 bytes; a shorter array makes bodyLen negative and throws
        // before the try block.
        int bodyLen = data.length - 24;
        byte[] headData = new byte[24];
        byte[] bodyData = new byte[bodyLen];
        System.arraycopy(data, 0, headData, 0, headData.length);
        System.arraycopy(data, 24, bodyData, 0, bodyLen);
        String key = "";
        if (type == 1) {
            // type 1 derives the key from the stored user id, and type 0 derives it from seed.
            key = deriveToken(StoreManager.getUserId(null));
        } else if (type == 0) {
            key = deriveToken(seed);
        }
        byte[] result = null;
        try {
            byte[] raw = toKeyBytes(key, strings[5]);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, strings[2]);
            Cipher cipher = Cipher.getInstance(strings[6]);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(bodyData);
            // For example, a 100-byte body that the cipher returns as 112 bytes gives totalLen
            // 136, so byte 0 becomes 0x80 after the OR and byte 1 becomes 0x88.
            int totalLen = encrypted.length + 24;
            result = new byte[totalLen];
            System.arraycopy(headData, 0, result, 0, headData.length);
            System.arraycopy(encrypted, 0, result, 24, encrypted.length);
            // The first two head bytes are overwritten with the big-endian total length, and then
            // the high bit of byte 0 is set. A length of 32768 or more therefore cannot be told
            // apart from that bit, and bits above 16 are lost.
            result[0] = (byte) ((totalLen >>> 8) & 255);
            result[1] = (byte) (totalLen & 255);
            result[0] = (byte) (result[0] | -128);
        } catch (Exception e) {
            // On any failure, result is still null, and null is what the caller gets.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decrypt data using AES
     *
     * @param output Base64 (no wrap) encoded cipher text
     * @param key   encryption key
     * @return decrypted text, or null on failure
     */
    public static String decrypt(String output, String key) {
        // A null key, a key of the wrong length and any exception during decoding or decryption
        // all end in the null below.
        if (key != null) {
            try {
                if (key.length() != 16) {
                    return null;
                }
                byte[] raw = toKeyBytes(key, strings[0]);
                SecretKeySpec skeySpec = new SecretKeySpec(raw, strings[2]);
                Cipher cipher = Cipher.getInstance(strings[1]);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, createIv(raw));
                // The plaintext bytes are turned into a String using the platform's default
                // charset.
                return new String(cipher.doFinal(Base64.decode(output, Base64.NO_WRAP)));
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Encodes the two halves of the key separately and joins them; a 16-character key splits 8 and
     * 8. The buffer is sized by character count, so this expects one byte per character in the
     * charset.
     */
    private static byte[] toKeyBytes(String key, String charset) throws UnsupportedEncodingException {
        byte[] raw = new byte[key.length()];
        byte[] firstHalf = key.substring(0, key.length() / 2).getBytes(charset);
        byte[] secondHalf = key.substring(key.length() / 2).getBytes(charset);
        System.arraycopy(firstHalf, 0, raw, 0, firstHalf.length);
        System.arraycopy(secondHalf, 0, raw, firstHalf.length, secondHalf.length);
        return raw;
    }
}
