package model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

import app.util.AppUtils;
import app.util.PreferenceHelper;
import session.UserSession;

/**
 * A book of the store's lists (get_library_synopsis, tabdata, editors_choice, beacon). Travels as
 * JSON (Gson) and as Serializable in extras, so it holds plain fields only; its local file and cover
 * paths are fixed when it is built from the list item.
 */
public class Book implements Serializable {
    private String id;
    private String title;
    private String author;
    private String user;
    private String year;
    private String code;
    private String publisher;
    private String subject;
    private String synopsis;
    private String tags;
    private String section;
    private String coverPath;
    private String subscriptionType;
    private String libraryId;
    private String uuid;
    private String category;
    private String previewPageLimit;
    private boolean purchased;
    private boolean free;
    private boolean extractable;
    private String filePath;
    private String coverFilePath;
    private String coverUrl;
    private String trackingTag;
    private String subtitle;
    private boolean featured;
    private boolean tagged;
    private boolean preview;

    public Book(String id, String title, String author, String user, String year, String code, String publisher,
                String subject, String synopsis, String tags, String section, String coverPath, String subscriptionType,
                String libraryId, String uuid, String category, String previewPageLimit, boolean purchased,
                boolean free, boolean extractable, String filePath, String coverFilePath) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.user = user;
        this.year = year;
        this.code = code;
        this.publisher = publisher;
        this.subject = subject;
        this.synopsis = synopsis;
        this.tags = tags;
        this.section = section;
        this.coverPath = coverPath;
        this.coverUrl = coverPath;
        this.subscriptionType = subscriptionType;
        this.libraryId = libraryId;
        this.uuid = uuid;
        this.category = category;
        this.previewPageLimit = previewPageLimit;
        this.purchased = purchased;
        this.free = free;
        this.extractable = extractable;
        this.filePath = filePath;
        this.coverFilePath = coverFilePath;
    }

    /** One item of the store's lists; JSON null values become the text "null". */
    public Book(Context context, UserSession session, JSONObject json) throws JSONException {
        this(json.getString("book_id"), json.optString("title"), json.optString("author"), json.optString("user"),
                json.optString("year"), json.optString("code"), json.optString("publisher"), json.optString("subject"),
                json.optString("synopsis"), json.optString("tags"), json.optString("section"), json.optString("cover"),
                json.optString("subscription_type"), json.optString("library_id"), json.optString("uuid"),
                json.optString("format"), json.optString("preview_page_limit", "0"), json.optBoolean("purchased"),
                json.optBoolean("free"), json.optBoolean("extractable"), null, null);
        File storage = AppUtils.getStorageDir(context);
        filePath = new File(storage, session.userId + File.separator + id).getPath();
        coverFilePath = new File(storage, "covers" + File.separator + id).getPath();
        trackingTag = json.optString("tracking_tag");
        subtitle = json.optString("subtitle");
        featured = json.optBoolean("featured");
        tagged = json.optBoolean("tagged");
        preview = json.optBoolean("preview");
    }

    /** The Book-Key that the download stored for this book and user, or null before a download. */
    public String getKey(Context context, UserSession session) {
        return PreferenceHelper.getStringWithSuffix(context, id, session.userId + id);
    }

    /**
     * Null for a book kept as one file; for a folder of page files listed by metadata.json, the key
     * that opens them.
     */
    public String prepare(Context context, UserSession session) {
        return new File(getFile(), "metadata.json").isFile() ? getKey(context, session) : null;
    }

    public String getId() {
        return id;
    }

    public String getBookId() {
        return id;
    }

    /** Told apart from other books' stored reader settings by this. */
    public String getKeySuffix() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public String getUser() {
        return user;
    }

    public String getYear() {
        return year;
    }

    public String getCode() {
        return code;
    }

    public String getPublisher() {
        return publisher;
    }

    /** A language code (see the label/code string arrays). */
    public String getSubject() {
        return subject;
    }

    /** HTML. */
    public String getSynopsis() {
        return synopsis;
    }

    public String getDescription() {
        return synopsis == null ? null : synopsis.replaceAll("<[^>]*>", "").trim();
    }

    /** Text such as ["Fiction","Kids"]. */
    public String getTags() {
        return tags;
    }

    public String getSection() {
        return section;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isTagged() {
        return tagged;
    }

    /** "epub", "pdf" or "audio". */
    public String getCategory() {
        return category;
    }

    public String getTrackingTag() {
        return trackingTag;
    }

    public boolean isAudio() {
        return "audio".equals(category);
    }

    public boolean isAudioBook() {
        return isAudio();
    }

    /** A zip package (EPUB, PDF page folder) whose files are encrypted one by one. */
    public boolean isExtractable() {
        return extractable;
    }

    /** The store marks no book fixed-layout: an EPUB's own display options give its layout. */
    public boolean isFixedLayout() {
        return false;
    }

    /** The user may read only the first getPreviewPageLimit() pages. */
    public boolean isPreview() {
        return preview;
    }

    public String getPreviewPageLimit() {
        return previewPageLimit;
    }

    /** "1" subscription, "2" premium subscription, "false" none. */
    public String getSubscriptionType() {
        return subscriptionType;
    }

    /** The lending library's id, or the text "null" for a store book. */
    public String getLibraryId() {
        return libraryId;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isFree() {
        return free;
    }

    /** The downloaded book: a file, or the folder it was unpacked into. */
    public File getFile() {
        return new File(filePath);
    }

    public File getCoverFile() {
        return new File(coverFilePath);
    }

    public File getImageFile() {
        return getCoverFile();
    }

    /** The cover image's URL. */
    public String getCoverPath() {
        return coverPath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Book && String.valueOf(id).equals(String.valueOf(((Book) other).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }
}
