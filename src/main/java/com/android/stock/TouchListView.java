/*
 * Lets a list row be dragged by its R.id.icon view and reports where it was let go.
 * onInterceptTouchEvent claims a touch that starts on a row's grip and records the row in dragFrom
 * and the start x in downX. onTouchEvent then consumes the rest of that gesture and, on release,
 * chooses between remove and drop. dragFrom is also the drag-in-progress flag, so it is reset on
 * both up and cancel.
 */
package com.android.stock;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged by their R.id.icon grip: releasing the row over another row
 * reports drop(from, to); releasing it more than half the list's width sideways reports remove(which).
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	/**
	 * INVALID_POSITION means no drag; any other value is the adapter position the drag began on.
	 */
	private int dragFrom = INVALID_POSITION;
	private float downX;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && onGrip(ev)) {
			dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
			downX = ev.getX();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag in progress, the list scrolls and handles clicks as usual.
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			int from = dragFrom;
			// Cleared first so the next gesture starts with no drag, whichever branch below
			// returns.
			dragFrom = INVALID_POSITION;
			// Removal wins over a drop. On a 400 px wide list the limit is 200 px, so a release
			// 250 px left or right of downX removes the row even if it ends over another row.
			if (removeListener != null && Math.abs(ev.getX() - downX) > getWidth() / 2) {
				removeListener.remove(from);
				return true;
			}
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to == INVALID_POSITION) {
				// A release outside any row drops at the first visible row when it is above the
				// list (y < 0), and at the last visible row otherwise.
				to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
			}
			if (dropListener != null && to != from) {
				dropListener.drop(from, to);
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			dragFrom = INVALID_POSITION;
		}
		// Every event of a drag is consumed without calling super, so the list does not scroll
		// under the finger.
		return true;
	}

	private boolean onGrip(MotionEvent ev) {
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		// With neither listener set no grip counts, and the list behaves as a plain ListView.
		if (position == INVALID_POSITION || (dropListener == null && removeListener == null)) {
			return false;
		}
		// Children are indexed from the first visible row, so position 12 with first visible 10 is
		// child 2.
		View row = getChildAt(position - getFirstVisiblePosition());
		View grip = row == null ? null : row.findViewById(R.id.icon);
		if (grip == null) {
			return false;
		}
		// The grip's bounds start in its own coordinates and are moved into the row's; the touch
		// is then moved into row coordinates by subtracting the row's offset.
		Rect hit = new Rect(0, 0, grip.getWidth(), grip.getHeight());
		if (grip != row) {
			((ViewGroup) row).offsetDescendantRectToMyCoords(grip, hit);
		}
		return hit.contains((int) ev.getX() - row.getLeft(), (int) ev.getY() - row.getTop());
	}
}
