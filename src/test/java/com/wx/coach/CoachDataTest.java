/*
 * Tests the coach's profile screens. Each test logs in, opens the main screen and walks the drawer
 * into personal data, the change-data screen and its sub-screens (introduction, phone number,
 * avatar, training fields). It checks texts, toasts, dialogs and the colour of downloaded or
 * uploaded pictures. A picture is judged by sampling one pixel, not by comparing bitmaps. The
 * gallery is imitated by a content provider plus a resolve entry, so the app's pick request can be
 * answered by hand. Gallery.path and Gallery.column are static and shared by every pick, so a test
 * that changes column puts it back in a finally block.
 */
package com.wx.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.coach.utils.FileUitls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The coach's own data, from the main screen's drawer through personal data and its sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class CoachDataTest extends AppTest {
	/** The launcher (it makes the image cache folders), then login to the main screen with its c/me loaded. */
	static ActivityController<PersonalCenterActivity> mainScreen() {
		Robolectric.setupActivity(MainActivity.class);
		ActivityController<PersonalCenterActivity> c = Robolectric.buildActivity(PersonalCenterActivity.class, login(COACH_PHONE, COACH_PASSWORD)).setup();
		// The drawer header's name only fills once the profile reply is bound, so this is the sign
		// that the main screen has its data.
		assertTrue(waitFor(() -> text(header(c.get()), R.id.personal_center_list_name_tx).length() > 0));
		return c;
	}

	static View header(PersonalCenterActivity main) {
		// Row 0 of the drawer is the header, built anew through the adapter, so it reflects the
		// adapter's current data.
		return row((ListView) main.findViewById(R.id.navigation_list), 0);
	}

	/** Drawer → personal data; returns its training-field list once it shows n fields. */
	static LinearLayout personalData(PersonalCenterActivity main, int n) {
		// Drawer position 1 opens personal data inside the main activity.
		clickRow(main, 1);
		return fields(main, n);
	}

	static LinearLayout fields(Activity a, int n) {
		// The field count must match exactly: for example 2 seeded fields, 3 after adding one, 1
		// after a deletion. The instanceof check keeps this false while the layout is not there
		// yet.
		assertTrue(waitFor(() -> a.findViewById(R.id.train_address_layout) instanceof LinearLayout && ((LinearLayout) a.findViewById(R.id.train_address_layout)).getChildCount() == n));
		return a.findViewById(R.id.train_address_layout);
	}

	/** Drawer → personal data → change data. */
	static ChangePersonalDataActivity changeData(PersonalCenterActivity main) {
		personalData(main, 2);
		main.findViewById(R.id.change_data_btn).performClick();
		return next(main, ChangePersonalDataActivity.class);
	}

	static String text(Activity a, int id) {
		// Searches from the decor view, so it also finds views inside fragments of the activity.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean toast(String text) {
		// Matches only the text of the most recent toast, retrying through waitFor.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The colour at the edge of an ImageView's picture (0 when it shows none). */
	static int color(View image) {
		// 0 is also returned for a drawable that is not a BitmapDrawable, such as a placeholder
		// shape.
		if (!(((ImageView) image).getDrawable() instanceof BitmapDrawable)) return 0;
		Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		// Samples pixel (1,1) and masks off alpha, so an opaque 0xff3366cc gives 0x3366cc.
		return b == null ? 0 : b.getPixel(1, 1) & 0xffffff;
	}

	static boolean shows(View image, int rgb) {
		// Shifts 0, 8 and 16 pick blue, green and red, and each may differ by up to 7 to allow for
		// compression. For example, a read of 0x3568c9 against 0x3366cc differs by 2, 2 and 3 and
		// passes. waitFor retries because images load in the background.
		return waitFor(() -> IntStream.of(0, 8, 16).allMatch(s -> Math.abs((color(image) >> s & 255) - (rgb >> s & 255)) < 8));
	}

	/** The gallery: a picker app for ACTION_PICK and the media provider that gives the picked image's file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * The file path the provider returns for any query; pick sets it before tapping.
		 */
		static String path;
		/**
		 * The only column of the returned cursor; when set to another column, the cursor has no
		 * DATA column, so the app gets no file path.
		 */
		static String column = MediaStore.Images.Media.DATA;

		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, projection and selection, and always returns one row holding path.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { column });
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * Writes are not supported: insert returns null, and delete and update report 0 rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Taps the view that opens the gallery and answers as the gallery does after the user picks a small PNG of the colour. */
	static void pick(Activity a, int id, int rgb) throws Exception {
		// A 16×16 PNG under external storage; eraseColor with 0xff000000 | rgb makes it fully
		// opaque in the given colour.
		File png = new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png");
		png.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff000000 | rgb);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = png.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.android.gallery3d";
		gallery.activityInfo.name = "com.android.gallery3d.app.Gallery";
		// Gives the shadow package manager an app for ACTION_PICK on external images, so a lookup
		// for that intent finds one.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
		a.findViewById(id).performClick();
		// Delivers RESULT_OK for the pick the tap started; the id in the URI does not matter
		// because query ignores the uri.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/42")));
	}

	@Test
	public void mainScreenHeaderShowsCoachAndCachedPhoto() throws Exception {
		View header = header(mainScreen().get());
		// The texts come from seeded coach 1.
		assertEquals("王建国", text(header, R.id.personal_center_list_name_tx));
		assertEquals("平均分：4.6", text(header, R.id.personal_center_list_status_tx));
		assertEquals("92.5", text(header, R.id.personal_center_list_data_pass_rate_tx));
		assertTrue(shows(header.findViewById(R.id.personal_center_list_photo_img), 0x3366cc));
		// The downloaded head image is also saved under the cache folder that MainActivity
		// created.
		assertTrue(new File(FileUitls.CASH_DIR + "coach_1_head.png").exists());
		// With the server's pass rate set to "92.5%", a new main screen shows it unchanged,
		// without adding a percent sign.
		find("coaches", "id", "1").put("pass_rate", "92.5%");
		assertEquals("92.5%", text(header(mainScreen().get()), R.id.personal_center_list_data_pass_rate_tx));
	}

	@Test
	public void personalDataShowsProfileAndTrainingFields() {
		PersonalCenterActivity main = mainScreen().get();
		LinearLayout fields = personalData(main, 2);
		// The phone is shown masked: 13800000000 keeps its last three digits after seven stars.
		assertEquals("王建国|男|4.6|92.5|东方驾校|*******000|WX8001|从事驾驶培训十二年，耐心细致，擅长科目二、科目三教学。", String.join("|", text(main, R.id.name_get_tx), text(main, R.id.sex_get_tx),
				text(main, R.id.star_get_tx), text(main, R.id.pass_rate_get_tx), text(main, R.id.school_get_tx), text(main, R.id.phone_get_tx),
				text(main, R.id.promotion_get_tx), text(main, R.id.profile_get_tx)));
		assertTrue(shows(main.findViewById(R.id.photo), 0x3366cc));
		assertEquals("东坝训练场", text(fields.getChildAt(0), R.id.train_address_tx));
		assertEquals("科目三考试路线起点", text(fields.getChildAt(1), R.id.train_address_tx));
		// Each seeded field has its own picture colour, so the two checks also prove the order of
		// the fields.
		assertTrue(shows(fields.getChildAt(0).findViewById(R.id.train_address_img), 0x6aa84f));
		assertTrue(shows(fields.getChildAt(1).findViewById(R.id.train_address_img), 0x45818e));
	}

	@Test
	public void editIntroductionShowsNewTextOnReturn() {
		ActivityController<PersonalCenterActivity> c = mainScreen();
		ChangePersonalDataActivity change = changeData(c.get());
		change.findViewById(R.id.change_btn).performClick();
		ProfileActivity profile = next(change, ProfileActivity.class);
		fill(profile, R.id.profile_content_tx, "周末也可以约课。");
		profile.findViewById(R.id.save_btn).performClick();
		// Saving closes the introduction screen only after the server accepts the text.
		assertTrue(waitFor(profile::isFinishing));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		change.finish();
		// Pausing and resuming the main screen makes it show the saved introduction.
		c.pause().resume();
		assertEquals("周末也可以约课。", text(c.get(), R.id.profile_get_tx));
	}

	@Test
	public void emptyIntroductionIsRefused() {
		ChangePersonalDataActivity change = changeData(mainScreen().get());
		change.findViewById(R.id.change_btn).performClick();
		ProfileActivity profile = next(change, ProfileActivity.class);
		fill(profile, R.id.profile_content_tx, "");
		profile.findViewById(R.id.save_btn).performClick();
		assertTrue(toast(profile.getString(R.string.profile_null)));
		// A refused save leaves the introduction screen open.
		assertFalse(profile.isFinishing());
	}

	@Test
	public void changePhoneNumberThenLogInWithNewPhone() {
		ChangePersonalDataActivity change = changeData(mainScreen().get());
		change.findViewById(R.id.change_phone_number_btn).performClick();
		ChangePhoneNumberActivity screen = next(change, ChangePhoneNumberActivity.class);
		String phone = "13900000001";
		fill(screen, R.id.new_phone_edt, phone);
		screen.findViewById(R.id.verification_code_btn).performClick();
		// Both the recorded code and the "code sent" toast must appear.
		assertTrue(waitFor(() -> server.lastSms(phone) != null) && toast("验证码已发送"));
		fill(screen, R.id.verification_code_edt, server.lastSms(phone));
		fill(screen, R.id.change_phone_password_edt, COACH_PASSWORD);
		screen.findViewById(R.id.confirm_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.confirm_change), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// String.valueOf turns the dialog's message into a string, so a null message also
		// compares.
		assertTrue(waitFor(() -> screen.getString(R.string.change_success).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Acknowledging the success dialog sends the user to the login screen; next() then checks
		// that this is the screen started.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertFalse(next(screen, LoginActivity.class).isFinishing());
		ShadowToast.reset();
		// The old phone no longer logs in, so login starts no screen and returns null.
		assertNull(login(COACH_PHONE, COACH_PASSWORD));
		ShadowToast.reset();
		assertEquals(PersonalCenterActivity.class.getName(), login(phone, COACH_PASSWORD).getComponent().getClassName());
	}

	@Test
	public void uploadAvatarShowsOnMainScreen() throws Exception {
		PersonalCenterActivity main = mainScreen().get();
		personalData(main, 2);
		main.findViewById(R.id.photo).performClick();
		MyPhotoActivity photo = next(main, MyPhotoActivity.class);
		pick(photo, R.id.add_photo_img, 0x22cc44);
		assertTrue(shows(photo.findViewById(R.id.photo_img), 0x22cc44));
		photo.findViewById(R.id.change_my_photo_btn).performClick();
		assertTrue(toast("头像上传成功"));
		// A new main screen from the same intent fetches the profile again, and its header must
		// show the uploaded colour.
		PersonalCenterActivity again = Robolectric.buildActivity(PersonalCenterActivity.class, main.getIntent()).setup().get();
		assertTrue(shows(header(again).findViewById(R.id.personal_center_list_photo_img), 0x22cc44));
	}

	@Test
	public void addTrainingFieldShowsInPersonalData() throws Exception {
		ActivityController<PersonalCenterActivity> c = mainScreen();
		ChangePersonalDataActivity change = changeData(c.get());
		pick(change, R.id.add_photo_layout, 0xcc8822);
		// The picked image is previewed before uploading.
		assertTrue(shows(change.findViewById(R.id.photo_img), 0xcc8822));
		fill(change, R.id.training_address_edt, "北郊训练场");
		change.findViewById(R.id.change_my_photo_btn).performClick();
		assertTrue(toast("上传成功"));
		change.finish();
		c.pause().resume();
		// After resume, the personal data shows 3 fields, and the new one is last at index 2.
		LinearLayout fields = fields(c.get(), 3);
		assertEquals("北郊训练场", text(fields.getChildAt(2), R.id.train_address_tx));
		assertTrue(shows(fields.getChildAt(2).findViewById(R.id.train_address_img), 0xcc8822));
	}

	@Test
	public void trainingFieldNeedsTitleAndImage() throws Exception {
		ChangePersonalDataActivity change = changeData(mainScreen().get());
		change.findViewById(R.id.change_my_photo_btn).performClick();
		// Checked with no wait, so the missing title is refused on the device before any request.
		assertEquals(change.getString(R.string.title_null), ShadowToast.getTextOfLatestToast());
		fill(change, R.id.training_address_edt, "北郊训练场");
		change.findViewById(R.id.change_my_photo_btn).performClick();
		// With a title but no picked image, the screen reports that no file was found.
		assertEquals("没找到相关文件!", ShadowToast.getTextOfLatestToast());
		// a gallery whose provider gives no file path picks no image
		Gallery.column = MediaStore.Images.Media.DISPLAY_NAME;
		try {
			pick(change, R.id.add_photo_layout, 0xcc8822);
		} finally {
			Gallery.column = MediaStore.Images.Media.DATA;
		}
		change.findViewById(R.id.change_my_photo_btn).performClick();
		assertEquals("没找到相关文件!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteTrainingFieldsDownToNone() {
		PersonalCenterActivity main = mainScreen().get();
		LinearLayout fields = personalData(main, 2);
		deleteFirst(fields);
		assertTrue(toast("删除成功"));
		// One field is left, and it is the second seeded one.
		fields(main, 1);
		assertEquals("科目三考试路线起点", text(fields.getChildAt(0), R.id.train_address_tx));
		// the last one: the list comes back empty, which the screen shows only as no fields (the app logs the reply)
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Captures System.out, because the empty reply shows on screen only as an empty list; the
		// finally block restores the real stream.
		System.setOut(new PrintStream(log, true));
		try {
			deleteFirst(fields);
			assertTrue(waitFor(() -> log.toString().contains("\"data\":[]")));
		} finally {
			System.setOut(out);
		}
		// No field views remain after the last deletion.
		assertEquals(0, fields.getChildCount());
	}

	@Test
	public void leavingWhileAFieldIsDeleted() {
		PersonalCenterActivity main = mainScreen().get();
		deleteFirst(personalData(main, 2));
		// Steps the main looper one task at a time, so the deletion request is sent while its
		// reply is not yet handled.
		while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the dialog's button, which sends the deletion
		}
		clickRow(main, 2); // another drawer row, before the deletion's answer comes
		// Back in personal data, the deletion has still taken effect: one field remains.
		assertEquals("科目三考试路线起点", text(personalData(main, 1).getChildAt(0), R.id.train_address_tx));
	}

	static void deleteFirst(LinearLayout fields) {
		// A long press on a field opens the delete confirmation.
		fields.getChildAt(0).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(fields.getContext().getString(R.string.delete_train_address), shadowOf(dialog).getMessage());
		// The positive button confirms the deletion and sends it to the server.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
