package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.mine.videoplayer.R;
import util.DensityUtil;

/**
 * Equalizer on/off switch: a toggle image (off/on by the selected state) with the box's own image
 * as an icon to its right, tinted with the select colour while on.
 */
public class EqualizerToggleButton extends SelectBox
{
	private static final int[] SELECTED = new int[] { android.R.attr.state_selected };
	private static final int[] UNSELECTED = new int[0];

	private Rect thumbBounds;  // toggle button bounds
	private Rect iconBounds;   // icon bounds (placed to the right of the toggle button)
	private Drawable toggleDrawable;  // drawable used for toggle button
	private Drawable overlayDrawable;          // drawable used as button icon
	
	private int iconSize;      // icon size
	private int iconMargin;    // gap between the toggle button and the icon
	
	private int selectedColor = 0xffffffff;   // overlay color when button is "on"

	public EqualizerToggleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		thumbBounds = new Rect();
		iconBounds = new Rect();
		
		selectedColor = getResources().getColor(R.color.eq_color);
		
    	// load drawables
		StateListDrawable selector = new StateListDrawable();
		selector.addState(SELECTED, getResources().getDrawable(R.drawable.equalizer_toggle_on));
		selector.addState(UNSELECTED, getResources().getDrawable(R.drawable.equalizer_toggle_off));
		toggleDrawable = selector;
		// The icon is the image set on the box (its src).
		overlayDrawable = getDrawable();
		
		iconSize = DensityUtil.dp2px(context, 12.0F);
		iconMargin = DensityUtil.dp2px(context, 4.0F);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(toggleDrawable != null)
		{
			toggleDrawable.setBounds(thumbBounds);
			
			// Both drawables follow the selected state so their selectors pick the on or off
			// image.
			toggleDrawable.setState(isSelected() ? SELECTED : UNSELECTED); 
			toggleDrawable.draw(canvas);
		}
		
		if(overlayDrawable != null)
		{
			overlayDrawable.setBounds(iconBounds);
            overlayDrawable.setState(isSelected() ? SELECTED : UNSELECTED);
            overlayDrawable.draw(canvas);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The toggle is 2.25 times as wide as the view is tall. For example, h 40 gives a 90 px
		// toggle and puts the icon at x 90 + iconMargin, y (40 - iconSize) / 2.
		thumbBounds.set(0, 0, (int) (h*2.25f), h);
		iconBounds.set(0, 0, iconSize, iconSize);
		
		// Calculate the position of the icon so that it's
		// vertically centered relative to the view.
		iconBounds.offsetTo(thumbBounds.right + iconMargin, (h - iconBounds.height())/2);
	}
	
	@Override
	public void setSelected(boolean selected)
	{
		// -1 (opaque white) disables tinting. The filter is set before super.setSelected so the
		// redraw already uses it, and deselecting clears it.
		if(overlayDrawable != null && selectedColor != -1)
			overlayDrawable.setColorFilter(selected ? new LightingColorFilter(selectedColor, 1) : null);

		super.setSelected(selected);
	}

	/**
	 * Sets the tint of the icon while the button is on; -1 turns tinting off.
	 */
	public void setSelectColor(int color)
	{
		selectedColor = color;
		if (overlayDrawable != null)
			overlayDrawable.setColorFilter(isSelected() && selectedColor != -1 ? new LightingColorFilter(selectedColor, 1) : null);
		invalidate();
	}
}
