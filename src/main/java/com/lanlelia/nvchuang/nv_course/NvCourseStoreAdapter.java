/*
 * Backs a list of store courses. setData keeps the model list and refreshes, and getView fills one
 * recycled row per model with a 2:1 cover image, teacher and title, play count and a styled price
 * line. Prices arrive as cent strings, are divided by 100 and shown with two decimals, and their
 * spans are placed by offsets computed from the raw string lengths. A row click sends the row
 * position to the Handler passed to the constructor, leaving the reaction to its owner.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.model.NvCourseStoreModel;
import com.lanlelia.nvchuang.utils.ScreenLayoutUtil;

import java.text.DecimalFormat;
import java.util.List;

public class NvCourseStoreAdapter extends BaseAdapter{

    private Context context;
    private DisplayImageOptions imageOptions;
    private List<NvCourseStoreModel> models;
    private String priceText;
    private SpannableString priceSpan;
    private DecimalFormat priceFormat;

    private Handler handler;

    public NvCourseStoreAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        // Every cover shows the default picture while loading, for an empty address and on
        // failure, is cached in memory and on disk, and fades in over 300 ms.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();
        // The image loader is a process-wide singleton, so it is given a default configuration
        // only if nothing has initialised it yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(configuration);
        }

        // Always two decimals and at least one integer digit: 1990 cents / 100 gives "19.90", and
        // 5 / 100 gives "0.05".
        priceFormat = new DecimalFormat("##0.00");
    }

    public void setData(List<NvCourseStoreModel> models) {
        // The list is kept by reference; a null list makes getCount report no rows.
        this.models = models;
        notifyDataSetChanged();
    }

    /**
     * Divides by the screen density and rounds half up through the +0.5 before truncation: 1080 px
     * at density 3.0 gives 360.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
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
    public View getView(final int position, View home_view, ViewGroup parent) {
        // Reuses the holder stored in a recycled row's tag, or inflates a new row and tags it with
        // a fresh holder, so views are bound once per row.
        ViewHolder holder = null;
        try {
            if (home_view != null) {
                holder = (ViewHolder) home_view.getTag();
            } else {
                home_view = View.inflate(context, R.layout.nv_new_course_store_item_view, null);
                holder = new ViewHolder(home_view);
                home_view.setTag(holder);
            }
            final ViewHolder finalHolder = holder;

            NvCourseStoreModel storeModel = models.get(position);
            finalHolder.nvCourseStoreItemPicIv.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ScreenLayoutUtil.getScreenWidth(context),
                            ScreenLayoutUtil.getScreenWidth(context) / 2
                    )
            );
            // The resize query is built from the screen width in dp: at 1080 px and density 3.0
            // the dp width is 360, so w is 720 and h is (360 / 2) * 2 = 360.
            ImageLoader.getInstance().displayImage(
                    storeModel.getCover() +
                            "?imageView2/1/w/" +
                            2 * pxToDp(context, ScreenLayoutUtil.getScreenWidth(context)) +
                            "/h/" +
                            (pxToDp(context, ScreenLayoutUtil.getScreenWidth(context)) / 2) * 2,
                    holder.nvCourseStoreItemPicIv,
                    imageOptions
            );

            finalHolder.nvCourseStoreItemTitleTv.setText(
                    storeModel.getTeacher() + " 《" + storeModel.getTitle() + "》"
            );

            finalHolder.nvCourseStoreItemViewTimesTv.setText(
                    storeModel.getPlayNum() + "人观看"
            );

            // The promotion layout is used only when a promotion price is present, non-empty and
            // not "0"; otherwise the regular price is shown with the member price.
            if (storeModel.getPromotionPrice() != null &&
                    !"".equals(storeModel.getPromotionPrice()) &&
                        !"0".equals(storeModel.getPromotionPrice())) {
                priceText = "￥ " + priceFormat.format(
                                Double.parseDouble(storeModel.getPromotionPrice()) / 100 ) + " (￥ " +
                                    priceFormat.format(
                                            Double.parseDouble(storeModel.getPrice()) / 100) + ")";

                priceSpan = new SpannableString(priceText);

                // Strikes the regular price inside the parentheses. With promotion "990" and price
                // "1990" the text is "￥ 9.90 (￥ 19.90)" and the span runs from 7 + 3 = 10 to 16 -
                // 1 = 15, covering exactly "19.90"; the offsets assume each formatted price is one
                // character longer than its raw cent string.
                priceSpan.setSpan(new StrikethroughSpan(),
                        7 + storeModel.getPromotionPrice().length(),
                        priceText.length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                priceSpan.setSpan(new ForegroundColorSpan(
                                context.getResources().getColor(R.color.nv_color)),
                                0,
                                6 + storeModel.getPrice().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                finalHolder.nvCourseStoreItemPriceTv.setText(priceSpan);

            } else {
                // Only a member price of exactly "0" gives the member-free note; any other value,
                // null included, goes through parseDouble and must be numeric.
                if ("0".equals(storeModel.getMemberPrice())) {
                    priceText = "￥ " + priceFormat.format(
                            Double.parseDouble(storeModel.getPrice()) / 100) + " (会员免费)";
                } else {
                    priceText = "￥ " + priceFormat.format(
                            Double.parseDouble(storeModel.getPrice()) / 100
                    ) + " (会员价：￥ " +
                            priceFormat.format(
                                    Double.parseDouble(storeModel.getMemberPrice()) / 100) + ")";
                }

                priceSpan = new SpannableString(priceText);
                // Colours from 7 + the raw price length up to, but not including, the closing
                // parenthesis.
                priceSpan.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(R.color.nv_color)),
                        7 + storeModel.getPrice().length(),
                        priceText.length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                finalHolder.nvCourseStoreItemPriceTv.setText(priceSpan);
            }

            // The listener is replaced on every bind so a recycled row reports its new position,
            // as arg1 of a message with what 0.
            home_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            // Any failure while binding, such as a non-numeric price or a null list, is only
            // printed, and the row is returned filled as far as it got.
            e.printStackTrace();
        }
        return home_view;
    }

    static class ViewHolder{

        @BindView(R.id.nv_course_store_item_pic_iv)
        ImageView nvCourseStoreItemPicIv;
        @BindView(R.id.nv_course_store_item_title_tv)
        TextView  nvCourseStoreItemTitleTv;
        @BindView(R.id.nv_course_store_item_view_times_tv)
        TextView  nvCourseStoreItemViewTimesTv;
        @BindView(R.id.nv_course_store_item_price_tv)
        TextView  nvCourseStoreItemPriceTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
