/*
 * Holds one lesson in a course's lesson list: server-sent string fields plus three booleans that
 * track playback state. The booleans start false and change only through their setters. A list
 * screen can use them to mark which row is playing and whether its audio or video is on.
 */
package com.lanlelia.nvchuang.model;

public class NvChuangCourseDetailListModel {
    private String id;
    private String title;
    private String have_video;
    private String have_audio;
    private String have_text;
    private String is_free;
    private String play_num;
    private String duration;
    private String create_time;
    private String timestr;

    /**
     * isPlaying, isAudioOn and isVideoOn are separate flags, and no setter clears the others. A
     * caller that moves playback to another row must reset the old row's flags itself.
     */
    private boolean isPlaying; // 是否在播放当前条目
    private boolean isAudioOn;
    private boolean isVideoOn;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isAudioOn() {
        return isAudioOn;
    }

    public void setAudioOn(boolean audioOn) {
        isAudioOn = audioOn;
    }

    public boolean isVideoOn() {
        return isVideoOn;
    }

    public void setVideoOn(boolean videoOn) {
        isVideoOn = videoOn;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getHaveVideo() {
        return have_video;
    }

    public String getHaveAudio() {
        return have_audio;
    }

    public String getIsFree() {
        return is_free;
    }

    public String getTimestr() {
        return timestr;
    }
}
