/*
 * Shows the PDF reader's tabbed dialog, built the same way as the EPUB reader's. A ViewPager on
 * the child fragment manager is linked to a TabLayout, and the dialog is sized from the activity's
 * decor view and positioned against an anchor view. The adapter reports three pages, each a
 * PdfBookmarkTabFragment that gets its index through the arguments bundle; only index 0 gets a
 * title and content. That tab's group click sends the bookmark's stored position to
 * ReaderPdfActivity.onPageSelected and dismisses the dialog.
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

import com.bramelia.android.reader.Activities.ReaderPdfActivity;
import com.bramelia.android.reader.Models.Bookmark;
import com.google.android.material.tabs.TabLayout;

import app.resources.BoolRes;
import app.resources.Dimens;
import app.resources.Drawables;
import app.resources.LayoutRes;
import app.resources.Strings;
import app.resources.ViewIds;
import app.util.AppUtils;

public class PdfBookmarkTabsDialog extends DialogFragment {

  private ReaderPdfActivity activity;
  /**
   * Only the one-argument constructor sets this; an instance made with the no-argument constructor
   * passes null to AppUtils.positionDialog.
   */
  private View anchorView;

  public PdfBookmarkTabsDialog() {
  }

  public PdfBookmarkTabsDialog(View anchorView) {
    this.anchorView = anchorView;
  }

  static ReaderPdfActivity getHostActivity(PdfBookmarkTabsDialog dialog) {
    return dialog.activity;
  }

  public static PdfBookmarkTabsDialog newInstance(View anchorView) {
    return new PdfBookmarkTabsDialog(anchorView);
  }

  /**
   * The key must match the one read in PdfBookmarkTabFragment.onCreateView; arguments survive
   * fragment re-creation.
   */
  public PdfBookmarkTabFragment createTabFragment(int position) {
    PdfBookmarkTabFragment fragment = new PdfBookmarkTabFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("FRAGMENT_TAG_NUMBER", position);
    fragment.setArguments(bundle);
    return fragment;
  }

  public static class PdfBookmarkTabFragment extends Fragment {

    private View rootView;
    private int tabIndex;
    private ExpandableListView listView;
    private TextView titleView;
    private ImageView iconView;
    private ReaderPdfActivity activity;

    static ReaderPdfActivity getHostActivity(PdfBookmarkTabFragment fragment) {
      return fragment.activity;
    }

    private void showBookmarks() {
      titleView.setText(Strings.bookmarksHeader);
      iconView.setImageResource(Drawables.bookmarkIcon);
      // The bookmark's pos goes straight to onPageSelected with no conversion. getParentFragment
      // is this dialog because the pages live in its child fragment manager.
      listView.setOnGroupClickListener(
          new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View view, int pos,
                long id) {
              Bookmark bookmark = (Bookmark) parent.getAdapter().getItem(pos);
              getHostActivity(PdfBookmarkTabFragment.this).
                  onPageSelected(bookmark.pos);
              ((DialogFragment) getParentFragment()).
                  dismiss();
              return false;
            }
          });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      activity = (ReaderPdfActivity) getActivity();
      rootView = inflater.inflate(LayoutRes.tabList,
          container, false);
      tabIndex = getArguments().getInt("FRAGMENT_TAG_NUMBER");
      listView = rootView
          .findViewById(ViewIds.tabListView);
      listView.setEmptyView(rootView.findViewById(ViewIds.tabListEmpty));
      titleView = rootView.findViewById(ViewIds.tabListTitle);
      iconView = rootView.findViewById(ViewIds.tabListIcon);
      // Only index 0 is filled; pages 1 and 2 keep an empty list, so only the empty view shows.
      if (tabIndex == 0) {
        showBookmarks();
      }
      return rootView;
    }
  }

  public class PdfTabsPagerAdapter extends FragmentStatePagerAdapter {

    public PdfTabsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return createTabFragment(position);
    }

    @Override
    public int getCount() {
      // Three pages are reported, though getPageTitle names only the first; positions 1 and 2 get
      // an empty title.
      return 3;
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes the pager re-create every page on a data-set change.
      return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0: {
          return getHostActivity(PdfBookmarkTabsDialog.this).
              getString(Strings.bookmarksTab);
        }
        default: {
          return "";
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    activity = (ReaderPdfActivity) getActivity();
    // This sets the app-wide default night mode, not only this dialog's.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

    View rootView = inflater.inflate(LayoutRes.tabsDialog,
        container);

    // requestFeature must run before the window gets content, which the DialogFragment sets from
    // the returned view.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    ViewPager viewPager = rootView
        .findViewById(ViewIds.tabsPager);
    viewPager.setAdapter(new PdfTabsPagerAdapter(getChildFragmentManager()));
    TabLayout tabLayout = rootView
        .findViewById(ViewIds.tabsLayout);
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    tabLayout.setupWithViewPager(viewPager);

    AppUtils.positionDialog(this.getDialog(), anchorView);

    View layout = rootView.
        findViewById(ViewIds.tabsContainer);
    ViewGroup.LayoutParams params = layout.getLayoutParams();
    // Same sizing as the EPUB dialog. Narrow screens subtract half a margin from the width
    // (integer division after the cast) and one margin from the height; wider screens take half
    // the width and the height less two margins.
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
    // Unlike the other two dialogs, this one checks for a missing window before clearing the dim.
    if (window != null) {
      WindowManager.LayoutParams wlp = window.getAttributes();
      wlp.dimAmount = 0f;
      window.setAttributes(wlp);
    }
  }
}
