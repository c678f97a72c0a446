/*
 * Customises DefaultAppProvider for push handling and builds its two IM service clients from the
 * IMCPlanme interfaces through ClientFactory. getPushSysAction handles system pushes by running a
 * background agree call for qun invites, qun join requests or friend requests, then showing a
 * toast and, on success, refreshing caches. getPushAction maps a push's target flags and ty code
 * to an Intent plus Bundle, returned in a map under the INTENT and BUNDLE keys. Some branches
 * return null instead of a map. getDataKmZf loads a score record in the background and stores it
 * on the application object, and refreshCache runs after a qun invite is accepted.
 */
package com.dortavo.pm.hd.service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.jsxx.imc.service.DefaultAppProvider;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.pm.R;
import com.dortavo.pm.hd.PmXiaoxiToZhiXun;
import com.dortavo.pm.main.MainActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.db.DBHelperTiSheng;
import com.dortavo.yxx.android.hd.tz.GroupBean;
import com.dortavo.yxx.android.hd.tz.HuDongSysMsgActivity;
import com.dortavo.yxx.android.hd.tz.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.hd.tz.JjTongzhiActivity;
import com.dortavo.yxx.android.hd.tz.PushWebActivity;
import com.dortavo.yxx.android.hd.tz.ShiJuanActivity;
import com.dortavo.yxx.android.hd.tz.WeikeActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToJpbgActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToXtDtkActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToXyFengXiActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToZhiXun;
import com.dortavo.yxx.android.hd.tz.ZuoyeXiangxiActivity;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.xy.fx.FenxiActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiMainFragmentActivity;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.HashMap;
import java.util.Map;

public class PmAppProvider extends DefaultAppProvider{
	
	public boolean supportOA(){
		return false;
	}
	
	@Override
	public IMCService createIMCService() {
		// The client is built from IMCPlanmeService, which extends IMCService, so callers get the
		// friend and session listing calls as well.
		return ClientFactory.createService(IMCPlanmeService.class);
	}
	
	@Override
	public IMCQunService createIMCQunService() {
		return ClientFactory.createService(IMCPlanmeQunService.class);
	}

	/**
	 * KSH, KMHH, XDH and TESTNUMBER serve as push parameter names and Bundle keys; INTENT and
	 * BUNDLE key the map that getPushAction returns.
	 */
	public static final String KSH = "ksh";
	public static final String KMHH = "kmhh";
	public static final String XDH = "xdh";
	public static final String TESTNUMBER = "testh";
	public static final String INTENT = "intent";
	public static final String BUNDLE = "bundle";
	

	/**
	 * Returns 0 on every path; the outcome of any agree call is shown only by a toast from
	 * doResult.
	 */
	@Override
	public int getPushSysAction(final Activity con, PushMsg pushMsg) {
		// Only the id and body are copied, which is all SysMsg.isMe and SysMsg.init read here; the
		// id is later sent along with each agree call.
		final YXXPushMessage pm=new YXXPushMessage();
		pm.setId(pushMsg.getId());
		pm.setBody(pushMsg.getBody());
		if(SysMsg.isMe(pm)){
			final SysMsg sm=SysMsg.init(pm);
			// A system message with no type is only displayed as a dialog of its content.
			if(sm.getType()==null){
				DialogUtils.showMessageDialog(con, pm.getNr());
			}else{
				if("qun_member_invite".equals(sm.getType())){
					ProgressExecutor<Map<String, Object>> agreeInviteJoinQun=new ProgressExecutor<Map<String,Object>>(con, R.drawable.progress_bar_loading) {

						@Override
						public Map<String, Object> execute() throws Exception {
							// The map carries success 1 or 0 and the qid, so doResult can refresh
							// caches for that qid; an exception from the call is swallowed and
							// becomes success 0.
							Map<String, Object> map=new HashMap<String, Object>();
							String sqid=sm.getParam("sqid");
							try{
								IMManager.imAppProvider.createIMCQunService().agreeInviteJoinQun(sqid,true,"", pm.getId());
								map.put("success", 1);
							}catch(Exception e){
								map.put("success", 0);
							}
							map.put("qid", sqid);
							return map;
						}
					
						@Override
						public void doResult(Map<String, Object> map) {
							// success is stored as an Integer, so it is read back through toString
							// and parseInt; only 1 triggers the join and cache refresh.
							if(Integer.parseInt(map.get("success").toString())== 1){
								refreshCache(con,map.get("qid").toString());
								DialogUtils.showShortToast(con,"操作成功！");
								
							}else{
								DialogUtils.showShortToast(con,"操作失败！");
							}
						}
					};
					agreeInviteJoinQun.start();
				} else{
					if("qun_member_join_find".equals(sm.getType())){
						// The message content is sent as the remark when agreeing; unlike the
						// invite branch, success here refreshes no cache.
						final String bz = sm.getNr();
						ProgressExecutor<Integer> agreeApplyJoinQun=new ProgressExecutor<Integer>(con, R.drawable.progress_bar_loading) {

							@Override
							public Integer execute() throws Exception {
								String sqid=sm.getParam("sqid");
								try{
									IMManager.imAppProvider.createIMCQunService().agreeApplyJoinQun(sqid,true,bz, pm.getId());
									return 1;
								}catch(Exception e){
									return 0;
								}
							}
						
							@Override
							public void doResult(Integer arg0) {
								if(arg0==1){
									DialogUtils.showShortToast(con,"操作成功！");
								}else{
									DialogUtils.showShortToast(con,"操作失败！");
								}
							}
						};
						agreeApplyJoinQun.start();
					} else{
						// Both friend types share one branch, and other system types are ignored.
						// The status is inverted compared with the qun branches: 0 means success,
						// and 1 means failure, with the exception logged under tag TAG.
						if("friend_find".equals(sm.getType()) || "friend_introduce".equals(sm.getType())) {
							ProgressExecutor<Short> agreeMakeFriend=new ProgressExecutor<Short>(con, R.drawable.progress_bar_loading) {

								@Override
								public Short execute() throws Exception {
									String sqid=sm.getParam("sqid");
									String nr=pm.getNr();
									try{
										IMManager.imAppProvider.createIMCService().agreeMakeFriend(sqid,true, nr, pm.getId());
										return 0;
									}catch(Exception e){
										Log.i("TAG", "",e);
										return 1;
									}
								}
							
								@Override
								public void doResult(Short arg0) {
									if(arg0==0){
										DialogUtils.showShortToast(con,"操作成功！");
										// The friend cache is refreshed only after a successful
										// agree, so a failure leaves the cached list unchanged.
										IMFriendCache.cache.refresh();
									}else{
										DialogUtils.showShortToast(con,"操作失败！");
									}
								}
							};
							agreeMakeFriend.start();
						}
					}
				}
			}
		}
		return 0;
	}

	@Override
	public Map<String, Object> getPushAction(Activity con, PushMsg pushMsg) {
		// Unlike getPushSysAction, only the body is copied into the message before it is
		// inspected.
		final YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		Map<String, Object> map = new HashMap<String, Object>();
		Intent intent=null;
		Bundle bdl=new Bundle();
		// System messages take priority over every other target and open HuDongSysMsgActivity with
		// the whole message serialized under "pm".
		if(SysMsg.isMe(pm)){
			intent=new Intent();
			intent.setClass(con, HuDongSysMsgActivity.class);
			bdl.putSerializable("pm", pm);
		}else if(pm.isTargetActivity()){
			//////////////////////////推送活动///////////////////////////////////
			if(pm.getTy()==11){
				// ty 11 needs no parameters: testh and xdh are added only when present, and
				// parseInt throws on non-numeric text; type is fixed at 0.
				intent = new Intent(con,XiaoxiToXyFengXiActivity.class);
				String v1 = pm.getParam(TESTNUMBER);
				if(v1!=null){
					int testh = Integer.parseInt(v1);
					bdl.putInt(TESTNUMBER, testh);
				}
				String v2 = pm.getParam(XDH);
				if(v2!=null){
					int xdh = Integer.parseInt(v2);
					bdl.putInt(XDH, xdh);
				}
				String title=pm.getTitle();
				if(title!=null){
					bdl.putString("title", title);
				}
				bdl.putInt("type", 0);
			}else if(pm.getTy()==21 && pm.getParam("zy_type")!=null){
				String zy_type=pm.getParam("zy_type");
				intent=new Intent();
				if(zy_type.equals("zywk")){//微课
					
					intent.setClass(con, WeikeActivity.class);
					String url=pm.getParam("zy_url");
					bdl.putString("url", url);
					String key=pm.getParam("zy_key");
					// zy_key must be present because replace is called on it. Removing dashes
					// turns "ab-cd" into "abcd", which also names the cache file
					// VideoCache/abcd.mp4 under external storage.
					key=key.replace("-", "");
					bdl.putString("key", key);
					String hzm=pm.getParam("zy_hzm");
					bdl.putString("hzm", hzm);
					bdl.putString("cache", Environment.getExternalStorageDirectory().getAbsolutePath()+"/VideoCache/"+key+".mp4");
				}else if(zy_type.equals("zysj")){//试卷
					
					intent.setClass(con, ShiJuanActivity.class);
					String key=pm.getParam("zy_key");
					bdl.putString("sjid", key);
					String bt=pm.getParam("zy_bt");
					bdl.putString("sjbt", bt);
					String zy_lxjcjh=pm.getParam("zy_lxjcjh");
					bdl.putString("zy_lxjcjh", zy_lxjcjh);
					bdl.putBoolean("zqda", false);
					// The paper is recorded in tstable for the current user only when isRepeate
					// reports it is not there yet, so repeated pushes do not add duplicate rows.
					DBHelperTiSheng helpers=new DBHelperTiSheng(con);
					boolean flag=helpers.isRepeate(MyLoginUser.getUserid(), key);
					if(!flag){
						ContentValues c= new ContentValues();
						c.put("key", key);
						c.put("bt",bt);
						c.put("userid", MyLoginUser.getUserid());
						helpers.insert(c, "tstable");
					}
				}
				/****************** 简评报告 ***********************/
			}else if(pm.getTy()==16){
				String v1 = pm.getParam(TESTNUMBER);
				String v2 = pm.getParam("kmh");
				// testnumber is required: without it the whole method returns null rather than a
				// map, while kmh only controls whether a subject code and name are added.
				if(v1==null){
					return null;
				}
				int testh = Integer.parseInt(v1);
				intent = new Intent(con,XiaoxiToJpbgActivity.class);
				bdl.putInt(TESTNUMBER, testh);
				if(v2!=null){
					String kmh = v2;
					bdl.putString(KMHH, kmh);
					String kmmc = KmClientCache.cache.get(v2).toString();
					bdl.putString("kmmc", kmmc);
				}
			}else if(pm.getTy()==12){
				/***************************成绩分析通知***********************/
				if(LoginUser.isParent() || LoginUser.isStudent()){
					intent = new Intent(con,XiaotiMainFragmentActivity.class);
					String v1 = pm.getParam(TESTNUMBER);
					String v2 = pm.getParam("kmh");
					if(v1==null || v2==null){
						// The Intent is already built at this point, but missing parameters still
						// make the method return null.
						return null;
					}
					int testh = Integer.parseInt(v1);
					String kmh = v2;
					String ksh = "";
					if (MyLoginUser.isStudent()) {
						ksh = MyLoginUser.getStudent().getId();
					} else if(MyLoginUser.isParent()) {
						ksh = AppMethod.getStudent(MyLoginUser.getParent(), con).getId();
					}
					ZnpcApplication znpc = (ZnpcApplication) con.getApplication();
					getDataKmZf(znpc, con, testh, ksh, kmh,  bdl);
					
				}else if(LoginUser.isTeacher()){
					String v1 = pm.getParam(TESTNUMBER);
					String v2 = pm.getParam("kmh");
					if(v1==null || v2==null){
						return null;
					}
					int testh = Integer.parseInt(v1);
					String kmh = v2;
					intent = new Intent(con,FenxiActivity.class);
					bdl.putInt(TESTNUMBER, testh);
					bdl.putString(KMHH, kmh);
					bdl.putInt("type", 1);
					
					String ksh = "";
					if (MyLoginUser.isStudent()) {
						ksh = MyLoginUser.getStudent().getId();
					} else if(MyLoginUser.isParent()) {
						ksh = AppMethod.getStudent(MyLoginUser.getParent(), con).getId();
					}
							
					String kmmc = KmClientCache.cache.get(v2).toString();
					bdl.putString(KSH, ksh);
					bdl.putString("kmmc", kmmc);
				}
			}else if(pm.getTy()==15 || pm.getTy()==14){
				/*****************答题卡****************/
				intent = new Intent(con,XiaoxiToXtDtkActivity.class);
				// The type put in the Bundle simply copies ty, so 15 gives 15 and 14 gives 14.
				if(pm.getTy()==15){
					bdl.putInt("type",15);
				}else if(pm.getTy()==14){
					bdl.putInt("type",14);
				}
				String v1 = pm.getParam(TESTNUMBER);
				String v2 = pm.getParam("kmh");
				if(v1==null || v2==null){
					return null;
				}
				int testh = Integer.parseInt(v1);
				bdl.putInt(TESTNUMBER, testh);
				String kmh = v2;
				bdl.putString(KMHH, kmh);
				bdl.putString("kmmc", KmClientCache.cache.get(kmh).toString());
			}else if(pm.getTy()==1 || pm.getTy()==2){
				intent = new Intent(con,XiaoxiToZhiXun.class);
				if(pm.getTy()==1){
					// ty 1 maps to zxlx 1 and ty 2 to zxlx 0.
					bdl.putInt("zxlx", 1);
				}else if(pm.getTy()==2){
					bdl.putInt("zxlx", 0);
				}else if(pm.getTy()==3){
					bdl.putInt("zxlx", 2);
				}
				String zxnr=null;
				String zxid=null;
				// Exactly one of zxnr and infoId is non-null: the message text is sent when no
				// infoId parameter exists, otherwise only the id is sent.
				if(pm.getParam("infoId")==null){
					zxnr=pm.getNr();
				}else{
					zxid=pm.getParam("infoId");
				}
				bdl.putString("zxnr",	zxnr);
				bdl.putString("infoId", zxid);
				bdl.putString("pmId",pm.getId());
			}else if(pm.getTy()==3){
				intent=new Intent(con,JjTongzhiActivity.class);
				bdl.putSerializable("pm", pm);
	
				/********************web push***************************/
			}else if(pm.isTargetWeb()){
				intent=new Intent(con,PushWebActivity.class);
				
				bdl.putString(PushWebActivity.INTENT_URL, pm.getUrl());
				bdl.putInt("type", 2);
	
				/***************************作业提醒***************************/
			}else if(pm.isZy()){
				// Without zyid only a toast is shown and the intent stays null, so the caller gets
				// the empty fallback entry.
				if(pm.getParam("zyid")!=null){
					String zyid=pm.getParam("zyid").toString();
					
					intent=new Intent(con,ZuoyeXiangxiActivity.class);
					bdl.putSerializable("pm", pm);
					bdl.putString("zyid", zyid);
				}else{
					DialogUtils.showShortToast(con,"无法查看详情");
				}
			}else if(pm.isLjcj()){
				intent=new Intent(con,HuDongTongZhiChildActivity.class);
				GroupBean groupbean=new GroupBean();
				// The group bean is fixed at ty 13 with a count of 1 for the list screen.
				groupbean.setTy(13);
				groupbean.setNums(1);
				bdl.putSerializable("groupbean", groupbean);
			}
		}else if(pm.isTargetWeb()){
			intent = new Intent(con,PmXiaoxiToZhiXun.class);
			if(pm.getTy()==1){
				bdl.putInt("zxlx", 1);
			}else if(pm.getTy()==2){
				bdl.putInt("zxlx", 0);
			}else if(pm.getTy()==3){
				bdl.putInt("zxlx", 2);
			}
			String zxnr=null;
			String zxid=null;
			if(pm.getParam("infoId")==null){
				zxnr=pm.getNr();
			}else{
				zxid=pm.getParam("infoId");
			}
			bdl.putString("zxnr",	zxnr);
			bdl.putString("infoId", zxid);
			bdl.putString("pmId",pm.getId());
		}
		// When no branch chose an activity, INTENT maps to null while BUNDLE is still present, so
		// callers must check the value and not just the key.
		if(intent!=null){
			map.put(INTENT, intent);
			map.put(BUNDLE, bdl);
		}else{
			intent=new Intent(con, MainActivity.class);
			map.put(INTENT, null);
			map.put(BUNDLE, bdl);
		}
		return map;
	}
	//下载科目总分
		public void getDataKmZf(final ZnpcApplication znpc, final Context con,final int testh,final String ksh,final String kmh, final Bundle bdl) {
			ProgressExecutor<DataKmZf> getCj = new ProgressExecutor<DataKmZf>(null, 0) {
				@Override
				public DataKmZf execute() throws Exception {
					XscxService service=ClientFactory.createService(XscxService.class);
					return service.queryKmcj(testh, ksh, kmh);
				}
				//结果处理
				public void doResult(final DataKmZf kmzf) {
					znpc.setKmzf(kmzf);
				}
			};
			getCj.start();
		}
	/**
	 * refresh the cache of qun and friend
	 */
	private void refreshCache(Context con,String qid){
		try{
			IMManager.joinQun(con, qid);
			IMFriendCache.cache.refresh();
			IMQunAndDiscusCache.cache.refresh();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
