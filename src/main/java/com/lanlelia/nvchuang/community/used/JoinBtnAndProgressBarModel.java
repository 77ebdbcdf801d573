/*
 * Pairs two untyped objects, btn and progressBar, behind plain getters and setters; callers must
 * cast them back to their real types after reading.
 */
package com.lanlelia.nvchuang.community.used;

import java.io.Serializable;

public class JoinBtnAndProgressBarModel implements Serializable {

    private Object btn;
    private Object progressBar;

    public Object getBtn() {
        return btn;
    }

    public void setBtn(Object btn) {
        this.btn = btn;
    }

    public Object getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(Object progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public String toString() {
        return "TestModel [btn=" + btn + ", progressBar=" + progressBar + "]";
    }


}
