/*
 * Static helpers used across the app: the storage folder and safe file names, SHA-256 digests and
 * a device-bound value, whole-file text reads and writes, recursive deletion, zip packing and
 * unpacking, and screen, system bar and dialog window placement. The zip helpers work as a pair:
 * zipFile stores a single file as one root entry named after it, and createTempCopy turns such a
 * one-entry archive back into that file while unpacking any other archive into a folder. The
 * helpers keep no state between calls.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Files, digests, device and screen helpers shared by the screens.
 */
public final class AppUtils {

    /** The folder that holds the downloaded books and the cached lists. */
    public static File getStorageDir(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, so the app's
        // internal files folder takes its place; mkdirs does nothing for an existing folder and
        // its result is not checked.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    public static File getStorageDirectory(Context context) {
        return getStorageDir(context);
    }

    public static File getBookDirectory(Context context) {
        return getStorageDir(context);
    }

    /** Replaces the characters a file name may not hold. */
    public static String toFileName(String name) {
        // Each character other than an ASCII letter, digit, dot, underscore or hyphen becomes one
        // underscore, so the length is kept: "My Book: 1.epub" gives "My_Book__1.epub".
        return name.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    /** Lowercase hex SHA-256 of the UTF-8 bytes. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // SHA-256 gives 32 bytes, so the text is 64 characters; %02x prints a negative
                // byte as its unsigned value padded to two digits, so -1 gives ff and 10 gives 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A per-device secret: the digest of the package name and the device id. */
    public static String getSecret(Activity activity) {
        // The value depends only on the package name and the device id, so repeated calls on the
        // same device return the same digest.
        return hash(activity.getPackageName() + getDeviceId(activity));
    }

    /** The file's text, or an empty text when it can't be read. */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static String readText(File file) {
        return readFile(file);
    }

    public static void writeFile(String data, File file) {
        try {
            // Missing parent folders are created first; Files.write replaces any existing content,
            // and a failure is only logged.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean deleteFile(File file) {
        return deleteRecursively(file);
    }

    public static boolean deleteRecursively(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion; only the
        // result of deleting the top file is returned, so false can also mean it did not exist or
        // still had children.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Rewrites a received or downloaded book file into {@code target}: a zip archive is unpacked
     * into the folder {@code target} (an archive of one file, as zipFile makes of a single-file
     * book, gives back that file); any other file is copied to it.
     */
    public static File createTempCopy(String source, String target) throws IOException {
        File from = new File(source);
        File to = new File(target);
        // The target is cleared first because Files.copy without a replace option fails when the
        // target already exists.
        deleteRecursively(to);
        if (!isZip(from)) {
            Files.copy(from.toPath(), to.toPath());
            return to;
        }
        try (ZipFile archive = new ZipFile(from)) {
            ZipEntry first = archive.entries().nextElement();
            // Only an archive whose sole entry is a file at its root is read back as that file;
            // two entries, or one inside a folder, are unpacked into a folder.
            if (archive.size() == 1 && !first.isDirectory() && !first.getName().contains("/")) {
                Files.copy(archive.getInputStream(first), to.toPath());
                return to;
            }
            String root = to.getCanonicalPath() + File.separator;
            for (ZipEntry entry : Collections.list(archive.entries())) {
                File out = new File(to, entry.getName());
                // Each entry path is resolved against the target folder and must stay under it; a
                // name such as ../x resolves outside and ends the unpacking with an IOException,
                // leaving the entries already written.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                Files.copy(archive.getInputStream(entry), out.toPath());
            }
        }
        return to;
    }

    public static File processFile(String source, String target) throws IOException {
        return createTempCopy(source, target);
    }

    private static boolean isZip(File file) throws IOException {
        if (!file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] magic = new byte[4];
            // A zip file begins with the bytes P, K, 3, 4; a file shorter than four bytes counts
            // as not a zip.
            return in.read(magic) == 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4;
        }
    }

    /** Zips a file, or a folder with its contents, into {@code target}. */
    public static void zipFile(String source, String target) throws IOException {
        File from = new File(source);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            if (from.isDirectory()) {
                // A folder's entries are named relative to it, without the folder's own name:
                // book/a/b.txt is stored as a/b.txt.
                addToZip(zip, from, "");
            } else {
                addToZip(zip, from, from.getName());
            }
        }
    }

    private static void addToZip(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Nested names are joined with slashes, the separator zip entries use; folders
                    // add no entries of their own, so an empty folder leaves nothing in the
                    // archive.
                    addToZip(zip, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
                }
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        Files.copy(file.toPath(), zip);
        zip.closeEntry();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Width over height of the screen. */
    public static float getScreenRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080 by 1920 portrait screen gives 0.5625.
        return (float) metrics.widthPixels / metrics.heightPixels;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system has no such resource, so the answer falls back
        // to false here and 0 pixels below.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void hideSystemUi(View decorView) {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again, and the
        // LAYOUT flags keep the content from moving when they appear.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Places a dialog's window just below the view that opened it. */
    public static void positionDialog(Dialog dialog, View anchor) {
        Window window = dialog.getWindow();
        if (window == null || anchor == null) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        WindowManager.LayoutParams params = window.getAttributes();
        // With TOP and START gravity, x and y count from the screen's top-left corner: an anchor
        // at 40, 200 that is 48 pixels tall puts the dialog at 40, 248.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = location[0];
        params.y = location[1] + anchor.getHeight();
        window.setAttributes(params);
    }

    /** A dialog without the window's own frame and dimming, so its content draws its style. */
    public static void applyDialogStyle(Dialog dialog, View content) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // A transparent background removes the window's frame, and clearing FLAG_DIM_BEHIND stops
        // darkening the screen behind the dialog.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
