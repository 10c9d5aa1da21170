/*
 * Drives the login, registration, password reset and change, logout, expired-session, help and
 * call flows through the real activities against the server held by AppTest. Each test clicks
 * views and fills fields, follows started screens with next, and polls with waitFor while answers
 * from the server come in. The static helpers pick, choose and spinnerGone work the register
 * screen's chain of pickers: a province, then a city, then an area, then a school. Each choice
 * loads the next level while a ProgressDialog is shown. Several tests deliberately act while a
 * load or a request is still in flight.
 */
package com.wx.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.coach.utils.SettingsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, auto-login, register, reset and change password, log out, expired session, help and call. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends AppTest {
	/**
	 * An 11-digit phone number that registerFromLauncherThenLogIn registers and logs in with.
	 * registerChecksEachField uses it only to pass the phone check.
	 */
	static final String NEW_PHONE = "13900000001";

	@Test
	public void loginFromLauncherShowsCoachNameInDrawer() {
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		launcher.findViewById(R.id.login).performClick();
		LoginActivity login = next(launcher, LoginActivity.class);
		fill(login, R.id.username_edt, COACH_PHONE);
		fill(login, R.id.password_edt, COACH_PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// The login answer arrives in the background. peekNextStartedActivity leaves the intent in
		// place, so next can still take it afterwards.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		PersonalCenterActivity main = next(login, PersonalCenterActivity.class);
		// Login finishes itself after starting the main screen, so it is not left in the back
		// stack.
		assertTrue(login.isFinishing());
		assertEquals("王建国", coachName(main));
	}

	@Test
	public void loginChecksAndWrongPassword() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The cases are an empty phone, a 10-digit phone (one digit short of 11) and an empty
		// password. Each case is checked by index against the same entry of messages, and each is
		// refused with a Toast before any request is sent.
		String[][] cases = { { "", "x" }, { "1380000000", "x" }, { COACH_PHONE, "" } };
		int[] messages = { R.string.phone_null, R.string.phone_error, R.string.password_null };
		for (int i = 0; i < cases.length; i++) {
			fill(login, R.id.username_edt, cases[i][0]);
			fill(login, R.id.password_edt, cases[i][1]);
			login.findViewById(R.id.login_btn).performClick();
			assertEquals(str(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		// The phone field still holds COACH_PHONE from the last case. The wrong-password Toast
		// comes from the server's answer, so the test has to wait for it.
		fill(login, R.id.password_edt, "000000");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginScreenLogsInAgainByItself() {
		login(COACH_PHONE, COACH_PASSWORD);
		// The stored login settings must not contain the plain password among their values.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(SettingsStore.LOGIN_SETTING, 0).getAll().containsValue(COACH_PASSWORD));
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		// A fresh LoginActivity with a stored login starts the main screen during setup, without
		// any click.
		assertEquals(PersonalCenterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void registerFromLauncherThenLogIn() {
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		launcher.findViewById(R.id.register).performClick();
		RegisterActivity register = next(launcher, RegisterActivity.class);
		spinnerGone();
		// choose leaves the city list loading. The next lines act before that load is done.
		assertEquals("省份:北京,江苏", choose(register, R.id.province_sp, 0));
		// the user cancels the spinner and opens the city picker before the province's cities are in
		ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).forEach(Dialog::cancel);
		register.findViewById(R.id.city_sp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Waits until the task that loads the cities has finished, so that the city picker lists
		// them.
		waitFor(() -> ((AsyncTask<?, ?, ?>) register.updateViewTask).getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("城市:北京市", pick(register, R.id.city_sp, 0));
		assertEquals("区县:朝阳区,海淀区", choose(register, R.id.area_sp, 0));
		// the code is asked for while the area's schools are still loading
		fill(register, R.id.phone_edt, NEW_PHONE);
		register.findViewById(R.id.verificate_btn).performClick();
		assertTrue(waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		// Item 1, 朝阳安通驾校, is the school that reappears on the confirm screen.
		assertEquals("驾校:东方驾校,朝阳安通驾校", pick(register, R.id.driving_sp, 1));
		// server.lastSms returns the code the server sent to NEW_PHONE. The values line up by
		// index with fields: the login password twice, the withdrawal password twice, then the
		// recommend code.
		String[] form = { "李明", "110101199001011234", server.lastSms(NEW_PHONE), "654321", "654321", "111111", "111111", "WX8001" };
		int[] fields = { R.id.name_edt, R.id.idcard_edt, R.id.verification_code_edt, R.id.login_password_edt,
				R.id.login_repeat_password_edt, R.id.extract_password_edt, R.id.repeat_extract_password_edt, R.id.recommend_code_edt };
		for (int i = 0; i < fields.length; i++) {
			fill(register, fields[i], form[i]);
		}
		register.findViewById(R.id.apply_btn).performClick();
		DataConfirmActivity confirm = next(register, DataConfirmActivity.class);
		ListView list = (ListView) confirm.findViewById(R.id.datalist);
		List<String> values = new ArrayList<>();
		// The first five rows hold name, ID number, school, phone and recommend code. Row 5 holds
		// the agreement tick and its link.
		for (int i = 0; i < 5; i++) {
			values.add(((TextView) row(list, i).findViewById(R.id.data_value)).getText().toString().trim());
		}
		assertEquals(List.of("李明", "110101199001011234", "朝阳安通驾校", NEW_PHONE, "WX8001"), values);
		View agree = row(list, 5);
		agree.findViewById(R.id.agree_tx).performClick();
		AgreementActivity agreement = next(confirm, AgreementActivity.class);
		String url = shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/www/regster_protol.html") && new File(url.substring("file://".length())).length() > 0);
		confirm.findViewById(R.id.confirm_apply_btn).performClick();
		// Confirming before ticking the agreement is refused with the agree Toast.
		assertEquals(str(R.string.agree), ShadowToast.getTextOfLatestToast());
		agree.findViewById(R.id.agree_icon).performClick();
		confirm.findViewById(R.id.confirm_apply_btn).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		next(confirm, LoginActivity.class);
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		// The Toast is cleared so that login's checks see only Toasts raised after this point.
		ShadowToast.reset();
		// login returns the intent Login started, or null when the login is refused (as in
		// changePasswordTo).
		assertEquals(PersonalCenterActivity.class.getName(), login(NEW_PHONE, "654321").getComponent().getClassName());
	}

	@Test
	public void registerChecksEachField() {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		spinnerGone();
		// Asking for a code with an empty phone is refused before any other field is checked.
		register.findViewById(R.id.verificate_btn).performClick();
		assertEquals(str(R.string.phone_null), ShadowToast.getTextOfLatestToast());
		// Each pass presses apply, expects messages[i], and then fills fields[i] so that the next
		// press fails the next check. For example, the 14-digit ID at index 1 gives pid_error at
		// step 2, and the 18-digit ID then passes. A 0 marks the school step, which instead picks
		// item 0 at all four picker levels. At step 9 the repeated withdrawal password is still
		// empty. i equals fields.length (9) there, so the loop stops with nothing left to fill.
		int[] fields = { R.id.name_edt, R.id.idcard_edt, R.id.idcard_edt, R.id.phone_edt, R.id.verification_code_edt,
				R.id.login_password_edt, R.id.extract_password_edt, 0, R.id.login_repeat_password_edt };
		String[] form = { "李明", "11010119900101", "110101199001011234", NEW_PHONE, "123456", "654321", "111111", null, "654321" };
		int[] messages = { R.string.name_null, R.string.pid_null, R.string.pid_error, R.string.phone_null, R.string.sms_null,
				R.string.password_null, R.string.password_money_null, R.string.school_null, R.string.login_password_same,
				R.string.money_password_same };
		for (int i = 0; i < messages.length; i++) {
			register.findViewById(R.id.apply_btn).performClick();
			assertEquals(str(messages[i]), ShadowToast.getTextOfLatestToast());
			if (i == fields.length) {
				break;
			} else if (fields[i] != 0) {
				fill(register, fields[i], form[i]);
			} else {
				pick(register, R.id.province_sp, 0);
				pick(register, R.id.city_sp, 0);
				pick(register, R.id.area_sp, 0);
				pick(register, R.id.driving_sp, 0);
			}
		}
		// Every press was refused, so no screen was started.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void resetForgottenPasswordFromLogin() throws InterruptedException {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.search_password).performClick();
		changePasswordTo(next(login, FindPasswordActivity.class), "654321");
	}

	@Test
	public void drawerChangePasswordEndsOnLogin() throws InterruptedException {
		PersonalCenterActivity main = loginToMainScreen();
		// Drawer row 7 opens the same password screen, titled as a password change.
		clickRow(main, 7);
		FindPasswordActivity find = next(main, FindPasswordActivity.class);
		assertEquals(str(R.string.change_password), ((TextView) find.findViewById(R.id.title_tx)).getText().toString());
		changePasswordTo(find, "654321");
	}

	/** Sets a new password with the code sent to the phone; Login then stays open, refuses the old password and takes the new one. */
	private void changePasswordTo(FindPasswordActivity find, String password) throws InterruptedException {
		fill(find, R.id.validated_phone_number_edt, COACH_PHONE);
		find.findViewById(R.id.get_code_btn).performClick();
		// "next" is tapped before the app has taken the code request's answer (the looper does not run)
		for (int i = 0; i < 300 && server.lastSms(COACH_PHONE) == null; i++) {
			Thread.sleep(50);
		}
		// The task that requested the code is still RUNNING, so its answer has not been handled
		// when next is tapped.
		assertEquals(AsyncTask.Status.RUNNING, ((AsyncTask<?, ?, ?>) find.updateViewTask).getStatus());
		fill(find, R.id.input_code_edt, server.lastSms(COACH_PHONE));
		fill(find, R.id.new_password_edt, password);
		fill(find, R.id.repeat_password_edt, password);
		find.findViewById(R.id.next_btn).performClick();
		// ProgressDialog is an AlertDialog, so the latest alert dialog could be the spinner. The
		// wait holds out for the result dialog instead.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.change_success), shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		LoginActivity login = next(find, LoginActivity.class);
		// After a change, Login does not log in again by itself.
		assertNull(shadowOf(login).getNextStartedActivity());
		ShadowToast.reset();
		assertNull(login(COACH_PHONE, COACH_PASSWORD));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertEquals(PersonalCenterActivity.class.getName(), login(COACH_PHONE, password).getComponent().getClassName());
	}

	@Test
	public void logoutFromSettingsForgetsLogin() {
		PersonalCenterActivity main = loginToMainScreen();
		logout(main);
		clickRow(main, 2); // another drawer row, before the logout's answer comes
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		LoginActivity login = next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		// After logout the stored login setting is the empty string.
		assertEquals("", SettingsStore.getLoginSettings(main));
		// With nothing stored, the new Login does not start the main screen by itself.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void expiredSessionOpensLogin() {
		PersonalCenterActivity main = loginToMainScreen();
		assertEquals("王建国", coachName(main));
		// After the reset, the next request with the current session is expected to be refused.
		server.reset();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// A new view is built for tile 1 only to click its button, which opens the order check.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.good_driving_school_coach_btn).performClick();
		CheckOrderActivity orders = next(main, CheckOrderActivity.class);
		waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
		next(orders, LoginActivity.class);
		// All three settings must be empty. A null among them would add "null" to the string and
		// fail.
		assertEquals("", SettingsStore.getLoginSettings(main) + SettingsStore.getUsernameSettings(main) + SettingsStore.getPasswordSettings(main));
	}

	@Test
	public void helpAndCustomerServiceCall() throws Exception {
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		launcher.findViewById(R.id.seach_help_btn).performClick();
		assertShowsHelp(next(launcher, HelpActivity.class));
		launcher.findViewById(R.id.login).performClick();
		LoginActivity login = next(launcher, LoginActivity.class);
		login.findViewById(R.id.login_help_btn).performClick();
		assertShowsHelp(next(login, HelpActivity.class));
		PersonalCenterActivity main = loginToMainScreen();
		// Row 9 of the drawer list is the footer that holds the contact-us text.
		View footer = row((ListView) main.findViewById(R.id.navigation_list), 9);
		footer.findViewById(R.id.personal_center_list_contact_us_tx).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.customer_service), shadowOf(dialog).getMessage().toString());
		// The positive button places the customer-service call, which is started asynchronously.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	static void assertShowsHelp(HelpActivity help) throws Exception {
		// Help loads its page from the app's assets. The next line checks that the asset is
		// non-empty.
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(help.getAssets().open("help.html").available() > 0);
	}

	/** Opens the picker behind a button, returns its "title:items" and picks one, waiting for the next level. */
	static String pick(RegisterActivity register, int button, int item) {
		String shown = choose(register, button, item);
		spinnerGone();
		return shown;
	}

	/** As pick, but returns while the next level is still loading. */
	static String choose(RegisterActivity register, int button, int item) {
		register.findViewById(button).performClick();
		// The latest alert dialog is the picker the button just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Builds the picker's title and items as "title:items", for example "省份:北京,江苏".
		String shown = shadowOf(dialog).getTitle() + ":" + String.join(",", shadowOf(dialog).getItems());
		// Clicking an item starts the load of the next level behind a ProgressDialog.
		shadowOf(dialog).clickOnItem(item);
		return shown;
	}

	static void spinnerGone() {
		// Cancelled dialogs stay in getShownDialogs, so the wait also checks that no
		// ProgressDialog is still showing.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	static String coachName(PersonalCenterActivity main) {
		// Row 0 of the drawer list is the header. The name arrives later, so the wait runs until
		// it is non-empty.
		View header = row((ListView) main.findViewById(R.id.navigation_list), 0);
		TextView name = (TextView) header.findViewById(R.id.personal_center_list_name_tx);
		waitFor(() -> name.getText().length() > 0);
		return name.getText().toString();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
