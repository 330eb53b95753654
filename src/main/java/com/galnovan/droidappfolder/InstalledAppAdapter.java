/*
 * Feeds a list view with installed apps, each held as a map of name, icon, package name and
 * selected flag. Rows reuse views through a ViewHolder. Each checkbox carries the map of the row
 * it shows as its tag, so ticking a box writes the flag straight into that map. getCheckedAppsList
 * then walks the same maps and copies the package name and app name of every ticked entry.
 */
package com.galnovan.droidappfolder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class InstalledAppAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Shared with the caller rather than rebuilt here; checkbox changes write into these maps.
	 */
	private ArrayList<HashMap<String, Object>> mInstalledAppList;

	public InstalledAppAdapter(Context context,
			ArrayList<HashMap<String, Object>> installedAppList) {
		mContext = context;
		this.mInstalledAppList = installedAppList;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mInstalledAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInstalledAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids are stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.installed_apps_list,
					null);

			holder = new ViewHolder();
			holder.listAppName = (TextView) convertView
					.findViewById(R.id.listAppName);
			holder.listAppIcon = (ImageView) convertView
					.findViewById(R.id.listAppIcon);
			holder.listAppCheckBox = (CheckBox) convertView
					.findViewById(R.id.listAppCheckBox);

			// set ListView checkBox checked change listener
			holder.listAppCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						// Reads the item from the tag at change time, so a recycled row updates
						// the item it now shows, not the one it was built for.
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							HashMap<String, Object> currentItem = (HashMap<String, Object>) holder.listAppCheckBox
									.getTag();
							currentItem.put(FolderManage.KEY_IS_SELECTED,
									buttonView.isChecked());
						}
					});

			convertView.setTag(holder);

			holder.listAppCheckBox.setTag(mInstalledAppList.get(position));

		} else {
			holder = (ViewHolder) convertView.getTag();
			// The tag must be set before setChecked below: setChecked can fire the listener, which
			// would otherwise write the new item's flag into the previously shown item.
			holder.listAppCheckBox.setTag(mInstalledAppList.get(position));
		}

		HashMap<String, Object> currentItem = mInstalledAppList.get(position);
		holder.listAppName.setText((String) currentItem.get(FolderManage.KEY_APP_NAME));
		holder.listAppIcon.setImageDrawable((Drawable) currentItem
				.get(FolderManage.KEY_APP_ICON));
		holder.listAppCheckBox.setChecked((Boolean) currentItem
				.get(FolderManage.KEY_IS_SELECTED));

		return convertView;
	}

	/**
	 * Returns new maps holding only package name and app name, in list order; the list is empty if
	 * nothing is ticked.
	 */
	public ArrayList<HashMap<String, String>> getCheckedAppsList() {

		ArrayList<HashMap<String, String>> checkedAppsList = new ArrayList<HashMap<String, String>>();

		for (HashMap<String, Object> installedAppItem : mInstalledAppList) {
			// get whether the app item is selected or not
			Boolean isChecked = (Boolean) installedAppItem.get(FolderManage.KEY_IS_SELECTED);

			// Each item must hold a Boolean under KEY_IS_SELECTED; a missing one would fail when
			// unboxed.
			if (isChecked) {
				HashMap<String, String> map = new HashMap<String, String>();
				String packageName = (String) installedAppItem.get(FolderManage.KEY_APP_PACKAGE_NAME);
				String appName = (String) installedAppItem.get(FolderManage.KEY_APP_NAME);
				map.put(FolderManage.KEY_APP_PACKAGE_NAME, packageName);
				map.put(FolderManage.KEY_APP_NAME, appName);

				checkedAppsList.add(map);
			}
		}

		return checkedAppsList;
	}

	private class ViewHolder {
		TextView listAppName;
		ImageView listAppIcon;
		CheckBox listAppCheckBox;
	}

}
