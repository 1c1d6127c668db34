package app.crypto;

import com.hierynomus.security.SecurityException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * A {@link com.hierynomus.security.Cipher} implementation that wraps {@link Cipher}.
 */
public class CipherWrapper implements com.hierynomus.security.Cipher {

    /**
     * the wrapped cipher.
     */
    public Cipher cipher;

    /**
     * wrapper of standard cipher with a specific name.
     *
     * @param algorithm the cipher algorithm to use.
     * @param security the provider to use, or null.
     * @param provider the cipher provider name, or null.
     *
     * @throws SecurityException if no given algorithm, padding, or provider.
     */
    public CipherWrapper(String algorithm, Provider security, String provider) throws SecurityException {
        // Checked exceptions are wrapped in SecurityException to fit the Cipher interface.
        try {
            // A Provider object wins over a provider name; with neither, the default provider
            // lookup is used.
            if (security != null) {
                cipher = Cipher.getInstance(algorithm, security);
            } else if (provider != null) {
                // A name with no registered provider raises NoSuchProviderException.
                cipher = Cipher.getInstance(algorithm, provider);
            } else {
                cipher = Cipher.getInstance(algorithm);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException e) {
            throw new SecurityException(e);
        }
    }

    @Override
    public void init(CryptMode mode, byte[] key) throws SecurityException {
        try {
            // Any mode other than DECRYPT, null included, initialises for encryption.
            if (CryptMode.DECRYPT == mode) {
                // The key algorithm is the text before the first '/': "AES/CBC/NoPadding" gives
                // "AES".
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, cipher.getAlgorithm().split("/")[0]));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, cipher.getAlgorithm().split("/")[0]));
            }
        } catch (InvalidKeyException e) {
            throw new SecurityException(e);
        }
    }

    @Override
    public int update(byte[] from, int fromOff, int length, byte[] to, int toOff) throws SecurityException {
        try {
            // ShortBufferException means to has too little room from toOff for the output.
            return cipher.update(from, fromOff, length, to, toOff);
        } catch (ShortBufferException e) {
            throw new SecurityException(e);
        }
    }

    @Override
    public int doFinal(byte[] to, int toOff) throws SecurityException {
        try {
            // Finishes with no further input; padding or block-size problems surface here.
            return cipher.doFinal(to, toOff);
        } catch (BadPaddingException | IllegalBlockSizeException | ShortBufferException e) {
            throw new SecurityException(e);
        }
    }

    @Override
    public void reset() {
        // Nothing to reset: init sets the cipher up afresh.
    }

}
