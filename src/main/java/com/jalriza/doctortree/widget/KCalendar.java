package com.jalriza.doctortree.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 月历控件：两页月视图轮换显示，左右滑动或 lastMonth/nextMonth 翻月。
 * 每页 6 行 7 列（周日开头），包含上月末和下月初的日期。
 */
public class KCalendar extends ViewFlipper implements GestureDetector.OnGestureListener {

	private static final int ROWS_TOTAL = 6;
	private static final int COLS_TOTAL = 7;
	private static final String[] WEEK_TITLES = { "日", "一", "二", "三", "四", "五", "六" };

	private static final int COLOR_THIS_MONTH = Color.parseColor("#333333");
	private static final int COLOR_OTHER_MONTH = Color.parseColor("#BBBBBB");
	private static final int COLOR_TODAY = Color.parseColor("#15BEDE");
	private static final int COLOR_WEEK_TITLE = Color.parseColor("#666666");

	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

	private LinearLayout firstCalendar;
	private LinearLayout secondCalendar;
	private LinearLayout currentCalendar;

	/** 当前显示的年、月（1-12） */
	private int calendarYear;
	private int calendarMonth;
	private Date thisday = new Date();
	/** 当前页每个格子的日期 yyyy-MM-dd */
	private String[][] dates = new String[ROWS_TOTAL][COLS_TOTAL];
	/** 被标记背景的日期 */
	private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();

	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;
	private GestureDetector gd;

	public KCalendar(Context context) {
		super(context);
		init();
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		gd = new GestureDetector(getContext(), this);
		firstCalendar = createMonthView();
		secondCalendar = createMonthView();
		addView(firstCalendar);
		addView(secondCalendar);
		currentCalendar = firstCalendar;

		Calendar c = Calendar.getInstance();
		c.setTime(thisday);
		calendarYear = c.get(Calendar.YEAR);
		calendarMonth = c.get(Calendar.MONTH) + 1;
		showMonth(currentCalendar);
	}

	private LinearLayout createMonthView() {
		LinearLayout month = new LinearLayout(getContext());
		month.setOrientation(LinearLayout.VERTICAL);
		month.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout titleRow = new LinearLayout(getContext());
		titleRow.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLS_TOTAL; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setText(WEEK_TITLES[i]);
			tv.setTextColor(COLOR_WEEK_TITLE);
			tv.setPadding(0, 12, 0, 12);
			titleRow.addView(tv, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		month.addView(titleRow);

		for (int row = 0; row < ROWS_TOTAL; row++) {
			LinearLayout rowView = new LinearLayout(getContext());
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			for (int col = 0; col < COLS_TOTAL; col++) {
				TextView day = new TextView(getContext());
				day.setGravity(Gravity.CENTER);
				day.setPadding(0, 18, 0, 18);
				final int r = row;
				final int cl = col;
				day.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							onCalendarClickListener.onCalendarClick(r, cl, dates[r][cl]);
						}
					}
				});
				rowView.addView(day, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			month.addView(rowView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		return month;
	}

	private TextView getDayView(LinearLayout month, int row, int col) {
		LinearLayout rowView = (LinearLayout) month.getChildAt(row + 1);
		return (TextView) rowView.getChildAt(col);
	}

	/** 按 calendarYear/calendarMonth 填充一页 */
	private void showMonth(LinearLayout month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(calendarYear, calendarMonth - 1, 1);
		// 第一格回退到本月 1 号之前的周日
		int firstWeekDay = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		c.add(Calendar.DAY_OF_MONTH, -firstWeekDay);

		String today = dayFormat.format(thisday);
		for (int row = 0; row < ROWS_TOTAL; row++) {
			for (int col = 0; col < COLS_TOTAL; col++) {
				String date = dayFormat.format(c.getTime());
				dates[row][col] = date;
				TextView day = getDayView(month, row, col);
				day.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
				if (date.equals(today)) {
					day.setTextColor(COLOR_TODAY);
				} else if (c.get(Calendar.MONTH) == calendarMonth - 1) {
					day.setTextColor(COLOR_THIS_MONTH);
				} else {
					day.setTextColor(COLOR_OTHER_MONTH);
				}
				Integer bg = dayBgColorMap.get(date);
				if (bg != null) {
					day.setBackgroundResource(bg);
				} else {
					day.setBackgroundColor(Color.TRANSPARENT);
				}
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	private void changeMonth(boolean next) {
		if (next) {
			calendarMonth++;
			if (calendarMonth > 12) {
				calendarMonth = 1;
				calendarYear++;
			}
		} else {
			calendarMonth--;
			if (calendarMonth < 1) {
				calendarMonth = 12;
				calendarYear--;
			}
		}
		currentCalendar = currentCalendar == firstCalendar ? secondCalendar : firstCalendar;
		showMonth(currentCalendar);

		TranslateAnimation in = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, next ? 1f : -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		in.setDuration(300);
		TranslateAnimation out = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, next ? -1f : 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		out.setDuration(300);
		setInAnimation(in);
		setOutAnimation(out);
		if (next) {
			showNext();
		} else {
			showPrevious();
		}

		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
		}
	}

	/** 上一个月 */
	public synchronized void lastMonth() {
		changeMonth(false);
	}

	/** 下一个月 */
	public synchronized void nextMonth() {
		changeMonth(true);
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	/** @return 当前显示的月份 1-12 */
	public int getCalendarMonth() {
		return calendarMonth;
	}

	/** @return 今天 */
	public Date getThisday() {
		return thisday;
	}

	/** 清除所有日期的背景标记 */
	public void removeAllBgColor() {
		dayBgColorMap.clear();
		showMonth(currentCalendar);
	}

	/**
	 * 给某天设置背景
	 *
	 * @param date yyyy-MM-dd
	 * @param bgRes 背景资源
	 */
	public void setCalendarDayBgColor(String date, int bgRes) {
		dayBgColorMap.put(date, bgRes);
		showMonth(currentCalendar);
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		this.onCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		this.onCalendarDateChangedListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gd.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		// 横向滑动超过 20 像素才翻月
		if (e1.getX() - e2.getX() > 20) {
			nextMonth();
			return true;
		} else if (e1.getX() - e2.getX() < -20) {
			lastMonth();
			return true;
		}
		return false;
	}

	/** 日期点击 */
	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	/** 月份改变 */
	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
