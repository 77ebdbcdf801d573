/*
 * Orders SortModel items by their sort letters, through a raw Comparator that casts both arguments
 * and passes them to compareSortModels, so any other type throws ClassCastException.
 */
package com.lanlelia.nvchuang.community.used;

import com.lanlelia.nvchuang.model.SortModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compare(Object o1, Object o2) {
        SortModel sortModel1 = (SortModel) o1;
        SortModel sortModel2 = (SortModel) o2;
        return compareSortModels(sortModel1, sortModel2);
    }

    /**
     * Both sort letters must be non-null. Examples: "@" against "A" gives -1, "B" against "#"
     * gives -1, "#" against "A" gives 1, and "A" against "C" gives compareTo's negative result.
     */
    public int compareSortModels(SortModel sortModel1, SortModel sortModel2) {
        // "@" 排在最前，"#" 排在最后，其余按字母排序
        if (sortModel1.getSortLetters().equals(sortModel2.getSortLetters())) {
            return 0;
        } else if (sortModel1.getSortLetters().equals("@") || sortModel2.getSortLetters().equals("#")) {
            return -1;
        } else if (sortModel1.getSortLetters().equals("#") || sortModel2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return sortModel1.getSortLetters().compareTo(sortModel2.getSortLetters());
        }
    }
}
