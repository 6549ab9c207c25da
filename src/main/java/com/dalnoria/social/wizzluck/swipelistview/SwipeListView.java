package com.dalnoria.social.wizzluck.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dalnoria.social.wizzluck.R;

/**
 * ListView whose rows slide to the left to show actions behind them. A row holds its actions and,
 * on top of them, a view with the id "front"; dragging the front to the left past half the way
 * opens the row, which leaves offsetLeft pixels of the front in view. One row is open at a time.
 * A tap on a front is reported as onClickFrontView, unless a row is open: then the tap only
 * closes it. Taps on the uncovered actions go to the actions themselves.
 */
public class SwipeListView extends ListView {
	private static final int INVALID = -1;
	private static final long ANIMATION_MS = 200;

	private final int touchSlop;
	private float offsetLeft;
	private SwipeListViewListener swipeListViewListener;
	private int openedPosition = INVALID;

	// The gesture in progress
	private float downX, downY;
	private int downPosition = INVALID;
	private View downFront;
	private float downTranslation;
	private boolean swiping, scrolling, closedOnDown;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * How much of the front stays in view, from the left edge, when a row is open.
	 */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	public void closeOpenedItems() {
		if (openedPosition == INVALID) {
			return;
		}
		int position = openedPosition;
		openedPosition = INVALID;
		View front = frontAt(position);
		if (front != null) {
			if (swipeListViewListener != null) {
				swipeListViewListener.onStartClose(position, false);
			}
			front.animate().translationX(0).setDuration(ANIMATION_MS);
		}
		if (swipeListViewListener != null) {
			swipeListViewListener.onClosed(position, false);
		}
	}

	/**
	 * For adapters reusing a row: shows it open or closed as the row now at position is.
	 */
	public void recycle(View convertView, int position) {
		View front = convertView.findViewById(R.id.front);
		if (front != null && !(swiping && front == downFront)) {
			front.animate().cancel();
			front.setTranslationX(position == openedPosition ? -openDistance(front) : 0);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			recycle(getChildAt(i), getFirstVisiblePosition() + i);
		}
	}

	private View frontAt(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row != null ? row.findViewById(R.id.front) : null;
	}

	/**
	 * How far an open front moves: its width less offsetLeft, or all of it without an offset.
	 */
	private float openDistance(View front) {
		float width = front.getWidth();
		return offsetLeft > 0 && offsetLeft < width ? width - offsetLeft : width;
	}

	/**
	 * Takes the whole gesture when it starts on a front, so that only this list handles it; a
	 * gesture starting on uncovered actions is taken over only once it drags sideways.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startGesture(ev);
				boolean onFront = false;
				if (downFront != null) {
					View row = getChildAt(downPosition - getFirstVisiblePosition());
					float left = row.getLeft() + downFront.getLeft() + downFront.getTranslationX();
					onFront = ev.getX() >= left && ev.getX() < left + downFront.getWidth();
				}
				return super.onInterceptTouchEvent(ev) || onFront;
			case MotionEvent.ACTION_MOVE:
				if (checkSwipeStart(ev)) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!swiping && checkSwipeStart(ev)) {
					// The list stops tracking the touch as a tap or a scroll.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					float x = Math.max(-openDistance(downFront), Math.min(0, downTranslation + ev.getX() - downX));
					downFront.setTranslationX(x);
					if (swipeListViewListener != null) {
						swipeListViewListener.onMove(downPosition, x);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					endSwipe(ev.getActionMasked() == MotionEvent.ACTION_UP
							&& downFront.getTranslationX() < -openDistance(downFront) / 2);
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Reached through the list's own tap handling, which saw the whole touch on a front.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (closedOnDown || openedPosition != INVALID) {
			closedOnDown = false;
			closeOpenedItems();
			return true;
		}
		if (swipeListViewListener != null) {
			swipeListViewListener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}

	private void startGesture(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		scrolling = false;
		downPosition = pointToPosition((int) downX, (int) downY);
		downFront = downPosition != INVALID ? frontAt(downPosition) : null;
		downTranslation = downFront != null ? downFront.getTranslationX() : 0;
		// A touch on another row closes the open one, and does no more.
		closedOnDown = openedPosition != INVALID && downPosition != openedPosition;
		if (closedOnDown) {
			closeOpenedItems();
		}
	}

	/**
	 * True once the finger has moved sideways more than up or down, by more than the touch slop,
	 * on a row with a front.
	 */
	private boolean checkSwipeStart(MotionEvent ev) {
		if (swiping || scrolling || downFront == null || closedOnDown) {
			return swiping;
		}
		float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
		if (dy > touchSlop && dy > dx) {
			scrolling = true;
		} else if (dx > touchSlop && openDistance(downFront) > 0) {
			swiping = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (swipeListViewListener != null) {
				if (downPosition == openedPosition) {
					swipeListViewListener.onStartClose(downPosition, false);
				} else {
					swipeListViewListener.onStartOpen(downPosition, 0, false);
				}
			}
		}
		return swiping;
	}

	private void endSwipe(boolean open) {
		swiping = false;
		int position = downPosition;
		boolean wasOpen = position == openedPosition;
		downFront.animate().translationX(open ? -openDistance(downFront) : 0).setDuration(ANIMATION_MS);
		openedPosition = open ? position : (wasOpen ? INVALID : openedPosition);
		if (swipeListViewListener != null) {
			if (open && !wasOpen) {
				swipeListViewListener.onOpened(position, false);
			} else if (!open && wasOpen) {
				swipeListViewListener.onClosed(position, false);
			}
		}
	}
}
