package com.wx.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.coach.utils.FileUitls;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Teaching slots, orders and the students booked on them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a screen tall enough for all rows of a student's data
public class SlotsAndOrdersTest extends AppTest {

	/** From the launcher, logged in: a tile of the home grid, once its screen has loaded. */
	private static Activity openTile(int tile, Class<? extends Activity> screen) {
		Robolectric.setupActivity(MainActivity.class);
		PersonalCenterActivity main = loginToMainScreen();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		waitFor(() -> grid.getChildCount() > tile);
		grid.getChildAt(tile).findViewById(R.id.good_driving_school_coach_btn).performClick();
		return open(main, screen);
	}

	/** Opens the screen the activity started, once its loading spinner is gone. */
	private static Activity open(Activity from, Class<? extends Activity> screen) {
		Activity a = next(from, screen);
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return a;
	}

	/** Runs the action, then waits for its Toast and for the calendar's reload that follows it. */
	private static void reloadAfter(String toast, Runnable action) {
		ShadowToast.reset();
		action.run();
		assertTrue(waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing()));
	}

	/** The calendar cell of a day, as the calendar shows it. */
	private static Button cell(SchedulingActivity s, LocalDate day) {
		GridView grid = (GridView) s.findViewById(R.id.calendar);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Button b = (Button) grid.getAdapter().getView(i, null, grid).findViewById(R.id.calendar_day_gridcell);
			if (day.toString().equals(b.getTag())) {
				return b;
			}
		}
		throw new AssertionError("no cell " + day);
	}

	private static int color(SchedulingActivity s, LocalDate day) {
		return cell(s, day).getCurrentTextColor();
	}

	/** Taps a day and returns its slot dialog's list (morning, afternoon, evening). */
	private static ListView tapDay(SchedulingActivity s, LocalDate day) {
		cell(s, day).performClick();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
	}

	/** The ticked slots of a dialog list, e.g. "0:科目2 2:科目3". */
	private static String ticked(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.schedule_dialog_img).getVisibility() == View.VISIBLE) {
				out.append(i).append(':').append(((TextView) row.findViewById(R.id.schedule_dialog_subject_tx)).getText()).append(' ');
			}
		}
		return out.toString().trim();
	}

	private static void toggleAndOk(ListView list, int slot) {
		list.performItemClick(null, slot, slot);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the button's listener runs from the main looper
	}

	/** Taps "confirm class" and waits for what it sends, if anything, and the reload after it. */
	private static void confirmAndWait(SchedulingActivity s) {
		s.findViewById(R.id.comfirm_class_btn).performClick();
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void cancelAndSetSlotsThisMonthAndNextMonth() {
		SchedulingActivity s = (SchedulingActivity) openTile(0, SchedulingActivity.class);
		int red = s.getResources().getColor(R.color.red), blue = s.getResources().getColor(R.color.blue);
		LocalDate today = LocalDate.now(), nextMonth = today.withDayOfMonth(1).plusMonths(1);
		assertEquals(blue, color(s, today));
		assertEquals("0:科目2 1:科目3 2:科目2", ticked(tapDay(s, today)));
		// cancel: untick today's evening (no one booked it)
		reloadAfter("取消成功", () -> toggleAndOk((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 2));
		assertEquals(red, color(s, today));
		assertEquals("0:科目2 1:科目3", ticked(tapDay(s, today)));
		// set it again under subject 3: the dialog shows it queued; unticked again, nothing is sent
		s.findViewById(R.id.schedule_class3_btn).performClick();
		toggleAndOk(tapDay(s, today), 2);
		ListView queued = tapDay(s, today);
		assertEquals("0:科目2 1:科目3 2:科目3", ticked(queued));
		toggleAndOk(queued, 2);
		confirmAndWait(s);
		assertEquals("0:科目2 1:科目3", ticked(tapDay(s, today)));
		// set it again, then confirm
		toggleAndOk(tapDay(s, today), 2);
		reloadAfter("排班成功", () -> s.findViewById(R.id.comfirm_class_btn).performClick());
		assertEquals(blue, color(s, today));
		assertEquals("0:科目2 1:科目3 2:科目3", ticked(tapDay(s, today)));
		// cancelled once more, a second confirm does not send the last submit again
		reloadAfter("取消成功", () -> toggleAndOk((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 2));
		confirmAndWait(s);
		assertEquals("0:科目2 1:科目3", ticked(tapDay(s, today)));
		// next month: its booked 10th is marked; set the 20th's morning
		GridView grid = (GridView) s.findViewById(R.id.calendar);
		s.findViewById(R.id.nextMonth).performClick();
		ListAdapter shown = grid.getAdapter();
		assertTrue(waitFor(() -> grid.getAdapter() != shown));
		assertEquals(red, color(s, nextMonth.withDayOfMonth(10)));
		toggleAndOk(tapDay(s, nextMonth.withDayOfMonth(20)), 0);
		reloadAfter("排班成功", () -> s.findViewById(R.id.comfirm_class_btn).performClick());
		assertEquals(red, color(s, nextMonth.withDayOfMonth(20)));
		assertEquals("0:科目3", ticked(tapDay(s, nextMonth.withDayOfMonth(20))));
	}

	/**
	 * The arrows keep to this month and next. SchedulingActivity takes today from
	 * Calendar.getInstance(), which Robolectric's clock does not move: after today, its month fields
	 * are set to a 31 December and a 31 January.
	 */
	@Test
	public void monthArrowsStayWithinThisAndNextMonth() throws Exception {
		SchedulingActivity s = (SchedulingActivity) openTile(0, SchedulingActivity.class);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		arrows(s, year, Calendar.getInstance().get(Calendar.MONTH) + 1);
		for (int month : new int[] { 12, 1 }) {
			s.initMonth = month;
			field("month").set(s, month);
			field("year").set(s, year);
			((Calendar) field("_calendar").get(s)).set(year, month - 1, 31);
			arrows(s, year, month);
		}
	}

	private static Field field(String name) throws Exception {
		Field f = SchedulingActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void arrows(SchedulingActivity s, int year, int month) {
		Calendar c = new GregorianCalendar(year, month - 1, 1);
		String no = s.getString(R.string.schedul_prompt), shown = title(c);
		c.add(Calendar.MONTH, 1);
		assertEquals(Arrays.asList(no, title(c), no, shown, no), Arrays.asList(tap(s, R.id.prevMonth),
				tap(s, R.id.nextMonth), tap(s, R.id.nextMonth), tap(s, R.id.prevMonth), tap(s, R.id.prevMonth)));
	}

	/** Taps an arrow: the refusal's Toast, or the month title it shows. */
	private static String tap(SchedulingActivity s, int arrow) {
		ShadowToast.reset();
		s.findViewById(arrow).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		return toast != null ? toast : ((TextView) s.findViewById(R.id.currentMonth)).getText().toString();
	}

	private static String title(Calendar c) {
		return DateFormat.format("MMMM yyyy", c).toString();
	}

	/** A row of a list as it shows now (header rows count). */
	private static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		waitFor(() -> list.getChildCount() > position && !list.isLayoutRequested());
		return list.getChildAt(position);
	}

	/** The texts a list shows, once it shows that many rows (header rows count). */
	private static String shown(Activity a, int listId, int rows) {
		assertTrue(waitFor(() -> a.findViewById(listId) != null && ((ListView) a.findViewById(listId)).getChildCount() == rows
				&& !a.findViewById(listId).isLayoutRequested()));
		return texts(a.findViewById(listId));
	}

	/** Check order's four days, each E(mpty), P(artly) or F(ully) booked morning, afternoon, evening. */
	private static String days(CheckOrderActivity c) {
		StringBuilder out = new StringBuilder();
		for (int i = 1; i <= 4; i++) {
			View r = row(c, R.id.order_listview, i);
			assertEquals(LocalDate.now().plusDays(i - 1).toString(), texts(r).trim());
			out.append(icon(r, R.id.am_img)).append(icon(r, R.id.pm_img)).append(icon(r, R.id.night_img)).append(' ');
		}
		return out.toString().trim();
	}

	private static String icon(View row, int id) {
		int res = shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
		return res == R.drawable.tu_man_hui ? "E" : res == R.drawable.tu_man_no ? "P" : res == R.drawable.tu_man ? "F" : "?";
	}

	/** Taps today's morning (slot 101: 李明, 王芳) and opens its order details once they are in. */
	private static OrderDetailActivity todaysMorning(CheckOrderActivity c) {
		row(c, R.id.order_listview, 1).findViewById(R.id.am_img).performClick();
		OrderDetailActivity d = (OrderDetailActivity) open(c, OrderDetailActivity.class);
		assertTrue(waitFor(() -> ((ListView) d.findViewById(R.id.order_detail_listview)).getAdapter().getCount() == 2));
		return d;
	}

	@Test
	public void checkOrdersShowsFourDaysPerSubject() {
		CheckOrderActivity c = (CheckOrderActivity) openTile(1, CheckOrderActivity.class);
		assertEquals("PEE FEE EPE EEE", days(c));
		// today's evening is set but no one booked it
		row(c, R.id.order_listview, 1).findViewById(R.id.night_img).performClick();
		assertEquals(c.getString(R.string.order_null), ShadowToast.getTextOfLatestToast());
		// opening an order keeps the check-order data: switching subject refilters it
		todaysMorning(c);
		c.findViewById(R.id.subject3_btn).performClick();
		assertEquals("EPE EEP EEE PEE", days(c));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void orderDetailsListStudentsAndCallThem() throws Exception {
		((List<Object>) find("slots", "id", "101").get("students")).add("99"); // a student no longer on record
		find("students", "id", "2").put("photo", "");
		OrderDetailActivity d = todaysMorning((CheckOrderActivity) openTile(1, CheckOrderActivity.class));
		assertEquals(LocalDate.now() + "上午预约学员", texts(d.findViewById(R.id.order_detail_tx)).trim());
		assertEquals("李明\n电话：\n13900000001\n接送地址：\n朝阳区望京西园三区\n王芳\n电话：\n13900000002\n接送地址：\n朝阳区双井桥东\n",
				shown(d, R.id.order_detail_listview, 2));
		// the stand-in's 48x48 photo of 李明 replaces the 96x96 placeholder
		ImageView photo = (ImageView) row(d, R.id.order_detail_listview, 0).findViewById(R.id.order_detail_item_img);
		assertTrue(waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 48));
		// 李明's row reused for 王芳 (no photo) shows the placeholder, also when his photo comes after
		ListAdapter rows = ((ListView) d.findViewById(R.id.order_detail_listview)).getAdapter();
		View reused = rows.getView(1, rows.getView(0, null, null), null);
		ImageView placeholder = (ImageView) reused.findViewById(R.id.order_detail_item_img);
		assertEquals(R.drawable.photo_img_no, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
		File cached = new File(FileUitls.CASH_DIR + "student_1.png");
		cached.delete();
		rows.getView(1, rows.getView(0, reused, null), null);
		assertTrue(waitFor(cached::exists));
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals(R.drawable.photo_img_no, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
		row(d, R.id.order_detail_listview, 1).findViewById(R.id.order_detail_item_phone_tx).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> shadowOf(d).peekNextStartedActivity() != null));
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13900000002", call.getAction() + " " + call.getDataString());
	}

	@Test
	public void studentDataWithLessonAndTestHistory() {
		OrderDetailActivity d = todaysMorning((CheckOrderActivity) openTile(1, CheckOrderActivity.class));
		row(d, R.id.order_detail_listview, 0).findViewById(R.id.order_detail_item_img).performClick();
		OrderPersonalDataActivity p = (OrderPersonalDataActivity) open(d, OrderPersonalDataActivity.class);
		assertEquals("姓名\n李明\n性别\n男\n联系电话\n13900000001\n历史课程\n教练接车地址\n朝阳区望京西园三区\n个性签名\n安全第一\n",
				shown(p, R.id.order_personal_data_listview, 7));
		row(p, R.id.order_personal_data_listview, 4).performClick(); // 历史课程
		Activity h = open(p, OrderPersonalStutyDetailActivity.class);
		assertEquals("王建国\n东方驾校\n教练评价：\n" + LocalDate.now().minusDays(1) + "\n王建国\n东方驾校\n教练评价：\n方向盘控制进步明显，继续加油\n"
				+ LocalDate.now().minusDays(8) + "\n", shown(h, R.id.history_train_list, 2));
		h.findViewById(R.id.history_test_btn).performClick();
		assertEquals(LocalDate.now().minusDays(5) + "\n东方驾校\n科目2\n", shown(h, R.id.history_test_list, 1));
		ImageView passed = (ImageView) row(h, R.id.history_test_list, 0).findViewById(R.id.test_tag_img);
		assertEquals(R.drawable.icon_guishi_pass, shadowOf(passed.getDrawable()).getCreatedFromResId());
		// 王芳's tests: none, and 李明's are not shown while hers load
		row(d, R.id.order_detail_listview, 1).findViewById(R.id.order_detail_item_img).performClick();
		OrderPersonalDataActivity p2 = (OrderPersonalDataActivity) open(d, OrderPersonalDataActivity.class);
		row(p2, R.id.order_personal_data_listview, 4).performClick();
		FragmentActivity h2 = (FragmentActivity) open(p2, OrderPersonalStutyDetailActivity.class);
		h2.findViewById(R.id.history_test_btn).performClick();
		h2.getSupportFragmentManager().executePendingTransactions();
		ListView tests = (ListView) h2.findViewById(R.id.history_test_list);
		assertEquals(0, tests.getAdapter().getCount());
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(0, tests.getAdapter().getCount());
	}
}
