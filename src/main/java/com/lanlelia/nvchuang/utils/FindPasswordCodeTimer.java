/*
 * Countdown for the find-password verification-code button, following the same flow as the other
 * code timers. Each tick disables the button and labels it with the get-code text and the
 * remaining seconds. Finishing restores "(60s)" in white and re-enables the button. setActivity
 * must precede start, because both callbacks use the activity.
 */
package com.lanlelia.nvchuang.utils;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.set.FindPasswordActivity;

/**
 * 功能：找回密码的获取验证码计时器
 */
public class FindPasswordCodeTimer extends CountDownTimer {
	private FindPasswordActivity activity;
	private SpannableString text = null;
	/**
	 * Holds the seconds last shown; it is reset to 60 when the countdown ends.
	 */
	private int remainingSeconds = 60;

	public void setActivity(FindPasswordActivity activity) {
		this.activity = activity;
	}

	public FindPasswordCodeTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		this.text = new SpannableString(this.activity.getResources().getString(R.string.get_code) + "(60s)");
		// Flag 33 equals Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, so the span does not grow when text
		// is inserted at its ends.
		this.text.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.white)), 0, this.text.length(),
				33);
		this.activity.getCodeButton().setText(this.text);
		this.activity.getCodeButton().setEnabled(true);
		setRemainingSeconds(60);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		this.activity.getCodeButton().setEnabled(false);
		// Truncating division: 9,999 ms left gives 9, labelled "(9s)".
		int seconds = (int) (millisUntilFinished / 1000L);
		setRemainingSeconds(seconds);
		this.text = new SpannableString(this.activity.getResources().getString(R.string.get_code) + "(" + seconds + "s)");
		// Every path colours the whole label my_info_text_color.
		if (seconds > 99) {
			this.text.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.my_info_text_color)),
					0, this.text.length(), 33);
		} else {
			if ((seconds <= 9) || (seconds >= 100)) {
				this.text.setSpan(
						new ForegroundColorSpan(this.activity.getResources().getColor(R.color.my_info_text_color)), 0,
						this.text.length(), 33);
			} else {
				this.text.setSpan(
						new ForegroundColorSpan(this.activity.getResources().getColor(R.color.my_info_text_color)), 0,
						this.text.length(), 33);
			}
		}
		this.activity.getCodeButton().setText(this.text);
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
