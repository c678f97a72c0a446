/*
 * Shows a page for a Ts_xxb item in a WebView and can open an image from the same item in a
 * full-screen popup. The item arrives through a static field set by newInstance, and onCreateView
 * inflates once and then runs lazyLoad. lazyLoad configures the WebView and registers the image
 * click only when an item is present. initData then loads the item's getZsslUrl page, and onResume
 * reloads it whenever the WebView was bound. Both URLs are built from the app base URL, a relative
 * path from the item and the logged-in user's token.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import eb.android.DialogUtils;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

public class TsXxbDetailZsslFragment extends Fragment  { 
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_POSITION = "position";
    /**
     * Shared by all instances, so the last newInstance call decides which item every instance
     * loads.
     */
    private static Ts_xxb ts_xxb;
    private View mFragmentView;
    private WebView webView;
    private ImageView ivImg;
    public TsXxbDetailZsslFragment() {
    }

    /**
     * @param PageNumber page index of the fragment
     * @return fragment
     */
    public static TsXxbDetailZsslFragment newInstance(int PageNumber ,Ts_xxb ts_xxb_detail) {
        TsXxbDetailZsslFragment f = new TsXxbDetailZsslFragment();
        Bundle b = new Bundle();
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
            mFragmentView = inflater.inflate(R.layout.ts_xxb_zssl, container, false);
            lazyLoad();
        }
        
        return mFragmentView ;
    }
    
    public void lazyLoad(){
        // Inflates without a parent when called before onCreateView, so initView still finds its
        // views.
        if (mFragmentView ==null){
            mFragmentView = View.inflate(getActivity(), R.layout.ts_xxb_zssl,null);
        }
        // Without an item nothing is bound, so webView stays null and onResume skips the reload.
        if (ts_xxb ==null) {
            DialogUtils.showShortToast(getActivity(),"\u6570\u636e\u4e22\u5931\uff0c\u8bf7\u91cd\u65b0\u8bbf\u95ee\u7f51\u7edc");
        }else {
            initView();
            initListener();
            initData();
        }
    }
    
    /**
     * Reloads the page on every resume, once initView has bound the WebView (lazyLoad had the
     * item).
     */
    public void onResume ()  {
        if (webView != null) {
            initData();
        }
        super.onResume();
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initView () {
        ivImg = (ImageView) mFragmentView.findViewById(R.id.iv_ts_xxb_zssl_img);
        ivImg.setVisibility(View.GONE);
        webView = (WebView) mFragmentView.findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }
    
    private void initData () {
        // Appends the item's relative getZsslUrl to the app base URL and passes the result with
        // the current user's token to Utils.genSsoUrl. It then runs AppMethod.replaceHtmlImageURL
        // before loading. ClientLoginUser.user must be non-null here, since it is dereferenced.
        String url = Utils.genSsoUrl(ParamProviderFactory.getParamProvider().getAppURL()+ts_xxb.getZsslUrl(), ClientLoginUser.user.getUser().getToken());
        webView.loadUrl(AppMethod.replaceHtmlImageURL(url));
    }
    
    private void initListener () {
      ivImg.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Uses the same URL construction as initData, but from getSwdtUrl and without the
            // image URL rewrite.
            String url = Utils.genSsoUrl(ParamProviderFactory.getParamProvider().getAppURL()+ts_xxb.getSwdtUrl(), ClientLoginUser.user.getUser().getToken());
            showPopupWindow(ivImg, url);
        }
    });
    }
    
    /**
     * Shows the image in a full-screen popup; a touch closes it.
     */
    @SuppressLint({ "NewApi", "InflateParams", "SetJavaScriptEnabled", "ClickableViewAccessibility" })
    private void showPopupWindow(View view,String imgUrl) {
         LayoutInflater inflater = LayoutInflater.from(getActivity());
         View contentView = inflater.inflate(R.layout.pop_window, null);
         LinearLayout pop = (LinearLayout) contentView.findViewById(R.id.pop);
         WebView wv = (WebView) contentView.findViewById(R.id.pop_wv);
         // The URL is wrapped in a bare img tag and loaded as inline HTML with no base URL, so the
         // only thing the WebView fetches is that image.
         wv.loadDataWithBaseURL(null, "<img src='" + imgUrl + "'/>", "text/html", "UTF-8", null);
                 wv.setVisibility(View.VISIBLE);
         
                 WebSettings webSettings = wv.getSettings();
                 webSettings.setSaveFormData(true);
                 webSettings.setJavaScriptEnabled(true);
                 // Network images must stay unblocked because the content is a remote image, and
                 // wide viewport plus zoom support let it be scaled.
                 webSettings.setBlockNetworkImage(false);
                 webSettings.setSupportZoom(true);
                 webSettings.setUseWideViewPort(true);
                 webSettings.setAllowContentAccess(true);
                 webSettings.setDomStorageEnabled(true);
                 webSettings.setDatabaseEnabled(true);
                 // setMixedContentMode exists only from API 21. On older devices the call throws
                 // NoSuchMethodError, which is an Error rather than an Exception; catching both
                 // lets the popup still open.
                 try{
                              webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                      }
                      catch(Error e){
                              e.printStackTrace();
                      }
                      catch(Exception e){
                              e.printStackTrace();
                      }
                 
                 // MATCH_PARENT in both directions makes the popup cover the window, and the last
                 // argument makes it focusable.
                 final PopupWindow popupWindow = new PopupWindow(contentView,
                          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
                 popupWindow.setTouchable(true);
                      popupWindow.setOutsideTouchable(true);
                      // Any touch on the content layout dismisses the popup and consumes the
                      // event, so the screen below never receives it.
                      pop.setOnTouchListener(new View.OnTouchListener() {
      
                          @Override
                          public boolean onTouch(View v, MotionEvent event) {
                              popupWindow.dismiss();
                              return true;
                          }
                      });
          popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_gray_bg));
      
                // The anchor view only supplies the window to attach to; with full-size content,
                // the bottom-center gravity and zero offsets place the popup edge to edge.
                popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
     }
  
}
