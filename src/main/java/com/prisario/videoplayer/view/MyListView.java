/*
 * A list view that measures to the full height of all its rows instead of the height it is given.
 */
package com.prisario.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView{

    public MyListView(Context context, AttributeSet attr){
        super(context, attr);
    }
	
	public MyListView(Context context, AttributeSet attr, int theme)
	{
		super(context, attr, theme);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// An AT_MOST limit this large lets ListView sum every row. Shifting by 2 keeps the size
		// within the bits a MeasureSpec leaves free of its mode.
		int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}

}
