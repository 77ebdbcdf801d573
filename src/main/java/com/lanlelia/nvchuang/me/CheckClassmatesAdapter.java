/*
 * Binds a list of classmate records to review rows and forwards each row's button press to the
 * Handler given at construction. setClassmates supplies the list and redraws, and getView fills
 * each recycled row with the name, the company and job, one text line per school entry, and a
 * button whose look follows the record's review status. The static selectedPosition, shared by
 * every instance, switches the chosen row from button to progress bar and locks the pending
 * buttons of all rows while it is not -1. getView records each row's progress bar by position so
 * that the click message can carry it along with the button.
 */
package com.lanlelia.nvchuang.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.community.used.JoinBtnAndProgressBarModel;
import com.lanlelia.nvchuang.model.CheckClassmatesModel;
import com.lanlelia.nvchuang.model.CheckSchoolModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class CheckClassmatesAdapter extends BaseAdapter {
	
	/**
	 * -1 means no row is selected; any other value is a list position set from outside this class.
	 * While it holds, getView shows that row's progress bar and disables every pending review
	 * button.
	 */
	public static int selectedPosition = -1;
	
	private Context context;
	private Handler handler;
	private DisplayImageOptions displayOptions;
	
	private List<CheckClassmatesModel> classmates;
	
	/**
	 * Maps a list position to the ProgressBar last bound for it. Because rows are recycled, an
	 * entry is overwritten each time its position is redrawn.
	 */
	private Map<Integer, Object> progressBars = new HashMap<Integer, Object>();
	
	public CheckClassmatesAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		
		// Circular display with the default icon for empty or failed image URIs, cached in memory
		// and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Integer.valueOf(-1), 0))
				.build();
	}
	
	@Override
	public int getCount() {
		return classmates == null ? 0 : classmates.size();
	}
	
	/**
	 * Stores the given list reference as is and redraws; a null list makes getCount return 0.
	 */
	public void setClassmates(List<CheckClassmatesModel> classmates) {
		this.classmates = classmates;
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the record; getItemId
		// gives 0 for every row.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			view = (convertView == null) ? view = View.inflate(context, R.layout.check_classmates_item, null) : convertView;
			TextView check_classmates_item_name_tv = ViewHolder.get(view, R.id.check_classmates_item_name_tv);
			TextView check_classmates_item_company_tv = ViewHolder.get(view, R.id.check_classmates_item_company_tv);
			TextView check_classmates_item_job_tv = ViewHolder.get(view, R.id.check_classmates_item_job_tv);
			LinearLayout check_classmates_item_edu_ll = ViewHolder.get(view, R.id.check_classmates_item_edu_ll);
			Button check_classmates_item_btn = ViewHolder.get(view, R.id.check_classmates_item_btn);
			ProgressBar check_classmates_item_progress = ViewHolder.get(view, R.id.check_classmates_item_progress);
			
			// No selection, or a different selected row, shows the button; only the selected row
			// swaps it for the progress bar. Both views are set every time because a recycled row
			// may still carry the other state.
			if (selectedPosition != -1) {
				if (selectedPosition == position) {
					check_classmates_item_btn.setVisibility(View.GONE);
					check_classmates_item_progress.setVisibility(View.VISIBLE);
				} else {
					check_classmates_item_btn.setVisibility(View.VISIBLE);
					check_classmates_item_progress.setVisibility(View.GONE);
				}
			} else {
				check_classmates_item_btn.setVisibility(View.VISIBLE);
				check_classmates_item_progress.setVisibility(View.GONE);
			}
			
			// Stored before the record is bound so the click listener below can fetch the bar for
			// this position.
			progressBars.put(position, check_classmates_item_progress);
			
			CheckClassmatesModel oneClassmate = classmates.get(position);
			// Both company and job empty hides the line; an empty company shows the job alone;
			// otherwise the two are joined by two spaces, so company "X" with job "Y" gives "X
			// Y", and company "X" with an empty job gives "X" followed by two spaces.
			if ("".equals(oneClassmate.getCompany()) && "".equals(oneClassmate.getJob())) {
				check_classmates_item_company_tv.setVisibility(View.GONE);
			} else {
				check_classmates_item_company_tv.setVisibility(View.VISIBLE);
				if ("".equals(oneClassmate.getCompany())) {
					check_classmates_item_company_tv.setText(oneClassmate.getJob());
				} else {
					check_classmates_item_company_tv.setText(oneClassmate.getCompany() + "  " + oneClassmate.getJob());
				}
			}
			check_classmates_item_name_tv.setText(oneClassmate.getRealName());
			// Cleared first because a recycled row still holds the school lines of the item it
			// showed before.
			check_classmates_item_edu_ll.removeAllViews();
			// Each school entry becomes one TextView. Non-empty school and department names carry
			// a two-space separator and the class name none, so "S", "" and "C" give "S  C". An
			// entry with all three parts empty still adds an empty line.
			for (CheckSchoolModel schoolModel : oneClassmate.getSchool()) {
				String schoolName = "";
				String departmentName = "";
				String className = "";
				if (!"".equals(schoolModel.getSchoolName())) {
					schoolName = schoolModel.getSchoolName() + "  ";
				}
				if (!"".equals(schoolModel.getDepartmentName())) {
					departmentName = schoolModel.getDepartmentName() + "  ";
				}
				if (!"".equals(schoolModel.getClassName())) {
					className = schoolModel.getClassName();
				}
				TextView check_classmates_item_edu_tv = new TextView(context);
				check_classmates_item_edu_tv.setText(schoolName + departmentName + className);
				check_classmates_item_edu_ll.addView(check_classmates_item_edu_tv);
			}
			
			//按钮背景 0:正在审核 1:已通过 2:已拒绝
			if ("0".equals(oneClassmate.getExamineUser())) {//显示审核
				// A pending review button is clickable only while selectedPosition is -1, so no
				// row can be pressed while any row is marked selected.
				if (selectedPosition != -1) {
					check_classmates_item_btn.setEnabled(false);
					check_classmates_item_btn.setClickable(false);
				} else {
					check_classmates_item_btn.setEnabled(true);
					check_classmates_item_btn.setClickable(true);
				}
				check_classmates_item_btn.setBackgroundResource(R.drawable.round_button_selector);
				check_classmates_item_btn.setText("审核");
				check_classmates_item_btn.setTextColor(Color.parseColor("#ffffff"));
			} else if ("1".equals(oneClassmate.getExamineUser())) {//显示已通过
				// The passed and rejected states disable the button and make its background fully
				// transparent, leaving only the coloured label.
				check_classmates_item_btn.setEnabled(false);
				check_classmates_item_btn.setClickable(false);
				check_classmates_item_btn.setBackgroundColor(Color.parseColor("#00000000"));
				check_classmates_item_btn.setText("已通过");
				check_classmates_item_btn.setTextColor(Color.parseColor("#a9a9a9"));
			} else if ("2".equals(oneClassmate.getExamineUser())) {//显示已拒绝
				check_classmates_item_btn.setEnabled(false);
				check_classmates_item_btn.setClickable(false);
				check_classmates_item_btn.setBackgroundColor(Color.parseColor("#00000000"));
				check_classmates_item_btn.setText("已拒绝");
				check_classmates_item_btn.setTextColor(Color.parseColor("#d03030"));
			}
			
			// The listener captures this call's position. The message carries what=0,
			// arg1=position and, under the key "model", the pressed button together with the
			// progress bar recorded for that position.
			check_classmates_item_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = position;
					
					Bundle bundle = new Bundle();
					JoinBtnAndProgressBarModel joinBtnAndProgressBarModel = new JoinBtnAndProgressBarModel();
					joinBtnAndProgressBarModel.setBtn(v);
					joinBtnAndProgressBarModel.setProgressBar(progressBars.get(position));
					bundle.putSerializable("model", joinBtnAndProgressBarModel);
					msg.setData(bundle);
					
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			// Any binding failure is printed, and the view is still returned in whatever state it
			// reached.
			e.printStackTrace();
		}
		return view;
	}
	
}
