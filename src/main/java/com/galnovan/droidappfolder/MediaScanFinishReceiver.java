/*
 * After the media scanner finishes, reads every stored widget id from the database and broadcasts
 * a widget update for those ids; nothing is sent when no ids are stored.
 */
package com.galnovan.droidappfolder;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

public class MediaScanFinishReceiver extends BroadcastReceiver {

	/**
	 * Receive Finish MediaScan broadcast, and after this, send update widget
	 * broadcast to update the widget
	 */

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				Intent.ACTION_MEDIA_SCANNER_FINISHED)) {

			Log.i("Droid App Folder", "media scanning finished");

			Intent updateIntent = new Intent(context, DroidAppFolderWidget.class);
			updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

			DBAdapter dbAdapter = new DBAdapter(context);
			dbAdapter.open();

			Cursor widgetIdsCursor = dbAdapter.getWidgetIds();
			if (widgetIdsCursor.getCount() > 0) {

				widgetIdsCursor.moveToFirst();

				// The array is sized from the row count and filled from column 0 of each row, e.g.
				// rows holding 5 and 9 give ids {5, 9}.
				int[] ids = new int[widgetIdsCursor.getCount()];
				int index = 0;
				do {
					ids[index] = widgetIdsCursor.getInt(0);
					index++;
				} while (widgetIdsCursor.moveToNext());

				updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

				Log.i("Droid App Folder", "Update folder");
				context.sendBroadcast(updateIntent);
			}

			// The cursor is closed before the database adapter, whether or not a broadcast was
			// sent.
			widgetIdsCursor.close();
			dbAdapter.close();
		}
	}

}
