/*
 * Shows one centered line with the end-of-book text in a TextView built in code, with no layout
 * file; the view is returned for the fragment machinery to attach.
 */
package fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.Strings;

/**
 * The reader's last page, after the book's own pages.
 */
public class EndOfBookFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(Strings.endOfBook);
        return view;
    }
}
