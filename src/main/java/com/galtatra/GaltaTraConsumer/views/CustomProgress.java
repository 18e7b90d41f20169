/*
 * A non-cancelable progress dialog whose title lives in its own layout: the constructor hides the
 * window title, loads the layout and caches the title view. setTitle then writes into that view
 * instead of the window title.
 */
package com.galtatra.GaltaTraConsumer.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.R;

/**
 * A dialog with a spinner and a title, shown while a request runs.
 */
public class CustomProgress extends Dialog {

    private final TextView tvTitle;

    public CustomProgress(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        setCancelable(false);
        tvTitle = (TextView) findViewById(R.id.tv_progress_title);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }
}
