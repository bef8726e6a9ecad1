// Stand-in for the FFmpeg trim library's conversion progress overlay (maker library, not served
// here).
package com.prisario.ffmpegtrimlib.convertmp3;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mine.videoplayer.R;

/**
 * Full-screen overlay showing a conversion's progress, with a cancel button that asks before
 * stopping. It swallows touches so the screen below cannot be used meanwhile.
 */
public class ConvertToMp3ProgressView extends FrameLayout {

    /**
     * Told when the user confirmed stopping the conversion.
     */
    public interface OnCancelMergeListener {
        void onCancelMerge();
    }

    private final ProgressBar progressBar;
    private final TextView progressText;
    private OnCancelMergeListener listener;

    public ConvertToMp3ProgressView(Context context) {
        this(context, null);
    }

    public ConvertToMp3ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundColor(0x99000000);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF2B2B2B);
        background.setCornerRadius(12 * density);
        panel.setBackground(background);

        progressText = new TextView(context);
        progressText.setTextColor(0xFFFFFFFF);
        panel.addView(progressText);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        panel.addView(progressBar, new LinearLayout.LayoutParams((int) (220 * density), LinearLayout.LayoutParams.WRAP_CONTENT));

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> showBackDialog());
        panel.addView(cancel);

        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setProgress(0);
    }

    public void setProgress(int progress) {
        int value = Math.max(0, Math.min(100, progress));
        progressBar.setProgress(value);
        progressText.setText(getContext().getString(R.string.h8_converting_progress, value));
    }

    public void setOnCancelMergeListener(OnCancelMergeListener listener) {
        this.listener = listener;
    }

    /**
     * Asks whether to stop the conversion; yes tells the listener.
     */
    public void showBackDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.h8_stop_converting)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancelMerge();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
