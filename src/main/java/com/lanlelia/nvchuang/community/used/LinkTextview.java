/*
 * Replaces web links and long digit runs in its text with short tappable labels. Every setText
 * passes through buildLinkText, which swaps each match that StringUtils accepts as a URL or phone
 * number for a three-character prefix and puts a MyURLSpan on that prefix. Tapping a span dials
 * the number or opens WebViewActivity with the URL, and it sets the isUrl flag. setShortText
 * builds the same labels and then cuts the result to about 61 characters without splitting a
 * label.
 */
package com.lanlelia.nvchuang.community.used;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.model.LinkModel;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkTextview extends EmojiconTextView {

	private class MyURLSpan extends URLSpan {
		private Context context;
		private String mUrl;

		public MyURLSpan(Context context, String url) {
			super(url);
			this.context = context;
			this.mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// Stays true after the first tap, as nothing in this class sets it back; callers read
			// it with getIsUrl and reset it with setIsUrl.
			setIsUrl(true);
			if (StringUtils.isPhoneNumber(mUrl)) {
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mUrl));
				// NEW_TASK lets the start succeed even when the stored context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (StringUtils.isUrl(mUrl)) {
				Intent intent = new Intent();
				intent.setClass(getContext(), WebViewActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("url", mUrl);
				intent.putExtra("name", "");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

		}
	}

	private boolean debugEnabled = false;
	private Boolean isUrl = false;
	private Context context;

	public LinkTextview(Context context) {
		super(context);
		this.context = context;

	}

	public LinkTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public LinkTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (debugEnabled) {
			Log.e("lnk", "setText : " + text);
		}
		super.setText(buildLinkText(text), type);
		this.setMovementMethod(ClickableMovementMethod.getSingleton());
	}

	private SpannableString buildLinkText(CharSequence text) {
		List<LinkModel> modelList = new ArrayList<LinkModel>();
		SpannableString spanText = new SpannableString(text);

		final String regUrl = "((http|ftp|https)://[^\\u4e00-\\u9fa5\\s,()\\,\\(\\)]*)";
		final String regPhone = "(\\d{7,18})";

		String strReg = "", strPrex = "";

		String tempStr = "";
		int duration = 0;

		String currentStr = text.toString();

		// Matches are found in the original text, while replacements go into currentStr; duration
		// counts the characters that earlier replacements removed, so subtracting it maps each
		// match onto currentStr.
		for (Matcher matcherUrl = Pattern.compile(regUrl + "|" + regPhone)
				.matcher(spanText); matcherUrl.find();) {

			LinkModel model = new LinkModel();

			strReg = spanText.subSequence(matcherUrl.start(), matcherUrl.end())
					.toString();
			model.setLink(strReg);
			tempStr = "";
			if (StringUtils.isUrl(model.getLink())) {
				strPrex = "☞链接";
				model.setType("0");
			} else if (StringUtils.isPhoneNumber(model.getLink())) {
				strPrex = "✆电话";
				model.setType("1");
			} else {
				continue;
			}
			
			// The prefix length sets how far the span reaches past start.
			model.setIndex(strPrex.length() + "");
			int start = matcherUrl.start() - duration;
			int end = matcherUrl.end() - duration;
//拼接电话 链接 模型
			model.setStart(start + "");
			model.setEnd(end + "");

			// Example: in "ab 1234567 cd", if StringUtils accepts the digits as a phone number,
			// match 3..10 becomes a 3-character prefix, the text shrinks from 13 to 9 characters,
			// duration grows by 4, and the span later covers 3..6.
			if (start == 0) {
				tempStr = strPrex + currentStr.substring(end);
			} else {
				tempStr = currentStr.substring(0, start) + strPrex + currentStr.substring(end);
			}
//拼duration长度
			duration += currentStr.length() - tempStr.length();

			modelList.add(model);

			if (debugEnabled) {
				Log.e("lnk", "tempStr : " + tempStr + " / duration : " + duration
						+ " /  model : " + model.toString());
			}
			currentStr = tempStr;

		}
		// 存在链接或者电话信息，将文字设为短语的文本
		if (duration > 0) {
			spanText = new SpannableString(currentStr);
			// 加载链接信息
			for (LinkModel model : modelList) {
				MyURLSpan myURLSpan = new MyURLSpan(context, model.getLink());
				spanText.setSpan(myURLSpan, Integer.parseInt(model.getStart()),
						Integer.parseInt(model.getStart())
								+ Integer.parseInt(model.getIndex()),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// When nothing was replaced, this is a copy of the incoming text with its spans kept.
		return spanText;

	}

	public Boolean getIsUrl() {
		return isUrl;
	}

	public void setIsUrl(Boolean isUrl) {
		this.isUrl = isUrl;
	}

	/**
	 * 找到最后一个链接文字的索引
	 */
	public int findLastLinkIndex(String text) {
		// Start of the last match in the raw text; stays 0 when nothing matches or an exception
		// occurs.
		int index = 0;
		try {
			SpannableString spanText = new SpannableString(text);
			
			final String regUrl = "((http|ftp|https)://[^\\u4e00-\\u9fa5\\s,()\\,\\(\\)]*)";
			final String regPhone = "(\\d{7,18})";

			Matcher matcherUrl = Pattern.compile(regUrl + "|" + regPhone, Pattern.CASE_INSENSITIVE)
					.matcher(spanText);
			//获取最后一个链接索引
			while (matcherUrl.find()) {
				index = matcherUrl.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return index;
	}

	public void setShortText(String text) {
		if (debugEnabled) {
			Log.e("lnk", "setShortText : " + text);
		}
		try {
			int index = findLastLinkIndex(text);
			SpannableString spanText = new SpannableString(text);
			// Texts of 60 characters or fewer are shown as given, and setText still converts their
			// links.
			final int defNum = 60;
			// 超过的话最多只能截到61
			if (defNum < spanText.length()) {
				spanText = buildLinkText(text);
				// Positions now refer to the shortened text, so the last link is found again from
				// the span starts.
				index = 0;
				for (MyURLSpan span : spanText.getSpans(0, spanText.length(), MyURLSpan.class)) {
					index = Math.max(index, spanText.getSpanStart(span));
				}
				// If the last prefix starts at 57 to 60, the cut goes right after it at index + 3;
				// for example a start of 59 cuts at 62 instead of splitting the prefix at 61. In
				// other cases, text still longer than 60 is cut at 61.
				if (index > 0) {
					// 56<最后链接的索引值<61
					if (defNum - 4 < index && index < defNum + 1) {
						//index+3 > length 
						if (index + 3 > spanText.length()) {
							spanText = buildLinkText(spanText.subSequence(0,spanText.length()));
						} else {
							spanText = buildLinkText(spanText.subSequence(0,index + 3));
						}
						//61>length 
					} else if (defNum + 1 > spanText.length()) {
						spanText = buildLinkText(spanText.subSequence(0, spanText.length()));
						// 最后链接的索引值不在 56~61 之间
					} else {
						spanText = buildLinkText(spanText.subSequence(0, defNum + 1));
					}
				} else if (defNum < spanText.length()) {
					spanText = buildLinkText(spanText.subSequence(0, defNum + 1));
				}
			}
			// setText runs buildLinkText again; prefixes do not match the patterns, so the spans
			// carried by spanText are copied through.
			this.setText(spanText);
			this.setMovementMethod(ClickableMovementMethod.getSingleton());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
