/*
 * Stands in for the device and home screen in the tests. installApp registers a launchable app
 * with Robolectric's package manager, placeWidget has the shadow widget manager create a folder
 * widget, and tapWidget clicks the widget and returns the intent it started. openFolder and
 * startNext turn started intents into running activities, while saveApps writes a folder's apps
 * straight through DBAdapter. widgetView drains the main looper before reading, so queued widget
 * updates have been applied.
 */
package com.galnovan.droidappfolder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashMap;

/** The host's part in the tests: installs apps, places widgets and taps them. */
final class Host {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Host() {
    }

    // Installs an app with a launcher activity whose icon is the returned drawable.
    static ColorDrawable installApp(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // The label set here is the app name the package manager reports for this package.
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication()
                .getPackageManager());
        packageManager.installPackage(packageInfo);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter is what lets getLaunchIntentForPackage find this activity.
        packageManager.addIntentFilterForActivity(launcher, filter);
        // The colour comes from the label's hash, so each label gets its own drawable; tests
        // compare it by identity.
        ColorDrawable icon = new ColorDrawable(label.hashCode());
        packageManager.addActivityIcon(launcher, icon);
        return icon;
    }

    static ShadowAppWidgetManager homeScreen() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    static int placeWidget() {
        // Creating the widget runs the provider's update for the new id.
        return homeScreen().createWidget(DroidAppFolderWidget.class, R.layout.widget);
    }

    static <T extends View> T widgetView(int widgetId, int viewId) {
        // Draining the main looper first applies any queued widget updates before the view is
        // read.
        idle();
        return homeScreen().getViewFor(widgetId).findViewById(viewId);
    }

    // Taps the widget and returns the intent it started.
    static Intent tapWidget(int widgetId) {
        homeScreen().getViewFor(widgetId).performClick();
        idle();
        // Activities started by the widget's PendingIntent are recorded on the application, so the
        // started intent is read there.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static ActivityController<FolderContent> openFolder(int widgetId) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(FolderContent.class, tapWidget(widgetId)).setup();
    }

    // Starts the activity that the given one started.
    static <T extends Activity> T startNext(Activity from, Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass,
                shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static void saveApps(int widgetId, String... packageNames) {
        ArrayList<HashMap<String, String>> apps = new ArrayList<HashMap<String, String>>();
        for (String packageName : packageNames) {
            HashMap<String, String> app = new HashMap<String, String>();
            app.put(FolderManage.KEY_APP_PACKAGE_NAME, packageName);
            // The package name is stored as the app name too, which is why the grid label shows
            // the package name in FolderContentTest.
            app.put(FolderManage.KEY_APP_NAME, packageName);
            apps.add(app);
        }
        DBAdapter dbAdapter = new DBAdapter(RuntimeEnvironment.getApplication());
        dbAdapter.open();
        dbAdapter.updateDisplayAppsList(widgetId, apps);
        dbAdapter.close();
    }

    static void idle() {
        // Runs the main looper's queued tasks so posted work is finished.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }
}
