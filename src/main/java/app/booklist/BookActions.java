package app.booklist;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import com.bramelia.android.audio.Activity.AudioBookChapListActivity;
import com.bramelia.android.booklist.Activties.BookIistInfoActivity;
import com.bramelia.android.booklist.Activties.P2PShareReceiveActivity;
import com.bramelia.android.booklist.Activties.P2PShareSendActivity;
import com.bramelia.android.booklist.Activties.ReviewActivity;
import com.bramelia.android.booklist.Services.BookDownloadService;
import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bramelia.android.reader.Activities.ReadingPdfActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.resources.Strings;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import model.Book;
import session.UserSession;

/**
 * What the screens do with a book: open it (in its reader once downloaded, else download it), show
 * its info and reviews, and its menu. Every screen started here gets the extras of the screen that
 * starts it, so the session travels on under the key it came with.
 */
public class BookActions {

    /** Called after an action that may change a book's state or the lists. */
    public interface Callback {
        void onComplete();
    }

    /** The request code of the review screen; the info screen reloads its reviews on it. */
    public static final int REVIEW_REQUEST = 1223;

    private static final int MENU_INFO = 1;
    private static final int MENU_REVIEW = 2;
    private static final int MENU_SHARE = 3;
    private static final int MENU_RECEIVE = 4;
    private static final int MENU_CANCEL = 5;
    private static final int MENU_DELETE = 6;

    private final Activity activity;
    private final UserSession session;
    private final Callback callback;
    private final Gson gson = new Gson();

    public BookActions(Activity activity, UserSession session, Callback callback) {
        this.activity = activity;
        this.session = session;
        this.callback = callback;
    }

    /**
     * The book goes to the front of the user's recents. A downloaded book opens in the reader of its
     * format; a book not yet here starts downloading (BookDownloadService), and one already
     * downloading is left to it.
     */
    public void openBook(Book book, View view) {
        ArrayList<Book> recents = loadRecents();
        recents.remove(book);
        recents.add(0, book);
        PreferenceHelper.putList(activity, recents, "BOOKLIST_TAG_RECENTS", session.userId);
        int state = BookDownloadService.checkBookStatus(activity, session.userId, book.getId());
        if (state == 2 && book.getFile().exists()) {
            boolean locked = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).isInLockTaskMode();
            activity.startActivity(screen(readerOf(book))
                    .putExtra(ReaderActivity.BOOK_EXTRA, gson.toJson(book))
                    .putExtra(ReaderActivity.USER_EXTRA, gson.toJson(session))
                    .putExtra(ReaderActivity.LOCKDOWN_EXTRA, locked));
        } else if (state != 1) {
            activity.startService(screen(BookDownloadService.class).putExtra("TAG_BOOK", gson.toJson(book)));
        }
        complete();
    }

    private static Class<?> readerOf(Book book) {
        if (book.isAudio()) {
            return AudioBookChapListActivity.class;
        }
        return "pdf".equalsIgnoreCase(book.getCategory()) ? ReadingPdfActivity.class : ReaderActivity.class;
    }

    public void openBookInfo(Book book, ImageView view) {
        activity.startActivity(info(book));
    }

    /** The info screen in beacon mode: its button registers the book for the beacon's zone. */
    public void openBookInfoWithBeacon(Book book, ImageView view, String uuid) {
        activity.startActivity(info(book).putExtra("BEACON_TAG_UUID", uuid));
    }

    /** The info screen scrolled to its reviews. */
    public void openBookReview(Book book, boolean noModify) {
        activity.startActivity(info(book).putExtra("TAG_GOTOREVIEW", true).putExtra("TAG_NOMODIFY", noModify));
    }

    /**
     * The review screen. With useActivityResult it answers this screen (REVIEW_REQUEST); else it
     * opens the book's reviews when done.
     */
    public void openReview(Book book, boolean useActivityResult, boolean noModify) {
        Intent intent = screen(ReviewActivity.class)
                .putExtra("BOOKLIST_TAG_BOOKLIST_ITEM", gson.toJson(book))
                .putExtra("TAG_USE_ACTIVITY_RESULT", useActivityResult)
                .putExtra("TAG_NOMODIFY", noModify);
        if (useActivityResult) {
            activity.startActivityForResult(intent, REVIEW_REQUEST);
        } else {
            activity.startActivity(intent);
        }
    }

    /** A book of a beacon's zone is got as any other: downloaded, or opened when it is here. */
    public void registerBeacon(Book book, String uuid) {
        openBook(book, null);
    }

    public void showBookMenu(View anchor, Book book) {
        buildBookMenu(anchor, book, false);
    }

    /**
     * The book's menu under anchor: info (left out on the info screen itself), review, and by its
     * download state share and delete, cancel, or receive from a nearby device.
     */
    public void buildBookMenu(View anchor, final Book book, boolean onInfoScreen) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        if (!onInfoScreen) {
            menu.add(Menu.NONE, MENU_INFO, Menu.NONE, Strings.menuBookInfo);
        }
        menu.add(Menu.NONE, MENU_REVIEW, Menu.NONE, Strings.menuReview);
        int state = BookDownloadService.checkBookStatus(activity, session.userId, book.getId());
        if (state == 2) {
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, Strings.menuShare);
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, Strings.menuDelete);
        } else if (state == 1) {
            menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, Strings.menuCancelDownload);
        } else {
            menu.add(Menu.NONE, MENU_RECEIVE, Menu.NONE, Strings.menuReceive);
        }
        popup.setOnMenuItemClickListener(item -> onMenuItem(item.getItemId(), book));
        popup.show();
    }

    private boolean onMenuItem(int itemId, Book book) {
        if (itemId == MENU_INFO) {
            openBookInfo(book, null);
        } else if (itemId == MENU_REVIEW) {
            openReview(book, false, false);
        } else if (itemId == MENU_SHARE) {
            activity.startActivity(screen(P2PShareSendActivity.class).putExtra("BOOKLIST_TAG_BOOKLIST_ITEM", gson.toJson(book)));
        } else if (itemId == MENU_RECEIVE) {
            activity.startActivity(screen(P2PShareReceiveActivity.class).putExtra("BOOKLIST_TAG_BOOKLIST_ITEM", gson.toJson(book)));
        } else if (itemId == MENU_CANCEL) {
            BookDownloadService.cancelDownload(book.getId());
            complete();
        } else if (itemId == MENU_DELETE) {
            AppUtils.deleteRecursively(book.getFile());
            BookDownloadService.updateBookState(activity, 0, session.userId, book.getId());
            BookTabs.removeBookFromTabs(activity, session, book);
            complete();
        }
        return true;
    }

    /** The books this user opened (openBook), the most recent first; empty before one. */
    public ArrayList<Book> loadRecents() {
        ArrayList<Book> books = PreferenceHelper.getList(activity, new TypeToken<ArrayList<Book>>() {},
                "BOOKLIST_TAG_RECENTS", session.userId);
        return books == null ? new ArrayList<Book>() : books;
    }

    private Intent info(Book book) {
        return screen(BookIistInfoActivity.class).putExtra("BOOKLIST_TAG_BOOKLIST_ITEM", gson.toJson(book));
    }

    private Intent screen(Class<?> target) {
        return new Intent(activity, target).putExtras(activity.getIntent());
    }

    private void complete() {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
