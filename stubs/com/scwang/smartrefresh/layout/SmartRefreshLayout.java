// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayDeque;

/**
 * A layout around one content view. Pulling the content down at its top past the header height
 * (or autoRefresh()) shows a spinner and calls the refresh listener; reaching the end of the content
 * (scrolling to it, or dragging up there) shows a spinner at the bottom and calls the load-more
 * listener, unless there is no more data. finishRefresh()/finishLoadMore() put the content back.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int ANIMATION_MS = 250;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;

    private float mHeaderHeight;
    private final float mFooterHeight;
    private final int mTouchSlop;
    private final FrameLayout mHeader;
    private final FrameLayout mFooter;

    private float mOffset;
    private ValueAnimator mAnimator;
    private float mDownY;
    private int mDragDirection; // 1 pulling down, -1 pulling up, 0 none

    private final Rect mVisibleRect = new Rect();
    private View mWatchedTarget;
    private RecyclerView mListenedList;

    private final RecyclerView.OnScrollListener mListScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkReachedEnd();
        }
    };
    private int mLastTargetOffset;

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkReachedEnd();
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = 100 * density;
        mFooterHeight = 60 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = spinnerBox(context, (int) mHeaderHeight, Gravity.TOP);
        mFooter = spinnerBox(context, (int) mFooterHeight, Gravity.BOTTOM);
    }

    private static FrameLayout spinnerBox(Context context, int height, int gravity) {
        FrameLayout box = new FrameLayout(context);
        box.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
        // A plain indeterminate ProgressBar stands in for both the header and the footer, whereas
        // the library shows its own animated header and footer views here.
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        int size = Math.min(height, (int) (36 * context.getResources().getDisplayMetrics().density));
        box.addView(spinner, new LayoutParams(size, size, Gravity.CENTER));
        box.setVisibility(View.GONE);
        return box;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mHeader);
        addView(mFooter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View target = target();
        if (target != mWatchedTarget && target != null) {
            mWatchedTarget = target;
            mLastTargetOffset = scrollOffset(target);
        }
        applyOffset(mOffset);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    /** Header height in dp; 0 turns pull-to-refresh off. */
    public SmartRefreshLayout setHeaderHeight(float heightDp) {
        mHeaderHeight = heightDp * getResources().getDisplayMetrics().density;
        mHeader.getLayoutParams().height = (int) mHeaderHeight;
        mHeader.requestLayout();
        return this;
    }

    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }

    /** Shows the header and calls the refresh listener, as a pull would. */
    public boolean autoRefresh() {
        if (mRefreshing || mLoading || mRefreshListener == null) {
            return false;
        }
        startRefresh();
        return true;
    }

    /** Ends a refresh; a finished refresh also clears the no-more-data state, as the library's finishRefresh() does. */
    public SmartRefreshLayout finishRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mNoMoreData = false;
            animateOffsetTo(0);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        if (mLoading) {
            mLoading = false;
            animateOffsetTo(0);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        mNoMoreData = true;
        return this;
    }

    private void startRefresh() {
        mRefreshing = true;
        animateOffsetTo(Math.max(mHeaderHeight, 0));
        mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        mLoading = true;
        animateOffsetTo(-mFooterHeight);
        mLoadMoreListener.onLoadMore(this);
    }

    private boolean canRefresh() {
        return mRefreshListener != null && mHeaderHeight > 0 && !mRefreshing && !mLoading;
    }

    private boolean canLoadMore() {
        return mLoadMoreListener != null && !mNoMoreData && !mRefreshing && !mLoading;
    }

    /** Called on every scroll in the window: loads more once this content has been scrolled to its end. */
    private void checkReachedEnd() {
        View target = target();
        if (target == null) {
            return;
        }
        int offset = scrollOffset(target);
        boolean movedDown = target == mWatchedTarget && offset > mLastTargetOffset;
        mWatchedTarget = target;
        mLastTargetOffset = offset;
        if (movedDown && canLoadMore() && !target.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    private static int scrollOffset(View target) {
        if (target instanceof ScrollingView) {
            return ((ScrollingView) target).computeVerticalScrollOffset();
        }
        return target.getScrollY();
    }

    /** The view that scrolls the content: the first scrolling view in it that shows, else the content itself. */
    private View target() {
        View content = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                content = child;
                break;
            }
        }
        if (content == null) {
            return null;
        }
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(content);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            // Skips hidden views and views off screen (e.g. the ViewPager pages not shown).
            if (view.getVisibility() != View.VISIBLE
                    || (view != content && isLaidOut() && !view.getGlobalVisibleRect(mVisibleRect))) {
                continue;
            }
            if (view instanceof ScrollingView || view instanceof AbsListView
                    || view instanceof ScrollView || view instanceof WebView) {
                if (view instanceof RecyclerView && view != mListenedList) {
                    if (mListenedList != null) {
                        mListenedList.removeOnScrollListener(mListScrollListener);
                    }
                    mListenedList = (RecyclerView) view;
                    mListenedList.addOnScrollListener(mListScrollListener);
                }
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return content;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mDownY;
                View target = target();
                if (target == null || Math.abs(dy) <= mTouchSlop) {
                    break;
                }
                if (dy > 0 && canRefresh() && !target.canScrollVertically(-1)) {
                    mDragDirection = 1;
                    mDownY = ev.getY();
                    return true;
                }
                if (dy < 0 && canLoadMore() && !target.canScrollVertically(1)) {
                    mDragDirection = -1;
                    mDownY = ev.getY();
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragDirection == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // The drag follows the finger at half speed in a straight line, capped at twice
                // the header height going down and at the footer height going up. The library
                // instead damps the drag along a curve and lets both ends be pulled past their
                // heights with growing resistance.
                float drag = (ev.getY() - mDownY) / 2;
                if (mDragDirection > 0) {
                    applyOffset(Math.max(0, Math.min(drag, mHeaderHeight * 2)));
                } else {
                    applyOffset(Math.min(0, Math.max(drag, -mFooterHeight)));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int direction = mDragDirection;
                mDragDirection = 0;
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (direction > 0 && released && mOffset >= mHeaderHeight && canRefresh()) {
                    startRefresh();
                } else if (direction < 0 && released && mOffset < 0 && canLoadMore()) {
                    startLoadMore();
                } else {
                    animateOffsetTo(0);
                }
                return true;
            }
            default:
                return true;
        }
    }

    private void animateOffsetTo(float to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, to);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Moves the content by offset (down for the header, up for the footer) and shows the spinner uncovered. */
    private void applyOffset(float offset) {
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                child.setTranslationY(offset);
            }
        }
        mHeader.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        mHeader.setTranslationY(offset - mHeaderHeight);
        mFooter.setVisibility(offset < 0 ? View.VISIBLE : View.GONE);
        mFooter.setTranslationY(mFooterHeight + offset);
    }
}
