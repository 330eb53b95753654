/*
 * Lets the user choose which installed apps appear in one widget folder and reports through its
 * activity result whether anything was saved. On create, AppListUpdateTask builds in the
 * background one map per installed package that has both a label and a launch icon. It marks the
 * packages already stored for the widget as selected, sorts by name, and then hands the list to
 * InstalledAppAdapter on the UI thread. OK starts SaveDisplayAppsTask, which writes the adapter's
 * checked apps behind a progress dialog and finishes with RESULT_OK. Cancel or back finishes with
 * the RESULT_CANCELED set at startup.
 */
package com.galnovan.droidappfolder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FolderManage extends Activity implements OnClickListener {

    // Keys for HashMap.
    public static final String KEY_APP_PACKAGE_NAME = "key_app_package_name";
    public static final String KEY_APP_NAME = "key_app_name";
    public static final String KEY_APP_ICON = "key_app_icon";
    /**
     * Stores a Boolean that is true when the package is already saved for this widget, giving the
     * adapter its initial checked state.
     */
    public static final String KEY_IS_SELECTED = "key_is_selected";

    private ListView mInstalledAppListView;
    private ProgressBar mProgressBar;
    private Button mOkBtn;
    private Button mCancelBtn;
    /**
     * Filled on the AsyncTask's background thread and handed to the adapter only in onPostExecute,
     * after loading has finished.
     */
    private ArrayList<HashMap<String, Object>> mInstalledAppList = new ArrayList<HashMap<String, Object>>();

    private PackageManager mPackageManager;
    private int mWidgetId;

    private InstalledAppAdapter mInstalledAppAdapter;

    private AppListUpdateTask mAppListUpdateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_manage);
        // Set as the default so that leaving by back, without pressing a button, also reports a
        // cancel to FolderContent.
        setResult(Activity.RESULT_CANCELED);

        mWidgetId = this.getIntent().getIntExtra(FolderContent.EXTRA_WIDGET_ID, 0);
        mPackageManager = getPackageManager();

        mInstalledAppListView = (ListView) findViewById(R.id.installedAppListView);
        mProgressBar = (ProgressBar) findViewById(R.id.installedApplistProgressBar);
        mOkBtn = (Button) findViewById(R.id.okBtn);
        mCancelBtn = (Button) findViewById(R.id.cancelBtn);

        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mAppListUpdateTask = new AppListUpdateTask();
        mAppListUpdateTask.execute((Void[]) null);
    }


    @Override
    public void onClick(View v) {
        if (v == mOkBtn) {
            setResult(Activity.RESULT_OK);
            // The result is set here and again in the task's onPostExecute; the activity finishes
            // only after the save completes.
            new SaveDisplayAppsTask().execute((Void[]) null);
        } else if (v == mCancelBtn) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }


    // Get installed apps information.
    private void initInstalledAppsList() {
        ArrayList<String> displayAppsList = new ArrayList<String>();
        DBAdapter dbAdapter = new DBAdapter(FolderManage.this);
        dbAdapter.open();
        Cursor currentDisplayAppsCursor = dbAdapter.getWidgetAppsInfo(mWidgetId);

        if (currentDisplayAppsCursor.getCount() != 0) {
            currentDisplayAppsCursor.moveToFirst();

            do {
                // Collects the package names (column 2) already stored for this widget so each
                // installed app can be marked as selected.
                displayAppsList.add(currentDisplayAppsCursor.getString(2));
            } while (currentDisplayAppsCursor.moveToNext());
        }
        currentDisplayAppsCursor.close();
        dbAdapter.close();

        // Flag 0 requests no extra package details; the label and icon are looked up separately
        // below.
        List<PackageInfo> installedApps = mPackageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedApps) {
            String appName = getAppName(packageInfo.packageName);
            Drawable appIcon = getAppIcon(packageInfo.packageName);
            // Packages with no launcher activity give a null launch intent, so getActivityIcon
            // throws, the icon is null and the package is left out of the list.
            if ((appName != null) && (appIcon != null)) {
                HashMap<String, Object> appsInfoMap = new HashMap<String, Object>();
                appsInfoMap.put(KEY_APP_NAME, appName);
                appsInfoMap.put(KEY_APP_PACKAGE_NAME, packageInfo.packageName);
                appsInfoMap.put(KEY_APP_ICON, appIcon);
                appsInfoMap.put(KEY_IS_SELECTED, displayAppsList.contains(packageInfo.packageName));
                mInstalledAppList.add(appsInfoMap);
            }
        }

        Collections.sort(mInstalledAppList, new Comparator<HashMap<String, Object>>() {

            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                // Orders case-insensitively, so "camera" sorts before "Clock".
                return ((String) lhs.get(KEY_APP_NAME)).compareToIgnoreCase((String) rhs
                        .get(KEY_APP_NAME));
            }
        });
    }

    // Get app name.
    private String getAppName(String packageName) {
        String appName = null;

        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // A styled label is taken as plain text; any failure returns null and the app is
            // skipped.
            appName = mPackageManager.getApplicationLabel(appInfo).toString();
        } catch (Exception e) {
        }

        return appName;
    }

    // Get app icon.
    private Drawable getAppIcon(String packageName) {
        Drawable appIcon = null;

        try {
            Intent appIntent = mPackageManager.getLaunchIntentForPackage(packageName);
            appIcon = mPackageManager.getActivityIcon(appIntent);
        } catch (Exception e) {
        }

        return appIcon;
    }


    // Store the selected items, which are going to be displayed in the widget, into the
    // database.
    private class SaveDisplayAppsTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // The adapter is null if OK is pressed before the list finishes loading; nothing is
            // written then, yet onPostExecute still finishes with RESULT_OK.
            if (mInstalledAppAdapter != null) {
                DBAdapter dbAdapter = new DBAdapter(FolderManage.this);
                dbAdapter.open();
                dbAdapter.updateDisplayAppsList(mWidgetId, mInstalledAppAdapter.getCheckedAppsList());
                dbAdapter.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog was shown in onPreExecute on the UI thread and is dismissed here once the
            // database write has returned.
            progressDialog.dismiss();
            FolderManage.this.setResult(Activity.RESULT_OK);
            FolderManage.this.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(FolderManage.this, "", getResources().getString(
                    R.string.manage_update_folder_content), true);
        }

    }

    // Store all applications information retrieved from android system into HashMap.
    private class AppListUpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Clearing before refilling keeps the list free of duplicate entries if this task runs
            // again.
            mInstalledAppList.clear();
            initInstalledAppsList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mInstalledAppAdapter = new InstalledAppAdapter(FolderManage.this,
                    mInstalledAppList);
            mInstalledAppListView.setAdapter(mInstalledAppAdapter);
            mProgressBar.setVisibility(View.GONE);
            mInstalledAppListView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
