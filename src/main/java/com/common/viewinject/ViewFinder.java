/*
 * Holds one source, set by whichever constructor was used, and resolves lookups against it. Views
 * come from a View or an Activity; preferences come from a PreferenceGroup or a
 * PreferenceActivity. A finder built on a PreferenceGroup finds no views, and one built on a View
 * finds no preferences.
 */
package com.common.viewinject;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;

/**
 * Finds views and preferences in a view, an activity or a preference group.
 */
public class ViewFinder {

    private View view;
    private Activity activity;
    private PreferenceGroup preferenceGroup;

    public ViewFinder(View view) {
        this.view = view;
    }

    public ViewFinder(Activity activity) {
        this.activity = activity;
    }

    public ViewFinder(PreferenceGroup preferenceGroup) {
        this.preferenceGroup = preferenceGroup;
    }

    public View findViewById(int id) {
        if (view != null) {
            return view.findViewById(id);
        }
        // A View source is checked first; with neither a View nor an Activity, the lookup returns
        // null.
        return activity == null ? null : activity.findViewById(id);
    }

    /**
     * With a parentId other than 0 the view is looked up inside that parent.
     */
    public View findViewById(int id, int parentId) {
        // If parentId is set but that parent isn't found, the search falls back to the whole
        // source instead of returning null.
        View parent = parentId == 0 ? null : findViewById(parentId);
        return parent == null ? findViewById(id) : parent.findViewById(id);
    }

    public Preference findPreference(CharSequence key) {
        if (preferenceGroup != null) {
            return preferenceGroup.findPreference(key);
        }
        return activity instanceof PreferenceActivity ? ((PreferenceActivity) activity).findPreference(key) : null;
    }

    public Context getContext() {
        if (view != null) {
            return view.getContext();
        }
        // A finder built on a PreferenceGroup takes its context from the group.
        return activity != null ? activity : preferenceGroup.getContext();
    }
}
