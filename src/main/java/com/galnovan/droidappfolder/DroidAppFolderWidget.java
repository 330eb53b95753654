package com.galnovan.droidappfolder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

/**
 * The folder on the home screen: shows the folder's style, name and first apps, and opens
 * FolderContent for its widget id when tapped. A widget without a stored folder gets a new one
 * with the default name and style.
 */
public class DroidAppFolderWidget extends AppWidgetProvider {

    // The views showing the icons of the folder's first apps, in stored order.
    private static final int[] APP_ICON_VIEW_IDS = {R.id.widgetAppIcon1, R.id.widgetAppIcon2,
            R.id.widgetAppIcon3, R.id.widgetAppIcon4};
    /**
     * Icon edge in pixels. One 48 x 48 ARGB_8888 bitmap takes 48 * 48 * 4 = 9216 bytes.
     */
    private static final int APP_ICON_SIZE = 48;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One adapter serves every widget id and is closed after the loop.
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();

        for (int widgetId : appWidgetIds) {
            Cursor folderInfoCursor = dbAdapter.getWidgetGeneralInfo(widgetId);
            // On a widget's first update no folder exists yet. The default folder is stored, then
            // re-read, so the code below always reads the same columns.
            if (folderInfoCursor.getCount() == 0) {
                folderInfoCursor.close();
                dbAdapter.insertWidgetGeneralInfo(widgetId, SystemSettings.getFolderStyle(context),
                        SystemSettings.getDefaultFolderName(context));
                folderInfoCursor = dbAdapter.getWidgetGeneralInfo(widgetId);
            }
            folderInfoCursor.moveToFirst();

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setImageViewResource(R.id.widgetFolderIcon,
                    SystemSettings.FOLDER_STYLE_ARRAY[folderInfoCursor.getInt(2)]);
            views.setTextViewText(R.id.widgetFolderName, folderInfoCursor.getString(3));
            folderInfoCursor.close();

            Cursor appsInfoCursor = dbAdapter.getWidgetAppsInfo(widgetId);
            // Only the first four apps are shown. Slots without an app are hidden.
            for (int viewId : APP_ICON_VIEW_IDS) {
                if (appsInfoCursor.moveToNext()) {
                    // Column 2 of the apps table is the package name.
                    setAppIcon(context, views, viewId, appsInfoCursor.getString(2));
                    views.setViewVisibility(viewId, View.VISIBLE);
                } else {
                    views.setViewVisibility(viewId, View.GONE);
                }
            }
            appsInfoCursor.close();

            Intent intent = new Intent(context, FolderContent.class);
            intent.putExtra(FolderContent.EXTRA_WIDGET_ID, widgetId);
            // The widget id as request code keeps one PendingIntent for each folder.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);

            appWidgetManager.updateAppWidget(widgetId, views);
        }

        dbAdapter.close();
    }

    // Shows the app's launcher icon, or the default icon when the app is removed, as FolderContent
    // does.
    private static void setAppIcon(Context context, RemoteViews views, int viewId,
            String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // This is null for a package with no launcher activity, including an uninstalled one.
        Intent appIntent = packageManager.getLaunchIntentForPackage(packageName);
        try {
            if (appIntent != null) {
                Drawable appIcon = packageManager.getActivityIcon(appIntent);
                // RemoteViews cannot carry a Drawable, so the icon is drawn into a bitmap.
                Bitmap bitmap = Bitmap.createBitmap(APP_ICON_SIZE, APP_ICON_SIZE,
                        Bitmap.Config.ARGB_8888);
                appIcon.setBounds(0, 0, APP_ICON_SIZE, APP_ICON_SIZE);
                appIcon.draw(new Canvas(bitmap));
                views.setImageViewBitmap(viewId, bitmap);
                return;
            }
        } catch (NameNotFoundException e) {
        }
        // Reached when there is no launch intent or when the icon lookup throws
        // NameNotFoundException.
        views.setImageViewResource(viewId, R.drawable.sym_def_app_icon);
    }
}
