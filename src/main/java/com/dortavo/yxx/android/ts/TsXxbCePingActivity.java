/*
 * Runs a timed test over a list of questions passed in the launching intent, with one pager page
 * per question and a numbered strip of radio buttons kept in step with the pager. onCreate reads
 * the extras, builds the views and starts a one-second tick. The tick shows elapsed time or, when
 * a time limit is given, counts it down and submits at zero. Pages report answers through setTmDa
 * into a map keyed by question index, which the answer-card screen receives and uploadShiJuan
 * reads. Submission clears earlier stored details, saves one detail per question, batch-saves
 * wrong-question records, submits start and end times, then opens the report screen.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.ConfirmDialog;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XxbLxService;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.zypt2.lx.service.LxServiceDispatcher;
import com.dortavo.zypt2.zzxx.service.ZzxxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.io.IOUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测评
 */
@SuppressLint("NewApi")
public class TsXxbCePingActivity extends FragmentActivity {

    /**
     * Scrolls the numbered strip; initViewData sets its height to a ninth of the screen width.
     */
    private HorizontalScrollView hsvTm;
    /**
     * Holds one RadioButton per question, each with its index as view id, which the checked
     * listener uses as the pager position.
     */
    private RadioGroup rgTmh;
    /**
     * Shows the question pages from mFragments through TscpAdapter.
     */
    private ViewPager vpTm;

    private Button btnBack;
    /**
     * Opens the answer card; onCreate hides it when endTime has already passed.
     */
    private Button btnJiaoJuan;

    /**
     * Shows elapsed time, or remaining time while the countdown runs; its text is also handed to
     * the answer card as xhTime.
     */
    private TextView tvTime;
    /**
     * Shows the current page over the question count, such as 3/10, or 0/0 when there are no
     * questions.
     */
    private TextView tvTitle;

    /**
     * Deadline from the endoftime extra; it stays null when the extra is absent, which leaves the
     * submit button visible.
     */
    public Timestamp endTime;

    /**
     * When false, every submission call goes to XxbLxService whatever isTask holds; when true,
     * isTask picks LxServiceDispatcher (with module and pk) or, for saves and the final submit,
     * ZzxxService.
     */
    private boolean fromHtml;
    /**
     * Taken from the kmh extra, else from ts_xxb_detail; it may stay null, and the answer card
     * then gets an empty string.
     */
    private String kmh;
    /**
     * Set only from the xxb extra; when present, its values override kmh for question pages and
     * lxjcjh at submission.
     */
    private Ts_xxb ts_xxb_detail;

    /**
     * One map per question, read by key (tx, sfzmt, sth, kgtda, df); the list index is the
     * question index used everywhere else, and submission writes a pgfs entry into each map.
     */
    private List<Map<String, Object>> lxdata;
    /**
     * Key passed to every clear, save and submit call; submission replaces it from ts_xxb_detail
     * when that is set.
     */
    private String lxjcjh;

    private String lxjcjId;

    /**
     * module and pk are read only when the isTask extra exists, so otherwise they stay 0 and null.
     */
    private boolean isTask;
    private short module;
    private String pk;


    /**
     * Guards endTimeOfTimeUp; it is set once and never reset.
     */
    private boolean isSetTimeUp = false;

    /**
     * Raw limit text; ztHour, ztMinutes and ztSecond hold what remains and are counted down by the
     * tick.
     */
    private String ztTime;
    private int ztHour;
    private int ztMinutes;
    private int ztSecond;

    private Date endTimeOfTimeUp;


    private TscpAdapter mAdapter;

    /**
     * Built once in initViewData, one fragment per question in lxdata order; the adapter serves
     * these instances by position.
     */
    private ArrayList<Fragment> mFragments;

    /**
     * Set in initView just before the first tick is queued; the tick and the submission both
     * measure from it.
     */
    public Date startTime;

    /**
     * Answers by question index, filled through setTmDa; an index with no entry counts as
     * unanswered at submission.
     */
    private Map<Integer, TsXxbCpDaBean> mapDas;


    /**
     * Number of question buttons to create; it stays 0 when lxdata is absent.
     */
    private int tmCount = 0;

    /**
     * True only when a usable time extra was given; it switches the tick to countdown mode and
     * makes back press ask to submit.
     */
    private boolean isDaojishi = false;

    /**
     * Last formatted clock parts, rewritten on each tick.
     */
    private String minStr = "00";
    private String secondStr = "00";
    private String hoursStr = "00";

    /**
     * This handler ticks once a second while the paper is open. Every message with what == 1
     * schedules the next one, and removeMessages(1) ends the chain. The tick reads startTime, so
     * startTime must be set before the first message is sent. The answer card ends it too when
     * it submits the paper.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Elapsed milliseconds; only minutes and seconds are read from the Date built from
            // them, while hours are worked out separately from wall-clock fields.
            long m = new Date().getTime() - startTime.getTime();
            Date d = new Date(m);
            // Hour difference, reduced by one when the current minute and second have not yet
            // passed the start's. Example: start 10:50:20 and now 11:10:05 give 11-10=1, then
            // 10<50 drops it to 0, so 19:45 shows.
            int hours = new Date().getHours() - startTime.getHours();
            if (new Date().getMinutes() < startTime.getMinutes()) {
                hours--;
            } else {
                if (new Date().getMinutes() == startTime.getMinutes() && new Date().getSeconds() <= startTime.getSeconds()) {
                    hours--;
                }
            }
            int min = d.getMinutes();
            int se = d.getSeconds();

            // Hours appear only from one upward, so under an hour the display is mm:ss; 2 gives
            // 02: and 12 gives 12:.
            if (hours < 1) {
                hoursStr = "";
            } else if (hours < 10) {
                hoursStr = "0" + hours + ":";
            } else {
                hoursStr = hours + ":";
            }

            if (se < 10) {
                secondStr = "0" + se;
            } else {
                secondStr = se + "";
            }
            if (min < 10) {
                minStr = "0" + min;
            } else {
                minStr = min + "";
            }
            tvTime.setText(hoursStr + minStr + ":" + secondStr);
            // The next tick is queued before the countdown step, so the removeMessages(1) below
            // cancels this very message when time runs out.
            Message messsage = new Message();
            messsage.what = 1;
            myHandler.sendMessageDelayed(messsage, 1000);

            // In countdown mode the remaining time overwrites the elapsed text set above.
            if (isDaojishi) {
                // Borrowing sets ztSecond to 60 so the decrement below lands on 59. Example: 0:1:0
                // becomes 0:0:59, and 1:0:0 becomes 0:59:59.
                if (ztSecond == 0) {
                    if (ztMinutes > 0) {
                        ztMinutes = ztMinutes - 1;
                        ztSecond = 60;
                    } else if (ztMinutes == 0) {
                        if (ztHour > 0) {
                            ztHour = ztHour - 1;
                            ztMinutes = 59;
                            ztSecond = 60;
                        }
                    }
                }
                ztSecond = ztSecond - 1;
                // Fires when 0:0:1 ticks down. If that submission fails and the tick restarts,
                // every field is already zero, so the next tick takes ztSecond below zero and
                // submits again.
                if (ztHour <= 0 && ztMinutes <= 0 && ztSecond <= 0) {
                    uploadShiJuan(true);
                    myHandler.removeMessages(1);
                }
                // Parts are printed without zero padding, for example 0:5:7.
                tvTime.setText(ztHour + ":" + ztMinutes + ":" + ztSecond);
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first: initView reads lxdata and the limit fields, initViewData needs
        // the views, and initListener needs both.
        setContentView(R.layout.ts_cp_activity);
        initData();
        initView();
        initViewData();
        initListener();
        // A deadline already in the past hides the submit button, but back press and the countdown
        // can still submit.
        if (endTime != null && endTime.getTime() < new Date().getTime()) {
            btnJiaoJuan.setVisibility(View.GONE);
        }
    }


    private void initData() {
        // Each extra is read only if present, so missing ones leave the field defaults.
        if (getIntent().hasExtra("xxb")) {
            ts_xxb_detail = (Ts_xxb) getIntent().getSerializableExtra("xxb");
        }

        // An explicit kmh extra wins over the one carried by ts_xxb_detail.
        if (getIntent().hasExtra("kmh")) {
            kmh = getIntent().getStringExtra("kmh");
        } else if (ts_xxb_detail != null) {
            kmh = ts_xxb_detail.getKmh();
        }

        if (getIntent().hasExtra("fromHtml")) {
            fromHtml = getIntent().getBooleanExtra("fromHtml", false);
        }

        if (getIntent().hasExtra("isTask")) {
            isTask = getIntent().getBooleanExtra("isTask", false);
            module = getIntent().getShortExtra("module", (short) 0);
            pk = getIntent().getExtras().getString("pk");
        }

        if (getIntent().hasExtra("lxjcjh")) {
            lxjcjh = getIntent().getStringExtra("lxjcjh");
        }

        if (getIntent().hasExtra("endoftime")) {
            endTime = (Timestamp) getIntent().getSerializableExtra("endoftime");
        }
        // The "time" extra must have the form h:m:s with three integer parts, or onCreate throws.
        // A null value or "0" (no limit, as the pack screen reads it) leaves the countdown off.
        if (getIntent().hasExtra("time")) {
            ztTime = getIntent().getStringExtra("time");
            if (ztTime != null && !"0".equals(ztTime)) {
                isDaojishi = true;
                ztHour = Integer.valueOf(ztTime.split(":")[0]);
                ztMinutes = Integer.valueOf(ztTime.split(":")[1]);
                ztSecond = Integer.valueOf(ztTime.split(":")[2]);
            } else {
                isDaojishi = false;
            }

        } else {
            isDaojishi = false;
        }

        // lxdata and lxjcjId are read from the extras bundle without a presence check; a missing
        // lxdata leaves the list null and tmCount 0.
        lxdata = (List<Map<String, Object>>) getIntent().getExtras().get("lxdata");
        lxjcjId = getIntent().getExtras().getString("lxjcjId");


        if (lxdata != null) {
            tmCount = lxdata.size();
        }

        // Started empty each time onCreate runs; savedInstanceState is not consulted.
        mapDas = new HashMap<>();

    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.ib_top_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The top back button goes through onBackPressed, so in countdown mode it also
                // asks to submit.
                onBackPressed();
            }
        });
        btnJiaoJuan = (Button) findViewById(R.id.btn_top_jiaojuan);
        tvTime = (TextView) findViewById(R.id.tv_top_time);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        // An empty or missing question list shows 0/0 and a toast, and the screen still opens.
        if (lxdata == null || lxdata.isEmpty()) {
            tvTitle.setText("0/0");
            DialogUtils.showShortToast(this, "该学习包没有评测题目");
        } else {
            tvTitle.setText("1/" + lxdata.size());
        }
        // The first tick arrives one second after startTime is taken.
        startTime = new Date();
        Message message = new Message();
        message.what = 1;
        myHandler.sendMessageDelayed(message, 1000);
        hsvTm = (HorizontalScrollView) findViewById(R.id.hsv_ts_cp);
        rgTmh = (RadioGroup) findViewById(R.id.rg_ts_cp_tmh);
        vpTm = (ViewPager) findViewById(R.id.vp_ts_cp);
        // Until that first tick the label shows the limit as given, or 0:0:0 when none was.
        tvTime.setText(ztHour + ":" + ztMinutes + ":" + ztSecond);
    }

    private void initViewData() {
        // Sizes derive from screen width: on a 1080-pixel-wide screen the strip is 120 pixels tall
        // and each button is 120 pixels square with a 40-pixel left margin.
        int screenWidth = AppMethod.getWidthandHeight(this)[0];//屏幕的宽
        mFragments = new ArrayList<>();

        LinearLayout.LayoutParams hsvLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, screenWidth / 9);
        hsvLayoutParams.setMargins(0, 20, 0, 20);
        hsvTm.setLayoutParams(hsvLayoutParams);


        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(screenWidth / 9, screenWidth / 9);
        params.setMargins(40, 0, 0, 0);

        //设置顶部题目序号
        for (int i = 0; i < tmCount; i++) {
            RadioButton button = new RadioButton(this);
            // The id equals the index, which both listeners rely on to map buttons to pages.
            button.setId(i);
            button.setButtonDrawable(android.R.color.transparent);

            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_select_style));

            button.setPadding(20, 20, 20, 20);
            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER);
            // Labels are two digits for the first nine (01 to 09), then plain numbers (10, 11, and
            // so on).
            if (i < 9) {
                button.setText("0" + (i + 1));
            } else {
                button.setText((i + 1) + "");
            }
            // The text colour list is parsed afresh for each button; if parsing fails, the button
            // falls back to black text.
            XmlResourceParser xrp = getResources().getXml(R.drawable.rb_textcolor_style);
            try {
                ColorStateList csl = ColorStateList.createFromXml(
                        getResources(), xrp);
                button.setTextColor(csl);
            } catch (Exception e) {
                button.setTextColor(Color.BLACK);
            }
            rgTmh.addView(button);
        }

        // Any exception while building pages, such as a non-numeric sfzmt in parseShort, ends the
        // loop and shows its message as a toast; pages built before it stay, and a null lxdata
        // also lands here, leaving the pager empty.
        try {
            for (int i = 0; i < lxdata.size(); i++) {
                Map<String, Object> dataMap = lxdata.get(i);
                String thistype = dataMap.get("tx") + "";
                // sfzmt is read through its string form; any value other than 0 marks the question
                // as zmt.
                short tmpzmt = Short.parseShort(dataMap.get("sfzmt") + "");
                boolean isZmt = tmpzmt == 0 ? false : true;
                // Questions whose tx passes Tk_St.isKgt get an XztFragment; all others get a
                // ZgtFragment filled through its fields.
                if (Tk_St.isKgt(thistype)) {
                    XztFragment xztFragment = XztFragment.newInstance(i, dataMap, lxjcjId, isZmt);
                    mFragments.add(xztFragment);
                } else {
                    ZgtFragment zgtFragment = ZgtFragment.newInstance(i);
                    zgtFragment.lxMap = dataMap;
                    // Pages take kmh from ts_xxb_detail first, the reverse of the order in
                    // initData.
                    if (ts_xxb_detail != null) {
                        zgtFragment.kmh = ts_xxb_detail.getKmh();
                    } else {
                        zgtFragment.kmh = kmh;
                    }
                    zgtFragment.lxjcjId = lxjcjId;
                    zgtFragment.isZmt = isZmt;
                    mFragments.add(zgtFragment);
                }
            }
        } catch (Exception e) {
            DialogUtils.showShortToast(this, e.getMessage());
        }
        // Checking the first button here does not move the pager, because the checked listener is
        // attached later in initListener.
        if (rgTmh.getChildCount() > 0) {
            ((RadioButton) rgTmh.getChildAt(0)).setChecked(true);
        }

        mAdapter = new TscpAdapter(getSupportFragmentManager());
        vpTm.setAdapter(mAdapter);
        // With isFinish set, the pager opens on the position extra instead of the first page.
        if (getIntent().getBooleanExtra("isFinish", false)) {
            int position = getIntent().getIntExtra("position", 0);
            vpTm.setCurrentItem(position);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // 11023 is the request code the submit button uses for the answer card; its result
            // carries the page to jump to, which through onPageSelected also checks the matching
            // button.
            if (requestCode == 11023 && data != null) {
                int position = data.getIntExtra("position", 0);
                vpTm.setCurrentItem(position);
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the current page is treated as a ZgtFragment and told to show
            // its OOM picture, then garbage collection is requested.
            Log.e("", "", e); // 内存溢出错误日志
            ((ZgtFragment) mFragments.get(vpTm.getCurrentItem())).setOOMPic();
            System.gc();  // 主动调用垃圾回收机制
        }
    }

    private void initListener() {
        btnJiaoJuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores this activity in TsUtils.cxxxContexts, keyed by its own simple class
                // name, before the answer card starts.
                TsUtils.cxxxContexts.put(TsXxbCePingActivity.class.getSimpleName(), TsXxbCePingActivity.this);

                Intent intent = new Intent(TsXxbCePingActivity.this, TsXxbDaTiKaActivity.class);
                // The card gets the current answers, the question list and the same routing values
                // that submission uses.
                intent.putExtra("mapDas", (Serializable) mapDas);
                intent.putExtra("list", (Serializable) lxdata);
                intent.putExtra("lxjcjId", lxjcjId);
                intent.putExtra("lxjcjh", lxjcjh);
                intent.putExtra("fromHtml", fromHtml);
                intent.putExtra("isTask", isTask);
                intent.putExtra("module", module);
                intent.putExtra("pk", pk);

                // kmh falls back from ts_xxb_detail to the field, then to an empty string, so this
                // extra is never null.
                if (ts_xxb_detail != null) {
                    intent.putExtra("kmh", ts_xxb_detail.getKmh());
                } else {
                    if (kmh != null) {
                        intent.putExtra("kmh", kmh);
                    } else {
                        intent.putExtra("kmh", "");
                    }
                }
                // The time label text is passed as it stands, so in countdown mode it is the
                // remaining time and otherwise the elapsed time.
                intent.putExtra("xhTime", tvTime.getText().toString());
                startActivityForResult(intent, 11023);
            }
        });
        rgTmh.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the button id, which equals the page index.
                vpTm.setCurrentItem(checkedId);
            }
        });
        vpTm.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                ((RadioButton) rgTmh.getChildAt(arg0)).setChecked(true);
                int w = ((RadioButton) rgTmh.getChildAt(0)).getWidth();
                // Each button takes its width plus the 40-pixel left margin, so page index 3 with
                // 120-pixel buttons scrolls to 480.
                hsvTm.scrollTo((w + 40) * arg0, 0);
                // The title is 1-based: page index 2 of 10 shows 3/10.
                tvTitle.setText((arg0 + 1) + "/" + lxdata.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    /**
     * Pages come from the prebuilt mFragments list rather than being created on demand, so getItem
     * returns the same instance for a position each time.
     */
    public class TscpAdapter extends FragmentStatePagerAdapter {

        public TscpAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return mFragments.get(arg0);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            return super.instantiateItem(arg0, arg1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // After a page is destroyed, the first picture of that page's own view has its
            // bitmap recycled.
            super.destroyItem(container, position, object);
            View view = ((Fragment) object).getView();
            if (view != null) {
                ImageView pic1Image = (ImageView) view.findViewById(R.id.iv_ts_cp_zizhu_show_pic1);
                releaseImageViewResouce(pic1Image);
            }
        }
    }

    /**
     * Stores the answer for question index tmh, replacing any earlier answer for that index;
     * uploadShiJuan matches these keys against lxdata positions.
     */
    public void setTmDa(int tmh, TsXxbCpDaBean da) {
        mapDas.put(tmh, da);
    }

    /**
     * A bitmap is recycled only if it has not already been recycled, and the view then lets go
     * of it, as a page comes back with the same view. The garbage-collection request runs
     * whenever an ImageView is given.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    imageView.setImageDrawable(null);
                }
            }
            System.gc();
        }
    }

    @Override
    public void onBackPressed() {
        // In countdown mode back never leaves directly; confirming submits without the time-up
        // toast, and cancelling only closes the dialog.
        if (isDaojishi) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(TsXxbCePingActivity.this, R.drawable.icon_warning, "提示", "该评测有限时条件，点击提交试卷，是否提交？", "确定", "取消");
            confirmDialog.show();
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                @Override
                public void doConfirm() {
                    uploadShiJuan(false);
                    confirmDialog.dismiss();
                }

                @Override
                public void doCancel() {
                    confirmDialog.dismiss();
                }
            });

        } else {
            // Without a limit, back behaves normally and nothing is submitted.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing queued ticks stops the handler from updating the views of a destroyed activity.
        myHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * timeUp only decides whether the time-up toast is shown.
     */
    private void uploadShiJuan(final boolean timeUp) {
        if (timeUp) {
            DialogUtils.showShortToast(this, "做题时间到");
        }
        // The clock stops while the upload runs; doException restarts it.
        myHandler.removeMessages(1);
        new ProgressExecutor<Integer>(TsXxbCePingActivity.this, false, R.drawable.progress_bar_loading) {
            private String xhTime;

            @Override
            public Integer execute() throws Exception {
                //status 0 正常
                //status 1 文件异常
                int status = 0;
                // Only the first attempt records the end time, so a retry after a failure keeps
                // the original one.
                if (!isSetTimeUp) {
                    endTimeOfTimeUp = new Date();
                    isSetTimeUp = true;
                }

                List<Ts_Ctj> ctjList = new ArrayList<Ts_Ctj>();

                // lxjcjh from ts_xxb_detail overrides the extra for every call below.
                if (ts_xxb_detail != null) {
                    lxjcjh = ts_xxb_detail.getXxbXs().getLxjcjh();
                }

                // Clearing uses XxbLxService unless fromHtml and isTask are both set; the fromHtml
                // non-task path clears through XxbLxService but saves and submits through
                // ZzxxService.
                if (!fromHtml) {
                    ClientFactory.createService(XxbLxService.class).clearLxjMx(lxjcjh);
                } else {
                    if (isTask) {
                        ClientFactory.createService(LxServiceDispatcher.class).clearLxjMx(lxjcjh, module, pk);
                    } else {
                        ClientFactory.createService(XxbLxService.class).clearLxjMx(lxjcjh);
                    }
                }
                if (status == 1) {
                    return status;
                }
                // Three loops follow with the same per-question rules and differ only in service:
                // ZzxxService, LxServiceDispatcher with module and pk, or XxbLxService with
                // logging.
                if (fromHtml) {
                    if (!isTask) {
                        for (int i = 0; i < lxdata.size(); i++) {
                            Map<String, Object> lxMap = lxdata.get(i);
                            String sth = (String) lxMap.get("sth");
                            // For an answered question, pgfs 0 is written into the question map.
                            if (mapDas.containsKey(i)) {
                                TsXxbCpDaBean daBean = mapDas.get(i);
                                Short pgfs = 0;
                                lxMap.put("pgfs", pgfs);
                                // A tx of 0 is checked as a choice answer: a match with kgtda
                                // earns the question's df as score, while a mismatch scores 0 and
                                // adds a wrong-question record. Either way the chosen answer is
                                // saved.
                                if (daBean.getTx() == 0) {
                                    String strkgtda = (String) lxMap.get("kgtda");
                                    double df = 0;
                                    if (strkgtda.equals(daBean.getDxtDa())) {
                                        df = (double) lxMap.get("df");
                                    } else {
                                        // The wrong-question record uses sth for both sth and sjtm
                                        // and lxjcjh as lyh.
                                        Ts_Ctj ctji = new Ts_Ctj();
                                        ctji.setKmh(kmh);
                                        ctji.setSth(sth);
                                        ctji.setSjtm(sth);
                                        ctji.setCwjb((short) 4);
                                        ctji.setZwzt((short) 0);
                                        ctji.setMemo("");
                                        ctji.setCwlx("");
                                        ctji.setLyh(lxjcjh);
                                        ctjList.add(ctji);
                                    }

                                    ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth, daBean.getDxtDa(), df, pgfs);
                                } else {
                                    // Other answers save the first non-empty of text, voice file
                                    // (type 2) or picture file (type 1), loading the file bytes;
                                    // with all three empty, nothing is saved for this question.
                                    if (daBean.getZdtDaStr() != null && !daBean.getZdtDaStr().isEmpty()) {
                                        ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth, daBean.getZdtDaStr(), 0, pgfs);
                                    } else if (daBean.getZdtDaVoicePath() != null && !daBean.getZdtDaVoicePath().isEmpty()) {
                                        ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth, null, 0, pgfs, (short) 2, daBean.getZdtDaVoicePath(), IOUtils.loadFromFile(daBean.getZdtDaVoicePath()));
                                    } else if (daBean.getZgtDaPicPath() != null && !daBean.getZgtDaPicPath().isEmpty()) {
                                        ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth, null, 0, pgfs, (short) 1, daBean.getZgtDaPicPath(), IOUtils.loadFromFile(daBean.getZgtDaPicPath()));
                                    }
                                }
                            } else {
                                // For an unanswered question there is always a wrong-question
                                // record and an empty answer with score 0; pgfs is 0 for types
                                // passing Tk_St.isKgt and 1 otherwise.
                                Short pgfs = 0;

                                Ts_Ctj ctji = new Ts_Ctj();
                                ctji.setKmh(kmh);
                                ctji.setSth(sth);
                                ctji.setSjtm(sth);
                                ctji.setCwjb((short) 4);
                                ctji.setZwzt((short) 0);
                                ctji.setMemo("");
                                ctji.setCwlx("");
                                ctji.setLyh(lxjcjh);
                                ctjList.add(ctji);
                                Short type = (Short) lxMap.get("tx");

                                if (Tk_St.isKgt(type + "")) {
                                    pgfs = 0;
                                    lxMap.put("pgfs", pgfs);
                                } else {
                                    pgfs = 1;
                                    lxMap.put("pgfs", pgfs);
                                }



                                ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth, "", 0, pgfs);
                            }
                        }
                    } else {
                        // Same rules as the loop above, with module and pk added to each call.
                        for (int i = 0; i < lxdata.size(); i++) {
                            Map<String, Object> lxMap = lxdata.get(i);
                            String sth = (String) lxMap.get("sth");
                            if (mapDas.containsKey(i)) {
                                TsXxbCpDaBean daBean = mapDas.get(i);
                                Short pgfs = 0;
                                lxMap.put("pgfs", pgfs);
                                if (daBean.getTx() == 0) {
                                    String strkgtda = (String) lxMap.get("kgtda");
                                    double df = 0;
                                    if (strkgtda.equals(daBean.getDxtDa())) {
                                        df = (double) lxMap.get("df");
                                    } else {
                                        Ts_Ctj ctji = new Ts_Ctj();
                                        ctji.setKmh(kmh);
                                        ctji.setSth(sth);
                                        ctji.setSjtm(sth);
                                        ctji.setCwjb((short) 4);
                                        ctji.setZwzt((short) 0);
                                        ctji.setMemo("");
                                        ctji.setCwlx("");
                                        ctji.setLyh(lxjcjh);
                                        ctjList.add(ctji);
                                    }

                                    ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth, daBean.getDxtDa(), df, pgfs, module, pk);
                                } else {
                                    if (daBean.getZdtDaStr() != null && !daBean.getZdtDaStr().isEmpty()) {
                                        ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth, daBean.getZdtDaStr(), 0, pgfs, module, pk);
                                    } else if (daBean.getZdtDaVoicePath() != null && !daBean.getZdtDaVoicePath().isEmpty()) {
                                        ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth, null, 0, pgfs, (short) 2, daBean.getZdtDaVoicePath(), IOUtils.loadFromFile(daBean.getZdtDaVoicePath()), module, pk);
                                    } else if (daBean.getZgtDaPicPath() != null && !daBean.getZgtDaPicPath().isEmpty()) {
                                        ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth, null, 0, pgfs, (short) 1, daBean.getZgtDaPicPath(), IOUtils.loadFromFile(daBean.getZgtDaPicPath()), module, pk);
                                    }
                                }
                            } else {
                                Short pgfs = 0;

                                Ts_Ctj ctji = new Ts_Ctj();
                                ctji.setKmh(kmh);
                                ctji.setSth(sth);
                                ctji.setSjtm(sth);
                                ctji.setCwjb((short) 4);
                                ctji.setZwzt((short) 0);
                                ctji.setMemo("");
                                ctji.setCwlx("");
                                ctji.setLyh(lxjcjh);
                                ctjList.add(ctji);
                                Short type = (Short) lxMap.get("tx");

                                if (Tk_St.isKgt(type + "")) {
                                    pgfs = 0;
                                    lxMap.put("pgfs", pgfs);
                                } else {
                                    pgfs = 1;
                                    lxMap.put("pgfs", pgfs);
                                }


                                ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth, "", 0, pgfs, module, pk);
                            }
                        }
                    }


                } else {
                    // Same rules again through XxbLxService, with each save preceded by a log
                    // line.
                    for (int i = 0; i < lxdata.size(); i++) {
                        Map<String, Object> lxMap = lxdata.get(i);
                        String sth = (String) lxMap.get("sth");
                        if (mapDas.containsKey(i)) {
                            TsXxbCpDaBean daBean = mapDas.get(i);
                            Short pgfs = 0;
                            lxMap.put("pgfs", pgfs);
                            if (daBean.getTx() == 0) {
                                String strkgtda = (String) lxMap.get("kgtda");
                                double df = 0;
                                if (strkgtda.equals(daBean.getDxtDa())) {
                                    df = (double) lxMap.get("df");
                                } else {
                                    Ts_Ctj ctji = new Ts_Ctj();
                                    ctji.setKmh(kmh);
                                    ctji.setSth(sth);
                                    ctji.setSjtm(sth);
                                    ctji.setCwjb((short) 4);
                                    ctji.setZwzt((short) 0);
                                    ctji.setMemo("");
                                    ctji.setCwlx("");
                                    ctji.setLyh(lxjcjh);
                                    ctjList.add(ctji);
                                }
                                Log.e("push", "lxjcjh" + lxjcjh + ":sth:" + sth);
                                ClientFactory.createService(XxbLxService.class).saveLxjMx(lxjcjh, sth, daBean.getDxtDa(), df, pgfs);
                            } else {
                                if (daBean.getZdtDaStr() != null && !daBean.getZdtDaStr().isEmpty()) {
                                    Log.e("push", "lxjcjh" + lxjcjh + ":sth:" + sth);
                                    ClientFactory.createService(XxbLxService.class).saveLxjMx(lxjcjh, sth, daBean.getZdtDaStr(), 0, pgfs);
                                } else if (daBean.getZdtDaVoicePath() != null && !daBean.getZdtDaVoicePath().isEmpty()) {
                                    Log.e("push", "lxjcjh" + lxjcjh + ":sth:" + sth);
                                    ClientFactory.createService(XxbLxService.class).saveLxjMx(lxjcjh, sth, null, 0, pgfs, (short) 2, daBean.getZdtDaVoicePath(), IOUtils.loadFromFile(daBean.getZdtDaVoicePath()));
                                } else if (daBean.getZgtDaPicPath() != null && !daBean.getZgtDaPicPath().isEmpty()) {
                                    Log.e("push", "lxjcjh" + lxjcjh + ":sth:" + sth);
                                    ClientFactory.createService(XxbLxService.class).saveLxjMx(lxjcjh, sth, null, 0, pgfs, (short) 1, daBean.getZgtDaPicPath(), IOUtils.loadFromFile(daBean.getZgtDaPicPath()));
                                }
                            }
                        } else {
                            Short pgfs = 0;

                            Ts_Ctj ctji = new Ts_Ctj();
                            ctji.setKmh(kmh);
                            ctji.setSth(sth);
                            ctji.setSjtm(sth);
                            ctji.setCwjb((short) 4);
                            ctji.setZwzt((short) 0);
                            ctji.setMemo("");
                            ctji.setCwlx("");
                            ctji.setLyh(lxjcjh);
                            ctjList.add(ctji);
                            Short type = (Short) lxMap.get("tx");

                            if (Tk_St.isKgt(type + "")) {
                                pgfs = 0;
                                lxMap.put("pgfs", pgfs);
                            } else {
                                pgfs = 1;
                                lxMap.put("pgfs", pgfs);
                            }

                            Log.e("push", "lxjcjh" + lxjcjh + ":sth:" + sth);
                            ClientFactory.createService(XxbLxService.class).saveLxjMx(lxjcjh, sth, "", 0, pgfs);
                        }
                    }
                }
                Log.e("push", "客观题错数量：" + ctjList.size());
                // Wrong records go in one batch call, which is skipped when there are none.
                if (ctjList.size() > 0) {
                    ClientFactory.createService(XsCtjService.class).batchSaveLxCt(ctjList);
                }
                // xhTime is the span from startTime to the fixed end time: 3,725,000 ms gives
                // 1:02:05, 65,000 ms gives 01:05 with no hour part, and an end before the start
                // gives 00:00.
                Timestamp tstart = new Timestamp(startTime.getTime());

                Timestamp tend = new Timestamp(endTimeOfTimeUp.getTime());
                if (tstart != null && tend != null && tend.getTime() >= tstart.getTime()) {
                    long defer = tend.getTime() - tstart.getTime();
                    long hours = defer / 1000 / 60 / 60;
                    long minutes = (defer / 1000 / 60) % 60;
                    long seconds = (defer / 1000) % 60;
                    xhTime = (hours > 0 ? hours + ":" : "") + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
                } else {
                    xhTime = "00:00";
                }
                // The final submit follows the same routing as the saves.
                if (fromHtml) {
                    if (!isTask) {
                        ClientFactory.createService(ZzxxService.class).submitLxjCj(lxjcjh,
                                new Timestamp(startTime.getTime()),
                                new Timestamp(endTimeOfTimeUp.getTime()));
                    } else {
                        ClientFactory.createService(LxServiceDispatcher.class).submitLxjCj(lxjcjh, new Timestamp(startTime.getTime()),
                                new Timestamp(endTimeOfTimeUp.getTime()), module, pk);
                    }
                } else {
                    ClientFactory.createService(XxbLxService.class).submitLxjCj(lxjcjh,
                            new Timestamp(startTime.getTime()),
                            new Timestamp(endTimeOfTimeUp.getTime()));
                }
                return status;
            }

            // On failure the one-second tick is restarted, because submitting removed it, and the
            // user is asked to submit again.
            @Override
            public void doException(Exception e) {
                e.printStackTrace();
                myHandler.sendEmptyMessage(1);
                DialogUtils.showShortToast(TsXxbCePingActivity.this, "提交出错，请重新提交或联系管理员");
            }

            @Override
            public void doResult(Integer status) {
                // On success the report screen opens with the xhTime computed here and datika
                // true; this activity first registers itself under TsXxbDaTiKaActivity's simple
                // name and is not finished here.
                if (status != 1) {
                    TsUtils.cxxxContexts.put(TsXxbDaTiKaActivity.class.getSimpleName(), TsXxbCePingActivity.this);
                    Intent intent = new Intent(TsXxbCePingActivity.this, TsXxbDaTiBaoGaoActivity.class);
                    intent.putExtra("mapDas", (Serializable) mapDas);
                    intent.putExtra("list", (Serializable) lxdata);
                    intent.putExtra("lxjcjId", lxjcjId);
                    intent.putExtra("lxjcjh", lxjcjh);
                    intent.putExtra("xhTime", xhTime);
                    intent.putExtra("kmh", kmh);
                    intent.putExtra("fromHtml", fromHtml);
                    intent.putExtra("isTask", isTask);
                    intent.putExtra("module", module);
                    intent.putExtra("pk", pk);
                    intent.putExtra("datika", true);
                    startActivity(intent);
                    // The uoloadsj broadcast is sent only on the non-fromHtml path.
                    if (!fromHtml) {
                        Intent updateIntent = new Intent();
                        updateIntent.setAction("com.txx.tsxxb.uoloadsj");
                        sendBroadcast(updateIntent);
                    }
                }
            }
        }.start();
    }

}
