/*
 * Wraps a PopupWindow whose content must be set with setContentView before buildWindow runs;
 * subclasses call buildWindow before showing. buildWindow runs the onPrepare hook and applies the
 * background, using an empty BitmapDrawable when none is set. It also sets a full-width,
 * wrap-height size and the focus and touch settings, then reattaches the content. A touch
 * interceptor closes the window on outside touches.
 */
package com.telvanix.android.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {

	protected PopupWindow window;
	protected View contentView;
	protected Drawable background = null;
	protected WindowManager windowManager;
	protected Context context;

	public BasePopup(Context context) {
		this.context = context;
		window = new PopupWindow(context);

		// PopupTouchListener dismisses on ACTION_OUTSIDE, which the setOutsideTouchable(true) call
		// in buildWindow allows through.
		window.setTouchInterceptor(new PopupTouchListener(this));
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	
	/**
	 * Hook that buildWindow runs before it applies the window settings. It does nothing here.
	 */
	protected void onPrepare() {
		
	}
	
	protected void onDismiss() {
	}
	
	protected void buildWindow() {
		if(contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		onPrepare();
	
		if(this.background == null) {
			window.setBackgroundDrawable(new BitmapDrawable());
		} else {
			window.setBackgroundDrawable(this.background);
		}

		window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(this.contentView);
	}
	
	public void setContentView(View root) {
		this.contentView = root;
		window.setContentView(root);
		
	}
	
	public void dismiss() {
		window.dismiss();
	}
}
