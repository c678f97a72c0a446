/*
 * Handles taps on a contact's bottom popup menu: the phone button dials and the text button opens
 * a message, both using the friend's mobile field. The caller builds the listener with a context
 * and a friend, then must pass the popup to setMenuWindow before any click, because onClick
 * dismisses it first. A mobile value containing commas is split and handed to a separate screen
 * instead of the system dialer or messaging app.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.HuDongLianXiRenCallPhone;
import com.dortavo.yxx.android.view.BottomPopmenu;

import eb.android.DialogUtils;
import eb.pub.Utils;

public class CallOnClickListener implements View.OnClickListener {
	private Context context;
	private IM_Friend friend;
	public BottomPopmenu menuWindow;
  
    public CallOnClickListener(Context context, IM_Friend friend) {
        this.context = context;
        this.friend=friend;
   
    }
	public BottomPopmenu getMenuWindow() {
		return menuWindow;
	}

	public void setMenuWindow(BottomPopmenu menuWindow) {
		this.menuWindow = menuWindow;
	}

    @Override
    public void onClick(View v) { 
		getMenuWindow().dismiss();      
        if (v.getId() == R.id.btn_bottomdialog_phone){
        	CallPhoneOrSendMsg(0);
        } else if (v.getId() == R.id.btn_bottomdialog_text) { 
        	CallPhoneOrSendMsg(1);
        } else {
        	DialogUtils.showShortToast(context, "其他");  
        }
    }
	
    // type 0 dials, otherwise opens an SMS; several comma-separated numbers go to a chooser screen
    private void CallPhoneOrSendMsg(int type){
        	String phoneNumber=friend.getMobile();
        	if(!Utils.isEmpty(phoneNumber)){
        		Intent intent=null;
        		// With no comma the value is one number, so "5551234" becomes the URI
        		// "tel:5551234"; "111,222" instead splits into the array {"111","222"}.
        		if(phoneNumber.indexOf(",")==-1){
	        		if(type==0){
	        			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +phoneNumber ));
	            		// The new-task flag lets startActivity launch the dialer even when the
	            		// context is not an Activity.
	            		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		}else{
	        			   Uri uri = Uri.parse("smsto:"+phoneNumber);   
	        			   intent = new Intent(Intent.ACTION_SENDTO, uri);   
	        			   intent.putExtra("sms_body", "");
	        		}
        		}else{
        			if(type==0){
	        			String[] strarrayPhone=phoneNumber.split(",");
	        			intent=new Intent(context,HuDongLianXiRenCallPhone.class);
	        			intent.putExtra("phonelist", strarrayPhone);
        			}else{
	        			String[] strarrayPhone=phoneNumber.split(",");
	        			intent=new Intent(context,HuDongLianXiRenCallPhone.class);
	        			intent.putExtra("phonelist", strarrayPhone);
	        			// Both multi-number branches build the same intent and differ only by this
	        			// empty sms_body extra.
	        			intent.putExtra("sms_body", "");
        			}
        		}
        		context.startActivity(intent);
        	}else{
        		DialogUtils.showShortToast(context, "该用户没有登记电话号码");
        	}
        	// The popup is closed after either outcome, including the no-number toast.
        	if(getMenuWindow()!=null){
        		getMenuWindow().closePopupWindow();
            	
            }         
    }

 
}
