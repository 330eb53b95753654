/*
 * Shows a dialog of eight colour buttons and stores the chosen folder style as an int preference.
 * The choice lives in mSelectedStyle. onSetInitialValue loads it from storage or the default. It
 * picks the starting button when the dialog view is bound, changes on each click, and is written
 * back or reloaded from storage when the dialog closes. mSelectedView tracks the last marked
 * button, so only one button shows as selected at a time.
 */
package com.galnovan.droidappfolder;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class FolderStylePreference extends DialogPreference {

	/**
	 * Current choice, one of the SystemSettings style ids; it can differ from storage only while
	 * the dialog is open.
	 */
	private int mSelectedStyle;
	/**
	 * Button now marked selected, so the next click can clear it before marking the new one.
	 */
	private View mSelectedView;

	Button blackStyleBtn;
	Button redStyleBtn;
	Button greenStyleBtn;
	Button yellowStyleBtn;
	Button whiteStyleBtn;
	Button brownStyleBtn;
	Button blueStyleBtn;
	Button orangeStyleBtn;

	public FolderStylePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		blackStyleBtn = (Button) view.findViewById(R.id.style_black);
		redStyleBtn = (Button) view.findViewById(R.id.style_red);
		greenStyleBtn = (Button) view.findViewById(R.id.style_green);
		yellowStyleBtn = (Button) view.findViewById(R.id.style_yellow);
		whiteStyleBtn = (Button) view.findViewById(R.id.style_white);
		brownStyleBtn = (Button) view.findViewById(R.id.style_brown);
		blueStyleBtn = (Button) view.findViewById(R.id.style_blue);
		orangeStyleBtn = (Button) view.findViewById(R.id.style_orange);

		// Marks the button for the current style, e.g. style 1 selects the red button and
		// remembers it in mSelectedView.
		switch (mSelectedStyle) {
		case SystemSettings.FOLDER_STYLE_ID_BLACK:
			blackStyleBtn.setSelected(true);
			mSelectedView = blackStyleBtn;
			break;

		case SystemSettings.FOLDER_STYLE_ID_RED:
			redStyleBtn.setSelected(true);
			mSelectedView = redStyleBtn;
			break;

		case SystemSettings.FOLDER_STYLE_ID_GREEN:
			greenStyleBtn.setSelected(true);
			mSelectedView = greenStyleBtn;
			break;

		case SystemSettings.FOLDER_STYLE_ID_YELLOW:
			yellowStyleBtn.setSelected(true);
			mSelectedView = yellowStyleBtn;
			break;

		case SystemSettings.FOLDER_STYLE_ID_WHITE:
			whiteStyleBtn.setSelected(true);
			mSelectedView = whiteStyleBtn;
			break;

		case SystemSettings.FOLDER_STYLE_ID_BROWN:
			brownStyleBtn.setSelected(true);
			mSelectedView = brownStyleBtn;
			break;

		case SystemSettings.FOLDER_STYLE_ID_BLUE:
			blueStyleBtn.setSelected(true);
			mSelectedView = blueStyleBtn;
			break;

		case SystemSettings.FOLDER_STYLE_ID_ORANGE:
			orangeStyleBtn.setSelected(true);
			mSelectedView = orangeStyleBtn;
			break;

		}

		View.OnClickListener styleButtonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears the old highlight first; otherwise two buttons would show as selected.
				if (mSelectedView != null)
					mSelectedView.setSelected(false);

				// Black is the fallback if the clicked view matches none of the buttons below.
				mSelectedStyle = SystemSettings.FOLDER_STYLE_ID_BLACK;

				if (v == blackStyleBtn)
					mSelectedStyle = SystemSettings.FOLDER_STYLE_ID_BLACK;
				else if (v == redStyleBtn)
					mSelectedStyle = SystemSettings.FOLDER_STYLE_ID_RED;
				else if (v == greenStyleBtn)
					mSelectedStyle = SystemSettings.FOLDER_STYLE_ID_GREEN;
				else if (v == yellowStyleBtn)
					mSelectedStyle = SystemSettings.FOLDER_STYLE_ID_YELLOW;
				else if (v == whiteStyleBtn)
					mSelectedStyle = SystemSettings.FOLDER_STYLE_ID_WHITE;
				else if (v == brownStyleBtn)
					mSelectedStyle = SystemSettings.FOLDER_STYLE_ID_BROWN;
				else if (v == blueStyleBtn)
					mSelectedStyle = SystemSettings.FOLDER_STYLE_ID_BLUE;
				else if (v == orangeStyleBtn)
					mSelectedStyle = SystemSettings.FOLDER_STYLE_ID_ORANGE;

				// The new button is marked and remembered so the next click can clear it.
				v.setSelected(true);

				mSelectedView = v;

			}
		};

		// All eight buttons share one listener, which tells them apart by identity.
		blackStyleBtn.setOnClickListener(styleButtonListener);
		redStyleBtn.setOnClickListener(styleButtonListener);
		greenStyleBtn.setOnClickListener(styleButtonListener);
		yellowStyleBtn.setOnClickListener(styleButtonListener);
		whiteStyleBtn.setOnClickListener(styleButtonListener);
		brownStyleBtn.setOnClickListener(styleButtonListener);
		blueStyleBtn.setOnClickListener(styleButtonListener);
		orangeStyleBtn.setOnClickListener(styleButtonListener);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {

		if (restore) {
			// When restoring, the stored int is read, falling back to style 0 (black) if nothing
			// is stored.
			mSelectedStyle = getPersistedInt(SystemSettings.PREF_DEFAULT_FOLDER_STYLE);
		} else {
			mSelectedStyle = (Integer) defaultValue;
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML attribute is not read; the default is always style 0, which onSetInitialValue
		// unboxes as an Integer.
		return SystemSettings.PREF_DEFAULT_FOLDER_STYLE;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		if (positiveResult) {
			// Saved only on the positive button; a cancelled dialog drops its choice and goes back
			// to the stored style.
			persistInt(mSelectedStyle);
		} else {
			// Reloads the stored style so the next opening shows the saved choice rather than the
			// cancelled one.
			mSelectedStyle = getPersistedInt(SystemSettings.PREF_DEFAULT_FOLDER_STYLE);
		}

	}
}
