// Stand-in for jlibtorrent's swig libtorrent free functions: add_files, set_piece_hashes_ex (real SHA-1), magnet URIs, ed25519 through the JDK (its SunEC provider by name: under Robolectric another provider comes first).
package com.frostwire.jlibtorrent.swig;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.EdECPrivateKeySpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Performs libtorrent's free functions locally: collects files into a file_storage, SHA-1 hashes
 * pieces read from disk, builds magnet links, and makes ed25519 seeds, keys and signatures through
 * the JDK's SunEC provider.
 */
public class libtorrent {
    private static final byte[] ED25519_X509_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

    /** Adds the file, or every file under the folder, named by their path below the file's parent folder. */
    public static void add_files(file_storage fs, String file, create_flags_t flags) {
        // The flags argument is ignored in this stub, unlike libtorrent, which reads its create
        // flags (for example to follow or keep symlinks) while adding files.
        File f = new File(file);
        add(fs, f, f.getName());
    }

    private static void add(file_storage fs, File f, String path) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children == null) {
                return;
            }
            Arrays.sort(children);
            for (File c : children) {
                add(fs, c, path + "/" + c.getName());
            }
        } else if (f.isFile()) {
            fs.add_file(path, f.length());
        }
    }

    /** Hashes every piece of t from the files under p, telling the listener after each piece. */
    public static void set_piece_hashes_ex(create_torrent t, String p, set_piece_hashes_listener listener, error_code ec) {
        file_storage fs = t.files();
        int pieces = fs.num_pieces();
        for (int i = 0; i < pieces; i++) {
            byte[] h;
            try {
                h = hash_piece(fs, p, i, true);
            } catch (IOException e) {
                ec.set(error_code.FILE, e.getMessage());
                return;
            }
            System.arraycopy(h, 0, t.hashes(), i * 20, 20);
            listener.progress(i);
        }
        ec.clear();
    }

    public static String make_magnet_uri(torrent_handle handle) {
        StringBuilder sb = new StringBuilder("magnet:?xt=urn:btih:").append(handle.info_hash().to_hex());
        String name = handle.status().getName();
        if (!name.isEmpty()) {
            sb.append("&dn=").append(encode(name));
        }
        announce_entry_vector trackers = handle.trackers();
        for (int i = 0; i < trackers.size(); i++) {
            sb.append("&tr=").append(encode(trackers.get(i).url));
        }
        return sb.toString();
    }

    public static byte_vector ed25519_create_seed() {
        byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        return byte_vector.of(seed);
    }

    /** The public key (32 bytes) and the secret key (64 bytes: the seed, then the public key). */
    public static byte_vectors_pair ed25519_create_keypair(byte_vector seed) {
        byte[] s = seed.bytes();
        byte[] pub = public_key(s);
        // In this stub the 64-byte secret is the seed followed by the public key, unlike
        // libtorrent's ed25519, whose secret is the clamped SHA-512 hash of the seed, so only here
        // do the first 32 bytes give back the seed.
        byte[] secret = Arrays.copyOf(s, 64);
        System.arraycopy(pub, 0, secret, 32, 32);
        return new byte_vectors_pair(byte_vector.of(pub), byte_vector.of(secret));
    }

    static byte[] public_key(byte[] seed) {
        if (seed.length != 32) {
            throw new IllegalArgumentException("an ed25519 seed has 32 bytes");
        }
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("Ed25519", "SunEC");
            g.initialize(NamedParameterSpec.ED25519, new SecureRandom() {
                @Override
                public void nextBytes(byte[] bytes) {
                    System.arraycopy(seed, 0, bytes, 0, bytes.length);
                }
            });
            KeyPair kp = g.generateKeyPair();
            byte[] x509 = kp.getPublic().getEncoded();
            return Arrays.copyOfRange(x509, x509.length - 32, x509.length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] ed25519_sign(byte[] message, byte[] seed) throws GeneralSecurityException {
        PrivateKey key = KeyFactory.getInstance("Ed25519", "SunEC").generatePrivate(new EdECPrivateKeySpec(NamedParameterSpec.ED25519, seed));
        Signature s = Signature.getInstance("Ed25519", "SunEC");
        s.initSign(key);
        s.update(message);
        return s.sign();
    }

    static boolean ed25519_verify(byte[] signature, byte[] message, byte[] publicKey) {
        try {
            byte[] x509 = Arrays.copyOf(ED25519_X509_PREFIX, ED25519_X509_PREFIX.length + 32);
            System.arraycopy(publicKey, 0, x509, ED25519_X509_PREFIX.length, 32);
            PublicKey key = KeyFactory.getInstance("Ed25519", "SunEC").generatePublic(new X509EncodedKeySpec(x509));
            Signature s = Signature.getInstance("Ed25519", "SunEC");
            s.initVerify(key);
            s.update(message);
            return s.verify(signature);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * SHA-1 of one piece read from the files of fs under base (pad files are zeros). A missing or
     * short file throws when required, otherwise gives null.
     */
    static byte[] hash_piece(file_storage fs, String base, int piece, boolean required) throws IOException {
        long start = (long) piece * fs.pieceLength;
        long end = Math.min(start + fs.pieceLength, fs.total_size());
        byte[] data = new byte[(int) (end - start)];
        for (int i = 0; i < fs.num_files(); i++) {
            long fo = fs.file_offset(i);
            long from = Math.max(start, fo);
            long to = Math.min(end, fo + fs.file_size(i));
            if (from >= to || fs.pad(i)) {
                continue;
            }
            File f = new File(base, fs.file_path(i));
            if (!f.isFile() || f.length() < to - fo) {
                if (required) {
                    throw new IOException("missing or short file: " + f);
                }
                return null;
            }
            try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                raf.seek(from - fo);
                raf.readFully(data, (int) (from - start), (int) (to - from));
            }
        }
        return torrent_info.sha1(data);
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
