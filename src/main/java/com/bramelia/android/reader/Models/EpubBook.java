/*
 * Opens an unpacked EPUB folder and answers reader queries about it. The constructor validates the
 * folder, finds the OPF through META-INF/container.xml, parses the package, resolves display
 * options, reads the nav (decrypting it first when a version 3 nav parses to nothing and a book
 * key exists), and builds a flat page-segment list for reflowable books. Chapter indexes are spine
 * positions, mapped to files through manifest ids. Per-user settings, highlights, bookmarks and
 * the last position live in preferences under the user id plus getStorageSuffix(). One-line
 * aliases near the end forward other names to these members.
 */
package com.bramelia.android.reader.Models;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;

import app.resources.BoolRes;
import app.util.PreferenceHelper;
import model.Book;
import session.UserSession;
import crypto.BookFileUtils;
import epub.EpubXmlParser;
import epub.NavParser;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

public class EpubBook {
    /**
     * Set once in the constructor; the layout, orientation and spread checks read it.
     */
    public final DisplayOptions displayOptions;
    public final File opfFile;
    public final PackageDocument packageDocument;
    /**
     * Empty when the nav file does not exist.
     */
    public final ArrayList<Chapter> navItems;
    /**
     * Null when the book is built from a bare path; id, title and storage suffix then come from
     * the package metadata, and there is no book key.
     */
    @Nullable
    public Book source;
    public File folder;
    private final Context context;
    private final UserSession session;
    /**
     * Set as a side effect of readDisplayOptions; it decides whether the OPF values or the iBooks
     * options file are used.
     */
    boolean hasRendition = false;
    /**
     * Filled only for reflowable books. It stays empty when the book is pre-paginated, so
     * indexOfChapter then throws for every chapter.
     */
    private final ArrayList<PageSegment> segments = new ArrayList<>();

    /**
     * Estimates pages as file bytes / 2048, rounded up. For example, 5000 bytes gives 2.44, which
     * rounds up to 3; an empty or missing file has length 0 and gives 0 pages.
     */
    private int pageCountOf(File file) {
        return (int) Math.ceil(file.length() / 2048F);
    }

    /**
     * Delegates with the Book's file path, so source must be non-null here.
     */
    public EpubBook(Context context, @NonNull Book source, UserSession session) throws Exception {
        this(context, source.getFile().getAbsolutePath(), session, source);
    }

    /**
     * OPF rendition metadata takes priority over the iBooks display-options file. Finding any one
     * of the three properties sets hasRendition, and the others keep the defaults reflowable, auto
     * and auto. The value is the meta group's, and a later match overwrites an earlier one.
     */
    private DisplayOptions readDisplayOptions(File root) {
        String renditionLayout = "reflowable";
        String renditionOrientation = "auto";
        String renditionSpread = "auto";
        for (int i = 0; i < packageDocument.metadata.metaGroups.size(); i++) {
            MetaGroup metaGroup = packageDocument.metadata.metaGroups.get(i);
            for (int j = 0; j < metaGroup.properties.size(); j++) {
                MetaProperty metaProperty = metaGroup.properties.get(j);
                if (metaProperty.name.equalsIgnoreCase("rendition:layout")) {
                    hasRendition = true;
                    renditionLayout = metaGroup.value;
                }
                if (metaProperty.name.equalsIgnoreCase("rendition:orientation")) {
                    hasRendition = true;
                    renditionOrientation = metaGroup.value;
                }
                if (metaProperty.name.equalsIgnoreCase("rendition:spread")) {
                    hasRendition = true;
                    renditionSpread = metaGroup.value;
                }
            }
        }
        if (hasRendition) {
            return new DisplayOptions(renditionLayout, renditionOrientation, renditionSpread);
        }
        return EpubXmlParser.parseDisplayOptions(new File(root.getAbsolutePath() + File.separator + "META-INF", "com.apple.ibooks.display-options.xml"));
    }

    /**
     * Each check throws a numbered Exception before any parsing: 101 when the path is missing, 102
     * when it is a file, 103 when there is no container.xml, 104 when the OPF named by the
     * container is absent.
     */
    public EpubBook(Context context, String path, UserSession session, @Nullable Book source) throws Exception {
        this.context = context;
        this.session = session;
        this.source = source;
        folder = new File(path);
        if (!folder.exists()) {
            throw new Exception("Error 101: file not found.");
        }
        if (folder.isFile()) {
            throw new Exception("Error 102: file is not folder.");
        }
        File container = new File(folder.getAbsolutePath() + File.separator + "META-INF", "container.xml");
        if (!container.exists()) {
            throw new Exception("Error 103: not an epub format. container.xml is missing");
        }
        String relativeOpfPath = EpubXmlParser.readOpfPath(container);
        // The OPF path is relative to the book folder; the nav and chapter files are later
        // resolved against the OPF's own folder.
        opfFile = new File(folder.getAbsolutePath() + File.separator + relativeOpfPath);
        if (!opfFile.exists()) {
            throw new Exception("Error 104: opf is missing");
        }
        // The package must be assigned before readDisplayOptions, which walks its meta groups, and
        // before isPrePaginated below.
        packageDocument = new EpubXmlParser().parsePackage(opfFile);
        displayOptions = readDisplayOptions(folder);
        File toc = new File(opfFile.getParentFile(), packageDocument.navPath);
        System.out.println("Book details version : " + packageDocument.version);
        // A missing nav leaves navItems empty rather than failing the open.
        if (
                !toc.exists()
        ) navItems = new ArrayList<>();
        else {
            // a nav that cannot be read as plain text is decrypted with the book key first
            if(
                packageDocument.version >= 3.0 && getBookKey(context ,session ) != null && isNavEmpty(toc)
            ) navItems = new NavParser().parseNav(BookFileUtils.decryptFile(context ,toc ,getBookKey(context ,session), session.encryptKey), packageDocument.version);
            else navItems = new NavParser().parseNav(toc, packageDocument.version);
        }
        // Pre-paginated books skip this step, so getSegments stays empty for them.
        if (!isPrePaginated()) {
            buildSegments();
        }
    }

    /**
     * Adds one PageSegment per estimated page of each spine file, in spine order. Each segment
     * holds the page's start fraction within its chapter, the chapter index, the 1-based page
     * number, the chapter's page count and the total chapter count. For example, a 3-page chapter
     * yields fractions 0, 0.333 and 0.667. A file estimated at 0 pages adds no segment, and a
     * spine idref with no manifest item throws.
     */
    private void buildSegments() throws Exception {
        int chapterCount = getChapterCount();
        for (int chapterIndex = 0; chapterIndex < chapterCount; chapterIndex++) {
            File file = getChapterFile(chapterIndex);
            float chapterPageCount = pageCountOf(file);
            for (int pageIndex = 0; pageIndex < chapterPageCount; pageIndex++) {
                float chapterProgress = (float) pageIndex / (float) chapterPageCount;
                segments.add(new PageSegment(chapterProgress, chapterIndex, (pageIndex + 1), (int) chapterPageCount, chapterCount));
            }
        }
        // Right-to-left books reverse the whole list, so index 0 is the last page of the last
        // chapter. A search by chapter then meets that chapter's last page first.
        if (isRightToLeft()) {
            System.out.println("THE BOOK IS RTL");
            Collections.reverse(segments);
        } else System.out.println("THE BOOK IS LTR");
    }

    /**
     * True when the nav parses to no chapters or the parse throws. The exception is printed and
     * swallowed so that the constructor can try the decrypted copy instead.
     */
    private boolean isNavEmpty(File file){
        ArrayList<Chapter> chapters = null;
        try {
            chapters = new NavParser().parseNav(file, packageDocument.version);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return chapters == null || chapters.size() < 1;
    }

    public int getThemeSetting(Context context, String userId) {
        int theme = PreferenceHelper.getInt(context, "TAG_FONTSETTING_THEME", userId + getStorageSuffix());
        if (theme == 0) {
            // Blank by default
            theme = FontSettings.THEME_BLANK;
        }
        return theme;
    }

    /**
     * Never returns null: a missing list becomes a fresh empty list, which is not stored until
     * saveHighlights is called.
     */
    public ArrayList<Highlight> getHighlights(Context context, String userId) {
        ArrayList<Highlight> response = PreferenceHelper.getList(context, new TypeToken<ArrayList<Highlight>>() {
                }, "TAG_HIGHLIGHT", userId + getStorageSuffix());
        if (response == null) {
            response = new ArrayList<>();
        }
        return response;
    }

    public int getLastVisitedPage(Context context, String userId) {
        return PreferenceHelper.getInt(context, "TAG_LASTVISTEDPAGE", userId + getStorageSuffix());
    }

    public float getLastVisitedPageInChapter(Context context, String userId) {
        return PreferenceHelper.getFloat(context, "TAG_LASTVISTEDPAGE_INCHAPTER", userId + getStorageSuffix());
    }

    /**
     * Replaces the whole stored list under the same key and suffix that getBookmarks reads.
     */
    public void saveBookmarks(Context context, String userId, ArrayList<Bookmark> list) {
        PreferenceHelper.putList(context, list, "TAG_BOOKMARKS", userId + getStorageSuffix());
    }

    public void saveFontAlign(Context context, String userId, int align) {
        PreferenceHelper.putInt(context, align, "TAG_FONTSETTING_ALIGN", userId + getStorageSuffix());
    }

    public void saveFontFace(Context context, String userId, int face) {
        PreferenceHelper.putInt(context, face, "TAG_FONTSETTING_FACE", userId + getStorageSuffix());
    }

    public void saveFontSize(Context context, String userId, int size) {
        PreferenceHelper.putInt(context, size, "TAG_FONTSETTING_SIZE", userId + getStorageSuffix());
    }

    public void saveFontSpace(Context context, String userId, float space) {
        PreferenceHelper.putFloat(context, space, "TAG_FONTSETTING_SPACE", userId + getStorageSuffix());
    }

    public void saveFontTheme(Context context, String userId, int theme) {
        PreferenceHelper.putInt(context, theme,"TAG_FONTSETTING_THEME", userId + getStorageSuffix());
    }

    public void saveHighlights(Context context, String userId, ArrayList<Highlight> highlights) {
        PreferenceHelper.putList(context, highlights, "TAG_HIGHLIGHT", userId + getStorageSuffix());
    }

    public void saveLastVisitedPage(Context context, String userId, int pos) {
        PreferenceHelper.putInt(context, pos, "TAG_LASTVISTEDPAGE", userId + getStorageSuffix());
    }

    public void saveLastVisitedPageInChapter(Context context, String userId, float percent) {
        PreferenceHelper.putFloat(context, percent, "TAG_LASTVISTEDPAGE_INCHAPTER", userId + getStorageSuffix());
    }

    /**
     * Returns the segment position of the first segment tagged with this chapter: in left-to-right
     * order that is the chapter's first page, and after the RTL reversal it is the last. For
     * example, with chapters of 3 and 2 pages in left-to-right order, chapter 1 gives 3. It throws
     * when the chapter has no segment, including every chapter of a pre-paginated book.
     */
    public int indexOfChapter(int chapterIndex) throws Exception {
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).chapterIndex == chapterIndex) {
                return i;
            }
        }
        throw new Exception("chapter not found");
    }

    public String getBookId(){
        if (source != null)
             return source.getId();
        return packageDocument.metadata.identifier;
    }

    /**
     * Null without a source; the constructor and getSpineFile treat null as "read the file as
     * stored".
     */
    public String getBookKey(Context context, UserSession userSession) {
        if (source != null)
            return source.getKey(context, userSession);
        return null;
    }

    /**
     * Matches the spine entry's idref against manifest ids, ignoring case, and resolves the
     * URL-decoded href against the OPF folder, so "Text/ch%201.xhtml" becomes Text/ch 1.xhtml.
     * With a non-empty manifest, an index outside the spine throws IndexOutOfBoundsException; an
     * idref with no match throws "chapter not found".
     */
    public File getChapterFile(int chapterIndex) throws Exception {
        for (int i = 0; i < packageDocument.manifest.size(); i++) {
            ManifestItem manifestItem = packageDocument.manifest.get(i);
            if (manifestItem.id.equalsIgnoreCase(packageDocument.spine.get(chapterIndex).idref)) {
                return new File(opfFile.getParentFile(), URLDecoder.decode(manifestItem.href, "UTF-8"));
            }
        }
        throw new Exception("chapter not found");
    }

    /**
     * Compares file names only: the fragment after # and any directories are dropped from both the
     * link and each manifest href, so "../Text/ch2.xhtml#p4" matches "Text/ch2.xhtml". The first
     * manifest item with that name wins, and its id is then looked up in the spine. Hrefs are
     * compared as written, without URL decoding.
     */
    public int findChapterIndex(String href) throws Exception {
        String chapterHref = new File(href.split("#")[0]).getName();
        ManifestItem matchedManifestItem = null;
        for (int i = 0; i < packageDocument.manifest.size(); i++) {
            ManifestItem manifestItem = packageDocument.manifest.get(i);
            String manifestHref = new File(manifestItem.href.split("#")[0]).getName();
            if (chapterHref.equalsIgnoreCase(manifestHref)) {
                matchedManifestItem = manifestItem;
                break;
            }
        }
        if (matchedManifestItem != null) for (int i = 0; i < packageDocument.spine.size(); i++) {
            if (matchedManifestItem.id.equalsIgnoreCase(packageDocument.spine.get(i).idref)) {
                return i;
            }
        }
        throw new Exception("chapter not found");
    }

    public int getChapterCount() {
        return packageDocument.spine.size();
    }

    public FontSettings getFontSettings(Context context, String userId) {
        return new FontSettings(getFontFace(context, userId), getFontAlign(context, userId), getFontSize(context, userId), getThemeSetting(context, userId), getFontSpace(context, userId));
    }

    /**
     * Every preference key appends this value to the user id. When it is null, string
     * concatenation appends the text "null", so all such books share one stored set per user.
     */
    public String getStorageSuffix(){
        if (source != null) return source.getKeySuffix();
        else if(packageDocument.metadata.fallbackId != null) {
            return packageDocument.metadata.fallbackId;
        } else return null;
    }

    /**
     * Returns 1 for portrait, 2 for landscape and 0 for anything else; the force_portrait resource
     * overrides the book's own option.
     */
    public int getOrientationLock(Context context) {
        if (context.getResources().getBoolean(BoolRes.force_portrait)) {
            return 1;
        } else {
            if (displayOptions.orientation.equalsIgnoreCase("landscape")) {
                return 2;
            } else if (displayOptions.orientation.equalsIgnoreCase("portrait")) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Maps the spread option to 0 for "none", 1 for landscape, 2 for portrait, 3 for both and 4
     * for any other value. The force_portrait resource or a fixed-layout source also gives 0. For
     * example, the default "auto" on a reflowable book without force_portrait gives 4.
     */
    public int getSpreadMode(Context context) {
        if (displayOptions.spread.equalsIgnoreCase("none")) {
            return 0;
        }
        if (context.getResources().getBoolean(BoolRes.force_portrait) || isFixedSource()) {
            return 0;
        } else {
            if (displayOptions.spread.equalsIgnoreCase("landscape")) {
                return 1;
            } else if (displayOptions.spread.equalsIgnoreCase("portrait")) {
                return 2;
            } else if (displayOptions.spread.equalsIgnoreCase("both")) {
                return 3;
            } else {
                return 4;
            }
        }
    }

    /**
     * Returns the live list held by this object, not a copy.
     */
    public ArrayList<PageSegment> getSegments() {
        return segments;
    }

    public ArrayList<Chapter> getNavItems() {
        return navItems;
    }

    public String getTitle(){
        if (source != null)
            return source.getTitle();
        return packageDocument.metadata.title;
    }

    /**
     * Uses the same estimate as buildSegments but falls back to 1 when the chapter file cannot be
     * resolved; a resolved empty file still gives 0.
     */
    public int getChapterPageCount(int chapterIndex) {
        int pageCount = 1;
        try {
            pageCount = pageCountOf(getChapterFile(chapterIndex));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pageCount;
    }

    public boolean isFixedSource() {
        return source != null && source.isFixedLayout();
    }

    /**
     * A fixed-layout flag on the source Book makes the book pre-paginated whatever its layout
     * option says.
     */
    public boolean isPrePaginated() {
        return isFixedSource() || displayOptions.layout.equalsIgnoreCase("pre-paginated");
    }

    public boolean isRightToLeft() {
        return packageDocument.direction != null && packageDocument.direction.equalsIgnoreCase("rtl");
    }

    /**
     * Never returns null: a missing stored list reads as a new empty list.
     */
    public ArrayList<Bookmark> getBookmarks(Context context, String userId) {
        ArrayList<Bookmark> response = PreferenceHelper.getList(context, new TypeToken<ArrayList<Bookmark>>() {
        },"TAG_BOOKMARKS", userId +  getStorageSuffix());
        if (response == null) {
            response = new ArrayList<>();
        }
        return response;
    }

    public int getFontAlign(Context context, String userId) {
        int align = PreferenceHelper.getInt(context, "TAG_FONTSETTING_ALIGN", userId + getStorageSuffix());
        if(align == 0){
            // Blank by default
            align = FontSettings.ALIGN_BLANK;
        }
        return align;
    }

    public int getFontFace(Context context, String userId) {
        int face = PreferenceHelper.getInt(context, "TAG_FONTSETTING_FACE", userId + getStorageSuffix());
        if(face == 0){
            // Blank by default
            face = FontSettings.FACE_BLANK;
        }
        return face;
    }

    /**
     * A stored or unset 0 is replaced with 100, so a size of 0 can never be read back.
     */
    public int getFontSize(Context context, String userId) {
        int size = PreferenceHelper.getInt(context, "TAG_FONTSETTING_SIZE", userId + getStorageSuffix());
        if(size == 0){
            size = 100;
        }
        return size;
    }

    /**
     * 0 becomes 0.5. FontSettings.getSpaceCss treats that like any value under 1 and emits no
     * spacing.
     */
    public float getFontSpace(Context context, String userId) {
        float space = PreferenceHelper.getFloat(context, "TAG_FONTSETTING_SPACE", userId + getStorageSuffix());
        if(space == 0f){
            space = 0.5f;
        }
        return space;
    }

    // The names the reader's pages, lists and dialogs use for the members above.
    public int getPageCount() { return getChapterCount(); }
    public int getPageCount(int chapterIndex) { return getChapterPageCount(chapterIndex); }
    public int getSpineCount() { return getChapterCount(); }
    public File getPageFile(int chapterIndex) throws Exception { return getChapterFile(chapterIndex); }
    public int getPageIndex(String href) throws Exception { return findChapterIndex(href); }
    public int getPageIndexForLink(String href) throws Exception { return findChapterIndex(href); }
    public int getSpineIndex(String href) throws Exception { return findChapterIndex(href); }
    /**
     * Same segment index as indexOfChapter, so it throws for every chapter of a pre-paginated
     * book.
     */
    public int getPageOffset(int chapterIndex) throws Exception { return indexOfChapter(chapterIndex); }
    public ArrayList<Chapter> getChapters() { return getNavItems(); }
    public boolean isReflowable() { return !isPrePaginated(); }
    public boolean isFixedLayout() { return isFixedSource(); }
    /** Pre-paginated pages are shown in frames (one per page of a spread). */
    public boolean hasFrames() { return isPrePaginated(); }
    public boolean isSingleFrame() { return isReflowable(); }
    public int getFontFamily(Context context, String userId) { return getFontFace(context, userId); }
    public int getAlignment(Context context, String userId) { return getFontAlign(context, userId); }
    public int getFontScalePercent(Context context, String userId) { return getFontSize(context, userId); }
    public float getLineSpacing(Context context, String userId) { return getFontSpace(context, userId); }
    public int getThemeIndex(Context context, String userId) { return getThemeSetting(context, userId); }
    public void setFontFamily(Context context, String userId, int face) { saveFontFace(context, userId, face); }
    public void setAlignment(Context context, String userId, int align) { saveFontAlign(context, userId, align); }
    public void setFontScalePercent(Context context, String userId, int size) { saveFontSize(context, userId, size); }
    public void setLineSpacing(Context context, String userId, float space) { saveFontSpace(context, userId, space); }
    public void setThemeIndex(Context context, String userId, int theme) { saveFontTheme(context, userId, theme); }

    /** Spine files are stored encrypted: the search reads their plain copy. */
    public File getSpineFile(int chapterIndex) throws Exception {
        File file = getChapterFile(chapterIndex);
        String bookKey = getBookKey(context, session);
        // Without a book key the stored file is returned as is. Otherwise it is decrypted with the
        // book key and the session's encrypt key, as the constructor does for an empty nav.
        return bookKey == null ? file : BookFileUtils.decryptFile(context, file, bookKey, session.encryptKey);
    }
}
