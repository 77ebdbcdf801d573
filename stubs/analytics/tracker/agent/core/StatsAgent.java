// Stand-in for the LeCloud statistics agent (analytics.tracker.agent.core): it counts the plays
// and ends reported for its tracking id and logs them, as there is no statistics server here.
package analytics.tracker.agent.core;

import android.content.Context;
import android.util.Log;

public class StatsAgent {

	private static StatsAgent instance;

	private String trackingId;

	private int plays;

	private int ends;

	public static synchronized StatsAgent getInstance() {
		if (instance == null) {
			instance = new StatsAgent();
		}
		return instance;
	}

	public void init(Context context, String trackingId) {
		this.trackingId = trackingId;
	}

	public void reportPlay(Context context) {
		plays++;
		Log.d("StatsAgent", trackingId + " play #" + plays);
	}

	public void reportEnd(Context context) {
		ends++;
		Log.d("StatsAgent", trackingId + " end #" + ends);
	}
}
