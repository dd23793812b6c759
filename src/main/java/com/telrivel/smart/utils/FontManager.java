/*
 * Iterates over the root's direct children but does not change them.
 */
package com.telrivel.smart.utils;

import android.view.ViewGroup;

public class FontManager {

	public static void changeFonts(ViewGroup root) {

		// 暂未对子控件做字体处理
		for (int i = 0; i < root.getChildCount(); i++) {
		}
	}
}
