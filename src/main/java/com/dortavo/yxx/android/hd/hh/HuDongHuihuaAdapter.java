/*
 * List adapter that draws one conversation row per IMMsg, with a title, an unread badge, an icon,
 * a one-line preview and a time label. The title and unread count come from the friend cache or
 * the group cache, chosen by the message's ty code. The preview comes from parsing the message
 * content with MsgParse and labelling the entry that ChatModelImpl.getNr picks by its type. Rows
 * recycle their views through a ViewHolder stored in the view's tag. notify swaps in a new backing
 * list and redraws.
 */
package com.dortavo.yxx.android.hd.hh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrAt;
import com.dortavo.jsxx.imc.msg.NrFeel;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrKcb;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imc.msg.NrVideo;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.oa.im.entity.FormVal;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.hh.chat.Expressions;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatModelImpl;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatUntils;
import com.dortavo.yxx.android.utils.MemoryCache;
import com.dortavo.yxx.android.view.BadgeView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 会话适配器
 */
@SuppressLint("SimpleDateFormat")
public class HuDongHuihuaAdapter extends BaseAdapter {
	
	/**
	 * Passed with imageViews and set to ChatUntils.getIcon when friend avatars are loaded.
	 */
	public MemoryCache memoryCache=new MemoryCache();
	/**
	 * Weak keys let discarded row ImageViews be garbage-collected, and the wrapper makes access
	 * synchronized.
	 */
	public Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Set<String> set = new HashSet<String>();
	private LayoutInflater minflater; 
	private Context mContext;
	private List<IMMsg> xiaoxiList;
	
	

	public HuDongHuihuaAdapter() {
		super();
		
	}

	public HuDongHuihuaAdapter(Context context, List<IMMsg> xiaoxiList) {
		super();
		this.mContext = context;
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if (xiaoxiList!=null) {
			this.xiaoxiList=xiaoxiList;
		}else{
			this.xiaoxiList = new ArrayList<IMMsg>();
		}
		minflater = LayoutInflater.from(context);
		
		
		
	}

	/**
	 * 更新会话列表并刷新此页面
	 * @param xiaoxiList 最新会话消息
	 */
	public void notify(List<IMMsg> xiaoxiList){
		if(xiaoxiList!=null){
			// The list is kept by reference, not copied, so later changes to it appear on the next
			// redraw.
			this.xiaoxiList=xiaoxiList;
		}else{
			this.xiaoxiList=new ArrayList<IMMsg>();
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.xiaoxiList.size();// 设置显示的条数
	}

	@Override
	public Object getItem(int arg0) {
		return this.xiaoxiList.get(arg0);// 返回数据内容的项
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;// 返回当前的条目索引
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Child views are looked up once per new row; the BadgeView is attached to tvNews here, so
		// later binds only change its text and visibility.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = minflater.inflate(R.layout.hd_main_hh_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_huodong_xiaoxi_img);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_xiaoxi_title);
			holder.tvNews = (TextView) convertView.findViewById(R.id.tv_hudong_xiaoxi_news);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_hudong_xiaoxi_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_hudong_xiaoxi_time);
			holder.tvTip = (TextView) convertView.findViewById(R.id.tv_hudong_xiaoxi_tip);
			holder.bgNewMsg=new BadgeView(mContext, holder.tvNews);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		IMMsg imMsg = this.xiaoxiList.get(position);
		
		//获取 标题，好友 或者 群组 名字
		int newMsgNum = 0;
		IM_Qun im_Qun = null ;
		// ty 0 is handled as a single friend and 1 or 2 as a group; any other value sets no title
		// or badge in this block.
		if (imMsg.getTy() == 0) {
			IM_Friend imFriend = IMFriendCache.cache.getFriend(imMsg.getFriendid());
			ChatUntils.getIcon(mContext, imageViews, memoryCache, imMsg.getFriendid(), holder.img, set,1);//用其自己的图片类型。
			if(imFriend!=null){
				holder.tvTitle.setText(imFriend.getXm());
				if(!"".equals(imFriend.getNewMsgNum())){
					newMsgNum = imFriend.getNewMsgNum();
					// Counts above 99 show an ellipsis, so 150 displays as … while 7 displays as
					// 7.
					if(newMsgNum >99){
						holder.bgNewMsg.setText("…");
					}else{
						holder.bgNewMsg.setText(String.valueOf(newMsgNum));
					}
				}
				
				if(imFriend.getNewMsgNum() > 0){
					holder.bgNewMsg.show();
				}else{
					holder.bgNewMsg.hide();
				}
				this.notifyDataSetChanged();
			}else{
				holder.tvTitle.setText(imMsg.getFriendid()+",找不到用户姓名");
			}
		} else if ((imMsg.getTy() == 2) || (imMsg.getTy() == 1)) {
			im_Qun = IMQunAndDiscusCache.cache.getQun(imMsg.getFriendid());
			if(im_Qun!=null){
				newMsgNum = im_Qun.getNewMsgNum();
				holder.tvTitle.setText(im_Qun.getMc());
				holder.bgNewMsg.setText(String.valueOf(newMsgNum));
				if(im_Qun.getNewMsgNum() > 0){
					holder.bgNewMsg.show();
				}else{
					holder.bgNewMsg.hide();
				}

				this.notifyDataSetChanged();
			}else{
				// On a cache miss, the group cache is cleared and the lookup is tried once more
				// before the id plus a not-found text is shown.
				IMQunAndDiscusCache.cache.destroy();
				im_Qun = IMQunAndDiscusCache.cache.getQun(imMsg.getFriendid());
				if(im_Qun!=null){
					newMsgNum = im_Qun.getNewMsgNum();
					holder.tvTitle.setText(im_Qun.getMc());
					holder.bgNewMsg.setText(String.valueOf(newMsgNum));
					if(im_Qun.getNewMsgNum() > 0){
						holder.bgNewMsg.show();
					}else{
						holder.bgNewMsg.hide();
					}

					this.notifyDataSetChanged();
				}else{
					holder.tvTitle.setText(imMsg.getFriendid()+",找不到群组名");
				}
			}
			
			// Group rows get a fixed drawable rather than an avatar from getIcon: chat_qunzu for
			// ty 2 and chat_taolunzu for ty 1.
			if(imMsg.getTy() == 2){
				holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_qunzu));
			}else if(imMsg.getTy() == 1){
				holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_taolunzu));
			}else{
				holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_qunzu));
			}
			
		}
		
		//消息提示，如果没有消息未读的话，就直接隐藏。
		if(newMsgNum<=0){
			holder.tvTip.setVisibility(View.GONE);
		}

		//获取 内容
		MsgParse parse = new MsgParse();
		// The body is split into a list of entries, and an empty or null list skips both the
		// preview and the time below.
		parse.setBody(imMsg.getContent());
		List<NrObject> vNr = parse.list();
		
		// Only a row with the id zzjg_199s_oa that resolves to a group takes this path; it
		// bypasses the body preview, and the time label is not set here.
		if (im_Qun != null && imMsg.getFriendid().equals("zzjg_199s_oa")) {
			if (imMsg.getInst() != null) {
				//OA通知：取标题和内容
				FormVal fval = new FormVal(imMsg.getInst().getFormval());
				Map<String, String> paramMap = fval.getMap();
				String content = paramMap.get("bt");
				String nr = paramMap.get("nr");
				holder.tvTitle.setText("[通知]：" + content);
				holder.tvContent.setText(nr);
				
		        holder.bgNewMsg.hide();
			} else {
				holder.tvTitle.setText("[通知]");
				holder.tvContent.setText("");
			}
		} else if(vNr!=null && !vNr.isEmpty()){
			// getNr selects the entry that stands for the whole message, and its id picks the
			// preview label below.
			NrObject nr = ChatModelImpl.getNr(parse);
			String id = nr.getId();
			if (NrText.isMe(id)) {
				String content = "";
				if(nr!=null && nr.getDesc()!=null){
					// Text sent by sys shows an empty preview, while other text has its expression
					// codes converted by translateTxt.
					if(imMsg.getSenderid().equals("sys")){
						content = "";
					}else{
						content = Expressions.TxtType.translateTxt(nr.getDesc());
					}
				}
				holder.tvContent.setText(content);
			} else if (NrImage.isMe(id)) {
				holder.tvContent.setText("[图片]");
			} else if (NrSound.isMe(id)) {
				holder.tvContent.setText("[语音]");
			} else if (NrFeel.isMe(id)) {
				holder.tvContent.setText("[表情]");
			} else if (NrFile.isMe(id)) {
				holder.tvContent.setText("[文件]");
			} else if (NrVideo.isMe(id)) {
				holder.tvContent.setText("[视频]");
			} else if (NrKcb.isMe(id)){
				holder.tvContent.setText("[课表]");
			} else if (NrSys.isMe(id)) {
				// System entries show their description only when their jsz parameter matches the
				// current user id, ignoring case; otherwise a generic label is shown.
				if(nr.getParam("jsz").equalsIgnoreCase(ChatModelImpl.getUserId())){
					holder.tvContent.setText(nr.getDesc());
				}else{
					holder.tvContent.setText("[其他]");
				}
			} else if (NrAt.isMe(id)) {
				StringBuffer content = new StringBuffer();
				// For an @-mention, the preview joins the descriptions of every non-@ entry and is
				// shown together with the tip only while unread messages exist; with none, only
				// the tip is hidden and tvContent is not set.
				for (NrObject nro : vNr) {
					if(!NrAt.isMe(nro.getId())){
						content.append(nro.getDesc());
					}
				}
				if(newMsgNum > 0){
					holder.tvTip.setVisibility(View.VISIBLE);
					if(content != null){
						holder.tvContent.setText(content.toString());
					}
				}else{
					holder.tvTip.setVisibility(View.GONE);
				}


			}else {
				holder.tvContent.setText("[其他]");
			}
			
			SimpleDateFormat sdf;
			Timestamp timestamp =imMsg.getSj();
			Timestamp currentTime = new Timestamp(System.currentTimeMillis());
			// Whole days elapsed, truncated: 30 hours gives 1 and 23 hours gives 0, so anything
			// under 24 hours old shows as HH:mm even when it fell on the previous calendar day.
			long dateSpace = (currentTime.getTime() - timestamp.getTime())/1000/3600/24;
			//获得时间
			if(dateSpace == 0){
				sdf = new SimpleDateFormat("HH:mm");
			}else{
				sdf = new SimpleDateFormat("MM月dd日");
			}
			
			String timeStr = sdf.format(timestamp);
			holder.tvTime.setText(timeStr);
		}
		
		
		return convertView;
	}
	
	private String ignoreYxx(String str){
		return str.replace("yxxeb_", "");
	}
	
	/**
	 * Caches a row's child views after the first lookup, so rebinding skips findViewById.
	 */
	class ViewHolder {
		private ImageView img;
		private TextView tvTitle;
		private TextView tvNews;
		private BadgeView bgNewMsg;
		private TextView tvContent;
		private TextView tvTime;
		private TextView tvTip;
	}
	
}
