/*
 * Hosts a FragmentTabHost from tabs_act that puts tab content into realtabcontent. onCreate sets
 * the host up and only then calls the subclass's initTabs, so tabHost is ready when addTab runs. A
 * tab added without a fragment class is recorded by its tag in actionTabs. The nested TabsHost
 * reads that list from the activity to run such tabs as actions instead of switching to them.
 * currentTab follows the selected index through onTabChanged.
 */
package com.dalsabex.laundry.client.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import com.dalsabex.laundry.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs at the bottom, each showing its fragment. Subclasses add their tabs in initTabs.
 */
public abstract class TabsActivity extends BaseActivity implements TabHost.OnTabChangeListener {

    protected FragmentTabHost tabHost;
    protected int currentTab;
    /**
     * Tags of tabs that have no fragment class. contains scans this list in order, and a tag added
     * twice is kept twice.
     */
    private List<String> actionTabs = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_act);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Registered before initTabs, so the listener is in place for every tab that initTabs
        // adds.
        tabHost.setOnTabChangedListener(this);
        initTabs();
    }

    protected abstract void initTabs();

    protected void addTab(View indicator, Class<?> clss, Bundle args) {
        // The class name becomes the tab tag, so two tabs of the same fragment class share one
        // tag.
        addLabeledTab(indicator, clss, clss.getName(), args);
    }

    /**
     * With no fragment class the tab only acts: see TabsHost.
     */
    protected void addLabeledTab(View indicator, Class<?> clss, String label, Bundle args) {
        // A null class has no name to use, so the caller's label is the only tag such a tab has.
        if (clss == null) {
            actionTabs.add(label);
        }
        tabHost.addTab(tabHost.newTabSpec(label).setIndicator(indicator), clss, args);
    }

    @Override
    public void onTabChanged(String tabId) {
        // When an action tab is picked, TabsHost calls this while that tab is current, so
        // currentTab briefly holds its index. The switch back then comes through super and sets it
        // again.
        currentTab = tabHost.getCurrentTab();
    }

    /**
     * FragmentTabHost can't show a tab without a fragment: selecting such a tab only runs
     * onTabChanged for it, and the shown tab returns to the one before.
     */
    public static class TabsHost extends FragmentTabHost {
        /**
         * Index of the last tab that showed a fragment; it starts at 0 and action tabs never
         * change it.
         */
        private int shownTab;

        public TabsHost(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onTabChanged(String tabId) {
            // The cast needs the host to be inflated with a TabsActivity as its context; any other
            // context throws ClassCastException.
            TabsActivity activity = (TabsActivity) getContext();
            if (activity.actionTabs.contains(tabId)) {
                activity.onTabChanged(tabId);
                // Selecting the earlier tab runs onTabChanged again with that tab's tag. That call
                // takes the else branch, so the fragment and the listener follow the restored tab.
                setCurrentTab(shownTab);
            } else {
                // Recorded before super so that a later action tab has this index to return to.
                shownTab = getCurrentTab();
                super.onTabChanged(tabId);
            }
        }
    }
}
