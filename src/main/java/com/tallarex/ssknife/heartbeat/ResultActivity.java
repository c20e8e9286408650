/*
 * Shows the result of one heart-rate measurement alongside the saved history. onCreate reads the
 * value from the "beat" extra and loads all TestResult rows from DBManager, then initView stacks a
 * CircleView, ChartView, LineView and an inflated overlay into the secondrl layout. The chart gets
 * up to ten stored values, the line view gets the current one, and MyAdapter lists every saved
 * row. Tapping the data panel moves it between two heights and shows or hides the chart, while the
 * buttons leave for other screens.
 */
package com.tallarex.ssknife.heartbeat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResultActivity extends TallarexActivity implements OnClickListener {

	private ImageView heartImg;
	private TextView resultNum;
	private TextView toastTxt;
	private Button btn_result;
	private Button result_home;
	private Button result_about;
	private LinearLayout result_data;
	private List<Integer> showList;
	private int oldx;
	private int oldy;
	private View resultview;
	private PopupWindow resultpop;
	private CircleView mCircleView;
	private ChartView mChartView;
	private LineView mLineView;
	Window window;
	View main;

	private DBManager dbManager;
	private List<TestResult> mshowList;
	private ListViewForScrollView listView;// listview
	private RelativeLayout resultll;

	private int dpm;
	private ScrollView scrollView;
	private int height;
	private RelativeLayout mainrl;
	private int x, y;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setStatusBarColor(this, Color.TRANSPARENT, Color.BLACK);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.activity_second);
		dbManager = new DBManager(this);
		// History is loaded once, before initView, which needs it for both the chart values and
		// the list adapter.
		mshowList = dbManager.query();

		// Defaults to 0 when the extra is missing, which setText then shows as "000".
		dpm = getIntent().getIntExtra("beat", 0);
		showList = new ArrayList<Integer>();
		mainrl = (RelativeLayout) findViewById(R.id.secondrl);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
		
		// initView must run first: it assigns resultNum, which dealKJ writes through setText, and
		// the buttons that get listeners below.
		initView();
		dealKJ();

		btn_result.setOnClickListener(this);
		result_data.setOnClickListener(this);
		result_about.setOnClickListener(this);
		result_home.setOnClickListener(this);
	}

	private void initView() {
		mCircleView = new CircleView(this);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_result,
				null);
		btn_result = (Button) view.findViewById(R.id.btn_result);
		result_home = (Button) view.findViewById(R.id.result_home);
		result_about = (Button) view.findViewById(R.id.result_about);
		listView = (ListViewForScrollView) view
				.findViewById(R.id.result_listview1);
		result_data = (LinearLayout) view.findViewById(R.id.result_datall);
		resultNum = (TextView) view.findViewById(R.id.result_resultTxt);
		toastTxt = (TextView) view.findViewById(R.id.result_toastTxt);
		mCircleView.invalidate(14999.999F);
		// Children are added in drawing order, and the inflated overlay is added last, so it sits
		// on top of the three custom views.
		mainrl.addView(mCircleView);

		mChartView = new ChartView(this);
		mLineView = new LineView(this);
		mainrl.addView(mChartView);
		mainrl.addView(mLineView);
		
		// Takes at most ten entries from the start of the query result and adds them in reverse:
		// with 4 rows showList holds entries 3, 2, 1, 0; with 25 rows it holds entries 9 down to
		// 0.
		int maxsize = 10;
		if (mshowList.size() <= 10) {// 数据不足10条时按实际条数显示，否则只取10条
			maxsize = mshowList.size();
		}
		for (int i = maxsize - 1; i >= 0; i--) {
			showList.add(mshowList.get(i).getDpm());
		}

		final MyAdapter myAdapter = new MyAdapter(this, mshowList);
		// With no history no adapter is set and the list stays blank; the divider alpha of 0 hides
		// the lines between rows.
		if (mshowList.size() > 0) {// 长度大于0再set
			listView.getDivider().setAlpha(0);
			listView.setAdapter(myAdapter);
		}
		mChartView.invalidate(showList);
		mLineView.invalidate(dpm);
		mainrl.addView(view, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Acts only on ACTION_UP: a top margin of exactly 350dp moves to 575dp and shows the
		// chart, and any other margin moves to 350dp and hides it. Returning false leaves the
		// view's own touch handling to run as well.
		result_data.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventY = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					RelativeLayout.LayoutParams resultParams = (RelativeLayout.LayoutParams) result_data
							.getLayoutParams();
					if (resultParams.topMargin == DensityUtils.dp2px(
							ResultActivity.this, 350)) {
						resultParams.topMargin =  DensityUtils.dp2px(
								ResultActivity.this, 575);
						mChartView.setVisibility(View.VISIBLE);
					} else {
						resultParams.topMargin = DensityUtils.dp2px(
								ResultActivity.this, 350);
						mChartView.setVisibility(View.GONE);
					}
					result_data.setLayoutParams(resultParams);
				}
				return false;
			}
		});

	}

	private void dealKJ() {
		setText(dpm);
	}

	private void initKJ() {
	}

	/**
	 * Left-pads to three digits: 7 becomes "007", 42 becomes "042", and 100 or more is shown
	 * unchanged.
	 */
	public void setText(int n) {
		if (n < 10) {
			resultNum.setText("00" + n);
		} else if (n < 100) {
			resultNum.setText("0" + n);
		} else {
			resultNum.setText(n + "");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// The result and home buttons finish this activity after starting the next one, while the
		// about button leaves it on the back stack.
		if (v == btn_result) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		if (v == result_about) {// 点击跳转到关于页面
			startActivity(new Intent(this, TallarexAbout.class));
		}
		if (v == result_home) {// 点击跳转到首页
			startActivity(new Intent(ResultActivity.this, HomePage.class));
			finish();
		}
	}

	private class MyAdapter extends BaseAdapter {// 历史测试数据

		private Context mContext;
		private List<TestResult> mList;
		private LayoutInflater inflater;
		private Date mDate;
		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		public MyAdapter(Context context, List<TestResult> testResults) {
			mContext = context;
			mList = new ArrayList<TestResult>();
			mList.addAll(testResults);
			inflater = LayoutInflater.from(context);
			// Taken once: "today" and "yesterday" in getDate are measured from when the adapter
			// was built, not from when a row is drawn.
			mDate = new Date();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_history, null);
				vh.resultTxt = (TextView) convertView
						.findViewById(R.id.resultTxt1);
				vh.dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
				vh.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.resultTxt.setText(mList.get(position).getDpm() + "");
			vh.dateTxt.setText(getDate(mList.get(position).getTestDate()));
			vh.timeTxt.setText(getTime(mList.get(position).getTestTime()));
			// ListView rows need AbsListView params; the RelativeLayout params only carry the full
			// width and fixed 48dp height into them.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							DensityUtils.dp2px(mContext, 48)));
			convertView.setLayoutParams(params);
			return convertView;
		}

		class ViewHolder {
			private TextView resultTxt;
			private TextView dateTxt;
			private TextView timeTxt;

		}

		/**
		 * The stored date parses to local midnight and the gap to mDate is cut to whole days. At
		 * 15:00 a same-day row is 15 hours back, 0 days, so "today"; the previous day is 39 hours,
		 * 1 day, "yesterday". Gaps of 2 to 364 days drop the leading year and dash, 365 or more
		 * keep the full string, and a future date also reads as "today". Unparseable text returns
		 * an empty string.
		 */
		private String getDate(String oldDate) {

			String nowDate = "";
			Date d = null;
			try {
				d = dateFormat.parse(oldDate);
				if ((mDate.getTime() - d.getTime()) / DateUtils.DAY_IN_MILLIS >= 1
						&& (mDate.getTime() - d.getTime())
								/ DateUtils.DAY_IN_MILLIS < 2) {
					return ResultActivity.this.getResources().getString(R.string.yesterday);
				} else if ((mDate.getTime() - d.getTime())
						/ DateUtils.DAY_IN_MILLIS < 1) {
					return ResultActivity.this.getResources().getString(R.string.today);
				} else if ((mDate.getTime() - d.getTime())
						/ DateUtils.DAY_IN_MILLIS >= 365) {
					return oldDate;
				} else {
					return oldDate.substring(5, oldDate.length());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return nowDate;
		}

		/**
		 * Parses and reformats with HH:mm, so "9:05" comes out as "09:05"; unparseable text yields
		 * an empty string.
		 */
		private String getTime(String timeText) {
			String time = "";
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			Date date = null;
			try {
				date = dateFormat.parse(timeText);
				if (date.getHours() >= 12) {
					time = dateFormat.format(date);
				} else {

					time = dateFormat.format(date);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return time;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
