/*
 * Shows the apps stored for one home-screen widget folder as a grid and launches the tapped app,
 * closing itself afterwards. The folder is identified by the widget id passed in the launching
 * intent. DBAdapter rows (column 2 package name, column 3 label) become maps in mFolderAppsList,
 * which a SimpleAdapter binds to grid cells, with icons and launch intents resolved through
 * PackageManager. A sliding menu offers rename, clear, style and manage actions; each one writes
 * through DBAdapter, broadcasts an appwidget update so the widget redraws, and toggles the menu
 * again when its dialog closes. Manage opens FolderManage for a result and reloads the grid only
 * on RESULT_OK.
 */
package com.galnovan.droidappfolder;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles every button in the activity through the single onClick below, matching the clicked view
 * against the stored fields by identity.
 */
public class FolderContent extends Activity implements OnClickListener {

    // Keys for HashMap.
    private static final String KEY_APP_NAME = "key_app_name";
    private static final String KEY_APP_ICON = "key_app_icon";
    private static final String KEY_APP_PACKAGE_NAME = "key_app_package_name";
    /**
     * Holds the launch Intent from getLaunchIntentForPackage, which is null when the package has
     * no launcher activity or is no longer installed; both the icon lookup and the grid click
     * handler catch the resulting NullPointerException.
     */
    private static final String KEY_APP_INTENT = "key_app_intent";

    // Extra keys.
    public static final String EXTRA_WIDGET_ID = "extraWidgetId";

    private ImageButton mMoreBtn;
    private Button mManageFolderBtn;
    private Button mRenameFolderBtn;
    private Button mClearFolderBtn;
    private Button mStyleFolderBtn;

    private GridView mAppGridView;
    private LinearLayout mFolderMenu;
    private TextView mFolderNameTextView;

    private DBAdapter mDbAdapter;
    private PackageManager mPackageManager;
    /**
     * Backs the grid adapter, so list positions equal grid positions; initFolderContent clears and
     * refills this same instance rather than replacing it.
     */
    private ArrayList<HashMap<String, Object>> mFolderAppsList;

    /**
     * Every database read and write and the widget update broadcast are keyed on this id; it is 0
     * when the intent carries no extra.
     */
    private int mWidgetId;

    private static final int ANIMATION_DURATION = 200;
    private static final int REQUEST_CODE_FOLDER_MANAGE = 0;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resource ids turn off the enter transition, matching the exit transition turned off
        // in onPause.
        overridePendingTransition(0, 0);
        // The theme has to be set before setContentView so the inflated layout picks up the
        // folder's chosen theme.
        setTheme(SystemSettings.getFolderTheme(this));
        setContentView(R.layout.folder_content);

        mFolderAppsList = new ArrayList<HashMap<String, Object>>();
        mPackageManager = getPackageManager();
        mWidgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
        // Must exist before initView runs, because initView calls getFolderName, which opens this
        // adapter.
        mDbAdapter = new DBAdapter(FolderContent.this);

        initView();
        initFolderContent();
    }


    // Listen for toggle to hide/display folder menu.
    // Listen for folder name.
    @Override
    public void onClick(View v) {
        if (v == mMoreBtn) {
            toggleMenu();
        } else if (v == mRenameFolderBtn) {
            showRenameFolderDialog();
        } else if (v == mManageFolderBtn) {
            Intent intent = new Intent(this, FolderManage.class);
            intent.putExtra(EXTRA_WIDGET_ID, mWidgetId);
            startActivityForResult(intent, REQUEST_CODE_FOLDER_MANAGE);
        } else if (v == mClearFolderBtn) {
            showClearFolderDialog();
        } else if (v == mStyleFolderBtn) {
            showStyleFolderDialog();
        } else if (v == mFolderNameTextView) {
            // Tapping the folder title dismisses the folder.
            finish();
        }
    }

    // After manage folder, refresh the content of folder.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_FOLDER_MANAGE:
                // Runs on every return from FolderManage, whatever the result, flipping the menu's
                // visibility each time.
                toggleMenu();
                if (resultCode == Activity.RESULT_OK) {
                    // FolderManage starts with RESULT_CANCELED and sets RESULT_OK only on its OK
                    // path, so Cancel or back leaves the grid as it was.
                    initFolderContent();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Disable the transition animation when the activity quits.
    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
        // Pauses the ad alongside the activity; onResume and onDestroy resume and destroy it to
        // match.
        mAdView.pause();
    }

    private void initView() {
        mAppGridView = (GridView) findViewById(R.id.appGridView);
        mFolderMenu = (LinearLayout) findViewById(R.id.folderMenu);

        mMoreBtn = (ImageButton) findViewById(R.id.moreBtn);
        mRenameFolderBtn = (Button) findViewById(R.id.renameFolderBtn);
        mManageFolderBtn = (Button) findViewById(R.id.manageFolderBtn);
        mClearFolderBtn = (Button) findViewById(R.id.clearFolderBtn);
        mStyleFolderBtn = (Button) findViewById(R.id.styleFolderBtn);
        mFolderNameTextView = (TextView) findViewById(R.id.folderName);
        // Reads the name from the database each time, so the title reflects the stored value
        // rather than anything in the intent.
        mFolderNameTextView.setText(getFolderName());

        mMoreBtn.setOnClickListener(this);
        mFolderNameTextView.setOnClickListener(this);
        mRenameFolderBtn.setOnClickListener(this);
        mManageFolderBtn.setOnClickListener(this);
        mClearFolderBtn.setOnClickListener(this);
        mStyleFolderBtn.setOnClickListener(this);

        // Create an ad request. Check logcat output for the hashed device ID
        // to get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345")
        // to get test ads on this device."
        mAdView = (AdView) findViewById(R.id.main_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
    }


    // Get display apps information and set adapter.
    private void initFolderContent() {
        // Clearing first lets this method be called again after a manage, clear or style change
        // without duplicating grid cells.
        mFolderAppsList.clear();

        mDbAdapter.open();
        Cursor appsInfoCursor = mDbAdapter.getWidgetAppsInfo(mWidgetId);

        // The count check guards the do-while, which would otherwise read from an empty cursor
        // before testing moveToNext.
        if (appsInfoCursor.getCount() != 0) {
            appsInfoCursor.moveToFirst();
            do {
                // Column 2 holds the package name and column 3 the display label in the rows
                // returned by getWidgetAppsInfo.
                String packageName = appsInfoCursor.getString(2);
                Intent appIntent = mPackageManager.getLaunchIntentForPackage(packageName);

                HashMap<String, Object> appsInfoMap = new HashMap<String, Object>();
                appsInfoMap.put(KEY_APP_NAME, appsInfoCursor.getString(3));
                appsInfoMap.put(KEY_APP_PACKAGE_NAME, appsInfoCursor.getString(2));
                appsInfoMap.put(KEY_APP_INTENT, appIntent);

                // A null intent or a missing activity leaves KEY_APP_ICON absent; the view binder
                // then receives null and shows the default icon.
                try { // Handle if the app is removed.
                    appsInfoMap.put(KEY_APP_ICON, mPackageManager.getActivityIcon(appIntent));
                } catch (NameNotFoundException e) {
                } catch (NullPointerException e) {
                }

                mFolderAppsList.add(appsInfoMap);
            } while (appsInfoCursor.moveToNext());
        }

        // Cursor and database are closed before the adapter is built, since the list now holds
        // copies of the values it needs.
        appsInfoCursor.close();
        mDbAdapter.close();

        // Binds KEY_APP_NAME to R.id.appName and KEY_APP_ICON to R.id.appIcon in each
        // R.layout.app_grid cell.
        SimpleAdapter adapter = new SimpleAdapter(FolderContent.this, mFolderAppsList,
                R.layout.app_grid, new String[]{KEY_APP_NAME, KEY_APP_ICON}, new int[]{
                R.id.appName, R.id.appIcon});

        // Set apps icon.
        adapter.setViewBinder(new ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Returning false for anything but an ImageView lets SimpleAdapter do its own text
                // binding for the app name.
                boolean isSet = false;
                if (view instanceof ImageView) {
                    ImageView appIcon = (ImageView) view;
                    if (data != null) {
                        appIcon.setImageDrawable((Drawable) data);
                    } else {
                        appIcon.setImageResource(R.drawable.sym_def_app_icon);
                    }
                    isSet = true;
                }
                return isSet;
            }
        });

        mAppGridView.setAdapter(adapter);
        mAppGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // If the stored intent is null, addCategory throws and the catch swallows it,
                    // so the tap does nothing and the folder stays open.
                    Intent appIntent = (Intent) mFolderAppsList.get(position).get(KEY_APP_INTENT);
                    appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(appIntent);
                    // The folder closes only after startActivity returns without an exception.
                    finish();
                } catch (NullPointerException e) {
                }
            }
        });

        // Each reload also pushes an update to the widget so it matches the database.
        updateFolderIcon();
    }

    // Clear all display apps.
    private void clearFolder() {
        mDbAdapter.open();
        // Removes every stored app row for this widget; initFolderContent then rebuilds an empty
        // grid and updates the widget.
        mDbAdapter.deleteFolderAppInfo(mWidgetId);
        mDbAdapter.close();
        mFolderAppsList.clear();
        initFolderContent();
    }

    // Display/Hide folder menu.
    private void toggleMenu() {
        // The direction is chosen from the current visibility: a visible menu slides out, anything
        // else slides in.
        boolean isOpenMenu = true;
        if (mFolderMenu.getVisibility() == View.VISIBLE) {
            isOpenMenu = false;
        }

        // Y offsets are fractions of the menu's own height: opening moves from -1 (one full height
        // above) to 0, closing moves from 0 to -1, each over 200 ms at a constant rate.
        float fromYValue = isOpenMenu ? -1 : 0;
        float toYValue = isOpenMenu ? 0 : -1;

        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue
        );
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(ANIMATION_DURATION);

        // When showing, the menu is made VISIBLE before the animation starts; when hiding, the
        // animation is started before it is set to GONE.
        if (mFolderMenu.getVisibility() == View.VISIBLE) {
            mFolderMenu.startAnimation(animation);
            mFolderMenu.setVisibility(View.GONE);
        } else {
            mFolderMenu.setVisibility(View.VISIBLE);
            mFolderMenu.startAnimation(animation);
        }
    }

    // Display dialog to rename folder.
    private void showRenameFolderDialog() {
        final Dialog dialog = new Dialog(FolderContent.this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.rename_dialog);

        final EditText folderEditText = (EditText) dialog.findViewById(R.id.editFolderNameField);
        Button dialogOkButton = (Button) dialog.findViewById(R.id.okBtn);
        Button dialogCancelButton = (Button) dialog.findViewById(R.id.cancelBtn);
        // Pre-fills the field with the name currently stored for this widget.
        folderEditText.setText(getFolderName());

        dialogOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // renameFolder changes the title and widget only when the database reports exactly
                // one updated row.
                renameFolder(folderEditText.getText().toString());
                dialog.dismiss();
                toggleMenu();
            }
        });

        dialogCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                toggleMenu();
            }
        });

        dialog.show();
    }

    // Display dialog to clear folder.
    private void showClearFolderDialog() {
        final Dialog dialog = new Dialog(FolderContent.this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.clear_dialog);

        Button dialogOkButton = (Button) dialog.findViewById(R.id.okBtn);
        Button dialogCancelButton = (Button) dialog.findViewById(R.id.cancelBtn);

        dialogOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFolder();
                dialog.dismiss();
                toggleMenu();
            }
        });

        dialogCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                toggleMenu();
            }
        });

        dialog.show();
    }

    // Display dialog to select folder style.
    private void showStyleFolderDialog() {
        final Dialog dialog = new Dialog(FolderContent.this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.style_dialog);

        Button dialogCancelButton = (Button) dialog.findViewById(R.id.cancelBtn);
        final Button blackStyleBtn = (Button) dialog.findViewById(R.id.style_black);
        final Button redStyleBtn = (Button) dialog.findViewById(R.id.style_red);
        final Button greenStyleBtn = (Button) dialog.findViewById(R.id.style_green);
        final Button yellowStyleBtn = (Button) dialog.findViewById(R.id.style_yellow);
        final Button whiteStyleBtn = (Button) dialog.findViewById(R.id.style_white);
        final Button brownStyleBtn = (Button) dialog.findViewById(R.id.style_brown);
        final Button blueStyleBtn = (Button) dialog.findViewById(R.id.style_blue);
        final Button orangeStyleBtn = (Button) dialog.findViewById(R.id.style_orange);

        OnClickListener styleButtonListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The value is the tapped button's style id; any other view falls back to black.
                int selectedStyle = SystemSettings.FOLDER_STYLE_ID_BLACK;

                if (v == blackStyleBtn) {
                    selectedStyle = SystemSettings.FOLDER_STYLE_ID_BLACK;
                } else if (v == redStyleBtn) {
                    selectedStyle = SystemSettings.FOLDER_STYLE_ID_RED;
                } else if (v == greenStyleBtn) {
                    selectedStyle = SystemSettings.FOLDER_STYLE_ID_GREEN;
                } else if (v == yellowStyleBtn) {
                    selectedStyle = SystemSettings.FOLDER_STYLE_ID_YELLOW;
                } else if (v == whiteStyleBtn) {
                    selectedStyle = SystemSettings.FOLDER_STYLE_ID_WHITE;
                } else if (v == brownStyleBtn) {
                    selectedStyle = SystemSettings.FOLDER_STYLE_ID_BROWN;
                } else if (v == blueStyleBtn) {
                    selectedStyle = SystemSettings.FOLDER_STYLE_ID_BLUE;
                } else if (v == orangeStyleBtn) {
                    selectedStyle = SystemSettings.FOLDER_STYLE_ID_ORANGE;
                }

                // Saves the chosen style id for this widget, then broadcasts the update so the
                // widget icon is redrawn with the new style.
                mDbAdapter.open();
                mDbAdapter.setFolderStyle(mWidgetId, selectedStyle);
                mDbAdapter.close();
                updateFolderIcon();
                dialog.dismiss();
                toggleMenu();
            }
        };

        blackStyleBtn.setOnClickListener(styleButtonListener);
        redStyleBtn.setOnClickListener(styleButtonListener);
        greenStyleBtn.setOnClickListener(styleButtonListener);
        yellowStyleBtn.setOnClickListener(styleButtonListener);
        whiteStyleBtn.setOnClickListener(styleButtonListener);
        brownStyleBtn.setOnClickListener(styleButtonListener);
        blueStyleBtn.setOnClickListener(styleButtonListener);
        orangeStyleBtn.setOnClickListener(styleButtonListener);

        dialogCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                toggleMenu();
            }
        });

        dialog.show();
    }

    // Get folder name.
    private String getFolderName() {
        mDbAdapter.open();
        Cursor folderInfoCursor = mDbAdapter.getWidgetGeneralInfo(mWidgetId);
        // Expects a general-info row for this widget to exist; column 3 of that row holds the
        // folder name.
        folderInfoCursor.moveToFirst();
        String folderName = folderInfoCursor.getString(3);
        folderInfoCursor.close();
        mDbAdapter.close();

        return folderName;
    }

    // Update widget icon.
    private void updateFolderIcon() {
        // An explicit intent to DroidAppFolderWidget carrying ACTION_APPWIDGET_UPDATE and a
        // one-element id array asks the provider to redraw just this widget.
        Intent intent = new Intent(this, DroidAppFolderWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] appWidgetIds = {mWidgetId};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        Log.i("Droid App Folder", "Update folder");

        sendBroadcast(intent);
    }

    // Rename folder.
    private void renameFolder(String newFolderName) {
        mDbAdapter.open();
        int affectedRow = mDbAdapter.changeFolderName(mWidgetId, newFolderName);
        mDbAdapter.close();
        // Any other count, for example 0 when no row matched the widget id, leaves the visible
        // title and the widget unchanged.
        if (affectedRow == 1) {
            mFolderNameTextView.setText(newFolderName);
            updateFolderIcon();
        }
    }
}
