/*
 * Shows a dialog with one search view. SearchSuggestionAdapter searches the host
 * BooklistActivity's booklistItems and is given tabBooks. Its clicks are wrapped so that a picked
 * book goes to the caller's listener and then closes the dialog. Each time the dialog starts, it
 * is placed by anchor.
 */
package app.booklist.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.booklist.Activties.BooklistActivity;

import java.util.ArrayList;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.util.AppUtils;
import booklist.BooklistAdapter;
import booklist.SearchSuggestionAdapter;
import model.Book;

/**
 * Picks a book of the user's library to add to a tab: a search over the library that leaves out
 * the books the tab already has. The picked book goes to the listener's onBookClick.
 */
public class BookDialogFactory extends DialogFragment {

    private View anchor;
    private ArrayList<Book> tabBooks;
    private BooklistAdapter.OnBookClickListener listener;

    /**
     * The three values are set straight on the fields, so they must be passed here before the
     * dialog is shown.
     */
    public static BookDialogFactory newInstance(View anchor, ArrayList<Book> tabBooks,
                                                BooklistAdapter.OnBookClickListener listener) {
        BookDialogFactory dialog = new BookDialogFactory();
        dialog.anchor = anchor;
        dialog.tabBooks = tabBooks;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.dialogAddBook, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SearchView searchView = view.findViewById(ViewIds.addBookSearch);
        // The host must be a BooklistActivity, or this cast throws ClassCastException.
        SearchSuggestionAdapter.setupSearchView(getActivity(), searchView, ((BooklistActivity) getActivity()).booklistItems,
                tabBooks, new BooklistAdapter.OnBookClickListener() {
                    @Override
                    public void onBookClick(Book book, ImageView target, RecyclerView.Adapter adapter) {
                        // The caller's listener runs before dismiss, so it runs while the dialog
                        // is still showing.
                        listener.onBookClick(book, target, adapter);
                        dismiss();
                    }

                    // Menu clicks on suggestions do nothing in this dialog.
                    @Override
                    public void onMenuClick(Book book, View target, RecyclerView.Adapter adapter) {
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the dialog has been created, so getDialog() returns the window to
        // place.
        AppUtils.positionDialog(getDialog(), anchor);
    }
}
