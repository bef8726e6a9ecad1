/*
 * A text view that paints a slanted divider line near its right edge, under its text.
 */
package com.prisario.videoplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.mine.videoplayer.R;

public class CustomTextView extends AppCompatTextView
{
	private Paint linePaint;
	private int angleSize;

	public CustomTextView(Context context)
	{
		super(context, null, android.R.attr.textViewStyle);
		initPaint();
	}

	public CustomTextView(Context context,AttributeSet attr)
	{
		super(context, attr, android.R.attr.textViewStyle);
		initPaint();
	}

	public CustomTextView(Context context, AttributeSet attr, int theme)
	{
		super(context, attr, theme);
		initPaint();
	}

	private void initPaint(){
		angleSize = (int)getResources().getDimension(R.dimen.file_path_index_text_angle_size);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(getResources().getColor(R.color.file_divider));
		// drawLine strokes at this width whatever the paint style is.
		linePaint.setStrokeWidth(2);
	}

	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// The line runs from near the top-right corner down and left by angleSize, e.g. width 100,
		// height 48 and angleSize 20 give (97, 12) to (80, 36). It is drawn before super.onDraw,
		// so the text paints over it.
		canvas.drawLine(width - 3, 12, width - angleSize, height - 12, linePaint);
		super.onDraw(canvas);
	}
}
