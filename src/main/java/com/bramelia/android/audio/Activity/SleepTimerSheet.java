/*
 * Shows a bottom sheet of sleep-timer choices and reports each click to the host, which must
 * implement TimerSelectionListener, as one int. That int is a duration in milliseconds for the 1,
 * 3, 5, 10, 20 and 30 minute buttons, -1 for off and -2 for the till-chapter button. Unlike the
 * speed sheet, nothing here stores or restores a previous choice. On Android 8.1 and later the
 * dialog window gets the same layered background.
 */
package com.bramelia.android.audio.Activity;

import android.app.Dialog;
import android.content.Context;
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

public class SleepTimerSheet extends BottomSheetDialogFragment {
    /**
     * Host context, set in onAttach; the click handlers call it without a null check, so they rely
     * on the fragment being attached.
     */
    private TimerSelectionListener listener;

    public interface TimerSelectionListener {
        void onTimerSelected(int millis);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails here at attach time with a ClassCastException
            // rather than on the first click.
            listener = (TimerSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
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
     * Layer 1, a white rectangle, is inset from the top by the full display height, so on a
     * 2000-pixel-tall display it starts 2000 pixels down and the empty layer 0 shows above it.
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

        View v = inflater.inflate(LayoutRes.sleepTimerSheet, container, false);

        RadioGroup radioGroup = v.findViewById(ViewIds.sleepTimerGroup);

        RadioButton tillSubChapter = v.findViewById(ViewIds.sleepTimerTillChapter);

        RadioButton radioButtonOff = v.findViewById(ViewIds.sleepTimerOff);
         RadioButton radioButton1 = v.findViewById(ViewIds.sleepTimer1Min);
         RadioButton radioButton3 = v.findViewById(ViewIds.sleepTimer3Min);
          RadioButton radioButton5 = v.findViewById(ViewIds.sleepTimer5Min);
        RadioButton radioButton10 = v.findViewById(ViewIds.sleepTimer10Min);
        RadioButton radioButton20 = v.findViewById(ViewIds.sleepTimer20Min);
        RadioButton radioButton30 = v.findViewById(ViewIds.sleepTimer30Min);


        // Each duration is minutes times 60000: 1 minute is 60000, 3 is 180000, up to 30 at
        // 1800000, well within int range.
        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTimerSelected(60000);
            }
        });


        radioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTimerSelected(180000);
            }
        });

        radioButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTimerSelected(300000);
            }
        });

        radioButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTimerSelected(600000);
            }
        });

        radioButton20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTimerSelected(1200000);
            }
        });

        radioButton30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTimerSelected(1800000);
            }
        });

        // -1 and -2 sit outside the duration range, all of whose values are positive, so the
        // listener can tell these two choices apart from a duration by sign alone.
        radioButtonOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTimerSelected(-1);
            }
        });

        // -2 marks the till-chapter choice; no duration goes with it, so acting on it is left
        // wholly to the listener.
        tillSubChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTimerSelected(-2);
            }
        });


        return v;
    }
}
