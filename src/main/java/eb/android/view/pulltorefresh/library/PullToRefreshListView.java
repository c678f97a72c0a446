/*
 * Wraps a ListView built from the same attributes. A pull is allowed only when the first item is
 * visible and its top edge is not scrolled above the list; setSelection and getCount forward to
 * the inner list.
 */
package eb.android.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// 与外层不同的id
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		// An empty list counts as being at the top.
		return lv.getFirstVisiblePosition() == 0 && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= 0);
	}

	public void setSelection(int position) {
		getRefreshableView().setSelection(position);
	}

	public int getCount() {
		return getRefreshableView().getCount();
	}
}
