/*
 * Shows a centered, short toast built from the toast_bs layout, reached through a singleton that
 * is created on first use.
 */
package com.dalsabex.laundry.client.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalsabex.laundry.client.R;

public class ToastHelper {
	private Toast toast;
	
	private static ToastHelper INSTANCE;
	
	public static ToastHelper getInstance(){
		if(INSTANCE == null)
			INSTANCE = new ToastHelper();
		return INSTANCE;
	}
	
	private ToastHelper(){}
	
	/**
	 * Each call inflates the layout again and builds a new Toast for the given context, replacing
	 * the stored one without cancelling a toast that is already showing.
	 */
	public void show(Context context){
		View view = View.inflate(context, R.layout.toast_bs, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.toast_img);
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
