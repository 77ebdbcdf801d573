/*
 * Shows a course media item's description in a WebView. onCreateView rebuilds the model from the
 * JSON argument. loadHtml then wraps the model's details text as the body of a minimal UTF-8 HTML
 * page and loads it straight into the view.
 */
package com.lanlelia.nvchuang.nv_course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomWebview;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.model.NvCourseMediaDetailModel;

public class NvCourseInfoFragment extends AnimatedFragment {

    private View rootView;
    @BindView(R.id.nv_course_audio_detail_info_name_tv)
    TextView nvCourseAudioDetailInfoNameTv;
    @BindView(R.id.nv_course_audio_detail_info_web_view)
    CustomWebview nvCourseAudioDetailInfoWebView;
    /**
     * newInstance makes a new fragment and keeps the detail JSON in its arguments. Every view
     * creation parses it again, so each fragment shows its own detail.
     */
    private NvCourseMediaDetailModel detail;
    /**
     * Refers to the fragment most recently made by newInstance; every call replaces it.
     */
    public static NvCourseInfoFragment instance;

    public static NvCourseInfoFragment newInstance(String detailJson) {
        instance = new NvCourseInfoFragment();
        Bundle args = new Bundle();
        args.putString("detail", detailJson);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a second onCreateView on the same fragment reuses it and
        // only binds, parses and loads again.
        if (null == rootView) {
            rootView = View.inflate(getContext(), R.layout.nv_course_info_view, null);
        }
        ButterKnife.bind(this, rootView);
        detail = new com.google.gson.Gson().fromJson(getArguments().getString("detail"), NvCourseMediaDetailModel.class);
        loadHtml();
        return rootView;
    }

    private void loadHtml() {
        // The details text becomes the body markup as it is. The viewport tag lays the page out at
        // the device width with initial scale 1 instead of a wide desktop width.
        String body = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"utf-8\"/>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />\n" +
                "<title></title>\n" +
                "</head>\n" +
                "<body>" +
                detail.getDetails() +
                "</body>\n" +
                "</html>";
        // The encoding argument makes non-ASCII text decode as UTF-8.
        nvCourseAudioDetailInfoWebView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
    }
}
