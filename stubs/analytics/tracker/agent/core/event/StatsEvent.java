// Stand-in for the LeCloud statistics agent's event (analytics.tracker.agent.core.event): one
// playback session's record.
package analytics.tracker.agent.core.event;

public class StatsEvent {

	private String sessionTag;

	private String source;

	private String action;

	private long startTime;

	private long endTime;

	public void setSessionTag(String sessionTag) {
		this.sessionTag = sessionTag;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
