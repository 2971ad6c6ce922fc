package app.reader.ui;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.reader.dialogs.PdfPageFragment;
import crypto.BookFileUtils;
import session.UserSession;

import java.io.File;
import java.util.ArrayList;

/**
 * One pager page per file. Each file is decrypted when its fragment is first created.
 */
public class PdfPagerAdapter extends FragmentStatePagerAdapter {

    public int pageCount;
    Context context;
    String pdfPath;
    String password;
    UserSession settings;
    ArrayList<File> files;
    SparseArray<Fragment> fragments = new SparseArray<>();

    public PdfPagerAdapter(FragmentManager fm, ArrayList<File> files, Context context, String password, UserSession settings) {
        super(fm);
        this.files = files;
        this.context = context;
        this.password = password;
        this.settings = settings;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment cache mirrors the pager: an entry is dropped here and added again in
        // instantiateItem.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a restored fragment without calling getItem, so caching here
        // also records those.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int i) {
        Log.d("PdfFragmentAdapter.java", "getItem function activated");
        pageCount = files.size();
        File file = files.get(i);
        try {
            pdfPath = BookFileUtils.decryptFile(context, file, password, settings.encryptKey).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // a page that could not be decrypted gets no path, not the previous page's
            pdfPath = null;
        }
        PdfPageFragment pdfPageFragment = PdfPageFragment.newInstance(pdfPath);
        fragments.put(i, pdfPageFragment);
        return pdfPageFragment;
    }
    public Fragment getFragment(int position){
        // Returns null for positions with no live fragment.
        return fragments.get(position);
    }
}
