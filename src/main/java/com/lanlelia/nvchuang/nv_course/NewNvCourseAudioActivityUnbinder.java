/*
 * Binds the views of NewNvCourseAudioActivity's layout to its fields and later clears them again.
 * The constructor looks up each id in the given source through Butter Knife's Finder and stores
 * the result straight into the target's fields, so the layout must already be in place when it
 * runs. unbind sets the same fields back to null and drops the target, and may run only once. The
 * lookup list and the clearing list must be changed together, or a field is left bound or never
 * set.
 */
package com.lanlelia.nvchuang.nv_course;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.NvMediaRelativeLayout;
import com.lanlelia.nvchuang.common.tab.SlidingTabLayout;

public class NewNvCourseAudioActivityUnbinder<T extends NewNvCourseAudioActivity> implements Unbinder
{
    /**
     * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
     */
    protected T target;

    /**
     * Each lookup is a required one: a missing id, or a view of another class than the one passed,
     * throws IllegalStateException, and the quoted field text is what appears in that message. A
     * failure partway leaves the fields before it set and those after it untouched.
     */
    public NewNvCourseAudioActivityUnbinder(T target, Finder finder, Object source)
    {
        this.target = target;

        // The only lookup without a class, so this field is filled with a plain View and no cast
        // is checked.
        target.statusViewDisable = finder.findRequiredView(source, R.id.status_view_disable, "field 'statusViewDisable'");
        // The ids left_btn through title_layout_ll are buttons, a text view and the layout holding
        // them.
        target.leftBtn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", Button.class);
        target.leftTextBtn = finder.findRequiredViewAsType(source, R.id.left_text_btn, "field 'leftTextBtn'", Button.class);
        target.middleTv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middleTv'", TextView.class);
        target.rightBtn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", Button.class);
        target.rightTextBtn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'rightTextBtn'", Button.class);
        target.titleLayoutLl = finder.findRequiredViewAsType(source, R.id.title_layout_ll, "field 'titleLayoutLl'", LinearLayout.class);
        // The nv_course_audio_detail ids cover a picture, a start button, a progress bar, a seek
        // bar and two time labels.
        target.nvCourseAudioDetailPicIv = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_pic_iv, "field 'nvCourseAudioDetailPicIv'", ImageView.class);
        target.nvCourseAudioStartBtn = finder.findRequiredViewAsType(source, R.id.nv_course_audio_start_btn, "field 'nvCourseAudioStartBtn'", Button.class);
        target.nvCourseAudioDetailPlayProgressBar = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_play_progress_bar, "field 'nvCourseAudioDetailPlayProgressBar'", ProgressBar.class);
        target.nvCourseAudioDetailCurrTimeTv = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_curr_time_tv, "field 'nvCourseAudioDetailCurrTimeTv'", TextView.class);
        target.nvCourseAudioDetailSeekBar = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_seek_bar, "field 'nvCourseAudioDetailSeekBar'", SeekBar.class);
        target.nvCourseAudioDetailTotalTimeTv = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_total_time_tv, "field 'nvCourseAudioDetailTotalTimeTv'", TextView.class);
        target.nvCourseAudioContainerRl = finder.findRequiredViewAsType(source, R.id.nv_course_audio_container_rl, "field 'nvCourseAudioContainerRl'", RelativeLayout.class);
        // A SlidingTabLayout from the app's common package and the ViewPager vp are bound
        // separately; how they are linked is left to the activity.
        target.nvCourseSlidingTab = finder.findRequiredViewAsType(source, R.id.nv_course_sliding_tab, "field 'nvCourseSlidingTab'", SlidingTabLayout.class);
        target.vp = finder.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
        // The nv_media_toolbar ids hold a comment input, comment, praise and collection counts
        // with their icons and row layouts, a button row and a send button.
        target.nvMediaToolbarSendCommentEt = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_comment_et, "field 'nvMediaToolbarSendCommentEt'", EditText.class);
        target.nvMediaToolbarCommentCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_counts_tv, "field 'nvMediaToolbarCommentCountsTv'", TextView.class);
        target.nvMediaToolbarCommentRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_rl, "field 'nvMediaToolbarCommentRl'", LinearLayout.class);
        target.nvMediaToolbarPraiseIv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_iv, "field 'nvMediaToolbarPraiseIv'", ImageView.class);
        target.nvMediaToolbarPraiseCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_counts_tv, "field 'nvMediaToolbarPraiseCountsTv'", TextView.class);
        target.nvMediaToolbarPraiseRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_rl, "field 'nvMediaToolbarPraiseRl'", LinearLayout.class);
        target.nvMediaToolbarCollectIv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collect_iv, "field 'nvMediaToolbarCollectIv'", ImageView.class);
        target.nvMediaToolbarCollectionCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collection_counts_tv, "field 'nvMediaToolbarCollectionCountsTv'", TextView.class);
        target.nvMediaToolbarCollectRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collect_rl, "field 'nvMediaToolbarCollectRl'", LinearLayout.class);
        target.nvMediaToolbarBtnLl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_btn_ll, "field 'nvMediaToolbarBtnLl'", LinearLayout.class);
        target.nvMediaToolbarSendBtn = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_btn, "field 'nvMediaToolbarSendBtn'", Button.class);
        // Typed as the app's own NvMediaRelativeLayout, so the view under this id must be that
        // class or the cast check fails.
        target.nvCourseAudioMainRl = finder.findRequiredViewAsType(source, R.id.nv_course_audio_main_rl, "field 'nvCourseAudioMainRl'", NvMediaRelativeLayout.class);
        target.nvCourseAudioDetailControlLl = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_control_ll, "field 'nvCourseAudioDetailControlLl'", LinearLayout.class);
        // The two radio buttons and their group are bound as separate fields.
        target.nvCourseTabFirstRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_first_rb, "field 'nvCourseTabFirstRb'", RadioButton.class);
        target.nvCourseTabSecondRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_second_rb, "field 'nvCourseTabSecondRb'", RadioButton.class);
        target.nvCourseTabRg = finder.findRequiredViewAsType(source, R.id.nv_course_tab_rg, "field 'nvCourseTabRg'", RadioGroup.class);
        // The same four loading and failure views are bound in the fragment unbinders of this
        // package.
        target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
        target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
        target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
        target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
        target.nvMediaDetailBackBtn = finder.findRequiredViewAsType(source, R.id.nv_media_detail_back_btn, "field 'nvMediaDetailBackBtn'", Button.class);
    }

    /**
     * Must be called at most once per instance, after the constructor has bound everything.
     */
    @Override
    public void unbind()
    {
        T target = this.target;
        // A second call finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Each field set in the constructor is nulled here, so the target keeps no reference to
        // its old views.
        target.statusViewDisable = null;
        target.leftBtn = null;
        target.leftTextBtn = null;
        target.middleTv = null;
        target.rightBtn = null;
        target.rightTextBtn = null;
        target.titleLayoutLl = null;
        target.nvCourseAudioDetailPicIv = null;
        target.nvCourseAudioStartBtn = null;
        target.nvCourseAudioDetailPlayProgressBar = null;
        target.nvCourseAudioDetailCurrTimeTv = null;
        target.nvCourseAudioDetailSeekBar = null;
        target.nvCourseAudioDetailTotalTimeTv = null;
        target.nvCourseAudioContainerRl = null;
        target.nvCourseSlidingTab = null;
        target.vp = null;
        target.nvMediaToolbarSendCommentEt = null;
        target.nvMediaToolbarCommentCountsTv = null;
        target.nvMediaToolbarCommentRl = null;
        target.nvMediaToolbarPraiseIv = null;
        target.nvMediaToolbarPraiseCountsTv = null;
        target.nvMediaToolbarPraiseRl = null;
        target.nvMediaToolbarCollectIv = null;
        target.nvMediaToolbarCollectionCountsTv = null;
        target.nvMediaToolbarCollectRl = null;
        target.nvMediaToolbarBtnLl = null;
        target.nvMediaToolbarSendBtn = null;
        target.nvCourseAudioMainRl = null;
        target.nvCourseAudioDetailControlLl = null;
        target.nvCourseTabFirstRb = null;
        target.nvCourseTabSecondRb = null;
        target.nvCourseTabRg = null;
        target.loadingLayout = null;
        target.failTxt = null;
        target.reloadTxt = null;
        target.loadingFailLayout = null;
        target.nvMediaDetailBackBtn = null;

        // Dropping the target both releases the activity from this object and arms the check
        // above.
        this.target = null;
    }
}
