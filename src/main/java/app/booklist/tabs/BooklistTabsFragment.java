/*
 * Shows the tabs as pages of a pager linked to a tab bar. While resumed, it fills the activity's
 * booklistListener slot, so each finished library load is stored as tab 0's books and every page
 * is rebuilt. onPause empties the slot. Each tab's list is kept through PreferenceHelper for the
 * id from UserSession.getStoredUserId. saveTabPages writes the list and loadPagesForTab reads it
 * back.
 */
package app.booklist.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.bramelia.android.booklist.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.booklist.BookListLoader;
import app.booklist.BookTabs;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.Strings;
import app.resources.ViewIds;
import app.util.PreferenceHelper;
import model.Book;
import session.UserSession;

/**
 * "My Books": one BooklistFragment page per tab, sorted and filtered as the toolbar menu
 * (BookListLoader's listener) sets. The first tab holds the user's library as last loaded; the
 * user's own tab holds the books picked into it. Each tab's books are kept for the signed-in user
 * under "BOOKLIST_TAG_TABS" + its title.
 */
public class BooklistTabsFragment extends Fragment {

    /**
     * One tab: its id, and the title shown on it, which also names its stored list.
     */
    public static class TabInfo {
        public final int id;
        public final String title;

        public TabInfo(int id, String title) {
            this.id = id;
            this.title = title;
        }

        /** The tabs that list what the server gives: the library. */
        public static List<TabInfo> defaultTabs(Context context) {
            List<TabInfo> tabs = new ArrayList<>();
            tabs.add(BookTabs.defaultTab(context));
            return tabs;
        }
    }

    private BooklistActivity activity;
    private CustomViewPager pager;

    private final BookListLoader.BookListListener libraryListener = new BookListLoader.BookListListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onLoaded(ArrayList<Book> books) {
            showLibrary(books);
        }
    };

    /** The default tabs, then the user's own tab. */
    private static List<TabInfo> tabs(Context context) {
        List<TabInfo> tabs = TabInfo.defaultTabs(context);
        // The own tab comes last, so its position is the count of default tabs, which is 1 with
        // the single default tab.
        tabs.add(new TabInfo(1000, context.getString(Strings.ownTabTitle)));
        return tabs;
    }

    /**
     * tag is a position in tabs(context), not a TabInfo id: 0 is the first default tab and 1 the
     * own tab. A tag past the end throws IndexOutOfBoundsException.
     */
    private static String tabKey(Context context, int tag) {
        return "BOOKLIST_TAG_TABS" + tabs(context).get(tag).title;
    }

    public static void saveTabPages(Context context, ArrayList<Book> books, int tag) {
        // The list is stored under the id kept on the device, the same id loadPagesForTab reads
        // with, so the two sides meet.
        PreferenceHelper.putList(context, books, tabKey(context, tag), UserSession.getStoredUserId(context));
    }

    public static ArrayList<Book> loadPagesForTab(Context context, int tag) {
        ArrayList<Book> books = PreferenceHelper.getList(context, new TypeToken<ArrayList<Book>>() {
        }, tabKey(context, tag), UserSession.getStoredUserId(context));
        // A list never saved reads as empty, not null.
        return books == null ? new ArrayList<Book>() : books;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragmentBooklistTabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (BooklistActivity) getActivity();
        pager = view.findViewById(ViewIds.pager);
        pager.setAdapter(new PagesAdapter());
        ((TabLayout) view.findViewById(ViewIds.tabs)).setupWithViewPager(pager);
        setupToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The books the activity already holds are shown first, covering loads that finished while
        // this fragment was paused. Then the fragment listens for new loads.
        showLibrary(activity.booklistItems);
        activity.booklistListener = libraryListener;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Emptying the slot stops loads that finish while paused from reaching this fragment's
        // pager.
        activity.booklistListener = null;
    }

    private void showLibrary(ArrayList<Book> books) {
        // A null list, when nothing has loaded yet, leaves the stored tab and the pages as they
        // are.
        if (books != null) {
            saveTabPages(activity, books, 0);
            // Because getItemPosition answers POSITION_NONE, this call makes the pager drop every
            // page and build it again through getItem.
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        // The toolbar belongs to the activity, so its items are cleared before this screen's menu
        // is inflated.
        toolbar.getMenu().clear();
        toolbar.setTitle(getString(Strings.myBooksTitle));
        toolbar.inflateMenu(MenuRes.toolbarMenu);
        toolbar.getMenu().findItem(ViewIds.search).setVisible(false);
        toolbar.setOnMenuItemClickListener(BookListLoader.createToolbarListener(activity, activity.loginInfo.userId, toolbar,
                new BookListLoader.MenuItemListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only reload acts here. Every other item still returns true, so the click
                        // counts as handled.
                        if (item.getItemId() == ViewIds.reload) {
                            activity.booklistLoader.reload();
                        }
                        return true;
                    }

                    @Override
                    public boolean onExtraItemClick(MenuItem item) {
                        // The pages are made again with the sort and filter just stored.
                        pager.getAdapter().notifyDataSetChanged();
                        return true;
                    }
                }));
        activity.applyToolbarStyle(toolbar);
    }

    private class PagesAdapter extends FragmentStatePagerAdapter {

        PagesAdapter() {
            // Child fragment manager, because the pages live inside this fragment. With this
            // behavior only the page on screen is resumed.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            String userId = activity.loginInfo.userId;
            // Sort and filter are read each time a page is built, so a page rebuilt after
            // onExtraItemClick gets the values just stored.
            return BooklistFragment.newInstance(position, BookListLoader.getSort(activity, userId),
                    BookListLoader.getFilter(activity, userId));
        }

        @Override
        public int getCount() {
            // Count and titles are rebuilt from tabs() on each call.
            return tabs(activity).size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs(activity).get(position).title;
        }

        @Override
        public int getItemPosition(Object object) {
            // No page keeps its position, so every notifyDataSetChanged rebuilds them all.
            return POSITION_NONE;
        }
    }
}
