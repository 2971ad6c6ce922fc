package storeserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import api.ApiClient;
import api.ApiService;
import api.BookApi;
import app.util.HttpPostTask;
import com.bramelia.android.audio.Model.Sections;
import crypto.BookFileUtils;
import model.Book;
import model.PromoResponse;
import model.Review;
import okhttp3.MultipartBody;
import session.UserSession;
import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreServerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        Store.ensureStarted();
    }

    private static String post(String url, String body) {
        return HttpPostTask.sendHttpPost(url, body, null).body;
    }

    private static UserSession session(String username, String password) throws Exception {
        JSONObject json = new JSONObject(Store.login(username, password));
        return new UserSession(json.getString("id"), password, username, json.getString("contact_no"), json.getString("email"),
                json.getString("encrypt_key"), json.getString("login_key"), json.getString("fullname"), null, new ArrayList<>(),
                Boolean.parseBoolean(json.getString("subscribed")), false, 0);
    }

    private List<Book> library(UserSession user) throws Exception {
        JSONArray items = new JSONArray(post("https://apiv2.bookshelf.example/legacy/get_library_synopsis",
                "user_id=" + user.userId + "&login_key=" + user.loginKey + "&offset=0&maxrows=9999"));
        List<Book> books = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            books.add(new Book(context, user, items.getJSONObject(i)));
        }
        return books;
    }

    @Test
    public void loginAcceptsOnlyTheRightPasswordOfAnActiveAccount() throws Exception {
        assertTrue(Store.login("alice", "wrong").contains("Username or Password"));
        assertTrue(Store.login("carol", "quiet-reader").contains("deactivate"));
        JSONObject alice = new JSONObject(Store.login("alice", "lantern42"));
        assertEquals("1001", alice.getString("id"));
        assertEquals("true", alice.getString("subscribed"));
        assertEquals("false", new JSONObject(Store.login("bob", "harbour7")).getString("subscribed"));
        assertEquals("false", post("https://api.ebookhub.example/index.php/api2/login_check", "username=alice&password=nope"));
    }

    @Test
    public void libraryListHoldsWhatTheUserMayReadOrPreview() throws Exception {
        List<Book> alice = library(session("alice", "lantern42"));
        assertEquals(4, alice.size());
        assertFalse(alice.get(2).isPreview());

        List<Book> bob = library(session("bob", "harbour7"));
        assertFalse(bob.contains(alice.get(0)));
        Book atlas = bob.get(bob.indexOf(alice.get(2)));
        assertTrue(atlas.isPreview());
        assertEquals("1", atlas.getPreviewPageLimit());
        assertTrue(bob.get(bob.indexOf(alice.get(3))).isPurchased());
        assertEquals("invalid", post("https://apiv2.bookshelf.example/legacy/get_library_synopsis", "user_id=1002&login_key=x"));
    }

    @Test
    public void downloadedChapterDecryptsToTheOriginal() throws Exception {
        UserSession alice = session("alice", "lantern42");
        HttpPostTask.Response link = HttpPostTask.sendHttpPost("https://apiv2.ebookstore.example/legacy/book/download/",
                "username=alice&book_id=101&login_key=" + alice.loginKey, "Book-Key");
        File original = new File(Store.dataDir(), "books/101/OEBPS/chapter1.xhtml");
        File chapter = new File(context.getCacheDir(), "chapter1.xhtml");
        try (InputStream in = new URL(link.body).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("OEBPS/chapter1.xhtml")) {
                    Files.write(chapter.toPath(), zip.readAllBytes());
                }
            }
        }
        byte[] sent = Files.readAllBytes(chapter.toPath());
        assertFalse(new String(sent, "ISO-8859-1").contains("quartermaster"));
        File plain = BookFileUtils.decryptFile(context, chapter, link.header, alice.encryptKey);
        assertEquals(new File(context.getFilesDir(), "chapter1.xhtml"), plain);
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(plain.toPath()));

        UserSession bob = session("bob", "harbour7");
        assertTrue(post("https://apiv2.ebookstore.example/legacy/book/download/", "username=bob&book_id=101&login_key="
                + bob.loginKey).contains("not available"));
    }

    @Test
    public void audiobookChaptersAreListedAndDecrypt() throws Exception {
        UserSession alice = session("alice", "lantern42");
        String bookKey = HttpPostTask.sendHttpPost("https://apiv2.ebookstore.example/legacy/book/download/",
                "username=alice&book_id=104&login_key=" + alice.loginKey, "Book-Key").header;
        String base = ApiClient.baseUrl;
        ApiClient.baseUrl = "https://apiv2.ebookstore.example/legacy/book/download/";
        String sectionsUrl = ApiClient.getInstance().create(BookApi.class)
                .getAudioBookList("alice", "104", alice.loginKey, "sig").execute().body().string();
        ApiClient.baseUrl = base;
        List<Sections> sections = ApiClient.getHostInstance().create(BookApi.class).getSectionList(sectionsUrl).execute().body().getSections();
        assertEquals("Wind in the Palms", sections.get(1).getTitle());
        assertEquals(750, sections.get(1).getDuration());
        File chapter = new File(context.getCacheDir(), sections.get(1).getFiles().getAudioPath());
        try (InputStream in = new URL(sections.get(1).getFiles().getRemotePath()).openStream()) {
            Files.write(chapter.toPath(), in.readAllBytes());
        }
        File plain = BookFileUtils.decrypt(context, "104", chapter, bookKey, alice.encryptKey);
        assertEquals(new File(context.getFilesDir(), "audio/104/ch2.wav"), plain);
        assertArrayEquals(Files.readAllBytes(new File(Store.dataDir(), "books/104/ch2.wav").toPath()), Files.readAllBytes(plain.toPath()));
    }

    @Test
    public void signedUpUsersReviewIsReadBackOnce() throws Exception {
        String email = "reader" + System.nanoTime() + "@mail.example";
        assertTrue(post("https://apiv2.ebookhub.example/legacy/register", "username=" + email + "&email=" + email
                + "&password=pages&fullname=New+Reader&contact_no=1").contains("success"));
        String send = "book_id=102&user_id=" + session(email, "pages").userId + "&star=4.0&title=Handy&content=Kept+it.";
        assertEquals("success", post("https://api.ebookstore.example/index.php/api/send_review", send));
        JSONArray reviews = new JSONArray(post("https://api.ebookstore.example/index.php/api/get_reviews", "book_id=102"));
        Review review = new Review(reviews.getJSONObject(reviews.length() - 1));
        assertEquals("New Reader", review.getReviewerName());
        assertEquals(4f, review.getRating(), 0f);
        assertTrue(post("https://api.ebookstore.example/index.php/api/send_review", send).contains("already reviewed"));
    }

    @Test
    public void retrofitClientsGetTokenAndCurrentPromotions() throws Exception {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        String key = session("alice", "lantern42").loginKey;
        assertNotEquals("", api.login(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_key", key).build()).execute().body().getToken());
        assertEquals("", api.login(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_key", "unknown").build()).execute().body().getToken());
        PromoResponse promos = api.getPromotions().execute().body();
        assertEquals(1, promos.getPromos().size());
        assertEquals("https://images.example/promos/monsoon.png", promos.getPromos().get(0).getImageUrl());
    }
}
