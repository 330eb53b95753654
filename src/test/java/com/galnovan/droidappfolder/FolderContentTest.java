/*
 * Exercises the folder screen that a widget tap opens: its app grid, the tap on an app, and the
 * more menu with its manage, rename, clear and style actions. Each test places a widget and builds
 * FolderContent from the intent that tapping it started, so the screen shows that widget's stored
 * folder. Most changes made on the screen are checked both there and on the widget view, which
 * shows they reached the database and redrew the widget. The manage tests run AsyncTask work
 * inline and drain the main looper with idle() before asserting.
 */
package com.galnovan.droidappfolder;

import static com.galnovan.droidappfolder.Host.idle;
import static com.galnovan.droidappfolder.Host.installApp;
import static com.galnovan.droidappfolder.Host.openFolder;
import static com.galnovan.droidappfolder.Host.placeWidget;
import static com.galnovan.droidappfolder.Host.saveApps;
import static com.galnovan.droidappfolder.Host.startNext;
import static com.galnovan.droidappfolder.Host.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderContentTest {

    // Taps an app in the folder's grid and returns its view.
    private static View tapGridItem(FolderContent folder, int position) {
        GridView grid = folder.findViewById(R.id.appGridView);
        // Gets the row straight from the adapter, so the test needs no laid-out grid.
        View item = grid.getAdapter().getView(position, null, grid);
        // performItemClick hands this view, position and id to the grid's item click listener.
        grid.performItemClick(item, position, position);
        return item;
    }

    @Test
    public void opensFromWidgetShowsAppsAndStartsTappedApp() {
        Drawable alphaIcon = installApp("com.example.alpha", "Alpha");
        int widgetId = placeWidget();
        // The removed package is saved first, so position 0 is the missing app and position 1 is
        // alpha, as the grid follows save order.
        saveApps(widgetId, "com.example.removed", "com.example.alpha");
        ActivityController<FolderContent> controller = openFolder(widgetId);
        FolderContent folder = controller.get();

        assertEquals("Folder", ((TextView) folder.findViewById(R.id.folderName)).getText().toString());
        // The count of 2 includes the removed app, so a missing app stays listed.
        assertEquals(2, ((GridView) folder.findViewById(R.id.appGridView)).getAdapter().getCount());
        // A removed app shows the default icon and a tap on it does nothing.
        ImageView removedIcon = tapGridItem(folder, 0).findViewById(R.id.appIcon);
        assertEquals(R.drawable.sym_def_app_icon, shadowOf(removedIcon.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(folder).getNextStartedActivity());
        assertFalse(folder.isFinishing());

        View alpha = tapGridItem(folder, 1);
        // assertSame shows the grid shows the very icon object the package manager was given.
        assertSame(alphaIcon, ((ImageView) alpha.findViewById(R.id.appIcon)).getDrawable());
        assertEquals("com.example.alpha", ((TextView) alpha.findViewById(R.id.appName)).getText().toString());
        Intent started = shadowOf(folder).getNextStartedActivity();
        assertEquals("com.example.alpha", started.getComponent().getPackageName());
        // Starting an app also finishes the folder screen.
        assertTrue(folder.isFinishing());

        // The ad banner follows the screen's life cycle.
        controller.pause().stop().destroy();
    }

    @Test
    public void tapOnFolderNameClosesFolder() {
        FolderContent folder = openFolder(placeWidget()).get();
        folder.findViewById(R.id.folderName).performClick();
        assertTrue(folder.isFinishing());
    }

    @Test
    public void moreButtonOpensAndClosesMenu() {
        FolderContent folder = openFolder(placeWidget()).get();
        View menu = folder.findViewById(R.id.folderMenu);
        folder.findViewById(R.id.moreBtn).performClick();
        // The same button shows the menu and, pressed again, hides it.
        assertEquals(View.VISIBLE, menu.getVisibility());
        folder.findViewById(R.id.moreBtn).performClick();
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void manageListsLaunchableAppsAndOkSavesCheckedOnes() {
        // Runs AsyncTask background work on the calling thread instead of an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installApp("com.example.gamma", "Gamma");
        // beta is lower-case yet is expected second, between Alpha and Gamma, so the list is
        // sorted ignoring case.
        installApp("com.example.beta", "beta");
        installApp("com.example.alpha", "Alpha");
        int widgetId = placeWidget();
        saveApps(widgetId, "com.example.beta");
        FolderContent folder = openFolder(widgetId).get();
        folder.findViewById(R.id.moreBtn).performClick();
        folder.findViewById(R.id.manageFolderBtn).performClick();
        // Peeks without consuming, so startNext can still take the same intent; manageIntent is
        // kept to route the result back.
        Intent manageIntent = shadowOf(folder).peekNextStartedActivityForResult().intent;
        FolderManage manage = startNext(folder, FolderManage.class);

        ListView list = manage.findViewById(R.id.installedAppListView);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) ((HashMap<?, ?>) adapter.getItem(i)).get(FolderManage.KEY_APP_NAME));
        }
        // The app under test is listed too, as Droid App Folder, since it has its own launcher
        // activity.
        assertEquals(Arrays.asList("Alpha", "beta", "Droid App Folder", "Gamma"), names);
        // Row 1 is beta, already saved, so it starts checked; row 3 is Gamma, checked here.
        assertTrue(rowCheckBox(list, 1).isChecked());
        assertFalse(rowCheckBox(list, 0).isChecked());
        rowCheckBox(list, 3).setChecked(true);

        manage.findViewById(R.id.okBtn).performClick();
        // A dialog is showing right after OK; idle() then lets the save run to the end and the
        // screen finish.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertTrue(manage.isFinishing());
        // Robolectric does not return results itself, so the manage screen's result code is handed
        // to the folder by hand.
        shadowOf(folder).receiveResult(manageIntent, shadowOf(manage).getResultCode(), null);
        GridView grid = folder.findViewById(R.id.appGridView);
        // The grid now holds beta and Gamma, two apps with Gamma at position 1, and the widget's
        // second icon becomes visible.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Gamma", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.appName)).getText().toString());
        assertEquals(View.VISIBLE, widgetView(widgetId, R.id.widgetAppIcon2).getVisibility());
        assertEquals(View.GONE, folder.findViewById(R.id.folderMenu).getVisibility());
    }

    @Test
    public void manageCancelAndBackSaveNothing() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installApp("com.example.alpha", "Alpha");
        int widgetId = placeWidget();
        FolderContent folder = openFolder(widgetId).get();
        // performClick fires the button's listener even though the menu was not opened first.
        folder.findViewById(R.id.manageFolderBtn).performClick();
        // Both manage screens below are started from this one intent.
        Intent manageIntent = shadowOf(folder).getNextStartedActivity();

        FolderManage cancelled = Robolectric.buildActivity(FolderManage.class, manageIntent).setup().get();
        rowCheckBox(cancelled.findViewById(R.id.installedAppListView), 0).setChecked(true);
        cancelled.findViewById(R.id.cancelBtn).performClick();
        FolderManage backed = Robolectric.buildActivity(FolderManage.class, manageIntent).setup().get();
        rowCheckBox(backed.findViewById(R.id.installedAppListView), 0).setChecked(true);
        backed.onBackPressed();
        idle();

        for (FolderManage manage : new FolderManage[]{cancelled, backed}) {
            assertTrue(manage.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(manage).getResultCode());
        }
        // Reopening the folder reads its apps again; zero apps shows that neither cancel nor back
        // saved the checked row.
        assertEquals(0, ((GridView) openFolder(widgetId).get().findViewById(R.id.appGridView)).getAdapter().getCount());
    }

    @Test
    public void renameOkStoresNewNameAndCancelKeepsOld() {
        int widgetId = placeWidget();
        FolderContent folder = openFolder(widgetId).get();
        TextView title = folder.findViewById(R.id.folderName);

        Dialog dialog = openDialog(folder, R.id.renameFolderBtn);
        EditText nameField = dialog.findViewById(R.id.editFolderNameField);
        // The field starts out holding the current name.
        assertEquals("Folder", nameField.getText().toString());
        nameField.setText("Games");
        dialog.findViewById(R.id.cancelBtn).performClick();
        // Cancel keeps the old title even though new text was typed.
        assertEquals("Folder", title.getText().toString());

        dialog = openDialog(folder, R.id.renameFolderBtn);
        ((EditText) dialog.findViewById(R.id.editFolderNameField)).setText("Games");
        dialog.findViewById(R.id.okBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Games", title.getText().toString());
        // The widget shows the new name as well.
        assertEquals("Games", ((TextView) widgetView(widgetId, R.id.widgetFolderName)).getText().toString());
        assertEquals(View.GONE, folder.findViewById(R.id.folderMenu).getVisibility());
    }

    @Test
    public void clearOkRemovesAppsAndCancelKeepsThem() {
        installApp("com.example.alpha", "Alpha");
        int widgetId = placeWidget();
        saveApps(widgetId, "com.example.alpha");
        FolderContent folder = openFolder(widgetId).get();
        GridView grid = folder.findViewById(R.id.appGridView);

        // Cancel leaves both the grid's app and the widget's first icon.
        openDialog(folder, R.id.clearFolderBtn).findViewById(R.id.cancelBtn).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, widgetView(widgetId, R.id.widgetAppIcon1).getVisibility());

        openDialog(folder, R.id.clearFolderBtn).findViewById(R.id.okBtn).performClick();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.GONE, widgetView(widgetId, R.id.widgetAppIcon1).getVisibility());
    }

    @Test
    public void eachStyleButtonStoresItsStyleAndCancelKeepsIt() {
        int widgetId = placeWidget();
        FolderContent folder = openFolder(widgetId).get();
        int[] styleButtons = {R.id.style_black, R.id.style_red, R.id.style_green, R.id.style_yellow,
                R.id.style_white, R.id.style_brown, R.id.style_blue, R.id.style_orange};
        // Black, the default, goes last so that every press changes the icon.
        for (int i = 1; i <= styleButtons.length; i++) {
            // i runs 1 to 8, so style is 1 to 7 and then 8 % 8 = 0, black; button order matches
            // FOLDER_STYLE_ARRAY indices.
            int style = i % styleButtons.length;
            openDialog(folder, R.id.styleFolderBtn).findViewById(styleButtons[style]).performClick();
            assertEquals(SystemSettings.FOLDER_STYLE_ARRAY[style], widgetIcon(widgetId));
        }
        Dialog dialog = openDialog(folder, R.id.styleFolderBtn);
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertFalse(dialog.isShowing());
        // After cancel the icon stays black, the last style picked in the loop.
        assertEquals(R.drawable.folder_icon_black, widgetIcon(widgetId));
    }

    private static int widgetIcon(int widgetId) {
        ImageView icon = widgetView(widgetId, R.id.widgetFolderIcon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static Dialog openDialog(FolderContent folder, int menuButtonId) {
        folder.findViewById(R.id.moreBtn).performClick();
        folder.findViewById(menuButtonId).performClick();
        // The latest dialog is the one the menu button just opened.
        return ShadowDialog.getLatestDialog();
    }

    private static CheckBox rowCheckBox(ListView list, int position) {
        // Builds this position's row from the adapter and returns its checkbox.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.listAppCheckBox);
    }
}
