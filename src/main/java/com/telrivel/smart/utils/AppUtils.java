/*
 * Offers two static helpers: one shared Toast that is reused so each new message replaces the text
 * on screen, and a lookup that maps a stored integer preference to a language tag string.
 */
package com.telrivel.smart.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

public class AppUtils {
	static Toast mToast = null;

	/**
	 * 有单例模式处理的toast
	 */
	public static void showToast(Context context, String content) {
		// Null or empty text shows nothing and leaves the existing toast untouched.
		if (!(TextUtils.isEmpty(content))) {
			if (mToast == null) {
				// The shared Toast outlives any screen, so it holds the application context.
				mToast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(content);
			}
			mToast.show();
		}
	}

	/**
	 * 获取保存的语言设置
	 * @param context
	 * @return
	 */
	public static String getLanguage(Context context) {
		//设置显示的语言环境
		SharedPreferences sp = context.getSharedPreferences("smart", Context.MODE_PRIVATE);
		// Any stored value other than 1 or 2, including a missing one, yields "en".
		int lng = sp.getInt("lan", 0);
		String language = "en";
		switch (lng) {
			case 0:
				language = "en";
				break;
			case 1:
				language = "zh_HK";
				break;
			case 2:
				language = "zh_CN";
				break;
		}
		return language;
	}


}
