package com.lanlelia.nvchuang.model;

/**
 * A member's sign-in state and level in one community, read from the whole signedGet /
 * signedSetV2 reply: result, level (a number), level_name, experience and max_experience (numbers
 * as text), sign_status ("1" = signed in today) and sign_path (a page to open after signing).
 */
public class SignModel {
    private String result;
    private String level;
    private String level_name;
    private String experience;
    private String max_experience;
    private String sign_status;
    private String sign_path;

    public String getResult() {
        return result;
    }

    public String getLevel() {
        return level;
    }

    public String getLevelName() {
        return level_name;
    }

    public String getExperience() {
        return experience;
    }

    public String getExp() {
        return experience;
    }

    public String getMaxExperience() {
        return max_experience;
    }

    public String getTotalExp() {
        return max_experience;
    }

    public String getSignStatus() {
        return sign_status;
    }

    public String getSignPath() {
        return sign_path;
    }
}
