/*
 * Records, for one letter, where its group starts in a list and how many entries it has, both as
 * strings. setStartPos writes the same field as setPosition, and setCount the same field as
 * setCounts, so either name may be used. For example, if letter "B" starts at index 3 with 2
 * entries, position is "3" and counts is "2".
 */
package com.lanlelia.nvchuang.model;

import java.io.Serializable;

public class LetterPosModel implements Serializable {
    private String letter;
    private String position;  // 开始位置
    private String counts; // 每组元素个数
    public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public String getPosition() {
        return position;
    }
    public void setPosition(String position) {
        this.position = position;
    }
    public void setCounts(String counts) {
		this.counts = counts;
	}
	@Override
    public String toString() {
        return "LetterPosModel{" +
                "letter='" + letter + '\'' +
                ", position='" + position + '\'' +
                ", counts='" + counts + '\'' +
                '}';
    }

    // setStartPos is DService's name for the start position, setCount the name both callers use
    // for counts.
    public void setStartPos(String position) {
        this.position = position;
    }

    public void setCount(String counts) {
        this.counts = counts;
    }
}
