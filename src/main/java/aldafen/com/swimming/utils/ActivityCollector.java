/*
 * Static registry of live activities: ActivityDirector adds each one in onCreate and removes it in
 * onDestroy, and finishAll closes every one that is still registered.
 */
package aldafen.com.swimming.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的界面；退出登录时 finishAll 关闭全部。
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Loops over a snapshot, so changes to the list during the loop cannot break iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // Activities already finishing are skipped.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied right away; later onDestroy removals then find nothing to remove.
        activities.clear();
    }
}
