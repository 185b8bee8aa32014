/*
 * Shows a titled page with a back button and a line giving the installed version name.
 */
package com.elvifen.engineer.setting;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.activity.BaseActivity;

/**
 * 关于: the app's version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.about_layout, null);
		setActivityContent(view);
		showHideLoadingView(0);
		mTxtTitle.setText("关于");
		mBackView.setVisibility(View.VISIBLE);

		TextView version = (TextView) view.findViewById(R.id.about_version);
		// Builds the Current_version text, then "V", then versionName, so a versionName of 2.3
		// reads as that text followed by V2.3; if the lookup fails, the view keeps its layout
		// text.
		try {
			version.setText(getString(R.string.Current_version) + "V"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
