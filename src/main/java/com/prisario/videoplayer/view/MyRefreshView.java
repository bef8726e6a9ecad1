/*
 * A pull-to-refresh layout that starts a refresh only when its first child cannot scroll any
 * further up.
 */
package com.prisario.videoplayer.view;

import android.content.Context;
import android.os.Build;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class MyRefreshView extends SwipeRefreshLayout
{
	private View childView;

    public MyRefreshView(Context context, AttributeSet attr){
        super(context, attr);    
    }
	
    @Override
	public boolean canChildScrollUp() {
		childView = getChildAt(0);
    	if(childView != null){
    		int sdk = Build.VERSION.SDK_INT;
    		// Direction -1 asks whether the child can still scroll toward its top.
    		return ViewCompat.canScrollVertically(childView, -1);
    	}
    	// With no child, the default check applies.
    	return super.canChildScrollUp();
	}
}
