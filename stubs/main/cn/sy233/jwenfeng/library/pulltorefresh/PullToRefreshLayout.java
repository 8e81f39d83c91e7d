// Stand-in for the jwenfeng PullToRefresh library (com.jwenfeng.library.pulltorefresh.PullToRefreshLayout, repackaged as cn.sy233.jwenfeng): only the members the SDK calls.
package cn.sy233.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sy233.PullRefreshListener;

/**
 * Holds one content view (its first child). Dragging down while the content is at its top calls
 * onRefresh, dragging up at its bottom calls onLoadMore (when allowed). a(int) lays a status view
 * over the content: 1 loading, 2 empty, 3 error; 0 removes it. c() ends the refresh or load and
 * removes the status view.
 */
public class PullToRefreshLayout extends FrameLayout {
    private static final String[] STATUS_TEXT = {"", "加载中...", "暂无数据", "加载失败，点击重试"};
    private final SparseArray<View> statusViews = new SparseArray<>();
    private final int triggerDistance;
    private PullRefreshListener refreshListener;
    private boolean canLoadMore = true;
    private boolean loading;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setRefreshListener(PullRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** Shows the status view for status (1 loading, 2 empty, 3 error) over the content; 0 shows the content alone. */
    public void a(int status) {
        for (int i = 0; i < statusViews.size(); i++) {
            statusViews.valueAt(i).setVisibility(GONE);
        }
        if (status > 0) {
            b(status).setVisibility(VISIBLE);
        }
    }

    /** The status view for status, created on first use. */
    public View b(int status) {
        View view = statusViews.get(status);
        if (view == null) {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setText(STATUS_TEXT[status]);
            textView.setBackgroundColor(0xffffffff);
            textView.setClickable(true);
            textView.setVisibility(GONE);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            statusViews.put(status, textView);
            view = textView;
        }
        return view;
    }

    /** Ends the refresh or load-more under way. */
    public void c() {
        loading = false;
        a(0);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || refreshListener == null || loading) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            if (dy > 0 && !content.canScrollVertically(-1)) return true;
            if (dy < 0 && canLoadMore && !content.canScrollVertically(1)) return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || refreshListener == null || loading) return super.onTouchEvent(event);
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= triggerDistance) {
                    loading = true;
                    if (dy > 0) {
                        refreshListener.onRefresh();
                    } else if (canLoadMore) {
                        refreshListener.onLoadMore();
                    } else {
                        loading = false;
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
