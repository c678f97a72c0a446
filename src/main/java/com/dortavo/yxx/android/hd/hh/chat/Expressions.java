/*
 * Holds the smiley drawable tables and turns smiley text either into images or into the
 * placeholder [表情]. Each resource array must line up index by index with its matching text array.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dortavo.yxx.android.R;

/**
 * 表情：图片与数组default_smiley_texts1..4的文字一一对应(4为1..3之和)
 */
public class Expressions {

	/**
	 * Sets 1 to 3 hold 12 faces each; set 4 repeats all 36 in the same order.
	 */
	public static final int[] DEFAULT_SMILEY_RES_IDS = { R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04, R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08, R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12 };
	public static final int[] DEFAULT_SMILEY_RES_IDS2 = { R.drawable.face_13, R.drawable.face_14, R.drawable.face_15, R.drawable.face_16, R.drawable.face_17, R.drawable.face_18, R.drawable.face_19, R.drawable.face_20, R.drawable.face_21, R.drawable.face_22, R.drawable.face_23, R.drawable.face_24 };
	public static final int[] DEFAULT_SMILEY_RES_IDS3 = { R.drawable.face_25, R.drawable.face_26, R.drawable.face_27, R.drawable.face_28, R.drawable.face_29, R.drawable.face_30, R.drawable.face_31, R.drawable.face_32, R.drawable.face_33, R.drawable.face_34, R.drawable.face_35, R.drawable.face_36 };
	public static final int[] DEFAULT_SMILEY_RES_IDS4 = { R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04, R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08, R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12, R.drawable.face_13, R.drawable.face_14, R.drawable.face_15, R.drawable.face_16, R.drawable.face_17, R.drawable.face_18, R.drawable.face_19, R.drawable.face_20, R.drawable.face_21, R.drawable.face_22, R.drawable.face_23, R.drawable.face_24, R.drawable.face_25, R.drawable.face_26, R.drawable.face_27, R.drawable.face_28, R.drawable.face_29, R.drawable.face_30, R.drawable.face_31, R.drawable.face_32, R.drawable.face_33, R.drawable.face_34, R.drawable.face_35, R.drawable.face_36 };

	/** 文字中的表情文字换成表情图片 */
	public static CharSequence replace(Context ctx, String text, String[] texts, int[] resIds) {
		SpannableString ss = new SpannableString(text);
		// Stops at the shorter of the two arrays, so surplus texts or images are ignored.
		for (int i = 0; i < texts.length && i < resIds.length; i++) {
			// Finds non-overlapping occurrences: for text a:)b:) and token :) of length 2 the hits
			// are 1 and 4, searching again from 3, then from 6, which returns -1.
			for (int at = text.indexOf(texts[i]); at >= 0; at = text.indexOf(texts[i], at + texts[i].length())) {
				// Each match gets its own ImageSpan over exactly the token; the characters stay in
				// the string and the span draws the image over them.
				ss.setSpan(new ImageSpan(ctx, resIds[i]), at, at + texts[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	public static class TxtType {

		/** 会话列表等纯文字处：表情文字显示为"[表情]" */
		public static String translateTxt(String text) {
			// Matches square brackets around one to four CJK unified ideographs; null stays null,
			// while bracketed Latin text or five ideographs are left as they are.
			return text == null ? null : text.replaceAll("\\[[\\u4e00-\\u9fa5]{1,4}\\]", "[表情]");
		}
	}
}
