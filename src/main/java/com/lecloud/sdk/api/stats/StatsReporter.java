/*
 * Reports playback events to StatsAgent, which the constructor initializes with the tracking id.
 * createEvent starts an event tagged with the session tag set so far, and reportEvent updates that
 * event and reports "play" or "end" to the agent.
 */
package com.lecloud.sdk.api.stats;

import android.content.Context;

import analytics.tracker.agent.core.StatsAgent;
import analytics.tracker.agent.core.event.StatsEvent;

public final class StatsReporter {

	private final Context context;

	private   StatsEvent event;

	private String sessionTag;

	public StatsReporter(Context context){
		this.context = context;
		StatsAgent.getInstance().init(context,"YOUR_TRACKING_ID" );
	}
	/**
	 * Each call replaces the stored event. A session tag set afterwards does not reach this event
	 * until createEvent runs again.
	 */
	public final StatsEvent createEvent(){
			event=new StatsEvent();
			event.setSessionTag(sessionTag);
			event.setSource("examplevideo");
			event.setAction("init")	;
		return event;
	}

	public final void setSessionTag(String sessionTag){
		this.sessionTag = sessionTag;
	}

	public final void reportEvent(String method, long startTime, long endTime) {
		 // Does nothing until createEvent has been called.
		 if(event==null){
			return;
		 }
        try {
			event.setAction(method);
			event.setStartTime(startTime);
			event.setEndTime(endTime);

			// Only "play" and "end" trigger a report, and any other method only updates the event.
			// Exceptions, including one from a null method, are caught and dropped.
			if (method.equals("play")) {
				StatsAgent.getInstance().reportPlay(context);
			} else if (method.equals("end")) {
				StatsAgent.getInstance().reportEnd(context);
			}
		}catch (Exception e){

		}

	}

}
