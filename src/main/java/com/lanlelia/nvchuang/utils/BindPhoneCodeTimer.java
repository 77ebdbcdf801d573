/*
 * Countdown for the bind-phone verification-code button. While it runs, each tick disables the
 * activity's code button and relabels it with the get-code text plus the remaining seconds. On
 * finish it restores "(60s)" in white and re-enables the button. setActivity must be called before
 * start, because both callbacks dereference the activity; remainingSeconds mirrors the last label
 * for getSeconds.
 */
package com.lanlelia.nvchuang.utils;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.set.BindPhoneActivity;

/**
 * 功能：绑定手机的获取验证码计时器
 */
public class BindPhoneCodeTimer extends CountDownTimer {
	private BindPhoneActivity activity;
	private SpannableString text = null;
	/**
	 * Starts at 60 so getSeconds reports a full count before the first tick.
	 */
	private int remainingSeconds = 60;

	public void setActivity(BindPhoneActivity activity) {
		this.activity = activity;
	}

	public BindPhoneCodeTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		text = new SpannableString(activity.getResources()
				.getString(R.string.get_code) + "(60s)");
		text.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
				R.color.white)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		activity.getCodeButton().setText(text);
		activity.getCodeButton().setEnabled(true);
		setRemainingSeconds(60);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.getCodeButton().setEnabled(false);
		// Integer division truncates: 59,400 ms left gives 59, shown as "(59s)".
		int seconds = (int) (millisUntilFinished / 1000);
		setRemainingSeconds(seconds);
		text = new SpannableString(activity.getResources().getString(
				R.string.get_code) + "(" + seconds + "s)");
		// Whatever the digit count, the whole label gets my_info_text_color.
		if (seconds > 99) {
			text.setSpan(
					new ForegroundColorSpan(activity.getResources().getColor(
							R.color.my_info_text_color)), 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (seconds > 9 && seconds < 100) {
			text.setSpan(
					new ForegroundColorSpan(activity.getResources().getColor(
							R.color.my_info_text_color)), 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			text.setSpan(
					new ForegroundColorSpan(activity.getResources().getColor(
							R.color.my_info_text_color)), 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		activity.getCodeButton().setText(text);
	}

	/**
	 * 获得剩余时间
	 */
	public int getSeconds() {
		return remainingSeconds;
	}

	public void setRemainingSeconds(int remainingSeconds) {
		this.remainingSeconds = remainingSeconds;
	}
}
