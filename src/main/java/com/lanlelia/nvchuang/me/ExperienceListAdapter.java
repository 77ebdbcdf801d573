/*
 * Renders education entries followed by work entries in one list, using the same
 * contact_detail_edu_work_layout row for both kinds. Positions below eduList.size() index into
 * eduList, and later positions index into workList after subtracting that size. Clicks are not
 * handled here. Each row posts a Message to the Handler passed to the constructor: what 0 for
 * tapping an entry and what 1 for the add button, with arg1 set to the combined position. Both
 * lists must be given through setData before any rows appear, because getCount stays 0 while
 * either list is null.
 */
package com.lanlelia.nvchuang.me;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.model.EduExpModel;
import com.lanlelia.nvchuang.model.WorkExpModel;

import java.util.List;

public class ExperienceListAdapter extends BaseAdapter {
    private Context context;
    private List<EduExpModel> eduList;
    private List<WorkExpModel> workList;

    /**
     * Receives every click from the rows as a Message, so the owner decides what happens; it can
     * map arg1 to a work index with toWorkIndex.
     */
    private Handler handler;

    public ExperienceListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 设置教育经历、工作经历列表数据
     *
     * @param eduList  教育经历
     * @param workList 工作经历
     */
    public void setData(List<EduExpModel> eduList, List<WorkExpModel> workList) {
        this.eduList = eduList;
        this.workList = workList;

        // The list refreshes only when both lists are non-null. Passing a null list stores it
        // without a refresh, and getCount then reports 0.
        if (eduList != null && workList != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Example: 2 education entries and 3 work entries give 5 rows, at positions 0 and 1 for
        // education and 2 to 4 for work.
        return eduList != null && workList != null ? eduList.size() + workList.size() : 0;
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
    public int getViewTypeCount() {
        // Two view types keep recycled education rows and recycled work rows apart, although both
        // kinds inflate the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives 0 for education rows and 1 for work rows. It reads eduList directly, which works
        // because getCount returns 0 while eduList is null.
        return position < eduList.size() ? 0 : 1;
    }

    /**
     * Turns a combined position into an index into workList; positions in the education range come
     * back unchanged. Example: with 2 education entries, position 3 becomes work index 1, while
     * position 1 stays 1.
     */
    public int toWorkIndex(int index) {
        if (index >= eduList.size())
            return (index - eduList.size());
        else
            return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Any exception while binding is printed, and the row view is still returned in whatever
        // state binding reached.
        try {
            if (view == null)
                view = View.inflate(context, R.layout.contact_detail_edu_work_layout, null);

            LinearLayout typeLayout = ViewHolder.get(view, R.id.edu_work_type_ll);
            TextView typeTv = ViewHolder.get(view, R.id.edu_work_type_tv);
            TextView addTv = ViewHolder.get(view, R.id.edu_work_add_tv);
            LinearLayout mainLayout = ViewHolder.get(view, R.id.edu_work_main_ll);
            TextView nameTv = ViewHolder.get(view, R.id.edu_work_name_tv);
            TextView infoTv = ViewHolder.get(view, R.id.edu_work_info_tv);
            TextView desTv = ViewHolder.get(view, R.id.edu_work_des_tv);
            ImageView arrowIv = ViewHolder.get(view, R.id.edu_work_arrow_iv);
            TextView authTv = ViewHolder.get(view, R.id.edu_work_auth_tv);

            // When both lists are empty, no views are bound, and the row keeps whatever a recycled
            // view last showed.
            if (eduList.size() > 0 || workList.size() > 0) {
                if (position < eduList.size()) {
                    EduExpModel model = eduList.get(position);

                    // Only the first education row shows the section header. Every other row hides
                    // it explicitly, since a recycled row may still have the header visible from
                    // another position.
                    if (position == 0) {
                        typeTv.setText("教育经历");
                        typeLayout.setVisibility(View.VISIBLE);
                    } else
                        typeLayout.setVisibility(View.GONE);

                    if (model.getId() != null) {
                        mainLayout.setVisibility(View.VISIBLE);
                        nameTv.setText(model.getSchoolName());
                        // Each part is added only when it is present. Department and class each
                        // get two trailing spaces, and the year gets 级 and is skipped when it is
                        // "0". Example: department "CS", empty class, year "2010" gives "CS
                        // 2010级".
                        String department = "";
                        String className = "";
                        String year = "";
                        if (model.getDepartmentName() != null && !"".equals(model.getDepartmentName()))
                            department = model.getDepartmentName() + "  ";
                        if (model.getClassName() != null && !"".equals(model.getClassName()))
                            className = model.getClassName() + "  ";
                        if (model.getBeginYear() != null && !"".equals(model.getBeginYear()) && !"0".equals(model.getBeginYear()))
                            year = model.getBeginYear() + "级";
                        infoTv.setText(department + className + year);
                        // The description is hidden when it is null or blank after trimming;
                        // otherwise the untrimmed text is shown.
                        if (model.getDescription() != null) {
                            if ("".equals(model.getDescription().trim()))
                                desTv.setVisibility(View.GONE);
                            else {
                                desTv.setVisibility(View.VISIBLE);
                                desTv.setText(model.getDescription());
                            }
                        } else {
                            desTv.setVisibility(View.GONE);
                        }
                        // Entries marked "1" disable the body, show the authentication label and
                        // hide the arrow. The other branch resets all three, so a recycled row
                        // does not keep the authenticated look.
                        if (model.getIsAuthenticate() != null && "1".equals(model.getIsAuthenticate())) {
                            mainLayout.setEnabled(false);
                            authTv.setVisibility(View.VISIBLE);
                            arrowIv.setVisibility(View.GONE);
                        } else {
                            mainLayout.setEnabled(true);
                            authTv.setVisibility(View.GONE);
                            arrowIv.setVisibility(View.VISIBLE);
                        }

                        // The listener captures the final position, so arg1 is the combined
                        // position, not an index into eduList. A fresh Message is built for each
                        // click.
                        mainLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message message = new Message();
                                message.what = 0;
                                message.arg1 = position;
                                handler.sendMessage(message);
                            }
                        });
                    } else {
                        // An entry with a null id acts as an empty section: the header is forced
                        // visible and the body is hidden, leaving only the header and the add
                        // button.
                        typeTv.setText("教育经历");
                        typeLayout.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                    }

                    // The add button is wired on every education row, whether or not the entry has
                    // an id.
                    addTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = position;
                            handler.sendMessage(message);
                        }
                    });
                } else {
                    // Work rows always reset to enabled, with no authentication label and with the
                    // arrow shown, because a recycled view may come from an authenticated
                    // education row.
                    mainLayout.setEnabled(true);
                    authTv.setVisibility(View.GONE);
                    arrowIv.setVisibility(View.VISIBLE);

                    // Example: with 2 education entries, position 2 reads workList.get(0), and
                    // that row also gets the work header below.
                    WorkExpModel model = workList.get(position - eduList.size());

                    if (position - eduList.size() == 0) {
                        typeTv.setText("工作经历");
                        typeLayout.setVisibility(View.VISIBLE);
                    } else
                        typeLayout.setVisibility(View.GONE);

                    if (model.getId() != null) {
                        mainLayout.setVisibility(View.VISIBLE);
                        nameTv.setText(model.getCompany());
                        // When a job is present, the text is job, two spaces, begin year, " - ",
                        // end year, for example "Engineer  2012 - 2015". A null job gives an empty
                        // line.
                        String info = model.getJob() == null ? "" : model.getJob() + "  " + model.getBeginYear() + " - " + model.getEndYear();
                        infoTv.setText(info);
                        if (model.getDescription() != null) {
                            if ("".equals(model.getDescription().trim()))
                                desTv.setVisibility(View.GONE);
                            else {
                                desTv.setVisibility(View.VISIBLE);
                                desTv.setText(model.getDescription());
                            }
                        } else {
                            desTv.setVisibility(View.GONE);
                        }
                        desTv.setText(model.getDescription());

                        // arg1 is again the combined position. Subtracting the education count, as
                        // toWorkIndex does, gives the workList index.
                        mainLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message message = new Message();
                                message.what = 0;
                                message.arg1 = position;
                                handler.sendMessage(message);
                            }
                        });
                    } else {
                        typeTv.setText("工作经历");
                        typeLayout.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                    }

                    // The add message for a work row has the same what value as an education row.
                    // Only the range of arg1 tells which section it came from.
                    addTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = position;
                            handler.sendMessage(message);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
