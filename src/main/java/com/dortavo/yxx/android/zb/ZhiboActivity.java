package com.dortavo.yxx.android.zb;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.dortavo.jsxx.imc.bean.IM_Qun;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播课的聊天室：Intent带im_Qun(班级的群)，显示ZhiboLtsFragment，并把触摸事件转给它登记的监听
 */
public class ZhiboActivity extends FragmentActivity {

	public interface MyTouchListener {
		void onTouchEvent(MotionEvent event);
	}

	private final List<MyTouchListener> touchListeners = new ArrayList<MyTouchListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IM_Qun qun = (IM_Qun) getIntent().getSerializableExtra("im_Qun");
		if (qun != null) {
			setTitle(qun.getMc());
		}
		if (savedInstanceState == null) {
			ZhiboLtsFragment f = ZhiboLtsFragment.newInstance(0);
			f.setUserVisibleHint(true);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		}
	}

	public void registerMyTouchListener(MyTouchListener listener) {
		touchListeners.add(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (MyTouchListener l : touchListeners) {
			l.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
