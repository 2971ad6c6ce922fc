/*
 * Copies an input stream into a file, replacing its contents, in 1024-byte chunks until read
 * returns -1; the caller must close the input stream.
 */
package app.profile.data;

public class FileUtils {
    public static void copyStreamToFile(java.io.InputStream inputStream, java.io.File outputFile) throws java.io.IOException {
        try (java.io.FileOutputStream outputStream = new java.io.FileOutputStream(outputFile)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        }
    }
}
