/*
 * Robolectric tests that drive the settings screen through its list, tapping entries and then the
 * dialogs they open. Each choice is checked two ways: by the stored preference, and by a widget or
 * folder created afterwards through the Host helpers. JUnit makes a new test instance per test, so
 * each test gets a freshly set-up activity.
 */
package com.galnovan.droidappfolder;

import static com.galnovan.droidappfolder.Host.idle;
import static com.galnovan.droidappfolder.Host.openFolder;
import static com.galnovan.droidappfolder.Host.placeWidget;
import static com.galnovan.droidappfolder.Host.startNext;
import static com.galnovan.droidappfolder.Host.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {

    private final SystemSettings settings = Robolectric.buildActivity(SystemSettings.class).setup().get();

    // Taps an entry of the settings screen, in the order of res/xml/settings.xml.
    private AlertDialog tapEntry(int position) {
        ListView list = settings.getListView();
        // The clicked view comes from the adapter for that position, and the position also serves
        // as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The dialog opened by the tap is read only after idle(), so it belongs to this tap.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void pickStyle(int styleButtonId, int dialogButton) {
        AlertDialog dialog = tapEntry(0);
        dialog.findViewById(styleButtonId).performClick();
        // Clicking a style button is expected to mark it selected inside the still-open dialog.
        assertTrue(dialog.findViewById(styleButtonId).isSelected());
        dialog.getButton(dialogButton).performClick();
        idle();
    }

    @Test
    public void stylePickedWithOkIsStoredAndTakenByNewWidgets() {
        pickStyle(R.id.style_green, DialogInterface.BUTTON_POSITIVE);
        // The red pick is cancelled with the negative button, so green from the first pick must
        // remain stored.
        pickStyle(R.id.style_red, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(SystemSettings.FOLDER_STYLE_ID_GREEN, SystemSettings.getFolderStyle(settings));
        ImageView icon = widgetView(placeWidget(), R.id.widgetFolderIcon);
        assertEquals(R.drawable.folder_icon_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lightThemeIsUsedByFolderContent() {
        // With no theme chosen yet, an opened folder uses DarkTheme.
        assertEquals(R.style.DarkTheme, (int) shadowOf(openFolder(placeWidget()).get()).callGetThemeResId());
        // Opens the theme entry and picks the second item of its list, which is stored as "1".
        tapEntry(1).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(SystemSettings.PREF_KEY_FOLDER_THEME, null));
        assertEquals(R.style.LightTheme, (int) shadowOf(openFolder(placeWidget()).get()).callGetThemeResId());
    }

    @Test
    public void howToUseEntryOpensHowToUse() {
        tapEntry(2);
        assertFalse(startNext(settings, HowToUse.class).isFinishing());
    }
}
