/*
 * Backs a view pager with one page per file in the list. Each page's file is decrypted with the
 * book key and the session's key, and the decrypted file's path goes to a new PdfPageFragment.
 * instantiateItem and destroyItem keep the fragments map in step with the fragments the pager
 * currently holds, so getFragment returns null for a page that is not live.
 */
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

public class PdfPagerAdapter extends FragmentStatePagerAdapter {

    public int pageCount;
    Context context;
    String pdfPath;
    String bookKey;
    UserSession session;
    ArrayList<File> files;
    /**
     * Keyed by pager position; filled on instantiate, cleared on destroy.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    public PdfPagerAdapter(FragmentManager fm, ArrayList<File> files, Context context, String bookKey, UserSession session) {
        super(fm);
        this.files = files;
        this.context = context;
        this.bookKey = bookKey;
        this.session = session;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The parent returns a fragment it already holds or calls getItem to make one, so the map
        // also covers fragments the parent restored from saved state.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("PdfFragmentAdapter.java", "getItem function activated");
        // pageCount is refreshed here each time a page is built.
        pageCount = files.size();
        File file = files.get(position);
        try {
            pdfPath = BookFileUtils.decryptFile(context, file, bookKey, session.encryptKey).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // a page that could not be decrypted gets no path, not the previous page's
            pdfPath = null;
        }
        PdfPageFragment pdfPageFragment = PdfPageFragment.newInstance(pdfPath);
        fragments.put(position, pdfPageFragment);
        return pdfPageFragment;
    }
    public Fragment getFragment(int position){
        return fragments.get(position);
    }
}
