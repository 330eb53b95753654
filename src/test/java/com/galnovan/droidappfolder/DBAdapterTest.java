/*
 * Checks DBAdapter against the Robolectric-hosted database. Each test starts by storing two
 * folders, widget 7 named Games and widget 3 named Tools, and reads results back through column(),
 * which collects one column of a cursor as strings. The tests cover replacing and clearing one
 * folder's apps without touching the other, renaming with its changed-row count, and the order of
 * stored widget ids.
 */
package com.galnovan.droidappfolder;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private final DBAdapter dbAdapter = new DBAdapter(RuntimeEnvironment.getApplication());

    @Before
    public void open() {
        dbAdapter.open();
        dbAdapter.insertWidgetGeneralInfo(7, SystemSettings.FOLDER_STYLE_ID_RED, "Games");
        dbAdapter.insertWidgetGeneralInfo(3, SystemSettings.FOLDER_STYLE_ID_BLACK, "Tools");
    }

    @After
    public void close() {
        dbAdapter.close();
    }

    /**
     * Reads every remaining row and then closes the cursor, so callers pass a fresh cursor and
     * need not close it.
     */
    private static List<String> column(Cursor cursor, int column) {
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(column));
        }
        cursor.close();
        return values;
    }

    @Test
    public void replacingAppsDropsOldOnesAndClearingLeavesOtherFolders() {
        Host.saveApps(7, "com.example.alpha", "com.example.beta");
        Host.saveApps(3, "com.example.gamma");
        // The second save for 7 drops alpha and beta; alpha then comes after delta because the
        // order follows insertion, not name.
        Host.saveApps(7, "com.example.delta", "com.example.alpha");
        assertEquals(List.of("com.example.delta", "com.example.alpha"), column(dbAdapter.getWidgetAppsInfo(7), 2));

        dbAdapter.deleteFolderAppInfo(7);
        assertEquals(List.of(), column(dbAdapter.getWidgetAppsInfo(7), 2));
        assertEquals(List.of("com.example.gamma"), column(dbAdapter.getWidgetAppsInfo(3), 2));
    }

    @Test
    public void renameChangesOneFolderAndUnknownWidgetNone() {
        assertEquals(1, dbAdapter.changeFolderName(3, "Work"));
        // No folder 99 is stored, so the update changes no rows.
        assertEquals(0, dbAdapter.changeFolderName(99, "Work"));
        assertEquals(List.of("Work"), column(dbAdapter.getWidgetGeneralInfo(3), 3));
        assertEquals(List.of("Games"), column(dbAdapter.getWidgetGeneralInfo(7), 3));
    }

    @Test
    public void widgetIdsListStoredFolders() {
        // Stored 7 then 3, so the ids come back in that order; getString reads the integer column
        // as text.
        assertEquals(List.of("7", "3"), column(dbAdapter.getWidgetIds(), 0));
    }
}
