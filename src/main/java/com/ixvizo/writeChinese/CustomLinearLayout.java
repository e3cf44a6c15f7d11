package com.ixvizo.writeChinese;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The "FreeWrite" container: the pad above its button row. It keeps the latest recognized text.
 */
public class CustomLinearLayout extends LinearLayout {
    String result;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public void setResult(String result) {
        this.result = result;
    }
}
