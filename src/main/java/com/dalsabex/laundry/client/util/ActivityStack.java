/*
 * Keeps five separate groups of activities in one shared instance so that a whole group can be
 * closed in one call. Callers push an activity into a group, and the matching finish call finishes
 * every activity pushed there, in push order, then empties that group. Each list keeps its
 * activities until its finish method runs, and none of the lists is synchronized.
 */
package com.dalsabex.laundry.client.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    /**
     * The private constructor leaves this field as the only way to reach the groups.
     */
    public static ActivityStack INSTANCE = new ActivityStack();

    private ActivityStack(){}

    private List<Activity> firstStack = new LinkedList<Activity>();
    public void pushFirst(Activity activity){
        firstStack.add(activity);
    }
    /**
     * Only this group skips activities that are already finishing; the other four call finish on
     * every entry, including an activity that was pushed twice.
     */
    public void finishFirst(){
        for (Activity activity : firstStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        firstStack.clear();
    }

    private List<Activity> secondStack = new LinkedList<Activity>();
    public void pushSecond(Activity activity){
        secondStack.add(activity);
    }
    public void finishSecond(){
        for(Activity activity : secondStack)
            activity.finish();
        secondStack.clear();
    }

    private List<Activity> thirdStack = new LinkedList<Activity>();
    public void pushThird(Activity activity){
        thirdStack.add(activity);
    }
    public void finishThird(){
        for(Activity activity : thirdStack)
            activity.finish();
        thirdStack.clear();
    }

    private List<Activity> fourthStack = new LinkedList<Activity>();
    public void pushFourth(Activity activity){
        fourthStack.add(activity);
    }
    public void finishFourth(){
        for(Activity activity : fourthStack)
            activity.finish();
        fourthStack.clear();
    }

    private List<Activity> fifthStack = new LinkedList<Activity>();
    public void pushFifth(Activity activity){
        fifthStack.add(activity);
    }
    public void finishFifth(){
        for (Activity activity: fifthStack){
            activity.finish();
        }
        fifthStack.clear();
    }

}
