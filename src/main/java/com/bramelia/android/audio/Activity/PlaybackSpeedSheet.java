/*
 * Shows a bottom sheet of six playback-speed radio buttons, from 0.25x to 2x, and reports each
 * click's speed to the host context, which must implement SpeedSelectionListener. Which button is
 * checked is kept as six booleans in the private "MyPREFERENCES" preferences. They are read back
 * to restore the selection when the view is built and rewritten on every change in the group. On
 * Android 8.1 and later the dialog window also gets a layered background.
 */
package com.bramelia.android.audio.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class PlaybackSpeedSheet extends BottomSheetDialogFragment {
    /**
     * Host context, set in onAttach; the click handlers call it without a null check, so they rely
     * on the fragment being attached.
     */
    private SpeedSelectionListener listener;

    public interface SpeedSelectionListener {
        void onSpeedSelected(float speed);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails here at attach time with a ClassCastException rather
        // than later on the first click.
        try {
            listener = (SpeedSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Window styling applies only from API 27 (O_MR1) on; older versions keep the default
        // dialog background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            applyWindowStyle(dialog);
        }
        return dialog;
    }

    /**
     * Builds two layers, an empty GradientDrawable at index 0 and a white rectangle at index 1,
     * then pushes layer 1 down by the full display height. On a 2000-pixel-tall display, for
     * example, the white starts 2000 pixels below the window top, so what shows above it is the
     * empty layer.
     */
    private void applyWindowStyle(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            GradientDrawable insetDrawable = new GradientDrawable();

            GradientDrawable windowBackground = new GradientDrawable();
            windowBackground.setShape(GradientDrawable.RECTANGLE);
            windowBackground.setColor(Color.WHITE);

            Drawable[] layers = {insetDrawable, windowBackground};

            LayerDrawable windowDrawable = new LayerDrawable(layers);

            // Set the layer inset for the main background drawable(windowBackground)
            windowDrawable.setLayerInsetTop(1, metrics.heightPixels);
            // Set the window background drawable
            window.setBackgroundDrawable(windowDrawable);

        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(LayoutRes.playbackSpeedSheet, container, false);

        RadioGroup speedGroup = v.findViewById(ViewIds.speedGroup);

        final RadioButton radio025 = v.findViewById(ViewIds.speed025);
        final RadioButton radio05 = v.findViewById(ViewIds.speed05);
        final RadioButton radio1 = v.findViewById(ViewIds.speed1);
        final RadioButton radio125 = v.findViewById(ViewIds.speed125);
        final RadioButton radio15 = v.findViewById(ViewIds.speed15);
        final RadioButton radio2 = v.findViewById(ViewIds.speed2);

        // getActivity() is used without a null check; it is non-null while the attached fragment
        // builds its view.
        final SharedPreferences prefs = getActivity().getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);

            // Setting a button checked inside a RadioGroup unchecks the others, so if several keys
            // were true the last one restored wins. The group listener is attached only after
            // these restores, so restoring does not write the preferences back.
            if (prefs.getBoolean("sb025", false)) {
            radio025.setChecked(true);
        }

        if (prefs.getBoolean("sb05", false)) {
            radio05.setChecked(true);
        }

        if (prefs.getBoolean("nb1", false)) {
            radio1.setChecked(true);
        }

        if (prefs.getBoolean("fb125", false)) {
            radio125.setChecked(true);
        }

        if (prefs.getBoolean("fb150", false)) {
            radio15.setChecked(true);
        }

        if (prefs.getBoolean("fb2", false)) {
            radio2.setChecked(true);
        }



        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                // Every change rewrites all six keys from the buttons' current state, so at most
                // one stays true: switching from 1x to 2x leaves only fb2 true.
                SharedPreferences.Editor editor = prefs.edit();

                // store the checked state of every speed button
                editor.putBoolean("sb025", radio025.isChecked());
                editor.putBoolean("sb05", radio05.isChecked());
                editor.putBoolean("nb1", radio1.isChecked());
                editor.putBoolean("fb125", radio125.isChecked());
                editor.putBoolean("fb150", radio15.isChecked());
                editor.putBoolean("fb2", radio2.isChecked());


                // apply() writes to disk asynchronously, while the new values are visible to later
                // reads of prefs at once.
                editor.apply();
            }
        };

        speedGroup.setOnCheckedChangeListener(radioListener);


        // Speed is reported on click, apart from the checked-state listener; clicking the already
        // checked button reports its speed again without firing that listener or changing the
        // stored state.
        radio05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSpeedSelected(0.5f);
            }
        });


        radio025.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSpeedSelected(0.25f);
            }
        });


        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSpeedSelected(1f);
            }
        });


        radio125.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSpeedSelected(1.25f);
            }
        });

        radio15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSpeedSelected(1.5f);
            }
        });

        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSpeedSelected(2f);
            }
        });


        return v;
    }
}
