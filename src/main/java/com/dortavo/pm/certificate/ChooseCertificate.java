/*
 * A two-pane picker that lets the user choose a certificate name and code and returns them to its
 * caller. getZsFirst loads the categories; myHandler then starts one getZsSecond request per
 * category, all at once, and each answer is stored in maps under the category name. Once every
 * category has answered, the items are flattened into lists in category order, the group starts
 * are recorded in showTitle, and the adapters and listeners are built. Tapping a left row scrolls
 * the right list to that group, and scrolling the right list highlights the left row whose group
 * is at the top.
 */
package com.dortavo.pm.certificate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.pm.R;
import com.dortavo.pm.pub.service.PubService;
import com.dortavo.pm.utils.BaseActivity;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.entity.ConstantEntity;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择证书
 */
public class ChooseCertificate extends BaseActivity {
	private TextView tvRightTitle, tvRightContent, tvTitle;
	private ListView lvLeft, lvRight;
	private LeftAdapter leftAdapter;
	private RightAdapter rightAdapter;
	/**
	 * Index of the left row that was highlighted last, so its colours can be reset when another
	 * row takes over.
	 */
	private int lastPosition;
	private Button btnSave;
	/**
	 * Entry i holds, as a string, the index in lists where left row i's group begins; for example,
	 * categories with 3 and 2 items give ["0", "3"].
	 */
	private List<String> showTitle;
	private List<BaseData> lists;
	private String  selectedName = "",selectedZsCode="";
	
	private List<ConstantEntity> listConstantEntity;
	/**
	 * Second-level items keyed by category name; once its size matches the number of categories,
	 * every request has answered.
	 */
	private Map<String, List<ConstantEntity>> maps;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_certificate_layout);
		initView();
		initData();
	}

	private void initView() {
		lvLeft = (ListView) findViewById(R.id.lv_left);
		lvRight = (ListView) findViewById(R.id.lv_Right);
		tvRightTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("选择证书");
		btnSave = (Button) findViewById(R.id.btn_top_ok);
		btnSave.setVisibility(View.VISIBLE);

	}

	/**
	 * Listeners are attached only after every category has loaded, so until then the save button
	 * and list taps do nothing.
	 */
	private void initData() {
		maps = new HashMap<String, List<ConstantEntity>>();
		lists = new ArrayList<BaseData>();
		
		getZsFirst();
	
	}

	/**
	 * Item 0, when there is one, is preselected and its title shown.
	 */
	private void initDataAdapter() {
		showTitle = new ArrayList<String>();
		// Records an index each time the title differs from the previous row's; titles A, A, A, B,
		// B give "0" and "3".
		for (int i = 0; i < lists.size(); i++) {
			if (i == 0) {
				showTitle.add(i + "");
			} else {
				if (!TextUtils
						.equals(lists.get(i).getTitle(), lists.get(i - 1).getTitle())) {
					showTitle.add(i + "");
				}
			}
		}
		// The left adapter gets the categories after empty ones have been removed, so left row i
		// lines up with showTitle entry i.
		leftAdapter = new LeftAdapter(this, listConstantEntity);
		lvLeft.setAdapter(leftAdapter);
		rightAdapter = new RightAdapter(this);
		rightAdapter.setSelectedPosition(0);
		lvRight.setAdapter(rightAdapter);
		rightAdapter.updateData(lists);
		if (!lists.isEmpty()) {
			tvRightTitle.setText(lists.get(0).getTitle());
			selectedName = lists.get(0).getName();
			selectedZsCode = lists.get(0).getZsCode();
		}

	}

	private void initListener() {
		lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				int firstVisibleItem = lvRight.getFirstVisiblePosition();
				updateLeftListview(firstVisibleItem, arg2, arg1);
				// Scrolls the right list so the tapped category's first item is at the top.
				lvRight.setSelection(Integer.parseInt(showTitle.get(arg2)));

			}
		});

		lvRight.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int arg2, int arg3) {
				// indexOf gives -1 when the top row is not a group start; updateLeftListview then
				// does nothing, because showTitle has no such entry.
				int currentPosition = showTitle.indexOf("" + firstVisibleItem);
				updateLeftListview(firstVisibleItem, currentPosition, null);

			}
		});
		lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Toggles the tapped row. Deselecting does not clear selectedName or
				// selectedZsCode, so save still returns the last item that was selected.
				rightAdapter.setSelectedPosition(position);
                // The row's text view is found by a tag equal to its position.
                TextView tv=(TextView) view.findViewWithTag(position);
				if (lists.get(position).isSelected()) {
					tv.setTextColor(Color.BLACK);
					lists.get(position).setSelected(false);
				} else {
					selectedName = lists.get(position).getName();
					selectedZsCode = lists.get(position).getZsCode();
					tv.setTextColor(0xffe24a3b);
					lists.get(position).setSelected(true);
				}
				rightAdapter.notifyDataSetChanged();
			}
		});
		btnSave.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("name", selectedName);
				intent.putExtra("zscode", selectedZsCode);
				
				// The result code is AddCertificate.CHOOSE; the caller branches on its own request
				// code and reads the two extras.
				setResult(AddCertificate.CHOOSE, intent);
				finish();

			}
		}));

	}
	//获取证书名称列表（第一级）
	private void getZsFirst()
	{
		ProgressExecutor<Map<String,Object>> getZsFirst=new ProgressExecutor<Map<String,Object>>(this,R.drawable.progress_bar_loading)
		{

			@Override
			public Map<String, Object> execute() throws Exception 
			{
				PubService service=ClientFactory.createService(PubService.class);
				return service.getZsFirst();
			}
			@Override
			public void doResult(Map<String, Object> result) 
			{
				// The reply map carries a numeric "code", where 0 means success, and the item list
				// under "result".
				int code=Integer.parseInt(result.get("code").toString());
				
				if (code==0) 
				{
					listConstantEntity=(List<ConstantEntity>) result.get("result");
					if(!Utils.isEmpty(listConstantEntity)){										
						// The thread only posts a message to myHandler, so the per-category
						// requests are started from the handler's thread.
						Thread t = new Thread(new Runnable() {
							  @Override
							  public void run() {
							    Message msg = myHandler.obtainMessage();
							    msg.sendToTarget();
							  }
							});
							t.start();					
					}
				}else {
					Toast.makeText(getBaseContext(), "获取证书失败", Toast.LENGTH_SHORT)
					.show();
				}
			}	
		};
		getZsFirst.start();		
	}
	//得到第二级证书名称
	private void getZsSecond(final String key,final String mapKey,final boolean flag){
		ProgressExecutor<Map<String,Object>> getZsSecond=new ProgressExecutor<Map<String,Object>>(this,R.drawable.progress_bar_loading)
		{

			@Override
			public Map<String, Object> execute() throws Exception 
			{
				PubService service=ClientFactory.createService(PubService.class);
				return service.getZsSecond(key);
			}
			@Override
			public void doResult(Map<String, Object> result) 
			{
				int code=Integer.parseInt(result.get("code").toString());
				
				if (code==0) 
				{
					maps.put(mapKey, (List<ConstantEntity>) result.get("result"));
				}else{
					// A failed category counts as answered with no items, so the others still show.
					maps.put(mapKey, new ArrayList<ConstantEntity>());
					Toast.makeText(getBaseContext(), "获取证书失败", Toast.LENGTH_SHORT)
					.show();
				}
					// The requests run in parallel, so the adapter and listeners are built once every
					// category has answered, with the rows in category order.
					if (maps.size() == listConstantEntity.size()) {
					List<ConstantEntity> empty = new ArrayList<ConstantEntity>();
					for (ConstantEntity entity : listConstantEntity) {
					// Finds each category's items by its name, the same key the request stored
					// them under.
					List<ConstantEntity> temp = maps.get(entity.getMc().toString());
					if (temp.isEmpty()) {
						empty.add(entity);
					}
					for (int i = 0; i < temp.size(); i++) {
						BaseData base = new BaseData();
						base.setName(temp.get(i).getMc());
						// The type is the item's index within its own category.
						base.setType(i);
						base.setTitle(entity.getMc().toString());
						base.setZsCode(temp.get(i).getKey().toString());
						lists.add(base);
					}
					}
						// A category without items has no group on the right, so the left list leaves
						// it out and each left row keeps its group's start in showTitle.
						listConstantEntity.removeAll(empty);
						initDataAdapter();	
						initListener();
					}
				
			}	
		};
		getZsSecond.start();
	}

	private void updateLeftListview(int firstVisibleItem, int currentPosition,
			View view) {
		// Acts only when the top right row begins a group: it shows that group's title, resets the
		// previously highlighted left row to gray and highlights currentPosition. From a tap, the
		// tapped row's view_left marker is shown when the old row is reset and hidden when the new
		// one is found.
		if (showTitle.contains(firstVisibleItem + "")) {
			tvRightTitle.setText(lists.get(firstVisibleItem).getTitle());
			TextView lasTextView = (TextView) lvLeft
					.findViewWithTag(lastPosition);
			View v = null;
			if (view != null) {
				v = view.findViewById(R.id.view_left);
			}
			if (lasTextView != null) {
				lasTextView.setTextColor(getResources().getColor(
						R.color.text_color_gray));
				lasTextView.setBackgroundColor(0xfff6f6f6);
				if (v != null) {
					v.setVisibility(View.VISIBLE);
				}
			}
			TextView currenTextView = (TextView) lvLeft
					.findViewWithTag(currentPosition);
			if (currenTextView != null) {
				currenTextView.setTextColor(Color.BLACK);
				currenTextView.setBackgroundColor(Color.WHITE);
				if (v != null) {
					v.setVisibility(View.GONE);
				}
			}
			lastPosition = currentPosition;
		}
	}
	  /**
	   * Created as an activity field, so it handles messages on the thread that built the
	   * activity; its message starts all the second-level requests in one pass.
	   */
	  private Handler myHandler = new Handler(){
		    public void handleMessage(Message msg) 
		    {    
		        super.handleMessage(msg);  
		        boolean flag=false;
		        int size = listConstantEntity.size();
		        for (int i = 0; i < size; i++) {
		        	ConstantEntity entity = listConstantEntity.get(i);
		        	if (i == size - 1) {
						flag = true;
					}
		        	getZsSecond(entity.getKey().toString(),entity.getMc().toString(),flag);
				}
		    } 
		};

}
