/*
 * A lazily created singleton that maps emoji names to drawable resource ids. It uses that map in
 * two ways: to split the names into fixed-size pages for a picker, and to turn emoji names found
 * in text into image spans. buildPages must run before the other methods can find any emoji,
 * because it is the only place the map is filled. Each page holds 20 name slots, padded with empty
 * strings, followed by a delete marker, so every page has 21 entries. Calling buildPages again
 * appends another full set of pages, because emojiPages is never cleared.
 */
package com.lanlelia.nvchuang.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.lanlelia.nvchuang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
	// 表情集合
    public HashMap<String, Integer> emojiMap = new HashMap<String,Integer>();
    // 表情显示集合，对表情做分页处理
    public List<List<String>> emojiPages= new ArrayList<List<String>>();
    private static EmojiManager instance;
    // 表情页的分页大小
 	private int pageSize =  20; 
    
    
    private EmojiManager(){}
    public static EmojiManager getInstance(){
    	if(instance ==null){
    		instance= new EmojiManager();
    	}
    	return instance;
    }
    
    /**
     * 构建分页的表情数据
     */
	public void buildPages() {
		// With only this one entry, totalPage is ceil(1/20.0) = 1, so buildPages produces exactly
		// one page.
		emojiMap.put("icon",R.mipmap.icon);
		
		// 获取总页数
		int totalPage = (int)Math.ceil(emojiMap.size()/(double)pageSize);
		for(int i =0;i< totalPage;i++){
			int startIndex =i * pageSize;
			// This clamps the last page to the map size; for example, with 45 entries the third
			// page spans indices 40 to 45.
			int endIndex =pageSize +startIndex >emojiMap.size()?emojiMap.size():(pageSize +startIndex);
			List<String> emojiNameList  =new ArrayList<String>();
			int index = 0;
			// HashMap iteration order is unspecified, so the order of names on the pages follows
			// the map's internal order, not the order in which they were added.
			for(Map.Entry<String, Integer> entry : emojiMap.entrySet()){
				if(index >= startIndex){
					emojiNameList.add(entry.getKey());
					if(index == endIndex-1){
						break;
					}
				}
				index++;
			}
			
			// 对于每一页，最后一行包含删除键，需要填充空缺
			if(emojiNameList.size()<pageSize){
				for(int k = emojiNameList.size();k < pageSize; k++){
					emojiNameList.add(new String());
				}
			}
			if(emojiNameList.size() == pageSize){
				emojiNameList.add("EMOJI_DELETE_NAME");
			}
			emojiPages.add(emojiNameList);
		}
		
	}
	/**
	 * 
	 * @Description 获取指定表情的ImageSpan
	 * @param context
	 * @param emojiName 表情名称
	 * @return
	 */
	public SpannableString getEmojiSpan(Context context,String emojiName) {
		if(TextUtils.isEmpty(emojiName)){
			return null;
		}
		// Auto-unboxing throws NullPointerException if emojiName is not a key in emojiMap, so
		// callers must pass a known name.
		int rid = emojiMap.get(emojiName);
		Drawable d = context.getResources().getDrawable(rid);
		// The drawable is fixed at 45 by 45 pixels, whatever its own size.
		d.setBounds(0, 0, 45, 45);
		ImageSpan span = new ImageSpan(d);
		
		SpannableString ss =new  SpannableString(emojiName);
		ss.setSpan(span, 0, emojiName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	/**
	 * 
	 * @Description:解析文本信息中的表情部分 转化为本地资源图片
	 * @param context
	 * @param emojiText
	 * @return
	 */
	public SpannableString parseExpressions(Context context,String emojiText) {
		// 需要显示的文本内容
		SpannableString spannableString = new SpannableString(emojiText); 
		
		// 文本表情：[qq]
		Pattern pattern=Pattern.compile("\\[[^\\]]+\\]",Pattern.CASE_INSENSITIVE); 
		try {
			// Any exception is logged, and the spannable string is still returned with whatever
			// spans were set before the failure.
			replaceEmojis(context,spannableString,pattern,0);
			
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}

		return spannableString;
	}
	
	/**
	 * Each call makes a new matcher from the start of the text and skips matches that begin before
	 * startIndex. It spans the first match that names a known emoji, recurses from the end of that
	 * match, and then stops. Bracketed text that is not a known emoji is passed over. For
	 * "[icon]a[icon]", the first call spans 0 to 6 and recurses from 6, and that call spans 7 to
	 * 13. Recursion depth grows with the number of emoji found.
	 */
	private void replaceEmojis(Context context,SpannableString spannableString,Pattern p,int startIndex) {
		Matcher m=p.matcher(spannableString); 

		while (m.find()) {
			//被正则表达式捕获的表情 ，如 [aini] ,[sese]等等
			String emojiName=m.group(); 
			//跳过起始位置之前的匹配
			if(m.start() < startIndex){
				continue;
			}
			Integer resId = emojiMap.get(emojiName);
			if(resId!=null && resId!=0) {             
				ImageSpan span = new ImageSpan(context,resId); 
				spannableString.setSpan(span, m.start(), m.start() + emojiName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
				// No recursion happens when the emoji ends at the last character, because no text
				// remains to scan.
				if(m.start()+ emojiName.length() < spannableString.length()){
					replaceEmojis(context,spannableString,p,m.start()+ emojiName.length());				
				}
				//替换好之后直接退出，递归底层进行替换新的表情
				break;
			}
		}
	}
	
}
