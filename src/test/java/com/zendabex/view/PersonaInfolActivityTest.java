/*
 * Drives the personal-info screen end to end under Robolectric. It signs in, opens the screen from
 * the main activity, checks the loaded profile, then edits and saves the name, sex, email and
 * address. It reopens the screen with the same intent to show the values were stored. It then runs
 * the avatar flow: a generated 40x24 PNG is picked through the popup, passed through the crop
 * activity and back, and the stored path and the displayed image size are checked.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class PersonaInfolActivityTest extends AppTest {

	/**
	 * Starts the activity and blocks until the login field is filled, which marks that the profile
	 * has arrived; reused with the same intent to load a fresh copy.
	 */
	private static PersonaInfolActivity loaded(Intent intent) throws Exception {
		PersonaInfolActivity a = start(PersonaInfolActivity.class, intent);
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.et_login).length() > 0);
		return a;
	}

	@Test
	public void editProfileAndAvatar() throws Exception {
		LoginActivityTest.signIn("13800000001", "123456", false);
		MainActivity m = start(MainActivity.class, null);
		m.findViewById(R.id.linear_logRst).performClick();
		// The click starts the info screen rather than showing it, so its intent is taken from the
		// started-activity queue and can be replayed later.
		Intent open = nextStarted(m);
		PersonaInfolActivity a = loaded(open);
		View v = a.getWindow().getDecorView();
		assertEquals("13800000001", text(v, R.id.et_login));
		assertEquals("张三", text(v, R.id.et_name));
		assertTrue(((RadioButton) a.findViewById(R.id.ado_sex1)).isChecked());

		type(a, R.id.et_name, "张小三");
		a.findViewById(R.id.ado_sex2).performClick();
		type(a, R.id.et_email, "zs@example.com");
		type(a, R.id.et_address, "昆明市");
		a.findViewById(R.id.tv_save).performClick();
		assertEquals("保存成功！", waitToast());
		assertEquals("张小三", Global.getInstance().userModel.getRealName());
		// A new activity built from the same intent proves the values came back stored, not merely
		// left in the old views.
		View saved = loaded(open).getWindow().getDecorView();
		assertEquals("张小三", text(saved, R.id.et_name));
		assertTrue(((RadioButton) saved.findViewById(R.id.ado_sex2)).isChecked());
		assertEquals("zs@example.com", text(saved, R.id.et_email));
		assertEquals("昆明市", text(saved, R.id.et_address));

		// avatar: gallery -> square crop -> upload
		a.findViewById(R.id.btn_take_pic).performClick();
		// The photo-source menu is a popup window outside the activity's view tree, so it is
		// reached through the application shadow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.line_pick_photo).performClick();
		Intent pick = nextStarted(a);
		File photo = new File(a.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The photo is deliberately not square, so a square crop can be told from the
			// original: 40x24 cropped gives 24x24.
			Bitmap.createBitmap(40, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Hands the file back as if the gallery had answered, which makes the activity start the
		// crop.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = nextStarted(a);
		// Only create() is run on the crop activity; the result it set is then forwarded to the
		// profile screen by hand.
		CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
		shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("头像上传成功", waitToast());
		String path = Global.getInstance().userModel.getHeadPortrait();
		assertTrue(path, path.startsWith("upload/headPortrait/1/"));
		// the screen shows the upload fetched back from the server: the centre square of the 40x24 photo
		ImageView pic = (ImageView) a.findViewById(R.id.civ_pic);
		// Polls until the image view holds a bitmap 24 wide, since the fetched image arrives
		// asynchronously; the height check then confirms the 24x24 square.
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 24);
		assertEquals(24, ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight());
	}
}
