/*
 * An edit text that treats a touch-down near its right edge, where the right compound drawable
 * sits, as a clear-icon tap and tells the SearchActionListener. The argument passed is true only
 * when the field is empty.
 */
package com.prisario.videoplayer.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mine.videoplayer.R;

public class CustomEditText extends AppCompatEditText
{
	private Rect clearIconBounds;
	private SearchActionListener listener;
	public CustomEditText(Context context)
	{
		super(context, null, R.attr.editTextStyle);
	}
	public CustomEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs,  R.attr.editTextStyle);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setListener(SearchActionListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		clearIconBounds = null;
		super.finalize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		Drawable rightDrawable = getCompoundDrawables()[2];
		if (rightDrawable != null) {
			// The hit zone is the icon's width plus 40 px from the right edge, over the full
			// height. It is set only if a right drawable exists when the size changes.
			clearIconBounds = new Rect(w - rightDrawable.getBounds().width() - 40, 0, w, h);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN && clearIconBounds != null){
			int x = (int) event.getX();
			int y = (int) event.getY();
			if(clearIconBounds.contains(x, y)){
				CharSequence sequence = getText();
				if(sequence != null && sequence.length() > 0){
					if(listener != null){
						listener.onClearIconClick(false);
					}
				}else{
					if(listener != null){
						listener.onClearIconClick(true);
					}
				}
				// The touch is consumed, so it neither moves the cursor nor reaches the text view.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
