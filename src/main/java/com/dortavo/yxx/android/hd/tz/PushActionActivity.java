/*
 * Routes a tapped notification to the right screen. When the app is logged out it first runs an
 * auto-login behind a progress indicator, then doNotificationMsg reads the intent and turns it
 * into a type code plus a map of objects, saving push messages to local tables on the way.
 * getIntent maps that type code to a target intent and a launch bundle and sets the tab to show.
 * isAlive then starts the target directly if the app process is running, or starts the package's
 * launcher intent with the target packed inside its bundle.
 */
package com.dortavo.yxx.android.hd.tz;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelper;
import com.dortavo.yxx.android.db.DBHelperTiSheng;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatActivity;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatUntils;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.AppParam;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.user.Login;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 推送跳转过渡页面
 */
public class PushActionActivity extends BaseActivity {
    /**
     * Pseudo-types outside the host codes 0, 1 and 4 parsed from the notification URI; getIntent
     * sends both to the main screen, with TYPE_WEIKE also forcing openType 0.
     */
    public static final int TYPE_WEIKE = 887;
    public static final int TYPE_OTHER = 888;

    protected boolean flag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout stays on screen while auto-login runs and until another activity is started.
        setContentView(R.layout.auto_login);
        // Routing waits for Login.autoLogin to finish when logged out, and runs at once otherwise.
        if(AppParam.getInstance().isLogout()){
            ProgressExecutor<Boolean> pe=new ProgressExecutor<Boolean>(this,R.drawable.progress_bar_loading) {

                @Override
                public Boolean execute() throws Exception {
                    return Login.autoLogin();
                }

                @Override
                public void doException(Exception ex) {
                    super.doException(ex);
                    // A login exception closes this screen without routing anywhere.
                    finish();
                }
                @Override
                public void doResult(Boolean t) {
                    try {
                        doNotificationMsg();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            pe.start();
        }else{
            try {
                doNotificationMsg();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Requires the intent to carry extras, since "single" is read before any null check. A
     * non-single launch always becomes TYPE_OTHER. A single launch must be ACTION_VIEW with the
     * scheme "jsxx_" plus the package name, and its numeric host is the type code. Example: host
     * "4" gives i_ty 4. A non-numeric host makes parseInt throw, and onCreate prints that
     * exception without navigating.
     */
    protected void doNotificationMsg() throws Exception{
        // Clears pending notifications before the intent is handled.
        IMManager.resetNotify();
        Intent it = getIntent();
        boolean isSingle=it.getExtras().getBoolean("single");
        Map<String,Object> maps=new HashMap<>();
        final int i_ty;
        // Held in a final local so the dialog callbacks below can use it.
        final String packegeName=getBaseContext().getPackageName();
        if(isSingle){//判断是否单个启动
            if (it != null && Intent.ACTION_VIEW.equals(it.getAction())) {
                Uri data = it.getData();
                if (data != null && ("jsxx_" + getPackageName()).equals(data.getScheme())) {
                    final String str = (String) it.getExtras().get("msg");
                    IMMsg im = new IMMsg();
                    // The "msg" extra holds the encoded IM message that both push and chat
                    // branches read.
                    im.decode(str);
                    i_ty = Integer.parseInt(data.getHost());
                    // Type 4 copies id and body into a YXXPushMessage and saves it to the msg
                    // table. It is passed on under the key "pm", which getIntent reads for case 4.
                    if(i_ty==4){//非IM推送 直接解析并且查询出数据
                        YXXPushMessage pm = new YXXPushMessage();
                        pm.setId(im.getId());
                        pm.setBody(im.getBody());
                        savePushMsgToDb(pm);//保存YXXPushMessage到数据库
                        maps.put("pm",pm);//传递pm到下一个activity
                        // Final alias so the anonymous dialog actions can capture the map.
                        final Map<String,Object> mapstemp=maps;
                        String zy_type = pm.getParam("zy_type");
                        if (!Utils.isEmpty(zy_type)) {
                            // A ty 21 "zysj" message is also stored in the dedup table, then still
                            // routes as type 4 at the end of the method.
                            if (pm.getTy() == 21 && zy_type.equals("zysj"))
                                saveTsMsgToDb(pm);
                            else {
                                if (zy_type.equals("zywk")) {
                                    // A "zywk" message on a non-WiFi network asks first and
                                    // returns early, so the final getIntent call is skipped.
                                    // Confirm routes as type 4 and cancel routes as TYPE_WEIKE. On
                                    // WiFi it falls through to type 4 directly.
                                    if(!AppMethod.isWifiActive(this)){
                                        DialogAction okAction = new DialogAction() {
                                            @Override
                                            public boolean action() {
                                                getIntent(PushActionActivity.this.getBaseContext(), packegeName,i_ty,mapstemp);
                                                return true;
                                            }
                                        };
                                        DialogAction cancelAction = new DialogAction() {
                                            @Override
                                            public boolean action() {
                                                getIntent(PushActionActivity.this.getBaseContext(), packegeName,TYPE_WEIKE,mapstemp);
                                                return false;
                                            }
                                        };
                                        DialogUtils.showConfirmDialog(this, "提示", "当前网络为非WIFI连接，是否继续观看微课？", okAction, cancelAction);
                                        return;
                                    }
                                }
                            }
                        }
                    }else if(i_ty==0||i_ty==1){//IM消息 直接解析并且查询出数据
                        // The map gets "hhType" only when getType is 0 or 1, yet getIntent parses
                        // "hhType" for both host codes 0 and 1.
                        String friendId=IMMsg.getReceiveId(im.getFrom());
                        if(im.getType()==1){
                            IM_Qun im_Qun= IMQunAndDiscusCache.cache.get(friendId);
                            maps.put("im_Qun",im_Qun);
                            maps.put("hhType",1);
                        }else if(im.getType()==0){
                            IM_Friend im_f= IMFriendCache.cache.getFriend(friendId);
                            maps.put("friend",im_f);
                            maps.put("hhType",0);
                        }
                    }
                }else{
                    // A wrong scheme or missing data starts no other activity.
                    return;
                }
            }else{
                return;
            }

        }else{//运营类型
            i_ty=TYPE_OTHER;
        }
        // Host codes other than 0, 1 and 4 reach the default branch of getIntent and open the main
        // screen.
        getIntent(PushActionActivity.this.getBaseContext(), packegeName,i_ty,maps);
    }
    /**
     * 保存消息到数据库
     *
     * @param pm
     */
    private void savePushMsgToDb(YXXPushMessage pm) {
        // Stores the message for the current user and app URL with status 6. A missing push time
        // is stored as 1 instead of epoch milliseconds.
        ContentValues values = new ContentValues();
        values.put("id", pm.getId());
        if (pm.getPushTime() == null) {
            values.put("pushtime", 1);
        } else {
            values.put("pushtime", pm.getPushTime().getTime());
        }
        values.put("msgcenter", pm.getBody());
        values.put("userId", MyLoginUser.getUserid());
        String appid = ParamProviderFactory.getParamProvider().getAppURL();
        values.put("appid", appid);
        values.put("status", (short) 6);
        new DBHelper(getBaseContext()).insert(values, "msg");
    }

    /**
     * 保存提升通知类消息到数据库
     *
     * @param pm
     */
    private void saveTsMsgToDb(YXXPushMessage pm) {
        // Deduplicates on user id plus "zy_key", so a repeated key for the same user inserts
        // nothing into tstable.
        DBHelperTiSheng helpers = new DBHelperTiSheng(getBaseContext());
        String key = pm.getParam("zy_key");
        boolean flag = helpers.isRepeate(MyLoginUser.getUserid(), key);
        if (!flag) {
            String bt = pm.getParam("zy_bt");
            ContentValues c = new ContentValues();
            c.put("key", key);
            c.put("bt", bt);
            c.put("userid", MyLoginUser.getUserid());
            helpers.insert(c, "tstable");
        }
    }
    /**
     * 根据消息类型构建跳转Intent并启动
     * Type 0/1 聊天 4 其他推送消息 其余跳转至主界面
     */
    public void getIntent(Context context,String packegeName,int type,Map<String, Object> map){
        // Each branch sets newIt. The tag stays HUDONG in every case. openType keeps its default 1
        // for chat and the default branch, and is 0 for types 4 and TYPE_WEIKE.
        Intent newIt=null;
        boolean isMain=false;
        Bundle args=new Bundle();
        String tag=ZnpcApplication.HUDONG;
        int openType=1; 
        switch(type){
            case 0:
            case 1://聊天
                IM_Friend friend=(IM_Friend)map.get("friend");
                IM_Qun qun=(IM_Qun)map.get("im_Qun");
                int hhType=Integer.parseInt(map.get("hhType").toString());
                newIt =new Intent(context, ChatActivity.class);
                args.putInt("huihuatype", hhType);
                args.putSerializable("friend", friend);
                args.putSerializable("im_Qun", qun);
                openType=1;
                break;
            case 4://其他消息
                YXXPushMessage pm=(YXXPushMessage)map.get("pm");
                try {
                    args.putSerializable("pm", pm);
                    // The provider's map supplies both the bundle and the intent. Replacing args
                    // means the "pm" put just above survives only if the provider's bundle carries
                    // it.
                    Map<String, Object> maps=IMManager.imAppProvider.getPushAction(this,pm);
                    args = (Bundle) maps.get("bundle");
                    newIt = (Intent) maps.get("intent");
                    // If the provider gives no target (or no map), fall back to the main screen.
                    if(newIt==null){
                        newIt = getMainIntent(getBaseContext());
                        isMain=true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any provider exception, including a missing map, falls back to the main
                    // screen.
                    newIt = getMainIntent(getBaseContext());
                    isMain=true;
                }
                openType=0;//单跳转 无tab
                break;
            case TYPE_WEIKE: //微课消息
                tag=ZnpcApplication.HUDONG;
                newIt = getMainIntent(getBaseContext());
                openType=0;//单跳转 无tab
                isMain=true;
                break;
            default:
                newIt = getMainIntent(getBaseContext());
                isMain=true;//运营的永远跳转至主界面
                break;
        }
        ((ZnpcApplication)getApplication()).showTab(tag, openType, true);
        args.putBoolean("isMain", isMain);
        newIt.putExtra("launchBundle", args);
        // args now holds "isMain" and is already attached to newIt; isAlive may add a "map" entry
        // to the same bundle.
        isAlive(context, packegeName, newIt, isMain,args);
    }
    public Intent getMainIntent(Context context){
        return new Intent(context, MainActivity.class);
    }
    /**
     * 程序运行中则直接跳转，否则先启动程序再跳转
     * @param context
     * @param packegeName
     * @param intent
     * @param isMain
     * @param bundle
     */
    
    @SuppressLint("NewApi")
    private void isAlive(Context context,String packegeName,Intent intent,boolean isMain,Bundle bundle){
        // With the app running, a non-main target starts as a two-intent stack, main screen then
        // target, so Back from the target lands on the main screen. A main target is started
        // alone.
        if(ChatUntils.isAppAlive(context, packegeName)){
            Intent mainIntent = getMainIntent(getBaseContext());
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            Intent[] intents = new  Intent[]{mainIntent,  
                   intent  
            }; 
            if(isMain){
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else
                context.startActivities(intents);
        }else{
            // With the app not running, the target intent travels inside the launcher intent's
            // "launchBundle" under "map". It is left to the launched activity to read it out.
            Intent	launchIntent=context.getPackageManager().getLaunchIntentForPackage(packegeName);
            launchIntent.setFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            Map<String, Object> map=new HashMap<String, Object>();
            map.put("intent", intent);
            bundle.putSerializable("map", (Serializable) map);
            launchIntent.putExtra("launchBundle", bundle);
            context.startActivity(launchIntent);
        }
    }
}
