/*
 * Holds a points score and its intro text as strings, both with getters only. The score stays
 * text, such as "200".
 */
package com.lanlelia.nvchuang.model;

public class MyPointsModel {
    // {"score":"200","intro":""}
    private String score;
    private String intro;

    public String getScore() {
        return score;
    }

    public String getIntro() {
        return intro;
    }

    @Override
    public String toString() {
        return "MyPointsModel [score=" + score + ", intro=" + intro + "]";
    }

}
