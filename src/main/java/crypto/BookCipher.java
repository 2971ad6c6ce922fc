package crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The one scheme for book, page and chapter files: AES-256/CBC/PKCS5Padding under the SHA-256 of
 * bookKey + ":" + userKey (the Book-Key of the download and the user's encrypt_key), the file being
 * a random 16-byte IV followed by the ciphertext. The app decrypts with it (BookFileUtils), the
 * store replacement encrypts with it. Plain JDK only, so both sides share this class.
 */
public final class BookCipher {

    private BookCipher() {
    }

    public static byte[] encrypt(byte[] plain, String bookKey, String userKey) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, iv, bookKey, userKey).doFinal(plain);
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    public static byte[] decrypt(byte[] data, String bookKey, String userKey) throws GeneralSecurityException {
        if (data.length < 32) {
            throw new GeneralSecurityException("not an encrypted book file");
        }
        byte[] iv = new byte[16];
        System.arraycopy(data, 0, iv, 0, 16);
        return cipher(Cipher.DECRYPT_MODE, iv, bookKey, userKey).doFinal(data, 16, data.length - 16);
    }

    private static Cipher cipher(int mode, byte[] iv, String bookKey, String userKey) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest((bookKey + ":" + userKey).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
