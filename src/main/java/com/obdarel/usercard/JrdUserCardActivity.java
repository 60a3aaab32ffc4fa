/*
 * Runs the user-center main screen. A consent screen comes first, and after it the main screen
 * shows an auto-advancing ad carousel, a grid of category tiles and an action-bar login or logout
 * button. onCreate only posts PRIVACY_POLICY_TIP or RUN_ONCREATE to mHanlder, and the handler
 * builds the chosen screen; RUN_ONCREATE must run before any carousel or grid code, because it
 * creates the lists those parts share. Carousel images come either from bundled drawables or from
 * an ad set that a background thread downloads into the app's files directory and records in
 * shared preferences by version, count and link URLs; updateBitmapsNative loads them and posts
 * INITVIEWPAPER to rebuild the pager. Grid clicks and the action button start JrdAuth.login, and
 * the shared callback stores the result and opens the screen recorded in mState.
 */
package com.obdarel.usercard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.usercard.accountmanagement.AccountManagementActivity;
import com.obdarel.usercard.ad.AdInfo;
import com.obdarel.usercard.ad.AdUtils;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.FeedbackSystemProperties;
import com.obdarel.usercard.app.NetWorkUtil;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.app.UserCardApplication;
import com.obdarel.usercard.auth.JrdAuth;
import com.obdarel.usercard.customerservice.CustomerClauseActivity;
import com.obdarel.usercard.customerservice.ListStationsActivity;
import com.obdarel.usercard.customize.CustomizeUtils;
import com.obdarel.usercard.deviceInfo.DeviceInfoActivity;
import com.obdarel.usercard.ecard.ECardRegisterSuccessActivity;
import com.obdarel.usercard.feedback.CollectFeedBackInfoActivity;
import com.obdarel.usercard.feedback.FeedbackClauseActivity;
import com.obdarel.usercard.feedback.FeedbackInformationService;
import com.obdarel.usercard.globalcustomerservice.GlobalListStationsActivity;
import com.ralsadex.login.manager.Icallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Most behaviour forks on utils.isGlobalVersion(). Global mode hides the action bar and the ad
 * pager and uses the four global tile arrays. The other mode shows the pager, the login button and
 * either six or five tiles.
 */
public class JrdUserCardActivity extends Activity {
    private ActionBar actionBar;
    private UserCardApplication myApplication = null;
    /**
     * Mirrors JrdAuth.isLogin as last checked in onResume or as changed by the action button.
     * onCreateOptionsMenu and ActionBarButtonListener read it to choose between login and logout.
     */
    private boolean loginState = false;
    /**
     * Controls whether the action-bar login button is visible. It is false while the consent
     * screen is up and set true on the way to the main screen, followed by invalidateOptionsMenu
     * so the menu is recreated with the new value.
     */
    private boolean logBtnState = false;
    private View ok;
    private View cancel;
    private CheckBox checkbox;
    /**
     * Consent checkbox state as CHECKED or NO_CHECKED. It starts at 0, so pressing OK without
     * touching the box saves no lasting consent.
     */
    private int ischecked;
    private static final int CHECKED = 1;
    private static final int NO_CHECKED = 0;
    /**
     * Package names probed with checkApkExist; which of them exist decides the grid content and
     * the target of the help tile.
     */
    private static final String PKGNAMELEWA = "com.lewa.lewaguide";
    private static final String PKGNAMEALCATELHELP = "com.obdarel.alcatelhelp";
    private static final String PKGNAMETCLHELP = "com.obdarel.tclhelp";
    private static final String PKGNAMENBTCLHELP = "com.obdarel.TCLHelp";
    private GridView gridView;
    /**
     * Both feedback paths post under this id, so a new notification replaces the earlier one
     * instead of adding a second.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Passed as the feedbackposition extra to the feedback screens.
     */
    private static final int SOFTWARE_PROBLEM = 2;
    private CollectFeedbackUtils utils;
    private CustomizeUtils customizeutil;
    /**
     * Grid positions handled by GridViewItemListener. In the six-tile grid they match the order of
     * listcontent and images; the global and no-help grids reuse the same numbers for shorter tile
     * lists.
     */
    private static final int USER_CENTER_ECARD = 0;
    private static final int USER_CENTER_ACCOUNT = 1;
    private static final int USER_CENTER_CUSTOMER_SERVICE = 2;
    private static final int USER_CENTER_FEEDBACK = 3;
    private static final int USER_CENTER_HELP_OR_LEWA = 4;
    private static final int USER_CENTER_CONTACT = 5;
    private static final String TAG = "JrdUserCardActivity";
    private ViewPager mViewPager;
    /**
     * What-codes for mHanlder: INITVIEWPAPER rebuilds the pager from mBitmaps, and NEXTPAGE
     * advances it one page.
     */
    private static final int INITVIEWPAPER = 4097;
    private static final int NEXTPAGE = 4098;
    /**
     * Preference keys for the active downloaded ad set: its version (-1 means the bundled images),
     * how many images it has, and per-index link URLs stored as KEYLINKURL plus the index, e.g.
     * linkurl0.
     */
    private static final String KEYLATESTVERSION = "latestversion";
    private static final String KEYIMGNUM = "adimgnum";
    private static final String KEYLINKURL = "linkurl";
    private Button actionButton;
    /**
     * Click targets for the carousel images, by index. It is empty while bundled images are shown,
     * so every page then uses TCLTMALLURL.
     */
    ArrayList<String> mLinkUrls;
    /**
     * Bitmaps displaced by the last updateBitmapsNative call. They are kept until INITVIEWPAPER
     * has rebuilt the pages, then recycled.
     */
    ArrayList<Bitmap> mTempBitmaps;
    /**
     * Fallback link for carousel pages that have no stored link URL.
     */
    private static final String TCLTMALLURL = "http://shop.example";

    /**
     * Current carousel images in display order; the pager pages and the indicator dots are built
     * from this list.
     */
    ArrayList<Bitmap> mBitmaps;
    ArrayList<Integer> imgIds;
    /**
     * Pager pages, laid out as a copy of the last image, one page per bitmap, then a copy of the
     * first image, so N bitmaps give N + 2 pages.
     */
    ArrayList<View> mViews;
    PagerAdapter mAdapter;
    /**
     * Index of the current pager page. setPrimaryItem updates it, nextPage advances it, and
     * finishUpdate maps it to a dot.
     */
    int mPosition;
    /**
     * Holds the indicator dots and the spacer views between them, while mPoints holds only the
     * dots.
     */
    private ViewGroup mViewPoints;
    ArrayList<ImageView> mPoints;

    /**
     * Builds the looping pager and its dots from mBitmaps and mLinkUrls, then starts the 4-second
     * autoplay. It runs only from the INITVIEWPAPER message and needs the lists and mViewPoints
     * that RUN_ONCREATE creates.
     */
    private void initViewPaper() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Old pages and dots are cleared first, because every ad update rebuilds the whole
        // carousel from scratch.
        mViewPager.removeAllViews();
        mViews.clear();
        mViewPoints.removeAllViews();
        mPoints.clear();

        int currentVersion = SharedPreferenceUtil.readInt(this,
                KEYLATESTVERSION, -1);

        View viewFirst = inflater.inflate(R.layout.viewpaper_layout, null);
        ImageView ivFirst = (ImageView) viewFirst.findViewById(R.id.img);
        // When mBitmaps is empty, the bundled images are decoded here, since the code below
        // indexes both the last and the first bitmap.
        if (mBitmaps.size() <= 0) {
            for (int i = 0; i < imgIds.size(); i++) {
                mBitmaps.add(BitmapFactory.decodeResource(getResources(),
                        imgIds.get(i)));
            }
        }
        // The leading page shows the last image. Swiping back from the first real page then lands
        // on a copy, which onPageSelected swaps for the real page.
        ivFirst.setImageBitmap(mBitmaps.get(mBitmaps.size() - 1));
        mViews.add(viewFirst);

        Resources res = getResources();
        int pointsInterval = res
                .getDimensionPixelSize(R.dimen.adpointinterval);
        int pointsize = res.getDimensionPixelSize(R.dimen.adpointsize);
        for (int i = 0; i < mBitmaps.size(); i++) {
            View view = inflater.inflate(R.layout.viewpaper_layout, null);
            ImageView iv = (ImageView) view.findViewById(R.id.img);
            iv.setImageBitmap(mBitmaps.get(i));
            String linkUrl;
            // Bundled images, or a set with fewer stored links than images, fall back to
            // TCLTMALLURL; e.g. three images with two links give the third image the fallback.
            if (currentVersion == -1 || mLinkUrls.size() <= i) {
                linkUrl = TCLTMALLURL;
            } else {
                linkUrl = mLinkUrls.get(i);
            }

            final String link = linkUrl;
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A tap opens the link only when the customize flag def_usercenter_odm_style
                    // is false.
                    if (!customizeutil.getBoolean(getApplicationContext(),
                            "def_usercenter_odm_style")) {
                        linkToWebSite(link);
                    }
                }
            });
            mViews.add(view);

            ImageView iv_point = new ImageView(this);
            iv_point.setLayoutParams(new ViewGroup.LayoutParams(pointsize,
                    pointsize));
            // Only the first dot starts lit, matching the pager's starting page 1.
            if (i == 0) {
                iv_point.setBackgroundResource(R.drawable.point_light);
            } else {
                iv_point.setBackgroundResource(R.drawable.point_dark);
            }
            // A spacer goes before every dot except the first, so N dots get N - 1 spacers.
            if (i != 0) {
                View tmpView = new View(this);
                tmpView.setLayoutParams(new ViewGroup.LayoutParams(
                        pointsInterval, pointsInterval));
                mViewPoints.addView(tmpView);
            }
            // mPoints holds only the dots, so mPoints index i stays the dot for bitmap i even
            // though mViewPoints also contains the spacers.
            mPoints.add(iv_point);
            mViewPoints.addView(mPoints.get(i));
        }

        // Width of the dot row; e.g. 4 dots of 10 px with 6 px gaps give 4*10 + 3*6 = 58 px.
        int totalwidth = mPoints.size() * pointsize
                + (mPoints.size() - 1) * pointsInterval;
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int ScreenWidth = display.getWidth();
        // Places the dot row near the horizontal centre, shifted one dot size left; on a 1080 px
        // wide screen with the 58 px row, this gives 540 - 29 - 10 = 501 px.
        mViewPoints.setX(ScreenWidth / 2 - totalwidth / 2 - pointsize);

        // The trailing page repeats the first image, so swiping forward past the last real page
        // wraps around.
        View viewlast = inflater.inflate(R.layout.viewpaper_layout, null);
        ImageView ivlast = (ImageView) viewlast.findViewById(R.id.img);
        ivlast.setImageBitmap(mBitmaps.get(0));
        mViews.add(viewlast);

        mAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Records the shown page so that finishUpdate and nextPage work from it.
            public void setPrimaryItem(ViewGroup container, int position,
                    Object object) {
                mPosition = position;
                super.setPrimaryItem(container, position, object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each position maps to one fixed View, so the page is attached here and detached
                // in destroyItem rather than inflated anew.
                container.addView(mViews.get(position));
                return mViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                // The bound check stops a destroy call for a position beyond the current list from
                // indexing out of range.
                if (position < mViews.size()) {
                    container.removeView(mViews.get(position));
                }

            }

            @Override
            public void finishUpdate(ViewGroup container) {
                // Maps the page index to a dot index. With 4 bitmaps (6 pages), page 0 (copy of
                // the last image) lights dot 6 - 3 = 3, page 5 (copy of the first image) lights
                // dot 0, and pages 1 to 4 light dots 0 to 3.
                int index = mPosition;
                if (index == 0) {
                    index = mViews.size() - 3;
                } else if (index == (mViews.size()) - 1) {
                    index = 0;
                } else {
                    index = mPosition - 1;
                }
                for (int i = 0; i < mPoints.size(); i++) {
                    if (i == (index)) {
                        mPoints.get(i).setBackgroundResource(
                                R.drawable.point_light);
                    } else {
                        mPoints.get(i)
                                .setBackgroundResource(R.drawable.point_dark);
                    }
                }

            }
        };

        mViewPager.setAdapter(mAdapter);
        // Starts on page 1, the first real image, leaving page 0 as the wrap copy.
        mViewPager.setCurrentItem(1, false);
        mViewPager.setOnPageChangeListener(new MyPagechangeListener());
        mViewPager.setOnTouchListener(new MyOnTouchListener());

        // First autoplay tick. Every rebuild posts one, and the NEXTPAGE handler removes queued
        // duplicates before it advances.
        mHanlder.sendEmptyMessageDelayed(NEXTPAGE, 4000);
    }

    /**
     * Advances one page with animation and schedules the next tick. Landing on the trailing copy
     * makes onPageSelected jump to page 1. From the last page the modulo gives 0, which
     * onPageSelected moves to the second-to-last page.
     */
    private void nextPage() {
        // With no pages the timer is not rescheduled, so autoplay stops until the next rebuild or
        // touch posts a tick.
        if (mViews.size() > 0) {
            mPosition = (mPosition + 1) % mViews.size();
            mViewPager.setCurrentItem(mPosition, true);
            mHanlder.sendEmptyMessageDelayed(NEXTPAGE, 4000);
        }
    }

    /**
     * What-codes for showing the consent screen and for building the main screen.
     */
    private final static int PRIVACY_POLICY_TIP = 4099;

    private final static int RUN_ONCREATE = 4100;

    /**
     * Process-wide flag, set when OK is pressed on the consent screen even with the box unchecked,
     * so later launches in the same process skip consent. onBackPressed clears it.
     */
    private static boolean OPEN_PRIVACY_POLICY = false;

    /**
     * Only decides which screen to show. Both screens are built in mHanlder, which handles the
     * message after onCreate has returned on the main thread. Lasting consent is a saved
     * privacypolicy value of 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getActionBar();
        // utils is created before any message is posted, because every handler case reads it.
        this.utils = new CollectFeedbackUtils(this);

        if (SharedPreferenceUtil.readInt(this, "privacypolicy") == 1
                || OPEN_PRIVACY_POLICY) {
            logBtnState = true;
            mHanlder.sendEmptyMessage(RUN_ONCREATE);
        } else {
            logBtnState = false;
            mHanlder.sendEmptyMessage(PRIVACY_POLICY_TIP);
        }
    }

    /**
     * Created along with the activity and bound to the main looper, so messages can be posted from
     * onCreate onward; its cases build the screens and drive the carousel.
     */
    Handler mHanlder = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case INITVIEWPAPER:
                    initViewPaper();
                    // Old bitmaps are recycled only after initViewPaper has replaced the pages
                    // that showed them.
                    if (mTempBitmaps.size() > 0) {
                        for (int i = 0; i < mTempBitmaps.size(); i++) {
                            mTempBitmaps.get(i).recycle();
                        }
                        mTempBitmaps.clear();
                    }
                    break;
                case NEXTPAGE:
                    // Drops any other queued tick, so that repeated rebuilds, each posting one,
                    // still leave a single 4-second timer.
                    mHanlder.removeMessages(NEXTPAGE);
                    nextPage();
                    break;
                case PRIVACY_POLICY_TIP:
                    // Global mode uses its own consent layout and hides the home icon.
                    if (utils.isGlobalVersion()) {
                        actionBar.setDisplayShowHomeEnabled(false);
                        setContentView(R.layout.feedback_clause_global);
                    } else {
                        setContentView(R.layout.feedback_clause);
                    }

                    checkbox = (CheckBox) findViewById(R.id.sns_feedback_clause_choice);
                    ok = findViewById(R.id.sns_feedback_clause_ok);
                    cancel = findViewById(R.id.sns_feedback_clause_cancel);
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton arg0,
                                boolean arg1) {
                            if (checkbox.isChecked()) {
                                ischecked = CHECKED;
                            } else {
                                ischecked = NO_CHECKED;
                            }
                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only a checked box saves privacypolicy = 1. OK always records
                            // okandcancel = 1 and sets the process flag, so the main screen opens
                            // either way.
                            if (ischecked == CHECKED) {
                                SharedPreferenceUtil.saveInt(
                                        JrdUserCardActivity.this,
                                        "privacypolicy", 1);
                            }
                            SharedPreferenceUtil.saveInt(
                                    JrdUserCardActivity.this, "okandcancel", 1);
                            OPEN_PRIVACY_POLICY = true;
                            logBtnState = true;
                            // Recreates the menu so the now-visible login button appears.
                            invalidateOptionsMenu();
                            mHanlder.sendEmptyMessage(RUN_ONCREATE);
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cancel records okandcancel = 0. Global mode closes the activity; the
                            // other mode shows the login button and relaunches this activity with
                            // cancelbutton, which onNewIntent turns into the main screen without
                            // saving consent.
                            SharedPreferenceUtil.saveInt(
                                    JrdUserCardActivity.this, "okandcancel", 0);
                            if (utils.isGlobalVersion()) {
                                finish();
                            } else {
                                logBtnState = true;
                                invalidateOptionsMenu();
                                Intent intent = new Intent(
                                        JrdUserCardActivity.this,
                                        JrdUserCardActivity.class);
                                intent.putExtra("cancelbutton", true);
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                case RUN_ONCREATE:
                    // Builds the main screen. It can run again through onNewIntent, and each run
                    // replaces the content view, the carousel lists and the grid adapter.
                    customizeutil = new CustomizeUtils();

                    setContentView(R.layout.usercard_main);

                    if (utils.isGlobalVersion()) {
                        actionBar.setTitle(R.string.sns_smartcare_title);
                    }

                    // Global mode hides the action bar; the other mode shows it, because that is
                    // where the login button lives.
                    if (utils.isGlobalVersion()) {
                        actionBar.hide();
                    } else {
                        actionBar.show();
                    }

                    myApplication = (UserCardApplication) getApplication();

                    // Bundled ad images, used until a downloaded set is active and as the fallback
                    // when no stored file is found.
                    imgIds = new ArrayList<Integer>();
                    imgIds.add(R.drawable.adimage_1);
                    imgIds.add(R.drawable.adimage_2);
                    imgIds.add(R.drawable.adimage_3);
                    imgIds.add(R.drawable.adimage_4);
                    mBitmaps = new ArrayList<Bitmap>();
                    mTempBitmaps = new ArrayList<Bitmap>();
                    mLinkUrls = new ArrayList<String>();

                    mViews = new ArrayList<View>();
                    mPoints = new ArrayList<ImageView>();
                    mViewPoints = (ViewGroup) findViewById(R.id.pointGroup);
                    // Only the non-global mode loads the carousel. Global mode swaps the pager and
                    // dots for the static adbanner view, so no INITVIEWPAPER or NEXTPAGE message
                    // is ever posted in that mode.
                    if (!utils.isGlobalVersion()) {
                        updateBitmapsNative();
                    } else {
                        findViewById(R.id.viewpager).setVisibility(View.GONE);
                        findViewById(R.id.adbanner).setVisibility(View.VISIBLE);
                        mViewPoints.setVisibility(View.GONE);
                    }

                    gridView = (GridView) findViewById(R.id.list);
                    CategoryAdapter categoryAdapter = new CategoryAdapter();
                    gridView.setAdapter(categoryAdapter);
                    GridViewItemListener itemListener = new GridViewItemListener();
                    gridView.setOnItemClickListener(itemListener);
                    // Global tiles use 4 columns in landscape and 2 in portrait.
                    if (utils.isGlobalVersion()) {
                        if (isLandScape()) {
                            gridView.setNumColumns(4);
                        } else {
                            gridView.setNumColumns(2);
                        }
                    } else {
                        // Outside global mode the column count changes only for a landscape screen
                        // with none of the help packages, where the five tiles form one row with a
                        // matching background.
                        if (isLandScape() && isNoHelp()) {
                            gridView.setNumColumns(5);
                            findViewById(R.id.gridviewframe).setBackgroundResource(
                                    R.drawable.categary_nohelp_bg);
                        }
                    }

                    // FeedbackInformationService is started on every build of the main screen.
                    Intent serviceintent = new Intent(JrdUserCardActivity.this,
                            FeedbackInformationService.class);
                    JrdUserCardActivity.this.startService(serviceintent);

                    // After logout the activity restarts itself with "showLogin". This instance
                    // then starts login and stays as the main screen; the callback stores the
                    // result.
                    Intent intent = getIntent();
                    if (intent != null) {
                        boolean showLogin = intent.getBooleanExtra("showLogin",
                                false);
                        if (showLogin)
                        {
                            // This callback differs from the shared callback field: it ignores
                            // mState and the center mode, and either shows the netexception toast
                            // on code 4001 or stores the username and cookie.
                            JrdAuth.login(JrdUserCardActivity.this,
                                    new Icallback() { // 登录的回调
                                        @Override
                                        public void callback(Map result) {
                                            if (result.get("code").toString()
                                                    .equals("4001")) {
                                                Toast.makeText(
                                                        JrdUserCardActivity.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.netexception),
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            } else {
                                                SharedPreferenceUtil
                                                        .saveString(
                                                                JrdUserCardActivity.this,
                                                                "username", result
                                                                        .get("username")
                                                                        .toString());
                                                JrdAuth.save(JrdUserCardActivity.this,
                                                        result.get("cookie")
                                                                .toString());
                                            }
                                        }
                                    });
                        }
                    }
                    
                    // Fetches and stores a new ad set off the main thread. The fetch happens only
                    // outside global mode, with def_usercenter_odm_style false and a network
                    // connection, and the display work is handed back to the main thread at the
                    // end.
                    new Thread() {
                        @Override
                        public void run() {
                            boolean bNetWorkConnect = NetWorkUtil
                                    .checkNetworkConnection(JrdUserCardActivity.this);
                            if (!customizeutil.getBoolean(
                                    getApplicationContext(),
                                    "def_usercenter_odm_style")
                                    && bNetWorkConnect
                                    && !utils.isGlobalVersion()) {
                                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                Display display = windowManager.getDefaultDisplay();
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                display.getMetrics(displayMetrics);
                                // Screen width in pixels as a string, e.g. "1080", sent with the
                                // ad request.
                                String screenInfo = displayMetrics.widthPixels + "";
                                String apkInfo = utils.getAppVersionName(JrdUserCardActivity.this);

                                String phoneInfo;
                                String strPhoneModel = android.os.Build.MODEL;
                                Log.d(TAG, strPhoneModel);

                                // For a model string that starts with either checked prefix, the
                                // last space-separated word is used, e.g. the third word of a
                                // three-word model. Otherwise the device property is mapped to a
                                // product name, with a fallback to the raw model when no mapping
                                // exists.
                                if (strPhoneModel != null
                                        && (strPhoneModel.startsWith("TCL") || strPhoneModel
                                                .startsWith("ALCATEL"))) {
                                    String[] strSplitted = strPhoneModel
                                            .split(" ");
                                    phoneInfo = strSplitted[strSplitted.length - 1];
                                } else {
                                    phoneInfo = FeedbackSystemProperties.getDevice(); // PROJECTNAME
                                    phoneInfo = getProductNameFromProjectName(phoneInfo);
                                    if (null == phoneInfo) {
                                        phoneInfo = strPhoneModel;
                                    }
                                }

                                AdInfo info = AdUtils.getAdInfoFromNet(screenInfo,
                                        phoneInfo, apkInfo, utils.getSystemLanguage());
                                int currentVersion = SharedPreferenceUtil.readInt(
                                        JrdUserCardActivity.this, KEYLATESTVERSION,
                                        -1);
                                // Nothing happens when the server returns nothing, the same
                                // version is already stored, or the image list is missing or
                                // empty; the carousel then stays as loaded.
                                if (info == null || info.adVerSion == currentVersion
                                        || info.imageUrls == null || info.imageUrls.size() <= 0) {
                                    return;
                                }
                                // Downloads each portrait image and then its landscape image for
                                // the new version to getImgPath files. Entries that are null or
                                // the literal string "null" are skipped without counting as
                                // failures, and the first failed download stops the loop.
                                boolean downloadsuccess = true;
                                for (int i = 0; i < info.imageUrls.size(); i++) {
                                    boolean ret = false;
                                    String downUrl = info.imageUrls.get(i);
                                    String filepath = null;
                                    if (downUrl != null && !"null".equals(downUrl)) {
                                        filepath = getImgPath(false,
                                                info.adVerSion, i);
                                        ret = AdUtils.downloadPic(downUrl, filepath);
                                        if (!ret) {
                                            downloadsuccess = false;
                                            break;
                                        }
                                    }

                                    // The landscape list is indexed with the same i as the
                                    // portrait list.
                                    downUrl = info.landImageUrls.get(i);

                                    if (downUrl != null && !"null".equals(downUrl)) {
                                        filepath = getImgPath(true, info.adVerSion,
                                                i);
                                        ret = AdUtils.downloadPic(downUrl, filepath);
                                        if (!ret) {
                                            downloadsuccess = false;
                                            break;
                                        }
                                    }
                                }
                                // On failure only files of the new version are deleted, so the
                                // active set and its preferences stay untouched.
                                if (!downloadsuccess) {
                                    delTemImgs(info.adVerSion, false);
                                    return;
                                }
                                // On success files of every other version are removed before the
                                // preferences switch to the new version, its image count and its
                                // links.
                                delTemImgs(info.adVerSion, true);
                                SharedPreferenceUtil.saveInt(JrdUserCardActivity.this,
                                        KEYLATESTVERSION, info.adVerSion);
                                SharedPreferenceUtil.saveInt(JrdUserCardActivity.this,
                                        KEYIMGNUM, info.imageUrls.size());
                                // Links are saved as linkurl0, linkurl1 and so on;
                                // updateBitmapsNative reads only indexes below the saved image
                                // count.
                                for (int i = 0; i < info.linkUrls.size(); i++) {
                                    SharedPreferenceUtil.save(
                                            JrdUserCardActivity.this, KEYLINKURL + i,
                                            info.linkUrls.get(i));
                                }
                                // Reloads from the newly saved preferences on the main thread, which
                                // builds the carousel from the same lists, and posts the rebuild.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        updateBitmapsNative();
                                    }
                                });
                            }
                        }
                    }.start();
                    break;
            }
        };
    };

    /**
     * Broadcasts the logout action with the stored username. It reads that preference, so
     * ActionBarButtonListener calls it before the username is cleared.
     */
    private void sendLogoutBroadcast() {
        String userName = SharedPreferenceUtil.readString(
                getApplicationContext(), "username");
        Intent intent = new Intent("cn.tcl.usercenter.user.logout");
        intent.putExtra("username", userName);
        sendBroadcast(intent);
    }

    /**
     * Outside global mode, refreshes loginState from JrdAuth each time the screen returns, and
     * also the button text once the menu has created the button; while actionButton is null,
     * onCreateOptionsMenu sets the text from loginState later.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!utils.isGlobalVersion()) {
            if (JrdAuth.isLogin(getApplicationContext())) {
                loginState = true;
                if (actionButton != null) {
                    actionButton.setText(getResources().getString(
                            R.string.sns_accountmanagement_menu_logout_v2));
                }
            } else {
                loginState = false;
                if (actionButton != null) {
                    actionButton.setText(getResources().getString(
                            R.string.sns_ecard_login));
                }
            }
        }
    }

    /**
     * Looks up projectName in the project_name array and returns the entry at the same index in
     * product_name, treating the two as parallel lists. E.g. a match at index 2 returns
     * products[2] when product_name has at least 3 entries; no match or a shorter product list
     * returns null.
     */
    private String getProductNameFromProjectName(String projectName) {
        int index = -1;
        String[] projects = getResources().getStringArray(R.array.project_name);
        for (int i = 0; i < projects.length; i++) {
            if (null != projects[i] && projects[i].equals(projectName)) {
                index = i;
                break;
            }
        }
        String productName = null;
        if (index != -1) {
            String[] products = getResources().getStringArray(
                    R.array.product_name);
            if (products.length >= index + 1) {
                productName = products[index];
            }
        }
        return productName;
    }

    /**
     * Used for the grid column count and to pick landscape or portrait ad files.
     */
    private boolean isLandScape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Loads the carousel images. It uses the bundled images when no downloaded set is active
     * (version -1), otherwise the stored files for the current orientation. The previous bitmaps
     * move to mTempBitmaps so the INITVIEWPAPER step can recycle them after the rebuild. The view
     * rebuild is posted to mHanlder instead of done here.
     */
    private void updateBitmapsNative() {
        int currentVersion = SharedPreferenceUtil.readInt(this, KEYLATESTVERSION,
                -1);
        if (mBitmaps.size() > 0) {
            for (int i = 0; i < mBitmaps.size(); i++) {
                mTempBitmaps.add(mBitmaps.get(i));
            }
            mBitmaps.clear();
        }
        mLinkUrls.clear();
        if (currentVersion == -1) {
            for (int i = 0; i < imgIds.size(); i++) {
                mBitmaps.add(BitmapFactory.decodeResource(getResources(),
                        imgIds.get(i)));
            }
        } else {
            // Reads up to the saved count and skips indexes whose file is missing; a count of 0 or
            // the -1 default loads nothing in this branch.
            int num = SharedPreferenceUtil.readInt(this, KEYIMGNUM, -1);
            if (num > 0) {
                for (int i = 0; i < num; i++) {
                    String filepath = getImgPath(isLandScape(), currentVersion, i);
                    File file = new File(filepath);
                    if (file.exists()) {
                        Bitmap bm = BitmapFactory.decodeFile(filepath);
                        mBitmaps.add(bm);
                    }
                    String linkUrl = SharedPreferenceUtil.readString(this,
                            KEYLINKURL + i);
                    if (linkUrl != null) {
                        mLinkUrls.add(linkUrl);
                    }
                }
            }
            // When no stored file was found, resets the active version to -1 and shows the bundled
            // images with no links, so the next call goes straight to the bundled branch.
            if (mBitmaps.size() <= 0) {
                SharedPreferenceUtil.saveInt(this, KEYLATESTVERSION, -1);
                for (int i = 0; i < imgIds.size(); i++) {
                    mBitmaps.add(BitmapFactory.decodeResource(getResources(),
                            imgIds.get(i)));
                }
                mLinkUrls.clear();
            }
        }
        if (mHanlder != null) {
            mHanlder.sendEmptyMessage(INITVIEWPAPER);
        }
    }

    /**
     * Builds the path of one ad image in the app's files directory and creates that directory if
     * absent. E.g. version 7, index 2 gives ad7_2.png, or landad7_2.png for landscape;
     * getVersionFromFile parses this naming back.
     */
    private String getImgPath(boolean land, int version, int index) {
        String dirStr = "/data/data/" + getPackageName() + "/files/";
        File dir = new File(dirStr);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String filename = "ad" + version + "_" + index + ".png";
        if (land) {
            filename = "land" + filename;
        }
        return dirStr + filename;
    }

    /**
     * Deletes ad files in the files directory by version. With delOthers true it removes every
     * file whose parsed version is not -1 and differs from version, so files such as user.dat
     * stay; with delOthers false it removes only files of version. E.g. after version 8 downloads,
     * ad7_0.png and landad7_0.png go and the ad8 files stay.
     */
    private void delTemImgs(int version, boolean delOthers) {
        String dirStr = "/data/data/" + getPackageName() + "/files/";
        File dir = new File(dirStr);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File subFile = files[i];
                    int subVersion = getVersionFromFile(subFile);
                    if ((subVersion != (-1) && delOthers && subVersion != version)
                            || (!delOthers && version == subVersion)) {
                        subFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Parses the version out of a name built by getImgPath; e.g. landad7_2.png skips the
     * 6-character prefix landad, stops at the underscore and parses 7. Missing files, names
     * without an extension, non-png files, names without an underscore and non-numeric versions
     * give -1.
     */
    private int getVersionFromFile(File file) {
        if (file == null || !file.exists()) {
            return -1;
        }
        String filepath = file.getPath();
        int dotIndex = -1;
        if (filepath != null) {
            dotIndex = filepath.lastIndexOf(".");
        }
        // A name that ends in its last dot has no extension and is treated like a name without
        // one.
        if (dotIndex < 0 || filepath == null
                || filepath.length() < dotIndex + 2) {
            return -1;
        }
        String extName = filepath.substring(dotIndex + 1);
        if ("png".equalsIgnoreCase(extName)) {
            String filename = file.getName();
            int start;
            if (filename.startsWith("land")) {
                start = "landad".length();
            } else {
                start = "ad".length();
            }
            int end = filename.indexOf("_");
            if (end >= 0) {
                String substr = filename.substring(start, end);
                int version = -1;
                if (substr != null) {
                    try {
                        version = Integer.parseInt(substr);
                    } catch (Exception exp) {}
                }
                return version;
            }
        }
        return -1;
    }

    /**
     * Feeds the tile grid from parallel icon and label arrays, chosen on each call by mode and by
     * installed packages: four global tiles, five tiles when isNoHelp is true, otherwise six.
     * getView also uses the imagesLewa and listcontentLewa pair when the PKGNAMELEWA package
     * exists; that pair is as long as the six-tile arrays, and the count is then six.
     */
    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (utils.isGlobalVersion()) {
                return imagesGlobal.length;
            } else {
                if (isNoHelp()) {
                    return imagesNoHelp.length;
                }
                return images.length;
            }
        }

        @Override
        public Object getItem(int position) {
            if (utils.isGlobalVersion()) {
                return imagesGlobal[position];
            } else {
                if (isNoHelp()) {
                    return imagesNoHelp[position];
                }
                return images[position];
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a tile once and caches its views in a ViewHolder tag, so recycled views
            // skip findViewById. iconbg is looked up only in global mode, where the tile gets a
            // styled background.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_category_grid, null);
                holder = new ViewHolder();
                if (utils.isGlobalVersion()) {
                    holder.iconbg = (LinearLayout) convertView
                            .findViewById(R.id.categoryItem_image);
                }
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.categoryIcon);
                holder.name = (TextView) convertView
                        .findViewById(R.id.categoryName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (utils.isGlobalVersion()) {
                if (imagesbgGlobal == null) {
                    imagesbgGlobal = new int[] {
                            R.drawable.feedback_imageview_style,
                            R.drawable.deviceinfo_imageview_style,
                            R.drawable.helpme_imageview_style,
                            R.drawable.contactus_imageview_style
                    };
                }
                if (holder.iconbg == null) {
                    convertView = null;
                    holder = (ViewHolder) convertView.getTag();
                }
                // A global tile takes its label, background style and icon from the three global
                // arrays at the same position.
                holder.name.setText(listGlobalContent[position]);
                holder.iconbg.setBackgroundResource(imagesbgGlobal[position]);
                holder.icon.setImageResource(imagesGlobal[position]);
            } else {
                // Non-global tiles take only a label and an icon background, from the array pair
                // that matches the installed packages.
                if (checkApkExist(JrdUserCardActivity.this, PKGNAMELEWA)) {
                    holder.name.setText(listcontentLewa[position]);
                    holder.icon.setBackgroundResource(imagesLewa[position]);
                } else if (isNoHelp()) {
                    holder.name.setText(listNoHelpcontent[position]);
                    holder.icon.setBackgroundResource(imagesNoHelp[position]);
                } else {
                    holder.name.setText(listcontent[position]);
                    holder.icon.setBackgroundResource(images[position]);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public LinearLayout iconbg;
            public ImageView icon;
            public TextView name;
        }

        long lastPressTime = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending autoplay advance (and any rebuild that would restart it).
        mHanlder.removeCallbacksAndMessages(null);
        // mBitmaps is null when the main screen was never built, as when the user leaves from the
        // consent screen; otherwise each current bitmap is recycled.
        if (mBitmaps != null && mBitmaps.size() > 0) {
            for (int i = 0; i < mBitmaps.size(); i++) {
                if (mBitmaps.get(i) != null) {
                    mBitmaps.get(i).recycle();
                }
            }
            mBitmaps.clear();
        }
    }

    /**
     * Opens linkUrl with an ACTION_VIEW intent. Null or empty links do nothing, and any failure to
     * start, such as no app handling the URI, is ignored.
     */
    private void linkToWebSite(String linkUrl) {
        if (linkUrl == null || "".equals(linkUrl)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(linkUrl);
        intent.setData(content_url);
        try {
            startActivity(intent);
        } catch (Exception exp) {}
    }

    /**
     * Non-global tile icons in USER_CENTER_* order; listcontent holds the matching labels, index
     * for index.
     */
    private int[] images = {
            R.drawable.sns_usercard_main_list_1,
            R.drawable.sns_usercard_main_list_2,
            R.drawable.sns_usercard_main_list_3,
            R.drawable.sns_usercard_main_list_4,
            R.drawable.sns_usercard_main_list_5,
            R.drawable.sns_usercard_main_list_6
    };

    /**
     * Same as images except for the tile at position 4, used when the PKGNAMELEWA package exists.
     */
    private int[] imagesLewa = {
            R.drawable.sns_usercard_main_list_1,
            R.drawable.sns_usercard_main_list_2,
            R.drawable.sns_usercard_main_list_3,
            R.drawable.sns_usercard_main_list_4,
            R.drawable.sns_usercard_main_list_lewa_5,
            R.drawable.sns_usercard_main_list_6
    };

    private int[] imagesDown = {
            R.drawable.sns_usercard_main_list_pressed_1,
            R.drawable.sns_usercard_main_list_pressed_2,
            R.drawable.sns_usercard_main_list_pressed_3,
            R.drawable.sns_usercard_main_list_pressed_4,
            R.drawable.sns_usercard_main_list_pressed_5,
            R.drawable.sns_usercard_main_list_pressed_6
    };

    private int[] listcontent = {
            R.string.sns_ecard_title, R.string.sns_accountmanagement_title_v2,
            R.string.sns_customerservice_title_v2, R.string.sns_feedback_title,
            R.string.sns_feedback_help, R.string.sns_contact_title
    };

    private int[] listcontentLewa = {
            R.string.sns_ecard_title, R.string.sns_accountmanagement_title_v2,
            R.string.sns_customerservice_title_v2, R.string.sns_feedback_title,
            R.string.play_machine_manual, R.string.sns_contact_title
    };

    /**
     * Five-tile labels, used with imagesNoHelp when isNoHelp is true. The help tile is dropped, so
     * contact moves to position 4, which GridViewItemListener sends to ContactUsActivity.
     */
    private int[] listNoHelpcontent = {
            R.string.sns_ecard_title, R.string.sns_accountmanagement_title_v2,
            R.string.sns_customerservice_title_v2, R.string.sns_feedback_title,
            R.string.sns_contact_title
    };

    private int[] imagesNoHelp = {
            R.drawable.sns_usercard_main_list_1,
            R.drawable.sns_usercard_main_list_2,
            R.drawable.sns_usercard_main_list_3,
            R.drawable.sns_usercard_main_list_4,
            R.drawable.sns_usercard_main_list_6
    };

    /**
     * Global tiles in order: feedback, device info, help, contact. They reuse positions 0 to 3 in
     * GridViewItemListener, whose global branches open the matching screens.
     */
    private int[] listGlobalContent = {
            R.string.sns_feedback_title, R.string.sns_deviceinfo_title,
            R.string.sns_helpme_title, R.string.sns_contact_title
    };

    private int[] imagesGlobal = {
            R.drawable.global_feedback_icon, R.drawable.global_deviceinfo_icon,
            R.drawable.sns_usercard_main_list_5,
            R.drawable.global_contactus_icon
    };
    private int[] imagesbgGlobal = {
            R.drawable.feedback_imageview_style,
            R.drawable.deviceinfo_imageview_style,
            R.drawable.helpme_imageview_style,
            R.drawable.contactus_imageview_style
    };

    /**
     * Routes tile clicks by position. The same position means different tiles in each mode, so
     * each case branches on utils.isGlobalVersion(); in global mode positions 0 to 3 open feedback
     * collection, device info, the PKGNAMEALCATELHELP activity and GlobalListStationsActivity.
     */
    class GridViewItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                final int position, long id) {
            switch (position) {
                case USER_CENTER_ECARD:
                    if (utils.isGlobalVersion()) {
                        // The times preference is reset to "0" unless it already holds "1", then
                        // set to "1" after the notification is posted.
                        String times = SharedPreferenceUtil
                                .getTimes(JrdUserCardActivity.this);
                        if (times == null || !times.equals("1")) {
                            SharedPreferenceUtil.saveTimes(JrdUserCardActivity.this,
                                    "0");
                        }

                        Intent screen = new Intent(JrdUserCardActivity.this,
                                CollectFeedBackInfoActivity.class);
                        Intent pscreen = new Intent(JrdUserCardActivity.this,
                                JrdUserCardActivity.class);
                        screen.putExtra("feedbackposition", SOFTWARE_PROBLEM);
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification nc = new Notification(
                                R.drawable.ic_launcher,
                                getResources().getText(
                                        R.string.screenshot_notification_text1)
                                        .toString(), System.currentTimeMillis());

                        // Tapping the notification reopens this activity.
                        PendingIntent pi = PendingIntent.getActivity(
                                JrdUserCardActivity.this, 0, pscreen, 0);
                        RemoteViews rv = new RemoteViews(getPackageName(),
                                (R.layout.feedback_notification_global));
                        // On API level 21 exactly, the notification text is forced to black_color.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                            rv.setTextColor(
                                    R.id.screenshot_notification_text,
                                    getResources().getColor(
                                            R.color.black_color));
                        }
                        nc.contentView = rv;
                        nc.contentIntent = pi;
                        nm.notify(NOTIFICATION_ID, nc);
                        SharedPreferenceUtil.saveTimes(JrdUserCardActivity.this, "1");

                        startActivity(screen);
                    } else {
                        // Center modes below 5 require a login first. A user who is not logged in
                        // gets JrdAuth.login with mState set, and the shared callback opens the
                        // e-card screen on success. Modes 5 and up open it directly.
                        if (utils.getCenterMode() < 5) {
                            if (JrdAuth.isLogin(getApplicationContext())) {
                                Intent ecardintent = new Intent(JrdUserCardActivity.this,
                                        ECardRegisterSuccessActivity.class);
                                startActivity(ecardintent);
                            } else {
                                mState = STATEECARD;
                                JrdAuth.login(JrdUserCardActivity.this, callback);
                            }
                        } else {
                            Intent ecardintent = new Intent(JrdUserCardActivity.this,
                                    ECardRegisterSuccessActivity.class);
                            startActivity(ecardintent);

                        }
                    }
                    break;
                // Position 1 opens device info in global mode; otherwise account management, under
                // the same center-mode and login rule as the e-card tile.
                case USER_CENTER_ACCOUNT:
                    if (utils.isGlobalVersion()) {
                        Intent intent = new Intent(JrdUserCardActivity.this,
                                DeviceInfoActivity.class);
                        startActivity(intent);
                    } else {
                        if (utils.getCenterMode() < 5) {
                            if (JrdAuth.isLogin(JrdUserCardActivity.this)) {
                                Intent account = new Intent(JrdUserCardActivity.this,
                                        AccountManagementActivity.class);
                                startActivity(account);
                            } else {
                                mState = STATEACCOUNT;
                                JrdAuth.login(JrdUserCardActivity.this, callback);
                            }
                        } else {
                            Intent account = new Intent(JrdUserCardActivity.this,
                                    AccountManagementActivity.class);
                            startActivity(account);
                        }
                    }
                    break;
                case USER_CENTER_CUSTOMER_SERVICE:
                    if (utils.isGlobalVersion()) {
                        try {
                            Intent it = new Intent();
                            it.setClassName(PKGNAMEALCATELHELP,
                                    "com.obdarel.alcatelhelp.JrdAlcatelHelpActivity");
                            startActivityForResult(it, 0);
                        } catch (ActivityNotFoundException ex) {}
                    } else {
                        // Outside global mode the station list opens only when
                        // customerprivacypolicy was saved as 1; otherwise its clause screen opens,
                        // with the customerstation extra.
                        if (SharedPreferenceUtil.readInt(
                                JrdUserCardActivity.this,
                                "customerprivacypolicy") == 1) {
                            Intent saleserviceintent = new Intent(
                                    JrdUserCardActivity.this,
                                    ListStationsActivity.class);
                            startActivity(saleserviceintent);
                            break;
                        } else {
                            Intent customershotintent = new Intent(
                                    JrdUserCardActivity.this,
                                    CustomerClauseActivity.class);
                            customershotintent.putExtra("customerstation", true);
                            startActivity(customershotintent);
                            break;
                        }
                    }
                    break;
                case USER_CENTER_FEEDBACK:
                    if (utils.isGlobalVersion()) {
                        Intent intent = new Intent(JrdUserCardActivity.this,
                                GlobalListStationsActivity.class);
                        startActivity(intent);

                    } else {
                        // Same times reset as in the global e-card branch.
                        String times = SharedPreferenceUtil
                                .getTimes(JrdUserCardActivity.this);
                        if (times == null || !times.equals("1")) {
                            SharedPreferenceUtil.saveTimes(JrdUserCardActivity.this,
                                    "0");
                        }
                        // Saved consent opens the feedback form. FeedbackClauseActivity is started
                        // when consent is not 1 and times is "1", and again by the separate
                        // privacypolicy == 0 check.
                        if (SharedPreferenceUtil.readInt(
                                JrdUserCardActivity.this, "privacypolicy") == 1) {
                            Intent screenshotintent = new Intent(
                                    JrdUserCardActivity.this,
                                    CollectFeedBackInfoActivity.class);
                            screenshotintent.putExtra("feedbackposition",
                                    SOFTWARE_PROBLEM);
                            startActivity(screenshotintent);
                        } else if (SharedPreferenceUtil.getTimes(
                                JrdUserCardActivity.this).equals("1")) {
                            Intent screenshotintent = new Intent(
                                    JrdUserCardActivity.this,
                                    FeedbackClauseActivity.class);
                            screenshotintent.putExtra("feedbackposition",
                                    SOFTWARE_PROBLEM);
                            startActivity(screenshotintent);
                        }
                        if (SharedPreferenceUtil.readInt(
                                JrdUserCardActivity.this, "privacypolicy") == 0) {
                            Intent screen = new Intent(JrdUserCardActivity.this,
                                    FeedbackClauseActivity.class);
                            screen.putExtra("feedbackposition", SOFTWARE_PROBLEM);
                            startActivity(screen);
                        }
                        // Then posts an ongoing notification, flagged FLAG_NO_CLEAR so a clear-all
                        // does not remove it, which reopens this activity under the same
                        // NOTIFICATION_ID as the global path.
                        Intent pscreen = new Intent(JrdUserCardActivity.this,
                                JrdUserCardActivity.class);
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification nc = new Notification(
                                R.drawable.ic_launcher,
                                getResources().getText(
                                        R.string.screenshot_notification_text1)
                                        .toString(), System.currentTimeMillis());

                        PendingIntent pi = PendingIntent.getActivity(
                                JrdUserCardActivity.this, 0, pscreen, 0);
                        RemoteViews rv = new RemoteViews(getPackageName(),
                                (R.layout.feedback_notification));
                        nc.contentView = rv;
                        nc.flags = Notification.FLAG_NO_CLEAR;
                        nc.contentIntent = pi;
                        nm.notify(NOTIFICATION_ID, nc);
                        break;
                    }
                    break;
                case USER_CENTER_HELP_OR_LEWA:
                    // Position 4 opens the PKGNAMELEWA guide when that package exists, contact
                    // when no help package exists (the five-tile grid), and otherwise a help app.
                    if (checkApkExist(JrdUserCardActivity.this, PKGNAMELEWA)) {
                        startLewaGuideIntent();
                    } else {
                        if (isNoHelp()) {
                            Intent contactIntent = new Intent(JrdUserCardActivity.this,
                                    ContactUsActivity.class);
                            startActivity(contactIntent);
                        } else {
                            try {
                                Intent it = new Intent();
                                it.setAction(Intent.ACTION_MAIN);
                                // Center mode 2 picks the PKGNAMETCLHELP activity and mode 3 the
                                // PKGNAMENBTCLHELP activity; any other mode picks
                                // PKGNAMEALCATELHELP.
                                if (utils.getCenterMode() == 2) {
                                    it.setClassName(PKGNAMETCLHELP,
                                            "com.obdarel.tclhelp.JrdTclHelpActivity");
                                    startActivityForResult(it, 0);
                                } else if (utils.getCenterMode() == 3) {
                                    it.setClassName(PKGNAMENBTCLHELP,
                                            "com.obdarel.TCLHelp.TCLHelpActivity");
                                    startActivityForResult(it, 0);
                                } else {
                                    it.setClassName(PKGNAMEALCATELHELP,
                                            "com.obdarel.alcatelhelp.JrdAlcatelHelpActivity");
                                    startActivityForResult(it, 0);
                                }
                            } catch (ActivityNotFoundException exp) {}
                        }
                    }
                    break;
                // Position 5 exists only in the six-tile grids.
                case USER_CENTER_CONTACT:
                    Intent contactIntent = new Intent(JrdUserCardActivity.this,
                            ContactUsActivity.class);
                    startActivity(contactIntent);
                    break;
            }
        }

    }

    /**
     * True when the package manager knows packageName. GET_UNINSTALLED_PACKAGES also matches
     * packages removed with their data kept. Null or empty names return false without a lookup.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only when none of the four probed packages exists. Each call makes four package-manager
     * lookups, and the adapter's getCount, getItem and getView call it repeatedly.
     */
    public boolean isNoHelp() {
        boolean hasLewa = checkApkExist(this, PKGNAMELEWA);
        boolean hasAlcatel = checkApkExist(this, PKGNAMEALCATELHELP);
        boolean hasTCL = checkApkExist(this, PKGNAMETCLHELP);
        boolean hasNbTcl = checkApkExist(this, PKGNAMENBTCLHELP);
        if (hasLewa || hasAlcatel || hasTCL || hasNbTcl) {
            return false;
        }
        return true;
    }

    /**
     * Called only after checkApkExist has found the PKGNAMELEWA package.
     */
    private void startLewaGuideIntent() {
        Intent intent = new Intent();
        intent.setClassName(PKGNAMELEWA, "com.lewa.lewaguide.GuideIndex");
        startActivity(intent);
    }

    /**
     * Outside global mode, adds one action item whose action view holds the login button;
     * visibility follows logBtnState and text follows loginState. Each invalidateOptionsMenu call
     * reruns this and replaces actionButton with the new button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (!utils.isGlobalVersion()) {
            MenuItem menuItem = menu.add(0,
                    USER_CENTER_ACCOUNT, 1, "");

            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menuItem.setActionView(R.layout.mainscreen_action_view);

            actionButton = (Button) menuItem.getActionView().findViewById(
                    R.id.btn_login);
            if (logBtnState) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
            if (loginState) {
                actionButton.setText(getResources().getString(
                        R.string.sns_accountmanagement_menu_logout_v2));
            } else {
                actionButton.setText(getResources().getString(
                        R.string.sns_ecard_login));
            }
            actionButton.setOnClickListener(new ActionBarButtonListener());
        }
        return true;
    }

    class ActionBarButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            if (loginState == true) {
                // The broadcast goes first, while the username preference still holds the name.
                sendLogoutBroadcast();
                JrdAuth.clear(JrdUserCardActivity.this);
                // Removes stored credentials: JrdAuth data, user.dat in the files directory, and
                // the Cookie and UserName preference files; the username preference is then
                // blanked.
                File userFile = new File(getFilesDir(), "user.dat");
                if (userFile != null && userFile.exists()) {
                    userFile.delete();
                }
                
                SharedPreferences cookiePrefs = getSharedPreferences("Cookie", Context.MODE_PRIVATE);
                cookiePrefs.edit().clear().commit();
                SharedPreferences userNamePrefs = getSharedPreferences("UserName", Context.MODE_PRIVATE);
                userNamePrefs.edit().clear().commit();

                SharedPreferenceUtil.saveString(JrdUserCardActivity.this,
                        "username", "");

                // Relaunches with showLogin, which RUN_ONCREATE answers by starting the login.
                Intent fintent = new Intent();
                fintent.setClass(JrdUserCardActivity.this, JrdUserCardActivity.class);
                fintent.putExtra("showLogin", true);
                startActivity(fintent);

                actionButton.setText(getResources().getString(
                        R.string.sns_ecard_login));
                loginState = false;
            } else {
                // STATELOADING matches no case in callback, so a login started here only stores
                // credentials and opens nothing.
                mState = STATELOADING;
                JrdAuth.login(JrdUserCardActivity.this, callback);
                // The button switches to logout here only if JrdAuth already reports a login right
                // after the call.
                if (JrdAuth.isLogin(getApplicationContext())) {
                    actionButton
                            .setText(getResources()
                                    .getString(
                                            R.string.sns_accountmanagement_menu_logout_v2));
                    loginState = true;
                }
            }
        }
    }

    /**
     * Holds the screen the shared callback opens after a successful login. Each caller sets it
     * just before JrdAuth.login, and it is never reset; -1 and STATELOADING open nothing.
     */
    private static final int STATELOADING = 1;
    private static final int STATEECARD = 2;
    private static final int STATEACCOUNT = 3;
    private int mState = -1;
    /**
     * Handles every login started from the grid or the action button. In center modes below 5,
     * code 4001 shows the netexception toast and stores nothing. Any other result, and every
     * result in modes 5 and up, stores the username and cookie, then opens the screen picked by
     * mState.
     */
    Icallback callback = new Icallback() {
        @Override
        public void callback(Map result) {
            if (utils.getCenterMode() < 5
                    && result.get("code").toString().equals("4001")) {
                Toast.makeText(JrdUserCardActivity.this,
                        getResources().getString(R.string.netexception),
                        Toast.LENGTH_LONG).show();
            } else {
                SharedPreferenceUtil.saveString(JrdUserCardActivity.this,
                        "username", result.get("username").toString());
                JrdAuth.save(JrdUserCardActivity.this, result.get("cookie")
                        .toString());
                switch (mState) {
                    case STATEECARD:
                        Intent ecardintent = new Intent(JrdUserCardActivity.this,
                                ECardRegisterSuccessActivity.class);
                        startActivity(ecardintent);
                        break;
                    case STATEACCOUNT:
                        Intent account = new Intent(JrdUserCardActivity.this,
                                AccountManagementActivity.class);
                        startActivity(account);
                        break;
                }
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when cancel on the consent screen (or logout, with "showLogin") relaunched this
        // activity into the same instance. The main screen is shown without saving consent.
        setIntent(intent);
        // setIntent above lets RUN_ONCREATE see the showLogin extra through getIntent; an intent
        // with neither extra leaves the current screen as it is.
        if (intent.getBooleanExtra("cancelbutton", false) || intent.getBooleanExtra("showLogin", false)) {
            mHanlder.sendEmptyMessage(RUN_ONCREATE);
        }
    }

    /**
     * Clears the process-wide consent flag before finishing, so unless privacypolicy was saved as
     * 1, the next launch shows the consent screen again.
     */
    @Override
    public void onBackPressed() {
        OPEN_PRIVACY_POLICY = false;
        finish();
    }

    /**
     * 监听滑动
     */
    private class MyPagechangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Swaps a wrap copy for its real page without animation. With 6 pages, landing on page 0
         * (copy of the last image) jumps to page 4, and landing on page 5 (copy of the first)
         * jumps to page 1, so swiping never reaches an end.
         */
        @Override
        public void onPageSelected(int index) {
            // 如果是第一个则置成数组精度对应的页
            if (index == 0) {
                mViewPager.setCurrentItem(mViews.size() - 2, false);
            } else if (index == mViews.size() - 1) {
                // 如果是最后一个图片则置成第一页
                mViewPager.setCurrentItem(1, false);
            }
        }

    }

    /**
     * Any touch on the pager restarts the 4-second autoplay delay. Returning false leaves the
     * event to the pager, so swipes still work.
     */
    private class MyOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            mHanlder.removeMessages(NEXTPAGE);
            mHanlder.sendEmptyMessageDelayed(NEXTPAGE, 4000);
            return false;
        }

    }
}
