/*
 * Computes NTLMv2 client values: the NTOWFv2 key from password, user and domain, an RC4 transform,
 * HMAC-MD5, and a client challenge blob carrying a timestamp and random bytes. Every primitive is
 * fetched by name from the injected CryptoFactory on each call. Any SecurityException it raises is
 * rethrown as NtlmException, so callers catch one type.
 */
package auth.ntlm;

import com.hierynomus.ntlm.NtlmException;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.commons.buffer.Endian;
import com.hierynomus.security.Cipher;
import com.hierynomus.security.SecurityException;

import java.nio.charset.Charset;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.crypto.CryptoFactory;
import app.crypto.Digest;
import app.crypto.Mac;
import app.flags.Constants;

public class NtlmResponseCrypto {
    public static final Charset charset = Constants.charset;

    public final Random random;
    public final CryptoFactory cryptoFactory;

    public NtlmResponseCrypto(Random random, CryptoFactory cryptoFactory) {
        this.random = random;
        this.cryptoFactory = cryptoFactory;
    }

    /**
     * Null maps to an empty array, so a null password or domain still hashes; the encoding comes
     * from the shared charset.
     */
    public static byte[] toBytes(String value) {
        if (value == null) return new byte[0];
        return value.getBytes(charset);
    }

    /**
     * The key is HMAC-MD5, keyed with the MD4 of the password, over the upper-cased user followed
     * by the domain; user must be non-null because toUpperCase runs before toBytes can map null.
     */
    public byte[] ntowfv2(String password, String user, String domain) {
        byte[] passwordBytes = toBytes(password);

        byte[] passwordHash;
        try {
            Digest digest = this.cryptoFactory.getDigest("MD4");
            digest.update(passwordBytes);
            passwordHash = digest.digest();
        } catch (SecurityException e) {
            throw new NtlmException(e);
        }

        return hmacMd5(passwordHash, toBytes(user.toUpperCase()), toBytes(domain));
    }

    public byte[] encryptRc4(byte[] key, byte[] data) {
        Cipher cipher;
        try {
            cipher = this.cryptoFactory.getCipher("RC4");
            cipher.init(Cipher.CryptMode.ENCRYPT, key);
        } catch (SecurityException e) {
            throw new NtlmException(e);
        }

        // The output has the same length as the input; doFinal writes from the offset just past
        // the bytes update reported.
        byte[] ret = new byte[data.length];
        try {
            int written = cipher.update(data, 0, data.length, ret, 0);
            cipher.doFinal(ret, written);
        } catch (SecurityException ex) {
            throw new NtlmException(ex);
        }

        return ret;
    }

    public byte[] createClientChallenge(byte[] extraData) {
        byte[] challenge = new byte[8];
        random.nextBytes(challenge);
        // Windows file time: 100 ns intervals since 1601-01-01
        long timestamp = 116444736000000000L + TimeUnit.NANOSECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS) / 100L;

        // Null extra data becomes empty. The order of the calls below sets the byte layout of the
        // blob, with the timestamp in 100 ns ticks (1 ms = 10,000 ticks) ahead of the 8 random
        // challenge bytes and the extra data.
        byte[] bytes = extraData != null ? extraData : new byte[0];
        Buffer buffer = new Buffer.PlainBuffer(Endian.b);
        buffer.f((byte) 1);
        buffer.f((byte) 1);
        buffer.b.j(buffer, 0);
        buffer.b.k(buffer, 0L);
        buffer.b.i(buffer, timestamp);
        buffer.h(challenge);
        buffer.b.k(buffer, 0L);
        buffer.h(bytes);
        buffer.b.k(buffer, 0L);

        return buffer.d();
    }

    public byte[] hmacMd5(byte[] key, byte[]... arrays) {
        try {
            Mac mac = this.cryptoFactory.getMac("HmacMD5");
            mac.init(key);
            // Arrays are fed in argument order, so the MAC covers their concatenation.
            for (byte[] arr: arrays) mac.update(arr);
            return mac.doFinal();
        } catch (SecurityException ex) {
            throw new NtlmException(ex);
        }
    }
}
