/*
 * Checks that EpubBook reports a distinct error code for each missing layer of an unpacked book.
 * It also checks that EpubBook reads layout, chapters, segments and the spine from a minimal EPUB
 * 3 folder. Files are written into a fresh temporary folder for each test, and the folder's root
 * is passed to the constructor as the book's path.
 */
package com.bramelia.android.reader.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EpubBookTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Creates any folders named in the path, such as META-INF, before writing the text as
        // UTF-8.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private void assertFails(String path, String error) {
        try {
            new EpubBook(context, path, null, null);
            // fail() throws an AssertionError, which is not an Exception, so it escapes the catch
            // and the test fails whenever the constructor returns normally.
            fail();
        } catch (Exception e) {
            // Only the leading code is compared. The message is also passed as the assertion text,
            // so it is shown if the check fails.
            assertTrue(e.getMessage(), e.getMessage().startsWith(error));
        }
    }

    @Test
    public void eachMissingPartHasItsError() throws Exception {
        // The errors follow how far loading gets: a path that does not exist, a .epub file holding
        // only the two characters "PK", a folder without META-INF/container.xml, and a container
        // naming an OPF file that is absent.
        assertFails(new File(folder.getRoot(), "none").getPath(), "Error 101");
        assertFails(write("book.epub", "PK").getPath(), "Error 102");
        assertFails(folder.getRoot().getPath(), "Error 103");
        write("META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>");
        assertFails(folder.getRoot().getPath(), "Error 104");
    }

    @Test
    public void renditionMetadataWinsOverIbooksOptionsAndReflowableBooksGetPages() throws Exception {
        write("META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"book.opf\"/></rootfiles></container>");
        write("META-INF/com.apple.ibooks.display-options.xml",
                "<display_options><platform name=\"*\"><option name=\"fixed-layout\">true</option></platform></display_options>");
        write("book.opf", "<package version=\"3.0\"><metadata><meta property=\"rendition:orientation\">portrait</meta></metadata>"
                + "<manifest><item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\"/><item id=\"a\" href=\"a.xhtml\"/></manifest>"
                + "<spine><itemref idref=\"a\"/></spine></package>");
        write("nav.xhtml", "<html><body><nav type=\"toc\"><ol><li><a href=\"a.xhtml\">A</a></li></ol></nav></body></html>");
        // The only spine item is 5000 'x' characters, built by replacing the NUL characters of a
        // new char array.
        write("a.xhtml", new String(new char[5000]).replace('\0', 'x'));

        EpubBook book = new EpubBook(context, folder.getRoot().getPath(), null, null);
        // The iBooks options ask for fixed layout, yet the book is reflowable. The OPF's portrait
        // orientation gives 1, the value of ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        assertTrue(book.isReflowable());
        assertEquals(1, book.getOrientationLock(context));
        // The single 5000-character chapter is split into three segments, and the nav entry's link
        // text becomes the chapter title.
        assertEquals(3, book.getSegments().size());
        assertEquals("A", book.getChapters().get(0).title);
        // The fragment after '#' is ignored, so "a.xhtml#top" maps to spine index 0.
        assertEquals(0, book.getSpineIndex("a.xhtml#top"));
    }
}
