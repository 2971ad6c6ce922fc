/*
 * A reader dialog for changing font family, alignment, font scale, line spacing and theme.
 * onCreateView loads the current user's stored FontSettings from the host activity's bookData,
 * then each setup method copies one setting into a cached field, sets its control and installs a
 * listener. Each listener writes the new value through bookData, calls refreshIfChanged and then
 * updates its cached field. refreshIfChanged compares the still-old cached fields with the freshly
 * stored values, so the pages are redrawn only when a value really changed. The dialog window is
 * sized to the activity's decor view and is shown without dimming.
 */
package app.reader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.resources.R;
import app.util.AppUtils;
import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bramelia.android.reader.Models.FontSettings;

public class ReaderSettingsFragment extends DialogFragment {
    //Activity
    private ReaderActivity readerActivity;
    /**
     * Snapshot of the stored settings. It must be loaded in onCreateView before any setup method
     * runs, and it only seeds the initial control state and the cached fields.
     */
    private FontSettings settings;
    //Dialog
    private View rootView;
    /**
     * Removes a theme button container's highlight by dropping its background entirely.
     */
    public static void clearBackground(View v) { v.setBackground(null); }
    //Settings
    private int fontScalePercent, themeIndex, fontFamily, alignment;
    private float lineSpacing;


    public ReaderSettingsFragment() { }

    /**
     * rootView is passed to AppUtils.applyDialogStyle in onCreateView; the no-argument constructor
     * leaves it null.
     */
    public ReaderSettingsFragment(View rootView) {
        this.rootView = rootView;
    }

    public static ReaderSettingsFragment newInstance(View rootView) {
        return new ReaderSettingsFragment(rootView);
    }

    // Refreshes the pages when any setting differs from the stored one
    private void refreshIfChanged() {
        // By now the listener has stored its new value, so only that control's cached field can
        // differ. Choosing the current value again matches everywhere and skips the refresh.
        if (fontFamily != readerActivity.bookData.getFontFamily(readerActivity, readerActivity.user.id)
                || alignment != readerActivity.bookData.getAlignment(readerActivity, readerActivity.user.id)
                || fontScalePercent != readerActivity.bookData.getFontScalePercent(readerActivity, readerActivity.user.id)
                || lineSpacing != readerActivity.bookData.getLineSpacing(readerActivity, readerActivity.user.id)
                || themeIndex != readerActivity.bookData.getThemeIndex(readerActivity, readerActivity.user.id))
            readerActivity.refreshPages();
    }

    private void setupAlignmentSpinner(View v) {
        Spinner alignmentSpinner = v.findViewById(R.ViewIds.alignmentSpinner);

        alignment = settings.align;
        alignmentSpinner.setSelection(settings.align);
        // If the spinner reports its initial selection, position equals the stored value and no
        // refresh happens.
        alignmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                readerActivity.bookData.setAlignment(readerActivity, readerActivity.user.id, position);
                refreshIfChanged();
                alignment = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    private void setupFontSpinner(View v) {
        Spinner fontSpinner = v.findViewById(R.ViewIds.fontSpinner);

        fontFamily = settings.face;
        fontSpinner.setSelection(settings.face);
        // Uses the same store, compare, then cache order as the alignment spinner.
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                readerActivity.bookData.setFontFamily(readerActivity, readerActivity.user.id, position);
                refreshIfChanged();
                fontFamily = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    private void setupFontScaleSeekBar(View v) {
        SeekBar fontScaleSeekBar = v.findViewById(R.ViewIds.fontScaleSeekBar);
        TextView fontScaleText = v.findViewById(R.ViewIds.fontScaleText);

        fontScalePercent = settings.size;
        // Progress 0 to 27 maps to 30 to 300 percent in steps of 10. For example, 100 % gives
        // progress 100/10 - 3 = 7, and progress 7 gives 30 + 7*10 = 100.
        fontScaleSeekBar.setMax(27);
        // Integer division drops off-step values: a stored 105 puts the thumb at 7 while the label
        // still reads 105 %.
        fontScaleSeekBar.setProgress(fontScalePercent/10 - 3);
        fontScaleText.setText(fontScalePercent + " %");

        fontScaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
                // Only the label follows the drag; the value is stored and the pages refreshed
                // once, on release.
                fontScaleText.setText((30 + progress * 10) + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int percent = 30 + seekBar.getProgress() * 10;
                readerActivity.bookData.setFontScalePercent(readerActivity, readerActivity.user.id, percent);
                refreshIfChanged();
                fontScalePercent = percent;
            }
        });
    }

    private void setupLineSpacingSeekBar(View v) {
        SeekBar lineSpacingSeekBar = v.findViewById(R.ViewIds.lineSpacingSeekBar);
        TextView lineSpacingText = v.findViewById(R.ViewIds.lineSpacingText);

        lineSpacing = settings.space;
        // Progress 0 to 5 maps to spacing 0.5 to 3.0 in steps of 0.5. For example, 1.5 gives (1.5
        // - 0.5) * 2 = 2, and progress 2 gives 2 / 2.0 + 0.5 = 1.5.
        lineSpacingSeekBar.setMax(5);
        lineSpacingSeekBar.setProgress((int) ((lineSpacing-0.5) * 2));
        // The lowest step, 0.5, is the only value below 1 and is labeled Auto, matching progress 0
        // in the listener.
        lineSpacingText.setText(lineSpacing < 1 ? "Auto" :"" + lineSpacing);

        lineSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
                lineSpacingText.setText(progress == 0 ? "Auto" : "" + (progress / 2.0F + 0.5F));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the touch ends, so a drag causes a single store and at most one
                // refresh.
                float spacing = seekBar.getProgress() / 2.0F + 0.5F;
                readerActivity.bookData.setLineSpacing(readerActivity, readerActivity.user.id, spacing);
                refreshIfChanged();
                lineSpacing = spacing;
            }
        });
    }

    private void setupThemeButtons(View v) {
        Button buttonTheme1 = v.findViewById(R.ViewIds.themeButton1);
        Button buttonTheme2 = v.findViewById(R.ViewIds.themeButton2);
        Button buttonTheme3 = v.findViewById(R.ViewIds.themeButton3);

        themeIndex = settings.theme;
        // Marks the stored theme before any click so the dialog opens with the current choice
        // highlighted.
        highlightThemeButton(themeIndex, buttonTheme1, buttonTheme2, buttonTheme3);

        // Each button stores its fixed index 0, 1 or 2, moves the highlight to its own container,
        // then refreshes only if the theme actually changed.
        buttonTheme1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readerActivity.bookData.setThemeIndex(readerActivity, readerActivity.user.id, 0);
                highlightThemeButton(0, buttonTheme1, buttonTheme2, buttonTheme3);
                refreshIfChanged();
                themeIndex = 0;

            }
        });
        buttonTheme2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readerActivity.bookData.setThemeIndex(readerActivity, readerActivity.user.id, 1);
                highlightThemeButton(1, buttonTheme1, buttonTheme2, buttonTheme3);
                refreshIfChanged();
                themeIndex = 1;
            }
        });
        buttonTheme3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readerActivity.bookData.setThemeIndex(readerActivity, readerActivity.user.id, 2);
                highlightThemeButton(2, buttonTheme1, buttonTheme2, buttonTheme3);
                refreshIfChanged();
                themeIndex = 2;
            }
        });
    }

    /**
     * Colors the chosen button's parent view with the highlight color and clears the other two
     * parents. An index outside 0 to 2 matches no case and leaves all three unchanged.
     */
    private void highlightThemeButton(int index, Button button1, Button button2, Button button3) {
        switch(index) {
            case 0:
                ((View) button1.getParent()).setBackgroundColor(ContextCompat.getColor(readerActivity, R.Colors.highlight));
                clearBackground((View) button2.getParent());
                clearBackground((View) button3.getParent());
                break;
            case 1:
                ((View) button2.getParent()).setBackgroundColor(ContextCompat.getColor(readerActivity, R.Colors.highlight));
                clearBackground((View) button1.getParent());
                clearBackground((View) button3.getParent());
                break;
            case 2:
                ((View) button3.getParent()).setBackgroundColor(ContextCompat.getColor(readerActivity, R.Colors.highlight));
                clearBackground((View) button2.getParent());
                clearBackground((View) button1.getParent());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a ReaderActivity; every settings read and write goes through its
        // bookData and user id.
        readerActivity = (ReaderActivity) getActivity();
        //Fix on day mode here:
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        View v = inflater.inflate(R.Layouts.readerSettingsDialog, container);
        // The no-title feature has to be requested before the inflated view becomes the dialog's
        // content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        AppUtils.applyDialogStyle(getDialog(), rootView);

        View content = v.findViewById(R.ViewIds.settingsContent);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // Both sizes come from the decor view. With a 1200x800 decor and a 16 px margin, normal
        // screens get 600 wide and 800 - 32 = 768 high; large screens get 1200 - 8 = 1192 by 800 -
        // 16 = 784.
        if (!getResources().getBoolean(R.BoolRes.isLargeScreen)) {
            params.width = getActivity().getWindow().getDecorView().getWidth()/2;
            params.height = getActivity().getWindow().getDecorView().getHeight()
                    - ((int) getResources().getDimension(R.Dimens.dialogMargin)) *2;
        } else {
            params.width = getActivity().getWindow().getDecorView().getWidth()
                    - ((int) getResources().getDimension(R.Dimens.dialogMargin))/2;
            params.height = getActivity().getWindow().getDecorView().getHeight()
                    - (int) getResources().getDimension(R.Dimens.dialogMargin);
        }
        content.setLayoutParams(params);

        // Loaded before the setup calls, each of which reads its starting value from settings.
        settings = readerActivity.bookData.getFontSettings(readerActivity, readerActivity.user.id);
        setupFontSpinner(v);
        setupAlignmentSpinner(v);
        setupFontScaleSeekBar(v);
        setupLineSpacingSeekBar(v);
        setupThemeButtons(v);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Zero dim leaves the activity behind the dialog undimmed.
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }
}
