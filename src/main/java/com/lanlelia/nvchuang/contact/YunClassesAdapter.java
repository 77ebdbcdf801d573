/*
 * Lists the classes of one school, each row showing the school icon, the class name and a head
 * count, with the letter view hidden. The icon depends on schoolId: two fixed ids use bundled
 * mipmap images, any other id loads schoolIcon through the image loader, and an empty id shows the
 * defaultpic placeholder. Tapping a row checks the authorisation status kept by MyApplication.
 * Status "0" shows a confirm dialog and goes no further; any other status opens ClassmatesActivity
 * with the class's ids, its name and its is_has value. setClasses supplies the list and school id
 * together and rebinds, while setSchoolIcon does not rebind.
 */
package com.lanlelia.nvchuang.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.community.used.CustomDialog;
import com.lanlelia.nvchuang.responseModel.YunClassesModel;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.List;

@SuppressLint("DefaultLocale")
public class YunClassesAdapter extends BaseAdapter {

    private Context context;
    private DisplayImageOptions displayOptions;
    private List<YunClassesModel> classes;
    private String schoolId;
    private String schoolIcon;
    /**
     * One dialog is built in the constructor and shared by all rows, so every tap by a
     * non-authorised user shows the same instance again.
     */
    private CustomDialog dialog;

    public YunClassesAdapter(Context context) {
        this.context = context;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Integer.valueOf(-1), 0.0F))
                .build();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context)
                    .build();
            ImageLoader.getInstance().init(config);
        }
        // The theme is looked up by resource name at run time; getIdentifier returns 0 when no
        // style of that name exists.
        dialog = new CustomDialog(context, context.getResources().getIdentifier("Theme_dialog", "style", context.getPackageName()));
    }

    @Override
    public int getCount() {
        return classes == null ? 0 : classes.size();
    }

    /**
     * The school id is stored together with the list before the rebind, so every row is bound with
     * the id that belongs to this list.
     */
    public void setClasses(List<YunClassesModel> classes, String schoolId) {
        this.classes = classes;
        this.schoolId = schoolId;
        notifyDataSetChanged();
    }

    /**
     * Stored without a rebind, so it should be set before setClasses to affect the first rows
     * drawn.
     */
    public void setSchoolIcon(String schoolIcon) {
        this.schoolIcon = schoolIcon;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (view == null) {
                view = View.inflate(context, R.layout.yun_classes_item, null);
            }
            LinearLayout itemLL = (LinearLayout) ViewHolder.find(view, R.id.contact_view_item_ll);
            ImageView iconIV = (ImageView) ViewHolder.find(view, R.id.contact_view_item_icon_iv);
            TextView nameTV = (TextView) ViewHolder.find(view, R.id.contact_view_item_name_tv);
            TextView memberCountsTV = (TextView) ViewHolder.find(view, R.id.contact_view_item_member_counts_tv);
            TextView letterTV = (TextView) ViewHolder.find(view, R.id.contact_view_item_letter_tv);
            // Hidden on every bind, so no recycled row shows the letter.
            letterTV.setVisibility(View.GONE);

            final YunClassesModel model = classes.get(position);
            // Trace: "503" or "308" set fixed images. An empty id loads "", so the empty-URI
            // defaultpic shows. Any other id, including null because "".equals(null) is false,
            // uses schoolIcon.
            if (!"".equals(schoolId)) {
                if ("503".equals(schoolId)) {
                    iconIV.setImageResource(R.mipmap.icon_emba);
                } else if ("308".equals(schoolId)) {
                    iconIV.setImageResource(R.mipmap.icon_hmba);
                } else {
                    // A null schoolIcon also passes this test and goes to the loader, which shows
                    // the empty-URI placeholder for a null or empty URI.
                    if (!"".equals(schoolIcon)) {
                        ImageLoader.getInstance().displayImage(schoolIcon, iconIV, displayOptions);
                    } else {
                        ImageLoader.getInstance().displayImage("", iconIV, displayOptions);
                    }
                }
            } else {
                ImageLoader.getInstance().displayImage("", iconIV, displayOptions);
            }
            nameTV.setText(model.getClassName());
            // The head count is followed by a space and a unit suffix.
            memberCountsTV.setText(model.getNumPeople() + " 人");

            itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an exact "0" blocks access; any other status value, including null,
                    // goes on to open the class.
                    if ("0".equals(MyApplication.getAuthStatus())) {
                        dialog.showConfirm("提示", "非认证用户无法查看", "确定", "取消", false);
                        // The dialog cannot be cancelled with the back key, and its confirm button
                        // is set here to close it.
                        dialog.setCancelable(false);
                        dialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, ClassmatesActivity.class);
                        // Ids, class name and is_has all come from the tapped row's record, which
                        // is captured as final.
                        intent.putExtra("school_id", model.getSchoolId());
                        intent.putExtra("class_id", model.getClassId());
                        intent.putExtra("class_name", model.getClassName());
                        intent.putExtra("is_has", model.getIsHas());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
            return view;
        } catch (Exception ee) {
            // Binding failures are logged and the row is returned as it stands.
            ee.printStackTrace();
        }

        return view;
    }

}
