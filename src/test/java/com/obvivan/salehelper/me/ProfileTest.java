/*
 * Covers two profile changes. The face test answers the system's album and crop screens through
 * ShadowActivity results, then polls the backend record and the image loader's memory cache until
 * the upload and the tab's reload show up. The password test drives UpdatePassActivity through a
 * mismatched repeat, a wrong old password and a correct change. It then checks the result with
 * logsIn, which calls the login endpoint directly without any screen.
 */
package com.obvivan.salehelper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.http.UrlConfig;
import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.PersonInfoActivity;
import com.obvivan.salehelper.manage.activitys.UpdatePassActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** Jobs 1 and 2: a new face (album, crop, upload, save) and a new login password. */
public class ProfileTest extends MeTests {

	@Test
	public void anAlbumPictureBecomesTheNewFace() {
		login("zhangwei", "123456");
		MainActivity m = meTab(null);
		settings(m).findViewById(R.id.setting_image_switch).performClick(); // images on a mobile network too
		PersonInfoActivity a = fromTab(m, R.id.person_face_layout, PersonInfoActivity.class);
		a.findViewById(R.id.person_info_face_layout).performClick();
		choose("相册");

		// the device's album and crop screens answer as they would
		ShadowActivity shadow = shadowOf(a);
		// Each startActivityForResult is queued on the shadow; taking it off and answering it with
		// receiveResult plays the part of the other screen.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("content://media/external/images/media", pick.getDataString());
		// Answering the pick with a media item URI is what makes the screen go on to start the
		// crop.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answers with the image as a Bitmap in the "data" extra; a 200 by 200 bitmap is
		// what the screen then uploads.
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

		Map<String, Object> me = user(4);
		// The map is the backend's own record, so polling it waits until the upload has been
		// saved.
		await(() -> String.valueOf(me.get("face")).matches("upload/face/.+\\.jpg"));
		// The face URL is the server's base address followed by the stored relative path.
		assertEquals("http://app.example/" + me.get("face"), User.getFaceUrl());
		assertEquals("张伟", me.get("name"));
		// back on the tab: the new face (the image loader keeps what it showed) and the name
		back(a, m);
		// The cache keys gain the new URL only once the tab has loaded that image, which shows the
		// tab redisplayed it.
		await(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains(User.getFaceUrl()));
		assertTrue(texts(m.findViewById(R.id.person_face_layout)).contains("张伟\n置业顾问\n"));
	}

	private static boolean logsIn(String pwd) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", "lihong");
		map.put("user_pwd", pwd);
		// call posts to the login URL with the field names the login screen uses, and only the
		// success flag of the parsed response is returned.
		return call(UrlConfig.loginUrl, map, new ResPersonInfo()).response.success;
	}

	/**
	 * Fields are typed in the order old, new, repeat and then confirmed, one attempt per call.
	 */
	private static void change(Activity a, String old, String pwd, String again) {
		type(a, R.id.person_update_pass_old, old);
		type(a, R.id.person_update_pass_new, pwd);
		type(a, R.id.person_update_pass_verify, again);
		a.findViewById(R.id.person_update_pass_confirm).performClick();
	}

	@Test
	public void aNewLoginPasswordNeedsTheOldOneAndTheSameRepeat() {
		login("lihong", "123456");
		UpdatePassActivity a = start(UpdatePassActivity.class, null);
		change(a, "123456", "abc123", "abc124");
		// The mismatch message comes from a string resource, so it is read from the activity and
		// not written out here.
		awaitToast(a.getString(R.string.pwd_again_difference));
		change(a, "654321", "abc123", "abc123");
		awaitToast("原密码错误");
		change(a, "123456", "abc123", "abc123");
		awaitToast("修改成功");
		assertTrue(a.isFinishing());
		// After the change the old password must stop working and the new one must work.
		assertFalse(logsIn("123456"));
		assertTrue(logsIn("abc123"));
	}
}
