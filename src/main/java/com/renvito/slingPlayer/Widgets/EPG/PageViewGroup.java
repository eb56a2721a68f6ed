/*
 * Pages are full-size children placed side by side, and the view scrolls sideways so that page
 * _currentScreen fills it. Touches go to the pages until a move goes mostly sideways past the
 * touch slop. The group then takes the gesture, drags the strip with the finger, and on release
 * settles on the same, next or previous page. Moving to a page with no child yet asks PageLoader
 * for one. addView hooks each list page so its vertical scrolling reaches the scroll listener with
 * the page's index.
 */
package com.renvito.slingPlayer.Widgets.EPG;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Horizontal pager of the guide's time pages. Child i is page i, laid out side by side; a
 * horizontal swipe moves to the next or previous page, asking PageLoader for a page not yet
 * shown.
 */
public class PageViewGroup extends ViewGroup
{
	private OnPageSwitchListener _switchListener = null;
	private OnPageScrollListener _scrollListener = null;
	/**
	 * Index of the page shown; after layout the horizontal scroll offset is this value times the
	 * width.
	 */
	private int _currentScreen = 0;
	private boolean _swipeRightEnabled = true;
	/**
	 * Set once a move counts as a swipe; while it is true, onInterceptTouchEvent takes the rest of
	 * the gesture.
	 */
	private boolean _swiping = false;
	private float _downX = 0;
	private float _downY = 0;
	/**
	 * Distance in pixels a finger must travel before a move can count as a swipe.
	 */
	private int _touchSlop;

	public PageViewGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageSwitchListener(OnPageSwitchListener listener)
	{
		_switchListener = listener;
	}

	public void setOnPageScrollListener(OnPageScrollListener listener)
	{
		_scrollListener = listener;
	}

	public int getCurrentScreen()
	{
		return _currentScreen;
	}

	/**
	 * Swiping right means moving on to the next, later page.
	 */
	public void setSwipeRightEnabled(boolean enabled)
	{
		_swipeRightEnabled = enabled;
	}

	/**
	 * Removes every page; on exit (true) the listeners are dropped as well.
	 */
	public void removeAllViews(boolean exit)
	{
		removeAllViews();
		if (exit)
		{
			_switchListener = null;
			_scrollListener = null;
		}
	}

	public void resetProperties()
	{
		// The view goes back to the first page with swiping right allowed; pages already added
		// stay as children.
		_currentScreen = 0;
		_swipeRightEnabled = true;
		scrollTo(0, 0);
	}

	@Override
	public void addView(View child, int index, LayoutParams params)
	{
		super.addView(child, index, params);
		if (child instanceof AbsListView)
		{
			// Scrolling a page is reported with the page's number, so the channel list can follow.
			((AbsListView) child).setOnScrollListener(new OnScrollListener()
			{
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
				}

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					if (_scrollListener != null)
					{
						// A child's index is its page number, because switchToScreen adds each
						// page at its own index.
						_scrollListener.onPageScroll(indexOfChild(view), view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++)
		{
			// Each page is forced to the group's exact size, so one page fills the view.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
		{
			// Page i spans x from i*width to (i+1)*width; with width 800, page 2 sits at 1600 to
			// 2400.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Keeps the current page in view when the size changes.
		scrollTo(_currentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			_downX = ev.getX();
			_downY = ev.getY();
			_swiping = false;
			if (_scrollListener != null)
			{
				// Each new touch is reported here, before it is known whether it becomes a swipe.
				_scrollListener.onPageScrollDownEvent();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - _downX);
			// A mostly horizontal move is a swipe between pages; vertical ones stay with the page.
			if (dx > _touchSlop && dx > Math.abs(ev.getY() - _downY))
			{
				_swiping = true;
			}
			break;
		}
		// Once this returns true, the pages get a cancel and later events of the gesture go to
		// onTouchEvent.
		return _swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int width = getWidth();
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_MOVE:
			// The strip follows the finger. With width 800, page 1, down at x 600 and the finger
			// at 400, the offset is 800 + 200 = 1000.
			scrollTo((int) (_currentScreen * width + _downX - ev.getX()), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - _downX;
			int to = _currentScreen;
			// A release more than a quarter width from the down point turns the page. With width
			// 800, dx -250 goes to the next page if swiping right is on, and dx 250 goes to the
			// previous one unless on page 0. Anything else springs back.
			if (dx < -width / 4 && _swipeRightEnabled)
			{
				to++;
			}
			else if (dx > width / 4 && _currentScreen > 0)
			{
				to--;
			}
			switchToScreen(to);
			break;
		}
		// Returning true keeps the rest of the gesture in this view.
		return true;
	}

	private void switchToScreen(int to)
	{
		int from = _currentScreen;
		// to is never more than one past the current page; an index with no child yet gets a page
		// from PageLoader inserted at that index, which passes through the addView override.
		if (to != from && getChildCount() <= to)
		{
			addView(PageLoader.getInstance(getContext()).requestPage(to), to);
		}
		_currentScreen = to;
		scrollTo(to * getWidth(), 0);
		// The listener hears only of real changes, after the new page has been scrolled into view.
		if (to != from && _switchListener != null)
		{
			_switchListener.onPageSwitch(from, to);
		}
	}

	public interface OnPageSwitchListener
	{
		void onPageSwitch(int from, int to);
	}

	public interface OnPageScrollListener
	{
		void onPageScroll(int page_number, AbsListView page_view, int first_visible_item, int visible_item_count, int total_item_count);

		void onPageScrollDownEvent();
	}
}
