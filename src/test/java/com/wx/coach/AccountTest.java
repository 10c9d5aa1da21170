/*
 * Runs the coach app's account screens under Robolectric against the server that AppTest starts
 * in-process and resets before each test. Each test logs in, opens the account row of the main
 * screen's drawer, then works one of four things: the record list, the category picker, the
 * withdraw screen or the Alipay binding dialog. It checks views, toasts and the
 * PersonalEntityManager profile. Server replies only reach the views once waitFor idles the main
 * looper, so every check on fetched data goes through it.
 */
package com.wx.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.coach.utils.PersonalEntityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My account (drawer), withdrawal and Alipay binding, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
	/**
	 * The controller from the latest openMyAccount; the withdraw test stops it while the withdraw
	 * screen is in front and restarts it afterwards.
	 */
	private ActivityController<PersonalCenterActivity> main;

	/** Logs in, waits for the profile (c/me), opens "my account" from the drawer and waits for its records. */
	private PersonalCenterActivity openMyAccount() {
		// login gives the intent the login screen started, and setup() runs create, start and
		// resume so the drawer and its header exist.
		main = Robolectric.buildActivity(PersonalCenterActivity.class, login(COACH_PHONE, COACH_PASSWORD)).setup();
		PersonalCenterActivity activity = main.get();
		TextView name = (TextView) activity.findViewById(R.id.personal_center_list_name_tx);
		// The header name stays empty until the profile reply is bound, so a non-empty name is the
		// sign that loading finished.
		assertTrue(waitFor(() -> name.getText().length() > 0));
		return drawerMyAccount(activity);
	}

	private static PersonalCenterActivity drawerMyAccount(PersonalCenterActivity activity) {
		// Drawer position 5 (0 is the header row) opens the account view inside the same activity.
		clickRow(activity, 5);
		// Needs both the list and at least one record; an empty record reply would make this fail
		// after waitFor's 15 seconds.
		assertTrue(waitFor(() -> activity.findViewById(R.id.datalist) != null && !rows(activity).isEmpty()));
		return activity;
	}

	/** The account records the list shows: category, amount, description. */
	private static List<String> rows(PersonalCenterActivity activity) {
		// Rows are built through the adapter with no recycled view, so the texts are what the
		// adapter binds, whether or not the row is on screen.
		ListView list = (ListView) activity.findViewById(R.id.datalist);
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Fields are joined with single spaces, e.g. "提现 -200 提现到支付宝".
			out.add(text(row, R.id.categary_tx) + " " + text(row, R.id.money_count_tx) + " " + text(row, R.id.money_description_tx));
		}
		return out;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String balance(PersonalCenterActivity activity) {
		// Searched from the decor view because the account view is part of the main activity's
		// window, not its own activity.
		return text(activity.getWindow().getDecorView(), R.id.remaining_banlance_money_tx);
	}

	/** My account → withdraw: the withdraw screen the button starts. */
	private ExtractActivity openWithdraw(PersonalCenterActivity activity) {
		activity.findViewById(R.id.exact_btn).performClick();
		// next() checks that the started screen is ExtractActivity and registers it so
		// closeScreens destroys it after the test.
		return next(activity, ExtractActivity.class);
	}

	private static void set(Object parent, int id, String text) {
		// Takes a Dialog or an Activity because the Alipay fields live in a dialog; anything else
		// throws ClassCastException.
		View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((Activity) parent).findViewById(id);
		((EditText) view).setText(text);
	}

	@Test
	public void myAccountShowsBalanceAndRecordsByCategory() throws InterruptedException {
		PersonalCenterActivity activity = openMyAccount();
		assertEquals("1280", balance(activity));
		List<String> all = rows(activity);
		// With no category chosen, all seven seeded records are listed, newest first.
		assertEquals(7, all.size());
		assertEquals("课时费 120 科目二课时费（李明）", all.get(0));
		assertTrue(all.contains("提现 -200 提现到支付宝"));

		activity.findViewById(R.id.category_btn).performClick();
		// Item 3 of the category list leaves only the single exam-pass reward.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(waitFor(() -> rows(activity).size() == 1));
		assertEquals("考试通过奖励 50 学员刘洋科目二考试通过奖励", rows(activity).get(0));
		// a second category picked while the first one's records are loading
		activity.findViewById(R.id.category_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The sleep lets the item-0 request get going without idling the main looper, so its reply
		// is still undelivered when item 1 is picked.
		Thread.sleep(200);
		activity.findViewById(R.id.category_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String praise = activity.getString(R.string.exact_type2) + " 20 学员好评奖励";
		// Only item 1's record may remain; a late reply for item 0 replacing it fails this wait.
		assertTrue(waitFor(() -> rows(activity).equals(List.of(praise))));
	}

	@Test
	public void withdrawLowersBalanceAndAddsRecord() {
		PersonalCenterActivity activity = openMyAccount();
		ExtractActivity extract = openWithdraw(activity);
		// Pauses and stops the main screen as Android does when another screen covers it.
		main.pause().stop();
		set(extract, R.id.select_banlance_edt, "100");
		set(extract, R.id.extract_password_edt, "123456");
		extract.findViewById(R.id.immediately_exact_btn).performClick();
		assertTrue(waitFor(() -> "提现申请已提交，100元将转入您的账户".equals(ShadowToast.getTextOfLatestToast())));
		// 1280 − 100 = 1180, read from the shared profile singleton, not from a view.
		assertTrue(waitFor(() -> "1180".equals(PersonalEntityManager.getInstance().getPersonalEntity().getBalance())));

		extract.finish();
		main.restart().start().resume();
		// Checked with no wait: after restart the main screen must already show the new balance
		// from the updated profile.
		assertEquals("1180", balance(activity));
		drawerMyAccount(activity);
		// Seven seeded records plus the new withdrawal give 8, and the newest is listed first.
		assertTrue(waitFor(() -> rows(activity).size() == 8));
		assertEquals("提现 -100 提现到支付宝", rows(activity).get(0));
	}

	@Test
	public void withdrawChecksAmountAndPassword() {
		ExtractActivity extract = openWithdraw(openMyAccount());
		// The first three cases are refused on the device with resource strings; the wrong
		// password and 2000 against a balance of 1280 come back from the server as literal texts.
		String[][] cases = { // amount, password, message
				{ "", "123456", extract.getString(R.string.money_null) },
				{ "0", "123456", extract.getString(R.string.money_wrong) },
				{ "100", "", extract.getString(R.string.password_money_null) },
				{ "100", "654321", "提现密码错误" },
				{ "2000", "123456", "余额不足，当前余额1280元" } };
		for (String[] c : cases) {
			// Clearing the toasts makes the wait match only the toast caused by this case's click.
			ShadowToast.reset();
			set(extract, R.id.select_banlance_edt, c[0]);
			set(extract, R.id.extract_password_edt, c[1]);
			extract.findViewById(R.id.immediately_exact_btn).performClick();
			// c[2] is the failure message, so a failing assertion names its case.
			assertTrue(c[2], waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast())));
		}
	}

	@Test
	public void bindAlipayWithSmsCode() {
		ExtractActivity extract = openWithdraw(openMyAccount());
		Button alipay = (Button) extract.findViewById(R.id.alipay_btn);
		// Before binding, the button shows the "binding" string.
		assertEquals(extract.getString(R.string.binding), alipay.getText().toString());
		alipay.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		set(dialog, R.id.alipay_edt, "coach@alipay.com");
		set(dialog, R.id.phone_edt, COACH_PHONE);
		dialog.findViewById(R.id.code_btn).performClick();
		// Waits until the server has recorded the code for the phone and the dialog most recently
		// shown is no longer on screen.
		assertTrue(waitFor(() -> server.lastSms(COACH_PHONE) != null && !ShadowDialog.getLatestDialog().isShowing()));
		set(dialog, R.id.code_edt, server.lastSms(COACH_PHONE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> extract.getString(R.string.binded).equals(alipay.getText().toString())));
		assertTrue(waitFor(() -> "coach@alipay.com".equals(PersonalEntityManager.getInstance().getPersonalEntity().getAlipay())));

		// A freshly built withdraw screen must already show "binded", so the state comes from the
		// shared profile rather than from the first screen.
		Button again = (Button) Robolectric.setupActivity(ExtractActivity.class).findViewById(R.id.alipay_btn);
		assertEquals(extract.getString(R.string.binded), again.getText().toString());
	}

	@Test
	public void bindAlipayChecksFields() {
		ExtractActivity extract = openWithdraw(openMyAccount());
		extract.findViewById(R.id.alipay_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With the phone field empty, tapping for a code is refused at once with phone_null, so no
		// wait is needed.
		dialog.findViewById(R.id.code_btn).performClick();
		assertEquals(extract.getString(R.string.phone_null), ShadowToast.getTextOfLatestToast());
		String[][] cases = { // account, phone, code, message
				{ "", COACH_PHONE, "123456", extract.getString(R.string.alipay_null) },
				{ "coach@alipay.com", "", "123456", extract.getString(R.string.phone_null) },
				{ "coach@alipay.com", COACH_PHONE, "", extract.getString(R.string.sms_null) } };
		for (String[] c : cases) {
			ShadowToast.reset();
			// The dialog is reopened for each case, so every case starts with fresh fields.
			extract.findViewById(R.id.alipay_btn).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			set(d, R.id.alipay_edt, c[0]);
			set(d, R.id.phone_edt, c[1]);
			set(d, R.id.code_edt, c[2]);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(c[3], waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast())));
		}
		// After the three refused attempts, the button must still read "binding".
		assertEquals(extract.getString(R.string.binding), ((Button) extract.findViewById(R.id.alipay_btn)).getText().toString());
	}
}
