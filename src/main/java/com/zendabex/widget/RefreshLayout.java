package com.zendabex.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-down refresh (SwipeRefreshLayout) plus pull-up "load more" for a ListView: when a pull-up
 * gesture (finger lifted at least the touch slop above where it went down) ends while the list
 * shows its last item, and nothing is loading or refreshing, it shows a
 * "加载中…" footer and calls OnLoadListener.onLoad(); the caller ends it with setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private final int mTouchSlop;
    private final TextView mFooter;
    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading;
    private float mDownY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFooter = new TextView(context);
        mFooter.setText("加载中…");
        mFooter.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mFooter.setPadding(pad, pad, pad, pad);
    }

    public void setmListView(ListView listView) {
        mListView = listView;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        if (loading && !isLoading) {
            mListView.addFooterView(mFooter, null, false);
        } else if (!loading && isLoading) {
            mListView.removeFooterView(mFooter);
        }
        isLoading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY - ev.getY() >= mTouchSlop && canLoad()) {
                    setLoading(true);
                    mOnLoadListener.onLoad();
                }
                break;
        }
        return handled;
    }

    private boolean canLoad() {
        return !isLoading && !isRefreshing()
                && mListView.getCount() > 0
                && mListView.getLastVisiblePosition() == mListView.getCount() - 1;
    }
}
