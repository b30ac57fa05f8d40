/*
 * Turns horizontal drags on a ListView into opening and closing a row's delete button. DOWN
 * records the start point and, if the row under it qualifies, that row; MOVE decides once whether
 * the gesture is a swipe and then drags the row's covering children; UP or CANCEL settles the row
 * open or shut. The same object serves as the list's touch listener and, through
 * createScrollListener, as its scroll listener, so scrolling pauses swipes and closes the open
 * row.
 */
package com.telvanix.android.customcomponents;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Swipe-to-delete for the share lists. A row is a FrameLayout whose first child is the delete
 * button and whose later children lie over it. Swiping a row to the left slides those children
 * aside by the button's width and makes the button clickable; the adapters bind it unclickable.
 * Only one row is open at a time.
 */
public class SwipeDeleteTouchListener implements View.OnTouchListener {
	private final ListView listView;
	private final SwipeCallback callback;
	/**
	 * The platform's drag threshold, scaled for the screen; a swipe starts only once the finger
	 * has moved past it.
	 */
	private final int touchSlop;

	/**
	 * True while the list scrolls; set by the scroll listener and checked at each DOWN.
	 */
	private boolean paused;
	private float downX, downY;
	private boolean swiping;
	/**
	 * The row under this gesture's DOWN when it may be swiped, else null, which makes MOVE ignore
	 * the gesture.
	 */
	private ViewGroup downRow;
	/**
	 * The row left open by the last swipe; its delete button is the only one made clickable.
	 */
	private ViewGroup openRow;

	/**
	 * listType tells the lists apart (1 receives, 2 shares); the swipe works the same for both.
	 */
	public SwipeDeleteTouchListener(ListView listView, SwipeCallback callback, int listType) {
		this.listView = listView;
		this.callback = callback;
		this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	/**
	 * While the list scrolls, swipes are ignored and an open row closes.
	 */
	public AbsListView.OnScrollListener createScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only SCROLL_STATE_IDLE clears the pause; a touch scroll or a fling sets it and
				// closes any open row.
				paused = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				if (paused) {
					reset();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	/**
	 * Closes the open row, if any, and makes its delete button unclickable again.
	 */
	public void reset() {
		if (openRow != null) {
			// The row slides back before its button is made unclickable and forgotten.
			slide(openRow, 0);
			openRow.getChildAt(0).setClickable(false);
			openRow = null;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Per-gesture state is cleared first so that the row from an earlier gesture is never
			// dragged.
			swiping = false;
			downRow = null;
			// Any touch that reaches the list closes the open row; a tap on the open row's button
			// goes to the button instead.
			if (openRow != null) {
				// Returning true consumes this DOWN, so the same touch can neither start a swipe
				// nor click a row; a second touch is needed.
				reset();
				return true;
			}
			if (paused) {
				// Nothing is recorded while paused, so downRow stays null and the rest of the
				// gesture is ignored.
				return false;
			}
			downX = event.getX();
			downY = event.getY();
			int downPosition = listView.pointToPosition((int) downX, (int) downY);
			if (downPosition != ListView.INVALID_POSITION) {
				// The list's children are only its visible rows, indexed from the first visible
				// one: position 12 with position 10 at the top is child 2.
				View child = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
				// A row qualifies only as a FrameLayout with the button plus at least one covering
				// child, and only if the callback allows it.
				if (child instanceof FrameLayout && ((ViewGroup) child).getChildCount() > 1 && callback.canSwipe(downPosition)) {
					downRow = (ViewGroup) child;
				}
			}
			// DOWN is never consumed here, so the list can still scroll or click the row.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (downRow == null) {
				return false;
			}
			float deltaX = event.getX() - downX;
			// The direction is decided once: the horizontal distance must beat both the slop and
			// the vertical distance. A move of 40 px left and 0 down starts a swipe; 5 px left and
			// 30 down never does, and the list keeps the gesture.
			if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
				swiping = true;
				// Keeps the list and its parents from intercepting the rest of the gesture as a
				// scroll.
				listView.requestDisallowInterceptTouchEvent(true);
				// The list must not treat the gesture as a press or a click on the row.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancel);
				// The copy from obtain is recycled once the list has handled it.
				cancel.recycle();
			}
			if (swiping) {
				// Clamped between minus the button's width and 0: with a 120 px button a drag of
				// -400 gives -120, and a drag of +30 to the right gives 0.
				slide(downRow, Math.max(-buttonWidth(downRow), Math.min(0, (int) deltaX)));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			// Past half the button's width the row stays open, else it closes.
			boolean open = event.getActionMasked() == MotionEvent.ACTION_UP
					&& downRow.getChildAt(1).getTranslationX() < -buttonWidth(downRow) / 2;
			// CANCEL always closes the row; on UP with a 120 px button, a translation of -70 is
			// past -60 and opens it, while -50 closes it.
			slide(downRow, open ? -buttonWidth(downRow) : 0);
			if (open) {
				downRow.getChildAt(0).setClickable(true);
				openRow = downRow;
			}
			// The release is consumed so that the list does not treat it as a click.
			return true;
		default:
			return false;
		}
	}

	private static int buttonWidth(ViewGroup row) {
		// The laid-out width; it is 0 before layout, which holds every drag at 0 and leaves the
		// row closed.
		return row.getChildAt(0).getWidth();
	}

	// Moves every child over the delete button to the given offset.
	private static void slide(ViewGroup row, int offset) {
		// Starts at 1, so the delete button at index 0 never moves.
		for (int i = 1; i < row.getChildCount(); i++) {
			row.getChildAt(i).setTranslationX(offset);
		}
	}
}
