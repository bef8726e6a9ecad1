/*
 * A ViewPager whose paging can be switched off. While it is off, the pager never intercepts
 * touches and consumes its own without paging.
 */
package com.prisario.videoplayer.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import util.Logger;

public class MyViewPager extends ViewPager
{
	private boolean swipeEnabled = true;

	public MyViewPager(Context context)
	{
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	public void setSwipeEnabled(boolean swipeEnabled)
	{
		this.swipeEnabled = swipeEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// An IllegalArgumentException thrown by the pager's interception is caught and treated as
		// not intercepting, so the touch goes on to the children.
		try
		{
			if (swipeEnabled)
				return super.onInterceptTouchEvent(event);
		}
		catch (IllegalArgumentException e)
		{
			if (Logger.DEBUG)
				e.printStackTrace();

			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (swipeEnabled)
			return super.onTouchEvent(event);

		// While disabled, the event is still consumed, so it does not bubble up to the parent.
		return true;
	}
}
