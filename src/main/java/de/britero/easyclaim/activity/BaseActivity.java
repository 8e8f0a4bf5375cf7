/*
 * Keeps one static list of the live activities that extend this class. Each activity is added in
 * onCreate and removed in onDestroy, so finishAllInstances can finish all of them at once.
 */
package de.britero.easyclaim.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
    protected static List<Activity> instances;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (instances == null)
            instances = new ArrayList<>();

        instances.add(this);
    }

    @Override
    protected void onDestroy() {
        instances.remove(this);
        super.onDestroy();
    }

    public static void finishAllInstances() {
        for (Activity activity : instances) {
            activity.finish();
        }
    }
}
