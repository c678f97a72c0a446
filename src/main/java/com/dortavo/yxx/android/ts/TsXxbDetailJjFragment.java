/*
 * Fills one detail page for a Ts_xxb item: a count line, a five-star rating with a percentage, and
 * an HTML description. The item reaches the fragment through a static field that newInstance sets,
 * so every instance reads whichever item was passed last. lazyLoad binds the views and calls
 * initData only when an item is present. onResume repeats initData once tvZaixueRenshu is bound.
 * initData turns the average rating into a whole-star count and a half-star flag for buildStar.
 */
package com.dortavo.yxx.android.ts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import eb.android.DialogUtils;

public class TsXxbDetailJjFragment extends Fragment  { 
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_POSITION = "position";
    private static Ts_xxb ts_xxb;
    private View mFragmentView;
    private TextView tvZaixueRenshu ,tvBaifenbi,tvJianJie;
    private ImageView ivStar1,ivStar2,ivStar3,ivStar4,ivStar5;
    public TsXxbDetailJjFragment() {
    }

    /**
     * @param PageNumber page index of the fragment
     * @return fragment
     */
    public static TsXxbDetailJjFragment newInstance(int PageNumber ,Ts_xxb ts_xxb_detail) {
        TsXxbDetailJjFragment f = new TsXxbDetailJjFragment();
        Bundle b = new Bundle();
        // The page number goes into the arguments under ARG_POSITION, while the item bypasses the
        // Bundle entirely.
        b.putInt(ARG_POSITION, PageNumber);
        f.setArguments(b);
        ts_xxb = ts_xxb_detail;
        return f;
    }
    
    /**
     * Inflates the layout only once and reuses it afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(mFragmentView == null){
            mFragmentView = inflater.inflate(R.layout.ts_xxb_jj, container, false);
            lazyLoad();
        }
        return mFragmentView ;
    }
    
    public void lazyLoad(){
        // Covers a call made before onCreateView: it inflates without a parent, so initView still
        // has a root to search.
        if (mFragmentView ==null){
            mFragmentView = View.inflate(getActivity(), R.layout.ts_xxb_jj,null);
        }
        // With no item the views stay unbound, so tvZaixueRenshu remains null and onResume never
        // calls initData.
        if (ts_xxb ==null) {
            DialogUtils.showShortToast(getActivity(),"\u6570\u636e\u4e22\u5931\uff0c\u8bf7\u91cd\u65b0\u8bbf\u95ee\u7f51\u7edc");
        }else {
            initView();
            initListener();
            initData();
        }
    }
    
    /**
     * Refreshes the count, stars and description on every resume, on top of the first load in
     * lazyLoad, once lazyLoad has bound the views.
     */
    public void onResume ()  {
        if (tvZaixueRenshu != null) {
            initData();
        }
        super.onResume();
    }
    
    private void initView () {
       tvZaixueRenshu = (TextView) mFragmentView.findViewById(R.id.tv_ts_xxb_detail_jj_zaizuerenshu);
       tvBaifenbi = (TextView) mFragmentView.findViewById(R.id.tv_ts_xxb_detail_jj_baifenbi);
       ivStar1 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star1);
       ivStar2 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star2);
       ivStar3 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star3);
       ivStar4 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star4);
       ivStar5 = (ImageView) mFragmentView.findViewById(R.id.iv_jj_star5);
       tvJianJie = (TextView) mFragmentView.findViewById(R.id.tv_ts_xxb_detail_pay_off_jj);
    }
    
    private void initData () {
        // This stays empty unless an item is read below. An empty string has no dot, so the stars
        // fall to buildStar(0.0, 0, false), which leaves all five reset and shows 0%.
        String strPingjia = "";
        Double avgPj = 0.0; 
        if (tvZaixueRenshu != null) {
            if (ts_xxb != null) {
                tvZaixueRenshu.setText(ts_xxb.getXxrs() +"\u4eba\u5728\u5b66");
                strPingjia = ts_xxb.getAvgPj() + "";
                avgPj =ts_xxb.getAvgPj();
               }else {
                 // Falls back to the host's item, and the cast needs the host to be a
                 // TsXxbDetailPayOffActivity. The rating is not read in this pass, so the stars
                 // show zero.
                 ts_xxb = ((TsXxbDetailPayOffActivity)getActivity()).getTsXxb();
                 tvZaixueRenshu.setText("0\u4eba\u5728\u5b66");
               } 
        }
        
        // The first decimal digit decides between no, half and a rounded-up star
        if (strPingjia.indexOf(".") == -1) {
            buildStar(avgPj,  avgPj.intValue() , false);
        }else {
            // Takes the single character after the dot. A getAvgPj of 3.5 prints as "3.5" and
            // gives 5, which is within 2..8, so buildStar(3.5, 3, true) draws three full stars and
            // a half fourth. A value of 4.9 gives 9 and rounds up to buildStar(4.9, 5, false). A
            // value of 3.1 gives 1 and keeps three full stars.
            String str  = strPingjia.substring(strPingjia.indexOf(".")+1, strPingjia.indexOf(".")+2);
            int index = Integer.valueOf(str);
            if (index >= 2 && index <= 8) {
                buildStar(avgPj,  avgPj.intValue() , true);
            }else if (index < 2) {
                buildStar(avgPj,  avgPj.intValue() , false);
            }else {
                buildStar(avgPj,  avgPj.intValue() + 1 , false);
            }
        }
        
        if (ts_xxb.getJs() != null) {
            // TextUtils.concat keeps the spans that Html.fromHtml produced, so the HTML formatting
            // survives the fixed prefix.
            tvJianJie.setText(TextUtils.concat("\u3000\u3000", Html.fromHtml(ts_xxb.getJs())));
        }
    }
    
    /**
     * Shows the rating as stars and as a percentage.
     */
    public void buildStar (double pingfen, int zhengshuwei, boolean isHalf) {
        // Resets all five to star2 first, so stars lit by an earlier call do not linger.
        ivStar5.setImageResource(R.drawable.star2);
        ivStar4.setImageResource(R.drawable.star2);
        ivStar3.setImageResource(R.drawable.star2);
        ivStar2.setImageResource(R.drawable.star2);
        ivStar1.setImageResource(R.drawable.star2);
        // The first case reached with isHalf set puts star3 on the star just above zhengshuwei and
        // clears the flag. For example, 2 with isHalf gives star on stars 1 and 2 and star3 on
        // star 3. Case 5 clears isHalf because there is no sixth star. Values above 5 or below 0
        // match no case and leave all five reset.
        switch (zhengshuwei) {// cases fall through to fill all lower stars
            case 5:
                ivStar5.setImageResource(R.drawable.star);
                isHalf = false;
            case 4:
                ivStar4.setImageResource(R.drawable.star);
                if (isHalf) {
                      ivStar5.setImageResource(R.drawable.star3);
                      isHalf = false;
                }
            case 3:
                ivStar3.setImageResource(R.drawable.star);
                if (isHalf) {
                      ivStar4.setImageResource(R.drawable.star3);
                      isHalf = false;
                }
            case 2:
                ivStar2.setImageResource(R.drawable.star);                
                if (isHalf) {
                      ivStar3.setImageResource(R.drawable.star3);
                      isHalf = false;
                }
            case 1:
                ivStar1.setImageResource(R.drawable.star);
                if (isHalf) {
                      ivStar2.setImageResource(R.drawable.star3);
                      isHalf = false;
                }
            case 0:
                if (isHalf) {
                      ivStar1.setImageResource(R.drawable.star3);
                }
        }
        // The int cast truncates: a rating of 3.5 gives 3.5*100/5 = 70, shown as 70%, and a rating
        // of 5 gives 100%.
        int baifenbi = (int) (pingfen *100/5);
        tvBaifenbi.setText(baifenbi + "%");
    }
    
    private void initListener () {}
   
}
