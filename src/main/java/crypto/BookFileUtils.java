package crypto;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

/**
 * Decrypts the book, page and chapter files that the store sends encrypted (scheme: BookCipher),
 * keyed by the book's Book-Key and the user's encrypt_key. The plaintext goes to the app's private
 * files under the same file name, where the readers and the player look for it.
 */
public class BookFileUtils {

    /** Writes the plaintext to getFilesDir()/&lt;file name&gt; and returns that file. */
    public static File decryptFile(Context context, File file, String bookKey, String userKey) throws Exception {
        return decryptTo(new File(context.getFilesDir(), file.getName()), file, bookKey, userKey);
    }

    /** The file of a one-file fixed-layout page; same as decryptFile. */
    public static File decryptSpreadFile(Context context, File file, String bookKey, String userKey) throws Exception {
        return decryptFile(context, file, bookKey, userKey);
    }

    /** An audiobook chapter: writes the plaintext to getFilesDir()/audio/&lt;dirName&gt;/&lt;file name&gt;. */
    public static File decryptFile(Context context, String dirName, File file, String bookKey, String userKey) throws Exception {
        File dir = new File(context.getFilesDir(), "audio" + File.separator + dirName);
        return decryptTo(new File(dir, file.getName()), file, bookKey, userKey);
    }

    public static File decrypt(Context context, String bookId, File file, String bookKey, String userKey) throws Exception {
        return decryptFile(context, bookId, file, bookKey, userKey);
    }

    private static File decryptTo(File out, File file, String bookKey, String userKey) throws Exception {
        byte[] plain = BookCipher.decrypt(Files.readAllBytes(file.toPath()), bookKey, userKey);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), plain);
        return out;
    }
}
