/*
 * Shows one health-sign report for a patient, picked by the showType value in the intent's "data"
 * map, in one of two modes. Image mode downloads a chart image to a local file and builds a text
 * summary from counts per result level. List mode shows one row per measurement. onCreate runs
 * initData and then initView, which wires the period combo box, the mode buttons and the list,
 * sets the column titles and calls loadData. The fields reporttype and showType go into every
 * request URL, mFlag records which mode the period combo reloads, and imageOutPath names the
 * downloaded image, which deleteImageFile removes when it is replaced and in onDestroy.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.data.HttpRequestUtils;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.FileUtils;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.ProgressDialogUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.doctortree.widget.MyCombox;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ReportActivity";
	private CNavigationBar cnb_titlebar;
	private CPatient patient;
	private String imageOutPath; // 报告图片的本地路径

	private ImageView report_show_imageview;
	private PullToRefreshListView report_show_listview;
	/**
	 * Rows behind the list adapter. The adapter holds this same list object, so code clears or
	 * refills it in place and then calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listData;
	private ListDataAdapter listAdapter;
	private Button showListButton, showImageButton;
	private TextView image_scorll_txt;
	private TextView title1, title2, title3;
	
	private LinearLayout scroll;

	private LinearLayout mylist;
	private TextView myComboxtext;
	
	MyCombox spinnerView;
	/**
	 * Extras map from the intent: it holds "showType" and, for non-zero types, the CPatient under
	 * "patient".
	 */
	HashMap<String, Object> data = null;
	public int showType = 0; // showType：1:包含血压心率；10:血糖；11：血氧；12：体温；9：运动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpreport);
		// initData must run first, because initView reads showType to pick its titles and ends
		// with loadData, whose requests use patient and showType.
		initData();
		initView();
	}

	/**
	 * Parses showType from the map's "showType" entry, with "0" as the default. A missing or
	 * unparsable value leaves showType at 0, and the activity is then asked to finish instead of
	 * reading the patient.
	 */
	private void initData() {
		data = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"data");
		try {
			showType = Integer.valueOf(MethodUtils.getValueFormMap("showType",
					"0", data));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (showType == 0) {
			this.finish();
		} else {
			this.patient = (CPatient) data.get("patient");
			Log.v(TAG, patient.getPatientId());
		}
	}

	public void initView() {
		cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		scroll = (LinearLayout) findViewById(R.id.myimage);
		mylist = (LinearLayout) findViewById(R.id.mylist);
		myComboxtext = (TextView) findViewById(R.id.MyComboxtext);
		// The combo text starts on the first period, which matches reporttype's initial value "1".
		myComboxtext.setText(ComboxString[0]);
		
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        
		spinnerView = (MyCombox) findViewById(R.id.bpreport_spinner);
		// The pop-up is half the screen width minus 13 dp. For example, a 1080 px screen at
		// density 3 gives 540 - 39 = 501 px.
		spinnerView.setPopWidth(metric.widthPixels/2-(int) (13 * metric.density));
		spinnerView.setItems(ComboxString);
		
		spinnerView.setListLinsener(new MyCombox.OnTitleListItemClick() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				myComboxtext.setText(ComboxString[position]);
				// Maps the spinner position to the period code sent to the server: positions 0, 1,
				// 2, 3, 4 give "1", "2", "3", "4", "5".
				reporttype = (position + 1) + "";
				// mFlag is set by onClick to "img" or "list". Image mode reloads the image and
				// summary through loadData, and list mode requests rows for the new period.
				if (mFlag.equals("img")) {
					loadData();
				}
				if (mFlag.equals("list")) {
					loadListData();
					intoBpList();
					// Emptying and redrawing the list here drops the rows of the previous period.
					// New rows appear only when loadListData's onResponse adds them.
					listData.clear();
					listAdapter.notifyDataSetChanged();
				}
			}
		});

		showListButton = (Button) findViewById(R.id.button_bpreport_showlist);
		showImageButton = (Button) findViewById(R.id.button_bpreport_showimage);

		showListButton.setOnClickListener(this);
		showImageButton.setOnClickListener(this);

		report_show_imageview = (ImageView) findViewById(R.id.report_show_imageview);
		report_show_imageview.setOnClickListener(this);

		image_scorll_txt = (TextView) findViewById(R.id.image_scorll_txt);
		image_scorll_txt.setText("");

		report_show_listview = (PullToRefreshListView) findViewById(R.id.report_show_listview);
		// BOTH lets the list be pulled from either the top or the bottom.
		report_show_listview.setMode(PullToRefreshBase.Mode.BOTH);

		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		title3 = (TextView) findViewById(R.id.title3);

		listData = new ArrayList<HashMap<String, Object>>();
		listAdapter = new ListDataAdapter(listData);
		report_show_listview.setAdapter(listAdapter);

		// 监听列表中点击条目事件
		report_show_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each row is one measurement map from the server. showType is written
						// into that same map as a string, so the details screen receives the sign
						// type together with the row.
						HashMap<String, Object> ob = (HashMap<String, Object>) parent
								.getItemAtPosition(position);
						Intent intent = new Intent(ReportActivity.this,
								SignDetailsShowActivity.class);
						ob.put("showType", showType + "");
						intent.putExtra("data", ob);
						startActivity(intent);
					}
				});
		// Column and bar titles follow showType. Any title a case does not set keeps the text from
		// the layout, and a value with no case changes no titles.
		switch (showType) {
		case 1:
			title1.setText("收缩压");
			title2.setText("舒张压");
			title3.setText("心率");
			cnb_titlebar.setCenterText("血压心率综合");
			break;
		case 11:
			title2.setText("血氧浓度");
			cnb_titlebar.setCenterText("血氧报告");
			break;
		case 10:
			title1.setText("测量方式");
			title3.setText("测量结果");
			cnb_titlebar.setCenterText("血糖报告");
			break;
		case 4:
			title1.setText("体重");
			title2.setText("BMI");
			title3.setText("脂肪率");
			cnb_titlebar.setCenterText("体重体成分");
			break;
		case 12:
			title1.setText("测量方式");
			title3.setText("测量结果");
			cnb_titlebar.setCenterText("体温报告");
			break;
		case 9:
			title1.setText("运动步数");
			title3.setText("消耗热量");
			cnb_titlebar.setCenterText("运动报告");
			break;
		}
		// The screen opens in image mode, which matches mFlag's initial "img".
		loadData();
	}

	/**
	 * Starts the image download and the summary request, switches the views to image mode and
	 * empties the list. The next switch to list mode then finds the list empty and fetches rows
	 * for the current reporttype.
	 */
	public void loadData() {
		loadReportImage();
		loadHealthReport();
		intoBpImage();

		listData.clear();
		listAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("rawtypes")
	public void loadImageTextData() {
		loadReportImage();
		loadHealthReport();
	}

	/**
	 * Requests per-period counts and builds the text shown under the image, and the shape of the
	 * response depends on showType. Type 1 carries "alltotal" and "allresults" maps, with key "1"
	 * for blood pressure and "2" for heart rate. The other types carry a "total" count and a
	 * "results" map from level key to count. A failed result leaves the previous text in place.
	 */
	public void loadHealthReport() {

		requestFactory.raiseRequest(this, new BaseDataTask() {
			@SuppressWarnings({ "unchecked"})
			public void onResponse(ShsResult result) {
				if (result.isRet()) {
					String str = "";// 返回给前台的显示文字
					HashMap<String, Object> row = (HashMap<String, Object>) result
							.getData();
					if (showType == 1) {
						HashMap<String, Object> alltotal = (HashMap<String, Object>) row
								.get("alltotal");
						if (alltotal != null && alltotal.size() > 0) {
							// Counts arrive as strings, and a missing key gives "0". If xySize
							// fails to parse, the exception also skips the xlCount assignment, so
							// both stay 0 and the no-data text is shown.
							String xySize = MethodUtils.getValueFormMap("1",
									"0", alltotal);
							String xlSize = MethodUtils.getValueFormMap("2",
									"0", alltotal);
							int xyCount = 0, xlCount = 0;
							try {
								xyCount = Integer.valueOf(xySize);
								xlCount = Integer.valueOf(xlSize);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (xyCount == 0 && xlCount == 0) {
								str = "\n本段时间您没有测量数据，请每周至少测量五次。";
							} else {
								// For example, alltotal {"1":"6","2":"4"} with allresults
								// {"1":{"1":5,"2":1}} gives the totals sentence, then "其中:" with a
								// normal line of 5 and a mild-high line of 1. Because allresults
								// has no "2" map, the heart-rate part adds nothing.
								str = "本段时间您总共测量了" + xyCount + "次血压,"
										+ xlCount + "次心率。";
								HashMap<String, Object> allresults = (HashMap<String, Object>) row
										.get("allresults");
								StringBuffer stringBuffer = new StringBuffer();
								if (xyCount > 0) {
									HashMap<String, Object> xyResult = (HashMap<String, Object>) allresults
											.get("1");
									if (xyResult != null) {
										// A level line is appended only when its key is present,
										// so levels with no readings are left out.
										if (xyResult.containsKey("1")) {
											stringBuffer.append("\n血压正常:"
													+ xyResult.get("1") + "次");
										}
										if (xyResult.containsKey("2")) {
											stringBuffer.append("\n血压轻度高:"
													+ xyResult.get("2") + "次");
										}
										if (xyResult.containsKey("3")) {
											stringBuffer.append("\n血压中度高:"
													+ xyResult.get("3") + "次");
										}
										if (xyResult.containsKey("4")) {
											stringBuffer.append("\n血压重度高:"
													+ xyResult.get("4") + "次");
										}
										if (xyResult.containsKey("5")) {
											stringBuffer.append("\n低血压:"
													+ xyResult.get("5") + "次");
										}
									}
								}
								if (xlCount > 0) {
									HashMap<String, Object> xlResult = (HashMap<String, Object>) allresults
											.get("2");
									if (xlResult != null) {
										if (xlResult.containsKey("1")) {
											stringBuffer.append("\n心率慢:"
													+ xlResult.get("1") + "次");
										}
										if (xlResult.containsKey("2")) {
											stringBuffer.append("\n心率正常:"
													+ xlResult.get("2") + "次");
										}
										if (xlResult.containsKey("3")) {
											stringBuffer.append("\n心率快:"
													+ xlResult.get("3") + "次");
										}
									}
								}
								str += "其中:" + stringBuffer.toString();
							}
						} else {
							str = "\n本段时间您没有测量数据，请每周至少测量五次。";
						}
					} else if (showType == 10) {// 血糖
						String total = MethodUtils.getValueFormMap("total", "0",
								row);
						int totalSize = 0;
						try {
							totalSize = Integer.valueOf(total);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A totalSize of zero or less shows the no-data prompt, and so does a
						// total that does not parse, since totalSize then stays 0.
						if (totalSize <= 0) {
							str = "\n本段时间您没有测量血糖，请每周至少测量五次。";
						} else {
							StringBuffer stringBuffer = new StringBuffer();
							HashMap<String, Object> tzResult = (HashMap<String, Object>) row
									.get("results");
							// Only keys "1", "5" and "4" are read, in that order, and any other
							// key in results is not shown. If results is absent, str stays empty
							// even though totalSize is positive.
							if (tzResult != null) {
								if (tzResult.containsKey("1")) {
									stringBuffer.append("\n血糖正常:"
											+ tzResult.get("1") + "次");
								}
								if (tzResult.containsKey("5")) {
									stringBuffer.append("\n血糖较低:"
											+ tzResult.get("5") + "次");
								}
								if (tzResult.containsKey("4")) {
									stringBuffer.append("\n血糖很高:"
											+ tzResult.get("4") + "次");
								}
								str += "\n本段时间您总共测量了" + totalSize + "次血糖，其中："
										+ stringBuffer.toString();
							}
						}
					} else if (showType == 11) {
						String total = MethodUtils.getValueFormMap("total", "0",
								row);
						int totalSize = 0;
						try {
							totalSize = Integer.valueOf(total);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (totalSize <= 0) {
							str = "\n本段时间您没有测量血氧，请每周至少测量五次。";
						} else {
							StringBuffer stringBuffer = new StringBuffer();
							HashMap<String, Object> tzResult = (HashMap<String, Object>) row
									.get("results");
							if (tzResult != null) {
								if (tzResult.containsKey("1")) {
									stringBuffer.append("\n血氧正常:"
											+ tzResult.get("1") + "次");
								}
								if (tzResult.containsKey("2")) {
									stringBuffer.append("\n血氧偏低:"
											+ tzResult.get("2") + "次");
								}
								if (tzResult.containsKey("3")) {
									stringBuffer.append("\n血氧过低:"
											+ tzResult.get("3") + "次");
								}
								str += "\n本段时间您总共测量了" + totalSize + "次血氧，其中："
										+ stringBuffer.toString();
							}
						}
					} else if (showType == 9) {
						String total = MethodUtils.getValueFormMap("total", "0",
								row);
						int totalSize = 0;
						try {
							totalSize = Integer.valueOf(total);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (totalSize <= 0) {
							str = "\n本段时间您没有运动，请每周至少测量五次。";
						} else {
							StringBuffer stringBuffer = new StringBuffer();
							HashMap<String, Object> tzResult = (HashMap<String, Object>) row
									.get("results");
							if (tzResult != null) {
								if (tzResult.containsKey("1")) {
									stringBuffer.append("\n运动正常:"
											+ tzResult.get("1") + "次");
								}
								if (tzResult.containsKey("2")) {
									stringBuffer.append("\n运动较少:"
											+ tzResult.get("2") + "次");
								}
								if (tzResult.containsKey("3")) {
									stringBuffer.append("\n运动很少:"
											+ tzResult.get("3") + "次");
								}
								if (tzResult.containsKey("4")) {
									stringBuffer.append("\n基本不运动:"
											+ tzResult.get("4") + "次");
								}
								str += "\n本段时间您总共测量了" + totalSize + "次运动，其中："
										+ stringBuffer.toString();
							}
						}

					} else if (showType == 12) {// 体温测量
						String total = MethodUtils.getValueFormMap("total", "0",
								row);
						int totalSize = 0;
						try {
							totalSize = Integer.valueOf(total);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (totalSize <= 0) {
							str = "\n本段时间您没有测量体温，请每周至少测量五次。";
						} else {
							StringBuffer stringBuffer = new StringBuffer();
							HashMap<String, Object> tzResult = (HashMap<String, Object>) row
									.get("results");
							if (tzResult != null) {
								if (tzResult.containsKey("1")) {
									stringBuffer.append("\n体温正常:"
											+ tzResult.get("1") + "次");
								}
								if (tzResult.containsKey("2")) {
									stringBuffer.append("\n体温偏低:"
											+ tzResult.get("2") + "次");
								}
								if (tzResult.containsKey("3")) {
									stringBuffer.append("\n体温偏高:"
											+ tzResult.get("3") + "次");
								}
								str += "\n本段时间您总共测量了" + totalSize + "次体温，其中："
										+ stringBuffer.toString();
							}
						}

					} else {
						String total = MethodUtils.getValueFormMap("total", "0",
								row);
						int totalSize = 0;
						try {
							totalSize = Integer.valueOf(total);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (totalSize <= 0) {
							str = "\n本段时间您没有测量体重，请每周至少测量五次。";
						} else {
							StringBuffer stringBuffer = new StringBuffer();
							HashMap<String, Object> tzResult = (HashMap<String, Object>) row
									.get("results");
							if (tzResult != null) {
								if (tzResult.containsKey("1")) {
									stringBuffer.append("\n体重过轻:"
											+ tzResult.get("1") + "次");
								}
								if (tzResult.containsKey("2")) {
									stringBuffer.append("\n体重正常:"
											+ tzResult.get("2") + "次");
								}
								if (tzResult.containsKey("3")) {
									stringBuffer.append("\n体重超重:"
											+ tzResult.get("3") + "次");
								}
								if (tzResult.containsKey("4")) {
									stringBuffer.append("\n身体肥胖:"
											+ tzResult.get("4") + "次");
								}
								str += "\n本段时间您总共测量了" + totalSize + "次体重，其中："
										+ stringBuffer.toString();
							}
						}

					}
					// Most messages start with a newline. An empty str clears the previous text.
					image_scorll_txt.setText(str);
				}
			}

			// pid is sent only when a patient was read; otherwise the request carries no patient
			// id.
			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				if (patient != null)
					params.put("pid", patient.getPatientId());
				return params;
			}

			public String getUrl() {
				// Fills GET_SIGN_REPORT with the period code first and showType second.
				return String.format(ConstantsValue.GET_SIGN_REPORT,
						reporttype+"", showType);
			}

		});
	}

	/**
	 * 加载报告图片栏目
	 */
	public void loadReportImage() {
		// On a background thread, downloads the chart image into a new .jpg named by the current
		// millisecond time under the app's image folder, then shows it while a progress dialog
		// covers the download. The Bitmap result is always null: the image is handed over through
		// the imageOutPath field instead.
		AsyncTask<Object, Integer, Bitmap> task = new AsyncTask<Object, Integer, Bitmap>() {
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressDialogUtils.showProgressDialog(ReportActivity.this);
				
			};

			protected Bitmap doInBackground(Object... params) {
				HashMap<String, String> para = new HashMap<String, String>();
				if (patient != null)
					para.put("pid", patient.getPatientId());
				String temType = showType + "";
				// Only the image request uses "21" for type 1. The summary and list requests still
				// send 1.
				if (showType == 1) {//血压报告变成血压心率报告
					temType = "21";
				}
				HttpEntity entity = HttpRequestUtils.sendGetEntity(String.format(ConstantsValue.GET_SIGN_IMAGE,reporttype, temType), para,BaseDataTask.getHeaders(getApplicationContext()));
				if (entity != null) {// 正确响应
					try {
						InputStream in = entity.getContent();
						if (in != null) {
							// The previous file is deleted before imageOutPath is replaced, so
							// only the latest download stays on disk.
							deleteImageFile();
							imageOutPath = FileUtils
									.getImageFilesPath(getApplicationContext());
							imageOutPath += System.currentTimeMillis() + ".jpg";
							FileUtils.inputStream2File(in, new File(imageOutPath));
						}
					} catch (Exception e) {
						// Whichever path imageOutPath holds at this point is deleted.
						// onPostExecute's exists check then fails and the image view is left as it
						// was.
						e.printStackTrace();
						deleteImageFile();
					}
				}

				return null;
			}

			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				ProgressDialogUtils.dismissProgressDialog();
				// The file is shown only if a path is set and the file exists. After a null entity
				// nothing is written, so an earlier file, if one exists, is shown again.
				if (!TextUtils.isEmpty(imageOutPath)&& new File(imageOutPath).exists()) {
					ImageUtils.loadImage(report_show_imageview,
							Uri.fromFile(new File(imageOutPath)).toString(),
							R.drawable.imageloading_def);

				}
			};
		};
		task.execute();
	}

	/*
	 * 删除本地保存的报告图片
	 */
	public void deleteImageFile() {
		// imageOutPath is null before the first download, and nothing is deleted then. This runs
		// on the background thread as well as from onDestroy.
		if (imageOutPath != null) {
			File file = new File(imageOutPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void loadListData() {
		requestFactory.raiseRequest(this, new BaseDataTask() {
			public void onResponse(ShsResult result) {
				// listData is replaced only when the call succeeds and the data is an ArrayList;
				// otherwise the current rows stay.
				if (result.isRet() && result.getData() instanceof ArrayList) {
					listData.clear();
					listData.addAll((Collection<? extends HashMap<String, Object>>) result.getData());
					listAdapter.notifyDataSetChanged();
				}
			}

			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				if (patient != null)
					params.put("pid", patient.getPatientId());
				return params;
			}

			public String getUrl() {
				// Fills GET_SIGN_LIST with the period code, the showType string and two zeros, in
				// that order.
				return String.format(ConstantsValue.GET_SIGN_LIST,reporttype, showType+"", 0, 0);
			}
		});
	}

	/**
	 * Text colours for the mode buttons: white on the normal background and grey on the pressed
	 * one.
	 */
	int normal = Color.parseColor("#ffffff");
	int pressed = Color.parseColor("#666666");

	/**
	 * Marks the list button as pressed and shows the list container. Rows are fetched only when
	 * the list is empty, so going back and forth between modes reuses the rows already loaded for
	 * the current period.
	 */
	public void intoBpList() {

		showListButton.setBackgroundResource(R.drawable.report_button_bg_press);
		showListButton.setTextColor(pressed);
		showImageButton
				.setBackgroundResource(R.drawable.report_button_bg_normal);
		showImageButton.setTextColor(normal);

		scroll.setVisibility(View.GONE);
		mylist.setVisibility(View.VISIBLE);
		if (listData.size() <= 0) {
			loadListData();
		}
	}

	/**
	 * Only swaps the button styles and the visibility of the two containers; nothing is loaded.
	 */
	public void intoBpImage() {
		showImageButton
				.setBackgroundResource(R.drawable.report_button_bg_press);
		showImageButton.setTextColor(pressed);
		showListButton
				.setBackgroundResource(R.drawable.report_button_bg_normal);
		showListButton.setTextColor(normal);
		mylist.setVisibility(View.GONE);
		scroll.setVisibility(View.VISIBLE);
	}

	/**
	 * The period combo uses mFlag to decide what to reload. It starts as "img" because initView
	 * opens in image mode.
	 */
	private String mFlag = "img";
	/**
	 * Starts at "1", the period code for the first combo entry.
	 */
	private String reporttype = "1";
	/**
	 * The combo position indexes this array, and the same position sets reporttype.
	 */
	private final String[] ComboxString = new String[] { "最近一周", "最近一月",
			"最近三月", "最近半年", "最近一年" };

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.button_bpreport_showlist:
				mFlag = "list";
				intoBpList();
				break;
			case R.id.button_bpreport_showimage:
				mFlag = "img";
				intoBpImage();
				loadData();
				break;
			case R.id.report_show_imageview:
				Intent intent = new Intent(this, ImageShowActivity.class);
				intent.putExtra("imgPath", imageOutPath);
				startActivity(intent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the downloaded report image when the activity is destroyed.
		deleteImageFile();
	}

	/**
	 * Caches the four text views of one health_data_item row and is kept as the row view's tag.
	 */
	public static class Holder {
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public TextView text4;
	}

	/**
	 * 列表数据适配器
	 * 
	 */
	class ListDataAdapter extends BaseAdapter {
		List<HashMap<String, Object>> list = null;

		@SuppressWarnings("hiding")
		public ListDataAdapter(List<HashMap<String, Object>> listData) {
			// Keeps the activity's listData itself, so changes to that list show after
			// notifyDataSetChanged.
			list = listData;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView together with its Holder tag, or else inflates a new row and looks up
		 * its views. Which columns are used follows showType, as the titles do in initView. Each
		 * setItemViewData call passes a field name and a low/high pair to SignDetailsShowActivity
		 * along with the row, for example systolic with 90 and 139.
		 */
		public View getView(int index, View convertView, ViewGroup parent) {
			View view = null;
			Holder holder;
			if (convertView != null) {
				view = convertView;
				holder = (Holder) convertView.getTag();
			} else {
				view = LayoutInflater.from(ReportActivity.this).inflate(R.layout.health_data_item, null);
				holder = new Holder();

				holder.text1 = (TextView) view.findViewById(R.id.timetext);
				holder.text2 = (TextView) view.findViewById(R.id.health_info1);
				holder.text3 = (TextView) view.findViewById(R.id.health_info2);
				holder.text4 = (TextView) view.findViewById(R.id.health_info3);
			}

			@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>) getItem(index);

			try {
				String time = MethodUtils.getValueFormMap("measureTime", "", row);
				holder.text1.setText(time);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Type 4 fills weight and BMI from the row and puts "--" in the third column.
			if (showType == 4) {
				SignDetailsShowActivity.setItemViewData(holder.text2, "weight",	56.7f, 76.3f, row);
				SignDetailsShowActivity.setItemViewData(holder.text3, "bmi", 18.5f, 24.9f, row);
				holder.text4.setText("--");// (单位 脂肪率)
			} else if (showType == 10) {// 血糖
				String mType = MethodUtils.getValueFormMap("mealType", "", row);
				String mTypeMsg = "";
				// A meal type other than after_meal or limosis leaves the label empty.
				if ("after_meal".equals(mType)) {
					mTypeMsg = "餐后血糖";
				}
				if ("limosis".equals(mType)) {
					mTypeMsg = "空腹血糖";
				}
				holder.text2.setText(mTypeMsg);
				SignDetailsShowActivity.setItemViewData(holder.text4, "bgValue",	3.9f, 6.09f, row);
			} else if (showType == 9) {//运动步数
				SignDetailsShowActivity.setItemViewData(holder.text2,"stepCount", 6000f, 1000000f, row);
				SignDetailsShowActivity.setItemViewData(holder.text4,"consumeHeat", 0f, 100000f, row);
			} else if (showType == 12) {// 体温. "MDC_TEMP_ORAL":口腔
										// "MDC_TEMP_RECT":直肠
										// "MDC_TEMP_BODY"：腋下
				String mType = MethodUtils.getValueFormMap("btType", "", row);
				String mTypeMsg = "";
				// Cleared first because a recycled row may still show an old value. A btType that
				// matches none of the three below leaves it empty.
				holder.text4.setText("");
				if ("MDC_TEMP_ORAL".equals(mType)) {//口腔体温
					mTypeMsg = "口腔体温";
					SignDetailsShowActivity.setItemViewData(holder.text4,"btValue", 36.3f, 37.2f, row);
				}
				if ("MDC_TEMP_RECT".equals(mType)) {//直肠体温
					mTypeMsg = "直肠体温";
					SignDetailsShowActivity.setItemViewData(holder.text4,"btValue", 36.5f, 37.7f, row);
				}
				if ("MDC_TEMP_BODY".equals(mType)) {//腋下体温
					mTypeMsg = "腋下体温";
					SignDetailsShowActivity.setItemViewData(holder.text4,"btValue", 36.0f, 37.0f, row);
				}
				holder.text2.setText(mTypeMsg);
			} else if(showType == 11){//血氧
				SignDetailsShowActivity.setItemViewData(holder.text3, "spo2", 94f, 100f, row);
			} else {// 血压
				SignDetailsShowActivity.setItemViewData(holder.text2,"systolic", 90f, 139f, row);
				SignDetailsShowActivity.setItemViewData(holder.text3,"diastolic", 60f, 89f, row);
				SignDetailsShowActivity.setItemViewData(holder.text4,"heartRate", 60f, 100f, row);
			}
			// The tag is set on every call, and for a recycled view it is the same Holder.
			view.setTag(holder);
			return view;
		}
	}
}
