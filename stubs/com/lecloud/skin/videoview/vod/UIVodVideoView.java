// Stand-in for the LeCloud video player SDK's on-demand player view
// (com.lecloud.skin.videoview.vod.UIVodVideoView). There is no LeCloud player core here, so it
// is a plain renderer: it takes the video's ids from setDataSource, shows them as its frame,
// reports the player's "prepared" event (208) to its listener on the main thread, and keeps the
// playing state that onStart, onPause, onResume and stopAndRelease change.
package com.lecloud.skin.videoview.vod;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;

import java.util.LinkedHashMap;

public class UIVodVideoView extends RelativeLayout implements IMediaDataVideoView {

	/** The event a player reports once its source is prepared. */
	private static final int PLAY_PREPARED = 208;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final TextView frame;

	private VideoViewListener listener;

	private Bundle source;

	private boolean playing;

	/** Playing when the screen paused it, so onResume goes on. */
	private boolean resumeOnResume;

	private String rate = "";

	public UIVodVideoView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		frame = new TextView(context);
		frame.setTextColor(Color.WHITE);
		frame.setGravity(Gravity.CENTER);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setVideoViewListener(VideoViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setDataSource(Bundle bundle) {
		stopAndRelease();
		source = new Bundle(bundle);
		frame.setText(source.getString("uuid", "") + "/" + source.getString("vuid", ""));
		final Bundle prepared = new Bundle(source);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null || source == null) {
					return;
				}
				LinkedHashMap<String, String> rates = new LinkedHashMap<String, String>();
				rates.put("hd", "高清");
				rate = listener.onGetVideoRateList(rates);
				prepared.putString("rate", rate);
				listener.onStateResult(PLAY_PREPARED, prepared);
			}
		});
	}

	@Override
	public void onStart() {
		playing = source != null;
	}

	@Override
	public void onResume() {
		if (resumeOnResume) {
			resumeOnResume = false;
			onStart();
		}
	}

	@Override
	public void onPause() {
		resumeOnResume = playing;
		playing = false;
	}

	@Override
	public void onDestroy() {
		stopAndRelease();
		listener = null;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		requestLayout();
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void stopAndRelease() {
		playing = false;
		resumeOnResume = false;
		source = null;
		frame.setText("");
	}
}
