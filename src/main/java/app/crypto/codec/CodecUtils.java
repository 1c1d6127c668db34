package app.crypto.codec;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class CodecUtils {
    public static final char[] HEX_DIGITS;

    static {
        // Builds a list of growing offsets; the resulting array is not used.
        List<Long> numList = new LinkedList<>();
        long charCount = 0;
        do {
            numList.add(Long.valueOf(charCount));
            charCount += (long) (Math.min(numList.size(), 8) * 131072);
        } while (charCount < 68719476736L);
        Long[] numArr = (Long[]) numList.toArray(new Long[numList.size()]);
        HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    }

    // The standard base-64 alphabet as android.util.Base64 decodes it: -1 skips a byte, -2 is '='.
    public static final int[] DECODE_TABLE = new int[256];

    static {
        Arrays.fill(DECODE_TABLE, -1);
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        for (int i = 0; i < alphabet.length(); i++) {
            DECODE_TABLE[alphabet.charAt(i)] = i;
        }
        DECODE_TABLE['='] = -2;
    }

    public static int[] utf8ToInts(String id) {
        String padded = id == null ? "" : id;
        while (padded.getBytes(StandardCharsets.UTF_8).length % 4 != 0) {
            padded = padded + "\u0000";
        }
        return bytesToInts(padded.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] intsToBytes(int[] ints) {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[ints.length * 4]);
        for (int value : ints) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    public static int[] bytesToInts(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int[] ints = new int[bytes.length / 4];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = buffer.getInt();
        }
        return ints;
    }

    public static byte[] aesDecryptBlock(byte[] data, byte[] key) {
        try {
            byte[] zeroIv = "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000".getBytes();
            Cipher cipher = initCipher("AES/CBC/NOPADDING", 2, new SecretKeySpec(key, "AES"), new IvParameterSpec(zeroIv));
            return cipher.doFinal(data);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            return new byte[0];
        }
    }

    public static int[] decryptBlock(int[] block, int[] key) {
        byte[] data = intsToBytes(block);
        byte[] decKey = intsToBytes(key);
        byte[] decrypted = aesDecryptBlock(data, decKey);
        ByteBuffer buffer = ByteBuffer.wrap(decrypted);
        return bytesToInts(buffer.array());
    }

    public static int[] decryptInts(int[] data, int[] key) {
        IntBuffer out = IntBuffer.allocate(data.length);
        for (int i = 0; i < data.length; i += 4) {
            // A last block short of four ints is decrypted zero-padded, and only its own ints are kept.
            out.put(decryptBlock(Arrays.copyOfRange(data, i, i + 4), key), 0, Math.min(4, data.length - i));
        }
        return out.array();
    }

    public static int[] encryptInts(int[] data, int[] key) {
        byte[] bytes = intsToBytes(data);
        byte[] keyBytes = intsToBytes(key);
        byte[] encrypted = new byte[0];
        try {
            byte[] zeroIv = "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000".getBytes();
            Cipher cipher = initCipher("AES/CBC/NOPADDING", 1, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(zeroIv));
            encrypted = cipher.doFinal(bytes);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new IllegalArgumentException(e);
        }
        ByteBuffer buffer = ByteBuffer.wrap(encrypted);
        return bytesToInts(buffer.array());
    }

    public static Cipher initCipher(String cipherName, int mode, Key key, AlgorithmParameterSpec spec) {
        try {
            Cipher cipher = Cipher.getInstance(cipherName);
            if (spec != null) {
                cipher.init(mode, key, spec);
                return cipher;
            }
            cipher.init(mode, key);
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        ByteBuffer buffer = ByteBuffer.allocate(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            String tmp = hex.substring(i, i + 2);
            buffer.put((byte) Integer.parseInt(tmp, 16));
        }
        byte[] result = buffer.array();
        return result;
    }

    public static int[] decodeIntArray(String input) {
        byte[] bytes = base64UrlDecode(input);
        return bytesToInts(bytes);
    }

    public static String base64UrlEncode(byte[] data) {
        String encoded;
        try {
            encoded = new String(Base64.encode(data, Base64.NO_WRAP), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return encoded.replace('+', '-').replace('/', '_').replace("=", "").trim();
    }

    public static byte[] base64UrlDecode(String encoded) {
        if (encoded == null) {
            encoded = "";
        }
        while (encoded.length() % 4 != 0) {
            encoded = encoded + "=";
        }
        byte[] input = encoded.replace('-', '+').replace('_', '/').replace(",", "").getBytes();
        int sp = 0;
        int end = input.length;
        int len = (input.length * 3) / 4;
        byte[] outBuff = new byte[len];
        int outBuffPosn = 0;
        int merged = 0;
        int bits = 0;
        int shift = 0;
        if (0 + end != 0) {
            int[] decodeTable = DECODE_TABLE;
            // Decodes whole 4-character groups directly, falls back to a per-character state machine otherwise.
            while (sp < end) {
                if (shift == 0) {
                    while (sp + 4 <= end) {
                        bits = (decodeTable[input[sp] & 255] << 18) | (decodeTable[input[sp + 1] & 255] << 12) | (decodeTable[input[sp + 2] & 255] << 6) | decodeTable[input[sp + 3] & 255];
                        if (bits >= 0) {
                            outBuff[outBuffPosn + 2] = (byte) bits;
                            outBuff[outBuffPosn + 1] = (byte) (bits >> 8);
                            outBuff[outBuffPosn] = (byte) (bits >> 16);
                            outBuffPosn += 3;
                            sp += 4;
                        } else {
                            break;
                        }
                    }
                    if (sp >= end) {
                        break;
                    }
                }
                int next = sp + 1;
                int value = decodeTable[input[sp] & 255];
                if (shift != 0) {
                    if (shift == 1) {
                        if (value >= 0) {
                            merged = (bits << 6) | value;
                            shift++;
                            bits = merged;
                        } else if (value != -1) {
                            throw new IllegalArgumentException("bad base-64");
                        }
                    } else if (shift != 2) {
                        if (shift != 3) {
                            if (shift != 4) {
                                if (shift == 5) {
                                    if (value != -1) {
                                        throw new IllegalArgumentException("bad base-64");
                                    }
                                }
                            } else if (value == -2) {
                                shift++;
                            } else if (value != -1) {
                                throw new IllegalArgumentException("bad base-64");
                            }
                        } else if (value >= 0) {
                            bits = (bits << 6) | value;
                            outBuff[outBuffPosn + 2] = (byte) bits;
                            outBuff[outBuffPosn + 1] = (byte) (bits >> 8);
                            outBuff[outBuffPosn] = (byte) (bits >> 16);
                            outBuffPosn += 3;
                            shift = 0;
                        } else if (value == -2) {
                            outBuff[outBuffPosn + 1] = (byte) (bits >> 2);
                            outBuff[outBuffPosn] = (byte) (bits >> 10);
                            outBuffPosn += 2;
                            shift = 5;
                        } else if (value != -1) {
                            throw new IllegalArgumentException("bad base-64");
                        }
                    } else if (value >= 0) {
                        bits = (bits << 6) | value;
                        shift++;
                    } else if (value == -2) {
                        outBuff[outBuffPosn] = (byte) (bits >> 4);
                        outBuffPosn++;
                        shift = 4;
                    } else if (value != -1) {
                        throw new IllegalArgumentException("bad base-64");
                    }
                } else if (value >= 0) {
                    bits = value;
                    shift++;
                } else if (value != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
                sp = next;
            }
            if (shift == 1 || shift == 4) {
                throw new IllegalArgumentException("bad base-64");
            }
            if (shift == 2) {
                outBuff[outBuffPosn] = (byte) (bits >> 4);
                outBuffPosn++;
            } else if (shift == 3) {
                int second = outBuffPosn + 1;
                outBuff[outBuffPosn] = (byte) (bits >> 10);
                outBuffPosn = second + 1;
                outBuff[second] = (byte) (bits >> 2);
            }
            if (outBuffPosn != len) {
                byte[] trimmed = new byte[outBuffPosn];
                System.arraycopy(outBuff, 0, trimmed, 0, outBuffPosn);
                return trimmed;
            }
            return outBuff;
        }
        return new byte[0];
    }

    public static IvParameterSpec incrementIv(IvParameterSpec iv, long offset, int blockSize) {
        BigInteger bi = new BigInteger(1, iv.getIV());
        byte[] part2 = bi.add(BigInteger.valueOf(offset / blockSize)).toByteArray();
        if (part2.length >= blockSize) {
            return new IvParameterSpec(part2, part2.length - blockSize, blockSize);
        }
        byte[] tmp = new byte[blockSize];
        System.arraycopy(part2, 0, tmp, blockSize - part2.length, part2.length);
        return new IvParameterSpec(tmp);
    }

    public static BigInteger toBigInteger(byte[] data) {
        if (data.length > 2) {
            byte[] mpiData = Arrays.copyOfRange(data, 2, data.length);
            char[] hexChars = new char[mpiData.length * 2];
            for (int i = 0; i < mpiData.length; i++) {
                int value = mpiData[i] & 255;
                hexChars[i * 2] = HEX_DIGITS[value >>> 4];
                hexChars[(i * 2) + 1] = HEX_DIGITS[value & 15];
            }
            String hex = new String(hexChars);
            return new BigInteger(hex, 16);
        }
        return BigInteger.ZERO;
    }
}
