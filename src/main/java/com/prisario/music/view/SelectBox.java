package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A check box drawn by its image (its selected state picks the image from a selector). A tap
 * toggles it, unless the owner set its own click listener and toggles it himself.
 */
public class SelectBox extends AppCompatImageView {

    /** Told of every change of the selected state. */
    public interface OnSelectChangedListener {
        /**
         * @param byUser true when a tap changed it, false for a setSelected call
         */
        void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected);
    }

    private OnSelectChangedListener listener;
    private View.OnClickListener clickListener;

    public SelectBox(Context context) {
        this(context, null);
    }

    public SelectBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            } else {
                toggle();
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    /** Flips the state as a user action. */
    public void toggle() {
        changeSelected(!isSelected(), true);
    }

    /** Sets the state; the listener hears it as not done by the user. */
    @Override
    public void setSelected(boolean selected) {
        changeSelected(selected, false);
    }

    private void changeSelected(boolean selected, boolean byUser) {
        super.setSelected(selected);
        // The owner may be null while the View constructor runs.
        if (listener != null) {
            listener.onSelectChanged(this, byUser, selected);
        }
    }
}
