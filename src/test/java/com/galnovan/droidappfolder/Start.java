/*
 * Launches the app under Robolectric and prints its first screens to standard output. The launcher
 * activity is found the way Android finds it, through the package's launch intent, and created
 * with setup(). A folder widget is then placed through the shadow widget manager, and printTexts
 * walks each view tree, printing every visible, non-empty text.
 */
package com.galnovan.droidappfolder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app in Robolectric, its host here: opens the launcher activity, places one folder
 * widget on the home screen and prints what both show. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // Loading the class named in the launch intent avoids naming any launcher activity here.
        Activity launcher = Robolectric.buildActivity(Class.forName(launchIntent.getComponent()
                .getClassName()).asSubclass(Activity.class), launchIntent).setup().get();
        System.out.println("Launcher screen: " + launcher.getTitle());
        printTexts(launcher.getWindow().getDecorView());

        ShadowAppWidgetManager homeScreen = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = homeScreen.createWidget(DroidAppFolderWidget.class, R.layout.widget);
        System.out.println("Folder widget " + widgetId + ":");
        printTexts(homeScreen.getViewFor(widgetId));
    }

    private static void printTexts(View view) {
        // A hidden view hides its subtree, so nothing under it prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView is printed as a leaf; only ViewGroups are descended into.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
