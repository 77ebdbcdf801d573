package com.lanlelia.nvchuang.model;

/**
 * 排序实体类: the letter an item is sorted under.
 */
public class SortModel {
    private String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }
}
