package app.reader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bramelia.android.reader.Activities.ReadingPdfActivity;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

/**
 * One page of a page-folder book: shows the decrypted page PDF at the given path. A tap toggles
 * the reader's top controls.
 */
public class PdfPageFragment extends Fragment {

    private static final String ARG_PATH = "pdfPath";

    public PDFView pdfView;

    public static PdfPageFragment newInstance(String pdfPath) {
        PdfPageFragment fragment = new PdfPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, pdfPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pdfView = new PDFView(getContext(), null);
        pdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReadingPdfActivity) getActivity()).toggleTopControls();
            }
        });
        String pdfPath = getArguments().getString(ARG_PATH);
        // A page that could not be decrypted has no path and stays blank.
        if (pdfPath != null) {
            pdfView.fromFile(new File(pdfPath)).load();
        }
        return pdfView;
    }
}
