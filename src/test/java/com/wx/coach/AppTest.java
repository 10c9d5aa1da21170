package com.wx.coach;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.coach.server.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Shared by the tests and the start: the server stand-in in-process, and waiting for the app's background work. */
public abstract class AppTest {
	public static final String COACH_PHONE = "13800000000";
	public static final String COACH_PASSWORD = "123456";
	protected static StubServer server;
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("coach.base_url", server.baseUrl());
		}
	}

	@Before
	public void resetServer() {
		server.reset();
	}

	/** The stand-in's rows of a table, to change for a test (reset before each). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name) throws Exception {
		Field db = StubServer.class.getDeclaredField("db");
		db.setAccessible(true);
		return ((Map<String, List<Map<String, Object>>>) db.get(server)).get(name);
	}

	public static Map<String, Object> find(String table, String key, String value) throws Exception {
		return table(table).stream().filter(r -> value.equals(r.get(key))).findFirst().orElse(null);
	}

	/** Logs in with the given account through the login screen; returns the screen Login started, or null. */
	public static Intent login(String phone, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		fill(activity, R.id.username_edt, phone);
		fill(activity, R.id.password_edt, password);
		ShadowToast.reset();
		activity.findViewById(R.id.login_btn).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Logs in with the seed's coach and opens the main screen it leads to. */
	public static PersonalCenterActivity loginToMainScreen() {
		Intent intent = login(COACH_PHONE, COACH_PASSWORD);
		return Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
	}

	/** Builds and shows the screen the activity started; fails when it started another or none. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
		ActivityController<T> shown = Robolectric.buildActivity(screen, intent).setup();
		opened.add(shown);
		return shown.get();
	}

	/** Ends the screens next() opened, so that their code countdowns stop before the next test. */
	@After
	public void closeScreens() {
		opened.forEach(ActivityController::destroy);
		opened.clear();
	}

	public static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** A list's row as its adapter makes it, header and footer rows included. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the main screen's drawer row at position (0 = header), shows the screen it picks and lets what that starts run. */
	public static void clickRow(PersonalCenterActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.navigation_list);
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		main.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> true);
	}

	/** Drawer → settings → logout. */
	public static void logout(PersonalCenterActivity main) {
		clickRow(main, 8);
		waitFor(() -> main.findViewById(R.id.logout_layout) != null);
		main.findViewById(R.id.logout_layout).performClick();
	}

	/** The texts a view tree shows, in order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
