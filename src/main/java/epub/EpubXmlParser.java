/*
 * Turns the XML of an unpacked EPUB into the reader's models, using one pull parser per file and
 * acting on start tags in document order. readOpfPath finds the package document through
 * container.xml. parsePackage fills a PackageDocument in a single pass, then settles the
 * identifier and navigation path from what it gathered. parseDisplayOptions starts from defaults
 * and overrides them only for options it recognises. The package-private helpers open, name and
 * attr are shared with NavParser.
 */
package epub;

import android.util.Xml;

import com.bramelia.android.reader.Models.DisplayOptions;
import com.bramelia.android.reader.Models.ManifestItem;
import com.bramelia.android.reader.Models.MetaGroup;
import com.bramelia.android.reader.Models.MetaProperty;
import com.bramelia.android.reader.Models.PackageDocument;
import com.bramelia.android.reader.Models.PackageMetadata;
import com.bramelia.android.reader.Models.SpineItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the XML files of an unpacked EPUB: META-INF/container.xml, the OPF package document and
 * the iBooks display options. Element and attribute names are matched without their prefix.
 */
public class EpubXmlParser {

    /** The full-path of the first rootfile, relative to the book folder. */
    public static String readOpfPath(File containerXml) throws Exception {
        try (InputStream in = new FileInputStream(containerXml)) {
            XmlPullParser p = open(in);
            while (p.next() != XmlPullParser.END_DOCUMENT) {
                // Only the first rootfile counts: the method returns as soon as it sees one, and
                // the try block still closes the stream.
                if (p.getEventType() == XmlPullParser.START_TAG && name(p).equals("rootfile")) {
                    // Null when that rootfile has no full-path attribute.
                    return attr(p, "full-path");
                }
            }
        }
        throw new Exception("container.xml names no rootfile");
    }

    /**
     * The package's version, metadata (title, identifier, rendition metas), manifest, spine and
     * page direction. navPath is the EPUB 3 nav item, else the NCX the spine names, else any NCX.
     */
    public PackageDocument parsePackage(File opf) throws Exception {
        PackageDocument doc = new PackageDocument();
        doc.metadata = new PackageMetadata();
        doc.manifest = new ArrayList<>();
        doc.spine = new ArrayList<>();
        // These are gathered during the pass and resolved after it, because the spine's toc names
        // a manifest item and the identifier fallback needs every identifier read first.
        String uniqueId = null, tocId = null, ncxPath = null, firstIdentifier = null;
        try (InputStream in = new FileInputStream(opf)) {
            XmlPullParser p = open(in);
            while (p.next() != XmlPullParser.END_DOCUMENT) {
                if (p.getEventType() != XmlPullParser.START_TAG) continue;
                switch (name(p)) {
                    case "package":
                        // A package without a version is read as 2.0; a non-numeric value makes
                        // parseFloat throw, and the whole parse fails.
                        doc.version = Float.parseFloat(attr(p, "version") == null ? "2.0" : attr(p, "version"));
                        uniqueId = attr(p, "unique-identifier");
                        break;
                    case "title":
                        // Keeps only the first title; nextText also moves the parser on to the end
                        // tag.
                        if (doc.metadata.title == null) doc.metadata.title = p.nextText().trim();
                        break;
                    case "identifier":
                        String id = attr(p, "id");
                        String value = p.nextText().trim();
                        // Example: unique-identifier="uid" with identifiers id="isbn" and then
                        // id="uid" gives the second value; if no id matches, the first value is
                        // used after the loop.
                        if (firstIdentifier == null) firstIdentifier = value;
                        if (id != null && id.equals(uniqueId)) doc.metadata.identifier = value;
                        break;
                    case "meta":
                        String property = attr(p, "property");
                        // Only metas with a property attribute are kept, each as a group of one
                        // property whose refines may be null; name/content metas are skipped.
                        if (property != null) {
                            ArrayList<MetaProperty> properties = new ArrayList<>();
                            properties.add(new MetaProperty(attr(p, "refines"), property));
                            doc.metadata.metaGroups.add(new MetaGroup(properties, p.nextText().trim()));
                        }
                        break;
                    case "item":
                        ManifestItem item = new ManifestItem(attr(p, "id"), attr(p, "href"));
                        doc.manifest.add(item);
                        String props = attr(p, "properties");
                        // Padding with spaces matches whole tokens, so "cover-image nav" matches
                        // and "navigation" does not. A later nav item overwrites an earlier one.
                        if (props != null && (" " + props + " ").contains(" nav ")) doc.navPath = item.href;
                        // The last item typed as NCX is the fallback when there is no nav item and
                        // the spine's toc resolves to nothing.
                        if ("application/x-dtbncx+xml".equals(attr(p, "media-type"))) ncxPath = item.href;
                        break;
                    case "spine":
                        tocId = attr(p, "toc");
                        doc.direction = attr(p, "page-progression-direction");
                        break;
                    case "itemref":
                        doc.spine.add(new SpineItem(attr(p, "idref"), attr(p, "linear")));
                        break;
                }
            }
        }
        if (doc.metadata.identifier == null) doc.metadata.identifier = firstIdentifier;
        doc.metadata.fallbackId = doc.metadata.identifier;
        if (doc.navPath == null) {
            for (ManifestItem item : doc.manifest) {
                // This replaces the media-type NCX only when an item id equals the toc id; with
                // neither, navPath stays null.
                if (item.id != null && item.id.equals(tocId)) ncxPath = item.href;
            }
            doc.navPath = ncxPath;
        }
        return doc;
    }

    /**
     * iBooks options (any platform): fixed-layout "true" gives "pre-paginated",
     * orientation-lock "landscape-only"/"portrait-only" gives "landscape"/"portrait". A missing or
     * unreadable file gives the defaults reflowable, auto, auto.
     */
    public static DisplayOptions parseDisplayOptions(File ibooksXml) {
        DisplayOptions options = new DisplayOptions("reflowable", "auto", "auto");
        if (!ibooksXml.exists()) return options;
        try (InputStream in = new FileInputStream(ibooksXml)) {
            XmlPullParser p = open(in);
            while (p.next() != XmlPullParser.END_DOCUMENT) {
                // Only option elements count; the enclosing platform elements are passed over, so
                // options under any platform apply.
                if (p.getEventType() != XmlPullParser.START_TAG || !name(p).equals("option")) continue;
                String option = attr(p, "name");
                String value = p.nextText().trim();
                if ("fixed-layout".equals(option) && value.equals("true")) options.layout = "pre-paginated";
                // Example: "landscape-only" loses its last five characters and becomes
                // "landscape"; a value such as "auto" leaves orientation as it was.
                if ("orientation-lock".equals(option) && value.endsWith("-only")) {
                    options.orientation = value.substring(0, value.length() - "-only".length());
                }
            }
        } catch (Exception e) {
            // Options read before the failure are kept in what is returned.
            e.printStackTrace();
        }
        return options;
    }

    static XmlPullParser open(InputStream in) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        // A null encoding lets the parser take the encoding from the XML declaration or byte-order
        // mark.
        p.setInput(in, null);
        return p;
    }

    /** The element's name without its prefix. */
    static String name(XmlPullParser p) {
        String n = p.getName();
        // With no colon, indexOf gives -1 and the whole name is kept; "dc:title" gives "title".
        return n.substring(n.indexOf(':') + 1);
    }

    /** The value of the attribute with this name, whatever its prefix or namespace; else null. */
    static String attr(XmlPullParser p, String localName) {
        for (int i = 0; i < p.getAttributeCount(); i++) {
            String n = p.getAttributeName(i);
            // The first attribute whose stripped name matches wins; "epub:type" matches "type".
            if (n.substring(n.indexOf(':') + 1).equals(localName)) return p.getAttributeValue(i);
        }
        return null;
    }
}
