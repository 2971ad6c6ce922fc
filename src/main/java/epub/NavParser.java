package epub;

import com.bramelia.android.reader.Models.Chapter;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the table of contents, two levels deep: an EPUB 3 nav document (the nav whose epub:type is
 * "toc") or, for older versions, an NCX navMap. Each entry's file is its link without the fragment,
 * resolved against the folder of the contents file.
 */
public class NavParser {

    public ArrayList<Chapter> parseNav(File nav, float version) throws Exception {
        ArrayList<Chapter> chapters = new ArrayList<>();
        // entries open at each depth; only the first two depths are kept
        ArrayList<Chapter> open = new ArrayList<>();
        int depth = 0;
        boolean inToc = false;
        try (InputStream in = new FileInputStream(nav)) {
            XmlPullParser p = EpubXmlParser.open(in);
            while (p.next() != XmlPullParser.END_DOCUMENT) {
                String tag = p.getEventType() == XmlPullParser.START_TAG || p.getEventType() == XmlPullParser.END_TAG
                        ? EpubXmlParser.name(p) : "";
                String entryTag = version >= 3 ? "li" : "navPoint";
                if (p.getEventType() == XmlPullParser.START_TAG) {
                    if (version >= 3 && tag.equals("nav")) inToc = "toc".equals(EpubXmlParser.attr(p, "type"));
                    if (version < 3 && tag.equals("navMap")) inToc = true;
                    if (!inToc) continue;
                    if (tag.equals(entryTag)) {
                        depth++;
                        Chapter chapter = new Chapter("", null);
                        if (depth == 1) chapters.add(chapter);
                        else if (depth == 2 && !open.isEmpty()) open.get(0).children.add(chapter);
                        while (open.size() >= depth) open.remove(open.size() - 1);
                        open.add(chapter);
                    } else if (depth > 0 && depth <= 2 && (tag.equals("a") || tag.equals("content"))) {
                        String href = EpubXmlParser.attr(p, version >= 3 ? "href" : "src");
                        Chapter chapter = open.get(depth - 1);
                        if (href != null && chapter.file == null) {
                            chapter.file = new File(nav.getParentFile(), href.split("#")[0]);
                        }
                        if (tag.equals("a")) chapter.title = text(p);
                    } else if (depth > 0 && depth <= 2 && tag.equals("text") && open.get(depth - 1).title.isEmpty()) {
                        open.get(depth - 1).title = p.nextText().trim();
                    }
                } else if (p.getEventType() == XmlPullParser.END_TAG && inToc) {
                    if (tag.equals(entryTag)) depth--;
                    if (tag.equals("nav") || tag.equals("navMap")) inToc = false;
                }
            }
        }
        return chapters;
    }

    /** The text inside the current element, its child elements' text included. */
    private static String text(XmlPullParser p) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int depth = 1; depth > 0; ) {
            int event = p.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
            else if (event == XmlPullParser.TEXT) text.append(p.getText());
        }
        return text.toString().trim();
    }
}
