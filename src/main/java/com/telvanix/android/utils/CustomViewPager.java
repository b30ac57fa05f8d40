/*
 * A ViewPager whose swiping can be switched off through setEnabled, and which lets a zoomable
 * image on the current page take horizontal drags before the pager turns the page.
 */
package com.telvanix.android.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class CustomViewPager extends ViewPager {
	
	private boolean isPagingEnabled;
    
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
        // Both touch handlers check this flag, and while it is false they return false, so no drag
        // reaches the pager and the page cannot change by swiping.
        this.isPagingEnabled = enabled;
    }
    
    public boolean isEnabled(){
    	return this.isPagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isPagingEnabled) {
            return false;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	if(!this.isPagingEnabled){
    		return false;
    	}
    	
        return super.onInterceptTouchEvent(event);
    }
    
    /*
     * Passing the scrolling control to the current page's ImageViewTouch, if there is one.
     */
    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
    	
    	if (v instanceof CustomViewPager) {
    		// Pages are found by the tag "View " plus the index, e.g. "View 3" for item 3; with no
    		// match, the pager's default scroll check decides.
    		final int currentItem = ((CustomViewPager) v).getCurrentItem();
    		final ImageViewTouch imgView = (ImageViewTouch) v.findViewWithTag("View "+currentItem);
    		if(imgView != null)
    			return imgView.canScroll(dx);
    	}

    	return super.canScroll(v, checkV, dx, x, y);
    }
}
