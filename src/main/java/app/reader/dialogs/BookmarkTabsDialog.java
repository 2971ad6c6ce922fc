/*
 * Shows the reader's navigation dialog: a ViewPager with three tabs (contents, bookmarks,
 * highlights) linked to a TabLayout. onCreateView caches the ReaderActivity and installs
 * TabsPagerAdapter on the child fragment manager, then positions the window against the anchor
 * view and sizes it from the screen. The adapter builds each page through createTabFragment, which
 * puts the page index in the arguments. TabListFragment reads that index back to choose what to
 * load from the activity's bookData. A click in any list asks the activity to move to the chosen
 * place and then dismisses the whole dialog.
 */
package app.reader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bramelia.android.reader.Models.Bookmark;
import com.bramelia.android.reader.Models.Chapter;
import com.bramelia.android.reader.Models.Highlight;
import com.google.android.material.tabs.TabLayout;

import app.resources.BoolRes;
import app.resources.Dimens;
import app.resources.Drawables;
import app.resources.LayoutRes;
import app.resources.Strings;
import app.resources.ViewIds;
import app.reader.ui.BookmarkListAdapter;
import app.reader.ui.ChapterListAdapter;
import app.reader.ui.PageListAdapter;
import app.util.AppUtils;

public class BookmarkTabsDialog extends DialogFragment {

  /**
   * Host activity, set in onCreateView before the pager adapter is built, so getPageTitle can read
   * strings through it.
   */
  private ReaderActivity activity;
  /**
   * Only the one-argument constructor sets this, so an instance made with the no-argument
   * constructor passes null to AppUtils.positionDialog.
   */
  private View anchorView;

  public BookmarkTabsDialog() {
  }

  public BookmarkTabsDialog(View anchorView) {
    this.anchorView = anchorView;
  }

  /**
   * Static accessor the inner pager adapter uses to reach the cached activity; it returns null
   * until onCreateView has run.
   */
  static ReaderActivity getHostActivity(BookmarkTabsDialog dialog) {
    return dialog.activity;
  }

  public static BookmarkTabsDialog newInstance(View anchorView) {
    return new BookmarkTabsDialog(anchorView);
  }

  /**
   * The index goes in the arguments bundle because arguments survive fragment re-creation and a
   * constructor field would not. The key must match the one read in TabListFragment.onCreateView.
   */
  public TabListFragment createTabFragment(int position) {
    TabListFragment fragment = new TabListFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("FRAGMENT_TAG_NUMBER", position);
    fragment.setArguments(bundle);
    return fragment;
  }

  public static class TabListFragment extends Fragment {

    private View rootView;
    private int tabIndex;
    private ExpandableListView listView;
    private TextView titleView;
    private ImageView iconView;
    /**
     * Cached in onCreateView; the click listeners read it through getHostActivity.
     */
    private ReaderActivity activity;

    static ReaderActivity getHostActivity(TabListFragment fragment) {
      return fragment.activity;
    }

    private void showBookmarks() {
      titleView.setText(Strings.bookmarksHeader);
      iconView.setImageResource(Drawables.bookmarkIcon);
      listView.setAdapter(new BookmarkListAdapter(activity,
          activity.bookData.
              getBookmarks(TabListFragment.this.getActivity(), activity.user.id)));
      // The stored bookmark position goes through toAdapterPosition before goToPage, together with
      // the stored percent. Returning false lets ExpandableListView carry on with its own group
      // handling after the jump.
      listView.setOnGroupClickListener(
          new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View view, int pos,
                long id) {
              Bookmark bookmark = (Bookmark) parent.getAdapter().getItem(pos);
              getHostActivity(TabListFragment.this).
                  goToPage(getHostActivity(TabListFragment.this).
                      toAdapterPosition(bookmark.pos), bookmark.percent);
              ((DialogFragment) getParentFragment()).
                  dismiss();
              return false;
            }
          });
    }

    private void showHighlights() {
      titleView.setText(Strings.highlightsHeader);
      iconView.setImageResource(Drawables.highlightIcon);
      // Same flow as showBookmarks, but PageListAdapter lists the user's highlights, and each
      // highlight's pos and percent give the target page.
      listView.setAdapter(new PageListAdapter(activity,
          activity.bookData.
              getHighlights(TabListFragment.this.getActivity(), activity.user.id)));
      listView.setOnGroupClickListener(
          new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View view, int pos,
                long id) {
              Highlight highlight = (Highlight) parent.getAdapter().getItem(pos);
              getHostActivity(TabListFragment.this).
                  goToPage(getHostActivity(TabListFragment.this).
                      toAdapterPosition(highlight.pos), highlight.percent);
              ((DialogFragment) getParentFragment()).
                  dismiss();
              return false;
            }
          });
    }

    /**
     * Fills the contents tab with chapters. Child clicks return true to consume the event, while
     * group clicks return false.
     */
    private void showContents() {
      titleView.setText(Strings.contentsHeader);
      // Unlike the other two tabs, no icon is set here, so the icon stays as the layout defines
      // it.
      listView.setAdapter(new ChapterListAdapter(activity, activity.bookData.getChapters()));
      listView.setOnChildClickListener(
          new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View view, int groupPos,
                int childPos, long id) {
              // The chapter comes from the expandable adapter's child at (groupPos, childPos), so
              // nested entries open directly; returning true consumes the click.
              Chapter chapter = (Chapter) parent.getExpandableListAdapter().getChild(groupPos, childPos);
              getHostActivity(TabListFragment.this).
                  onChapterFileSelected(chapter);
              ((DialogFragment) getParentFragment()).
                  dismiss();
              return true;
            }
          });
      listView.setOnGroupClickListener(
          new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View view, int pos, long id) {
              // A group click opens the group's own chapter. Returning false still lets the list
              // apply its default group handling.
              Chapter chapter = (Chapter) parent.getExpandableListAdapter().getGroup(pos);
              getHostActivity(TabListFragment.this).
                  onChapterFileSelected(chapter);
              ((DialogFragment) getParentFragment()).
                  dismiss();
              return false;
            }
          });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      activity = (ReaderActivity) getActivity();
      // attachToRoot is false because the pager, not this call, adds the page view to its
      // container.
      rootView = inflater.inflate(LayoutRes.tabList,
          container, false);
      // The arguments hold the index only for fragments built by createTabFragment; it picks the
      // tab content below.
      tabIndex = getArguments().getInt("FRAGMENT_TAG_NUMBER");
      listView = rootView
          .findViewById(ViewIds.tabListView);
      listView.setEmptyView(rootView.findViewById(ViewIds.tabListEmpty));
      titleView = rootView.findViewById(ViewIds.tabListTitle);
      iconView = rootView.findViewById(ViewIds.tabListIcon);
      // These indexes must follow the titles in TabsPagerAdapter.getPageTitle: 0 contents, 1 bookmarks, 2
      // highlights. Any other index leaves the list without an adapter, so only the empty view
      // shows.
      switch (tabIndex) {
        case 0: {
          showContents();
          break;
        }
        case 1: {
          showBookmarks();
          break;
        }
        case 2: {
          showHighlights();
          break;
        }
        default:
          break;
      }
      return rootView;
    }
  }

  public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return createTabFragment(position);
    }

    @Override
    public int getCount() {
      // Fixed page count; positions 0 to 2 match both getPageTitle and the switch in
      // TabListFragment.onCreateView.
      return 3;
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE tells the pager that no page keeps its place, so a data-set change
      // re-creates every tab fragment instead of reusing the old lists.
      return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0: {
          return getHostActivity(BookmarkTabsDialog.this).
              getString(Strings.contentsTab);
        }
        case 1: {
          return getHostActivity(BookmarkTabsDialog.this).
              getString(Strings.bookmarksTab);
        }
        case 2: {
          return getHostActivity(BookmarkTabsDialog.this).
              getString(Strings.highlightsTab);
        }
        default: {
          // Positions outside 0 to 2 get an empty title.
          return "";
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    activity = (ReaderActivity) getActivity();
    // This sets the default night mode for the whole app, not only this dialog, which forces the
    // light theme.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

    View rootView = inflater.inflate(LayoutRes.tabsDialog,
        container);

    // requestFeature only works before the window has content, and the DialogFragment sets that
    // content from the view this method returns, so the call belongs here.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    ViewPager viewPager = rootView
        .findViewById(ViewIds.tabsPager);
    // The child fragment manager makes this dialog the parent of each tab; the click handlers rely
    // on that to dismiss it.
    viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));
    TabLayout tabLayout = rootView
        .findViewById(ViewIds.tabsLayout);
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    // setupWithViewPager builds the tabs from the adapter's count and getPageTitle, which is why
    // activity must already be set.
    tabLayout.setupWithViewPager(viewPager);

    AppUtils.positionDialog(this.getDialog(), anchorView);

    View layout = rootView.
        findViewById(ViewIds.tabsContainer);
    ViewGroup.LayoutParams params = layout.getLayoutParams();
    // Sizes come from the activity's decor view. On narrow screens the cast binds before the
    // division, so the width loses half the margin and the height loses one margin: a 1080 by 1920
    // decor with a 48 px margin gives 1056 by 1872. On wide screens the width is half the decor
    // width and the height loses two margins: 2000 by 1200 with 32 px gives 1000 by 1136.
    if (getResources().
        getBoolean(BoolRes.narrowScreen)) {
      params.width = getActivity().getWindow().getDecorView().getWidth()
          - (int) getResources().
          getDimension(Dimens.dialogMargin) / 2;
      params.height = getActivity().getWindow().getDecorView().getHeight()
          - (int) getResources().
          getDimension(Dimens.dialogMargin);
    } else {
      params.width = getActivity().getWindow().getDecorView().getWidth() / 2;
      params.height = getActivity().getWindow().getDecorView().getHeight()
          - (int) getResources().
          getDimension(Dimens.dialogMargin) * 2;
    }

    layout.setLayoutParams(params);

    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();
    // dimAmount 0 leaves the book behind the dialog undarkened; it is set in onStart, once the
    // dialog window exists.
    wlp.dimAmount = 0f;
    window.setAttributes(wlp);
  }
}
