/*
 * Shows a month calendar in which the user marks morning, afternoon and night slots per day for
 * subject 2 or 3, and sends bookings and cancellations to the server. UpdateViewTask fetches the
 * shown month's slots, groups them by day into initList and rebuilds GridCellAdapter, whose cells
 * are colored by how many slots each day has booked. Tapping a cell opens setSchedulDialog: newly
 * checked slots are queued in scheduleList until the confirm button calls initParam, while
 * unchecked booked slots are sent at once through DeleteTask. A submit answered with code "1" and
 * every finished cancel batch reload the month, and a server code "2" on any request clears the
 * stored login and opens LoginActivity.
 */
package com.wx.coach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.coach.adapter.ScheduleDialogAdapter;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.DaySchedulEntity;
import com.wx.coach.entity.ReturnScheduleEntity;
import com.wx.coach.entity.SchedulDialogEntity;
import com.wx.coach.entity.ScheduleEntity;
import com.wx.coach.json.JsonParser;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.net.HttpResult;
import com.wx.coach.utils.DateUtils;
import com.wx.coach.utils.SettingsStore;
import com.wx.coach.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the month arrows, the back controls, both subject buttons and the
 * confirm button; onClick tells them apart by view identity or by id.
 */
public class SchedulingActivity extends Activity implements View.OnClickListener {

	private static final String tag = "SchedulingActivity";

	private Button selectedDayMonthYearButton;
	private TextView currentMonth;
	private ImageView prevMonth;
	private ImageView nextMonth;
	private GridView calendarView;
	/**
	 * Replaced by a new instance whenever the shown month or the loaded slots change, and the grid
	 * is re-bound to it each time.
	 */
	private GridCellAdapter adapter;
	/**
	 * Only drives the month title; it is set to the first day of the shown month on each
	 * navigation.
	 */
	@SuppressLint("NewApi")
	private Calendar _calendar;
	/**
	 * month is 1-based (January = 1), unlike Calendar.MONTH; year is the shown year.
	 */
	@SuppressLint("NewApi")
	private int month, year;
	/**
	 * Month at creation; navigation is allowed only between this month and the one after it.
	 */
	int initMonth;
	@SuppressWarnings({ "unused" })
	@SuppressLint("SimpleDateFormat")
	private final DateFormat dateFormatter = new DateFormat();
	private static final String dateTemplate = "MMMM yyyy";

	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx, mTitleTx;

	private Button mConfirmBtn, mClass2Btn, mClass3Btn;

	private TextView mCurrentClassTx;

	/**
	 * Slot indexes; they equal the row positions in the dialog and the "which" values the server
	 * returns, as parsed in UpdateViewTask.
	 */
	private final int AM = 0, PM = 1, NIGHT = 2;

	/**
	 * Subject numbers shown in the prompt and sent as the "subject" field.
	 */
	private final int SUBJECT2 = 2, SUBJECT3 = 3;

	/**
	 * Which request the last background run made; written in doInBackground of either task and
	 * read by onPostExecute to pick how the result is handled.
	 */
	private int url_type = 1;

	private final int GET_SECHDULE = 1;

	private final int SET_SECHDULE = 2;

	private final int CANCEL_SECHDULE = 3;

	private final int GET_NEXT_SCHEDULE = 4;

	private final int SET_NEXT_SCHEDULE = 5;

	/**
	 * Subject chosen with the two subject buttons; starts at 2.
	 */
	private int SUBJECT = SUBJECT2;

	UpdateViewTask updateViewTask;

	DeleteTask deleteTask;

	LinkedList<Integer> mSelectedItems = null;

	private ProgressDialog progressDialog = null;

	CharSequence[] items = null;

	/**
	 * Slots checked in dialogs but not yet submitted, one entry per date and slot; emptied when a
	 * month load gets a non-empty response.
	 */
	List<ScheduleEntity> scheduleList = new ArrayList<ScheduleEntity>();

	/**
	 * Booked slots of the shown month, one entry per day; replaced on the UI thread after each
	 * load and read by getView and setSchedulDialog.
	 */
	List<DaySchedulEntity> initList = new ArrayList<DaySchedulEntity>();

	/**
	 * Form fields of the latest submit, built by initParam and posted by UpdateViewTask.
	 */
	Map<String, String> parms = null;

	/**
	 * Raw slots of the last load, before they are grouped by day.
	 */
	List<ReturnScheduleEntity> returnList = null;

	/**
	 * Ids of booked slots unchecked in the latest dialog; recreated each time a dialog opens.
	 */
	List<String> deleteId = new ArrayList<String>();

	/**
	 * Set by DeleteTask once the last id of its batch has been posted; its onPostExecute then
	 * reloads the month and clears it.
	 */
	private boolean DELETE_FINISHED = false;

	/**
	 * URL of the month last navigated to, so the reload after a submit or a cancel fetches the
	 * same month.
	 */
	private String current_get_schedule = Constants.SCHEDULE_THIS_MONTH_URL;

	/**
	 * Builds the grid for today's month, wires the header controls and starts the first load; the
	 * progress dialog is closed in UpdateViewTask.onPostExecute.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduling);

		// Initialize calendar for current month and year
		_calendar = Calendar.getInstance(Locale.getDefault());

		// Calendar.MONTH is 0-based, so 1 is added; March gives 3.
		month = _calendar.get(Calendar.MONTH) + 1;
		initMonth = month;
		year = _calendar.get(Calendar.YEAR);
		Log.d(tag, "Calendar Instance:= " + "Month: " + month + " " + "Year: "
				+ year);

		System.out.println("Month: " + month);

		selectedDayMonthYearButton = (Button) this
				.findViewById(R.id.selectedDayMonthYear);
		selectedDayMonthYearButton.setText("Selected: ");

		prevMonth = (ImageView) this.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);

		currentMonth = (TextView) this.findViewById(R.id.currentMonth);
		currentMonth.setText(DateFormat.format(dateTemplate,
				_calendar.getTime()));

		nextMonth = (ImageView) this.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);

		calendarView = (GridView) this.findViewById(R.id.calendar);

		// Built before any slots are loaded, so current-month cells start black until the load
		// finishes and the grid is rebuilt.
		adapter = new GridCellAdapter(getApplicationContext(),
				R.id.calendar_day_gridcell, month, year);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);

		initView();

		progressDialog = new ProgressDialog(SchedulingActivity.this);
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		// A new load starts only if none is running; while one runs, this request is dropped
		// rather than queued.
		if (updateViewTask == null) {
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.SCHEDULE_THIS_MONTH_URL);
		} else {
			if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
				updateViewTask = null;
				updateViewTask = new UpdateViewTask();
				updateViewTask.execute(Constants.SCHEDULE_THIS_MONTH_URL);
			}
		}
	}

	/**
	 * Takes a 1-based month, so Calendar.set gets month - 1; day 1 keeps the title in the chosen
	 * month instead of rolling over, as setting the 31st in a 30-day month would.
	 */
	private void setGridCellAdapterToDate(int month, int year) {
		adapter = new GridCellAdapter(getApplicationContext(),
				R.id.calendar_day_gridcell, month, year);
		_calendar.set(year, month - 1, 1);
		currentMonth.setText(DateFormat.format(dateTemplate,
				_calendar.getTime()));
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}

	/**
	 * Steps outside the creation month and the next one show the schedul_prompt toast. The
	 * previous arrow loads through SCHEDULE_THIS_MONTH_URL and the next arrow through
	 * SCHEDULE_NEXT_MONTH_URL, and the URL is remembered in current_get_schedule.
	 */
	@Override
	public void onClick(View v) {
		if (v == prevMonth) {
			// Going back from January wraps to December of the previous year, which is allowed
			// only when the creation month was December, so that January is the following month.
			if (month == 1) {
				if (month == initMonth) {
					Toast.makeText(
							SchedulingActivity.this,
							SchedulingActivity.this.getResources().getString(
									R.string.schedul_prompt),
							Toast.LENGTH_LONG).show();
				} else {
					month = 12;
					year--;
					setGridCellAdapterToDate(month, year);
					current_get_schedule = Constants.SCHEDULE_THIS_MONTH_URL;
					progressDialog = new ProgressDialog(SchedulingActivity.this);
					progressDialog.setMessage("Loading Please wait...");
					progressDialog.setCancelable(true);
					progressDialog.show();
					if (updateViewTask == null) {
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(Constants.SCHEDULE_THIS_MONTH_URL);
					} else {
						if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
							updateViewTask = null;
							updateViewTask = new UpdateViewTask();
							updateViewTask.execute(Constants.SCHEDULE_THIS_MONTH_URL);
						}
					}
				}
			} else {
				// With initMonth 5: from 6 going back gives 5; from 5 the toast is shown.
				if (month <= initMonth) {
					Toast.makeText(
							SchedulingActivity.this,
							SchedulingActivity.this.getResources().getString(
									R.string.schedul_prompt),
							Toast.LENGTH_LONG).show();
				} else {
					month--;
					setGridCellAdapterToDate(month, year);
					current_get_schedule = Constants.SCHEDULE_THIS_MONTH_URL;
					if (updateViewTask == null) {
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(Constants.SCHEDULE_THIS_MONTH_URL);
					} else {
						if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
							updateViewTask = null;
							updateViewTask = new UpdateViewTask();
							updateViewTask.execute(Constants.SCHEDULE_THIS_MONTH_URL);
						}
					}
				}
			}
		}

		if (v == nextMonth) {
			// When created in December, the only step forward is from December to January of the
			// next year; from January the toast is shown.
			if (initMonth == 12) {
				if (month == 12) {
					month = 1;
					year++;
					setGridCellAdapterToDate(month, year);
					current_get_schedule = Constants.SCHEDULE_NEXT_MONTH_URL;
					if (updateViewTask == null) {
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(Constants.SCHEDULE_NEXT_MONTH_URL);
					} else {
						if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
							updateViewTask = null;
							updateViewTask = new UpdateViewTask();
							updateViewTask.execute(Constants.SCHEDULE_NEXT_MONTH_URL);
						}
					}
				} else {
					Toast.makeText(
							SchedulingActivity.this,
							SchedulingActivity.this.getResources().getString(
									R.string.schedul_prompt),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// With initMonth 5: from 5 going forward gives 6; from 6 the toast is shown, since
				// 6 >= 5 + 1.
				if (month >= initMonth + 1) {
					Toast.makeText(
							SchedulingActivity.this,
							SchedulingActivity.this.getResources().getString(
									R.string.schedul_prompt),
							Toast.LENGTH_LONG).show();
				} else {
					month++;
					setGridCellAdapterToDate(month, year);
					current_get_schedule = Constants.SCHEDULE_NEXT_MONTH_URL;
					if (updateViewTask == null) {
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(Constants.SCHEDULE_NEXT_MONTH_URL);
					} else {
						if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
							updateViewTask = null;
							updateViewTask = new UpdateViewTask();
							updateViewTask.execute(Constants.SCHEDULE_NEXT_MONTH_URL);
						}
					}
				}
			}
		}

		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img
				|| v.getId() == R.id.back_tx) {
			finish();
		}
		// Submits the queued slots; initParam does nothing when none are queued.
		if (v.getId() == R.id.comfirm_class_btn) {
			initParam();
		}
		// The two subject buttons swap background drawables to show the chosen one; SUBJECT then
		// feeds later dialogs and the next submit.
		if (v.getId() == R.id.schedule_class2_btn) {
			mClass2Btn.setBackgroundResource(R.drawable.login);
			mClass3Btn.setBackgroundResource(R.drawable.register);
			SUBJECT = SUBJECT2;
			mCurrentClassTx.setText(String.format(
					getResources().getString(R.string.schdule_class_prompt),
					SUBJECT));
		}
		if (v.getId() == R.id.schedule_class3_btn) {
			mClass2Btn.setBackgroundResource(R.drawable.register);
			mClass3Btn.setBackgroundResource(R.drawable.login);
			SUBJECT = SUBJECT3;
			mCurrentClassTx.setText(String.format(
					getResources().getString(R.string.schdule_class_prompt),
					SUBJECT));
		}

	}

	/**
	 * Cancels any load or delete still running, with interruption; a cancelled AsyncTask calls
	 * onCancelled instead of onPostExecute, so their result handling does not run on the finished
	 * screen.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (updateViewTask != null) {
				if (updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
					updateViewTask.cancel(true);
				}
			}
			if (deleteTask != null) {
				if (deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
					deleteTask.cancel(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one string per grid cell in the form day-COLOR-MM-yyyy, for example "5-WHITE-03-2024",
	 * all built by the constructor; getView parses each string back to draw and tag its cell.
	 */
	public class GridCellAdapter extends BaseAdapter {
		private static final int DAY_OFFSET = 1;
		private static final String tag = "GridCellAdapter";
		private final Context _context;

		private final List<String> list;
		private final String[] weekdays = new String[] { "Sun", "Mon", "Tue",
				"Wed", "Thu", "Fri", "Sat" };
		/**
		 * Indexed by the 0-based month; each value is the two-digit 1-based number, so index 2
		 * gives "03".
		 */
		private final String[] months = { "01", "02", "03", "04", "05", "06",
				"07", "08", "09", "10", "11", "12" };
		/**
		 * Non-leap lengths; printMonth adds the leap day to February itself.
		 */
		private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30,
				31, 30, 31 };

		private int daysInMonth;
		private int currentDayOfMonth;
		private int currentWeekDay;
		/**
		 * Reassigned on every getView call; the click listener reads the tag of the view that was
		 * clicked, not this field.
		 */
		private Button gridcell;
		private TextView num_events_per_day;
		private final HashMap<String, Integer> eventsPerMonthMap;
		private final SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"dd-MMM-yyyy");

		/**
		 * month is 1-based. Today's day and weekday come from the current date, not from the shown
		 * month.
		 */
		public GridCellAdapter(Context context, int textViewResourceId,int month, int year) {
			this._context = context;
			this.list = new ArrayList<String>();
			Log.d(tag, "==> Passed in Date FOR Month: " + month + " "
					+ "Year: " + year);
			Calendar calendar = Calendar.getInstance();
			setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
			setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
			Log.d(tag, "New Calendar:= " + calendar.getTime().toString());
			Log.d(tag, "CurrentDayOfWeek :" + getCurrentWeekDay());
			Log.d(tag, "CurrentDayOfMonth :" + getCurrentDayOfMonth());

			// Build the day cells of the month
			printMonth(month, year);

			// Find Number of Events
			eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);
		}

		private String getMonthAsString(int i) {
			return months[i];
		}

		private String getWeekDayAsString(int i) {
			return weekdays[i];
		}

		private int getNumberOfDaysOfMonth(int i) {
			return daysOfMonth[i];
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Fills the cell list with the days of the given month, padded with
		 * days of the previous and next month.
		 * 
		 * @param mm
		 * @param yy
		 */
		private void printMonth(int mm, int yy) {
			Log.d(tag, "==> printMonth: mm: " + mm + " " + "yy: " + yy);
			// The number of days to leave blank at
			// the start of this month.
			int trailingSpaces = 0;
			int daysInPrevMonth = 0;
			int prevMonth = 0;
			int prevYear = 0;
			int nextMonth = 0;
			int nextYear = 0;

			// Switches to the 0-based month used by the tables and by GregorianCalendar.
			int currentMonth = mm - 1;
			String currentMonthName = getMonthAsString(currentMonth);
			daysInMonth = getNumberOfDaysOfMonth(currentMonth);
			Log.d(tag, "Current Month: " + " " + currentMonthName + " having "
					+ daysInMonth + " days.");

			// Gregorian Calendar : MINUS 1, set to FIRST OF MONTH
			GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
			Log.d(tag, "Gregorian Calendar:= " + cal.getTime().toString());

			// December: the previous month is November of the same year, and the padding after the
			// month comes from January of the next year.
			if (currentMonth == 11) {
				prevMonth = currentMonth - 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 0;
				prevYear = yy;
				nextYear = yy + 1;
				Log.d(tag, "*->PrevYear: " + prevYear + " PrevMonth:"
						+ prevMonth + " NextMonth: " + nextMonth
						+ " NextYear: " + nextYear);
			} else if (currentMonth == 0) {
				// January: the previous month is December of the year before.
				prevMonth = 11;
				prevYear = yy - 1;
				nextYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 1;
				Log.d(tag, "**--> PrevYear: " + prevYear + " PrevMonth:"
						+ prevMonth + " NextMonth: " + nextMonth
						+ " NextYear: " + nextYear);
			} else {
				prevMonth = currentMonth - 1;
				nextMonth = currentMonth + 1;
				nextYear = yy;
				prevYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				Log.d(tag, "***---> PrevYear: " + prevYear + " PrevMonth:"
						+ prevMonth + " NextMonth: " + nextMonth
						+ " NextYear: " + nextYear);
			}

			// Compute how much to leave before the first day of the
			// month.
			// DAY_OF_WEEK - 1 gives 0 for Sunday.
			int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
			// A month starting on Wednesday gives 3 leading cells, since Sunday is 0.
			trailingSpaces = currentWeekDay;

			Log.d(tag, "Week Day:" + currentWeekDay + " is "
					+ getWeekDayAsString(currentWeekDay));
			Log.d(tag, "No. Trailing space to Add: " + trailingSpaces);
			Log.d(tag, "No. of Days in Previous Month: " + daysInPrevMonth);

			// The else pairs with if (mm == 2): in a leap year February gets 29 days, and for
			// March the previous month's count becomes 29 so its tail days come out right.
			if (cal.isLeapYear(cal.get(Calendar.YEAR)))
				if (mm == 2)
					++daysInMonth;
				else if (mm == 3)
					++daysInPrevMonth;

			// Previous month days
			for (int i = 0; i < trailingSpaces; i++) {
				Log.d(tag,
						"PREV MONTH:= "
								+ prevMonth
								+ " => "
								+ getMonthAsString(prevMonth)
								+ " "
								+ String.valueOf((daysInPrevMonth
										- trailingSpaces + 1) + i));
				// Fills the leading cells with the last days of the previous month, all GREY; 3
				// cells after a 30-day month give 28, 29 and 30.
				list.add(String
						.valueOf((daysInPrevMonth - trailingSpaces + 1) + i)
						+ "-GREY"
						+ "-"
						+ getMonthAsString(prevMonth)
						+ "-"
						+ prevYear);
			}

			// Current Month Days
			for (int i = 1; i <= daysInMonth; i++) {
				Log.d(currentMonthName, String.valueOf(i) + " "
						+ getMonthAsString(currentMonth) + " " + yy);
				// getView only reacts to GREY, so BLUE and WHITE cells are drawn alike there.
				if (i == getCurrentDayOfMonth()) {
					list.add(String.valueOf(i) + "-BLUE" + "-"
							+ getMonthAsString(currentMonth) + "-" + yy);
				} else {
					list.add(String.valueOf(i) + "-WHITE" + "-"
							+ getMonthAsString(currentMonth) + "-" + yy);
				}
			}

			// Next month days
			for (int i = 0; i < list.size() % 7; i++) {
				// The bound is re-read as the list grows, so cells are added until the size is a
				// multiple of 7: 33 cells give remainder 5, one cell makes 34 with remainder 6,
				// another makes 35 with remainder 0 and the loop stops; a size already divisible
				// by 7 adds none.
				Log.d(tag, "NEXT MONTH:= " + getMonthAsString(nextMonth));
				list.add(String.valueOf(i + 1) + "-GREY" + "-"
						+ getMonthAsString(nextMonth) + "-" + nextYear);
			}
		}

		/**
		 * Returns an empty map; no events are counted per day.
		 * 
		 * @param year
		 * @param month
		 * @return
		 */
		private HashMap<String, Integer> findNumberOfEventsPerMonth(int year,
				int month) {
			HashMap<String, Integer> map = new HashMap<String, Integer>();

			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given. Parses the cell string, tags the button with its date,
		 * and colors it by how many of the day's three slots are booked in initList.
		 */
		@SuppressLint("SimpleDateFormat")
		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.screen_gridcell, parent, false);
			}

			// Get a reference to the Day gridcell
			gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);

			Log.d(tag, "Current Day: " + getCurrentDayOfMonth());
			// Splitting on '-' gives [0] day, [1] color, [2] two-digit month and [3] year.
			String[] day_color = list.get(position).split("-");
			String theday = day_color[0];
			String themonth = day_color[2];
			String theyear = day_color[3];

			System.out.println("day" + theday + "month:" + themonth + "year"
					+ theyear);

			if ((!eventsPerMonthMap.isEmpty()) && (eventsPerMonthMap != null)) {
				if (eventsPerMonthMap.containsKey(theday)) {
					num_events_per_day = (TextView) row
							.findViewById(R.id.num_events_per_day);
					Integer numEvents = eventsPerMonthMap.get(theday);
					num_events_per_day.setText(numEvents.toString());
				}
			}

			// Tapping a cell opens the slot dialog for the date in its tag, with the currently
			// chosen subject.
			gridcell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String date_month_year = (String) v.getTag();
					selectedDayMonthYearButton.setText("Selected: "
							+ date_month_year);
					setSchedulDialog(date_month_year, v, SUBJECT);
				}
			});

			// Set the Day GridCell
			gridcell.setText(theday);
			// Pads the day to two digits so the tag is yyyy-MM-dd; day 5 of March 2024 gives
			// "2024-03-05". setSchedulDialog and the queue compare dates with this tag by plain
			// string equality.
			String tempday = String.format("%02d", Integer.valueOf(theday));
			gridcell.setTag(theyear + "-" + themonth + "-" + tempday);
			Log.d(tag, "Setting GridCell " + theday + "-" + themonth + "-"
					+ theyear);

			int colorTag = 0;

			// A slot counts as booked when its field is non-empty; the first day with the same
			// year, month and padded day ends the search. A date that fails to split is logged and
			// skipped.
			if ((initList != null) && (initList.size() > 0)) {
				String tempDate = null;
				int size = initList.size();
				for (int i = 0; i < size; i++) {
					tempDate = initList.get(i).getDates();
					if (tempDate != null && !tempDate.equals("")) {
						try {
							String[] years = DateUtils.year(tempDate);
							String year = years[0];
							String month = years[1];
							String day = years[2];
							if ((theyear.equals(year))
									&& (themonth.equals(month))
									&& (tempday.equals(day))) {
								if (initList.get(i).getAm() != null
										&& !initList.get(i).getAm().equals("")) {
									colorTag = colorTag + 1;
								}
								if (initList.get(i).getPm() != null
										&& !initList.get(i).getPm().equals("")) {
									colorTag = colorTag + 1;
								}
								if (initList.get(i).getNight() != null
										&& !initList.get(i).getNight()
												.equals("")) {
									colorTag = colorTag + 1;
								}
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// No booked slot gives black, 1 or 2 give red, all 3 give blue.
			switch (colorTag) {
			case 0:
				gridcell.setTextColor(getResources().getColor(
						R.color.app_black));
				break;
			case 1:
				gridcell.setTextColor(getResources().getColor(R.color.red));
				break;
			case 2:
				gridcell.setTextColor(getResources().getColor(R.color.red));
				break;
			case 3:
				gridcell.setTextColor(getResources().getColor(R.color.blue));
				break;
			}

			// Set the color
			if (day_color[1].equals("GREY")) {
				// Cells from neighbouring months are always light gray, overriding the booking
				// color set above.
				gridcell.setTextColor(getResources().getColor(R.color.lightgray));
			}

			return row;
		}

		public int getCurrentDayOfMonth() {
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth) {
			this.currentDayOfMonth = currentDayOfMonth;
		}

		public void setCurrentWeekDay(int currentWeekDay) {
			this.currentWeekDay = currentWeekDay;
		}

		public int getCurrentWeekDay() {
			return currentWeekDay;
		}
	}

	/**
	 * Called once from onCreate after the calendar is set up; makes this activity the listener for
	 * the back controls, the confirm button and both subject buttons.
	 */
	public void initView() {
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackTx = (TextView) findViewById(R.id.back_tx);
		mTitleTx = (TextView) findViewById(R.id.title_tx);
		mConfirmBtn = (Button) findViewById(R.id.comfirm_class_btn);
		mClass2Btn = (Button) findViewById(R.id.schedule_class2_btn);
		mClass3Btn = (Button) findViewById(R.id.schedule_class3_btn);
		mCurrentClassTx = (TextView) findViewById(R.id.schedule_introduction_prompt_tx);
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		mClass2Btn.setOnClickListener(this);
		mClass3Btn.setOnClickListener(this);
		mTitleTx.setText(getResources().getString(R.string.select_scheduling));
		mCurrentClassTx.setText(String.format(
				getResources().getString(R.string.schdule_class_prompt),
				SUBJECT));
	}

	/**
	 * Shows a three-row checklist (AM, PM, night) for the date in time_tag; v is the tapped cell,
	 * recolored on confirm. Rows start checked when the slot is booked in initList or already
	 * queued in scheduleList.
	 */
	public void setSchedulDialog(final String time_tag, final View v, final int subject) {
		LayoutInflater li = LayoutInflater.from(this);
		final View titleView = li.inflate(
				R.layout.schedul_dialog_item_title_layout, null);
		@SuppressWarnings("deprecation")
		final View view = li.inflate(R.layout.schedul_dialog_layout, null);

		ListView mListView = null;
		mListView = (ListView) view.findViewById(R.id.list);

		final boolean tempInitAm, tempInitPm, tempInitNight;
		boolean initset = false, initAm = false, initPm = false, initNight = false;
		final DaySchedulEntity tempDaySchedulEntity;
		DaySchedulEntity daySchedulEntity = null;
		// Finds the booked entry for this date by exact string match; initset stays false when the
		// day has nothing booked.
		if (initList != null && initList.size() > 0) {
			for (int i = 0; i < initList.size(); i++) {
				if (initList.get(i).getDates().equals(time_tag)) {
					initset = true;
					daySchedulEntity = initList.get(i);
					break;
				}
			}
		}

		// Rows are added in AM, PM, night order so each row position equals the AM, PM and NIGHT
		// constants used on confirm.
		List<SchedulDialogEntity> list = new ArrayList<SchedulDialogEntity>();
		SchedulDialogEntity schedulDialogEntity = new SchedulDialogEntity();
		schedulDialogEntity.setName(getResources().getString(R.string.am));
		if (initset) {
			if ((daySchedulEntity.getAm() == null)
					|| (daySchedulEntity.getAm().equals(""))) {
				schedulDialogEntity.setCheck(false);
			} else {
				schedulDialogEntity.setCheck(true);
				initAm = true;
				// A booked row shows the subject stored with that slot, turned into a string.
				schedulDialogEntity.setSubject(daySchedulEntity.getAmSubject()
						+ "");
			}
		} else {
			schedulDialogEntity.setCheck(false);
		}

		list.add(schedulDialogEntity);
		SchedulDialogEntity schedulDialogEntity1 = new SchedulDialogEntity();
		schedulDialogEntity1.setName(getResources().getString(R.string.pm));
		if (initset) {
			if ((daySchedulEntity.getPm() == null)
					|| (daySchedulEntity.getPm().equals(""))) {
				schedulDialogEntity1.setCheck(false);
			} else {
				schedulDialogEntity1.setCheck(true);
				initPm = true;
				schedulDialogEntity1.setSubject(daySchedulEntity.getPmSubject()
						+ "");
			}
		} else {
			schedulDialogEntity1.setCheck(false);
		}
		list.add(schedulDialogEntity1);
		SchedulDialogEntity schedulDialogEntity2 = new SchedulDialogEntity();
		schedulDialogEntity2.setName(getResources().getString(R.string.night));
		if (initset) {
			if ((daySchedulEntity.getNight() == null)
					|| (daySchedulEntity.getNight().equals(""))) {
				schedulDialogEntity2.setCheck(false);
			} else {
				schedulDialogEntity2.setCheck(true);
				initNight = true;
				schedulDialogEntity2.setSubject(daySchedulEntity
						.getNightSubject() + "");
			}
		} else {
			schedulDialogEntity2.setCheck(false);
		}
		list.add(schedulDialogEntity2);
		// Slots queued by an earlier dialog but not yet submitted show as checked, labelled with
		// the subject passed in.
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).isCheck() && pendingIndex(time_tag, i) >= 0) {
				list.get(i).setCheck(true);
				list.get(i).setSubject(subject + "");
			}
		}
		final ScheduleDialogAdapter adapter = new ScheduleDialogAdapter(this,
				list);
		mListView.setAdapter(adapter);
		// Each tap flips the row's check and stamps it with the current SUBJECT.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean check = ((SchedulDialogEntity) adapter
						.getItem(position)).isCheck();
				((SchedulDialogEntity) adapter.getItem(position))
						.setCheck(!check);
				((SchedulDialogEntity) adapter.getItem(position))
						.setSubject(SUBJECT + "");
				adapter.notifyDataSetChanged();
			}
		});

		// A fresh id list per dialog, so ids from an earlier dialog are not sent again.
		if ((deleteId != null) && (deleteId.size() > 0)) {
			deleteId.clear();
			deleteId = null;
		}
		deleteId = new ArrayList<String>();
		// Final copies of the starting state, which the confirm listener needs to tell booked
		// slots from new ones.
		tempInitAm = initAm;
		tempInitPm = initPm;
		tempInitNight = initNight;
		tempDaySchedulEntity = daySchedulEntity;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(titleView);
		builder.setView(view);
		// Compares each row with how it started. If AM was booked and the user unchecks AM and
		// checks PM, the AM id goes to deleteId and is cancelled at once, while PM is queued and
		// waits for the confirm button.
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						boolean check = false;
						int count = 0;
						// count tallies the checked rows for the cell color.
						for (int i = 0; i < adapter.getCount(); i++) {
							check = ((SchedulDialogEntity) adapter.getItem(i)).isCheck();
							if (check) {
								count++;
							}
							// Slots that were already booked and are now unchecked get cancelled;
							// newly checked slots are queued for the next submit, and queued ones
							// unchecked again leave the queue.
							switch (i) {
							// A booked slot left checked needs nothing; an unbooked slot that is
							// checked is queued once per date and slot, the inner scan keeping out
							// duplicates.
							case AM:
								if (tempInitAm) {
									if (!check) {
										if (tempDaySchedulEntity != null) {
											deleteId.add(tempDaySchedulEntity
													.getAmId());
										}
									}
								} else {
									if (check) {
										if ((scheduleList != null)
												&& (scheduleList.size() > 0)) {
											boolean contain = false;
											for (int j = 0; j < scheduleList
													.size(); j++) {
												if (time_tag
														.equals(scheduleList.get(
																j).getDates())
														&& scheduleList.get(j)
																.getWhiches() == i) {
													contain = true;
													break;
												}
											}
											if (!contain) {
												ScheduleEntity scheduleEntity = new ScheduleEntity();
												scheduleEntity
														.setSubject(subject);
												scheduleEntity
														.setDates(time_tag);
												scheduleEntity.setWhiches(i);
												scheduleList
														.add(scheduleEntity);
											}
										} else {
											ScheduleEntity scheduleEntity = new ScheduleEntity();
											scheduleEntity.setSubject(subject);
											scheduleEntity.setDates(time_tag);
											scheduleEntity.setWhiches(i);
											scheduleList.add(scheduleEntity);
										}
									}
								}
								break;
							// Same rules as AM, for the afternoon slot and its id.
							case PM:
								if (tempInitPm) {
									if (!check) {
										if (tempDaySchedulEntity != null) {
											deleteId.add(tempDaySchedulEntity
													.getPmId());
										}
									}
								} else {
									if (check) {
										if ((scheduleList != null)
												&& (scheduleList.size() > 0)) {
											boolean contain = false;
											for (int j = 0; j < scheduleList
													.size(); j++) {
												if (time_tag.equals(scheduleList
														.get(j).getDates())
														&& scheduleList.get(j)
																.getWhiches() == i) {
													contain = true;
													break;
												}
											}
											if (!contain) {
												ScheduleEntity scheduleEntity = new ScheduleEntity();
												scheduleEntity
														.setSubject(subject);
												scheduleEntity
														.setDates(time_tag);
												scheduleEntity.setWhiches(i);
												scheduleList
														.add(scheduleEntity);
											}
										} else {
											ScheduleEntity scheduleEntity = new ScheduleEntity();
											scheduleEntity.setSubject(subject);
											scheduleEntity.setDates(time_tag);
											scheduleEntity.setWhiches(i);
											scheduleList.add(scheduleEntity);
										}
									}
								}
								break;
							// Same rules again, for the night slot and its id.
							case NIGHT:
								if (tempInitNight) {
									if (!check) {
										if (tempDaySchedulEntity != null) {
											deleteId.add(tempDaySchedulEntity
													.getNightId());
										}
									}
								} else {
									if (check) {
										if ((scheduleList != null)
												&& (scheduleList.size() > 0)) {
											boolean contain = false;
											for (int j = 0; j < scheduleList
													.size(); j++) {
												if (time_tag.equals(scheduleList
														.get(j).getDates())
														&& scheduleList.get(j)
																.getWhiches() == i) {
													contain = true;
													break;
												}
											}
											if (!contain) {
												ScheduleEntity scheduleEntity = new ScheduleEntity();
												scheduleEntity
														.setSubject(subject);
												scheduleEntity
														.setDates(time_tag);
												scheduleEntity.setWhiches(i);
												scheduleList
														.add(scheduleEntity);
											}
										} else {
											ScheduleEntity scheduleEntity = new ScheduleEntity();
											scheduleEntity.setSubject(subject);
											scheduleEntity.setDates(time_tag);
											scheduleEntity.setWhiches(i);
											scheduleList.add(scheduleEntity);
										}
									}
								}
								break;
							}
							// Runs for every row: unchecking a queued, unsubmitted slot drops it
							// from the queue. remove gets an int here, so it removes by position.
							if (!check && pendingIndex(time_tag, i) >= 0) {
								scheduleList.remove(pendingIndex(time_tag, i));
							}
						}
						// Same color scheme as getView, applied to the tapped cell without waiting
						// for a reload.
						switch (count) {
						case 0:
							((Button) v)
									.setTextColor(getResources().getColor(
											R.color.app_black));
							break;
						case 1:
							((Button) v).setTextColor(getResources().getColor(
									R.color.red));
							break;
						case 2:
							((Button) v).setTextColor(getResources().getColor(
									R.color.red));
							break;
						case 3:
							((Button) v).setTextColor(getResources().getColor(
									R.color.blue));
							break;
						}

						// Cancellations are sent right away as one batch; new slots wait for
						// initParam.
						if (deleteId != null && deleteId.size() > 0) {
							String[] schedule_id = new String[deleteId.size()];
							for (int i = 0; i < deleteId.size(); i++) {
								schedule_id[i] = deleteId.get(i);
							}
							deletParam(schedule_id);
						}
						System.out.println("count:" + count);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/** The position of a slot of the day queued for the next submit, or -1. */
	private int pendingIndex(String date, int which) {
		// Linear scan matching both the date string and the slot index; the first match wins.
		for (int j = 0; j < scheduleList.size(); j++) {
			if (date.equals(scheduleList.get(j).getDates()) && scheduleList.get(j).getWhiches() == which) {
				return j;
			}
		}
		return -1;
	}

	/**
	 * Joins the queued slots into '|'-separated fields and posts them through UpdateViewTask.
	 * Queued 2024-03-05 AM and 2024-03-06 night give date "2024-03-05|2024-03-06", which "0|2",
	 * and subject "2" when SUBJECT is 2.
	 */
	public void initParam() {
		if (scheduleList == null || scheduleList.size() == 0) {
			return; // nothing newly set; the last submit's parameters are not sent again
		}
		String whichs = "";
		String dates = "";
		// One subject for the whole submit, taken from SUBJECT at submit time rather than from
		// each queued entry.
		String subject = String.valueOf(SUBJECT);
		if ((scheduleList != null) && (scheduleList.size() > 0)) {
			int size = scheduleList.size();
			if ((parms != null) && (parms.size() > 0)) {
				parms.clear();
				parms = null;
			}
			parms = new HashMap<String, String>();
			for (int i = 0; i < size; i++) {
				String witch = "";
				String date = "";
				try {
					witch = String.valueOf(scheduleList.get(i).getWhiches());
					date = scheduleList.get(i).getDates();
				} catch (Exception e) {
				}

				// The first value starts the string and later ones are appended after '|'.
				if (whichs.equals("")) {
					whichs = witch;
				} else {
					whichs = whichs + "|" + witch;
				}

				if (dates.equals("")) {
					dates = date;
				} else {
					dates = dates + "|" + date;
				}
			}
			parms.put("date", dates);
			parms.put("which", whichs);
			parms.put("subject", subject);
			progressDialog = new ProgressDialog(SchedulingActivity.this);
		}
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		// If a load or submit is still running, this submit is not started and the queue is left
		// as it is.
		if (updateViewTask == null) {
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.SCHEDULE_SET_URL);
		} else {
			if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
				updateViewTask = null;
				updateViewTask = new UpdateViewTask();
				updateViewTask.execute(Constants.SCHEDULE_SET_URL);
			}
		}
	}

	/**
	 * Shows the progress dialog and posts the ids through DeleteTask; if a delete is still
	 * running, this batch is not started.
	 */
	public void deletParam(String[] schedule_id) {
		if (schedule_id != null && schedule_id.length > 0) {
			int length = schedule_id.length;
			for (int i = 0; i < length; i++) {
				System.out.println("id:" + schedule_id[i]);
			}
		}
		progressDialog = new ProgressDialog(SchedulingActivity.this);
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		if (deleteTask == null) {
			deleteTask = new DeleteTask();
			deleteTask.execute(schedule_id);
		} else {
			if (deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
				deleteTask = null;
				deleteTask = new DeleteTask();
				deleteTask.execute(schedule_id);
			}
		}
	}

	/**
	 * Runs one request chosen by the URL passed to execute: a month load by GET or the submit in
	 * parms by POST. Network and parsing happen in doInBackground; the grouped days reach the UI
	 * thread through loaded.
	 */
	private class UpdateViewTask extends AsyncTask<String, Void, String> {
		// the month's slots by day, for the screen once the task is done
		List<DaySchedulEntity> loaded;

		@SuppressWarnings("unused")
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// Every request carries the stored login token in the AccessToken header.
			Map<String, String> header = new HashMap<String, String>();
			header.put("AccessToken",
					SettingsStore.getLoginSettings(SchedulingActivity.this));
			// Month loads use GET; any URL other than these and SCHEDULE_SET_URL does nothing and
			// returns an empty string.
			if (params[0].equals(Constants.SCHEDULE_THIS_MONTH_URL)
					|| params[0].equals(Constants.SCHEDULE_NEXT_MONTH_URL)) {
				result = HttpRequest.httpGet(params[0], header, Constants.TIME_OUT);
				if ((result != null) && (!result.equals(""))) {
					// grouped here, away from the calendar cells that read the screen's list
					List<DaySchedulEntity> initList = new ArrayList<DaySchedulEntity>();
					// A non-empty response drops the previous raw list and every queued,
					// unsubmitted slot.
					if (returnList != null && returnList.size() > 0) {
						returnList.clear();
					}
					if (initList != null && initList.size() > 0) {
						initList.clear();
					}
					if (scheduleList != null && scheduleList.size() > 0) {
						scheduleList.clear();
					}
					try {
						List<ReturnScheduleEntity> tempReturnList = JsonParser
								.getScheduleList(result);
						// Copied into a new returnList only when parsing yields entries; otherwise
						// returnList stays empty or null and no days are grouped.
						if ((tempReturnList != null)
								&& (tempReturnList.size() > 0)) {
							returnList = new ArrayList<ReturnScheduleEntity>();
							for (int i = 0; i < tempReturnList.size(); i++) {
								ReturnScheduleEntity returnScheduleEntity = tempReturnList
										.get(i);
								returnList.add(returnScheduleEntity);
							}
						}

						// Group the returned slots by day
						if ((returnList != null) && (returnList.size() > 0)) {
							String tempDate = null;
							String day = null;
							int size = returnList.size();
							String id = null;
							String tempWhich = null;
							int which = 0;
							String tempSubject = null;
							int subject = -1;
							// Merges slots into one entry per day: the first slot of a day creates
							// the entry, also setting its subject as the day's subject, and later
							// slots of the same day fill their own field on that entry.
							for (int i = 0; i < size; i++) {
								id = returnList.get(i).getId();
								tempDate = returnList.get(i).getDate();
								tempWhich = returnList.get(i).getWhich();
								tempSubject = returnList.get(i).getSubject();
								day = DateUtils.subStringDate(tempDate);
								System.out.println("day,id: " + tempDate + ", "
										+ id);
								// An empty which counts as AM (0); an empty subject becomes -1.
								if (tempWhich != null && !tempWhich.equals("")) {
									which = Integer.parseInt(tempWhich);
								} else {
									which = 0;
								}
								if (tempSubject != null
										&& !tempSubject.equals("")) {
									subject = Integer.parseInt(tempSubject);
								} else {
									subject = -1;
								}
								if (initList.size() != 0) {
									boolean isHave = false;
									String initDate = null;
									int j;
									for (j = 0; j < initList.size(); j++) {
										initDate = initList.get(j).getDates();
										if (initDate.equals(day)) {
											isHave = true;
											break;
										}
									}
									// The slot field stores the which string itself, so a booked
									// PM holds "1"; getView and the dialog only test it for being
									// non-empty.
									if (isHave) {
										switch (which) {
										case AM:
											initList.get(j).setAm(
													tempWhich);
											initList.get(j)
													.setAmId(id);
											initList.get(j).setAmSubject(subject);
											break;
										case PM:
											initList.get(j).setPm(
													tempWhich);
											initList.get(j)
													.setPmId(id);
											initList.get(j).setPmSubject(subject);
											break;
										case NIGHT:
											initList.get(j).setNight(
													tempWhich);
											initList.get(j).setNightId(
													id);
											initList.get(j).setNightSubject(subject);
											break;
										}
									} else {
										DaySchedulEntity daySchedulEntity = new DaySchedulEntity();
										daySchedulEntity.setDates(day);
										daySchedulEntity.setSubject(subject);
										// A which other than 0, 1 or 2 matches no case, so a new
										// day is added with no slot set, and for an existing day
										// nothing changes.
										switch (which) {
										case AM:
											daySchedulEntity.setAm(tempWhich);
											daySchedulEntity.setAmId(id);
											daySchedulEntity.setAmSubject(subject);
											break;
										case PM:
											daySchedulEntity.setPm(tempWhich);
											daySchedulEntity.setPmId(id);
											daySchedulEntity.setPmSubject(subject);
											break;
										case NIGHT:
											daySchedulEntity
													.setNight(tempWhich);
											daySchedulEntity.setNightId(id);
											daySchedulEntity.setNightSubject(subject);
											break;
										}
										initList.add(daySchedulEntity);
									}
								} else {
									DaySchedulEntity daySchedulEntity = new DaySchedulEntity();
									daySchedulEntity.setDates(day);
									daySchedulEntity.setSubject(subject);
									switch (which) {
									case AM:
										daySchedulEntity.setAm(tempWhich);
										daySchedulEntity.setAmId(id);
										daySchedulEntity.setAmSubject(subject);
										break;
									case PM:
										daySchedulEntity.setPm(tempWhich);
										daySchedulEntity.setPmId(id);
										daySchedulEntity.setPmSubject(subject);
										break;
									case NIGHT:
										daySchedulEntity.setNight(tempWhich);
										daySchedulEntity.setNightId(id);
										daySchedulEntity.setNightSubject(subject);
										break;
									}
									initList.add(daySchedulEntity);
								}

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Published only for a non-empty response; onPostExecute then swaps it into
					// initList on the UI thread.
					loaded = initList;
				}
				// url_type is set even when the response was empty, so onPostExecute still
				// rebuilds the grid.
				if (params[0].equals(Constants.SCHEDULE_THIS_MONTH_URL)) {
					url_type = GET_SECHDULE;
				}
				if (params[0].equals(Constants.SCHEDULE_NEXT_MONTH_URL)) {
					url_type = GET_NEXT_SCHEDULE;
				}
			} else if (params[0].equals(Constants.SCHEDULE_SET_URL)) {
				// Posts parms as built by the latest initParam.
				HttpResult httpResult = HttpRequest.HttpPost(
						Constants.SCHEDULE_SET_URL, header, parms,
						Constants.TIME_OUT);
				url_type = SET_SECHDULE;
				if (httpResult != null) {
					result = httpResult.getResult();
				}
			}
			System.out.println("schedul result:" + result);
			return result;
		}

		/**
		 * Closes the progress dialog unless the activity is finishing, swaps in the loaded days,
		 * then handles the response by url_type.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				if (!isFinishing()) {
					progressDialog.cancel();
				}
			}
			if (loaded != null) {
				initList = loaded;
			}
			switch (url_type) {
			case GET_SECHDULE:
				try {
					if ((result != null) && (!result.equals(""))) {
						Utils.systemoutSplitString(result, 2000);
						JSONObject json = new JSONObject(result);
						String code = null;
						code = json.optString("code");
						String msg = null;
						if (json != null) {
							msg = json.optString("msg");
							// Code "0" shows the server's message; code "2" clears the stored
							// token, username and password and returns to LoginActivity, clearing
							// activities above it.
							if (code.equals("0")) {
								Toast.makeText(SchedulingActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}
							if (code.equals("2")) {
								SettingsStore.setLoginSettings(
										SchedulingActivity.this, "");
								SettingsStore.setUsernameSettings(
										SchedulingActivity.this, "");
								SettingsStore.setPasswordSettings(
										SchedulingActivity.this, "");
								Intent intent = new Intent();
								intent.setClass(SchedulingActivity.this,
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Rebuilt after every load, even after an error or empty response, so cells
				// recolor from the current initList.
				adapter = new GridCellAdapter(getApplicationContext(),
						R.id.calendar_day_gridcell, month, year);
				adapter.notifyDataSetChanged();
				calendarView.setAdapter(adapter);
				
				break;
			// Same handling as a this-month load, for the following month.
			case GET_NEXT_SCHEDULE:
				try {
					if ((result != null) && (!result.equals(""))) {
						JSONObject json_next = new JSONObject(result);
						String code_next = null;
						if (json_next != null) {
							code_next = json_next.optString("code");
							String msg = null;
							msg = json_next.optString("msg");
							if (code_next.equals("0")) {
								Toast.makeText(SchedulingActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}
							if (code_next.equals("2")) {
								SettingsStore.setLoginSettings(
										SchedulingActivity.this, "");
								SettingsStore.setUsernameSettings(
										SchedulingActivity.this, "");
								SettingsStore.setPasswordSettings(
										SchedulingActivity.this, "");
								Intent intent = new Intent();
								intent.setClass(SchedulingActivity.this,
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter = new GridCellAdapter(getApplicationContext(),
						R.id.calendar_day_gridcell, month, year);
				adapter.notifyDataSetChanged();
				calendarView.setAdapter(adapter);
				break;
			case SET_SECHDULE:
				try {
					if ((result != null) && (!result.equals(""))) {
						String msg = null;
						String code = null;
						JSONObject json = new JSONObject(result);
						if (json != null) {
							code = json.optString("code");
							msg = json.optString("msg");
							// Code "0" shows the message; "1" reloads the month in
							// current_get_schedule, whose non-empty response also empties the
							// queue; "2" logs out.
							if (code.equals("0")) {
								Toast.makeText(SchedulingActivity.this, msg,
										Toast.LENGTH_LONG).show();
							} else if (code.equals("1")) {
								progressDialog = new ProgressDialog(
										SchedulingActivity.this);
								progressDialog
										.setMessage("Loading Please wait...");
								progressDialog.setCancelable(true);
								progressDialog.show();
								// updateViewTask is normally the task running this callback, and
								// AsyncTask marks a task FINISHED only after onPostExecute
								// returns, so the last branch, which cancels and replaces it, is
								// the usual one.
								if (updateViewTask == null) {
									updateViewTask = new UpdateViewTask();
									updateViewTask.execute(current_get_schedule);
								} else {
									if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
										updateViewTask = null;
										updateViewTask = new UpdateViewTask();
										updateViewTask.execute(current_get_schedule);
									} else {
										updateViewTask.cancel(true);
										updateViewTask = null;
										updateViewTask = new UpdateViewTask();
										updateViewTask.execute(current_get_schedule);
									}
								}

								Toast.makeText(SchedulingActivity.this, msg,
										Toast.LENGTH_LONG).show();
							} else if (code.equals("2")) {
								SettingsStore.setLoginSettings(
										SchedulingActivity.this, "");
								SettingsStore.setUsernameSettings(
										SchedulingActivity.this, "");
								SettingsStore.setPasswordSettings(
										SchedulingActivity.this, "");
								Intent intent = new Intent();
								intent.setClass(SchedulingActivity.this,
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}

					} else {
						// No reply or an empty body shows schedul_fail.
						Toast.makeText(
								SchedulingActivity.this,
								SchedulingActivity.this.getResources()
										.getString(R.string.schedul_fail),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Posts each schedule id as its own cancel request, one after another in the background.
	 */
	private class DeleteTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if (params != null && params.length > 0) {
				int length = params.length;
				String tempPrams = null;
				Map<String, String> header = new HashMap<String, String>();
				header.put("AccessToken",
						SettingsStore.getLoginSettings(SchedulingActivity.this));
				// Only the last response is kept, so onPostExecute reports on the last id of the
				// batch: with two ids, a failure for the first followed by success for the second
				// shows only the second message.
				for (int i = 0; i < length; i++) {
					tempPrams = params[i];
					HttpResult httpResult = HttpRequest.HttpPost(
							Constants.SCHEDULE_CANCEL_URL, header,
							tempPrams, Constants.TIME_OUT);
					url_type = CANCEL_SECHDULE;
					if (httpResult != null) {
						result = httpResult.getResult();
					}

					// Marks the batch done after the last post, whatever its response.
					if (i + 1 == length) {
						DELETE_FINISHED = true;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				if (!isFinishing()) {
					progressDialog.cancel();
				}
			}

			if (url_type == CANCEL_SECHDULE) {
				if ((result != null) && (!result.equals(""))) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.optString("code");
						// getString, unlike optString, throws when msg is missing; the catch below
						// then skips both the toast and the logout check.
						String msg = jsonObject.getString("msg");
						// A literal "null" message counts as missing and shows cancel_class_fail.
						if (msg != null && !msg.equals("")
								&& !msg.equals("null")) {
							Toast.makeText(SchedulingActivity.this, msg,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									SchedulingActivity.this,
									SchedulingActivity.this
											.getResources()
											.getString(
													R.string.cancel_class_fail),
									Toast.LENGTH_LONG).show();
						}

						if (code.equals("2")) {
							SettingsStore.setLoginSettings(
									SchedulingActivity.this, "");
							SettingsStore.setUsernameSettings(
									SchedulingActivity.this, "");
							SettingsStore.setPasswordSettings(
									SchedulingActivity.this, "");
							Intent intent = new Intent();
							intent.setClass(SchedulingActivity.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// No response at all shows cancel_fail.
					Toast.makeText(
							SchedulingActivity.this,
							SchedulingActivity.this.getResources().getString(
									R.string.cancel_fail), Toast.LENGTH_LONG)
							.show();
				}

				// After a batch the shown month is reloaded from current_get_schedule so the cells
				// follow the server, and the flag is cleared for the next batch.
				if (DELETE_FINISHED) {
					progressDialog = new ProgressDialog(SchedulingActivity.this);
					progressDialog.setMessage("Loading Please wait...");
					progressDialog.setCancelable(true);
					progressDialog.show();
					if (updateViewTask == null) {
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(current_get_schedule);
					} else {
						if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
							updateViewTask = null;
							updateViewTask = new UpdateViewTask();
							updateViewTask.execute(current_get_schedule);
						}
					}
					DELETE_FINISHED = false;
				}

			}
		}
	}
}
