/*
 * Robolectric tests of the teach-history screen reached from the third home-grid tile: its lesson
 * list, the coach's comment on a lesson, appeals against a student's comment and their history,
 * the recommend-for-test tab and tab styling. Every test opens the screen through
 * openTeachHistory. It then acts on row 0, which the server's newest-first lesson order makes
 * yesterday's lesson 202. Server-side changes are read back with find, and screens started by
 * clicks are picked up with next.
 */
package com.wx.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.wx.coach.fragment.ComplainHistoryFragment;
import com.wx.coach.utils.SettingsStore;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeachHistoryTest extends AppTest {

	/** Home grid → teach history, once both its fetches and the lesson list have come in. */
	private static TeachHistoryActivity openTeachHistory() {
		PersonalCenterActivity main = loginToMainScreen();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Index 2 is the third tile, so the grid must hold more than two children before it is
		// read.
		waitFor(() -> grid.getChildCount() > 2);
		grid.getChildAt(2).findViewById(R.id.good_driving_school_coach_btn).performClick();
		TeachHistoryActivity teach = next(main, TeachHistoryActivity.class);
		assertTrue(waitFor(() -> list(teach, R.id.history_train_list).getChildCount() > 2
				&& !SettingsStore.getRecommendTestSettings(teach).isEmpty()));
		return teach;
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private static View row(Activity activity, int listId, int position) {
		return list(activity, listId).getChildAt(position);
	}

	@Test
	public void teachHistoryListsPastLessons() throws Exception {
		// Changing the stored row before the screen opens makes lesson 205 come back with an empty
		// rating, which the reuse check below depends on.
		find("lessons", "id", "205").put("student_rating", ""); // not rated by the student
		TeachHistoryActivity teach = openTeachHistory();
		// The adapter count, not the child count: only rows on screen are laid out, while the
		// adapter holds all 7 lessons.
		assertEquals(7, list(teach, R.id.history_train_list).getAdapter().getCount());
		View first = row(teach, R.id.history_train_list, 0); // lesson 202, yesterday afternoon
		String shown = texts(first);
		assertTrue(shown, shown.contains("王芳\n") && shown.contains("东方驾校 科目2\n")
				&& shown.contains(LocalDate.now().minusDays(1) + " 下午\n") && shown.contains("我要评价"));
		assertEquals(4f, ((RatingBar) first.findViewById(R.id.ratingBar)).getRating(), 0f);
		String commented = texts(row(teach, R.id.history_train_list, 2));
		assertTrue(commented, commented.contains("张伟\n") && commented.contains("已评价")); // 203, commented in the seed
		// the first row, reused for lesson 205, shows no stars
		View reused = list(teach, R.id.history_train_list).getAdapter().getView(4, first, list(teach, R.id.history_train_list));
		// Passing row 0 as convertView hands the adapter a view that still shows 4 stars; 0 stars
		// shows the empty rating resets the bar instead of leaving the old value.
		assertTrue(texts(reused).contains("陈静\n"));
		assertEquals(0f, ((RatingBar) reused.findViewById(R.id.ratingBar)).getRating(), 0f);
	}

	@Test
	public void commentStudentRecommendsForTestAndMarksLessonEvaluated() throws Exception {
		TeachHistoryActivity teach = openTeachHistory();
		row(teach, R.id.history_train_list, 0).findViewById(R.id.i_evaluation_btn).performClick();
		CommentStudentActivity comment = next(teach, CommentStudentActivity.class);
		assertTrue(texts(comment.getWindow().getDecorView()).contains("王芳"));
		comment.findViewById(R.id.comment_submit_btn).performClick();
		// The server's own message for this case is 评价内容不能为空, so this text shows the screen
		// stopped the empty comment itself and stays open.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());

		// The server stores rating 1 when none is sent, so the 3 read back below must come from
		// the request the screen builds after this click.
		comment.findViewById(R.id.recommend_test_btn).performClick();
		fill(comment, R.id.comment_edt, "可以约考了");
		comment.findViewById(R.id.comment_submit_btn).performClick();
		assertTrue(waitFor(comment::isFinishing));
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> lesson = find("lessons", "id", "202");
		assertEquals("可以约考了", lesson.get("coach_comment"));
		assertEquals("3", lesson.get("coach_rating"));

		// Clicking the first tab reloads the list, which shows whether the stored comment turns
		// the button to 已评价.
		teach.findViewById(R.id.history_train_btn).performClick();
		assertTrue(waitFor(() -> row(teach, R.id.history_train_list, 0) != null && "已评价".equals(
				((Button) row(teach, R.id.history_train_list, 0).findViewById(R.id.i_evaluation_btn)).getText().toString())));
	}

	@Test
	public void complainAboutAStudentsComment() throws Exception {
		TeachHistoryActivity teach = openTeachHistory();
		row(teach, R.id.history_train_list, 0).findViewById(R.id.complainton_btn).performClick();
		CommentComplaintActivity complaint = next(teach, CommentComplaintActivity.class);
		assertTrue(texts(complaint.findViewById(R.id.container)).contains("王芳"));
		complaint.findViewById(R.id.submit_btn).performClick();
		// This differs from the server's 申诉内容不能为空, so the empty appeal is rejected by the screen
		// before any request.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		fill(complaint, R.id.complain_edt, "学员评价与事实不符");
		complaint.findViewById(R.id.submit_btn).performClick();
		// This toast is the server's appeal/make reply, so waiting on it covers the whole round
		// trip.
		assertTrue(waitFor(() -> "申诉已提交，请等待处理".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> appeal = find("appeals", "content", "学员评价与事实不符");
		// Row 0 was lesson 202, so the appeal is filed against it.
		assertEquals("202", appeal.get("lesson"));
	}

	@Test
	public void complaintScreenHistoryTabListsComplaints() {
		TeachHistoryActivity teach = openTeachHistory();
		row(teach, R.id.history_train_list, 0).findViewById(R.id.complainton_btn).performClick();
		CommentComplaintActivity complaint = next(teach, CommentComplaintActivity.class);
		complaint.findViewById(R.id.complaint_history_btn).performClick();
		// The history tab's views are swapped in on click, so the list may be null until they
		// appear.
		assertTrue(waitFor(() -> list(complaint, R.id.complain_history_list) != null
				&& list(complaint, R.id.complain_history_list).getChildCount() == 1));
		View row = row(complaint, R.id.complain_history_list, 0); // the seed's appeal on lesson 205
		String shown = texts(row);
		assertTrue(shown, shown.contains("陈静\n") && shown.contains("教练迟到了十分钟\n")
				&& shown.contains("已提前电话告知学员"));
		// The stars come from the lesson row the server joins to the appeal, here 2.
		assertEquals(2f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0f);
	}

	@Test
	public void recommendTestTabListsStudentsWithResults() {
		TeachHistoryActivity teach = openTeachHistory();
		teach.findViewById(R.id.recommend_test_btn).performClick();
		// Test results come sorted by date, newest first, and paged; this coach has 4 in the
		// store.
		assertTrue(waitFor(() -> list(teach, R.id.recommend_test_list) != null
				&& list(teach, R.id.recommend_test_list).getChildCount() == 4));
		assertTrue(texts(row(teach, R.id.recommend_test_list, 0)).startsWith("通过\n姓名:刘洋\n科目：\n2\n")); // test 301
		assertTrue(texts(row(teach, R.id.recommend_test_list, 2)).startsWith("未通过\n姓名:张伟\n科目：\n3\n")); // test 303
	}

	@Test
	public void thirdTabShowsComplaintHistory() {
		TeachHistoryActivity teach = openTeachHistory();
		Button train = (Button) teach.findViewById(R.id.history_train_btn);
		Button third = (Button) teach.findViewById(R.id.comment_complaint_btn);
		third.performClick();
		assertTrue(waitFor(() -> list(teach, R.id.complain_history_list) != null
				&& list(teach, R.id.complain_history_list).getChildCount() == 1));
		// The third tab puts a ComplainHistoryFragment into the container, so the list found by id
		// belongs to it.
		assertTrue(teach.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ComplainHistoryFragment);
		assertTrue(texts(row(teach, R.id.complain_history_list, 0)).contains("陈静\n"));
		assertTab(third, R.color.actionbar_bg, R.drawable.tab_line_h);
		assertTab(train, R.color.app_black, R.drawable.tab_line_n);

		// Switching back must restyle both tabs, not just the newly selected one.
		train.performClick();
		assertTab(third, R.color.app_black, R.drawable.tab_line_n);
		assertTab(train, R.color.actionbar_bg, R.drawable.tab_line_h);
	}

	private static void assertTab(Button tab, int color, int background) {
		// Selected tabs use actionbar_bg text and the tab_line_h line, the others app_black and
		// tab_line_n; the background is matched by the resource it was created from, because
		// drawable objects cannot be compared directly.
		assertEquals(tab.getResources().getColor(color), tab.getCurrentTextColor());
		assertEquals(background, shadowOf(tab.getBackground()).getCreatedFromResId());
	}
}
