/*
 * Adds app-specific behaviour to the IM library's DefaultAppProvider. It supplies the chat and
 * group service implementations, carries out the agree action for system messages (group invites,
 * join requests, friend requests), and turns an incoming push message into the Intent and Bundle
 * that open the matching screen. Both push methods wrap the raw PushMsg body in a YXXPushMessage
 * and branch first on SysMsg.isMe, then on the message's ty code or flags. Server calls go through
 * ProgressExecutor, where execute produces a value that doResult then uses. getDataKmZf uses this
 * to store a score query on the application object, not in the returned Bundle.
 */
package com.dortavo.yxx.im.service;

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
import com.dortavo.yxx.android.R;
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
import com.dortavo.yxx.android.main.MainActivity;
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

public class YxxAppProvider extends DefaultAppProvider {

	public static final String XDH = "xdh";
	/**
	 * Bundle keys that getPushAction fills and that the target activities read.
	 */
	public static final String TESTNUMBER = "testh";
	public static final String KMHH = "kmhh";

	public static final String KSH = "ksh";
	/**
	 * INTENT and BUNDLE are the two keys of the map returned by getPushAction.
	 */
	public static final String INTENT = "intent";
	public static final String BUNDLE = "bundle";

	@Override
	public IMCQunService createIMCQunService() {
		// Builds a client for the service interface through ClientFactory; the agree actions below
		// get their services through IMManager.imAppProvider, which calls these factory methods.
		return ClientFactory.createService(IMCYxxQunService.class);
	}

	@Override
	public IMCService createIMCService() {
		return ClientFactory.createService(IMCYxxService.class);
	}

	@Override
	public boolean supportOA() {
		return true;
	}

	/**
	 * 系统消息 加入群，加好友等等。
	 */
	@Override
	public int getPushSysAction(final Activity con, PushMsg pushMsg) {
		final YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		if (SysMsg.isMe(pm)) {
			final SysMsg sm = SysMsg.init(pm);
			// A system message without a type only shows its content text in a dialog; no server
			// call is made.
			if (sm.getType() == null) {
				DialogUtils.showMessageDialog(con, pm.getNr());
			} else if ("qun_member_invite".equals(sm.getType())) {
				// execute turns any exception into 0, so doResult only ever sees 1 for success or
				// 0 for failure.
				ProgressExecutor<Integer> agreeInviteJoinQun = new ProgressExecutor<Integer>(
						con, R.drawable.progress_bar_loading) {
					@Override
					public Integer execute() throws Exception {
						String sqid = sm.getParam("sqid");
						try {
							IMManager.imAppProvider.createIMCQunService()
									.agreeInviteJoinQun(sqid, true, "",
											pm.getId());
							return 1;
						} catch (Exception e) {
							return 0;
						}

					}

					@Override
					public void doResult(Integer result) {
						if (result == 1) {
							// The group cache is refreshed only on success, so the group the user
							// just joined shows up.
							IMQunAndDiscusCache.cache.refresh();
							DialogUtils.showShortToast(con, "操作成功！");
						} else {
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}
				};
				agreeInviteJoinQun.start();
			} else if ("qun_member_join_find".equals(sm.getType())) {
				// The message content is passed as the remark when the join request is approved.
				final String bz = sm.getNr();
				ProgressExecutor<Integer> agreeApplyJoinQun = new ProgressExecutor<Integer>(
						con, R.drawable.progress_bar_loading) {
					@Override
					public Integer execute() throws Exception {
						String sqid = sm.getParam("sqid");
						try {
							IMManager.imAppProvider
									.createIMCQunService().agreeApplyJoinQun(sqid, true, bz, pm.getId());
							return 1;
						} catch (Exception e) {
							return 0;
						}
					}

					@Override
					public void doResult(Integer result) {
						if (result == 1) {
							DialogUtils.showShortToast(con, "操作成功！");
						} else {
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}
				};
				agreeApplyJoinQun.start();
			} else if ("friend_find".equals(sm.getType())
					|| "friend_introduce".equals(sm.getType())) {
				// Uses the opposite flag convention from the group branches: 0 means success and 1
				// means failure.
				ProgressExecutor<Short> agreeMakeFriend = new ProgressExecutor<Short>(
						con, R.drawable.progress_bar_loading) {
					@Override
					public Short execute() throws Exception {
						String sqid = sm.getParam("sqid");
						String nr = pm.getNr();
						try {
							IMManager.imAppProvider
									.createIMCService().agreeMakeFriend(sqid,
											true, nr, pm.getId());
							return 0;
						} catch (Exception e) {
							Log.i("TAG", "", e);
							return 1;
						}
					}

					@Override
					public void doResult(Short result) {
						if (result == 0) {
							DialogUtils.showShortToast(con, "操作成功！");
							// The friend cache is refreshed only after the server accepted the
							// request.
							IMFriendCache.cache.refresh();
						} else {
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}
				};
				agreeMakeFriend.start();
			}
		}
		// Returns 0 whichever branch ran; results are shown only as toasts.
		return 0;
	}

	/**
	 * 消息转跳
	 */
	@Override
	public Map<String, Object> getPushAction(Activity con, PushMsg pushMsg) {
		final YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		Map<String, Object> map = new HashMap<String, Object>();
		Bundle args = new Bundle();
		Intent intent = null;
		// A system message opens HuDongSysMsgActivity with the whole message serialized, whatever
		// its type.
		if (SysMsg.isMe(pm)) {
			// 系统消息
			intent = new Intent();
			intent.setClass(con, HuDongSysMsgActivity.class);
			args.putSerializable("pm", pm);
		} else if (pm.isTargetActivity()) {
			// ty 11: testh and xdh are added only when present, but a value that is present and
			// not numeric makes parseInt throw NumberFormatException.
			if (pm.getTy() == 11) {
				intent = new Intent(con, XiaoxiToXyFengXiActivity.class);
				String testh = pm.getParam(TESTNUMBER);
				if (testh != null) {
					args.putInt(TESTNUMBER, Integer.parseInt(testh));
				}
				String xdh = pm.getParam("xdh");
				if (xdh != null) {
					args.putInt("xdh", Integer.parseInt(xdh));
				}
				String title = pm.getTitle();
				if (title != null) {
					args.putString("title", title);
				}
				args.putInt("type", 0);
			} else if (pm.getTy() == 21) {
				// ty 21: zy_type must be present, since equals is called on it; "zywk" opens
				// WeikeActivity and "zysj" opens ShiJuanActivity, and any other value leaves the
				// intent with no target class.
				String zy_type = pm.getParam("zy_type");
				intent = new Intent();
				if (zy_type.equals("zywk")) {
					intent.setClass(con, WeikeActivity.class);
					String url = pm.getParam("zy_url");
					args.putString("url", url);
					String key = pm.getParam("zy_key");
					// Dashes are stripped, and the result is used both as the key and as the cache
					// file name: "ab-cd" becomes ".../VideoCache/abcd.mp4".
					key = key.replace("-", "");
					args.putString("key", key);
					String hzm = pm.getParam("zy_hzm");
					args.putString("hzm", hzm);
					args.putString("cache",
							Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/VideoCache/"
									+ key
									+ ".mp4");
				} else if (zy_type.equals("zysj")) {
					intent.setClass(con, ShiJuanActivity.class);
					String key = pm.getParam("zy_key");
					args.putString("sjid", key);
					String bt = pm.getParam("zy_bt");
					args.putString("sjbt", bt);
					String zy_lxjcjh = pm.getParam("zy_lxjcjh");
					args.putString("zy_lxjcjh", zy_lxjcjh);
					args.putBoolean("zqda", false);
					// 查询数据库中是否已保存，未保存则插入
					DBHelperTiSheng helper = new DBHelperTiSheng(con);
					// 根据用户id查找
					boolean flag = helper.isRepeate(MyLoginUser.getUserid(),
							key);
					// The paper is recorded in tstable only once per user id and key; isRepeate
					// prevents duplicate rows.
					if (!flag) {
						ContentValues c = new ContentValues();
						c.put("key", key);
						c.put("bt", bt);
						c.put("userid", MyLoginUser.getUserid());
						helper.insert(c, "tstable");
					}
				}
			} else if (pm.getTy() == 16) {
				String testhValue = pm.getParam(TESTNUMBER);
				String kmhValue = pm.getParam("kmh");
				// Returns null rather than the MainActivity fallback map, so callers must handle a
				// null result.
				if (testhValue == null) {
					return null;
				}
				int testh = Integer.parseInt(testhValue);
				intent = new Intent(con, XiaoxiToJpbgActivity.class);
				args.putInt(TESTNUMBER, testh);
				if (kmhValue != null) {
					args.putString(KMHH, kmhValue);
					// The subject name comes from KmClientCache; a kmh that is not cached makes
					// toString throw.
					String kmmc = KmClientCache.cache.get(kmhValue)
							.toString();
					args.putString("kmmc", kmmc);
				}
			} else if (pm.getTy() == 12) {
				// ty 12: parents and students get XiaotiMainFragmentActivity with an empty Bundle,
				// while the score is fetched in the background and stored on ZnpcApplication.
				// Teachers get FenxiActivity, and any other role leaves the intent null.
				if (LoginUser.isParent() || LoginUser.isStudent()) {
					intent = new Intent(con, XiaotiMainFragmentActivity.class);
					String testhValue = pm.getParam(TESTNUMBER);
					String kmhValue = pm.getParam("kmh");
					if (testhValue == null || kmhValue == null) {
						return null;
					}
					int testh = Integer.parseInt(testhValue);
					String ksh = "";
					// The student id is the logged-in student's own id, or for a parent the id of
					// the student AppMethod.getStudent returns.
					if (MyLoginUser.isStudent()) {
						ksh = MyLoginUser.getStudent().getId();
					} else if (MyLoginUser.isParent()) {
						ksh = AppMethod
								.getStudent(MyLoginUser.getParent(), con).getId();
					}
					ZnpcApplication znpc = (ZnpcApplication) con
							.getApplication();
					getDataKmZf(znpc, con, testh, ksh, kmhValue, args);
				} else if (LoginUser.isTeacher()) {
					String testhValue = pm.getParam(TESTNUMBER);
					String kmhValue = pm.getParam("kmh");
					if (testhValue == null || kmhValue == null) {
						return null;
					}
					int testh = Integer.parseInt(testhValue);
					intent = new Intent(con, FenxiActivity.class);
					args.putInt(TESTNUMBER, testh);
					args.putString(KMHH, kmhValue);
					args.putInt("type", 1);
					// For a teacher, ksh stays "" unless MyLoginUser also reports a student or
					// parent.
					String ksh = "";
					if (MyLoginUser.isStudent()) {
						ksh = MyLoginUser.getStudent().getId();
					} else if (MyLoginUser.isParent()) {
						ksh = AppMethod
								.getStudent(MyLoginUser.getParent(), con).getId();
					}
					String kmmc = KmClientCache.cache.get(kmhValue)
							.toString();
					args.putString(KSH, ksh);
					args.putString("kmmc", kmmc);
				}
			} else if (pm.getTy() == 15 || pm.getTy() == 14) {
				intent = new Intent(con, XiaoxiToXtDtkActivity.class);
				if (pm.getTy() == 15) {
					args.putInt("type", 15);
				} else if (pm.getTy() == 14) {
					args.putInt("type", 14);
				}
				// ty 14 and 15 require testh and kmh: a missing testh makes parseInt throw, and a
				// missing kmh fails in the cache lookup.
				String testhValue = pm.getParam(TESTNUMBER);
				int testh = Integer.parseInt(testhValue);
				args.putInt(TESTNUMBER, testh);
				String kmh = pm.getParam("kmh");
				args.putString(KMHH, kmh);
				args.putString("kmmc",
						KmClientCache.cache.get(kmh).toString());
			} else if (pm.getTy() == 1 || pm.getTy() == 2) {
				intent = new Intent(con, XiaoxiToZhiXun.class);
				// ty 1 maps to zxlx 1 and ty 2 maps to zxlx 0.
				if (pm.getTy() == 1) {
					args.putInt("zxlx", 1);
				} else if (pm.getTy() == 2) {
					args.putInt("zxlx", 0);
				} else if (pm.getTy() == 3) {
					args.putInt("zxlx", 2);
				}
				String zxnr = null;
				String infoId = null;
				// Exactly one of zxnr and infoId is set: the inline content when there is no
				// infoId, otherwise the id. The other stays null in the Bundle.
				if ((pm.getParam("infoId")) == null) {
					zxnr = pm.getNr();
				} else {
					infoId = pm.getParam("infoId");
				}
				args.putString("zxnr", zxnr);
				args.putString("infoId", infoId);
				args.putString("pmId", pm.getId());
			} else if (pm.getTy() == 3) {
				intent = new Intent(con, JjTongzhiActivity.class);
				args.putSerializable("pm", pm);
			} else if (pm.isTargetWeb()) {
				// web 页面
				intent = new Intent(con, PushWebActivity.class);
				args.putString(PushWebActivity.INTENT_URL, pm.getUrl());
				args.putInt("type", 2);
			} else if (pm.isZy()) {
				// 作业消息
				if (pm.getParam("zyid") != null) {
					String zyid = pm.getParam("zyid").toString();
					intent = new Intent(con, ZuoyeXiangxiActivity.class);
					args.putSerializable("pm", pm);
					args.putString("zyid", zyid);
				} else {
					// With no zyid the intent stays null, so after the toast the MainActivity
					// fallback is returned.
					DialogUtils.showShortToast(con, "无法查看详情");
				}
			} else if (pm.isLjcj()) {
				intent = new Intent(con,
						HuDongTongZhiChildActivity.class);
				GroupBean bean = new GroupBean();
				bean.setTy(13);
				bean.setNums(1);
				args.putSerializable("groupbean", bean);
			}
		}
		// Any path that leaves intent null, including unknown types, opens MainActivity with
		// whatever args holds.
		if (intent != null) {
			map.put(INTENT, intent);
			map.put(BUNDLE, args);
		} else {
			// 如果不属于这些类型则跳转到主界面
			map.put(INTENT, new Intent(con, MainActivity.class));
			map.put(BUNDLE, args);
		}

		return map;
	}

	/**
	 * 获取成绩逻辑
	 */
	public void getDataKmZf(final ZnpcApplication znpc, final Context con,
			final int testh, final String ksh, final String kmh, Bundle args) {
		// args is never written here; the result reaches the opened screen only through
		// znpc.setKmzf, and it arrives after getPushAction has already returned.
		ProgressExecutor<DataKmZf> getCj = new ProgressExecutor<DataKmZf>(null,
				0) {

			@Override
			public void doResult(DataKmZf kmzf) {
				// Runs with the score object that execute returned and stores it on the
				// application object.
				znpc.setKmzf(kmzf);

			}

			@Override
			public DataKmZf execute() throws Exception {
				XscxService service = ClientFactory
						.createService(XscxService.class);
				return service.queryKmcj(testh, ksh, kmh);
			}
		};
		getCj.start();
	}

}
