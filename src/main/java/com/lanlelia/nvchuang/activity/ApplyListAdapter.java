/*
 * Binds each ApplyModel to a row showing a round head image, the name, a coloured sign-up time and
 * the phone number, plus a detail panel that opens on tap and offers calling and messaging.
 * updateData stores the list reference it is given, so ApplyFragment can append pages or change a
 * row's sign state in that same list and then just notify the adapter. A sign button tap is not
 * handled here: it posts a Message with what 0 and the row index to the Handler passed in by the
 * fragment. Which rows are expanded is kept in expandedItems rather than in the recycled views.
 */
package com.lanlelia.nvchuang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.model.ApplyModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplyListAdapter extends BaseAdapter {
    private Context context;
    private DisplayImageOptions imageOptions;
    private List<ApplyModel> items;
    private Handler handler;
    /**
     * Holds the models whose detail panel is open, so a recycled row view shows the right state.
     * Lookups use ApplyModel's equals and hashCode.
     */
    private Set<ApplyModel> expandedItems = new HashSet<ApplyModel>();
    
    public ApplyListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Head images show the default icon while loading, for an empty URL and on failure. They
        // are cached in memory and on disk, and drawn as circles with a zero-width white border.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_icon)
                .showImageForEmptyUri(R.mipmap.default_icon)
                .showImageOnFail(R.mipmap.default_icon)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Integer.valueOf(Color.WHITE), 0))
                .build();
        // The shared ImageLoader gets a default configuration only if nothing has initialised it
        // yet, because displayImage needs an initialised loader.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(configuration);
        }
    }
    
    public void updateData(List<ApplyModel> items) {
        // The list is kept by reference, not copied, which lets the fragment change rows and call
        // notifyDataSetChanged directly.
        this.items = items;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // Before the first updateData the list is null, and the adapter reports no rows.
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        // Row views are reused when offered, so every view and listener below is set again on each
        // call; otherwise a reused row would keep parts of its previous item.
        if (null == view) {
            view = View.inflate(context, R.layout.apply_item, null);
        }
        
        try {
            ImageView headIv = ViewHolder.get(view, R.id.apply_item_head_iv);
            TextView nameTv = ViewHolder.get(view, R.id.apply_item_name_tv);
            TextView timeTv = ViewHolder.get(view, R.id.apply_item_time_tv);
            final LinearLayout detailLl = ViewHolder.get(view, R.id.apply_item_detail_ll);
            TextView phoneTv = ViewHolder.get(view, R.id.apply_item_phone_tv);
            RelativeLayout callRl = ViewHolder.get(view, R.id.apply_item_call_rl);
            RelativeLayout messageRl = ViewHolder.get(view, R.id.apply_item_message_rl);
            RelativeLayout refuseRl = ViewHolder.get(view, R.id.apply_item_refuse_rl);
            Button signBtn = ViewHolder.get(view, R.id.apply_item_sign_btn);
            
            final ApplyModel item = items.get(i);
            // The panel state is read from expandedItems, not from the reused view, which may have
            // belonged to another item.
            detailLl.setVisibility(expandedItems.contains(item) ? View.VISIBLE : View.GONE);
            ImageLoader.getInstance().displayImage(item.getHeadimgurl() + "?imageView2/1/w/80/h/80", headIv, imageOptions);
            nameTv.setText(item.getName());

            String time = item.getTime() + " 报名";
            SpannableString spannableString = new SpannableString(time);
            // The colour covers everything but the last three characters, which are the space and
            // the two-character suffix. If getTime() gives 16 characters, the text has 19, and
            // indexes 0 to 16 are coloured.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.push)),
                    0, time.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeTv.setText(spannableString);
            
            String phone = "手机：" + item.getPhone();
            SpannableString phoneSS = new SpannableString(phone);
            // The three-character label before the number stays uncoloured. An 11-digit number
            // gives a 14-character string, with indexes 3 to 14 coloured.
            phoneSS.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)),
                    3, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            phoneTv.setText(phoneSS);
            
            // A null or empty flag gives an enabled unsigned button with the round_button_pre
            // background. "1" gives a disabled signed button. Any other value gives an enabled
            // unsigned button with the selector background.
            if (null != item.getIsSign() && !"".equals(item.getIsSign())) {
                if ("1".equals(item.getIsSign())) {
                    signBtn.setEnabled(false);
                    signBtn.setText(context.getResources().getString(R.string.community_sign_already));
                    signBtn.setBackgroundResource(R.drawable.round_button_selector);
                } else {
                    signBtn.setEnabled(true);
                    signBtn.setText(context.getResources().getString(R.string.community_sign_yet));
                    signBtn.setBackgroundResource(R.drawable.round_button_selector);
                }
            } else {
                signBtn.setEnabled(true);
                signBtn.setText(context.getResources().getString(R.string.community_sign_yet));
                signBtn.setBackgroundResource(R.drawable.round_button_pre);
            }
            
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // Toggles the panel and records the choice in expandedItems, so it survives
                    // scrolling and view reuse.
                    if (View.GONE == detailLl.getVisibility()) {
                        expandedItems.add(item);
                        detailLl.setVisibility(View.VISIBLE);
                    } else {
                        expandedItems.remove(item);
                        detailLl.setVisibility(View.GONE);
                    }
                }
            });
            
            callRl.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL only opens the dialer with the number filled in. The number is
                    // read from items at click time, by the index bound to this row.
                    Intent phoneIntent =  new Intent("android.intent.action.DIAL", Uri.parse("tel:" + items.get(i).getPhone()));
                    context.startActivity(phoneIntent);
                }
            });
            
            messageRl.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // SENDTO with an smsto URI opens a messaging app addressed to the row's phone
                    // number.
                    Intent smsIntent =  new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + items.get(i).getPhone()));
                    context.startActivity(smsIntent);
                }
            });
            
            refuseRl.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    
                }
            });
            
            signBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // The fragment's handler receives the row index in arg1 and asks for
                    // confirmation before signing.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = i;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e1) {
            // Any binding error is printed, and the row is returned as far as it was filled in.
            e1.printStackTrace();
        }
        
        return view;
    }

}
