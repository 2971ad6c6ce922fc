/*
 * Edits the book list saved in preferences for the default tab. removeBookFromTabs loads that list
 * under a key made from BOOKLIST_TAG_TABS plus the tab title, removes the book and saves the list
 * back for the same user.
 */
package app.booklist;

import android.content.Context;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

import app.booklist.tabs.BooklistTabsFragment;
import model.Book;
import app.resources.R;
import session.UserSession;
import app.util.PreferenceHelper;

public class BookTabs {

    public static BooklistTabsFragment.TabInfo defaultTab(Context context) {
        // Tab id 999 with a localized title. The preference key uses this title, so a different
        // language reads a different stored list.
        return new BooklistTabsFragment.TabInfo(999,
                context.getResources().getString(R.Strings.defaultTabTitle));
    }

    public static void removeBookFromTabs(Context context, UserSession session, Book book) {
        // Always remove the book from the default tab
        BooklistTabsFragment.TabInfo info = BookTabs.defaultTab(context);
        ArrayList<Book> books = PreferenceHelper.<ArrayList<Book>>getList(context,
                new TypeToken<ArrayList<Book>>() {},
                "BOOKLIST_TAG_TABS" + info.title, session.userId);
        // A missing list is treated as empty, so an empty list is saved back.
        if (books == null)
            books = new ArrayList<Book>();

        // Matches with Book.equals, removing the first equal entry. Deserialized copies match only
        // if Book defines equals to compare content.
        books.remove(book);
        PreferenceHelper.putList(context, books, "BOOKLIST_TAG_TABS" + info.title, session.userId);
    }
}
