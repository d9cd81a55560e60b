/*
 * Shows the installed app's version name and a fixed about text from resources, with a back icon
 * that closes the screen.
 */
package com.zendabex.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关于页面: the installed version name and a local text (strings.xml).
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);

		// If the package lookup fails, tv_version keeps its layout text and the exception is only
		// printed; the about text is still set.
		try {
			// Flags 0 request only the basic package info, which is enough to read versionName.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tv_version.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_content.setText(R.string.about_text);

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
