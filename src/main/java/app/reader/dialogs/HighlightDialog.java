/*
 * Edits one highlight in a dialog pinned to the bottom of the window: it shows the highlighted
 * text, lets the user change the label, and opens a colour popup. The popup (ColorPopupClick with
 * its one-row ColorPopupAdapter) holds four colour buttons and a remove button. Each button runs
 * JavaScript in the ReaderWebView on the page's last selected highlight, in both frames when the
 * book is shown in two frames. Label and colour edits change only the in-memory Highlight.
 * onDestroy clears the page's selection and, unless the highlight was removed, writes the label
 * and colour into the stored highlight list.
 */
package app.reader.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bramelia.android.reader.Models.Highlight;
import com.bramelia.android.reader.Views.ReaderWebView;

import app.resources.Colors;
import app.resources.Dimens;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.ArrayList;

public class HighlightDialog extends DialogFragment {

  private ReaderActivity activity;
  private Highlight highlight;
  private ReaderWebView webView;
  /**
   * The remove button sets this before dismissal; onDestroy reads it and skips saving a highlight
   * that is gone from the page.
   */
  boolean highlightRemoved;

  /**
   * Fragments need a public no-argument constructor so the system can re-create them. An instance
   * built this way has a null highlight and webView, because only the two-argument constructor
   * sets them, so it closes at once (see onCreateView).
   */
  public HighlightDialog() {
  }

  public HighlightDialog(Highlight highlight, ReaderWebView webView) {
    this.highlight = highlight;
    this.webView = webView;
  }

  /**
   * Opens the colour popup from the colour button. anchorView is the dialog's root view, so
   * picking a colour repaints the whole dialog background.
   */
  static class ColorPopupClick implements View.OnClickListener {

    final HighlightDialog dialog;
    final View anchorView;

    ColorPopupClick(HighlightDialog dialog, View anchorView) {
      this.dialog = dialog;
      this.anchorView = anchorView;
    }

    public void onClick(View v) {
      ListPopupWindow popup = new ListPopupWindow(getHostActivity(dialog));
      popup.setDropDownGravity(Gravity.END);
      // A vertical offset of minus the button height plus 10 px lifts the popup up over its
      // button. With END gravity the popup lines up with the button's end edge, then shifts by -10
      // px horizontally.
      popup.setVerticalOffset(-v.getMeasuredHeight() + 10);
      popup.setHorizontalOffset(-10);
      popup.setAnchorView(v);
      popup.setWidth(dialog.getResources().
          getDimensionPixelSize(Dimens.colorPopupWidth));
      // The height uses the same dimension as the width, so the popup is square.
      popup.setHeight(dialog.getResources().
          getDimensionPixelSize(Dimens.colorPopupWidth));
      popup.setAdapter(new ColorPopupAdapter(this, popup));

      popup.show();
    }

    /**
     * A single row (getCount 1) holds all the buttons, so getItem and getItemId carry no data.
     */
    static class ColorPopupAdapter extends BaseAdapter {

      final ColorPopupClick popupClick;
      final ListPopupWindow popup;

      ColorPopupAdapter(ColorPopupClick popupClick, ListPopupWindow popup) {
        this.popupClick = popupClick;
        this.popup = popup;
      }

      /**
       * Shared entry point for the four colour click classes; each passes its own colour resource.
       */
      static void selectColor(ColorPopupAdapter adapter, int colorId) {
        adapter.applyColor(colorId);
      }

      static class FirstColorOptionClick implements View.OnClickListener {

        final ColorPopupAdapter adapter;

        FirstColorOptionClick(ColorPopupAdapter adapter) {
          this.adapter = adapter;
        }

        public void onClick(View view) {
          selectColor(adapter, Colors.firstHighlightColor);
        }
      }

      static class SecondColorOptionClick implements View.OnClickListener {

        final ColorPopupAdapter adapter;

        SecondColorOptionClick(ColorPopupAdapter adapter) {
          this.adapter = adapter;
        }

        public void onClick(View view) {
          selectColor(adapter, Colors.secondHighlightColor);
        }
      }

      static class ThirdColorOptionClick implements View.OnClickListener {

        final ColorPopupAdapter adapter;

        ThirdColorOptionClick(ColorPopupAdapter adapter) {
          this.adapter = adapter;
        }

        public void onClick(View view) {
          selectColor(adapter, Colors.thirdHighlightColor);
        }
      }

      static class FourthColorOptionClick implements View.OnClickListener {

        final ColorPopupAdapter adapter;

        FourthColorOptionClick(ColorPopupAdapter adapter) {
          this.adapter = adapter;
        }

        public void onClick(View view) {
          selectColor(adapter, Colors.fourthHighlightColor);
        }
      }

      static class RemoveHighlightClick implements View.OnClickListener {

        final ColorPopupAdapter adapter;

        RemoveHighlightClick(ColorPopupAdapter adapter) {
          this.adapter = adapter;
        }

        public void onClick(View view) {
          // The flag is set first, then the popup and the dialog are dismissed, and the JavaScript
          // removes the highlight from the page.
          adapter.popupClick.dialog.highlightRemoved = true;
          adapter.popup.dismiss();
          adapter.popupClick.dialog.dismiss();
          // the book is shown in two frames here, so both need the call
          if (getHostActivity(adapter.popupClick.dialog).bookData.hasFrames()
              && !getHostActivity(adapter.popupClick.dialog).bookData.isSingleFrame()) {
            getWebView(adapter.popupClick.dialog).
                runJavascript("document.getElementById('frame1').contentWindow.removeLastSelectedHighlight();");
            getWebView(adapter.popupClick.dialog).
                runJavascript("document.getElementById('frame2').contentWindow.removeLastSelectedHighlight();");
          } else {
            getWebView(adapter.popupClick.dialog).
                runJavascript("removeLastSelectedHighlight();");
          }
        }
      }

      public int getCount() {
        return 1;
      }

      public Object getItem(int position) {
        return null;
      }

      public long getItemId(int position) {
        return 0;
      }

      /**
       * Sets the colour on the in-memory highlight only; it reaches storage in onDestroy. After
       * the JavaScript call, the dialog background follows the new colour and the popup closes
       * while the dialog stays open.
       */
      private void applyColor(int colorId) {
        getHighlight(popupClick.dialog).color = colorId;
        // substring(3) drops the '#' and the alpha byte of the colour string
        if (getHostActivity(popupClick.dialog).bookData.hasFrames()
            && !getHostActivity(popupClick.dialog).bookData.isSingleFrame()) {
          getWebView(popupClick.dialog).
              runJavascript("document.getElementById('frame1').contentWindow.changeColorLastSelectedHighlight('#"
                  + popupClick.dialog.getString(getHighlight(popupClick.dialog).color).
                      substring(3) + "');");
          getWebView(popupClick.dialog).
              runJavascript("document.getElementById('frame2').contentWindow.changeColorLastSelectedHighlight('#"
                  + popupClick.dialog.getString(getHighlight(popupClick.dialog).color).
                      substring(3) + "');");
        } else {
          getWebView(popupClick.dialog).
              runJavascript("changeColorLastSelectedHighlight('#"
                  + popupClick.dialog.getString(getHighlight(popupClick.dialog).color)
                      .substring(3) + "');");
        }
        popupClick.anchorView.
            setBackgroundColor(ContextCompat.getColor(getHostActivity(popupClick.dialog),
                getHighlight(popupClick.dialog).color));
        popup.dismiss();
      }

      /**
       * Inflates the row and binds each button to a click class holding this adapter, which
       * reaches the dialog through popupClick.
       */
      public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getHostActivity(popupClick.dialog));
        View contentView = inflater.inflate(LayoutRes.highlightColorPopup, parent, false);
        contentView.findViewById(ViewIds.removeHighlightButton)
            .setOnClickListener(new RemoveHighlightClick(this));
        contentView.findViewById(ViewIds.firstColorButton)
            .setOnClickListener(new FirstColorOptionClick(this));
        contentView.findViewById(ViewIds.secondColorButton)
            .setOnClickListener(new SecondColorOptionClick(this));
        contentView.findViewById(ViewIds.thirdColorButton)
            .setOnClickListener(new ThirdColorOptionClick(this));
        contentView.findViewById(ViewIds.fourthColorButton)
            .setOnClickListener(new FourthColorOptionClick(this));
        return contentView;

      }
    }
  }

  /**
   * Static getters for the nested static classes, which hold a dialog reference rather than an
   * outer instance.
   */
  static ReaderActivity getHostActivity(HighlightDialog dialog) {
    return dialog.activity;
  }

  static Highlight getHighlight(HighlightDialog dialog) {
    return dialog.highlight;
  }

  static ReaderWebView getWebView(HighlightDialog dialog) {
    return dialog.webView;
  }

  public static HighlightDialog newInstance(Highlight highlight, ReaderWebView webView) {
    return new HighlightDialog(highlight, webView);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    activity = (ReaderActivity) getActivity();
    if (highlight == null) {
      // re-created by the system: the highlight and its page are gone (the destroyed dialog saved
      // its edits before)
      dismiss();
      return null;
    }

    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

    View view = inflater.inflate(LayoutRes.highlightDialog, container);

    // The dialog starts in the highlight's colour, the same background applyColor later repaints.
    view.setBackgroundColor(ContextCompat.getColor(activity, highlight.color));

    ((TextView) view.findViewById(ViewIds.highlightText)).setText(highlight.text);
    EditText labelEditText = view.findViewById(ViewIds.highlightLabel);
    labelEditText.setText(highlight.label);
    labelEditText.addTextChangedListener(new TextWatcher() {

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change copies the text into the highlight's label as a String; nothing is saved
        // until onDestroy.
        getHighlight(HighlightDialog.this).label = s + "";
      }

      public void afterTextChanged(Editable s) {
      }
    });
    view.findViewById(ViewIds.colorButton)
        .setOnClickListener(new ColorPopupClick(this, view));

    Window window = getDialog().getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();
    // Gravity BOTTOM pins the dialog window to the bottom of the screen; onStart clears the
    // dimming separately.
    wlp.gravity = Gravity.BOTTOM;
    window.setAttributes(wlp);

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (highlight == null) {
      return;
    }
    // Clears the page's lastSelectedHighlights, in both frames when there are two, whether or not
    // the highlight was removed.
    if (activity.bookData.hasFrames()
        && !activity.bookData.isSingleFrame()) {
      webView.
          runJavascript(
              "document.getElementById('frame1').contentWindow.lastSelectedHighlights = null;");
      webView.
          runJavascript(
              "document.getElementById('frame2').contentWindow.lastSelectedHighlights = null;");
    } else {
      webView.
          runJavascript("lastSelectedHighlights = null;");
    }
    // store the edited label and colour unless the highlight was removed
    if (!highlightRemoved) {
      // A fresh list is loaded and the edited highlight is found with indexOf, which compares
      // through Highlight.equals. Only the label and colour are copied across before the whole
      // list is saved for this user.
      ArrayList<Highlight> highlights = activity.bookData.
          getHighlights(activity, activity.user.id);
      Highlight savedHighlight = highlights.
          get(highlights.indexOf(highlight));
      savedHighlight.label = highlight.label;
      highlights.get(highlights.indexOf(highlight)).color = highlight.color;
      activity.bookData.
          saveHighlights(activity, activity.user.id, highlights);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();
    // dimAmount 0 keeps the page behind the dialog undarkened.
    wlp.dimAmount = 0f;
    window.setAttributes(wlp);
  }
}
