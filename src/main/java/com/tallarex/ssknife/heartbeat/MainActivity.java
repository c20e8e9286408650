/*
 * Measures a pulse rate from the camera: with the torch lit, ImageProcessing reduces each preview
 * frame to an average red value, and each drop below the rolling mean of the last four values
 * counts as one beat. Every 2 seconds the beats become a rate, which is sorted into one of three
 * bands; the band with the most weight gives the shown figure. A runnable ticking every 100 ms on
 * mHandler advances a 15-second progress circle, then stores the result through DBManager and
 * opens ResultActivity. The camera, preview surface and frame state are static, and they are
 * opened, started and released across the control button, the surface callbacks and the lifecycle
 * methods.
 */
package com.tallarex.ssknife.heartbeat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import g.kjda.ekwu.eel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("SimpleDateFormat")
public class MainActivity extends TallarexActivity implements OnClickListener {

    private static final int CAMERA_CODE = 104;

    private ChartView mChart;
    private LineView mLineView;

    /**
     * Latest rate chosen from the bands; setText shows it during a run, and at the 15-second mark
     * it is stored and passed to ResultActivity under the "beat" extra.
     */
    private int resultNum;

    /**
     * Message codes for mHandler: SHOWTOAST comes from the thread started by showToast,
     * HEARTCHANGE from every 100 ms tick of runnable, and HEARTBEAT from the frame callback each
     * time a beat is counted.
     */
    private static final int SHOWTOAST = 1;
    private static final int HEARTCHANGE = 2;
    private static final int HEARTBEAT = 3;

    private ScrollView main_ScrollView;

    // user variables
    private TextView bmpTxt;// 测得的心率
    private RelativeLayout rl;// 主界面布局
    private ImageView heartImg;// 心跳灯
    private float x;
    private float y;
    private Button close;
    private double first = 0;

    private TextView toastTxt;// 提示文字（用手指摁住摄像头、正在检测）

    /**
     * averageArray holds this many recent frame averages for the rolling mean.
     */
    private static final int averageArraySize = 4;
    private static final int beatsArraySize = 3;

    /**
     * Set while a frame is analysed; compareAndSet in onPreviewFrame drops any frame that arrives
     * while it is true. Every exit from the analysis sets it back to false, otherwise no later
     * frame would be measured.
     */
    private static final AtomicBoolean processing = new AtomicBoolean(false);

    /**
     * Static, so the camera, its preview surface and the wake lock are shared by every instance of
     * this activity in the process. onStop, onDestroy and the control button set camera back to
     * null after releasing it, and openCamera opens one only when it is null.
     */
    private static SurfaceView preview = null;
    private static SurfaceHolder previewHolder = null;
    private static Camera camera = null;
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Ring buffer of the last four frame averages; averageIndex wraps to 0 once it reaches
     * averageArraySize, just before the next write. Zero entries count as unfilled slots and are
     * left out of the mean.
     */
    private static int averageIndex = 0;
    private static final int[] averageArray = new int[averageArraySize];

    /**
     * Signal state after the latest frame: RED after a frame falls below the rolling mean, GREEN
     * after one rises above it. Only a change from GREEN to RED counts a beat.
     */
    public static enum TYPE {
        GREEN, RED
    };

    private static TYPE currentType = TYPE.GREEN;

    public static TYPE getCurrent() {
        return currentType;
    }

    private static int beatsIndex = 0;

    /**
     * Beats counted since startTime. Both are reset together at each 2-second evaluation, at each
     * rejected rate and on each dim frame. Because startTime starts at 0, the first evaluation
     * sees a huge elapsed time, gets a rate under 30 and only resets the window.
     */
    private static double beats = 0;
    private static long startTime = 0;
    private CircleView circleView;
    /**
     * Posts only the first run of runnable; runnable then reposts itself on mHandler, so stopping
     * must remove it from both handlers.
     */
    private Handler timerhandler;
    private MyDrawView myDrawView;

    private LinearLayout datall;

    private Button btn_about, btn_home, control;

    // database variables
    private List<TestResult> mshowList;
    private boolean isshow;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private String dateString;
    private String timeString;

    // view variable
    private MyAdapter mAdapter;
    private TextView nohistory;
    private ListViewForScrollView listView;

    private DBManager manager;

    /**
     * Preview surface size recorded by surfaceChanged and reused when the control button restarts
     * the preview.
     */
    private int camerawidth;
    private int cameraheight;

    private TextView resultTxt;// 测量结果

    // views variable

    private TextView historyTxt;

    private TextView first_title, second_title, third_title;
    private TextView restTxt;

    private boolean isexit = false;
    private boolean isshowing = false;

    // result variables
    private float speed;
    private List<Integer> showList;
    private int[] beatsArray = new int[beatsArraySize];
    /**
     * Time of the previous beat message, 0 until the first one; HEARTBEAT turns the gap between
     * beats into speed for myDrawView.
     */
    private long lasttime;
    private boolean istest = false;// measuring in progress
    /**
     * Milliseconds of the current run, advanced by 100 on each tick of runnable while istest is
     * true. The run completes at 15000, and a dim frame sets it back to 0.
     */
    private float time = 0;
    private boolean isfirst = true;
    /**
     * Readings per band: firstlevel for rates under 50, secondlevel for 50 to 100, thirdlevel for
     * over 100. Each index counts the readings stored so far. Sums are taken over the whole array,
     * which gives the right total because unfilled slots are zero.
     */
    private int[] firstlevel = new int[50];
    private int[] secondlevel = new int[50];
    private int[] thirdlevel = new int[50];
    private int[] fourlevel = new int[50];
    private int[] fivelevel = new int[50];
    private int[] sixlevel = new int[50];
    private int[] sevenlevel = new int[20];
    /**
     * Scratch totals, rebuilt from the band arrays before each average and set back to zero after
     * each 2-second evaluation.
     */
    private int firstsum;
    private int firstindex;
    private int secondsum;
    private int secondindex;
    private int thirdsum;
    private int thirdindex;
    private int foursum;
    private int fourindex;
    private int fivesum;
    private int fiveindex;
    private int sixsum;
    private int sixindex;
    private int sevensum;
    private int sevenindex;
    private List<Integer> integers;
    private long currenttime;
    private ScaleAnimation heartAni;
    private boolean isresult = false;
    private boolean isabout = false;
    private boolean ishome = false;

    // onClick
    @Override
    public void onClick(View view) {
        // About opens on top and this activity stays; Home opens HomePage and finishes this
        // activity.
        if (view == btn_about) {
            Intent i = new Intent(this, TallarexAbout.class);
            startActivity(i);
            isabout = true;
        }
        if (view == btn_home) {
            Intent i = new Intent(this, HomePage.class);
            startActivity(i);
            ishome = true;
            finish();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        eel.ermu(this);
        super.onCreate(savedInstanceState);

        // The "first" preference defaults to true, so the reminder overlay shows until its close
        // button stores false. sp is set here because initView reads it again.
        sp = getSharedPreferences("first", Context.MODE_PRIVATE);
        ischecked = sp.getBoolean("first", true);

        // History is loaded once at creation; the adapter built in initView copies this list into
        // its own.
        manager = new DBManager(this);
        mshowList = manager.query();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeFormat = new SimpleDateFormat("HH:mm");

        if (mshowList.size() > 0) {
            isshow = true;
        } else {
            isshow = false;
        }

        // status bar
        Utils.setStatusBarColor(this, Color.TRANSPARENT, Color.BLACK);

        // With the translucent flags cleared, the fullscreen layout flags let the content draw
        // under the status bar that Utils has just made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) // lay out behind the status bar
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // activity_first only supplies the firstrl container; initView and initCheckView add every
        // other view to it in code.
        setContentView(R.layout.activity_first);

        rl = (RelativeLayout) findViewById(R.id.firstrl);

        x = DensityUtils.dp2px(this, 180);
        y = DensityUtils.dp2px(this, 222);

        // heart light animation of changing size
        heartAni = new ScaleAnimation(1, 1.4f, 1, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // duration
        heartAni.setDuration(100);
        // interpolation style
        heartAni.setInterpolator(new AccelerateInterpolator());

        timerhandler = new Handler();

        // Must run before the reminder, because initCheckView and the two lines after it use
        // btn_about and btn_home, which initView looks up.
        initView();
        // set remind
        if (ischecked) {
            // While the reminder overlay is shown, About and Home stay disabled until its close
            // button enables them again.
            initCheckView();
            btn_about.setEnabled(false);
            btn_home.setEnabled(false);
        }
    }

    // initial remind page
    @SuppressLint({"InflateParams", "Deprecated"})
    private void initCheckView() {
        // Inflated without a parent, so its layout params are set by hand before it is added on
        // top of the main screen.
        final View view = LayoutInflater.from(this).inflate(R.layout.remind_view, null);
        close = (Button) view.findViewById(R.id.btn_close);
        first_title = (TextView) view.findViewById(R.id.first_title);
        second_title = (TextView) view.findViewById(R.id.second_title);
        third_title = (TextView) view.findViewById(R.id.third_title);

        String firststr = first_title.getText().toString();
        // The first title is hidden when the layout gives it no text.
        if (firststr == null || firststr.equals("")) {
            first_title.setVisibility(View.GONE);
        }
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rl.removeView(view);
                // commit writes the flag at once, so later launches skip the reminder.
                sp.edit().putBoolean("first", false).commit();
                btn_about.setEnabled(true);
                btn_home.setEnabled(true);
            }
        });

        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // insert layout
        rl.addView(view);
    }

    /**
     * Builds the main screen in code. circleView is added first, then activity_main, then
     * myDrawView, so each later view draws over the earlier ones in rl. It also attaches the
     * surface callback, creates the wake lock, fills the history list, opens the camera, wires the
     * control button and calls startPushService.
     */
    private void initView() {

        // progress circle
        circleView = new CircleView(MainActivity.this);

        View view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        btn_about = (Button) view.findViewById(R.id.main_about);
        control = (Button) view.findViewById(R.id.btn_control);
        btn_home = (Button) view.findViewById(R.id.main_home);
        nohistory = (TextView) view.findViewById(R.id.nulldata);
        main_ScrollView = (ScrollView) view.findViewById(R.id.main_scrollview);
        datall = (LinearLayout) view.findViewById(R.id.datall); // 测试结果
        toastTxt = (TextView) view.findViewById(R.id.toastTxt);
        listView = (ListViewForScrollView) view.findViewById(R.id.mylistview);
        resultTxt = (TextView) view.findViewById(R.id.resultTxt);
        integers = new ArrayList<Integer>();
        bmpTxt = (TextView) view.findViewById(R.id.bmpTxt);
        restTxt = (TextView) view.findViewById(R.id.restTxt);
        showList = new ArrayList<Integer>();
        heartImg = (ImageView) view.findViewById(R.id.heartImg);

        rl.addView(circleView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        rl.addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        myDrawView = new MyDrawView(MainActivity.this);
        rl.addView(myDrawView);

        preview = (SurfaceView) view.findViewById(R.id.surfaceview);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        // Older platform versions need this surface type to show a camera preview; later versions
        // set it on their own.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen fully on; it is acquired in onResume and released in onPause.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        // history data
        mAdapter = new MyAdapter(MainActivity.this, mshowList);

        // When results are saved, the list is shown with its divider made transparent. Otherwise
        // the empty-history text takes the place of the scroll view.
        if (mshowList.size() > 0) {
            listView.getDivider().setAlpha(0);
            if (mAdapter != null) {
                listView.setAdapter(mAdapter);
            }
        } else {
            nohistory.setVisibility(View.VISIBLE);
            main_ScrollView.setVisibility(View.GONE);
        }

        btn_about.setOnClickListener(this);
        btn_home.setOnClickListener(this);
        ischecked = sp.getBoolean("first", true);
        // start camera
        openCamera();

        // Toggles measuring. isoff starts as true, so the first press takes the start path.
        control.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stopping releases the camera fully and clears the band readings, the shown
                // figure and the progress circle. runnable is removed from both handlers because
                // timerhandler posts it first and mHandler posts every later tick.
                if (!isoff) {
                    isoff = true;
                    preview.setVisibility(View.GONE);
                    control.setText(getResources().getString(R.string.start));
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    processing.set(false);

                    clearReadings();
                    setText(0);

                    time = 0;
                    circleView.invalidate(time);
                    timerhandler.removeCallbacks(runnable);
                    mHandler.removeCallbacks(runnable);
                } else {
                    Log.e("tj", "onclick");
                    // Restart while a camera is still held (opened by onCreate or onRestart): turn
                    // the torch on, set the middle preview size, start the preview and begin
                    // ticking.
                    if (camera != null) {
                        preview.setVisibility(View.VISIBLE);
                        control.setText(getResources().getString(R.string.stop));
                        Camera.Parameters parameter = camera.getParameters();
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        Size size = getMiddlePreviewSize(camerawidth, cameraheight, parameter);
                        if (size != null) {
                            parameter.setPreviewSize(size.width, size.height);
                        }
                        camera.setParameters(parameter);
                        camera.startPreview();
                        Log.e("tj", camera.getParameters().getFlashMode() + "null");
                        timerhandler.post(runnable);
                        isoff = false;
                    } else {
                        // Restart after a stop released the camera: a new one is opened here, and
                        // the preview display and frame callback are attached in surfaceCreated
                        // when the surface is created. If the open fails, toast_4 shows and isoff
                        // stays true, so the next press tries again.
                        Log.e("tj", "onclick");
                        try {
                            camera = Camera.open();
                            preview.setVisibility(View.VISIBLE);
                            control.setText(getResources().getString(R.string.stop));
                            Camera.Parameters parameter = camera.getParameters();
                            camera.startPreview();
                            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            Size size = getMiddlePreviewSize(camerawidth, cameraheight, parameter);
                            if (size != null) {
                                parameter.setPreviewSize(size.width, size.height);
                            }
                            camera.setParameters(parameter);
                            timerhandler.post(runnable);
                            isoff = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showMessage(MainActivity.this, getResources().getString(R.string.toast_4));
                        }

                    }
                }
            }
        });
        startPushService();
    }

    /**
     * Opens the default camera only when none is held. If Camera.open throws, for example because
     * another client holds the camera, toast_4 shows and camera stays null; later code checks for
     * that before using it.
     */
    private void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showMessage(this, getResources().getString(R.string.toast_4));
            }
        }
    }

    /**
     * Zeroes the three band arrays and their counts, so later averages use only new readings. The
     * sums are not touched here because they are rebuilt before each use.
     */
    private void clearReadings() {
        for (int i = 0; i < firstlevel.length; i++) {
            firstlevel[i] = 0;
        }
        for (int i = 0; i < secondlevel.length; i++) {
            secondlevel[i] = 0;
        }
        for (int i = 0; i < secondlevel.length; i++) {
            thirdlevel[i] = 0;
        }

        firstindex = 0;
        secondindex = 0;
        thirdindex = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the release in onPause, so the lock is held only while the activity is in
        // the foreground.
        wakeLock.acquire();

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();

        // Leaving the screen stops the measurement timer, turns the torch off and stops the
        // preview. The camera stays open until onStop.
        if (!isoff) {
            isoff = true;
            control.setText(getResources().getString(R.string.start));
            timerhandler.removeCallbacks(runnable);
            mHandler.removeCallbacks(runnable);
            Camera.Parameters parameter = camera.getParameters();
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameter);
            camera.stopPreview();

        }

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {

        // The torch is switched off and the camera released when the activity is no longer
        // visible, even if onPause left the camera open. onRestart opens it again.
        if (camera != null) {
            Camera.Parameters parameter = camera.getParameters();
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameter);
            isoff = true;
            timerhandler.removeCallbacks(runnable);
            mHandler.removeCallbacks(runnable);
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Opens the camera that onStop released. The preview surface is created again when the
        // screen shows, and attaches it.
        openCamera();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isexit = true;
        finish();
    }

    // analyses each preview frame for the pulse
    private PreviewCallback previewCallback = new PreviewCallback() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (cam != null) {
                if (data == null)
                    throw new NullPointerException();
                Size size = cam.getParameters().getPreviewSize();
                if (size == null)
                    throw new NullPointerException();

                // Claims the processing flag; if an earlier frame still holds it, this frame is
                // dropped.
                if (!processing.compareAndSet(false, true))
                    return;

                int width = size.width;
                int height = size.height;
                Log.e("tj", "size" + size.width);

                // The analysis runs on a copy of the frame buffer, sized by the current preview
                // size.
                int imgAvg = ImageProcessing.decodeYUV420SPtoRedAvg(data.clone(), width, height);
                if (data != null) {
                    Log.e("tj", "data1" + data.length);
                }

                Log.e("tj", data.length + "data2");
                Log.e("tj", "avg" + imgAvg);
                // The two extreme averages are skipped before the brightness check, so they
                // neither count toward a beat nor reset the run.
                if (imgAvg == 0 || imgAvg == 255) {
                    processing.set(false);
                    return;
                }
                // Only frames averaging 200 or more are measured. Any lower frame goes to the else
                // branch, which shows the hint, restarts the 2-second window and clears the
                // displayed result and the stored readings.
                if (imgAvg >= 200) {
                    // A run starts only within its first 2000 ms. time is 0 after a dim frame or a
                    // stop, so the first bright frame then sets istest, and runnable needs istest
                    // to advance the progress.
                    if (time <= 2000) {
                        istest = true;

                    }

                    if (istest) {
                        if (isfirst) {
                            isfirst = false;
                        }
                    }

                    // Mean of the filled slots. With 210, 214, 0, 0 stored, the count is 2 and
                    // rollingAverage is 212. While the buffer is empty the mean is 0, so a bright
                    // frame reads as GREEN.
                    int averageArrayAvg = 0;
                    int averageArrayCnt = 0;

                    for (int i = 0; i < averageArray.length; i++) {
                        if (averageArray[i] > 0) {
                            averageArrayAvg += averageArray[i];
                            averageArrayCnt++;
                        }
                    }

                    int rollingAverage = (averageArrayCnt > 0) ? (averageArrayAvg / averageArrayCnt) : 0;
                    TYPE newType = currentType;
                    // Example with rollingAverage 212: a frame of 209 while GREEN switches to RED,
                    // counts a beat and sends HEARTBEAT. A further 208 while RED counts nothing
                    // until a frame above the mean turns the state GREEN again. A frame equal to
                    // the mean keeps the state.
                    if (imgAvg < rollingAverage) {
                        newType = TYPE.RED;
                        if (newType != currentType) {
                            beats++;
                            mHandler.sendEmptyMessage(HEARTBEAT);
                        }
                    } else if (imgAvg > rollingAverage) {
                        newType = TYPE.GREEN;
                    }

                    // The buffer is written after the comparison, so each frame is compared only
                    // against earlier frames.
                    if (averageIndex == averageArraySize)
                        averageIndex = 0;
                    averageArray[averageIndex] = imgAvg;
                    averageIndex++;

                    if (newType != currentType) {
                        currentType = newType;
                    }

                    // Example: 3 beats over 2.0 seconds give 1.5 per second and a dpm of 90, which
                    // is stored in secondlevel. Rates under 30 or over 180 restart the window
                    // without storing a reading.
                    long endTime = System.currentTimeMillis();
                    double totalTimeCounted = ((endTime - startTime) / 1000d);
                    if (totalTimeCounted >= 2) {
                        double bps = beats / totalTimeCounted;
                        Log.e("tj", beats + "beats");
                        int dpm = (int) (bps * 60d);
                        Log.e("tj", dpm + "dpm");
                        if ((dpm < 30) || (dpm > 180)) {
                            startTime = System.currentTimeMillis();
                            beats = 0;
                            processing.set(false);
                            return;
                        }

                        if (dpm < 50) {
                            firstlevel[firstindex] = dpm;
                            firstindex++;
                        }

                        if (50 <= dpm && dpm <= 100) {
                            secondlevel[secondindex] = dpm;
                            secondindex++;
                        }
                        if (dpm > 100) {
                            thirdlevel[thirdindex] = dpm;
                            thirdindex++;
                        }

                        for (int i = 0; i < firstlevel.length; i++) {
                            firstsum = firstsum + firstlevel[i];
                            Log.e("tj", firstlevel.length + "dpm");
                            Log.e("tj", firstsum + "dpm");
                        }

                        for (int i = 0; i < secondlevel.length; i++) {
                            secondsum = secondsum + secondlevel[i];
                            Log.e("tj", secondlevel.length + "dpm");
                            Log.e("tj", secondsum + "dpm");
                        }

                        for (int i = 0; i < thirdlevel.length; i++) {
                            thirdsum = thirdsum + thirdlevel[i];
                            Log.e("tj", thirdlevel.length + "dpm");
                            Log.e("tj", thirdsum + "dpm");
                        }

                        // Band choice: the upper band wins if its count is at least that of the
                        // other two together, then the lower band by the same test, otherwise the
                        // middle band. With counts 1, 3 and 1 neither test holds, so the middle
                        // average is used. The last branch runs only with secondindex above zero,
                        // since with it at zero both tests failing would need first below third
                        // and third below first.
                        if (thirdindex > 0 || secondindex > 0 || firstindex > 0) {

                            if (thirdindex >= firstindex + secondindex) {
                                resultNum = thirdsum / thirdindex;
                            } else if (firstindex >= secondindex + thirdindex) {
                                resultNum = firstsum / firstindex;
                            } else {
                                resultNum = secondsum / secondindex;
                            }
                        }

                        // When no band holds a reading yet, resultNum keeps its earlier value.
                        setText(resultNum);

                        // Totals are cleared for the next rebuild, and startTime and beats open a
                        // new 2-second window.
                        firstsum = 0;
                        secondsum = 0;
                        thirdsum = 0;
                        startTime = System.currentTimeMillis();
                        beats = 0;
                    }
                    processing.set(false);
                } else {
                    showToast();
                    processing.set(false);
                    startTime = System.currentTimeMillis();
                    beats = 0;
                    isfirst = true;
                    setText(0);
                    first = 0;
                    time = 0;
                    clearReadings();
                }
            }
        }
    };

    // camera preview surface lifecycle
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            // Attaches the preview display and the frame callback to whichever camera is open each
            // time the surface is created.
            if (camera != null)
                try {
                    camera.setPreviewDisplay(previewHolder);
                    camera.setPreviewCallback(previewCallback);
                } catch (Throwable e) {
                }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Records the surface size for the control button. The first attempt asks for the
            // torch plus an extra flash-level key. If setParameters rejects that, the catch
            // retries with only the torch and the preview size.
            camerawidth = width;
            cameraheight = height;
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                try {
                    parameters.setFlashMode("config");
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    //测试手机是否支持zte-flash-level 参数
                    parameters.set("zte-flash-level", 1);
                    Camera.Size size = getMiddlePreviewSize(width, height, parameters);
                    if (size != null) {
                        parameters.setPreviewSize(size.width, size.height);
                    }
                    camera.setParameters(parameters);
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                    Camera.Parameters parameters1 = camera.getParameters();
                    parameters1.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    Camera.Size size = getMiddlePreviewSize(width, height, parameters1);
                    try {
                        if (size != null) {
                            parameters1.setPreviewSize(size.width, size.height);
                        }
                        camera.setParameters(parameters1);
                        camera.startPreview();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    /**
     * Picks the size in the middle position of the supported list, so 9 sizes give index 4 and 8
     * sizes also give index 4. The width and height arguments play no part in the choice, and an
     * empty list would make get throw.
     */
    private static Camera.Size getMiddlePreviewSize(int width, int height, Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        return sizes.get(sizes.size() / 2);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the frame
     * callback and from showToast's thread, and the reposted runnable, are all handled on the main
     * thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOWTOAST:
                    toastTxt.setText(getResources().getString(R.string.toast_1));
                    // SHOWTOAST moves the result block back to a 385dp top margin and clears the
                    // trace.
                    LayoutParams layoutParams = (LayoutParams) datall.getLayoutParams();
                    layoutParams.topMargin = DensityUtils.dp2px(MainActivity.this, 385);

                    datall.setLayoutParams(layoutParams);
                    myDrawView.clear();
                    integers.clear();
                    break;
                // Sent on every tick, so the screen follows istest within 100 ms. While measuring:
                // red heart, toast_2 text, 435dp margin and the rest hint hidden. While idle: grey
                // heart with its animation stopped, toast_1 text, 385dp margin, the rest hint
                // shown and the trace cleared.
                case HEARTCHANGE:
                    if (istest) {
                        heartImg.setImageResource(R.drawable.img_heart_red);
                        toastTxt.setText(getResources().getString(R.string.toast_2));
                        LayoutParams layoutParams2 = (LayoutParams) datall.getLayoutParams();
                        layoutParams2.topMargin = DensityUtils.dp2px(MainActivity.this, 435);

                        datall.setLayoutParams(layoutParams2);
                        hideTestView();

                    } else {
                        heartImg.setImageResource(R.drawable.img_heart_grey);
                        heartImg.clearAnimation();
                        toastTxt.setText(getResources().getString(R.string.toast_1));
                        LayoutParams layoutParams3 = (LayoutParams) datall.getLayoutParams();
                        layoutParams3.topMargin = DensityUtils.dp2px(MainActivity.this, 385);
                        datall.setLayoutParams(layoutParams3);
                        showTestView();
                        myDrawView.clear();
                        integers.clear();
                    }
                    break;

                case HEARTBEAT:
                    // speed is 100 times the pixel length of 160dp, divided by the milliseconds
                    // since the last beat. With 160dp at 480 px and beats 800 ms apart, speed is
                    // 60. The first beat only records its time.
                    currenttime = System.currentTimeMillis();
                    if (lasttime != 0) {
                        speed = 100.0f * DensityUtils.dp2px(MainActivity.this, 160)
                                / (currenttime - lasttime);
                    }
                    lasttime = currenttime;
                    heartImg.startAnimation(heartAni);
                    break;

            }
        }

    };
    private boolean isoff = true;

    /**
     * A new thread prepares a Looper, sends SHOWTOAST unless isshowing is set, waits 2 seconds and
     * then clears isshowing. The frame callback calls this on every dim frame.
     */
    public void showToast() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                if (!isshowing) {
                    mHandler.sendEmptyMessage(SHOWTOAST);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isshowing = false;
                }
            }

        }).start();
    }

    /**
     * One tick per 100 ms. While istest is true, time grows by 100 and the circle redraws, and the
     * trace moves once a beat interval is known. At 15000, which is 150 ticks, the run ends and
     * the result is computed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (istest) {
                circleView.invalidate(time);
                if (time == 0) {
                    Log.e("tj", System.currentTimeMillis() + "time=0");

                }
                if (time == 15000) {
                    Log.e("tj", System.currentTimeMillis() + "time==15000");
                }
                time += 100;
                circleView.invalidate(time);
                if (speed != 0) {
                    myDrawView.invalidate(speed);

                }

                if (time >= 15000) {
                    istest = false;

                    int sum = 0;

                    for (int i = 1; i < integers.size(); i++) {
                        sum = sum + integers.get(i);

                        Log.e("tj", integers.get(i) + "dpm");
                    }

                    for (int i = 0; i < firstlevel.length; i++) {
                        firstsum = firstsum + firstlevel[i];
                    }

                    for (int i = 0; i < secondlevel.length; i++) {
                        secondsum = secondsum + secondlevel[i];

                    }

                    for (int i = 0; i < thirdlevel.length; i++) {
                        thirdsum = thirdsum + thirdlevel[i];

                    }

                    // With no band readings, nothing is stored and only the nodata toast appears.
                    if (thirdindex == 0 && secondindex == 0 && firstindex == 0) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.nodata), Toast.LENGTH_LONG).show();

                    } else {
                        // Uses the same band rule as the frame callback.
                        if (thirdindex >= firstindex + secondindex) {
                            resultNum = thirdsum / thirdindex;
                        } else if (firstindex >= secondindex + thirdindex) {
                            resultNum = firstsum / firstindex;
                        } else {
                            resultNum = secondsum / secondindex;
                        }
                        Log.e("tj", resultNum + "");

                        // The result is stored with the current date and time in the formats built
                        // in onCreate. This activity then finishes, and ResultActivity receives
                        // the figure under "beat".
                        dateString = dateFormat.format(new Date());
                        timeString = timeFormat.format(new Date());
                        TestResult result = new TestResult(resultNum, timeString, dateString);
                        manager.insert(result);
                        isresult = true;
                        finish();
                        Intent i = new Intent();
                        i.putExtra("beat", resultNum);
                        i.setClass(MainActivity.this, ResultActivity.class);
                        startActivity(i);
                    }
                }
            }
            // HEARTCHANGE is sent and the tick is reposted on every run, even when istest is
            // false, so the screen keeps following the state until the runnable is removed.
            mHandler.sendEmptyMessage(HEARTCHANGE);
            mHandler.postDelayed(this, 100);

        }
    };

    /**
     * adapter
     *
     */
    private class MyAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;
        private List<TestResult> mList;
        @SuppressLint("SimpleDateFormat")
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        private Date mDate;

        /**
         * Keeps its own copy of the list. mDate is taken once, here, and is the reference for
         * every today and yesterday label.
         */
        public MyAdapter(Context context, List<TestResult> list) {
            mContext = context;
            mList = new ArrayList<TestResult>();
            mList.addAll(list);
            inflater = LayoutInflater.from(mContext);
            mDate = new Date();

        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_history, null);
                viewHolder.resultTxt = (TextView) convertView.findViewById(R.id.resultTxt1);
                viewHolder.dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
                viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.resultTxt.setText(mList.get(position).getDpm() + "");
            viewHolder.dateTxt.setText(getDate(mList.get(position).getTestDate()));
            viewHolder.timeTxt.setText(getTime(mList.get(position).getTestTime()));
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(new LayoutParams(
                    LayoutParams.FILL_PARENT, DensityUtils.dp2px(mContext, 48)));
            convertView.setLayoutParams(layoutParams);

            return convertView;
        }

        class ViewHolder {
            private TextView timeTxt;
            private TextView dateTxt;
            private TextView resultTxt;
        }

        /**
         * Whole days between mDate and the parsed date, which falls at midnight: 0 gives today, 1
         * gives yesterday, 365 or more gives the full text, and anything else drops the first five
         * characters, the year and its dash, leaving month and day. A parse failure returns the
         * empty string.
         */
        private String getDate(String dateText) {

            String result = "";

            try {

                Date date = dateFormat.parse(dateText);

                if ((mDate.getTime() - date.getTime()) / DateUtils.DAY_IN_MILLIS >= 1
                        && (mDate.getTime() - date.getTime()) / DateUtils.DAY_IN_MILLIS < 2) {

                    result = getResources().getString(R.string.yesterday);

                } else if ((mDate.getTime() - date.getTime()) / DateUtils.DAY_IN_MILLIS < 1) {

                    result = getResources().getString(R.string.today);
                } else if (((mDate.getTime() - date.getTime()) / DateUtils.DAY_IN_MILLIS) >= 365) {
                    result = dateText;
                } else {
                    result = dateText.substring(5, dateText.length());
                }
            } catch (ParseException e) {

                e.printStackTrace();
            }

            return result;
        }

        /**
         * Parses the stored HH:mm text and formats it back in the same pattern; a parse failure
         * returns the empty string.
         */
        private String getTime(String timeText) {

            String result = "";

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            try {

                Date date = timeFormat.parse(timeText);
                Log.e("tj", date.getHours() + "");
                if (date.getHours() >= 12) {
                }
                result = timeFormat.format(date);
            } catch (ParseException e) {

                e.printStackTrace();
            }

            return result;

        }
    }

    /**
     * Releases the camera if onStop has not already done so, and ends any run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        istest = false;
    }

    /**
     * Pads the figure to three digits: 7 shows as "007", 72 as "072" and 135 as "135".
     */
    public void setText(int n) {
        if (n < 10) {
            resultTxt.setText("00" + n);
        } else if (n < 100) {
            resultTxt.setText("0" + n);
        } else {
            resultTxt.setText(n + "");
        }
    }

    /**
     * restTxt is checked for null because the tick can send HEARTCHANGE at any time.
     */
    public void hideTestView() {
        if (restTxt != null) {
            restTxt.setVisibility(View.GONE);
        }
    }

    public void showTestView() {
        if (restTxt != null) {
            restTxt.setVisibility(View.VISIBLE);
        }
    }

    private SharedPreferences sp;
    private boolean ischecked;

    // begin the background service
    private void startPushService() {
        //check update
        UpdateModel updateModel = new UpdateModel(this, getResources().getString(R.string.app_name), "SwissArmyKnife", false);
        // Runs once per initView, so every creation of this activity calls UpdateModel.update and
        // starts UpdateDownloadService.
        updateModel.update();
        //start the service
        Intent intent = new Intent(this,UpdateDownloadService.class);
        startService(intent);
    }

}
