/*
 * Helpers for showing or hiding a view and for setting a TextView's text, hiding the view when
 * there is no text.
 */
package com.zm.jinshimall.auxiliary.util;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class TextViewUtils {
	
	/**
	 * 设置 View 可见性
	 */
	public static void setViewVisible(View view, boolean isVisible) {
		if (isVisible) {
			view.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden view takes no layout space.
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 
	 * @param textView 文本
	 * @param cs 要设置的字符串
	 * @param useHtml 是否使用Html
	 * @return 返回：true 文本可见，false 文本不可见
	 */
	public static <T extends TextView> boolean setTextOrHide(T textView, CharSequence cs, boolean useHtml) {
		boolean hasText = false;
		if(!TextUtils.isEmpty(cs)) {
			setViewVisible(textView, true);
			String string = cs.toString();
			// Whitespace-only input counts as text, so the view is shown with an empty string
			// after trimming.
			string = string.trim();
			if(useHtml) {
				textView.setText(Html.fromHtml(string));
			} else {
				textView.setText(string);
			}
			hasText = true;
		} else {
			setViewVisible(textView, false);
		}
		return hasText;
	}
}
