package zaltavio.zaltato.com.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltato.zaltavio.R;

/**
 * A ListView whose rows open with a sideways swipe. A row layout holds a back view
 * (R.id.swipelist_backview) under a front view (R.id.swipelist_frontview). Dragging the front view
 * in an allowed direction moves it with translationX; released past a third of its width it
 * slides fully away and the row stays open, showing the back view, otherwise it slides back.
 * One row is open at a time: touching another row, dragging the front view back, tapping the open
 * row's front view or calling closeOpenedItems() closes it. The open row is kept by position and
 * every layout puts the front views of the other rows back in place, so recycled rows never show
 * up open. A change of the adapter's data closes the open row.
 */
public class SwipeListView extends ListView {

    public final static int SWIPE_MODE_BOTH = 1;
    public final static int SWIPE_MODE_RIGHT = 2;
    public final static int SWIPE_MODE_LEFT = 3;

    /**
     * The only action: the front view slides away and the back view stays shown. A swipe to the
     * left always reveals; setSwipeActionRight only sets the action reported to onStartOpen for a
     * swipe to the right.
     */
    public final static int SWIPE_ACTION_REVEAL = 0;

    private static final long ANIMATION_TIME = 200;

    private SwipeListViewListener swipeListViewListener = new BaseSwipeListViewListener();
    private int swipeMode = SWIPE_MODE_BOTH;
    private int swipeActionRight = SWIPE_ACTION_REVEAL;
    private final int touchSlop;

    private int openedPosition = INVALID_POSITION;
    private boolean openedRight;
    private View animatingView;

    /**
     * The touch in progress: the row under the finger, its front view and the mode it swipes in.
     */
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private View frontView;
    private int touchMode;
    private float startTranslation;
    private boolean moved, swiping;

    private ListAdapter observedAdapter;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            openedPosition = INVALID_POSITION;
            swipeListViewListener.onListChanged();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    /**
     * SWIPE_MODE_BOTH (the default), SWIPE_MODE_RIGHT or SWIPE_MODE_LEFT: the directions a closed
     * row opens in. The listener's onChangeSwipeMode can give another mode for one row.
     */
    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null)
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        observedAdapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(dataSetObserver);
        openedPosition = INVALID_POSITION;
        super.setAdapter(adapter);
    }

    /**
     * Closes the open row, if any.
     */
    public void closeOpenedItems() {
        if (openedPosition == INVALID_POSITION)
            return;
        int position = openedPosition;
        View front = rowPart(position, R.id.swipelist_frontview);
        swipeListViewListener.onStartClose(position, openedRight);
        if (front != null) {
            settle(position, front, false);
        } else {
            openedPosition = INVALID_POSITION;
            swipeListViewListener.onClosed(position, openedRight);
        }
    }

    /**
     * Puts the row back in place at once and reports it to onDismiss. Removing the item from the
     * adapter is left to the caller.
     */
    public void dismiss(int position) {
        if (position == openedPosition)
            openedPosition = INVALID_POSITION;
        View front = rowPart(position, R.id.swipelist_frontview);
        if (front != null) {
            front.animate().cancel();
            if (animatingView == front)
                animatingView = null;
            front.setTranslationX(0);
        }
        swipeListViewListener.onDismiss(new int[] { position });
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View front = getChildAt(i).findViewById(R.id.swipelist_frontview);
            if (front == null || front == animatingView || (swiping && front == frontView))
                continue;
            boolean open = getFirstVisiblePosition() + i == openedPosition;
            front.setTranslationX(open ? (openedRight ? front.getWidth() : -front.getWidth()) : 0);
        }
    }

    /**
     * Watches every touch before the rows and the list see it. Once a drag turns out to be a
     * swipe, the rows and the list get a cancel and the rest of the gesture only moves the front
     * view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            moved = false;
            swiping = false;
            downPosition = pointToPosition((int) downX, (int) downY);
            frontView = rowPart(downPosition, R.id.swipelist_frontview);
            touchMode = swipeListViewListener.onChangeSwipeMode(downPosition);
            if (touchMode < 0)
                touchMode = swipeMode;
            if (openedPosition != INVALID_POSITION && openedPosition != downPosition)
                closeOpenedItems();
            break;
        case MotionEvent.ACTION_MOVE:
            // The first move past the touch slop decides: sideways in an allowed direction is a
            // swipe, anything else is left to the list (scrolling).
            if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                moved = true;
                if (frontView != null && Math.abs(dx) > Math.abs(dy)) {
                    startTranslation = frontView.getTranslationX();
                    if (limit(startTranslation + dx) != startTranslation)
                        startSwipe(ev, dx > 0);
                }
            }
            if (swiping) {
                float x = limit(startTranslation + dx);
                frontView.setTranslationX(x);
                swipeListViewListener.onMove(downPosition, x);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (swiping) {
                swiping = false;
                float x = Math.abs(frontView.getTranslationX());
                float width = frontView.getWidth();
                boolean open = downPosition == openedPosition ? x > width * 2 / 3 : x > width / 3;
                settle(downPosition, frontView, open);
                return true;
            }
            if (!moved && isHit(frontView, ev)) {
                if (downPosition == openedPosition) {
                    cancelSuper(ev);
                    closeOpenedItems();
                    return true;
                }
                swipeListViewListener.onClickFrontView(downPosition);
            } else if (!moved && isHit(rowPart(downPosition, R.id.swipelist_backview), ev)) {
                swipeListViewListener.onClickBackView(downPosition);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                settle(downPosition, frontView, downPosition == openedPosition);
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startSwipe(MotionEvent ev, boolean right) {
        swiping = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        cancelSuper(ev);
        if (downPosition == openedPosition)
            swipeListViewListener.onStartClose(downPosition, openedRight);
        else
            swipeListViewListener.onStartOpen(downPosition,
                    right ? swipeActionRight : SWIPE_ACTION_REVEAL, right);
    }

    /**
     * Keeps a front view translation within what the touch's swipe mode allows: one width to the
     * left and/or to the right of its place.
     */
    private float limit(float x) {
        float width = frontView.getWidth();
        float min = touchMode == SWIPE_MODE_BOTH || touchMode == SWIPE_MODE_LEFT ? -width : 0;
        float max = touchMode == SWIPE_MODE_BOTH || touchMode == SWIPE_MODE_RIGHT ? width : 0;
        return Math.max(min, Math.min(max, x));
    }

    /**
     * Slides the front view fully away (open, to the side it was dragged to) or back in place,
     * then reports onOpened or onClosed.
     */
    private void settle(final int position, final View front, final boolean open) {
        final boolean right = front.getTranslationX() > 0;
        if (open) {
            openedPosition = position;
            openedRight = right;
        } else if (openedPosition == position) {
            openedPosition = INVALID_POSITION;
        }
        animatingView = front;
        front.animate().translationX(open ? (right ? front.getWidth() : -front.getWidth()) : 0)
                .setDuration(ANIMATION_TIME).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (animatingView == front)
                            animatingView = null;
                        if (open)
                            swipeListViewListener.onOpened(position, right);
                        else
                            swipeListViewListener.onClosed(position, right);
                    }
                });
    }

    private View rowPart(int position, int id) {
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null ? null : row.findViewById(id);
    }

    private boolean isHit(View view, MotionEvent ev) {
        if (view == null)
            return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return ev.getRawX() >= location[0] && ev.getRawX() < location[0] + view.getWidth()
                && ev.getRawY() >= location[1] && ev.getRawY() < location[1] + view.getHeight();
    }

    private void cancelSuper(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }
}
