/*
 * Shows one of two agreement texts held in local string resources, chosen by the int extra "flag",
 * and closes on the back arrow; nothing is fetched.
 */
package com.zendabex.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 服务协议页面: int extra flag 2 shows the owner terms, anything else (default 1) the traveller
 * terms. The texts are local (strings.xml).
 */
public class UserAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);

		// Only flag 2 picks the owner text. A missing extra defaults to 1, and any other value
		// such as 0 or 3 falls to the traveller text.
		if (getIntent().getIntExtra("flag", 1) == 2) {
			tv_title.setText(R.string.agreement_owner_title);
			tv_content.setText(R.string.agreement_owner);
		} else {
			tv_title.setText(R.string.agreement_user_title);
			tv_content.setText(R.string.agreement_user);
		}

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
