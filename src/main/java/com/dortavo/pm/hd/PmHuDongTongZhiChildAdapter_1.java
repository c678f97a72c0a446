/*
 * Binds a list of push messages to list rows in four row layouts, with a view holder per layout so
 * recycled rows skip repeated view lookups. getItemViewType picks the layout, and getView uses
 * that same type both to build or reuse the row and to fill it, so the two must agree. Rows for
 * system and notice messages carry an action button whose look follows the message's opertatus
 * value. A tap either calls the confirm service or hands the message to the IM provider, then
 * writes opertatus 1 to the message and the database and refreshes the list, so the row redraws
 * with its result text. The confirm path does this only when the service returns 1.
 */
package com.dortavo.pm.hd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.pm.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelper;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znpc.im.service.CmsService;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import eb.android.AppParam;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class PmHuDongTongZhiChildAdapter_1 extends BaseAdapter{
    /**
     * Parallel arrays: the title at each index pairs with the icon at the same index in icons, so
     * both must keep the same length and order (11 entries each).
     */
    public static String[] titles=new String[]{"系统","公告","新闻","紧急通知","作业","成绩","答案","任务","资源","讲评报告","请假审批"};
    public static int[] icons=new int[]{R.drawable.tz_sys,R.drawable.tz_gg,R.drawable.tz_news,R.drawable.tz_notice,R.drawable.tz_zy,
                                        R.drawable.tz_cj,R.drawable.tz_da,R.drawable.tz_rw,R.drawable.tz_ziyuan,R.drawable.tz_jpbg,R.drawable.tz_qjsp};
    /**
     * Row layout type codes; they must stay within 0 to getViewTypeCount() - 1, that is 0 to 3,
     * because the list recycles views per type code.
     */
    private final int TYPE_SYS = 0;
    private final int TYPE_NOTICE = 1;
    private final int TYPE_NEWS_SINGLE = 2;
    private final int TYPE_NEWS_LIST = 3;
    private Activity mContext;
    private LayoutInflater minflater;
    private List<YXXPushMessage> pmag;
    private boolean isShowDel;
    private Map<Integer, Boolean> checkMap;
    private CheckBox cbTz;
    /**
     * Maps a position to View.VISIBLE or View.GONE, filled once in the constructor for the
     * positions present then; later changes to the list add or remove no keys.
     */
    private Map<Integer, Integer> checkStates;
    public PmHuDongTongZhiChildAdapter_1(Activity context,
    		List<YXXPushMessage> pmag, boolean isShowDel, Map<Integer, Boolean> checkMap){
        mContext=context;
        minflater = LayoutInflater.from(context);
		// The list is kept by reference, not copied, so the caller's later changes show after a
		// refresh; a null list becomes an empty one so getCount and getItem never dereference
		// null.
		if(pmag!=null){
			this.pmag=pmag;
			
		}else{
			this.pmag=new ArrayList<YXXPushMessage>();
		}
        this.isShowDel=isShowDel;
        this.checkMap=checkMap;
        checkStates=new HashMap<Integer, Integer>();
        // Every position gets the same state: VISIBLE in delete mode, GONE otherwise; for 3
        // messages in delete mode the map is {0:VISIBLE, 1:VISIBLE, 2:VISIBLE}.
        if (this.isShowDel) {
        	if(pmag==null){
        		this.pmag=new ArrayList<YXXPushMessage>();
        	}
			for (int j = 0; j< this.pmag.size(); j++) {
				checkStates.put(j, View.VISIBLE);
			}
        } else {
        	if(pmag==null){
        		this.pmag=new ArrayList<YXXPushMessage>();
        	}
			for (int j = 0; j < this.pmag.size(); j++) {
				checkStates.put(j, View.GONE);
			}
        }
    }
    
    /**
     * item type取决于消息的类型, 为了重用item view, 返回4种item
     * 0: sys type，系统消息、紧急通知
     * 1: notice type，公告及其他通知
     * 2: news single type，新闻
     * 3: news type，无用
     */
    @Override
    public int getItemViewType(int position) {
    	YXXPushMessage pm= pmag.get(position);
        // Order matters: a message for which both isSys and isGg are true goes to TYPE_SYS because
        // that test runs first; a message matching none of the tests falls back to the notice
        // layout.
        if (pm.isSys()||pm.isNotice()){
        	return TYPE_SYS;
        } else if (pm.isGg()) {
        	return TYPE_NOTICE;
        } else if (pm.isNews()) {
            return TYPE_NEWS_SINGLE;
        }else{
        	return TYPE_NOTICE;
        }
    }

    /**
     * 返回此适配器的item view有多少种，如上面的0 - 3
     */
    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, or the list's view recycler would be
        // indexed out of range.
        return 4;
    }

    /**
     * Same effect as notifyDataSetChanged: visible rows are redrawn, so getView reruns with the
     * current data.
     */
    public void notifydata() {
        super.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return pmag.size();
    }

    @Override
    public Object getItem(int position) {
        return pmag.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a row slot, not a message, and shifts when
        // items are inserted or removed.
        return position;
    }
    /**
     * Caches the views of one row so getView can refill a recycled row without repeating
     * findViewById; each holder class matches one layout.
     */
    class ViewHolderSys {
        private ImageView imgTzType;
        private TextView tvTitle;
        private TextView tvTime;
        private Button btnOk;
        private TextView tvOk;
    }
    class ViewHolderNotice {
    	private TextView tvTitle;
    	private TextView tvTime;
        private TextView tvConter;
    }
    class ViewHolderNewSingle {
    	private TextView tvTitle;
        private TextView tvTime;
        private TextView tvConter;
        private ImageView imgConter;
    }
    class ViewHolderNewsList {
    	private TextView tvTitle;
        private TextView tvTime;
        private ImageView imgConter;
        private LinearLayout layoutMore;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderSys holderSys =null;
        ViewHolderNotice holderNotice=null;
        ViewHolderNewSingle holderNewSingle=null;
        ViewHolderNewsList holderNewList=null;
        // The type is computed once and drives both the holder lookup and the data binding below.
        int type=getItemViewType(position);
        // A new row is inflated for its type and its holder stored as the view tag; a recycled
        // row's tag is cast back to the holder of the same type, which holds because the list only
        // passes back a convertView created for that view type.
        if (convertView == null) {
            switch (type) {
            case TYPE_SYS:// 系统通知
                holderSys=new ViewHolderSys();
                // Inflating with a null parent means the root layout parameters from the XML are
                // not applied.
                convertView = minflater.inflate(R.layout.hd_tz_item_syss, null);
                holderSys.imgTzType=(ImageView) convertView.findViewById(R.id.iv_hd_tz_item_sys_icon);
                holderSys.tvTitle=(TextView) convertView.findViewById(R.id.tv_hd_tz_item_sys_title);
                holderSys.tvTime=(TextView) convertView.findViewById(R.id.tv_hd_tz_item_sys_time);
                holderSys.btnOk=(Button) convertView.findViewById(R.id.btn_hd_tz_item_sys_yes);
                holderSys.tvOk=(TextView) convertView.findViewById(R.id.tv_hd_tz_item_sys_yes);
                convertView.setTag(holderSys);
                break;
            case TYPE_NOTICE:// 通知提示
            	holderNotice=new ViewHolderNotice();
            	convertView = minflater.inflate(R.layout.hd_tz_item_notice, null);
            	 holderNotice.tvTitle=(TextView) convertView.findViewById(R.id.tv_hd_tz_item_notice_title);
            	 holderNotice.tvTime=(TextView) convertView.findViewById(R.id.tv_hd_tz_item_notice_time);
            	 holderNotice.tvConter=(TextView) convertView.findViewById(R.id.tv_hd_tz_item_notice_conter);
                convertView.setTag(holderNotice);
                break;
            case TYPE_NEWS_SINGLE:
            	holderNewSingle=new ViewHolderNewSingle();
            	convertView = minflater.inflate(R.layout.hd_tz_item_new_single, null);
            	holderNewSingle.tvTitle=(TextView) convertView.findViewById(R.id.tv_hd_tz_item_newsingle_title);
            	 holderNewSingle.tvTime=(TextView) convertView.findViewById(R.id.tv_hd_tz_item_newsingle_time);
            	 holderNewSingle.tvConter=(TextView) convertView.findViewById(R.id.tv_hd_tz_item_newsingle_conter);
            	 holderNewSingle.imgConter=(ImageView) convertView.findViewById(R.id.img_hd_tz_item_newsingle_conter);
            	 convertView.setTag(holderNewSingle);
            	 break;
            case TYPE_NEWS_LIST:
            	holderNewList=new ViewHolderNewsList();
            	convertView = minflater.inflate(R.layout.hd_tz_item_news, null);
            	convertView.setTag(holderNewList);
            	break;
            default:
            	break;
        }
        }else{
        	switch (type) {
			case TYPE_SYS:
				holderSys=(ViewHolderSys) convertView.getTag();
				break;
			case TYPE_NOTICE:
            	holderNotice=(ViewHolderNotice) convertView.getTag();
            	break;
            case TYPE_NEWS_SINGLE:
            	holderNewSingle=(ViewHolderNewSingle) convertView.getTag();
            	break;
            case TYPE_NEWS_LIST:
            	holderNewList=(ViewHolderNewsList) convertView.getTag();
            	break;
			default:
				break;
			}
           
        }
        final YXXPushMessage pm= pmag.get(position);
        Timestamp tt = pm.getPushTime();
        // Formats pushTime as year/month/day hours:minutes, with a new formatter on every call;
        // a message without a push time shows none.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String tsStr = tt == null ? "" : sdf.format(tt);
        switch (type) {
		case TYPE_SYS:
			// Copied into a final local because holderSys is reassigned earlier in the method and
			// the anonymous click listener below can only capture a final or effectively final
			// variable.
			final ViewHolderSys holdernotice=holderSys;
			// Notice is tested before sys, matching the order in getItemViewType, so a message
			// that is both gets the notice icon and the notice button.
			if(pm.isNotice()){
				holderSys.imgTzType.setImageResource(R.drawable.tz_notice);
				
         }else if (pm.isSys()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_sys);
				// 好友、群相关的系统消息显示操作按钮或处理结果，其他隐藏
				String smType= null;;
				// Only system messages that SysMsg.isMe accepts are parsed; of those, the four
				// friend and group request types get the action button, and a null or any other
				// type hides both the button and the result text.
				if(SysMsg.isMe(pm)){
					smType = SysMsg.init(pm).getType();
					if(smType == null){
						holderSys.btnOk.setVisibility(View.GONE);
						holderSys.tvOk.setVisibility(View.GONE);
					}else if("friend_find".equals(smType)||"friend_introduce".equals(smType)||"qun_member_invite".equals(smType)||"qun_member_join_find".equals(smType)){
						myButtonStyle(holderSys, pm);
						holderSys.btnOk.setOnClickListener(new BtnOkClick(pm));
					}else{
						holderSys.btnOk.setVisibility(View.GONE);
						holderSys.tvOk.setVisibility(View.GONE);
					}
				}else{
					holderSys.btnOk.setVisibility(View.GONE);
					holderSys.tvOk.setVisibility(View.GONE);
				}
				
				
			} else if (pm.isGg()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_gg);
			} else if (pm.isNews()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_news);
			} else if (pm.isCj()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_cj);
			} else if (pm.isZy()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_zy);
			} else if (pm.isTishen()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_zy);
			} else if (pm.isFuxi()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_rw);
			} else if (pm.isWeike()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_ziyuan);
			} else if (pm.isShijuan()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_ziyuan);
			} else if (pm.isJpbg()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_jpbg);
			}
			// Notices show the HTML-rendered title and a confirm button; other rows in this layout
			// show the content text. Concatenating with an empty string turns a null title or
			// content into the text null.
			if (pm.isNotice()) {
	            	 holderSys.tvTitle.setText(Html.fromHtml(pm.getTitle()+""));
	            	 
	            	 myNoticeButtonStyle(holderSys, pm);
	            	 holderSys.btnOk.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							confirmTz(pm,holdernotice);
						}
					});
	             } else {
	            	 holderSys.tvTitle.setText(pm.getNr()+"");
	             }
			holderSys.tvTime.setText(tsStr);
			
			break;
            case TYPE_NEWS_LIST:
            	holderNewList.tvTitle.setText(Html.fromHtml(pm.getTitle()+""));
            	holderNewList.tvTime.setText(tsStr);
                
                holderNewList.imgConter.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nopicture));
            	break;
            case TYPE_NOTICE:
            	 holderNotice.tvTitle.setText(Html.fromHtml(pm.getTitle()+""));
            	 holderNotice.tvTime.setText(tsStr);
				 // Two full-width spaces indent the first line. Joining the Spanned from
				 // Html.fromHtml to a String keeps only its plain text, so tags are stripped and
				 // their styling is dropped too.
				 holderNotice.tvConter.setText("　　"+Html.fromHtml(pm.getNr()==null?"":pm.getNr().trim()));
            	break;
            case TYPE_NEWS_SINGLE:
            	 holderNewSingle.tvTitle.setText(Html.fromHtml(pm.getTitle()+""));
            	 holderNewSingle.tvTime.setText(tsStr);
				 holderNewSingle.tvConter.setText("　　"+Html.fromHtml(pm.getDes()==null?"":pm.getDes().trim()));
				 //设置图片
				 final String picUrl = pm.getParam("picUrl");
				 // A missing or empty picUrl hides the image, leaving a text-only row.
				 if(picUrl==null||picUrl.isEmpty()){//没图片显示文字
					 holderNewSingle.imgConter.setVisibility(View.GONE);
				 }else{//有图片，加载图片并显示
					 holderNewSingle.imgConter.setVisibility(View.VISIBLE);
					 final ImageView img = holderNewSingle.imgConter;
	                    // loadImage is not bound to a view, so the listener sets the bitmap on the
	                    // captured ImageView itself, and only while that view still shows this
	                    // picture: a recycled row is tagged with its newer item's address.
	                    img.setImageResource(R.drawable.nopicture);
	                    img.setTag(picUrl);
	                    ZnpcApplication.getImageLoader().loadImage(picUrl, new SimpleImageLoadingListener(){
					 		
					 		@Override
					 		public void onLoadingComplete(String imageUri, View view,
					 				Bitmap loadedImage) {
					 			super.onLoadingComplete(imageUri, view, loadedImage);
					 			if (picUrl.equals(img.getTag())) {
					 				img.setImageBitmap(loadedImage);
					 			}
					 		}
					 	});
				 }
            	break;
		}
        

        return convertView;
    }
    
    private void myButtonStyle(final ViewHolderSys holderSys,YXXPushMessage pm) {
    	// Maps the request's opertatus to the row: 0 shows the button, 1 the agreed text, 2 the
    	// refused text, and any other value falls back to the button, so an unknown state stays
    	// actionable.
    	if(pm.getOpertatus()==0){
			holderSys.btnOk.setVisibility(View.VISIBLE);
			holderSys.tvOk.setVisibility(View.GONE);
		}else if(pm.getOpertatus()==1){
			holderSys.btnOk.setVisibility(View.GONE);
			holderSys.tvOk.setVisibility(View.VISIBLE);
			holderSys.tvOk.setText("已同意");
		}else if(pm.getOpertatus()==2){
			holderSys.btnOk.setVisibility(View.GONE);
			holderSys.tvOk.setVisibility(View.VISIBLE);
			holderSys.tvOk.setText("已拒绝");
		}else{
			holderSys.btnOk.setVisibility(View.VISIBLE);
			holderSys.tvOk.setVisibility(View.GONE);
		}
	}
	private void myNoticeButtonStyle(final ViewHolderSys holderSys,YXXPushMessage pm) {
    	// As above for notices, but only 1 counts as handled: 1 shows the received text, while 0
    	// or any other value shows the button labelled to confirm receipt.
    	if(pm.getOpertatus()==0){
			holderSys.btnOk.setVisibility(View.VISIBLE);
			holderSys.tvOk.setVisibility(View.GONE);
			holderSys.btnOk.setText("收到");
		}else if(pm.getOpertatus()==1){
			holderSys.btnOk.setVisibility(View.GONE);
			holderSys.tvOk.setVisibility(View.VISIBLE);
			holderSys.tvOk.setText("已收到");
		}else{
			holderSys.btnOk.setVisibility(View.VISIBLE);
			holderSys.tvOk.setVisibility(View.GONE);
			holderSys.btnOk.setText("收到");
		}
	}
	private void confirmTz(final YXXPushMessage pm,final ViewHolderSys holderSys) {
		// The confirmation is sent under the remembered account id, read when the tap happens.
		final String userid=AppParam.getInstance().getRememberAccount();
		ProgressExecutor<Integer> confirmTz=new ProgressExecutor<Integer>(mContext, R.drawable.progress_bar_loading) {
			
			@Override
			public Integer execute() throws Exception {
				CmsService service=ClientFactory.createService(CmsService.class);
				// infoId comes from the message parameters; if getParam returns null for it,
				// toString throws inside execute.
				return service.recvConfirm(pm.getParam("infoId").toString(),userid);
			}
			
			@Override
			public void doResult(Integer t) {
				// Only a result of 1 is written to the database and refreshes the list. Otherwise
				// an error toast is shown.
				if(t==1){
					// Writing opertatus 1 to the message and to the database by message id makes
					// the refresh that follows redraw the row with the received text instead of
					// the button. t is unboxed for the comparison, so a null result throws.
					pm.setOpertatus((short)1);
					DBHelper helper=new DBHelper(mContext);
					helper.modifyOpertatus(1, pm.getId());
					PmHuDongTongZhiChildAdapter_1.this.notifyDataSetChanged();
					Toast.makeText(mContext, "确认收到通知", Toast.LENGTH_SHORT).show();
				}else{
					pm.setBody(pm.getBody());
					Toast.makeText(mContext, "确认收到通知失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		confirmTz.start();
	}
	
	/**
	 * Click handler for friend and group requests; it keeps the message it was made with, so
	 * getView creates a new one on every bind to keep a recycled button pointed at its current
	 * row's message.
	 */
	class BtnOkClick implements View.OnClickListener{
		private YXXPushMessage pm;
		public BtnOkClick(YXXPushMessage pm){
			this.pm=pm;
		}
		@Override
		public void onClick(View v) {
			// The action goes to the IM provider and the row is then marked handled without
			// waiting on any result: opertatus 1 is written to the message and the database, and
			// the refresh redraws the row with the agreed text from myButtonStyle.
			IMManager.imAppProvider.getPushSysAction(mContext, pm);
			pm.setOpertatus((short)1);
			DBHelper helper=new DBHelper(mContext);
			helper.modifyOpertatus(1, pm.getId());
			PmHuDongTongZhiChildAdapter_1.this.notifyDataSetChanged();
		}
	}

}
