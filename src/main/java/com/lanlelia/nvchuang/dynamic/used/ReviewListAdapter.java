/*
 * List adapter for the comments on a dynamic, keeping at most one row per reviewId. prependReviews
 * and addReviews merge new pages at the head or the tail, and removeReviewById deletes a comment.
 * getView shows the author's avatar, name and formatted time. Plain comments (type "0") show their
 * text, and replies get a "reply @name" prefix. parseLinks turns web addresses and long digit runs
 * into styled clickable spans, where a digit run opens the dialer. Taps and long presses are not
 * handled here: they are posted to the caller's Handler with the ReviewModel attached.
 */
package com.lanlelia.nvchuang.dynamic.used;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Loger;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.community.used.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReviewListAdapter extends BaseAdapter {
	private Context context;
	private List<ReviewModel> reviews;
	private DisplayImageOptions options;
	/**
	 * Receives what = 1 for a row tap and what = 2 for a long press, with the ReviewModel in obj.
	 */
	private Handler handler;

	public ReviewListAdapter(Context context, List<ReviewModel> dynamicReviewList, Handler handler) {
		this.context = context;
		this.handler = handler;
		reviews = new ArrayList<ReviewModel>();
		// Duplicate check as in the other adapters: canAdd turning true means the reviewId is
		// already listed, and the stored reviewId must be non-null.
		for (int i = 0; i < dynamicReviewList.size(); i++) {
			int count = reviews.size();
			Boolean canAdd = false;
			for (int j = 0; j < count; j++) {
				String id = reviews.get(j).reviewId;
				if (id.equals(dynamicReviewList.get(i).reviewId)) {
					canAdd = true;
					break;
				}
			}

			if (canAdd == false) {
				reviews.add(dynamicReviewList.get(i));
			}
		}

		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.default_icon)
			.showImageForEmptyUri(R.mipmap.default_icon)
			.showImageOnFail(R.mipmap.default_icon)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new CircleBitmapDisplayer(Color.WHITE, 0)).build();

		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * Each new review goes to index 0 in turn, so the incoming batch ends up reversed at the top.
	 * For example, [x, y] merged into [a] gives [y, x, a].
	 */
	public void prependReviews(List<ReviewModel> dynamicReviewList) {
		for (int i = 0; i < dynamicReviewList.size(); i++) {
			int count = reviews.size();
			Boolean canAdd = false;
			for (int j = 0; j < count; j++) {
				String id = reviews.get(j).reviewId;
				if (id.equals(dynamicReviewList.get(i).reviewId)) {
					canAdd = true;
					break;
				}
			}

			if (canAdd == false) {
				reviews.add(0, dynamicReviewList.get(i));
			}
		}

		notifyDataSetChanged();
	}

	public void addReviews(List<ReviewModel> dynamicReviewList) {
		for (int i = 0; i < dynamicReviewList.size(); i++) {
			int count = reviews.size();
			Boolean canAdd = false;
			for (int j = 0; j < count; j++) {
				String id = reviews.get(j).reviewId;
				if (id.equals(dynamicReviewList.get(i).reviewId)) {
					canAdd = true;
					break;
				}
			}

			if (canAdd == false) {
				reviews.add(dynamicReviewList.get(i));
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Stops right after the removal, so the count read before the loop is never used past the
	 * shortened list.
	 */
	public void removeReviewById(String reviewId) {
		int count = reviews.size();
		for (int i = 0; i < count; i++) {
			String id = reviews.get(i).reviewId;
			if (id.equals(reviewId)) {
				reviews.remove(i);
				break;
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return reviews != null ? reviews.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return reviews.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ReviewViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_dynamic_reciew, null);
			holder = new ReviewViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.dynamic_review_head_imageview);
			holder.name = (TextView) convertView.findViewById(R.id.dynamic_review_name_textview);
			holder.time = (TextView) convertView.findViewById(R.id.dynamic_review_time_textview);
			holder.content = (TextView) convertView.findViewById(R.id.dynamic_review_content_textview);

			convertView.setTag(holder);
		} else {
			holder = (ReviewViewHolder) convertView.getTag();
		}

		// icon
		ReviewModel review = reviews.get(position);
		// trim removes spaces around the avatar URL before loading it. authorIcon must be
		// non-null.
		ImageLoader.getInstance().displayImage(
			review.authorIcon
				.toString().trim(),
			holder.avatar,
			options);
		holder.avatar.setTag(position);

		holder.name.setText(review.authorName);
		
		holder.time.setText(TimeUtil.formatTime(review.addTime));
		if (review.type.equals("0")) {
			holder.content.setText(parseLinks(review.content, holder.content, review.replyId));
		} else {
			String content = context.getResources().getString(R.string.reply_text).toString().trim()
				+ "\t<a href='script://Action/UserFriendsApply'>@"
				+ review.replyName + "</a>:\t"
				+ review.content;
			holder.content.setText(parseLinks(content, holder.content, review.replyId));
		}
		// Stores the bound position so the long-press listener can find which review this recycled
		// view shows.
		holder.content.setTag(position);
		
		// The empty listener makes the avatar clickable, so it takes its own taps and they do not
		// reach the row's click listener.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReviewModel review = reviews.get(position);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = review;
				handler.sendMessage(msg);
			}
		});
		
		holder.content.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// v is the content TextView itself, so findViewById returns v, and its tag holds
				// the position set at bind time.
				int viewTag = (Integer) ((TextView)v.findViewById(R.id.dynamic_review_content_textview)).getTag();
				ReviewModel review = reviews.get(viewTag);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = review;
				handler.sendMessage(msg);
				// Returning true consumes the long press, so the row's own long-click listener
				// does not fire as well.
				return true;
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ReviewModel review = reviews.get(position);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = review;
				handler.sendMessage(msg);
				return true;
			}
		});

		return convertView;
	}
	
	//解析html文本中的url
	private SpannableStringBuilder parseLinks(String srcHtml, TextView view, String replyText){
		SpannableStringBuilder spb = null;

		String html = srcHtml;
		String regex = "((http|ftp|https)://[^\\u4e00-\\u9fa5\\s,()\\,\\(\\)]*)|(\\d{7,18})";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(html);

		List<String> mList = new LinkedList<String>();
		StringBuilder sb = new StringBuilder();
		int last = 0;

		// Copies the text between matches unchanged and wraps each match at its own position. A
		// URL is consumed whole, so digits inside it are never wrapped a second time.
		while (matcher.find()) {

			// The matcher scans the original text, and each match is wrapped at its own position,
			// so tags inserted for earlier matches are never rewritten.
			sb.append(html, last, matcher.start()).append("<a href=\"" + matcher.group() + "\">" + matcher.group()+ "</a>");
			last = matcher.end();
			mList.add(matcher.group());
		}
		html = sb.append(html.substring(last)).toString();

		// Sets the text on the view as a side effect and then reads the parsed spans back. The
		// caller sets the returned builder on the same view again.
		view.setText(Html.fromHtml(html));
		view.setMovementMethod(LinkMovementMethod.getInstance()); 

		CharSequence text = view.getText();
		// If the view's text is not Spannable, spb stays null and null is returned.
		if(text instanceof Spannable){
			int end = text.length();
			Spannable sp = (Spannable) view.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			spb = new SpannableStringBuilder(text);   
			// Removes every span that fromHtml produced, including bold or other styling, so only
			// the LinkSpans added below survive.
			spb.clearSpans();//should clear old spans
			for(URLSpan url : urls){
				LinkSpan myURLSpan = new LinkSpan(context, url.getURL(), replyText);

				spb.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}
		return spb;
	}
	
	private static class LinkSpan extends ClickableSpan {
		 
        private String url;
        private String replyText;
        private Context context;
       
        public LinkSpan(Context ctx, String url, String replyText) {
            this.url = url;
            this.replyText = replyText;
            this.context = ctx;
        }
       
        @Override
        public void onClick(View widget) {
        	Loger.log("mUrl===", url);
            if (!url.equals("script://Action/UserFriendsApply")) {
				if (StringUtils.isPhoneNumber(url)) {
	            	// ACTION_DIAL only fills in the number, and the user still has to place the
	            	// call. NEW_TASK is set because the context may not be an Activity.
	            	Intent callIntent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+url));
	            	callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	context.startActivity(callIntent);
	            }else if(StringUtils.isUrl(url)){
	            }
			}
        }
       
        @Override
        public void updateDrawState(TextPaint ds) {
            //这里可以修改掉原来的下划线和颜色
            ds.setColor(Color.parseColor("#53a9e2"));
            // Every link, the @name anchor included, is drawn in the same blue with no underline.
            ds.setUnderlineText(false);
        }
        
    }

	static class ReviewViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}
}
