package app.booklist.tabs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

/**
 * The window a store page opens with window.open: a WebView handed back to the page's WebView
 * through the message of onCreateWindow. The page closing it (window.close) closes the dialog.
 */
public class NewWindowDialog extends DialogFragment {

    private Message resultMsg;

    public static NewWindowDialog newInstance(Message resultMsg) {
        NewWindowDialog dialog = new NewWindowDialog();
        dialog.resultMsg = resultMsg;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                dismiss();
            }
        });
        if (resultMsg != null) {
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(webView);
            resultMsg.sendToTarget();
            resultMsg = null;
        }
        return webView;
    }
}
