/*
 * Lets the user pick a day and a morning or afternoon half for an extra appointment ("plus") with
 * a doctor for the patient named in the launching intent, then submits it. Two requests start on
 * launch: one loads per-date availability into canAboutDateList and then builds the calendar grid,
 * the other loads booked/total counts for currentSelectedDate. Tapping a grid day changes
 * currentSelectedDate, redraws the grid and reloads the counts. The visible check icon (ivAm or
 * ivPm) records the chosen half; the title-bar action turns it into a productId through
 * canAboutDateList and posts it.
 */
package com.jalriza.doctortree.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PlusActivity extends BaseActivity {

	/**
	 * Keys for the two halves inside each date's entry of canAboutDateList, passed to
	 * getProductId.
	 */
	private static final String AM = "am";
	private static final String PM = "pm";
	/**
	 * Intent extra key whose value fillData stores in patientId.
	 */
	public static final String PATIENTID = "patientId";
	
	private CNavigationBar cNavigationBar;
	private RelativeLayout rlAm;
	private ImageView ivAm;
	private TextView tvAmContent;
	private RelativeLayout rlPm;
	private ImageView ivPm;
	private TextView tvPmContent;
	private GridView gvDays;
	private TextView tvYearMonth;
	
	/**
	 * Maps a "yyyy-MM-dd" date to "am"/"pm", and each half to its fields such as "isFull" and
	 * "productId"; stays null until the settings response arrives.
	 */
	private HashMap<String, HashMap<String, HashMap<String,String>>> canAboutDateList;
	private MyCalendarAdapter myCalendarAdapter;
	
	/**
	 * Always formatted "yyyy-MM-dd" so it can be compared with canAboutDateList keys and sent as
	 * appointTime.
	 */
	private String currentSelectedDate;
	private String doctorId;
	private String appointTime;
	/**
	 * Count fields hold the server's strings and are parsed on each use; they stay null until the
	 * counts response arrives.
	 */
	private String amCount;
	private String amBuyCount;
	private String pmCount;
	private String pmBuyCount;
	/**
	 * Set to 0 when the morning half is chosen and 1 for the afternoon; -1 until then.
	 */
	private int flag = -1;
	/**
	 * Reset to null before each submission so a value from an earlier lookup cannot be posted.
	 */
	private String productId;
	private String patientId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plus);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Set before fillData because the counts request sends this value as its appointTime
		// parameter.
		currentSelectedDate = sdf.format(Calendar.getInstance().getTime());
		// Views must be looked up before setListener attaches handlers to them.
		setUpView();
		setListener();
		fillData();
	}
	
	private void setUpView() {
		cNavigationBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		rlAm = (RelativeLayout) findViewById(R.id.rl_am);
		ivAm = (ImageView) findViewById(R.id.ivAm);
		tvAmContent = (TextView) findViewById(R.id.tvAmContent);
		rlPm = (RelativeLayout) findViewById(R.id.rl_pm);
		ivPm = (ImageView) findViewById(R.id.ivPm);
		tvPmContent = (TextView) findViewById(R.id.tvPmContent);
		gvDays = (GridView) findViewById(R.id.gvDays);
		tvYearMonth = (TextView) findViewById(R.id.tvYearMonth);
	}

	private void setListener() {
		rlAm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null or non-numeric count, as before the counts request returns, makes
				// parseInt throw NumberFormatException, which the catch swallows so the tap does
				// nothing.
				try {
					if (Integer.parseInt(amCount) == 0) {
						toast(getString(R.string.unplus));
					} else if(Integer.parseInt(amBuyCount) == Integer.parseInt(amCount)) {
						toast(getString(R.string.plus_full));
					}else {
						// Hiding the other icon keeps at most one half selected, since the submit
						// handler reads the selection from icon visibility.
						if(ivPm.getVisibility() == View.VISIBLE) {
							ivPm.setVisibility(View.GONE);
						}
						if(ivAm.getVisibility() == View.GONE) {
							ivAm.setVisibility(View.VISIBLE);
							flag = 0;
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		rlPm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Same checks as the morning handler: zero slots means no plus is offered, and
					// booked equal to total means the half is full.
					if(Integer.parseInt(pmCount) == 0) {
						toast(getString(R.string.unplus));
					}else if(Integer.parseInt(pmBuyCount) == Integer.parseInt(pmCount)) {
						toast(getString(R.string.plus_full));
					}else {
						if(ivAm.getVisibility() == View.VISIBLE) {
							ivAm.setVisibility(View.GONE);
						}
						if(ivPm.getVisibility() == View.GONE) {
							ivPm.setVisibility(View.VISIBLE);
							flag = 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		cNavigationBar.setOnItemclickListner(4, 2, new View.OnClickListener() {	
			public void onClick(View v) {
				// Uses the String overload, which tolerates canAboutDateList still being null.
				if(!isCanAboutDay(currentSelectedDate)) {
					toast(getString(R.string.choice_plus_date));
				}else {
					productId = null;
					// Morning wins if both icons are visible; if neither is, productId stays null
					// and the user is asked to pick a half.
					if(ivAm.getVisibility() == View.VISIBLE) {
						getProductId(AM);
					}else if(ivPm.getVisibility() == View.VISIBLE) {
						getProductId(PM);
					}
					
					if(TextUtils.isEmpty(productId)) {
						toast(getString(R.string.choice_am_pm));
					}else {
						plus();
					}
				}
			}

			// Walks the nested maps by entry rather than by key lookup, stopping at the first
			// match at each level; the result is left in productId, or null if the date, half or
			// "productId" key is missing.
			private void getProductId(String amOrPm) {
				if(canAboutDateList !=null && canAboutDateList.size()>0){
					for(Map.Entry<String, HashMap<String,HashMap<String,String>>> item : canAboutDateList.entrySet()){
						String key = item.getKey();
						if(currentSelectedDate != null && currentSelectedDate.equals(key)) {
							HashMap<String,HashMap<String,String>> values = item.getValue();
							for(Map.Entry<String, HashMap<String,String>> itemValue : values.entrySet()){
								String subKey = itemValue.getKey();
								if(amOrPm.equals(subKey)) {
									HashMap<String, String> result = itemValue.getValue();
									for(Map.Entry<String, String> entry: result.entrySet()){
										String subString = entry.getKey();
										if("productId".equals(subString)) {
											productId = entry.getValue();
											break;
										}
									}
									break;
								}
							}
							break;
						}
					}
				}
			}	
		});
	}
	
	private void fillData() {
		// Read before the settings request because its URL is formatted with patientId.
		patientId = getIntent().getStringExtra(PATIENTID);
		getDocPlusSetting();
		getCurrentDayPlusCounts();
	}
	
	private void getDocPlusSetting() {
		requestFactory.raiseRequest(this, true, false, new BaseDataTask(){

			@Override
			public String getUrl() {
				return String.format(ConstantsValue.PLUS_SETTING,patientId);
			}

			@Override
			public void onResponse(ShsResult shs) {
				if(shs.isRet()) {
					HashMap<String, Object> data = (HashMap<String, Object>) shs.getData();
					// The calendar is only built after this assignment, so getView's calls to
					// isCanAboutDay see loaded data.
					canAboutDateList =  (HashMap<String, HashMap<String,HashMap<String,String>>>) data.get("time");
					constructsCalendarData(Calendar.getInstance());
				}
			}
		});
	}
	
	private void getCurrentDayPlusCounts() {
		requestFactory.raiseRequest(this, true, false, new BaseDataTask(){

			@Override
			public String getUrl() {
				return ConstantsValue.CURRENT_PLUS_PERSON;
			}

			@Override
			public void onResponse(ShsResult shs) {
				if(shs.isRet()) {
					HashMap<String, Object> data = (HashMap<String, Object>) shs.getData();
					doctorId = MethodUtils.getValueFormMap("doctorId", "", data);
					appointTime = MethodUtils.getValueFormMap("appointTime", "", data);
					amCount = MethodUtils.getValueFormMap("amCount", "", data);
					amBuyCount = MethodUtils.getValueFormMap("amBuyCount", "", data);
					pmCount = MethodUtils.getValueFormMap("pmCount", "", data);
					pmBuyCount = MethodUtils.getValueFormMap("pmBuyCount", "", data);
					// Shows booked over total, e.g. amBuyCount "3" and amCount "5" give "(3/5)".
					tvAmContent.setText("("+amBuyCount+"/"+amCount+")");
					tvPmContent.setText("("+pmBuyCount+"/"+pmCount+")");
					
					// A half with no slots or with every slot booked loses its check icon; this
					// code never shows a hidden icon again.
					if(Integer.parseInt(pmCount)==0 || Integer.parseInt(pmBuyCount) == Integer.parseInt(pmCount)) {
						ivPm.setVisibility(View.GONE);
					}
					if(Integer.parseInt(amCount)==0 || Integer.parseInt(amBuyCount) == Integer.parseInt(amCount)) {
						ivAm.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("appointTime", currentSelectedDate);
				return paramMap;
			}
		});
	}
	
	private void plus() {
		requestFactory.raiseRequest(this, true, false, new BaseDataTask(){

			@Override
			public String getUrl() {
				return ConstantsValue.PLUS;
			}

			@Override
			public void onResponse(ShsResult shs) {
				if(shs.isRet()) {
					toast(getString(R.string.plus_success));
					// Closes the screen only on success; on failure the server's error message is
					// shown and the selection stays.
					finish();
				}else {
					toast(shs.getErrmsg());
				}
			}
			
			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("patientId", patientId);
				// The subject joins two string resources around the name returned by getDoctor().
				paramMap.put("subject", getString(R.string.buy)+getDoctor().getName()+getString(R.string.outpatient_onetime));
				paramMap.put("productId", productId);
				return paramMap;
			}
		});
	}
	
	private void constructsCalendarData(Calendar calendar) {
		myCalendarAdapter = new MyCalendarAdapter(calendar);
		gvDays.setAdapter(myCalendarAdapter);
		
		gvDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The item is the Calendar that MyCalendarAdapter.getItem builds for that
				// position.
				Calendar calendar = (Calendar) arg0.getItemAtPosition(arg2);
				TextView tvDay = (TextView)arg1.findViewById(R.id.tvDay);
				// Cells outside the adapter's 28-day window are drawn with empty text, so empty
				// text marks a day that cannot be chosen.
				if(TextUtils.isEmpty(tvDay.getText().toString())) {
					toast(getString(R.string.choice_right_date));
				}else if(!isCanAboutDay(calendar)){
					toast(getString(R.string.the_same_day_not_callout));
				}else {
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					currentSelectedDate = sdf.format(calendar.getTime());
					// Redraws so the selected-day background moves to the new date before its
					// counts are fetched.
					myCalendarAdapter.notifyDataSetChanged();
					getCurrentDayPlusCounts();
				}
			}
		});
	}

	private String getMonth(int month) {
		// Zero-pads to two digits, e.g. 7 gives "07" and 12 gives "12".
		return (month < 10) ? "0" + month : String.valueOf(month);
	}
	
	private boolean isSelectedDay(Calendar calendar) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = sdf.format(calendar.getTime());
		if(currentSelectedDate != null && currentSelectedDate.equals(dateStr)) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * A date counts as available when it has an entry and at least one of its halves has isFull
	 * equal to "0"; a missing date or both halves full gives false.
	 */
	private boolean isCanAboutDay(Calendar calendar) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = sdf.format(calendar.getTime());
		boolean flag = false;
		if(canAboutDateList.containsKey(dateStr)){
			HashMap<String, HashMap<String,String>> map = canAboutDateList.get(dateStr);
			boolean firstFlag = false;
      		boolean secondFlag = false;
      		if(map.containsKey("am")) {
      			String isFull = map.get("am").get("isFull");
      			if(isFull.equals("0")) {
      				firstFlag = true;
      			}
      		}
      		if(map.containsKey("pm")) {
      			String isFull = map.get("pm").get("isFull");
          		if(isFull.equals("0")) {
          			secondFlag = true;
          		}
      		}
      		flag = firstFlag || secondFlag ? true : false;
		}
		return flag;
	}
	
	private boolean isCanAboutDay(String dateStr) {
		boolean flag = false;
		// the plus settings may not have arrived yet
		if(canAboutDateList != null && canAboutDateList.containsKey(dateStr)){
			HashMap<String, HashMap<String,String>> map = canAboutDateList.get(dateStr);
			boolean firstFlag = false;
      		boolean secondFlag = false;
      		if(map.containsKey("am")) {
      			String isFull = map.get("am").get("isFull");
      			if(isFull.equals("0")) {
      				firstFlag = true;
      			}
      		}
      		if(map.containsKey("pm")) {
      			String isFull = map.get("pm").get("isFull");
          		if(isFull.equals("0")) {
          			secondFlag = true;
          		}
      		}
      		flag = firstFlag || secondFlag ? true : false;
		}
		return flag;
	}
	
	/**
	 * Lays out five Sunday-first weeks around finalCalendar, one Calendar per cell, and styles
	 * each cell from the activity's date state.
	 */
	private class MyCalendarAdapter extends BaseAdapter {

		private Calendar finalCalendar;
		
		public MyCalendarAdapter(Calendar calendar) {
			setFinalCalendar(calendar);
		}
		
		/** 设置MyCalendarAdapter的日历页内容*/
		private int forwardOffsetDays;
		public void setFinalCalendar(Calendar tempCalendar) {
			//设置周日为一周的开始
			tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			// The clone keeps finalCalendar on the passed date, because the lines below move the
			// passed object itself to a Sunday.
			this.finalCalendar = (Calendar) tempCalendar.clone();

			//把时间设为月份的第一天，再往前推到对应的星期日
			forwardOffsetDays = 0;
			tempCalendar.set(Calendar.DAY_OF_MONTH, tempCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
			// Counts how many days the 1st lies after the Sunday that starts its week, e.g. a 1st
			// on a Thursday (DAY_OF_WEEK 5) steps back four times, leaving forwardOffsetDays 4.
			while (true) {			
				if (tempCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
					tempCalendar.add(Calendar.DAY_OF_MONTH, -1);
					forwardOffsetDays++;
				}
				else {
					break;
				}
			};
		}

		
		
		/** 把当前对象的日期对象返回出去*/
		
		public Calendar getFinalCalendar() {
			return finalCalendar;
		}



		public int getCount() {
			Calendar tempCalendar = (Calendar) finalCalendar.clone();
			//设置这个月的最后一天（天）
			tempCalendar.set(Calendar.DAY_OF_MONTH, tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			tempCalendar.get(Calendar.WEEK_OF_MONTH);
			
			// The grid always has 35 cells, seven columns by five rows.
			return 35;
		}

		/**
		 * Puts finalCalendar in the column of its own weekday (DAY_OF_WEEK is 1 for Sunday) and
		 * offsets every other cell by its distance in days; every branch adds position - firstDay,
		 * which is zero at firstDay. E.g. on a Wednesday firstDay is 3, so position 0 is the
		 * Sunday three days earlier and position 34 is 31 days later.
		 */
		public Object getItem(int position) {
			Calendar resultCalendar = (Calendar) finalCalendar.clone();
			int day = resultCalendar.get(Calendar.DAY_OF_WEEK);
			int firstDay = day - 1;
			if(position < firstDay) {
				resultCalendar.add(Calendar.DAY_OF_MONTH, position - firstDay);
			}else if(position == firstDay) {				
			}else {
				resultCalendar.add(Calendar.DAY_OF_MONTH, position - firstDay);
			}
			return resultCalendar;
		}

		public long getItemId(int position) {
			return position;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null) {
				convertView = LayoutInflater.from(PlusActivity.this).inflate(R.layout.calendar_item, null);
				holder = new Holder();
				holder.tvDay = (TextView)convertView.findViewById(R.id.tvDay);
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}
			
			Calendar calendar = (Calendar) getItem(position);
			Calendar currentDay = Calendar.getInstance();
			  // Recycled cells keep their last background, so each bind resets to white before the
			  // first matching style applies: today, then the selected day, then an available day.
			  holder.tvDay.setBackgroundColor(Color.WHITE); 
			 // Matches the adapter's own date, which is the current date when the grid is built by
			 // getDocPlusSetting.
			 if(isToday(calendar)) {
				 holder.tvDay.setBackgroundResource(R.drawable.ash_shape_current_day_color);
			 }else if(isSelectedDay(calendar)){
				 holder.tvDay.setBackgroundResource(R.drawable.ash_shape_calendar_selector);
			 }else if(isCanAboutDay(calendar)) {
				 holder.tvDay.setBackgroundResource(R.drawable.ash_shape_can_about_color);
			 }
			 if(isToday(calendar)) {
				holder.tvDay.setText("今天");
			 }else {
				 // Only days from finalCalendar through 27 days later, 28 in all, get a number;
				 // earlier and later cells stay blank and can't be selected.
				 Calendar tempCalendar = (Calendar) finalCalendar.clone();
				 tempCalendar.add(Calendar.DAY_OF_MONTH, 27);
				 if(!calendar.before(finalCalendar) && !calendar.after(tempCalendar)){
					 // Days outside the current month show month and day, with MONTH's zero-based
					 // value raised by one, e.g. the 3rd of the next month in a grid built in
					 // March shows "4-3".
					 if (calendar.get(Calendar.MONTH) == currentDay.get(Calendar.MONTH)) {
						 holder.tvDay.setText(calendar.get(Calendar.DAY_OF_MONTH)+"");
					 }else{
						 holder.tvDay.setText((calendar.get(Calendar.MONTH)+1) +"-"+ calendar.get(Calendar.DAY_OF_MONTH));
					 }
				 }else {
					 holder.tvDay.setText("");
				 }
			 }
			
			return convertView;
		}
		
		
		/**
		 * True when the date shares finalCalendar's year and month, whatever the day.
		 */
		private boolean isYearAndMonthSame(Calendar calendar) {
				
			if( (calendar.get(Calendar.YEAR) == finalCalendar.get(Calendar.YEAR)) &&
				 calendar.get(Calendar.MONTH) == finalCalendar.get(Calendar.MONTH)) {
				return true;
			}
			return false;
		}

		private boolean isToday(Calendar calendar) {
			
			if( (calendar.get(Calendar.YEAR) == finalCalendar.get(Calendar.YEAR))
					 && calendar.get(Calendar.MONTH) == finalCalendar.get(Calendar.MONTH)
					 && calendar.get(Calendar.DAY_OF_MONTH) == finalCalendar.get(Calendar.DAY_OF_MONTH)) {
				return true;
			}			
			return false;
		}

		/**
		 * Caches the day label so a recycled cell needs no new findViewById.
		 */
		class Holder {
			TextView tvDay;
		}

	}
}
