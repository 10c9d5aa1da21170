/*
 * Robolectric tests that log in, open rows of the personal-center drawer and drive the suggestion
 * form and its history, the top-list tabs, the promotion-code share, the settings screen with its
 * update check and about pages, and the fourth home-grid tile. Each test builds the main screen
 * through drawer or loginToMainScreen. It then waits on the server's replies with waitFor before
 * reading views or toasts, so assertions see what a reply put on screen.
 */
package com.wx.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Drawer jobs: suggestions and their history, top list, promotion code, settings (update, about), the home grid's fourth tile. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsSettingsTest extends AppTest {

	/** The main screen once its c/me reply is shown, then the drawer row at position (0 = header). */
	static PersonalCenterActivity drawer(int position) {
		PersonalCenterActivity activity = loginToMainScreen();
		TextView name = activity.findViewById(R.id.personal_center_list_name_tx);
		// The name stays empty until the reply is bound, so waiting on it orders the row click
		// after the data has arrived; the assert fails the test if it never comes.
		assertTrue(waitFor(() -> name.getText().length() > 0));
		clickRow(activity, position);
		return activity;
	}

	static String toastAfter(View button) {
		// Clears earlier toasts so getLatestToast can only see one raised by this click.
		ShadowToast.reset();
		button.performClick();
		// The wait result is not asserted: if no toast shows, the returned text is null and the
		// caller's assertEquals reports the mismatch.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The history tab of opinions and suggestions, once it lists rows. */
	static ListView history(Activity activity, int rows) {
		activity.findViewById(R.id.history_suggest_btn).performClick();
		// The tab click swaps views in, so the list is looked up only after a pass through
		// waitFor.
		waitFor(() -> true);
		ListView list = activity.findViewById(R.id.history_suggest_list);
		// Rows are counted as laid-out children, so the count must match what the server's page
		// holds: 2 seeded suggestions, or 3 after one is sent.
		assertTrue(waitFor(() -> list.getChildCount() == rows));
		return list;
	}

	@Test
	public void sendSuggestion() {
		PersonalCenterActivity activity = drawer(6);
		fill(activity, R.id.theme_edt, "预约提醒");
		fill(activity, R.id.content_edt, "希望学员预约后推送提醒");
		assertEquals("提交成功，感谢您的建议", toastAfter(activity.findViewById(R.id.submit_btn)));
		// The new suggestion is dated now, later than both seeded ones, and the history sorts
		// newest first, so it lands in row 0.
		ListView list = history(activity, 3);
		assertTrue(texts(list.getChildAt(0)).startsWith("希望学员预约后推送提醒\n"));
	}

	@Test
	public void suggestionNeedsThemeAndContent() {
		PersonalCenterActivity activity = drawer(6);
		View submit = activity.findViewById(R.id.submit_btn);
		fill(activity, R.id.content_edt, "内容");
		// Only the content is filled, so the theme check fires; the expected text is the app's own
		// string resource.
		assertEquals(activity.getString(R.string.theme_null), toastAfter(submit));
		fill(activity, R.id.theme_edt, "主题");
		fill(activity, R.id.content_edt, "");
		assertEquals(activity.getString(R.string.comment_null), toastAfter(submit));
		// Still 2 rows: neither rejected submit stored anything.
		history(activity, 2);
	}

	@Test
	public void suggestionHistoryShowsRepliesAndTimes() {
		PersonalCenterActivity activity = drawer(6);
		ListView list = history(activity, 2);
		// Newest first, 4 days ago before 9 days ago; each row's text joins content, the reply
		// label, the reply and the date.
		assertEquals("学员取消预约时希望能有声音提醒\n回复：\n已记录，下个版本加入提醒设置\n" + LocalDate.now().minusDays(4) + "\n",
				texts(list.getChildAt(0)));
		assertEquals("希望排班时可以一次选择整周\n回复：\n感谢建议，我们会在后续版本中考虑\n" + LocalDate.now().minusDays(9) + "\n",
				texts(list.getChildAt(1)));
	}

	@Test
	public void topListTabsSwitch() {
		PersonalCenterActivity activity = drawer(2);
		assertEquals(activity.getString(R.string.top_list), ((TextView) activity.findViewById(R.id.title_tx)).getText().toString());
		ListView lastMonth = activity.findViewById(R.id.lastmonth_list);
		assertEquals(0, lastMonth.getAdapter().getCount());
		activity.findViewById(R.id.history_btn).performClick();
		waitFor(() -> true);
		// The tab click replaces the last-month view, so its list is gone from the hierarchy
		// rather than hidden.
		assertNull(activity.findViewById(R.id.lastmonth_list));
		assertEquals(0, ((ExpandableListView) activity.findViewById(R.id.history_expandableListView)).getExpandableListAdapter().getGroupCount());
		activity.findViewById(R.id.last_month_btn).performClick();
		waitFor(() -> true);
		assertNull(activity.findViewById(R.id.history_expandableListView));
		assertNotNull(activity.findViewById(R.id.lastmonth_list));
	}

	@Test
	public void promotionCodeShare() {
		Robolectric.setupActivity(MainActivity.class);
		PersonalCenterActivity activity = drawer(3);
		assertEquals("WX8001", ((TextView) activity.findViewById(R.id.promotion_code_content_tx)).getText().toString());
		activity.findViewById(R.id.promotion_code_detail_btn).performClick();
		// The click must start a chooser that wraps an ACTION_SEND carrying the code as text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("WX8001", send.getStringExtra(Intent.EXTRA_TEXT));
		// The share code adds EXTRA_STREAM only when the image file exists, so its presence and a
		// decodable bitmap show the scan image was written to disk before sharing.
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(image.getPath().endsWith("/coach_scan_img.png"));
		assertNotNull(BitmapFactory.decodeFile(image.getPath()));
	}

	@Test
	public void checkUpdateSaysNoUpdate() {
		PersonalCenterActivity activity = drawer(8);
		// The update agent posts status 1 (no update) to the main looper, and the settings screen
		// turns that callback into this toast.
		assertEquals("没有更新", toastAfter(activity.findViewById(R.id.check_update_layout)));
	}

	@Test
	public void settingsShowVersionAndAboutPages() throws Exception {
		PersonalCenterActivity activity = drawer(8);
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.about_version_tx)).getText().toString());
		activity.findViewById(R.id.about_layout).performClick();
		AboutActivity about = next(activity, AboutActivity.class);
		about.findViewById(R.id.special_layout).performClick();
		SpecialActivity special = next(about, SpecialActivity.class);
		// The WebView shadow records the last URL loaded; the asset read then shows the file it
		// points to is packaged and not empty.
		assertEquals("file:///android_asset/declare_sepecial.html", shadowOf((WebView) special.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(special.getAssets().open("declare_sepecial.html").available() > 0);
		about.findViewById(R.id.help_layout).performClick();
		HelpActivity help = next(about, HelpActivity.class);
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(help.getAssets().open("help.html").available() > 0);
	}

	@Test
	public void fourthHomeTileIsComingSoon() {
		PersonalCenterActivity activity = loginToMainScreen();
		GridView grid = activity.findViewById(R.id.gridview);
		// The grid is filled after the reply; index 3 is the fourth tile.
		assertTrue(waitFor(() -> grid.getChildCount() == 4));
		assertEquals("敬请期待！", toastAfter(grid.getChildAt(3).findViewById(R.id.good_driving_school_coach_btn)));
	}
}
