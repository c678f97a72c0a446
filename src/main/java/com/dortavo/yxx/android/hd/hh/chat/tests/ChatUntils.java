/*
 * Helpers for a chat screen. They work out sender and conversation ids from an IM message, pick
 * unique local paths for message objects, and send one-line system receipts through IMManager.
 * They also show file and image option dialogs, load avatars into ImageViews through a memory
 * cache, and play voice clips. State is shared through statics: sRandom drives the numbering in
 * chooseUniqueFilename, and the single MediaPlayer is reused by every playMusic call. Avatar
 * loading relies on the imageViews map: getIcon records which path each view should show, and
 * setImageViewBitmap checks that record through imageViewReused before drawing.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.jsxx.imc.service.MessageObject;
import com.dortavo.jsxx.imc.service.MessageObjectFile;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.ChatAllImg;
import com.dortavo.yxx.android.hd.hh.chat.ChatBiaoQingAdapter;
import com.dortavo.yxx.android.hd.hh.chat.ChatForward;
import com.dortavo.yxx.android.hd.hh.chat.FileChooserActivity;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.MemoryCache;
import com.dortavo.yxx.android.utils.openFiles;
import com.dortavo.yxx.android.view.HuDongShowImageNoSign;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Has only static members, so callers never create an instance.
 */
public class ChatUntils {
	/**
	 * Style values for setImageViewBitmap: CONERSTYLE sends a corner value of 180 to
	 * getRoundedCornerBitmap, SQUARE sends 17, and any other value sends 0.
	 */
	public static final int CONERSTYLE = 0;// 圆角
	public static final int SQUARE=1;//方形
	/**
	 * Seeded from uptime when the class loads; chooseUniqueFilename uses it only to size the steps
	 * between candidate sequence numbers.
	 */
	private static Random sRandom = new Random(SystemClock.uptimeMillis());
	/**
	 * One player shared by all callers; playMusic stops and resets it before each clip, so a new
	 * clip replaces the one playing.
	 */
	public static MediaPlayer mMediaPlayer = new MediaPlayer();
	
	/**
	 * 获取userid和friendid
	 * @param msg
	 * @return
	 */
	public static Map<String, Object> getSenderIdAndFriendId(IMMsg msg){
		Map<String, Object> map = new HashMap<String, Object>();
		// These defaults come from the From address; for anything that is not a message they are
		// returned as they are.
		String senderid = IMMsg.getAppUserid(msg.getFrom());
		String friendId = IMMsg.getReceiveId(msg.getFrom());
		// 如果是消息
		if (msg.isMessage()) {
			// A send-status message is treated as sent by the logged-in user, with the To address
			// as the conversation id.
			if (msg.isSendStatusMessage()) {
				senderid = LoginUser.getUserid();
				friendId = IMMsg.getAppUserid(msg.getTo());
			} else if (msg.isQunMessage()/* 是否是群消息 */) {
				senderid = IMMsg.getAppUserid(msg.getFrom());
				friendId = IMMsg.getReceiveId(msg.getFrom());
			}else{
				// One-to-one message: when the logged-in user is the From user, the conversation
				// is with the To user; otherwise the other user is both the sender and the
				// conversation id.
				String userId = IMMsg.getAppUserid(msg.getFrom());
				if(LoginUser.getUserid().equals(userId)){
					senderid = LoginUser.getUserid();
					friendId = IMMsg.getAppUserid(msg.getTo());
				}else{
					senderid = userId;
					friendId = userId;
				}
			}
		} 
		// Callers read the results by the keys "friendId" and "senderId", and the values come back
		// typed as Object.
		map.put("friendId", friendId);
		map.put("senderId", senderid);
		return map;
	}
	
	/**
	 * @Title: isAppAlive
	 * @Description: 判断应用是否已经启动
	 * @param ctx
	 * @param packageName
	 *            应用的包名
	 * @return boolean 返回true 表示应用已经启动
	 */
	public static boolean isAppAlive(Context ctx, String packageName) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Process names are compared with the package name for exact equality, so a process named
		// with a ":" suffix after the package does not match.
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		for (int i = 0; i < processInfos.size(); i++) {
			if (processInfos.get(i).processName.equals(packageName)) {
				Log.i("NotificationLaunch",
						String.format("the %s is running, isAppAlive return true",
								packageName));
				return true;
			}
		}
		Log.i("NotificationLaunch",
				String.format("the %s is not running, isAppAlive return false",
						packageName));
		return false;
	}

	/**
	 * 去掉文件名中扩展名后的括号部分
	 * @param fileName
	 * @return
	 */
	public static String splitFileName(String fileName) {
		// A name with no bracket is returned unchanged. With no dot, dotIndex is -1 and the search
		// covers the whole name, so "abc(1)" becomes "abc".
		if (fileName.contains("(") || fileName.contains(")")) {
			int dotIndex = fileName.indexOf(".");
			int bracketIndex = fileName.substring(dotIndex + 1).indexOf("(");
			// Keeps the text up to the first "(" after the first dot. For example "report.pdf(1)"
			// gives dotIndex 6 and bracketIndex 3, so the result is "report.pdf". With no "("
			// after the dot, bracketIndex is -1 and the name is kept: "a(1).txt" stays "a(1).txt".
			if (bracketIndex >= 0) {
				fileName = fileName.substring(0, dotIndex + bracketIndex + 1);
			}
		}
		return fileName;
	}

	public static boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 40 running services are checked, so a service beyond that count is
		// reported as not running.
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() <= 0) 
		{
			return false;
		}
		for (int i = 0; i < myList.size(); i++) 
		{                         
			// The match is against the full class name of the service component, not a short name.
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) 
			{
			  isWork = true;
			  break;
			}
		}
		return isWork;
	 }

	/**
	 * 在消息对象目录下生成不重名的文件路径
	 * 
	 * @param localPath 未使用
	 * @param filename
	 * @return
	 */
	public static String chooseUniqueFilename(String localPath, String filename) {
		String tempLocalPath = "";
		String fullFilename ="";
		String extension = "";
		try {
			tempLocalPath = IMManager.getMsgObjDir() + File.separator;
			if (filename != null) {
				filename = new File(filename).getName();
			}
			// Every returned path is built on IMManager.getMsgObjDir(). filename is reduced to its
			// last path segment first, so a directory in the argument is dropped.
			String curLocalPath = tempLocalPath + filename;
			File f = new File(curLocalPath.trim());
			if(f.exists()){
				// On a clash, filename becomes the absolute path without its extension, and
				// extension keeps the suffix including the dot. For example, ".../a.txt" splits
				// into ".../a" and ".txt".
				String ff = f.getAbsolutePath();
				// A name with no dot has no extension: the numbers go at the end of the name.
				int dot = filename.lastIndexOf(".") < 0 ? ff.length() : ff.lastIndexOf(".");
				filename = ff.substring(0,dot);
				extension = ff.substring(dot,ff.length());
			}
			 Log.i("push", "下载地址："+curLocalPath);

			// If the target was free, fullFilename is the bare name and is tested as a relative
			// path. If it clashed, fullFilename is the absolute path again, which exists, so the
			// numbered search below runs.
			fullFilename = filename + extension;
			File outFile = new File(fullFilename);
			if (!outFile.exists()) {
				fullFilename = tempLocalPath+fullFilename;
				return fullFilename;
			}
			// A clash on "a.txt" produces candidates such as ".../a-1.txt" and ".../a-2.txt".
			filename += "-"; // 存在同名文件时追加序号
			
			int sequence =1;
			// The search makes 9 tries at each magnitude from 1 to 10^8, so at most 81 candidates.
			// After a miss the sequence grows by a random step from 1 to magnitude. With magnitude
			// 1 the step is always 1, so 1 through 9 are tried in order; after that the jumps grow
			// to as much as 10, 100 and so on.
			for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
				for (int iteration = 0; iteration < 9; iteration++) {
					fullFilename =filename + sequence + extension;
					outFile = new File(fullFilename);
					if (!outFile.exists()) {
						// Candidates here come from the absolute path, so they are returned
						// without adding the directory.
						return fullFilename;
					}
					sequence += sRandom.nextInt(magnitude) + 1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after all 81 candidates exist or after an exception. The directory is put in
		// front of whatever fullFilename holds at that point.
		fullFilename = tempLocalPath+fullFilename;
		return fullFilename;

	}
	/**
	 * 发送文件回执
	 * @param entity
	 * @param ctx
	 */
	public static void sendFileHz(ChatMsgEntity entity , Context ctx){
		//只对别人发送的文件发送回执
		if(!entity.getSenderid().equals(MyLoginUser.getUserid())){
			// The entity's desc is used as the file name in the receipt text.
			String fileName = entity.getDesc();
			MsgParse msg = new MsgParse();
	       	NrSysFile nrSys = new NrSysFile();
	    	// The receipt is addressed back to the sender of the file.
	    	nrSys.setJsz(entity.getSenderid());
	    	// hhType 0 sends a plain "received" text. hhType 1 sends a text with the current
	    	// user's name. For any other hhType no text is set, and the sends below do nothing
	    	// either.
	    	if(entity.getHhType()==0){
	    		nrSys.setText("文件 \""+fileName+"\"已被接收");
	    	}else if(entity.getHhType()==1){
	    		try {
					// If getClientUser throws, the error is only printed and the receipt is still
					// sent without text.
					nrSys.setText(MyLoginUser.getClientUser().getUserName()+"下载了文件\""+fileName+"\"");
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	msg.add(nrSys);
	    	// Both callbacks are empty, so the result of sending is not reported anywhere.
	    	eb.pub.Callback<MsgParse> callback = new eb.pub.Callback<MsgParse>() {

				@Override
				public void onSuccess(MsgParse result) {
				}
				@Override
				public void onFailure(Throwable caught) {
				}
			};
			if(entity.getHhType() ==0 ){
				// One-to-one receipts go to the sender's IM URL; group receipts go to the group
				// URL of the entity's friendid.
				String to = IMManager.getImUrl(entity.getSenderid());
				IMManager.sendMessageByService(ctx,to, msg, callback, R.drawable.progress_bar_loading);
			}else if(entity.getHhType()==1){
				String to = IMManager.getImQunOrDiscussUrl(entity.getFriendid());
				IMManager.sendQunOrDiscusMessageByService(ctx,to, msg, callback, R.drawable.progress_bar_loading);
			}
		}
	}
	/**
	 * @Title: sendFileIconStyle
	 * @param fileName
	 *            文件名称
	 * @param holder
	 * @param position
	 */
	public static void sendFileIconStyle(String fileName, ChatMsgViewAdapter.ViewHolder holder, int position) {
		// An empty name leaves the holder untouched.
		if (!Utils.isEmpty(fileName)) {
			holder.tvContent.setText(fileName);
			if (holder.ivContent != null) {
				// The tests use contains in this order, and the first match wins. ".docx" and
				// ".pptx" are already caught by ".doc" and ".ppt". The match is case-sensitive, so
				// "A.PDF" gets the unknow icon, and "x.doc.zip" gets the word icon.
				if (fileName.contains(".ppt") || fileName.contains(".pptx")) {
					holder.ivContent.setImageResource(R.drawable.ppt);
				} else if (fileName.contains(".doc") || fileName.contains(".docx")) {
					holder.ivContent.setImageResource(R.drawable.word);
				} else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
					holder.ivContent.setImageResource(R.drawable.excel);
				} else if (fileName.contains(".txt")) {
					holder.ivContent.setImageResource(R.drawable.txt);
				} else if (fileName.contains(".zip") || fileName.contains(".rar")) {
					holder.ivContent.setImageResource(R.drawable.ys);
				} else if (fileName.contains(".apk") || fileName.contains(".exe")) {
					holder.ivContent.setImageResource(R.drawable.yy);
				} else if (fileName.contains(".pdf")) {
					holder.ivContent.setImageResource(R.drawable.pdf);
				} else if (fileName.contains(".mp3") || fileName.contains(".mp4")) {
					holder.ivContent.setImageResource(R.drawable.music);
				} else {
					holder.ivContent.setImageResource(R.drawable.unknow);
				}
			}
		}

	}
	
	/**
	 * @Title: getCurrentFriendId 
	 * @param friend
	 * @param qun
	 * @return String
	 */
	public static String   getCurrentFriendId(IM_Friend friend,IM_Qun qun){
		String friendId = "";
		// A friend takes priority over a group; if both are null the result is "".
		if(friend!=null){
			friendId = friend.getFriendid();
		}else{
			if(qun!=null){
				friendId = qun.getQid();
			}
		}
		return friendId;
	}

	/**
	 * 获取消息对象的本地路径
	 * @param seriesid
	 * @return
	 */
	public static String getUploadPath(String seriesid){
		MessageObject mo = null;
		String uploadPath = "";
		try {
			// Returns "" when no stored object exists for the id or the read fails.
			mo = MessageObjectFile.read(seriesid);
			if(mo!=null){
				mo.setObjid(seriesid);
				uploadPath = mo.getLocalPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uploadPath;
	}
	
	/**
	 * @Title: setDottedBg
	 * @param first
	 * @param second
	 * @param thirdView
	 * @param ctx
	 *            void
	 */
	public static void setDottedBg(ImageView first,ImageView second,ImageView thirdView,Context ctx){
		// The first view gets the focused dot and the other two get the unfocused dot.
		first.setImageDrawable(ctx.getResources().getDrawable(R.drawable.page_focused));
		second.setImageDrawable(ctx.getResources().getDrawable(R.drawable.page_unfocused));
		thirdView.setImageDrawable(ctx.getResources().getDrawable(R.drawable.page_unfocused));
	}
	
	/**
	 * gridView表情
	 * @param facetext
	 * @param textToInt
	 * @param ivBiaoqing
	 * @param gv
	 * @param mEditText
	 * @param ctx
	 */
	public static void TextToFace(String[] facetext,int textToInt,int[] ivBiaoqing, GridView gv, EditText mEditText, Context ctx) {
		// The strings come from the array resource textToInt and go to ChatBiaoQingAdapter with
		// the ivBiaoqing images and the edit text; facetext is not read here.
		String[] array = ctx.getResources().getStringArray(textToInt);
		ChatBiaoQingAdapter biaoqingAdapter = new ChatBiaoQingAdapter(ctx, array, ivBiaoqing, mEditText);
		gv.setAdapter(biaoqingAdapter);
	}
	
	/**
	 * 是否显示uploadView
	 * @param objid
	 * @return 
	 */
	public static int  isFinishUpload(String objid){
		int isFinish = 2;//默认视为已完成
		try {
			MessageObject mo = MessageObjectFile.read(objid);
			if(mo==null){
				isFinish = 2;
			}else{
				// Any other state is returned exactly as stored in the message object.
				isFinish = mo.getUploadZt();
			}
		} catch (IOException e) {
			e.printStackTrace();
			isFinish = 2;
		}
		return isFinish;
	}
	

	/**
	 * @param String
	 *            startText 起始时间
	 * @param String
	 *            endText 终止时间
	 * @return long minute 返回时间差
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getDistanceTime(String startText, String endText) {   
		// Both strings must match "yyyy-MM-dd HH:mm". Seconds are not parsed, so the result is
		// always whole minutes.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
	    long day = 0;  
	    long hour = 0;  
	    long min = 0;  
	    try {  
	        Date one= df.parse(startText);  
	        Date two= df.parse(endText);  
	        long time1 = one.getTime();  
	        long time2 = two.getTime();  
	        long diff ;  
	        if(time1<time2) {  
	            diff = time2 - time1;  
	        } else {  
	            diff = time1 - time2;  
	        }  
	        // The days, hours and minutes are added back up, so the whole difference is returned
	        // in minutes. For example, 1 day 2 h 5 min gives 1565. A parse failure returns 0, and
	        // argument order does not matter.
	        day = diff / (24 * 60 * 60 * 1000);  
	        hour = (diff / (60 * 60 * 1000) - day * 24);  
	        min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);  
	      
	    } catch (ParseException e) {  
	        e.printStackTrace();  
	    }
		return day * 24 * 60 + hour * 60 + min;  
	}
	
	/**
	 * 发送群或者讨论组或者好友回执消息
	 * @param type
	 * @param ctx
	 * @param qid
	 * @param toUserId
	 * @param Msg
	 */
	public static void sendXtMsgHz(int type, Context ctx,String qid, String toUserId,String Msg){
		MsgParse msg = new MsgParse();
        NrSysFile nrSys = new NrSysFile();
    	// The receiver is the fixed value "yxx_all", not a single user.
    	nrSys.setJsz("yxx_all");
    	nrSys.setText(Msg);
    	msg.add(nrSys);
    	eb.pub.Callback<MsgParse> callback = new eb.pub.Callback<MsgParse>() {

			@Override
			public void onSuccess(MsgParse result) {
			}

			@Override
			public void onFailure(Throwable caught) {
			}
		};
		// qid is read only for type 1 and toUserId only for type 0; any other type builds the
		// message but sends nothing.
		if(type ==0 ){
			String to = IMManager.getImUrl(toUserId);
			IMManager.sendMessageByService(ctx,to, msg, callback, R.drawable.progress_bar_loading);
		}else if(type==1){
			String to = IMManager.getImQunOrDiscussUrl(qid);
			IMManager.sendQunOrDiscusMessageByService(ctx,to, msg, callback, R.drawable.progress_bar_loading);
		}
	}
	
	/**
	 * 把存在的图片本地路径加入列表并去重
	 */
	public static void getListContent(List<String> listContent,String typeid,String path,String seriseId){
		String localpath = "";
		if(listContent==null){
			return;
		}
		// Only images for which NrImage.isMe returns true get a local path. When seriseId is
		// given, the stored upload path is used even if path is also set.
		if(NrImage.isMe(typeid)){
			boolean flag = false;
			if(!Utils.isEmpty(seriseId)){
				flag = true;
				localpath = getUploadPath(seriseId);
			}
			if(Utils.isEmpty(path)){
				//图片未下载完成
			}else{
				if(!flag){
					localpath = path;
				}
			}
		}
		// Only a path whose file exists is added.
		File f = new File(localpath);
		if(f.exists()){
			listContent.add(localpath);
			// Duplicates are removed by passing through a HashSet, which does not keep the list's
			// order.
			HashSet<String> h = new HashSet<String>(listContent);   
			listContent.clear();   
			listContent.addAll(h); 
		}
	}
	public static void isSDCard(Context ctx) {
		// Only checks whether the external storage directory exists; the caller gets a toast, not
		// a result.
		boolean sdCardExist = Environment.getExternalStorageDirectory().exists(); // 判断sd卡是否存在
		if (!sdCardExist) {
			Toast.makeText(ctx, "No SDCard", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 转发图片给好友
	 * @param ctx
	 * @param paths
	 * @param entity
	 * @param listContents
	 * @param helper
	 */
	public static void forwardImge(final Context ctx,final String paths, final ChatMsgEntity entity,final List<String> listContents,final DBHelperChat helper) {
		 // The item index arrives as "which": 0 forwards, 1 views all images, 2 cancels.
		 String[] m_Items = {"发送给好友","查看聊天图片","取消"};
	        final int hhType = entity.getHhType();
	        AlertDialog.Builder listDialog =new AlertDialog.Builder(ctx);
	        listDialog.setItems(m_Items,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	                switch(which) {
	                    case  0 : {
	                    	if(Utils.isEmpty(paths)){
	                    		Toast.makeText(ctx, "图片未下载", Toast.LENGTH_SHORT).show();
	                    	}else{
	                    		// If the path is set but the file does not exist, nothing happens
	                    		// and no message is shown.
	                    		File f = new File(paths);
		                    	if(f.exists()){
							        Intent intent = new   Intent();  
								    intent.setClass(ctx, ChatForward.class);
								    intent.putExtra("path", paths);
								    intent.putExtra("hhType",hhType);
								    intent.putExtra("type", "img");
								    ctx.startActivity(intent);
		                    	}
	                    	}
	                    	
	                    	break;
	                    }
		                case  1 : {
		                	if(Utils.isEmpty(paths)){
		                		Toast.makeText(ctx, "图片未下载", Toast.LENGTH_SHORT).show();
		                	}else{
		                		// The cast requires getAllImgPath to return an ArrayList.
		                		// removeAll followed by addAll moves the entries of listContents
		                		// to the end without duplicating them; for example, [a,b,c] with
		                		// listContents [b] becomes [a,c,b].
		                		ArrayList<String> listAllImg = (ArrayList<String>) helper.getAllImgPath(ChatModelImpl.getUserId(),entity.getFriendid());
		                		listAllImg.removeAll(listContents);
		                		listAllImg.addAll(listContents);
		                		Intent intentAllImg = new Intent();
		                		intentAllImg.setClass(ctx, ChatAllImg.class);
		                		intentAllImg.putStringArrayListExtra("listContent", listAllImg);
		                		ctx.startActivity(intentAllImg);
		                	}
		                    break;
		                }
		                case  2 : {
		                	// Choosing any item in a setItems list already closes that dialog;
		                	// this branch builds a second dialog and dismisses it.
		                	listDialog.create().dismiss();
		                    break;
		                }
		            }
		        }
		    });
		    listDialog.create().show();
	}
	
	
	/**
	 * Returns the default chat_person picture; the cast assumes that drawable is a bitmap
	 * drawable.
	 */
	private static Bitmap setBitmapReused(Context ctx){
		Drawable d = ctx.getResources().getDrawable(R.drawable.chat_person);
		return ((BitmapDrawable) d).getBitmap();
	}
	/**
	 * 判断ImageView是否被复用
	 * 
	 * @param url
	 * @param imageView
	 * @return
	 */
	public static boolean imageViewReused(String url, ImageView imageView,Map<ImageView, String> imageViews) {
		// Returns true when the view has no recorded path, or a different one, which means it now
		// belongs to another load. For example, if the record is "u2.jpg" and url is "u1.jpg", the
		// result is true.
		String tag = imageViews.get(imageView);
		if (tag == null || !tag.equals(url))
			return true;
			return false;
	}
	/**
	 * 显示聊天头像
	 * @param ctx
	 * @param path
	 * @param iv
	 * @param imageViews
	 * @param memoryCache
	 */
	public static void setImageViewBitmap(Context ctx,String path,ImageView iv,Map<ImageView, String> imageViews,MemoryCache memoryCache,int style){
		  Bitmap bm ;
		  float padding = 0;
		  if(style == CONERSTYLE){
			  padding = 180;
		  }else if(style == SQUARE){
			  padding = 17;
		  }
		  // The file is decoded through getSmallBitmap with 120 and 120, then rounded using the
		  // style's value.
		  bm  = PictureUtils.getRoundedCornerBitmap(PictureUtils.getSmallBitmap(path,120,120), padding);
		  // The decoded bitmap is cached under its path even if the view has moved on, so later
		  // requests for the same path hit the cache.
		  memoryCache.put(path, bm);
		  // A view that now expects a different path is given the default picture instead of this
		  // one.
		  if(imageViewReused(path,iv,imageViews)){
			  bm = setBitmapReused(ctx);
		  }
		  iv.setImageBitmap(bm);
	}
	/**
	 * 获取头像
	 * @param ctx
	 * @param imageViews
	 * @param memoryCache
	 * @param userid
	 * @param iv
	 * @param isPhotoExists
	 * @param style
	 */
	public static void getIcon(final Context ctx, Map<ImageView, String> imageViews, final MemoryCache memoryCache,final String userid,final ImageView iv,Set<String> isPhotoExists,final int style){
		try {
			// Both id arguments receive the same userid.
			String path = PictureUtils.getHeadPhotoPath(userid, userid,ctx);
			// The path is recorded before any loading so that later checks can tell if this view
			// has been reused.
			imageViews.put(iv, path);
			Bitmap bitmap = memoryCache.get(path);
			// Cache hit: the bitmap is shown at once and the user is marked as done.
			if (bitmap != null) {
				isPhotoExists.add(userid);
				iv.setImageBitmap(bitmap);
			} else {
				File f = new File(path);
				// With no file on disk, the icon is fetched from IMCIconService, but only if this
				// userid is not already in isPhotoExists.
				if(!f.exists()){
					boolean flag = isPhotoExists.contains(userid);
					if(!flag){
						ProgressExecutor<IM_Icon> getMyIcon = new ProgressExecutor<IM_Icon>(null, R.drawable.progress_bar_loading) {

							@Override
							public IM_Icon execute() throws Exception {
								IMCIconService service = ClientFactory.createService(IMCIconService.class);
								return service.getMyIcon(userid);
							}

							@Override
							public void doResult(IM_Icon icon) {
								try {
									String path = PictureUtils.getHeadPhotoPath(userid, userid,ctx);
									if (icon != null) {
										byte[] b = icon.getImg();
										if (b !=null){
											// The image bytes are written to the head photo path,
											// so the next call finds the file and skips the fetch.
											PictureUtils.getFileFromBytes(b, path);
											setImageViewBitmap(ctx, path,iv,imageViews,memoryCache,style);
										}
									} else {
										// When the server returns no icon, the default picture is
										// cached under the path, so later calls for this user show
										// it from the cache.
										Bitmap bm = setBitmapReused(ctx);
										memoryCache.put(path, bm);
										if(imageViewReused(path,iv,imageViews)){
											 bm = setBitmapReused(ctx);
										}
										iv.setImageBitmap(bm);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						};
						getMyIcon.start();
					}
				}else{
					setImageViewBitmap(ctx,path,iv,imageViews,memoryCache,style);
				}
				// The user is marked right after the fetch starts, so a second call for the same
				// user does not start another fetch.
				isPhotoExists.add(userid);
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	/**保存语音的地址
	 * @return
	 */
	public static String saveVoicePath(){
		String path = "";
		try {
			// Returns "" if building the temp path under the user directory throws.
			path = PictureUtils.getSaveTemp(LoginUser.userDir,"voice");
             Log.i("push", "语音地址："+path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public static MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	public static void setmMediaPlayer(MediaPlayer mMediaPlayer) {
		ChatUntils.mMediaPlayer = mMediaPlayer;
	}

	/**
	 * 播放语音
	 * @param name
	 * @param position
	 */
	public static void playMusic(String name,int position) {
		try {
			setmMediaPlayer(ChatUntils.mMediaPlayer);
			// Stopping and then calling reset returns the player to the idle state, which
			// MediaPlayer needs before setDataSource.
			if (mMediaPlayer.isPlaying()) // 如果正在播放录音
			{
				mMediaPlayer.stop(); // 停止播放
			}
			mMediaPlayer.reset(); // 重置mr
			mMediaPlayer.setDataSource(name); // 指定音频文件的路径
			// prepare is the blocking form and returns only once the file is ready. Any failure in
			// these steps is only printed, and nothing plays.
			mMediaPlayer.prepare(); // 让mr进入准备状态
			mMediaPlayer.start(); // 开始播放
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	// 更新麦克风状态图标
	public static void updateDisplay(double signalEMA, ImageView volume) {

		// The cast truncates, and each image covers two levels: 0–1 amp1, 2–3 amp2, up to 10–11
		// amp6, and 12 or more amp7. For example, 5.9 becomes 5 and shows amp3. -1.5 becomes -1
		// and falls to amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}
	/**
	 * 转发文件给好友
	 * 
	 * @param ctx
	 * @param paths
	 * @param position
	 * @param hhType
	 */
	public static void forwardFile(final Context ctx, final String paths,final int position, final int hhType) {
		final String[] m_Items = { "发送给好友", "查看所有文件", "取消" };

		AlertDialog.Builder listDialog = new AlertDialog.Builder(ctx);
		listDialog.setItems(m_Items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: {
					String filePath = null;
					// Unlike forwardImge, the file's existence is not checked before forwarding;
					// only an empty path is refused.
					if(Utils.isEmpty(paths)){
						Toast.makeText(ctx, "文件不存在！", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent();
						intent.setClass(ctx,ChatForward.class);
						filePath = paths;
						if(Utils.isEmpty(filePath)){
							DialogUtils.showShortToast(ctx, "没有该文件！");
							break;
						}
						if(filePath!=null){
							intent.putExtra("path", filePath);
							intent.putExtra("hhType", hhType);
							intent.putExtra("type", "file");
							ctx.startActivity(intent);
						}
					}
					
					break;
				}
				case 1: {
					if(Utils.isEmpty(paths)){
						Toast.makeText(ctx, "文件不存在！", Toast.LENGTH_SHORT).show();
					}else{
						// Opens the file chooser at the given path so the user can browse from
						// there.
						Intent fileChooserIntent = new Intent(ctx,
								FileChooserActivity.class);
						fileChooserIntent.putExtra("path", paths);
						ctx.startActivity(fileChooserIntent);
					}
					
					break;
				}
				case 2: {
					listDialog.create().dismiss();
					break;
				}
				}
			}
		});
		listDialog.create().show();
	}
	
	
	/**
	 * 打开文件
	 */
	@SuppressLint("DefaultLocale")
	public static Intent openFileWay(Context ctx,String fileName,String realFileName,File file,ChatMsgViewAdapterListener listener) {
		Intent intent = null;
		// The name is lowercased, so every extension test below ignores case.
		String s = fileName.toLowerCase();
		// For zip and rar the chooser is started with the unzip flag and realFileName, and the
		// method returns null here if the file is missing. The zip case has no branch in the chain
		// below, so for an existing archive the returned intent stays null.
		if (s.contains(".zip")||s.contains(".rar")) {
			if (!file.exists()) {
				Toast.makeText(ctx, "文件不存在！", Toast.LENGTH_SHORT).show();
				return null;
			}else{
					Intent fileChooserIntent = new Intent(ctx,FileChooserActivity.class);
					String localPaths = file.getAbsolutePath();
					fileChooserIntent.putExtra("path", localPaths);
					fileChooserIntent.putExtra("isUnZip", true);
					fileChooserIntent.putExtra("zipRarFileName", realFileName);
					ctx.startActivity(fileChooserIntent);
			}
			
		}
		// These branches use endsWith, and the first match wins. They only build the intent
		// through openFiles; starting it is left to the caller. Extensions not listed give null.
		if (s.endsWith(".ppt")||s.endsWith(".pptx")) {
			intent = openFiles.getPPTFileIntent(file);
		} else if (s.endsWith(".doc")||s.endsWith(".docx")) {
			intent = openFiles.getWordFileIntent(file);
		} else if (s.endsWith(".xls")||s.endsWith(".xlsx")) {
			intent = openFiles.getExcelFileIntent(file);
		} else if (s.endsWith(".txt")) {
			intent = openFiles.getTextFileIntent(file);
		} else if (s.endsWith(".apk")) {
			intent = openFiles.getApkFileIntent(file);
		} else if (s.endsWith(".pdf")) {
			intent = openFiles.getPdfFileIntent(file);
		}
		// 判断音乐播放文件
		else if (s.endsWith(".mp3") || s.endsWith(".amr")) {
			intent = openFiles.getAudioFileIntent(file);
		} else if (s.endsWith(".mp4") || s.endsWith(".avi") || s.endsWith(".rmvb") || s.endsWith(".rm")) {
			intent = openFiles.getVideoFileIntent(file);
		}
		// 判断图片
		else if (s.endsWith(".jpg") || s.endsWith(".jpeg") || s.endsWith(".png") || s.endsWith(".gif")) {
			String paths = file.getPath();
			if (paths != null) {
				try {
					if (file.exists()) {
						intent = new Intent();
						intent.putExtra("path", paths);
						intent.putExtra("isSign", false);
						// The image viewer gets the application's list of image paths, starting at
						// position 0; the cast requires that list to be an ArrayList.
						intent.putStringArrayListExtra("imgTotalNumPath", (ArrayList<String>) ZnpcApplication.getInstance().getListContent());
						intent.putExtra("position", 0);
						intent.setClass(ctx, HuDongShowImageNoSign.class);
						// Images are started here and also returned, unlike the other types. A
						// missing image file leaves the intent null.
						ctx.startActivity(intent);
					}
				} catch (Exception e) {
					DialogUtils.showShortToast(ctx, "图片不存在");
				}
			}
		}
		return intent;
	}
	
}
