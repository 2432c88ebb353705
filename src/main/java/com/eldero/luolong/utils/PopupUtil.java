/*
 * Builds and shows the app's popups: a confirm sheet, a call prompt, date, list and address
 * wheels, and a drop-down list. Most of them go through showViewEvery, which wraps the content in
 * a dimmed full-screen layout and passes it to getPopupWindow. Each popup is stored in the single
 * static field, and any popup still showing there is dismissed before a new one is stored, so at
 * most one is held at a time. Wheel callbacks write the picked text into a TextView, dismiss the
 * popup and may notify the static okListener. startCall checks the call permission before dialing.
 */
package com.eldero.luolong.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.CSApplication;
import com.eldero.luolong.views.wheel.PopupAddressWheel;
import com.eldero.luolong.views.wheel.PopupDateWheel2;
import com.eldero.luolong.views.wheel.PopupListWheel;

import java.util.ArrayList;

public class PopupUtil {
	private static PopupWindow popup;
	private static PopupWindow popup2;
	/**
	 * Static, so one listener serves every wheel, and it stays set until removeOnOkListener runs
	 * or another setOnOkListener replaces it; onOk gets 3 from the list wheel and 4 from the
	 * address wheel.
	 */
	public static OnOkListener okListener;
	public interface OnOkListener{
		void onOk(int type);
	}
	/**
	 * Dismisses and drops any popup still held before making the new full-screen, focusable one.
	 * The empty BitmapDrawable gives the window a background, which PopupWindow uses to react to
	 * outside touches and the Back key.
	 */
	public static PopupWindow getPopupWindow(View popup_view) {
		if(popup!=null){
			if(popup.isShowing()){
				popup.dismiss();
			}
			popup=null;
		}
		popup = new PopupWindow(popup_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		return popup;
	}
	/**
	 * Overload that builds the backdrop with the application context.
	 */
	public static void showViewEvery(View whoView,View whereView,int gravity ,boolean click) {
		showViewEvery(CSApplication.getContext(),whoView, whereView, gravity, click);
	}
	/**
	 * Only the no button dismisses here; the yes button runs yesListener alone, so that listener
	 * has to close the popup itself, for example with closePopup.
	 */
	public static void showLogoutView(Context context,String info,String yes,String no,View view,OnClickListener yesListener) {
		View vLogout = View.inflate(context, R.layout.view_logout, null);
		TextView logout_des = (TextView) vLogout.findViewById(R.id.logout_des);
		TextView logout_yes = (TextView) vLogout.findViewById(R.id.logout_yes);
		TextView logout_no = (TextView) vLogout.findViewById(R.id.logout_no);
		logout_des.setText(info);
		logout_yes.setText(yes);
		logout_no.setText(no);
		logout_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popup!=null&&popup.isShowing()){
					popup.dismiss();
				}
			}
		});
		logout_yes.setOnClickListener(yesListener);
		showViewEvery(context,vLogout, view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true);
	}
	/**
	 * Gravity places whoView inside a full-screen LinearLayout tinted with main_popup, and the
	 * window itself always fills the screen. With click false, taps on the backdrop are ignored
	 * and only the content's own buttons can close it.
	 */
	public static void showViewEvery(Context context,View whoView,View whereView,int gravity ,final boolean click) {
		LinearLayout ll=new LinearLayout(context);
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ll.setGravity(gravity);
		ll.setBackgroundResource(R.color.main_popup);
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popup!=null&&popup.isShowing()){
					if(click){
						popup.dismiss();
					}
				}
			}
		});
		// Forces full width so bottom sheets span the screen; the height follows the content.
		whoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		ll.addView(whoView);
		popup=getPopupWindow(ll);
		// Exact match only: Gravity.BOTTOM, as passed by the list and address wheels, gets the
		// bottom style, while BOTTOM | CENTER_HORIZONTAL from showDataButtom and showLogoutView is
		// a different int and gets MyAlertDialog.
		if(gravity==Gravity.BOTTOM){
			popup.setAnimationStyle(R.style.MyDialogStyleBottom);
		}else{
			popup.setAnimationStyle(R.style.MyAlertDialog);
		}
		// The window is MATCH_PARENT both ways, so it covers the whole screen at any anchor;
		// whereView supplies the window to attach to.
		popup.showAtLocation(whereView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * Done writes the wheel's date string into showView and dismisses; cancel only dismisses, and
	 * neither notifies okListener.
	 */
	public static void showDataButtom(Activity content,final TextView showView,boolean isEvery) {
		final PopupDateWheel2 popupWheel = new PopupDateWheel2(content);
		popupWheel.setOnDateDoneListener(new PopupDateWheel2.OnDateDoneListener() {
			@Override
			public void onDoing() {
				String date = popupWheel.getDate();
				showView.setText(date);
				if(popup!=null&&popup.isShowing()){
					popup.dismiss();
				}
			}
			@Override
			public void onCancing() {
				if(popup!=null&&popup.isShowing()){
					popup.dismiss();
				}
			}
		});
		popupWheel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		showViewEvery(content,popupWheel,showView,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,true);
	}
	/**
	 * Done copies the selected item into showView and dismisses before reporting type 3, so the
	 * text is already set when onOk runs.
	 */
	public static void showWheelButtom(Activity content,final TextView showView,ArrayList<String> list) {
		final PopupListWheel popupWheel = new PopupListWheel(content,list);
		popupWheel.setOnAddressDoneListener(new PopupListWheel.OnAddressDoneListener() {
			@Override
			public void onCancing() {
				if(popup!=null&&popup.isShowing()){
					popup.dismiss();
				}
			}
			@Override
			public void onDoing() {
				String date = popupWheel.getDate();
				showView.setText(date);
				if(popup!=null&&popup.isShowing()){
					popup.dismiss();
				}
				if(okListener!=null){
					okListener.onOk(3);
				}
			}
			
		});
		popupWheel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		showViewEvery(content,popupWheel,showView,Gravity.BOTTOM,true);
	}
	/**
	 * Same flow as showWheelButtom, but it reports type 4.
	 */
	public static void showAddressButtom(Activity content,final TextView showView) {
		final PopupAddressWheel popupWheel = new PopupAddressWheel(content);
		popupWheel.setOnAddressDoneListener(new PopupAddressWheel.OnAddressDoneListener() {
			@Override
			public void onCancing() {
				if(popup!=null&&popup.isShowing()){
					popup.dismiss();
				}
			}
			@Override
			public void onDoing() {
				String date = popupWheel.getDate();
				showView.setText(date);
				if(popup!=null&&popup.isShowing()){
					popup.dismiss();
				}
				if(okListener!=null){
					okListener.onOk(4);
				}
			}
			
		});
		popupWheel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		showViewEvery(content,popupWheel,showView,Gravity.BOTTOM,true);
	}
	/**
	 * Does nothing for a popup that is null or already hidden, so it can be called at any time.
	 */
	public static void closePopup(){
		if(popup!=null&&popup.isShowing()){
			popup.dismiss();
		}
		if(popup2!=null&&popup2.isShowing()){
			popup2.dismiss();
		}
	}
	
	

	public static void setOnOkListener(OnOkListener listener){
		PopupUtil.okListener=listener;
	}
	public static void removeOnOkListener(){
		PopupUtil.okListener=null;
	}
	/**
	 * If CALL_PHONE is already granted it dials at once; otherwise it only asks, with request code
	 * 127. The answer arrives in the activity's onRequestPermissionsResult, and nothing here dials
	 * after a grant.
	 */
	@TargetApi(23)
	private static void getPersimmions(Activity content,String phone) {
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			ArrayList<String> permissions=new ArrayList<String>();
			if (content.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CALL_PHONE);
			}
			if(permissions.size()>0){
				content.requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
			}else{
				call(content,phone);
			}
		}
	}
	/**
	 * Centered prompt showing the number; click is false, so only the call or cancel button closes
	 * it, and both call closePopup first.
	 */
	public static void showPhone(final Activity content,View whereView,final String phone) {
		View update = View.inflate(CSApplication.getContext(), R.layout.dialog_update, null);
		TextView update_des = (TextView) update.findViewById(R.id.update_des);
		TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
		TextView update_no = (TextView) update.findViewById(R.id.update_no);
		update_des.setText(phone);
		update_yes.setText(CsUtil.getString(R.string.call));
		update_no.setText(CsUtil.getString(R.string.cancel));
		update_yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closePopup();
				startCall(content,phone);
			}
		});
		update_no.setOnClickListener(new OnClickListener() {    
			public void onClick(View v) {
				closePopup();
			}
		});
		showViewEvery(update, whereView, Gravity.CENTER, false);
	}
	/**
	 * Before API 23 CALL_PHONE is granted at install, so it dials directly.
	 */
	public static void startCall(Activity content,String phone) {
		closePopup();
		if(android.os.Build.VERSION.SDK_INT>=23){
			getPersimmions(content,phone);
		}else{
			call(content,phone);
		}
	}
	/**
	 * ACTION_CALL dials without a confirm screen and needs CALL_PHONE; a null phone only shows a
	 * toast.
	 */
	public static void call(Activity content,String phone) {
		if(phone!=null){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:" + phone);
			intent.setData(data);
			content.startActivity(intent);
		}else{
			ToastUtil.showToastN("此号码异常");
		}
	}
	/**
	 * 只是从上往下弹出
	 * @param context
	 * @param data 数据
	 * @param whereView 位置那个view
	 * @param onclick 点击回调
	 */
	public static void showListMDown(Activity context,ArrayList<String> data,View whereView,AdapterView.OnItemClickListener onclick) {
		View popup_view = View.inflate(context, R.layout.popup_down, null);
		if(popup!=null){
			if(popup.isShowing()){
				popup.dismiss();
			}
			popup=null;
		}
		// Wrap-height popup built here instead of through getPopupWindow, yet kept in the shared
		// field, so closePopup and later popups dismiss it too.
		popup = new PopupWindow(popup_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout popup_ll = (LinearLayout) popup_view.findViewById(R.id.popup_down_ll);
		ListView popup_list = (ListView) popup_view.findViewById(R.id.popup_down_list);
		int[] location=new int[2];
		whereView.getLocationOnScreen(location);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(context, R.layout.item_list_text, R.id.item_text, data);
		popup_list.setAdapter(adapter);
		// Item clicks go only to onclick; the list does not dismiss itself, so the caller closes
		// it, for example with closePopup.
		popup_list.setOnItemClickListener(onclick);
		// Taps on the popup's view outside the list dismiss it.
		popup_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popup!=null&&popup.isShowing()){
					popup.dismiss();
				}
			}
		});
		popup.setAnimationStyle(R.style.mypopwindow_anim_top_style);
		if(android.os.Build.VERSION.SDK_INT==24){
			//在 API 24 上按窗口内坐标定位到锚点下方
			int[] location2 = new int[2];
			whereView.getLocationInWindow(location2);
			// Example: an anchor whose top is at window y 200 with height 48 puts the popup top at
			// y 248, flush under the anchor, at x 0.
			popup.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location2[1]+whereView.getHeight());
		}else{
			popup.showAsDropDown(whereView);
		}
	}
}
