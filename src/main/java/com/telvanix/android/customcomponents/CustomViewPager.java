/*
 * A ViewPager whose paging can be switched off, and which lets a zoomable image on the current
 * page decide whether a horizontal drag belongs to it. While disabled, the pager neither handles
 * nor intercepts touches, so they reach its children. When the pager asks whether content can
 * scroll, it finds the current page's image by the tag "View " plus the page index and asks that
 * image instead, so a drag the image can still absorb does not turn the page.
 */
package com.telvanix.android.customcomponents;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class CustomViewPager extends ViewPager {

    /**
     * This is its own copy of the enabled flag. It starts false because neither constructor sets
     * it, so the pager ignores touches until setEnabled(true) is called.
     */
    private boolean enabled;

    public CustomViewPager(Context context) {
		super(context);
	}
    public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
    

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabled ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabled ? super.onInterceptTouchEvent(ev) : false;
    }
	
	@Override
	 public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
	        if (v instanceof CustomViewPager) {
	      
	            // Each page must tag its image as "View " plus its index. A view with that tag
	            // that is not an ImageViewTouch throws ClassCastException.
	            ImageViewTouch view = (ImageViewTouch) v.findViewWithTag("View " + ((CustomViewPager)v).getCurrentItem());
	            if( view != null ) {
	              return view.canScroll( dx );
	            }
	        }
	        return super.canScroll(v, checkV, dx, x, y);
	    }
	
}
