// Stand-in for the LeCloud video player SDK (com.lecloud.sdk.videoview): the player view's
// interface as the course screens drive it.
package com.lecloud.sdk.videoview;

import android.content.res.Configuration;
import android.os.Bundle;

public interface IMediaDataVideoView {

	void setVideoViewListener(VideoViewListener listener);

	/** The video to play: "uuid" (the LeCloud user id) and "vuid" (the video id). */
	void setDataSource(Bundle source);

	void onStart();

	void onResume();

	void onPause();

	void onDestroy();

	void onConfigurationChanged(Configuration config);

	boolean isPlaying();

	void stopAndRelease();
}
