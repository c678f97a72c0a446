/*
 * Stacks a header whose height starts at 0 above a subclass-created view that takes the remaining
 * space. onInterceptTouchEvent records the down position and takes over a downward move once it
 * passes the touch slop while the subclass reports the view at its top; onTouchEvent then grows
 * the header by half the drag distance. Releasing past a 60dp threshold pins the header at that
 * height, sets refreshing and calls the listener. The refreshing flag blocks further pulls until
 * onRefreshComplete collapses the header.
 */
package eb.android.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新：可刷新视图上方有头部，在顶端下拉超过头部高度后松开即刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 头部：状态与最后更新时间 */
	public static class LoadingLayout extends LinearLayout {

		/**
		 * Package-visible so the outer class can set the status text directly.
		 */
		final TextView state;
		private final TextView label;

		LoadingLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			state = new TextView(context);
			label = new TextView(context);
			// Hidden until a last-updated text is set.
			label.setVisibility(GONE);
			addView(state);
			addView(label);
		}

		public void setLastUpdatedLabel(CharSequence text) {
			label.setText(text);
			label.setVisibility(VISIBLE);
		}
	}

	private final LoadingLayout header;
	private final T refreshableView;
	private final int threshold;
	private final int touchSlop;
	private OnRefreshListener<T> listener;
	private float downY;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new LoadingLayout(context);
		// Height 0 keeps the header invisible until a pull sets its height.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Called from the constructor, before subclass fields are initialised, so implementations
		// must not rely on their own instance state.
		refreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 lets the refreshable view fill whatever space the header
		// leaves.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// 60dp in pixels, e.g. 120 at density 2.0.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图已在顶端 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// Intercepts only downward moves beyond the touch slop; upward drags and taps stay with
		// the child.
		return ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && ev.getY() - downY > touchSlop
				&& isReadyForPull();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		// Half the finger travel, so at density 2.0 a 240px drag reaches the 120px threshold;
		// upward motion clamps to 0.
		int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child consumed the down event, so the start point is recorded here
			// as well.
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(pulled);
			header.state.setText(pulled >= threshold ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is handled like release, so a pull past the threshold still refreshes.
			if (pulled >= threshold) {
				refreshing = true;
				setHeaderHeight(threshold);
				header.state.setText("正在刷新...");
				if (listener != null) {
					// The listener must eventually call onRefreshComplete, because the header
					// stays pinned and pulls stay blocked until then.
					listener.onRefresh(this);
				}
			} else {
				setHeaderHeight(0);
			}
			return true;
		}
		return false;
	}
}
