/*
 * Checks the EPUB parsers on files written into a fresh temporary folder for each test.
 * container.xml yields the package path, and parsePackage yields the version, metadata, rendition
 * meta groups, nav path, spine and reading direction of EPUB 3 and EPUB 2 packages. NavParser
 * turns either a nav document or an NCX into chapter trees, chosen by the version passed in. The
 * iBooks display-options file is mapped to rendition values, with defaults when the file is
 * absent.
 */
package epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bramelia.android.reader.Models.Chapter;
import com.bramelia.android.reader.Models.DisplayOptions;
import com.bramelia.android.reader.Models.PackageDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EpubXmlParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates the parent folders first, so nested names such as "META-INF/container.xml" work. The
     * text is written as UTF-8, replacing any earlier file of that name.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void epub3PackageGivesRenditionValuesNavAndSpine() throws Exception {
        File container = write("META-INF/container.xml", "<container><rootfiles>"
                + "<rootfile full-path=\"OPS/book.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        assertEquals("OPS/book.opf", EpubXmlParser.readOpfPath(container));

        // The package holds two dc:identifier elements. The expected one is "urn:x", whose id
        // matches unique-identifier "uid", not the first one in document order ("isbn-1"). The nav
        // item carries "nav" as one token of the space-separated properties "scripted nav".
        PackageDocument doc = new EpubXmlParser().parsePackage(write("OPS/book.opf",
                "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier>isbn-1</dc:identifier>"
                + "<dc:identifier id=\"uid\">urn:x</dc:identifier><dc:title>Tide</dc:title>"
                + "<meta property=\"rendition:layout\">pre-paginated</meta><meta property=\"rendition:spread\">none</meta></metadata>"
                + "<manifest><item id=\"c1\" href=\"c%201.xhtml\"/><item id=\"toc\" href=\"toc.xhtml\" properties=\"scripted nav\"/></manifest>"
                + "<spine page-progression-direction=\"rtl\"><itemref idref=\"c1\" linear=\"yes\"/></spine></package>"));
        // The version attribute "3.0" is read as a float.
        assertEquals(3.0f, doc.version, 0f);
        assertEquals("Tide", doc.metadata.title);
        assertEquals("urn:x", doc.metadata.identifier);
        // Each meta element with a property becomes a group in document order. The property
        // attribute is the group's first property name and the element text is its value.
        assertEquals("rendition:layout", doc.metadata.metaGroups.get(0).properties.get(0).name);
        assertEquals("pre-paginated", doc.metadata.metaGroups.get(0).value);
        assertEquals("none", doc.metadata.metaGroups.get(1).value);
        // The nav path is the manifest href exactly as written, relative to the package file.
        assertEquals("toc.xhtml", doc.navPath);
        assertEquals("c1", doc.spine.get(0).idref);
        // The reading direction comes from the spine's page-progression-direction attribute.
        assertEquals("rtl", doc.direction);
    }

    @Test
    public void epub2PackageTakesTheNcxTheSpineNames() throws Exception {
        // An EPUB 2 package has no nav property. Instead, spine toc="ncx" names the manifest item
        // whose href, "toc.ncx", becomes the nav path.
        PackageDocument doc = new EpubXmlParser().parsePackage(write("content.opf",
                "<package version=\"2.0\"><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"text/xml\"/>"
                + "<item id=\"a\" href=\"a.html\"/></manifest><spine toc=\"ncx\"><itemref idref=\"a\"/></spine></package>"));
        assertEquals(2.0f, doc.version, 0f);
        assertEquals("toc.ncx", doc.navPath);
        // Without page-progression-direction, the direction stays null rather than defaulting to
        // "ltr".
        assertNull(doc.direction);
    }

    @Test
    public void navTocKeepsTwoLevelsAndSkipsOtherNavs() throws Exception {
        // The landmarks nav must be skipped; only the nav with epub:type="toc" gives chapters.
        // "Deep" sits at a third level and is expected to be dropped.
        File nav = write("OPS/nav.xhtml", "<html xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
                + "<nav epub:type=\"landmarks\"><ol><li><a href=\"cover.xhtml\">Cover</a></li></ol></nav>"
                + "<nav epub:type=\"toc\"><ol><li><a href=\"text/one.xhtml#top\"><span>One</span></a>"
                + "<ol><li><a href=\"text/one.xhtml#s1\">One.1</a><ol><li><a href=\"deep.xhtml\">Deep</a></li></ol></li></ol></li>"
                + "<li><a href=\"two.xhtml\">Two</a></li></ol></nav></body></html>");
        ArrayList<Chapter> chapters = new NavParser().parseNav(nav, 3.0f);
        assertEquals(2, chapters.size());
        // The title is the link's text, including text inside child elements such as the span.
        assertEquals("One", chapters.get(0).title);
        // "text/one.xhtml#top" is resolved against the nav file's folder "OPS" with the fragment
        // removed, giving OPS/text/one.xhtml.
        assertEquals(new File(folder.getRoot(), "OPS/text/one.xhtml"), chapters.get(0).file);
        assertEquals(1, chapters.get(0).children.size());
        assertEquals("One.1", chapters.get(0).children.get(0).title);
        assertEquals("Two", chapters.get(1).title);
        assertEquals(0, chapters.get(1).children.size());
    }

    @Test
    public void ncxNavMapGivesChaptersWithChildren() throws Exception {
        File ncx = write("toc.ncx", "<ncx><navMap>"
                + "<navPoint id=\"p1\"><navLabel><text>Part</text></navLabel><content src=\"p1.html\"/>"
                + "<navPoint id=\"p2\"><navLabel><text>Chapter</text></navLabel><content src=\"p2.html#x\"/></navPoint></navPoint>"
                + "</navMap></ncx>");
        // Version 2.0 makes NavParser read the file as an NCX navMap instead of an XHTML nav.
        ArrayList<Chapter> chapters = new NavParser().parseNav(ncx, 2.0f);
        assertEquals(1, chapters.size());
        assertEquals("Part", chapters.get(0).title);
        assertEquals("Chapter", chapters.get(0).children.get(0).title);
        // A nested navPoint becomes a child chapter, and "p2.html#x" loses its fragment.
        assertEquals("p2.html", chapters.get(0).children.get(0).file.getName());
    }

    @Test
    public void ibooksOptionsMapToRenditionValues() throws Exception {
        // fixed-layout "true" maps to "pre-paginated" and "landscape-only" to "landscape". No
        // option sets the spread, so it is "auto".
        DisplayOptions options = EpubXmlParser.parseDisplayOptions(write("META-INF/com.apple.ibooks.display-options.xml",
                "<display_options><platform name=\"*\"><option name=\"fixed-layout\">true</option>"
                + "<option name=\"orientation-lock\">landscape-only</option></platform></display_options>"));
        assertEquals("pre-paginated", options.layout);
        assertEquals("landscape", options.orientation);
        assertEquals("auto", options.spread);

        // A file that does not exist gives the defaults "reflowable" and "auto" instead of
        // throwing.
        DisplayOptions none = EpubXmlParser.parseDisplayOptions(new File(folder.getRoot(), "missing.xml"));
        assertEquals("reflowable", none.layout);
        assertEquals("auto", none.orientation);
    }
}
