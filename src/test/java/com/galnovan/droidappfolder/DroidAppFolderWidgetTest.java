/*
 * Drives DroidAppFolderWidget through Robolectric's shadow widget host and checks what the
 * rendered widget view shows. Placing a widget stores a default folder, and tests then change it
 * through DBAdapter or save apps via Host before asking for a redraw. Views are read back through
 * Host.widgetView, which drains the main looper first so pending updates have been applied.
 */
package com.galnovan.droidappfolder;

import static com.galnovan.droidappfolder.Host.installApp;
import static com.galnovan.droidappfolder.Host.placeWidget;
import static com.galnovan.droidappfolder.Host.saveApps;
import static com.galnovan.droidappfolder.Host.tapWidget;
import static com.galnovan.droidappfolder.Host.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DroidAppFolderWidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String folderName(int widgetId) {
        return ((TextView) widgetView(widgetId, R.id.widgetFolderName)).getText().toString();
    }

    private static ImageView icon(int widgetId, int viewId) {
        return widgetView(widgetId, viewId);
    }

    // Stores a red folder of the given name.
    private void storeRedFolder(int widgetId, String name) {
        // It only updates rows, so the widget must already be placed; for an id with no folder row
        // both updates change nothing.
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        dbAdapter.changeFolderName(widgetId, name);
        dbAdapter.setFolderStyle(widgetId, SystemSettings.FOLDER_STYLE_ID_RED);
        dbAdapter.close();
    }

    @Test
    public void newWidgetGetsDefaultFolderAndOpensItsOwnFolder() {
        // Stores blue as the chosen style before any widget exists, so the blue icon asserted
        // below shows a new folder takes its style from this setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(SystemSettings.PREF_KEY_FOLDER_STYLE, SystemSettings.FOLDER_STYLE_ID_BLUE).commit();
        int first = placeWidget();
        int second = placeWidget();

        assertEquals("Folder", folderName(second));
        assertEquals(R.drawable.folder_icon_blue,
                shadowOf(icon(second, R.id.widgetFolderIcon).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, icon(second, R.id.widgetAppIcon1).getVisibility());
        // The later widget is tapped first, so each tap must carry its own id; the widget id is
        // the PendingIntent request code, so the two intents don't replace each other.
        for (int widgetId : new int[]{second, first}) {
            Intent opened = tapWidget(widgetId);
            assertEquals(FolderContent.class.getName(), opened.getComponent().getClassName());
            assertEquals(widgetId, opened.getIntExtra(FolderContent.EXTRA_WIDGET_ID, -1));
        }
    }

    @Test
    public void updateShowsStoredStyleNameAndApps() {
        installApp("com.example.alpha", "Alpha");
        int widgetId = placeWidget();
        storeRedFolder(widgetId, "Games");
        // com.example.removed is never installed, so the second slot falls back to the default
        // icon resource while the first gets a drawn bitmap.
        saveApps(widgetId, "com.example.alpha", "com.example.removed");

        Intent update = new Intent(context, DroidAppFolderWidget.class)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        // The update broadcast runs onUpdate for just this id, redrawing from the rows stored
        // above.
        context.sendBroadcast(update);

        assertEquals("Games", folderName(widgetId));
        assertEquals(R.drawable.folder_icon_red,
                shadowOf(icon(widgetId, R.id.widgetFolderIcon).getDrawable()).getCreatedFromResId());
        assertTrue(icon(widgetId, R.id.widgetAppIcon1).getDrawable() instanceof BitmapDrawable);
        assertEquals(R.drawable.sym_def_app_icon,
                shadowOf(icon(widgetId, R.id.widgetAppIcon2).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, icon(widgetId, R.id.widgetAppIcon2).getVisibility());
        // Only two apps are stored, so the third slot and the fourth are hidden.
        assertEquals(View.GONE, icon(widgetId, R.id.widgetAppIcon3).getVisibility());
    }

    @Test
    public void mediaScanFinishedRedrawsStoredWidgets() throws Exception {
        int first = placeWidget();
        int second = placeWidget();
        storeRedFolder(first, "Games");
        storeRedFolder(second, "Tools");

        // The system's broadcast carries a file: uri. Robolectric's sendBroadcast drops the data
        // scheme from manifest filters, so the receiver is resolved as Android resolves it.
        Intent scanned = new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard"));
        ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(scanned, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance())
                .onReceive(context, scanned);

        // Both widgets show their stored names, so the media-scan receiver redrew both of them,
        // not only one.
        assertEquals("Games", folderName(first));
        assertEquals("Tools", folderName(second));
    }
}
