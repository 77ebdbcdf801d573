/*
 * Callback that receives the selected item's index.
 */
package com.lanlelia.nvchuang.common;

public interface LoopListener {
    void onItemSelected(int index);
}
