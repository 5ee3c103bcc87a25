/*
 * Wires the shared bar each time the content view is set. onContentChanged runs after every
 * setContentView and gives left_button a listener that finishes the activity. setTitle copies
 * every title into toolbar_title as well as the window title. Layouts without these ids are left
 * untouched.
 */
package com.dalsabex.laundry.client.base;

import android.view.View;
import android.widget.TextView;

import com.dalsabex.laundry.client.R;

/**
 * A screen with the bar of toolbar_layout: left_button closes the screen unless the screen sets
 * its own listener after setContentView, and toolbar_title shows the title.
 */
public class ToolBarActivity extends BaseActivity {

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // This runs inside setContentView, so a listener a subclass sets after that call replaces
        // the finish listener.
        View leftButton = findViewById(R.id.left_button);
        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setToolbarTitle(String title) {
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Looked up on every call; before setContentView it is null and only the window title
        // changes.
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }
}
