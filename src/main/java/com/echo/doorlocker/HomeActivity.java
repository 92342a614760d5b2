/*
 * Runs a Bluetooth lock screen for up to three doors. onCreate inflates 36 pages into one
 * ViewFlipper and binds their widgets. refreshDoor then fills them from SharedPreferences, and the
 * service is started with mLightHandler registered as its reply target. Click handlers named by
 * the layouts find the door in BluetoothRevThread.mLeMapList by its saved address, then call a
 * static BluetoothRevThread request with that position and the saved id. Replies come back as
 * messages to mLightHandler, which updates per-door fields, preferences and widgets and dismisses
 * the shared progress dialog. mHandler runs delayed timeouts, and mAccessHandler turns access-row
 * taps into delete requests.
 */
package com.echo.doorlocker;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.echo.doorlocker.adapter.AccessItemAdapter;
import com.echo.doorlocker.adapter.LightListItemAdapter;
import com.echo.doorlocker.adapter.PicTableAdapter;
import com.echo.doorlocker.adapter.RecentItemAdapter;
import com.echo.doorlocker.service.BluetoothRevThread;
import com.echo.doorlocker.utils.ImageUtil;
import com.echo.doorlocker.view.AutoView;
import com.echo.doorlocker.view.SearchDevicesView;
import com.google.zxing.WriterException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen for up to three doors. Per-door state sits in parallel fields suffixed 1, 2 and 3,
 * so a change to one door's field usually needs the same change to the other two.
 * Each door's settings live in SharedPreferences under keys ending in its number ("addr1", "id1",
 * "name1" and so on) and reach the service through BluetoothRevThread's static fields. Every page
 * is a child of one ViewFlipper, shown by its Tab*Index.
 */
public class HomeActivity extends Activity  implements GestureDetector.OnGestureListener {

    public static final String PANASONIC_POWER = "38000,130,65,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,47,17,47,17,47,17,47,17,15,17,15,17,47,17,15,17,47,17,47,17,15,17,47,17,15,17,47,17,2779,130,65,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,47,17,47,17,47,17,47,17,15,17,15,17,47,17,15,17,47,17,47,17,15,17,47,17,15,17,47,17,5560";

    public static final String PANASONIC_MUTE = "36873,1,1,128,64,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,48,16,48,16,16,16,16,16,16,16,48,16,16,16,16,16,48,16,48,16,16,16,48,16,4719";


    public static final String PANASONIC_VOLUME_DOWN = "38000,128,64,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,48,16,16,16,48,16,4705";

    public static final String PANASONIC_VOLUME_UP = "38000,128,64,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,48,16,4705";

    public static final String PANASONIC_CHANNEL_DOWN = "38000,128,64,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,48,16,16,16,48,16,48,16,16,16,16,16,48,16,16,16,48,16,16,16,48,16,48,16,16,16,48,16,4719";

    public static final String PANASONIC_CHANNEL_UP = "38000,128,64,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,48,16,48,16,16,16,16,16,16,16,16,16,48,16,16,16,48,16,48,16,16,16,48,16,4719";

    /**
     * Read only in isAppOnForeground, where a locked screen makes a process of lower importance
     * still count as in front.
     */
    private KeyguardManager keyguardManager;
    /**
     * Static, so it lasts for the whole process. isAppOnForeground sets it once no running process
     * reports foreground importance. From then on every foreground check uses the top-task test
     * instead of process importance.
     */
    public static boolean isSpecialSystem = false;
    private ActivityManager activityManager;
    /**
     * Minimum horizontal travel in pixels for onFling to change the door page. The test is strict,
     * so a 100-pixel swipe does nothing and 101 pixels switches.
     */
    private int mAllowFlingPix = 100;
    /**
     * Receives only the touches of the three door pages, through their touch listeners, so swiping
     * between doors works on those pages alone.
     */
    private GestureDetector detector;
    private ListView mListView;
    /**
     * Backs the search list. mLightHandler calls refresh on it when a gate is found or the list
     * changes, and the rename and bind paths call it after changing mLeMapList.
     */
    private LightListItemAdapter mItemAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    private RelativeLayout mSearchLayout;
    /**
     * Bind page field for user registration. It holds the 30-byte address-and-id text, prefilled
     * by OnBind*Clicked or filled from a QR scan result.
     */
    private EditText mGateId;
    /**
     * Bind page field for the gate name used in manager pairing. OnBindDoneClicked limits it to 12
     * bytes.
     */
    private EditText mGateName;
    private GridView mBackgroundGridView;
    private PicTableAdapter mPicAdapter;
    private SearchDevicesView mSearchDevicesView;
    private RecentItemAdapter   mRecentItemAdapter1;
    private ListView mRecentListview1;
    private RecentItemAdapter   mRecentItemAdapter2;
    private ListView mRecentListview2;
    private RecentItemAdapter   mRecentItemAdapter3;
    private ListView mRecentListview3;
    /**
     * Bind page address field for manager pairing. It is set from a tapped search row or the
     * stored address, and it must be exactly 17 bytes long to pair.
     */
    private EditText  mGateMac1;
    private EditText  mEnterEdit1;
    private EditText  mLeaveEdit1;
    private EditText  mPulseEdit1;
    private EditText  mHidEdit1;
    private EditText  mPidEdit1;
    private EditText  mGateMac2;
    private EditText  mEnterEdit2;
    private EditText  mLeaveEdit2;
    private EditText  mPulseEdit2;
    private EditText  mHidEdit2;
    private EditText  mPidEdit2;
    private EditText  mEnterEdit3;
    private EditText  mLeaveEdit3;
    private EditText  mPulseEdit3;
    private EditText  mHidEdit3;
    private EditText  mPidEdit3;
    private TextView mSettingName1;
    private TextView mSettingName2;
    private TextView mSettingName3;
    private EditText  mUserID1;
    private EditText  mUserID2;
    private EditText  mUserID3;
    private LinearLayout mManagerLayout;
    private RelativeLayout mRecentLayout1;
    private RelativeLayout mRecentLayout2;
    private RelativeLayout mRecentLayout3;
    public Button mOpenBtn1;
    public Button mOpenBtn2;
    public Button mOpenBtn3;
    private LinearLayout mUserLayout;
    private ImageView mStatusImg1;
    private ImageView mStatusImg2;
    private ImageView mStatusImg3;
    private ImageView mDoor1Dot1;
    private ImageView mDoor1Dot2;
    private ImageView mDoor1Dot3;
    private ImageView mDoor2Dot1;
    private ImageView mDoor2Dot2;
    private ImageView mDoor2Dot3;
    private ImageView mDoor3Dot1;
    private ImageView mDoor3Dot2;
    private ImageView mDoor3Dot3;
    private AccessItemAdapter mAccessItemAdapter1;
    private AccessItemAdapter mAccessItemAdapter2;
    private AccessItemAdapter mAccessItemAdapter3;
    private ListView  mAccessListview1;
    private ListView  mAccessListview2;
    private ListView  mAccessListview3;
    private EditText  mNameEdit1;
    private EditText  mNameEdit2;
    private EditText  mNameEdit3;
    private ImageView mQrcodeImg1;
    private ImageView mQrcodeImg2;
    private ImageView mQrcodeImg3;
    private TextView  mAddName1;
    private TextView  mAddId1;
    private TextView  mCardNum1;
    private TextView  mMacId1;
    private TextView  mRandomID1;
    private TextView  mAddName2;
    private TextView  mAddId2;
    private TextView  mCardNum2;
    private TextView  mMacId2;
    private TextView  mRandomID2;
    private TextView  mAddName3;
    private TextView  mAddId3;
    private TextView  mCardNum3;
    private TextView  mMacId3;
    private TextView  mRandomID3;
    private TextView  mCurRssi1;
    private TextView  mCurRssi2;
    private TextView  mCurRssi3;
    private TextView  mDoorName1;
    private TextView  mDoorName2;
    private TextView  mDoorName3;
    private RadioButton   mNolimitBtn;
    private RadioButton   mLimitBtn;
    private EditText  mLimitEdit;
    private RadioButton   mSlaveBtn;
    private RadioButton   mMasterBtn;
    /**
     * Written as random1, random2 or random3 when a user registration or op-21 reply is stored. No
     * method here assigns it, so the value saved is 0.
     */
    private int random;
    private int random_add;
    private byte random1;
    private byte random2;
    private byte random3;
    private TextView mGenerateId1;
    private TextView mGenerateId2;
    private TextView mGenerateId3;
    /**
     * Enter and leave thresholds and the welgon flag per door. refreshDoor loads them from
     * preferences, and OnAutoDone*Clicked recomputes enter and leave from the live reading and
     * copies them to BluetoothRevThread.
     */
    private int   enter1;
    private int   leave1;
    private boolean   enable1;
    private int   enter2;
    private int   leave2;
    private boolean   enable2;
    private int   enter3;
    private int   leave3;
    private boolean   enable3;
    /**
     * Shows the count from an OP_READ_LIMIT reply. It is cleared whenever an access row is opened,
     * so the count of the previous user does not linger.
     */
    private TextView mOperateCountText;
    private TextView   randomText;
    /**
     * Child positions in this flipper must match the order of its children in the layout.
     * setDisplayedChild sends an index past the last child to child 0, so the flipper needs at
     * least 36 children for index 35.
     */
    private ViewFlipper  viewFlipper;
    private LinearLayout    mUserSendLayout;
    /**
     * Sections of the three setting pages. OnSetting*Clicked shows the reset, access, recent,
     * welgon and pulse rows for a manager, and otherwise shows only the user id row.
     */
    private RelativeLayout  mResetLayout1;
    private RelativeLayout  mResetLayout2;
    private RelativeLayout  mResetLayout3;
    private RelativeLayout  mUserLayout1;
    private RelativeLayout  mUserLayout2;
    private RelativeLayout  mUserLayout3;
    private LinearLayout    mSendLayout1;
    private LinearLayout    mSendLayout2;
    private LinearLayout    mSendLayout3;
    private RelativeLayout  mAccessLayout1;
    private RelativeLayout  mAccessLayout2;
    private RelativeLayout  mAccessLayout3;
    private RelativeLayout  mWelgonLayout1;
    private RelativeLayout  mWelgonLayout2;
    private RelativeLayout  mWelgonLayout3;
    private RelativeLayout  mPulseLayout1;
    private RelativeLayout  mPulseLayout2;
    private RelativeLayout  mPulseLayout3;
    private TextView mUserInfoName;
    private TextView mUserInfoGenerate;
    private TextView mUserInfoId;
    private ImageView mUserInfoImg;
    /**
     * Auto-open checkboxes. refreshDoor sets them from auto1..3, and only OnAutoDone*Clicked reads
     * them back into preferences.
     */
    private CheckBox mAutoEnable1;
    private CheckBox mAutoEnable2;
    private CheckBox mAutoEnable3;

    /**
     * Opened on the "cookie" file in onCreate before any other use. refreshDoor, every click
     * handler and mLightHandler read and write through it, and each write commits on its own.
     */
    private SharedPreferences sp;
    /**
     * Address and full id of the user opened from an access row. OnSetLimitClicked and
     * OnSendClicked rely on them, so those two work only after such a row has been tapped.
     */
    private String mUserInfoAddrValue;
    private String mUserInfoIdValue;

    /**
     * Child positions in viewFlipper. Each value must equal the order in which onCreate adds that
     * page, starting with Home at 0. Every navigation handler passes one of these to
     * setDisplayedChild.
     */
    private int TabHomeIndex     = 0;
    private int TabSearchIndex   = 1;//搜索界面
    private int TabDoor1Index    = 2;
    private int TabDoor2Index    = 3;
    private int TabDoor3Index    = 4;
    private int TabBindIndex     = 5;//绑定界面
    /**
     * Child positions in viewFlipper of the three door setting pages. Adding or removing a child
     * before position 35 shifts every page after it.
     */
    private int TabSetting1Index = 6;
    private int TabSetting2Index = 7;
    private int TabSetting3Index = 8;
    private int TabAccess1Index  = 9;
    private int TabAccess2Index  = 10;
    private int TabAccess3Index  = 11;
    private int TabAdd1Index     = 12;
    private int TabAdd2Index     = 13;
    private int TabAdd3Index     = 14;
    private int TabWelgon1Index  = 15;
    private int TabWelgon2Index  = 16;
    private int TabWelgon3Index  = 17;
    private int TabPulse1Index   = 18;
    private int TabPulse2Index   = 19;
    private int TabPulse3Index   = 20;
    private int TabAuto1Index    = 21;//自动开锁设置
    private int TabAuto2Index    = 22;
    private int TabAuto3Index    = 23;
    private int TabSettingIndex  = 24;
    private int TabName1Index    = 25;
    private int TabName2Index    = 26;
    private int TabName3Index    = 27;
    private int TabUserID1Index    = 28;
    private int TabUserID2Index    = 29;
    private int TabUserID3Index    = 30;
    private int TabBackgroundIndex = 31;
    private int TabUserInfoIndex = 32;
    private int TabRecent1Index    = 33;
    private int TabRecent2Index    = 34;
    private int TabRecent3Index    = 35;
    /**
     * Pictures offered on the background page. The "background" preference stores a position into
     * this array, so it must stay between 0 and 3.
     */
    private int[]       bg_resIds = {R.drawable.bg, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3};
    /**
     * True unless the adapter existed and was on when onCreate ran. askCloseApplication turns
     * Bluetooth off on exit only in that case, so a user who had it on keeps it on.
     */
    private boolean     isBleOff = true;
    /**
     * Door currently in focus, 1 to 3. onFling moves it and OnBind*Clicked sets it. The bind
     * replies, mAccessHandler and the back handlers read it to pick a door's fields or page.
     */
    private int mDoorIndex = 1;
    /**
     * Filled by OnBindDoneClicked from characters 18 to 29 of the registration text. An op-21
     * reply stores it as the door's id.
     */
    private String   mBindId;
    /**
     * Gate name for the slot being paired. It holds the typed name in manager pairing and is
     * replaced by the name carried in an op-21 reply.
     */
    private String   mBindName;
    /**
     * Position in mLeMapList of the gate being paired, passed to bindManager. It stays -1 until a
     * search row or OnBindDoneClicked sets it.
     */
    private int   mBindIndex = -1;
    /**
     * Address of the gate being paired. The OP_BIND and op-21 replies store it as the address of
     * slot mDoorIndex.
     */
    private String   mBindAddr = "";
    /**
     * Used when no enter or leave preference exists, and written back when a door is deleted. The
     * default enter value, -60, sits above the default leave value, -80.
     */
    private int  DefaultEnter = -60;
    private int DefaultLeave = -80;
    /**
     * Spinners on the access pages. Each is shown while a list fetch is pending and hidden by the
     * OP_LIST reply or by the 5-second timeout in mHandler.
     */
    private ProgressBar mProgressBar1;
    private ProgressBar mProgressBar2;
    private ProgressBar mProgressBar3;
    /**
     * Same role for the recent pages, hidden by OP_RECENT or by timeout messages 7 to 9.
     */
    private ProgressBar mRecentProgressBar1;
    private ProgressBar mRecentProgressBar2;
    private ProgressBar mRecentProgressBar3;

    /**
     * Per-door device settings: hid and pid form the card number. pulse also sets how long
     * OnOpen*Clicked disables the open button, pulse times 1000 ms. Loaded by refreshDoor and
     * updated by OP_DATA replies.
     */
    private short   hid1;
    private short   pulse1;
    private int     pid1;
    private short   hid2;
    private short   pulse2;
    private int     pid2;
    private short   hid3;
    private short   pulse3;
    private int     pid3;
    /**
     * Whether each door's status image shows online. mLightHandler swaps the drawable only when
     * this flag flips.
     */
    private boolean status1 = false;
    private boolean status2 = false;
    private boolean status3 = false;
    /**
     * Saved address of each bound door, or empty when the slot is unbound. Replies are matched to
     * doors by comparing their addr with these, so refreshDoor reloads them after every preference
     * change that touches an address.
     */
    private String mDoorAddr1 = "";
    private String mDoorAddr2 = "";
    private String mDoorAddr3 = "";
    /**
     * Name typed on the add page, kept while the add request is in flight. The OP_ADD reply
     * appends it to the door's access names.
     */
    private String   mAddUserName;
    /**
     * One dialog reference shared by every request. Each reply branch dismisses whichever dialog
     * the most recent request showed.
     */
    private ProgressDialog progressDialog;
    /**
     * Full id of the user whose deletion is pending. The OP_DEL reply finds the row to remove by
     * this value, not by position.
     */
    private String mDelId;
    /**
     * True while the bind page is in manager pairing mode and false in user registration mode. The
     * radio listeners and OnBind*Clicked flip it, and OnBindDoneClicked branches on it.
     */
    private boolean BindManager = true;

    //自动开门设置
    private  boolean auto1 = false;
    private  boolean auto2 = false;
    private  boolean auto3 = false;

    /**
     * Guards against a second fetch of the same door's recent or access list. Set when a request
     * goes out, and cleared by the reply or by mHandler's 5-second timeout.
     */
    private boolean searchingrecent1 = false;
    private boolean searchingrecent2 = false;
    private boolean searchingrecent3 = false;
    private boolean searchingaccess1 = false;
    private boolean searchingaccess2 = false;
    private boolean searchingaccess3 = false;




	/**
	 * Latest signal reading per door from OP_RSSI. 0 means nothing has arrived yet, and
	 * OnAutoDone*Clicked refuses to save thresholds until it changes.
	 */
	private int currssi1 = 0;
	private int currssi2 = 0;
    private int currssi3 = 0;

	/**
	 * Name and id lists with the same suffix are parallel: index i in one matches index i in the
	 * other. Every add and remove touches both at the same index.
	 *
	 * An empty list means nothing has been loaded yet, and opening the matching page then starts a
	 * fetch.
	 */
	private ArrayList<String> mRecentNameList1 = new ArrayList<String>();
	private ArrayList<String> mRecentNameList2 = new ArrayList<String>();
	private ArrayList<String> mRecentNameList3 = new ArrayList<String>();
	/**
	 * Recent entries stored as the id text followed directly by the name. OP_RECENT sorts this
	 * list by itself, newest first, and the recent adapter shows only this list.
	 */
	private ArrayList<String> mRecentIdList1 = new ArrayList<String>();
    private ArrayList<String> mRecentIdList2 = new ArrayList<String>();
    private ArrayList<String> mRecentIdList3 = new ArrayList<String>();

    /**
     * Access list per door. OP_LIST replaces it, OP_ADD appends to it, OP_DEL removes by id, and
     * access row clicks read it by position.
     */
    private ArrayList<String> mDoorNameList1 = new ArrayList<String>();
    private ArrayList<String> mDoorNameList2 = new ArrayList<String>();
    private ArrayList<String> mDoorNameList3 = new ArrayList<String>();
    private ArrayList<String> mDoorIdList1 = new ArrayList<String>();
    private ArrayList<String> mDoorIdList2 = new ArrayList<String>();
    private ArrayList<String> mDoorIdList3 = new ArrayList<String>();
    /**
     * Relay flag per door, taken from preferences by refreshDoor and from bit 1 of the OP_DATA
     * enable value.
     */
    private boolean   relay1;
    private CheckBox mRelayEnable1;
    private boolean   relay2;
    private CheckBox mRelayEnable2;
    private boolean   relay3;
    private CheckBox mRelayEnable3;
    /**
     * Mirrors which limit radio is checked. The two radio listeners use it to uncheck the other
     * button, and OnSetLimitClicked sends 0 when it is false.
     */
    private  boolean   isLimit  = false;
    private CheckBox mWelgonEnable1;
    private CheckBox mWelgonEnable2;
    private CheckBox mWelgonEnable3;
    /**
     * Text put into the three name views of a door that has no stored address.
     */
    public String UNBIND = "";
    /**
     * Signal views on the auto pages. OP_RSSI passes each reading to setRssi.
     */
    private AutoView   mAutoView1;
    private AutoView  mAutoView2;
    private AutoView  mAutoView3;
    /**
     * Parallel to bg_resIds. Exactly one entry is true after setBackgroundPicture, and the picture
     * adapter reads these flags to mark the selection.
     */
    private boolean[] bg_selections = new boolean[4];



    /**
     * Delayed timeouts keyed by what. 0 hides the search overlay, 1 to 3 re-enable the open button
     * of door 1 to 3, 4 to 6 end an access fetch and 7 to 9 end a recent fetch. Senders post them
     * with sendEmptyMessageDelayed, and the reply branches in mLightHandler remove 4 to 9 when the
     * data arrives first.
     */
    Handler mHandler =  new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what){
                case 0:
                    mSearchLayout.setVisibility(View.GONE);
                    break;
                // Posted by OnOpen1Clicked pulse1 seconds ahead. With the default pulse of 3 the
                // button stays disabled for 3000 ms.
                case 1:
                    mOpenBtn1.setEnabled(true);
                    mOpenBtn1.setBackgroundResource(R.drawable.open_btn);
                    break;
                case 2:
                    mOpenBtn2.setEnabled(true);
                    mOpenBtn2.setBackgroundResource(R.drawable.open_btn);
                    break;
                case 3:
                    mOpenBtn3.setEnabled(true);
                    mOpenBtn3.setBackgroundResource(R.drawable.open_btn);
                    break;
                // Fires 5 s after OnAccessSearch1Clicked when no OP_LIST reply has come. Clearing
                // the flag lets the next tap send a new request.
                case 4:
                    searchingaccess1 = false;
                    mProgressBar1.setVisibility(View.GONE);
                    break;
                case 5:
                    searchingaccess2 = false;
                    mProgressBar2.setVisibility(View.GONE);
                    break;
                case 6:
                    searchingaccess3 = false;
                    mProgressBar3.setVisibility(View.GONE);
                    break;
                // Recent fetch timeout, posted by OnRecentSearch*Clicked with a 5000 ms delay; it
                // recovers the page the same way as the access cases.
                case 7:
                    searchingrecent1 = false;
                    mRecentProgressBar1.setVisibility(View.GONE);
                    break;
                case 8:
                    searchingrecent2 = false;
                    mRecentProgressBar2.setVisibility(View.GONE);
                    break;
                case 9:
                    searchingrecent3 = false;
                    mRecentProgressBar3.setVisibility(View.GONE);
                    break;

            }
        }
    };
    // Deletes the user at position msg.what from the current door's access list
    Handler mAccessHandler =  new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the tapped row position sent by an access adapter. Positions at or past
            // the list size are ignored, so a row that vanished in the meantime does nothing.
            int index = msg.what;
            // The door is chosen by mDoorIndex, not by which adapter sent the message, because all
            // three adapters share this handler.
            switch(mDoorIndex) {
                case 1:
                    if (index < mDoorIdList1.size()) {
                        progressDialog = ProgressDialog.show(HomeActivity.this, "Delete","Please wait...", true, true);
                        // The full id is kept for the OP_DEL reply, but only its first four
                        // characters go to delUser. The address and id sent with it come from
                        // preferences; unlike the other requests, no mLeMapList position is used.
                        mDelId = mDoorIdList1.get(index);
                        BluetoothRevThread.delUser(sp.getString("addr1", ""), sp.getString("id1",""), mDoorIdList1.get(index).substring(0,4));
                    }
                    break;
                case 2:
                    if (index < mDoorIdList2.size()) {
                        progressDialog = ProgressDialog.show(HomeActivity.this, "Delete","Please wait...", true, true);
                        mDelId = mDoorIdList2.get(index);
                        BluetoothRevThread.delUser(sp.getString("addr2", ""), sp.getString("id2",""), mDoorIdList2.get(index).substring(0,4));
                    }
                    break;

                case 3:
                    if (index < mDoorIdList3.size()) {
                        progressDialog = ProgressDialog.show(HomeActivity.this, "Delete","Please wait...", true, true);
                        mDelId = mDoorIdList3.get(index);
                        BluetoothRevThread.delUser(sp.getString("addr3", ""), sp.getString("id3",""), mDoorIdList3.get(index).substring(0,4));
                    }
                    break;

            }
        }
    };

	// Handles results posted by the Bluetooth thread and updates the three door panels.
	Handler mLightHandler = new Handler(){
        // Created on the activity's thread, so these branches and the click handlers never
        // interleave. Every reply waits until the current click has returned.
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
			int op = msg.what;
			// Updates every slot whose address matches, using separate ifs. A disconnected report
			// turns that door's image offline and a connected one turns it online.
			if (op == BluetoothRevThread.OP_FOUND){
				mItemAdapter.refresh();
				String addr = msg.getData().getString("addr");
				String name = msg.getData().getString("name");
				boolean isconnected = msg.getData().getBoolean("exist");
				// An empty addr matches no door, so all slot checks are skipped.
				if (!addr.equals("")){
					if (mDoorAddr1.equals(addr)){						
						if (isconnected){
							if (!status1){
								status1 = true;
								mStatusImg1.setImageResource(R.drawable.online);
							}
						}else{
							if (status1){
								status1 = false;
								mStatusImg1.setImageResource(R.drawable.offline);
							}
						}
						// Drops the first seven characters of a name that starts with the prefix,
						// and saves the rest as the displayed gate name; e.g. "HX-BO1-Front"
						// becomes "Front". Names of seven characters or fewer are left as they
						// are.
						if ((name != null) && (name.length() > 7) && name.startsWith("HX-BO1")){
							name = name.substring(7);
							sp.edit().putString("gatename1", name).commit();
							mDoorName1.setText(name);
						}
					}
					
					if (mDoorAddr2.equals(addr)){						
						if (isconnected){
							if (!status2){
								status2 = true;
								mStatusImg2.setImageResource(R.drawable.online);
							}
						}else{
							if (status2){
								status2 = false;
								mStatusImg2.setImageResource(R.drawable.offline);
							}
						}
						if ((name != null) && (name.length() > 7) && name.startsWith("HX-BO1")){
							name = name.substring(7);
							sp.edit().putString("gatename2", name).commit();
							mDoorName2.setText(name);
						}
					}
					
					if (mDoorAddr3.equals(addr)){						
						if (isconnected){
							if (!status3){
								status3 = true;
								mStatusImg3.setImageResource(R.drawable.online);
							}
						}else{
							if (status3){
								status3 = false;
								mStatusImg3.setImageResource(R.drawable.offline);
							}
						}
						if ((name != null) && (name.length() > 7) && name.startsWith("HX-BO1")){
							name = name.substring(7);
							sp.edit().putString("gatename3", name).commit();
							mDoorName3.setText(name);
						}
					}
				}
			}
			
			// OP_FOUND is tested separately above, so it never reaches this else-if chain.
			if (op == BluetoothRevThread.OP_NO_BLE){
				// finish ends only this activity. Unlike the exit dialog, it does not stop the
				// service.
				finish();
			}else if (op == BluetoothRevThread.OP_LIST_CHANGED){
				mItemAdapter.refresh();
			}else if (op == BluetoothRevThread.OP_RSSI){
				// arg1 names the door (1 to 3) and arg2 carries the reading; any other arg1 is
				// ignored. The value is kept in currssi so OnAutoDone*Clicked can save it as the
				// enter threshold.
				switch(msg.arg1){
					case 1:
						currssi1 = msg.arg2;
						mCurRssi1.setText(String.valueOf(msg.arg2));
						mAutoView1.setRssi(msg.arg2);
						break;
					case 2:
						currssi2 = msg.arg2;
						mCurRssi2.setText(String.valueOf(msg.arg2));
						mAutoView2.setRssi(msg.arg2);
						break;
					case 3:
						currssi3 = msg.arg2;
						mCurRssi3.setText(String.valueOf(msg.arg2));
						mAutoView3.setRssi(msg.arg2);
						break;
					default:
						break;
				}
			}else if (op == BluetoothRevThread.OP_READ_LIMIT){
				Log.d("agui","MsgReadLimit");
				String addr = msg.getData().getString("addr");
				if (!addr.equals("")){
					if (mDoorAddr1.equals(addr)){
						
					}
				}
				
				// A limit of 0 means no limit: the no-limit radio is checked and the edit emptied.
				// E.g. limit 5 checks the limit radio and shows "5". isLimit is set first, so both
				// radio listeners find it already matching and do nothing.
				int limit = msg.getData().getInt("limit");
				int count = msg.getData().getInt("count");
				
				if (limit == 0){
					isLimit = false;
					mNolimitBtn.setChecked(true);
					mLimitBtn.setChecked(false);
					mLimitEdit.setText("");
					mOperateCountText.setText(String.valueOf(count));
				}else{
					isLimit = true;
					mNolimitBtn.setChecked(false);
					mLimitBtn.setChecked(true);
					mLimitEdit.setText(String.valueOf(limit));
					mOperateCountText.setText(String.valueOf(count));
				}
				
			}else if (op == BluetoothRevThread.OP_DATA){
				// Applies a settings reply to each door whose address matches. hid, pid and pulse
				// are saved so that refreshDoor shows them after a restart.
				String addr = msg.getData().getString("addr");
				if (!addr.equals("")){
					if (mDoorAddr1.equals(addr)){
						hid1 = msg.getData().getShort("hid");
						pid1 = msg.getData().getInt("pid");
						pulse1 = msg.getData().getShort("pulse");
						
						// hid and pulse are widened from short to int for storage, and refreshDoor
						// narrows them back with a cast.
						sp.edit().putInt("pulse1", pulse1).commit();
						sp.edit().putInt("hid1", hid1).commit();
						sp.edit().putInt("pid1", pid1).commit();
						
						// The enable value packs two flags: bit 0 set clears welgon and bit 1 set
						// clears relay. So 0 keeps both on, 1 turns welgon off, 2 turns relay off
						// and 3 turns both off. Values above 3 change neither checkbox nor
						// preference.
						if (msg.getData().getInt("enable") == 0){
							enable1 = true;
							relay1 = true;
							mWelgonEnable1.setChecked(true);
							mRelayEnable1.setChecked(true);
							sp.edit().putBoolean("welgon1", true).commit();
							sp.edit().putBoolean("relay1", true).commit();
						}else if(msg.getData().getInt("enable") == 1){
							enable1 = false;
							relay1 = true;
							mWelgonEnable1.setChecked(false);
							mRelayEnable1.setChecked(true);
							sp.edit().putBoolean("welgon1", false).commit();
							sp.edit().putBoolean("relay1", true).commit();
						}else if(msg.getData().getInt("enable") == 2){
							enable1 = true;
							relay1 = false;
							mWelgonEnable1.setChecked(true);
							mRelayEnable1.setChecked(false);
							sp.edit().putBoolean("welgon1", true).commit();
							sp.edit().putBoolean("relay1", false).commit();
						}else if(msg.getData().getInt("enable") == 3){
							enable1 = false;
							relay1 = false;
							mWelgonEnable1.setChecked(false);
							mRelayEnable1.setChecked(false);
							sp.edit().putBoolean("welgon1", false).commit();
							sp.edit().putBoolean("relay1", false).commit();
						}
						
						// Each setText fires the hid or pid TextWatcher, which rebuilds mCardNum1
						// from the edits. The explicit setText below gives the same text, e.g.
						// "Input card num:12 345".
						mPidEdit1.setText(String.valueOf(pid1));
						mHidEdit1.setText(String.valueOf(hid1));
						mPulseEdit1.setText(String.valueOf(pulse1));
						
						mCardNum1.setText("Input card num:" + String.valueOf(hid1) + " " + String.valueOf(pid1));
					}
					
					if (mDoorAddr2.equals(addr)){
						hid2 = msg.getData().getShort("hid");
						pid2 = msg.getData().getInt("pid");
						pulse2 = msg.getData().getShort("pulse");
						
						sp.edit().putInt("pulse2", pulse2).commit();
						sp.edit().putInt("hid2", hid2).commit();
						sp.edit().putInt("pid2", pid2).commit();
						
						// Same two-flag decoding as door 1, applied to door 2's checkboxes and
						// preferences.
						if (msg.getData().getInt("enable") == 0){
							enable2 = true;
							relay2 = true;
							mWelgonEnable2.setChecked(true);
							mRelayEnable2.setChecked(true);
							sp.edit().putBoolean("welgon2", true).commit();
							sp.edit().putBoolean("relay2", true).commit();
						}else if(msg.getData().getInt("enable") == 1){
							enable2 = false;
							relay2 = true;
							mWelgonEnable2.setChecked(false);
							mRelayEnable2.setChecked(true);
							sp.edit().putBoolean("welgon2", false).commit();
							sp.edit().putBoolean("relay2", true).commit();
						}else if(msg.getData().getInt("enable") == 2){
							enable2 = true;
							relay2 = false;
							mWelgonEnable2.setChecked(true);
							mRelayEnable2.setChecked(false);
							sp.edit().putBoolean("welgon2", true).commit();
							sp.edit().putBoolean("relay2", false).commit();
						}else if(msg.getData().getInt("enable") == 3){
							enable2 = false;
							relay2 = false;
							mWelgonEnable2.setChecked(false);
							mRelayEnable2.setChecked(false);
							sp.edit().putBoolean("welgon2", false).commit();
							sp.edit().putBoolean("relay2", false).commit();
						}
						
						mPidEdit2.setText(String.valueOf(pid2));
						mHidEdit2.setText(String.valueOf(hid2));
						mPulseEdit2.setText(String.valueOf(pulse2));
						
						mCardNum2.setText("Input card num:" + String.valueOf(hid2) + " " + String.valueOf(pid2));
					}
					
					if (mDoorAddr3.equals(addr)){
						hid3 = msg.getData().getShort("hid");
						pid3 = msg.getData().getInt("pid");
						pulse3 = msg.getData().getShort("pulse");
						
						sp.edit().putInt("pulse3", pulse3).commit();
						sp.edit().putInt("hid3", hid3).commit();
						sp.edit().putInt("pid3", pid3).commit();
						
						// Same decoding again for door 3.
						if (msg.getData().getInt("enable") == 0){
							enable3 = true;
							relay3 = true;
							mWelgonEnable3.setChecked(true);
							mRelayEnable3.setChecked(true);
							sp.edit().putBoolean("welgon3", true).commit();
							sp.edit().putBoolean("relay3", true).commit();
						}else if(msg.getData().getInt("enable") == 1){
							enable3 = false;
							relay3 = true;
							mWelgonEnable3.setChecked(false);
							mRelayEnable3.setChecked(true);
							sp.edit().putBoolean("welgon3", false).commit();
							sp.edit().putBoolean("relay3", true).commit();
						}else if(msg.getData().getInt("enable") == 2){
							enable3 = true;
							relay3 = false;
							mWelgonEnable3.setChecked(true);
							mRelayEnable3.setChecked(false);
							sp.edit().putBoolean("welgon3", true).commit();
							sp.edit().putBoolean("relay3", false).commit();
						}else if(msg.getData().getInt("enable") == 3){
							enable3 = false;
							relay3 = false;
							mWelgonEnable3.setChecked(false);
							mRelayEnable3.setChecked(false);
							sp.edit().putBoolean("welgon3", false).commit();
							sp.edit().putBoolean("relay3", false).commit();
						}
						
						mPidEdit3.setText(String.valueOf(pid3));
						mHidEdit3.setText(String.valueOf(hid3));
						mPulseEdit3.setText(String.valueOf(pulse3));
						
						mCardNum3.setText("Input card num:" + String.valueOf(hid3) + " " + String.valueOf(pid3));
					}
				}
				
			}else if (op == BluetoothRevThread.OP_LIST){
				String addr = msg.getData().getString("addr");
				// Entries arrive in the bundle as name0 to name(count-1) and id0 to id(count-1).
				// Clearing first makes each reply replace the list. A count of 0 leaves it empty,
				// so the next OnAccess*Clicked fetches again.
				int count = msg.getData().getInt("count");
				if (!addr.equals("")){
					if (mDoorAddr1.equals(addr)){
						mDoorNameList1.clear();
						mDoorIdList1.clear();
						if (count > 0){
							for (int i=0;i<count;i++){
								mDoorNameList1.add(msg.getData().getString("name" + i));
								mDoorIdList1.add(msg.getData().getString("id" + i));
							}
						}
						
						// The adapter is handed both lists again after every change and then told
						// to redraw.
						mAccessItemAdapter1.setLightNames(mDoorNameList1);
						mAccessItemAdapter1.setLightAddrs(mDoorIdList1);
						mAccessItemAdapter1.notifyDataSetChanged();
						
						// The reply beat the 5-second timeout, so message 4 is removed; otherwise
						// it could later hide the spinner of a newer fetch.
						mHandler.removeMessages(4);
						searchingaccess1 = false;
						mProgressBar1.setVisibility(View.GONE);
					}
					
					if (mDoorAddr2.equals(addr)){
						mDoorNameList2.clear();
						mDoorIdList2.clear();
						if (count > 0){
							for (int i=0;i<count;i++){
								mDoorNameList2.add(msg.getData().getString("name" + i));
								mDoorIdList2.add(msg.getData().getString("id" + i));
							}
						}
						
						mAccessItemAdapter2.setLightNames(mDoorNameList2);
						mAccessItemAdapter2.setLightAddrs(mDoorIdList2);
						mAccessItemAdapter2.notifyDataSetChanged();
						
						mHandler.removeMessages(5);
						searchingaccess2 = false;
						mProgressBar2.setVisibility(View.GONE);
					}
					
					if (mDoorAddr3.equals(addr)){
						mDoorNameList3.clear();
						mDoorIdList3.clear();
						if (count > 0){
							for (int i=0;i<count;i++){
								mDoorNameList3.add(msg.getData().getString("name" + i));
								mDoorIdList3.add(msg.getData().getString("id" + i));
							}
						}
						
						mAccessItemAdapter3.setLightNames(mDoorNameList3);
						mAccessItemAdapter3.setLightAddrs(mDoorIdList3);
						mAccessItemAdapter3.notifyDataSetChanged();
						
						mHandler.removeMessages(6);
						searchingaccess3 = false;
						mProgressBar3.setVisibility(View.GONE);
					}
				}
				
			}else if (op == BluetoothRevThread.OP_RECENT){
				String addr = msg.getData().getString("addr");
				int count = msg.getData().getInt("count");
				if (!addr.equals("")){
					if (mDoorAddr1.equals(addr)){
						mRecentNameList1.clear();
						mRecentIdList1.clear();
						if (count > 0){
							for (int i=0;i<count;i++){
								mRecentNameList1.add(msg.getData().getString("name" + i));
								// The id comes first so that the sort below can read the time
								// field at fixed positions inside the id part.
								mRecentIdList1.add(msg.getData().getString("id" + i) + msg.getData().getString("name" + i));
							}
						}
						
						// newest first, by the time field in characters 4..12 of each entry
						Collections.sort(mRecentIdList1, new Comparator(){
							public int compare(Object o1, Object o2) {  
								 String s1 = (String)o1;  
								 String s2 = (String)o2;  
								 // Characters 4 to 11, eight hex digits, become bytes and then an
								 // int. Returning 1 when dis2 is larger puts the larger value
								 // first. Every entry needs at least 12 characters for these
								 // substrings.
								 s1 = s1.substring(4, 12);
								 s2 = s2.substring(4, 12);
								 byte[] t1 = BluetoothRevThread.hexStringToBytes(s1);
								 int dis1 = BluetoothRevThread.byte2int(t1);
								 byte[] t2 = BluetoothRevThread.hexStringToBytes(s2);
								 int dis2 = BluetoothRevThread.byte2int(t2);
								 
								 if (dis2 > dis1){
									 return 1;
								 }else if (dis2 < dis1){
									 return -1;
								 }else{
									 return 0;
								 }
							}  
						});
						
						// Only the sorted id list reaches the recent adapter. The name list is
						// filled but not passed on.
						mRecentItemAdapter1.setRecentList(mRecentIdList1);
						mRecentItemAdapter1.notifyDataSetChanged();
						
						// Ends the fetch before the 5-second timeout, as in the access branch.
						mHandler.removeMessages(7);
						searchingrecent1 = false;
						mRecentProgressBar1.setVisibility(View.GONE);
					}
					
					if (mDoorAddr2.equals(addr)){
						mRecentNameList2.clear();
						mRecentIdList2.clear();
						if (count > 0){
							for (int i=0;i<count;i++){
								mRecentNameList2.add(msg.getData().getString("name" + i));
								mRecentIdList2.add(msg.getData().getString("id" + i) + msg.getData().getString("name" + i));
							}
						}
						// Same descending sort as door 1, on door 2's entries.
						Collections.sort(mRecentIdList2, new Comparator(){
							public int compare(Object o1, Object o2) {  
								 String s1 = (String)o1;  
								 String s2 = (String)o2;  
								 s1 = s1.substring(4, 12);
								 s2 = s2.substring(4, 12);
								 byte[] t1 = BluetoothRevThread.hexStringToBytes(s1);
								 int dis1 = BluetoothRevThread.byte2int(t1);
								 byte[] t2 = BluetoothRevThread.hexStringToBytes(s2);
								 int dis2 = BluetoothRevThread.byte2int(t2);
								 
								 if (dis2 > dis1){
									 return 1;
								 }else if (dis2 < dis1){
									 return -1;
								 }else{
									 return 0;
								 }
							}  
						});
						mRecentItemAdapter2.setRecentList(mRecentIdList2);
						mRecentItemAdapter2.notifyDataSetChanged();
						
						mHandler.removeMessages(8);
						searchingrecent2 = false;
						mRecentProgressBar2.setVisibility(View.GONE);
					}
					
					if (mDoorAddr3.equals(addr)){
						mRecentNameList3.clear();
						mRecentIdList3.clear();
						if (count > 0){
							for (int i=0;i<count;i++){
								mRecentNameList3.add(msg.getData().getString("name" + i));
								mRecentIdList3.add(msg.getData().getString("id" + i) + msg.getData().getString("name" + i));
							}
						}
						// Same descending sort for door 3.
						Collections.sort(mRecentIdList3, new Comparator(){
							public int compare(Object o1, Object o2) {  
								 String s1 = (String)o1;  
								 String s2 = (String)o2;  
								 s1 = s1.substring(4, 12);
								 s2 = s2.substring(4, 12);
								 byte[] t1 = BluetoothRevThread.hexStringToBytes(s1);
								 int dis1 = BluetoothRevThread.byte2int(t1);
								 byte[] t2 = BluetoothRevThread.hexStringToBytes(s2);
								 int dis2 = BluetoothRevThread.byte2int(t2);
								 
								 if (dis2 > dis1){
									 return 1;
								 }else if (dis2 < dis1){
									 return -1;
								 }else{
									 return 0;
								 }
							}  
						});
						mRecentItemAdapter3.setRecentList(mRecentIdList3);
						mRecentItemAdapter3.notifyDataSetChanged();
						
						mHandler.removeMessages(9);
						searchingrecent3 = false;
						mRecentProgressBar3.setVisibility(View.GONE);
					}
				}
				
			}else if (op == BluetoothRevThread.OP_SET_LIMIT){
				// Result 0 is success and any other value is failure. The dialog shown by
				// OnSetLimitClicked is dismissed either way.
				progressDialog.dismiss();
				switch (msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "set success!", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(HomeActivity.this, "set fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == BluetoothRevThread.OP_DEL){
				// On result 0 the row whose id equals mDelId is removed from both lists at the
				// same index. The door checks are else-if here, so only the first matching slot
				// changes. Results other than 0 and 1 show no toast.
				progressDialog.dismiss();
				switch (msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "delete success!", Toast.LENGTH_SHORT).show();
					String addr = msg.getData().getString("addr");
					if (!addr.equals("")){
						if (mDoorAddr1.equals(addr)){
							Log.d("agui","mDelId:" + mDelId);
							// contains guards indexOf: if the list was reloaded without that id,
							// nothing is removed.
							if (mDoorIdList1.contains(mDelId)){
								int i = mDoorIdList1.indexOf(mDelId);
								Log.d("agui","i=" + i);
								mDoorNameList1.remove(i);
								mDoorIdList1.remove(i);
								mAccessItemAdapter1.setLightNames(mDoorNameList1);
								mAccessItemAdapter1.setLightAddrs(mDoorIdList1);
								mAccessItemAdapter1.notifyDataSetChanged();
							}
						}else if (mDoorAddr2.equals(addr)){
							if (mDoorIdList2.contains(mDelId)){
								int i = mDoorIdList2.indexOf(mDelId);
								mDoorNameList2.remove(i);
								mDoorIdList2.remove(i);
								mAccessItemAdapter2.setLightNames(mDoorNameList2);
								mAccessItemAdapter2.setLightAddrs(mDoorIdList2);
								mAccessItemAdapter2.notifyDataSetChanged();
							}
						}else if (mDoorAddr3.equals(addr)){
							if (mDoorIdList3.contains(mDelId)){
								int i = mDoorIdList3.indexOf(mDelId);
								mDoorNameList3.remove(i);
								mDoorIdList3.remove(i);
								mAccessItemAdapter3.setLightNames(mDoorNameList3);
								mAccessItemAdapter3.setLightAddrs(mDoorIdList3);
								mAccessItemAdapter3.notifyDataSetChanged();
							}
						}
					}
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "delete fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == BluetoothRevThread.OP_OPEN){
				// No dialog is shown for an open request, so nothing is dismissed here. The open
				// button is re-enabled by mHandler's timer, not by this reply.
				switch(msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "open success!", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "open fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == BluetoothRevThread.OP_NAME){
				// Reply to setGateName. The name was already saved locally before sending, so a
				// failure only shows a toast.
				progressDialog.dismiss();
				switch(msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "send success!", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "send fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == BluetoothRevThread.OP_PULSE){
				// Reply to setPulse. pulse was stored before sending and is not reverted on
				// failure.
				progressDialog.dismiss();
				switch(msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "send success!", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "send fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == BluetoothRevThread.OP_WELGON){
				// Reply to setWelgon. Nothing is stored on success; the stored pid, hid and flags
				// change only through OP_DATA.
				progressDialog.dismiss();
				switch(msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "send success!", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "send fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == BluetoothRevThread.OP_LOGIN){
				// On result 0, a door whose stored name is empty takes the name the gate reported.
				// A name that is already set is kept.
				switch(msg.getData().getInt("result")){
				case 0:
					String addr = msg.getData().getString("addr");
					// Separate ifs, so every slot holding this address is checked.
					if (!addr.equals("")){
						if (mDoorAddr1.equals(addr)){
							if (sp.getString("name1", "").equals("")){
								sp.edit().putString("name1", msg.getData().getString("name")).commit();
	                        	mSettingName1.setText(sp.getString("name1", ""));
	                        	mNameEdit1.setText(sp.getString("name1", ""));
							}
						}
						
						if (mDoorAddr2.equals(addr)){
							if (sp.getString("name2", "").equals("")){
								sp.edit().putString("name2", msg.getData().getString("name")).commit();
	                        	mSettingName2.setText(sp.getString("name2", ""));
	                        	mNameEdit2.setText(sp.getString("name2", ""));
							}
						}
						
						if (mDoorAddr3.equals(addr)){
							if (sp.getString("name3", "").equals("")){
								sp.edit().putString("name3", msg.getData().getString("name")).commit();
	                        	mSettingName3.setText(sp.getString("name3", ""));
	                        	mNameEdit3.setText(sp.getString("name3", ""));
							}
						}
					}
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "login fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == BluetoothRevThread.OP_RESET){
				// After a successful factory reset the matching door's delete dialog opens. The
				// slot stays bound until the user confirms there.
				progressDialog.dismiss();
				switch(msg.getData().getInt("result")){
				case 0:
					String addr = msg.getData().getString("addr");
					Toast.makeText(HomeActivity.this, "Restore facotry settings success!", Toast.LENGTH_SHORT).show();
					if (!addr.equals("")){
						if (mDoorAddr1.equals(addr)){
							OnDel1Clicked(null);
						}
						
						if (mDoorAddr2.equals(addr)){
							OnDel2Clicked(null);
						}
						
						if (mDoorAddr3.equals(addr)){
							OnDel3Clicked(null);
						}
					}
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "Restore facotry settings fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if(op == BluetoothRevThread.OP_BIND){
				// Manager pairing result. On 0 the slot chosen by mDoorIndex takes mBindAddr, the
				// typed name and the id from the reply, and is marked as manager. Results 1 and 2
				// only show a toast.
				progressDialog.dismiss();
				switch(msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "successfully paired!", Toast.LENGTH_SHORT).show();
					switch(mDoorIndex){
					case 1:
						mDoorIndex = 1;
						mDoorAddr1 = mBindAddr;
						BluetoothRevThread.mDoorAddr1 = mDoorAddr1;
						sp.edit().putString("addr1", mDoorAddr1).commit();
						sp.edit().putString("name1", mBindName).commit();
						// The manager flag makes OnSetting*Clicked show the manager sections and
						// lets OnName*Clicked open the rename page.
						sp.edit().putBoolean("ismanager1", true).commit();
						sp.edit().putString("id1", msg.getData().getString("id")).commit();
						sp.edit().putString("gatename1", mBindName).commit();
						// Refreshes the search list and shows door 1 as online without waiting for
						// an OP_FOUND report.
						mItemAdapter.refresh();
						status1 = true;
						mStatusImg1.setImageResource(R.drawable.online);
						// refreshDoor rereads the addresses from preferences, so the writes above
						// must come first or the new slot would show as unbound.
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor1Index);
						break;
					case 2:
						mDoorIndex = 2;
						mDoorAddr2 = mBindAddr;
						BluetoothRevThread.mDoorAddr2 = mDoorAddr2;
						sp.edit().putString("addr2", mDoorAddr2).commit();
						sp.edit().putString("name2", mBindName).commit();
						sp.edit().putBoolean("ismanager2", true).commit();
						sp.edit().putString("id2", msg.getData().getString("id")).commit();
						sp.edit().putString("gatename2", mBindName).commit();
						mItemAdapter.refresh();
						status2 = true;
						mStatusImg2.setImageResource(R.drawable.online);
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor2Index);
						break;
					case 3:
						mDoorIndex = 3;
						mDoorAddr3 = mBindAddr;
						BluetoothRevThread.mDoorAddr3 = mDoorAddr3;
						sp.edit().putString("addr3", mDoorAddr3).commit();
						sp.edit().putString("name3", mBindName).commit();
						sp.edit().putBoolean("ismanager3", true).commit();
						sp.edit().putString("id3", msg.getData().getString("id")).commit();
						sp.edit().putString("gatename3", mBindName).commit();
						mItemAdapter.refresh();
						status3 = true;
						mStatusImg3.setImageResource(R.drawable.online);
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor3Index);
						break;
					}
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "device not in pair mode!", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(HomeActivity.this, "pair fail!", Toast.LENGTH_SHORT).show();
					break;
				}
				
			}else if(op == 21){
				// Op 21 has no named constant here. It is stored like a user registration: the
				// slot gets mBindAddr, the reply's name, mBindId and the random field, with the
				// manager flag false.
				mBindName = msg.getData().getString("name");
				progressDialog.dismiss();
				switch(msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "successfully paired!", Toast.LENGTH_SHORT).show();
					switch(mDoorIndex){
					case 1:
						mDoorIndex = 1;
						mDoorAddr1 = mBindAddr;
						BluetoothRevThread.mDoorAddr1 = mDoorAddr1;
						sp.edit().putString("addr1", mDoorAddr1).commit();
						sp.edit().putString("name1", mBindName).commit();
						sp.edit().putString("id1", mBindId).commit();
						sp.edit().putInt("random1", random).commit();
						sp.edit().putBoolean("ismanager1", false).commit();
						// Unlike the OP_BIND branch, this one neither refreshes the search list
						// nor marks the door online.
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor1Index);
						break;
					case 2:
						mDoorIndex = 2;
						mDoorAddr2 = mBindAddr;
						BluetoothRevThread.mDoorAddr2 = mDoorAddr2;
						sp.edit().putString("addr2", mDoorAddr2).commit();
						sp.edit().putString("name2", mBindName).commit();
						sp.edit().putString("id2", mBindId).commit();
						sp.edit().putInt("random2", random).commit();
						sp.edit().putBoolean("ismanager2", false).commit();
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor2Index);
						break;
					case 3:
						mDoorIndex = 3;
						mDoorAddr3 = mBindAddr;
						BluetoothRevThread.mDoorAddr3 = mDoorAddr3;
						sp.edit().putString("addr3", mDoorAddr3).commit();
						sp.edit().putString("name3", mBindName).commit();
						sp.edit().putString("id3", mBindId).commit();
						sp.edit().putInt("random3", random).commit();
						sp.edit().putBoolean("ismanager3", false).commit();
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor3Index);
						break;
					}
					
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "pair fail!", Toast.LENGTH_SHORT).show();
					break;
				
				}
				
			}else if (op == BluetoothRevThread.OP_ADD){
				progressDialog.dismiss();
				String addr = msg.getData().getString("addr");
				String id = msg.getData().getString("id");
				// Only a 12-character id is used. Otherwise, and for any result other than 0,
				// nothing happens beyond dismissing the dialog.
				if ((!addr.equals("")) && (id.length() == 12)){
					byte[] idbytes = BluetoothRevThread.hexStringToBytes(id);
					switch(msg.getData().getInt("result")){
					case 0:
						Toast.makeText(HomeActivity.this, "add success!", Toast.LENGTH_SHORT).show();
						if (mDoorAddr1.equals(addr)){
							mGenerateId1.setText(BluetoothRevThread.bytesToHexString(idbytes));
							mMacId1.setText(addr);
							try {
								// The QR code is 380 by 380 pixels and encodes the address, a dash
								// and the id, the same text OnSend1Clicked shares. An encoding
								// failure is only logged, and the previous image stays.
								mQrcodeImg1.setImageBitmap(ImageUtil.CreateTwoDCode(addr + "-" + BluetoothRevThread.bytesToHexString(idbytes),380,380));
							} catch (WriterException e) {
								e.printStackTrace();
							}
							// The send controls appear only after a successful add, so
							// OnSend1Clicked has a generated id to share.
							mSendLayout1.setVisibility(View.VISIBLE);
							
							// Appends in step with the id list so positions keep matching for row
							// clicks and deletes.
							mDoorNameList1.add(mAddUserName);
							mDoorIdList1.add(id);
							
							mAccessItemAdapter1.setLightNames(mDoorNameList1);
							mAccessItemAdapter1.setLightAddrs(mDoorIdList1);
							mAccessItemAdapter1.notifyDataSetChanged();
						}
						
						if (mDoorAddr2.equals(addr)){
							mGenerateId2.setText(BluetoothRevThread.bytesToHexString(idbytes));
							mMacId2.setText(addr);
							try {
								mQrcodeImg2.setImageBitmap(ImageUtil.CreateTwoDCode(addr + "-" + BluetoothRevThread.bytesToHexString(idbytes),380,380));
							} catch (WriterException e) {
								e.printStackTrace();
							}
							mSendLayout2.setVisibility(View.VISIBLE);
							
							mDoorNameList2.add(mAddUserName);
							mDoorIdList2.add(id);
							
							mAccessItemAdapter2.setLightNames(mDoorNameList2);
							mAccessItemAdapter2.setLightAddrs(mDoorIdList2);
							mAccessItemAdapter2.notifyDataSetChanged();
						}
						
						if (mDoorAddr3.equals(addr)){
							mGenerateId3.setText(BluetoothRevThread.bytesToHexString(idbytes));
							mMacId3.setText(addr);
							try {
								mQrcodeImg3.setImageBitmap(ImageUtil.CreateTwoDCode(addr + "-" + BluetoothRevThread.bytesToHexString(idbytes),380,380));
							} catch (WriterException e) {
								e.printStackTrace();
							}
							mSendLayout3.setVisibility(View.VISIBLE);
						
							mDoorNameList3.add(mAddUserName);
							mDoorIdList3.add(id);
							
							mAccessItemAdapter3.setLightNames(mDoorNameList3);
							mAccessItemAdapter3.setLightAddrs(mDoorIdList3);
							mAccessItemAdapter3.notifyDataSetChanged();
						}
						break;
					}
				}
			}
        }
	};

	/**
	 * Order matters here. Pages are added in Tab*Index order, widgets are bound from their own
	 * page roots, preferences are read and refreshDoor fills the widgets. Only then is the service
	 * started and mLightHandler registered, since every reply branch writes to widgets bound here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth; isBleOff then keeps its initial
        // value true.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter != null) {
        	if (mBluetoothAdapter.isEnabled()) {
        		isBleOff = false;
        	}
        	else {
        		isBleOff = true;
        	}
        }
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// From Android 6.0 on, location permission is needed at run time to receive Bluetooth
			// LE scan results. 0x8a is only the request code.
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0x8a);
		}
		
		viewFlipper = (ViewFlipper)this.findViewById(R.id.view_flipper);
		detector = new GestureDetector(this);
		
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		
		// Each page is inflated without a parent and becomes a flipper child below. Later lookups
		// run on these roots because several pages reuse the same view ids.
		View Home = View.inflate(this, R.layout.tab_empty, null);
		View Search = View.inflate(this, R.layout.tab_search, null);
		View Door1 = View.inflate(this, R.layout.tab_door1, null);
		View Door2 = View.inflate(this, R.layout.tab_door2, null);
		View Door3 = View.inflate(this, R.layout.tab_door3, null);
		View Bind = View.inflate(this, R.layout.tab_bind, null);
		
		View Setting1 = View.inflate(this, R.layout.tab_setting1, null);
		View Setting2 = View.inflate(this, R.layout.tab_setting2, null);
		View Setting3 = View.inflate(this, R.layout.tab_setting3, null);
		View Access1 = View.inflate(this, R.layout.tab_access1, null);
		View Access2 = View.inflate(this, R.layout.tab_access2, null);
		View Access3 = View.inflate(this, R.layout.tab_access3, null);
		View Add1 = View.inflate(this, R.layout.tab_add1, null);
		View Add2 = View.inflate(this, R.layout.tab_add2, null);
		View Add3 = View.inflate(this, R.layout.tab_add3, null);
		View Welgon1 = View.inflate(this, R.layout.tab_welgon1, null);
		View Welgon2 = View.inflate(this, R.layout.tab_welgon2, null);
		View Welgon3 = View.inflate(this, R.layout.tab_welgon3, null);
		View Pulse1 = View.inflate(this, R.layout.tab_pulse1, null);
		View Pulse2 = View.inflate(this, R.layout.tab_pulse2, null);
		View Pulse3 = View.inflate(this, R.layout.tab_pulse3, null);
		View Auto1 = View.inflate(this, R.layout.tab_auto1, null);
		View Auto2 = View.inflate(this, R.layout.tab_auto2, null);
		View Auto3 = View.inflate(this, R.layout.tab_auto3, null);
		View GateSetting = View.inflate(this, R.layout.tab_setting, null);
		View Name1 = View.inflate(this, R.layout.tab_name1, null);
		View Name2 = View.inflate(this, R.layout.tab_name2, null);
		View Name3 = View.inflate(this, R.layout.tab_name3, null);
		View Id1 = View.inflate(this, R.layout.tab_id1, null);
		View Id2 = View.inflate(this, R.layout.tab_id2, null);
		View Id3 = View.inflate(this, R.layout.tab_id3, null);
		View Background = View.inflate(this, R.layout.tab_background, null);
		View UserInfo = View.inflate(this, R.layout.tab_userinfo, null);
		View Recent1 = View.inflate(this, R.layout.tab_recent1, null);
		View Recent2 = View.inflate(this, R.layout.tab_recent2, null);
		View Recent3 = View.inflate(this, R.layout.tab_recent3, null);
		
		viewFlipper.addView(Home);	// 0
		viewFlipper.addView(Search);	// 1
		viewFlipper.addView(Door1); 	// 2
		viewFlipper.addView(Door2);	// 3
		viewFlipper.addView(Door3);	// 4
		viewFlipper.addView(Bind);	// 5
		viewFlipper.addView(Setting1);// 6
		viewFlipper.addView(Setting2); // 7
		viewFlipper.addView(Setting3); // 8
		viewFlipper.addView(Access1); // 9
		viewFlipper.addView(Access2); // 10
		viewFlipper.addView(Access3); // 11
		viewFlipper.addView(Add1); // 12
		viewFlipper.addView(Add2); // 13
		viewFlipper.addView(Add3); // 14
		viewFlipper.addView(Welgon1); // 15
		viewFlipper.addView(Welgon2); // 16
		viewFlipper.addView(Welgon3); // 17
		viewFlipper.addView(Pulse1);  // 18
		viewFlipper.addView(Pulse2);  // 19
		viewFlipper.addView(Pulse3);  // 20
		viewFlipper.addView(Auto1);  // 21
		viewFlipper.addView(Auto2);  // 22
		viewFlipper.addView(Auto3);  // 23
		viewFlipper.addView(GateSetting);  // 24
		viewFlipper.addView(Name1);  // 25
		viewFlipper.addView(Name2);  // 26
		viewFlipper.addView(Name3);  // 27
		viewFlipper.addView(Id1);  // 28
		viewFlipper.addView(Id2);  // 29
		viewFlipper.addView(Id3);  // 30
		viewFlipper.addView(Background);  // 31
		viewFlipper.addView(UserInfo);  // 32
		viewFlipper.addView(Recent1);  // 33
		viewFlipper.addView(Recent2);  // 34
		viewFlipper.addView(Recent3);  // 35
		
		// Lookups go through each page's own root. randomID, userID, nameEdit and others exist on
		// several pages, and an activity-wide findViewById would return only one of them.
		mGateMac1 = (EditText)Bind.findViewById(R.id.gateMac1);
		mGateMac2 = (EditText)Bind.findViewById(R.id.gateMac2);
		mRandomID1 = (TextView)Id1.findViewById(R.id.randomID);
		mRandomID2 = (TextView)Id2.findViewById(R.id.randomID);
		mRandomID3 = (TextView)Id3.findViewById(R.id.randomID);
		mUserID1 = (EditText)Id1.findViewById(R.id.userID);
		mUserID2 = (EditText)Id2.findViewById(R.id.userID);
		mUserID3 = (EditText)Id3.findViewById(R.id.userID);
		mStatusImg1 = (ImageView)Door1.findViewById(R.id.status1);
		mStatusImg2 = (ImageView)Door2.findViewById(R.id.status2);
		mStatusImg3 = (ImageView)Door3.findViewById(R.id.status3);
		mOpenBtn1 = (Button)Door1.findViewById(R.id.openBtn1);
		mOpenBtn2 = (Button)Door2.findViewById(R.id.openBtn2);
		mOpenBtn3 = (Button)Door3.findViewById(R.id.openBtn3);
		
		// 设置key监听
		GridView gridview1 = (GridView) Welgon1.findViewById(R.id.gridview);
		GridView gridview2 = (GridView) Welgon2.findViewById(R.id.gridview);
		GridView gridview3 = (GridView) Welgon3.findViewById(R.id.gridview);
		mBackgroundGridView = (GridView) Background.findViewById(R.id.background_gridview);
		// sp must be set before setBackgroundPicture reads the saved background position.
		sp = getSharedPreferences("cookie", MODE_PRIVATE);
		
		// The background page: a tap makes that picture the main layout's background, kept in
		// "background" and set again here at start.
		mPicAdapter = new PicTableAdapter(this, bg_resIds, bg_selections);
		mBackgroundGridView.setAdapter(mPicAdapter);
		mBackgroundGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sp.edit().putInt("background", position).commit();
				setBackgroundPicture(position);
			}
		});
		// The stored background position must be 0 to 3, or bg_resIds is indexed out of range.
		setBackgroundPicture(sp.getInt("background", 0));
		
		//设置图片数据源
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        // Builds twelve keypad cells in phone-keypad order: 1 to 9, then *, 0 and #.
        for (int i = 1; i < 13; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (i == 1) {
                map.put("ItemText", "1");
            }
            if (i == 2){
                map.put("ItemText", "2");
            }
            if (i == 3){
                map.put("ItemText", "3");
            }
            if (i == 4){
                map.put("ItemText", "4");
            }
            if (i == 5){
                map.put("ItemText", "5");
            }
            if (i == 6){
                map.put("ItemText", "6");
            }
            if (i == 7){
                map.put("ItemText", "7");
            }
            if (i == 8){
                map.put("ItemText", "8");
            }
            if (i == 9){
                map.put("ItemText", "9");
            }
            if (i == 10){
                map.put("ItemText", "*");
            }
            if (i == 11){
                map.put("ItemText", "0");
            }
            if (i == 12){
                map.put("ItemText", "#");
            }
            lstImageItem.add(map);
        }

        //新建适配器
        String[] from = {   
        		"ItemText"};
        int[] to = {
                R.id.ItemText};
        // One adapter serves all three keypad grids, since their labels are the same.
        SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.grid_item, from, to);

        //配置适配器
        gridview1.setAdapter(saImageItems);
        gridview1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Maps grid position to key code, always with mode 0. Positions 0 to 8 send 1 to
            	// 9, position 9 (*) sends 10, position 10 (the 0 key) sends 0 and position 11 (#)
            	// sends 11.
            	switch (position) {
				case 0:
					sendDoor1Key((byte)0,(byte)1);
					break;
				case 1:
					sendDoor1Key((byte)0,(byte)2);
					break;
				case 2:
					sendDoor1Key((byte)0,(byte)3);
					break;
				case 3:
					sendDoor1Key((byte)0,(byte)4);
					break;
				case 4:
					sendDoor1Key((byte)0,(byte)5);
					break;
				case 5:
					sendDoor1Key((byte)0,(byte)6);
					break;
				case 6:
					sendDoor1Key((byte)0,(byte)7);
					break;
				case 7:
					sendDoor1Key((byte)0,(byte)8);
					break;
				case 8:
					sendDoor1Key((byte)0,(byte)9);
					break;
				case 9:
					sendDoor1Key((byte)0,(byte)10);
					break;
				case 10:
					sendDoor1Key((byte)0,(byte)0);
					break;
				case 11:
					sendDoor1Key((byte)0,(byte)11);
					break;
				default:
					break;
				}
            }
        });
        
        gridview2.setAdapter(saImageItems);
        gridview2.setOnItemClickListener(new OnItemClickListener() {
        
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Same key mapping as door 1, sent with door 2's saved address and id.
            	switch (position) {
				case 0:
					sendDoor2Key((byte)0,(byte)1);
					break;
				case 1:
					sendDoor2Key((byte)0,(byte)2);
					break;
				case 2:
					sendDoor2Key((byte)0,(byte)3);
					break;
				case 3:
					sendDoor2Key((byte)0,(byte)4);
					break;
				case 4:
					sendDoor2Key((byte)0,(byte)5);
					break;
				case 5:
					sendDoor2Key((byte)0,(byte)6);
					break;
				case 6:
					sendDoor2Key((byte)0,(byte)7);
					break;
				case 7:
					sendDoor2Key((byte)0,(byte)8);
					break;
				case 8:
					sendDoor2Key((byte)0,(byte)9);
					break;
				case 9:
					sendDoor2Key((byte)0,(byte)10);
					break;
				case 10:
					sendDoor2Key((byte)0,(byte)0);
					break;
				case 11:
					sendDoor2Key((byte)0,(byte)11);
					break;
				default:
					break;
				}
            }
        });
        
        gridview3.setAdapter(saImageItems);
        gridview3.setOnItemClickListener(new OnItemClickListener() {
        
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Same key mapping again, sent with door 3's saved address and id.
            	switch (position) {
				case 0:
					sendDoor3Key((byte)0,(byte)1);
					break;
				case 1:
					sendDoor3Key((byte)0,(byte)2);
					break;
				case 2:
					sendDoor3Key((byte)0,(byte)3);
					break;
				case 3:
					sendDoor3Key((byte)0,(byte)4);
					break;
				case 4:
					sendDoor3Key((byte)0,(byte)5);
					break;
				case 5:
					sendDoor3Key((byte)0,(byte)6);
					break;
				case 6:
					sendDoor3Key((byte)0,(byte)7);
					break;
				case 7:
					sendDoor3Key((byte)0,(byte)8);
					break;
				case 8:
					sendDoor3Key((byte)0,(byte)9);
					break;
				case 9:
					sendDoor3Key((byte)0,(byte)10);
					break;
				case 10:
					sendDoor3Key((byte)0,(byte)0);
					break;
				case 11:
					sendDoor3Key((byte)0,(byte)11);
					break;
				default:
					break;
				}
            }
        });
        
        Door1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the page keeps receiving the move and up
				// events the detector needs to report a fling.
				detector.onTouchEvent(event);
				return true;
			}
        });
        
        Door2.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
        });
        
        Door3.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
        });  
		
		mNameEdit1 = (EditText)Name1.findViewById(R.id.nameEdit);
		mNameEdit2 = (EditText)Name2.findViewById(R.id.nameEdit);
		mNameEdit3 = (EditText)Name3.findViewById(R.id.nameEdit);
		mAutoEnable1 = (CheckBox)Auto1.findViewById(R.id.checkbox_auto);
		mAutoEnable2 = (CheckBox)Auto2.findViewById(R.id.checkbox_auto);
		mAutoEnable3 = (CheckBox)Auto3.findViewById(R.id.checkbox_auto);
		mCurRssi1 = (TextView)Auto1.findViewById(R.id.curRssi);
		mCurRssi2 = (TextView)Auto2.findViewById(R.id.curRssi);
		mCurRssi3 = (TextView)Auto3.findViewById(R.id.curRssi);
		mEnterEdit1 = (EditText)Auto1.findViewById(R.id.enterRssi);
		mEnterEdit2 = (EditText)Auto2.findViewById(R.id.enterRssi);
		mEnterEdit3 = (EditText)Auto3.findViewById(R.id.enterRssi);
		mLeaveEdit1 = (EditText)Auto1.findViewById(R.id.leaveRssi);
		mLeaveEdit2 = (EditText)Auto2.findViewById(R.id.leaveRssi);
		mLeaveEdit3 = (EditText)Auto3.findViewById(R.id.leaveRssi);
		mAutoView1 = (AutoView)Auto1.findViewById(R.id.autoView);
		mAutoView2 = (AutoView)Auto2.findViewById(R.id.autoView);
		mAutoView3 = (AutoView)Auto3.findViewById(R.id.autoView);
		mWelgonEnable1 = (CheckBox)Welgon1.findViewById(R.id.checkbox_weigon);
		mWelgonEnable2 = (CheckBox)Welgon2.findViewById(R.id.checkbox_weigon);
		mWelgonEnable3 = (CheckBox)Welgon3.findViewById(R.id.checkbox_weigon);
		mRelayEnable1 = (CheckBox)Welgon1.findViewById(R.id.checkbox_relay);
		mRelayEnable2 = (CheckBox)Welgon2.findViewById(R.id.checkbox_relay);
		mRelayEnable3 = (CheckBox)Welgon3.findViewById(R.id.checkbox_relay);
		mPidEdit1 = (EditText)Welgon1.findViewById(R.id.pidEdit);
		mPidEdit2 = (EditText)Welgon2.findViewById(R.id.pidEdit);
		mPidEdit3 = (EditText)Welgon3.findViewById(R.id.pidEdit);
		mHidEdit1 = (EditText)Welgon1.findViewById(R.id.hidEdit);
		mHidEdit2 = (EditText)Welgon2.findViewById(R.id.hidEdit);
		mHidEdit3 = (EditText)Welgon3.findViewById(R.id.hidEdit);
		mPulseEdit1 = (EditText)Pulse1.findViewById(R.id.pulseEdit);
		mPulseEdit2 = (EditText)Pulse2.findViewById(R.id.pulseEdit);
		mPulseEdit3 = (EditText)Pulse3.findViewById(R.id.pulseEdit);
		mCardNum1 = (TextView)Welgon1.findViewById(R.id.input_text);
		mCardNum2 = (TextView)Welgon2.findViewById(R.id.input_text);
		mCardNum3 = (TextView)Welgon3.findViewById(R.id.input_text);
		
		mPidEdit1.addTextChangedListener(new TextWatcher() {
            @Override   
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }   
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {        
            }
            @Override
            public void afterTextChanged(Editable s) {
            	// Rebuilds the card line from both edits on every change, so editing hid or pid
            	// alone still shows both. E.g. hid 12 and pid 345 give "Input card num:12 345".
            	mCardNum1.setText("Input card num:" + mHidEdit1.getText().toString() + " " + mPidEdit1.getText().toString());
            }
        }); 
		
		mHidEdit1.addTextChangedListener(new TextWatcher() {
            @Override   
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }   
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {        
            }
            @Override
            public void afterTextChanged(Editable s) {
            	mCardNum1.setText("Input card num:" + mHidEdit1.getText().toString() + " " + mPidEdit1.getText().toString());
            }
        }); 
		
		mPidEdit2.addTextChangedListener(new TextWatcher() {
            @Override   
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }   
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {        
            }
            @Override
            public void afterTextChanged(Editable s) {
            	// Door 2's watchers follow the same rule with door 2's edits.
            	mCardNum2.setText("Input card num:" + mHidEdit2.getText().toString() + " " + mPidEdit2.getText().toString());
            }
        }); 
		
		mHidEdit2.addTextChangedListener(new TextWatcher() {
            @Override   
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }   
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {        
            }
            @Override
            public void afterTextChanged(Editable s) {
            	mCardNum2.setText("Input card num:" + mHidEdit2.getText().toString() + " " + mPidEdit2.getText().toString());
            }
        }); 
		
		mPidEdit3.addTextChangedListener(new TextWatcher() {
            @Override   
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }   
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {        
            }
            @Override
            public void afterTextChanged(Editable s) {
            	// Door 3's watchers follow the same rule with door 3's edits.
            	mCardNum3.setText("Input card num:" + mHidEdit3.getText().toString() + " " + mPidEdit3.getText().toString());
            }
        }); 
		
		mHidEdit3.addTextChangedListener(new TextWatcher() {
            @Override   
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }   
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {        
            }
            @Override
            public void afterTextChanged(Editable s) {
            	mCardNum3.setText("Input card num:" + mHidEdit3.getText().toString() + " " + mPidEdit3.getText().toString());
            }
        });  
		
		mQrcodeImg1 = (ImageView)Add1.findViewById(R.id.m2dcode_img);
		mQrcodeImg2 = (ImageView)Add2.findViewById(R.id.m2dcode_img);
		mQrcodeImg3 = (ImageView)Add3.findViewById(R.id.m2dcode_img);
		mAddName1 = (TextView)Add1.findViewById(R.id.userName);
		mAddName2 = (TextView)Add2.findViewById(R.id.userName);
		mAddName3 = (TextView)Add3.findViewById(R.id.userName);
		mAddId1 = (TextView)Add1.findViewById(R.id.userId);
		mAddId2 = (TextView)Add2.findViewById(R.id.userId);
		mAddId3 = (TextView)Add3.findViewById(R.id.userId);
		mGenerateId1 = (TextView)Add1.findViewById(R.id.generateId);
		mGenerateId2 = (TextView)Add2.findViewById(R.id.generateId);
		mGenerateId3 = (TextView)Add3.findViewById(R.id.generateId);
		mMacId1 = (TextView)Add1.findViewById(R.id.macId);
		mMacId2 = (TextView)Add2.findViewById(R.id.macId);
		mMacId3 = (TextView)Add3.findViewById(R.id.macId);
		mSendLayout1 = (LinearLayout)Add1.findViewById(R.id.send_layout);
		mSendLayout2 = (LinearLayout)Add2.findViewById(R.id.send_layout);
		mSendLayout3 = (LinearLayout)Add3.findViewById(R.id.send_layout);
		mLimitEdit = (EditText)UserInfo.findViewById(R.id.limitEdit);
		mOperateCountText = (TextView)UserInfo.findViewById(R.id.operateCount);
		mNolimitBtn = (RadioButton)UserInfo.findViewById(R.id.nolimitBtn);
		mLimitBtn = (RadioButton)UserInfo.findViewById(R.id.limitBtn);
		mUserInfoImg = (ImageView)UserInfo.findViewById(R.id.m2dcode_img);
		mUserInfoName = (TextView)UserInfo.findViewById(R.id.userName);
		mUserInfoId = (TextView)UserInfo.findViewById(R.id.userId);
		mUserInfoGenerate = (TextView)UserInfo.findViewById(R.id.generateId);
		mUserSendLayout = (LinearLayout)UserInfo.findViewById(R.id.send_layout);
		mRecentProgressBar1 = (ProgressBar)Recent1.findViewById(R.id.progressbar);
		mRecentProgressBar2 = (ProgressBar)Recent2.findViewById(R.id.progressbar);
		mRecentProgressBar3 = (ProgressBar)Recent3.findViewById(R.id.progressbar);
		mProgressBar1 = (ProgressBar)Access1.findViewById(R.id.progressbar);
		mProgressBar2 = (ProgressBar)Access2.findViewById(R.id.progressbar);
		mProgressBar3 = (ProgressBar)Access3.findViewById(R.id.progressbar);
		mAccessListview1 = (ListView)Access1.findViewById(R.id.access_listview1);
		mAccessListview2 = (ListView)Access2.findViewById(R.id.access_listview2);
		mAccessListview3 = (ListView)Access3.findViewById(R.id.access_listview3);
		mRecentListview1 = (ListView)Recent1.findViewById(R.id.access_listview1);
		mRecentListview2 = (ListView)Recent2.findViewById(R.id.access_listview2);
		mRecentListview3 = (ListView)Recent3.findViewById(R.id.access_listview3);
		
		mDoor1Dot1 = (ImageView)Door1.findViewById(R.id.dot1);
		mDoor1Dot2 = (ImageView)Door1.findViewById(R.id.dot2);
		mDoor1Dot3 = (ImageView)Door1.findViewById(R.id.dot3);
		mDoor2Dot1 = (ImageView)Door2.findViewById(R.id.dot1);
		mDoor2Dot2 = (ImageView)Door2.findViewById(R.id.dot2);
		mDoor2Dot3 = (ImageView)Door2.findViewById(R.id.dot3);
		mDoor3Dot1 = (ImageView)Door3.findViewById(R.id.dot1);
		mDoor3Dot2 = (ImageView)Door3.findViewById(R.id.dot2);
		mDoor3Dot3 = (ImageView)Door3.findViewById(R.id.dot3);
		mDoorName1 = (TextView)Door1.findViewById(R.id.gateName);
		mDoorName2 = (TextView)Door2.findViewById(R.id.gateName);
		mDoorName3 = (TextView)Door3.findViewById(R.id.gateName);
		mSettingName1 = (TextView)Setting1.findViewById(R.id.gateName);
		mSettingName2 = (TextView)Setting2.findViewById(R.id.gateName);
		mSettingName3 = (TextView)Setting3.findViewById(R.id.gateName);
		mAccessLayout1 = (RelativeLayout)Setting1.findViewById(R.id.access_layout);
		mAccessLayout2 = (RelativeLayout)Setting2.findViewById(R.id.access_layout);
		mAccessLayout3 = (RelativeLayout)Setting3.findViewById(R.id.access_layout);
		mWelgonLayout1 = (RelativeLayout)Setting1.findViewById(R.id.welgon_layout);
		mWelgonLayout2 = (RelativeLayout)Setting2.findViewById(R.id.welgon_layout);
		mWelgonLayout3 = (RelativeLayout)Setting3.findViewById(R.id.welgon_layout);
		mRecentLayout1 = (RelativeLayout)Setting1.findViewById(R.id.recent_layout);
		mRecentLayout2 = (RelativeLayout)Setting2.findViewById(R.id.recent_layout);
		mRecentLayout3 = (RelativeLayout)Setting3.findViewById(R.id.recent_layout);
		mResetLayout1 = (RelativeLayout)Setting1.findViewById(R.id.reset_layout);
		mResetLayout2 = (RelativeLayout)Setting2.findViewById(R.id.reset_layout);
		mResetLayout3 = (RelativeLayout)Setting3.findViewById(R.id.reset_layout);
		mPulseLayout1 = (RelativeLayout)Setting1.findViewById(R.id.pulse_layout);
		mPulseLayout2 = (RelativeLayout)Setting2.findViewById(R.id.pulse_layout);
		mPulseLayout3 = (RelativeLayout)Setting3.findViewById(R.id.pulse_layout);
		mUserLayout1 = (RelativeLayout)Setting1.findViewById(R.id.userid_layout);
		mUserLayout2 = (RelativeLayout)Setting2.findViewById(R.id.userid_layout);
		mUserLayout3 = (RelativeLayout)Setting3.findViewById(R.id.userid_layout);
		mGateName = (EditText)Bind.findViewById(R.id.gateName);
		mGateId = (EditText)Bind.findViewById(R.id.gateId);
		mManagerLayout = (LinearLayout)Bind.findViewById(R.id.manager_layout);
		mUserLayout = (LinearLayout)Bind.findViewById(R.id.user_layout);
		
		mMasterBtn = (RadioButton)Bind.findViewById(R.id.masterBtn);
		mSlaveBtn = (RadioButton)Bind.findViewById(R.id.slaveBtn);
		mMasterBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The two radios are kept exclusive by hand. BindManager stops re-entry:
				// unchecking the slave radio calls its listener with isChecked false, which does
				// nothing.
				if (isChecked && !BindManager) {
					BindManager = true;
					mSlaveBtn.setChecked(false);
					mManagerLayout.setVisibility(View.VISIBLE);
					mUserLayout.setVisibility(View.GONE);
				}
			}
		});
		
		mSlaveBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && BindManager) {
					BindManager = false;
					mMasterBtn.setChecked(false);
					mManagerLayout.setVisibility(View.GONE);
					mUserLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mNolimitBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same manual exclusion for the limit radios, with isLimit as the guard.
				if (isChecked && isLimit) {
					isLimit = false;
					mLimitBtn.setChecked(false);
				}
			}
			
		});
		
		mLimitBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && !isLimit) {
					isLimit = true;
					mNolimitBtn.setChecked(false);
				}				
			}
			
		});
		
		randomText = (TextView)Bind.findViewById(R.id.randomId);
		
		mSearchDevicesView = (SearchDevicesView)Search.findViewById(R.id.search_device_view);
		mSearchDevicesView.setWillNotDraw(false);
		// Starts the search animation at creation. The overlay holding it is hidden by mHandler
		// message 0 after 30 s.
		mSearchDevicesView.setSearching(true);
		mSearchLayout = (RelativeLayout)Search.findViewById(R.id.search_layout);
		
		mListView = (ListView)Search.findViewById(R.id.listview);	
		
		mItemAdapter = new LightListItemAdapter(this);
		sp = getSharedPreferences("cookie", MODE_PRIVATE);
		
		// Needs every widget bound above and sp set, because it writes to both and publishes the
		// addresses to the service.
		refreshDoor();
		
		//默认第一页为1、2、3路已配对界面
		viewFlipper.setDisplayedChild(TabDoor1Index);
		
		// 3路最近listview
		mRecentItemAdapter1 = new RecentItemAdapter(this);
		mRecentListview1.setAdapter(mRecentItemAdapter1);
		mRecentItemAdapter2 = new RecentItemAdapter(this);
		mRecentListview2.setAdapter(mRecentItemAdapter2);
		mRecentItemAdapter3 = new RecentItemAdapter(this);
		mRecentListview3.setAdapter(mRecentItemAdapter3);
		mRecentItemAdapter1.setIsRecent(true);
		mRecentItemAdapter2.setIsRecent(true);
		mRecentItemAdapter3.setIsRecent(true);
		
		// 3路Access listview
		mAccessItemAdapter1 = new AccessItemAdapter(this);
		mAccessListview1.setAdapter(mAccessItemAdapter1);
		// All three access adapters post row deletions to mAccessHandler, which picks the door by
		// mDoorIndex.
		mAccessItemAdapter1.setHandler(mAccessHandler);
		mAccessItemAdapter2 = new AccessItemAdapter(this);
		mAccessListview2.setAdapter(mAccessItemAdapter2);
		mAccessItemAdapter2.setHandler(mAccessHandler);
		mAccessItemAdapter3 = new AccessItemAdapter(this);
		mAccessListview3.setAdapter(mAccessItemAdapter3);
		mAccessItemAdapter3.setHandler(mAccessHandler);
		mAccessListview1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mDoorNameList1 and mDoorIdList1 directly, so both lists must stay
				// in the same row order as the adapter's rows.
				mUserInfoName.setText(mDoorNameList1.get(position));
				// The full id and the door's address become the user-info state that
				// OnSetLimitClicked and OnSendClicked later use.
				mUserInfoIdValue = mDoorIdList1.get(position);
				mUserInfoAddrValue = mDoorAddr1;
				mUserInfoGenerate.setText(mUserInfoIdValue);
				try {
					mUserInfoImg.setImageBitmap(ImageUtil.CreateTwoDCode(mUserInfoAddrValue + "-" + mUserInfoIdValue, 380, 380));
				} catch (WriterException e) {
					e.printStackTrace();
				}
				
				// A readLimit request goes out only when the stored gate is in the scan list.
				// Otherwise a new scan starts and the controls keep the reset values set below.
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int leIndex = -1;
					String gateAddr1 = sp.getString("addr1", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(gateAddr1)) {
							leIndex = i;
							break;
						}
					}
					if (leIndex >= 0) {
						BluetoothRevThread.readLimit(leIndex, sp.getString("id1", ""), mUserInfoIdValue);
					} else {
						BluetoothRevThread.startSearch();
					}
				} else {
				    BluetoothRevThread.startSearch();
				}
				
				// Reset the limit controls before showing the user info page
                isLimit = false;
                // Replies reach mLightHandler on this same thread. An OP_READ_LIMIT reply can
                // therefore run only after this click returns, overwriting these reset values
                // rather than being erased by them.
                mNolimitBtn.setChecked(true);
                mLimitBtn.setChecked(false);
                mLimitEdit.setText("");
                mOperateCountText.setText("");
				viewFlipper.setDisplayedChild(TabUserInfoIndex);
			}
			
		});
		
		mAccessListview2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same as the door 1 listener, using door 2's lists, address and saved id.
				mUserInfoName.setText(mDoorNameList2.get(position));
				mUserInfoIdValue = mDoorIdList2.get(position);
				mUserInfoAddrValue = mDoorAddr2;
				mUserInfoGenerate.setText(mUserInfoIdValue);
				try {
					mUserInfoImg.setImageBitmap(ImageUtil.CreateTwoDCode(mUserInfoAddrValue + "-" + mUserInfoIdValue, 380, 380));
				} catch (WriterException e) {
					e.printStackTrace();
				}
				
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int leIndex = -1;
					String gateAddr2 = sp.getString("addr2", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(gateAddr2)) {
							leIndex = i;
							break;
						}
					}
					if (leIndex >= 0) {
						BluetoothRevThread.readLimit(leIndex, sp.getString("id2", ""), mUserInfoIdValue);
					} else {
						BluetoothRevThread.startSearch();
					}
				} else {
				    BluetoothRevThread.startSearch();
				}
				
				// Reset the limit controls before showing the user info page
                isLimit = false;
                mNolimitBtn.setChecked(true);
                mLimitBtn.setChecked(false);
                mLimitEdit.setText("");
                mOperateCountText.setText("");
		        viewFlipper.setDisplayedChild(TabUserInfoIndex);
			}
			
		});
		
		mAccessListview3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same as the door 1 listener, using door 3's lists, address and saved id.
				mUserInfoName.setText(mDoorNameList3.get(position));
				mUserInfoIdValue = mDoorIdList3.get(position);
				mUserInfoAddrValue = mDoorAddr3;
				mUserInfoGenerate.setText(mUserInfoIdValue);
				try {
					mUserInfoImg.setImageBitmap(ImageUtil.CreateTwoDCode(mUserInfoAddrValue + "-" + mUserInfoIdValue, 380, 380));
				} catch (WriterException e) {
					e.printStackTrace();
				}
				
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int leIndex = -1;
					String gateAddr3 = sp.getString("addr3", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(gateAddr3)) {
							leIndex = i;
							break;
						}
					}
					if (leIndex >= 0) {
						BluetoothRevThread.readLimit(leIndex, sp.getString("id3", ""), mUserInfoIdValue);
					} else {
						BluetoothRevThread.startSearch();
					}
				} else {
				    BluetoothRevThread.startSearch();
				}
				
				// Reset the limit controls before showing the user info page
                isLimit = false;
                mNolimitBtn.setChecked(true);
                mLimitBtn.setChecked(false);
                mLimitEdit.setText("");
                mOperateCountText.setText("");
		        viewFlipper.setDisplayedChild(TabUserInfoIndex);
			}
			
		});
		
		mListView.setAdapter(mItemAdapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes BluetoothRevThread.mLeMapList, so the search list's rows must
				// correspond one to one with that list. A gate already stored as door 1, 2 or 3
				// cannot be paired a second time.
				if (mDoorAddr1.equals(BluetoothRevThread.mLeMapList.get(position).get("addr")) ||
					mDoorAddr2.equals(BluetoothRevThread.mLeMapList.get(position).get("addr")) ||
					mDoorAddr3.equals(BluetoothRevThread.mLeMapList.get(position).get("addr"))) {
					
					// E.g. tapping a gate already bound as door 2 only shows this toast and leaves
					// the search page open.
					Toast.makeText(HomeActivity.this, "Can not pair same gate!", Toast.LENGTH_SHORT).show();
				} else {
					// Remembers the tapped gate and prefills its address on the bind page. The
					// manager or user mode there stays whatever OnBind*Clicked last set.
					mBindIndex = position;
					mBindAddr = (String) BluetoothRevThread.mLeMapList.get(position).get("addr"); 
					mGateMac1.setText((String) BluetoothRevThread.mLeMapList.get(position).get("addr"));
					viewFlipper.setDisplayedChild(TabBindIndex);
				}
			}
			
		});
		
		// 启动后台服务
		startService(new Intent(this, BluetoothRevThread.class));
		
		// From here on the service posts its replies to mLightHandler.
		BluetoothRevThread.setLightHandler(mLightHandler);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to the superclass, so it never closes the activity by itself; only
		// the dialog's Yes button ends the app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askCloseApplication();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Yes stops the service and turns Bluetooth off only if it was off when the app started. It
	 * then ends the process with System.exit, so no later lifecycle callback runs.
	 */
	public void askCloseApplication() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to exit?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopService(new Intent(HomeActivity.this, BluetoothRevThread.class));
                if (isBleOff) mBluetoothAdapter.disable();
                dialog.dismiss();
                System.exit(0);
            }
        });
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Asks the system to enable Bluetooth only when the adapter is off and
	 * BluetoothRevThread.mTurnoffByUser is set. The flag is cleared first, so declining the system
	 * dialog is not asked again on the next resume.
	 */
	protected void onResume() {
        super.onResume();
        // Ask again to enable Bluetooth if the user turned it off
        if ((mBluetoothAdapter != null) && (!mBluetoothAdapter.isEnabled())) {
            if (BluetoothRevThread.mTurnoffByUser) {
                BluetoothRevThread.mTurnoffByUser = false;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            }
        }
    }
	
	/**
	 * Must run only after sp and every view field are assigned. Fills the widgets from preferences
	 * and publishes auto, enter, leave and the three addresses to BluetoothRevThread. Welgon,
	 * relay, pulse, hid and pid are only shown here, not copied.
	 */
	private void refreshDoor() {
    	// Preferences are read into fields first, then into the widgets, then into the service
    	// statics. An absent key gives the default, e.g. an unset enter1 shows -60.
    	auto1 = sp.getBoolean("auto1", false);
		auto2 = sp.getBoolean("auto2", false);
		auto3 = sp.getBoolean("auto3", false);

		enter1 = sp.getInt("enter1", DefaultEnter);
		enter2 = sp.getInt("enter2", DefaultEnter);
		enter3 = sp.getInt("enter3", DefaultEnter);
		leave1 = sp.getInt("leave1", DefaultLeave);
		leave2 = sp.getInt("leave2", DefaultLeave);
		leave3 = sp.getInt("leave3", DefaultLeave);
		
		// Welgon and relay default to on and pulse to 3 for a door whose settings were never
		// saved.
		enable1 = sp.getBoolean("welgon1", true);
		enable2 = sp.getBoolean("welgon2", true);
		enable3 = sp.getBoolean("welgon3", true);
		relay1 = sp.getBoolean("relay1", true);
		relay2 = sp.getBoolean("relay2", true);
		relay3 = sp.getBoolean("relay3", true);
		pulse1 = (short)sp.getInt("pulse1", 3);
		pulse2 = (short)sp.getInt("pulse2", 3);
		pulse3 = (short)sp.getInt("pulse3", 3);
		hid1 = (short)sp.getInt("hid1", 0);
		hid2 = (short)sp.getInt("hid2", 0);
		hid3 = (short)sp.getInt("hid3", 0);
		pid1 = sp.getInt("pid1", 0);
		pid2 = sp.getInt("pid2", 0);
		pid3 = sp.getInt("pid3", 0);
		
		if(enable1) {
			mWelgonEnable1.setChecked(true);
		} else {
			mWelgonEnable1.setChecked(false);
		}
		
		if(relay1) {
			mRelayEnable1.setChecked(true);
		} else {
			mRelayEnable1.setChecked(false);
		}
		
		mPidEdit1.setText(String.valueOf(pid1));
		mHidEdit1.setText(String.valueOf(hid1));
		mCardNum1.setText("Input card num:" + 
		String.valueOf(hid1) + " " + String.valueOf(pid1));
		mPulseEdit1.setText(String.valueOf(pulse1));
		
		if(enable2) {
			mWelgonEnable2.setChecked(true);
		} else {
			mWelgonEnable2.setChecked(false);
		}
		
		if(relay2) {
			mRelayEnable2.setChecked(true);
		} else {
			mRelayEnable2.setChecked(false);
		}
		mPidEdit2.setText(String.valueOf(pid2));
		mHidEdit2.setText(String.valueOf(hid2));
		mPulseEdit2.setText(String.valueOf(pulse2));
		mCardNum2.setText("Input card num:" + 
		String.valueOf(hid2) + " " + String.valueOf(pid2));
		
		if(enable3) {
			mWelgonEnable3.setChecked(true);
		} else {
			mWelgonEnable3.setChecked(false);
		}
		
		if(relay3) {
			mRelayEnable3.setChecked(true);
		} else {
			mRelayEnable3.setChecked(false);
		}
		mPidEdit3.setText(String.valueOf(pid3));
		mHidEdit3.setText(String.valueOf(hid3));
		mPulseEdit3.setText(String.valueOf(pulse3));
		mCardNum3.setText("Input card num:" + 
		String.valueOf(hid3) + " " + String.valueOf(pid3));
		
		// The service sees only these statics, so a threshold change takes effect on the next
		// refreshDoor or OnAutoDone*Clicked.
		BluetoothRevThread.auto1 = auto1;
		BluetoothRevThread.auto2 = auto2;
		BluetoothRevThread.auto3 = auto3;
		BluetoothRevThread.enter1 = enter1;
		BluetoothRevThread.enter2 = enter2;
		BluetoothRevThread.enter3 = enter3;
		BluetoothRevThread.leave1 = leave1;
		BluetoothRevThread.leave2 = leave2;
		BluetoothRevThread.leave3 = leave3;
		
		if(auto1) {
			mAutoEnable1.setChecked(true);
		} else {
			mAutoEnable1.setChecked(false);
		}
		
		if(auto2) {
			mAutoEnable2.setChecked(true);
		} else {
			mAutoEnable2.setChecked(false);
		}

		if(auto3) {
			mAutoEnable3.setChecked(true);
		} else {
			mAutoEnable3.setChecked(false);
		}
		
		mEnterEdit1.setText(String.valueOf(enter1));
		mEnterEdit2.setText(String.valueOf(enter2));
		mEnterEdit3.setText(String.valueOf(enter3));
		mLeaveEdit1.setText(String.valueOf(leave1));
		mLeaveEdit2.setText(String.valueOf(leave2));
		mLeaveEdit3.setText(String.valueOf(leave3));
		
		// Addresses are read here, after the other fields, and drive the name and button states
		// below.
		mDoorAddr1 = sp.getString("addr1", "");
		mDoorAddr2 = sp.getString("addr2", "");
		mDoorAddr3 = sp.getString("addr3", "");
		
		BluetoothRevThread.mDoorAddr1 = mDoorAddr1;
		BluetoothRevThread.mDoorAddr2 = mDoorAddr2;
		BluetoothRevThread.mDoorAddr3 = mDoorAddr3;
		
		Log.d("agui", "addr3:" + mDoorAddr3);
		Log.d("agui", "name3:" + sp.getString("name3", UNBIND));
		
		// An empty address means the slot is unbound. The open button gets the disabled-looking
		// drawable and the name views show UNBIND.
		if(mDoorAddr1.equals("")) {
			mOpenBtn1.setBackgroundResource(R.drawable.open_btn_d);
			mDoorName1.setText(UNBIND);
			mSettingName1.setText(UNBIND);
			mNameEdit1.setText(UNBIND);
		} else {
			mOpenBtn1.setBackgroundResource(R.drawable.open_btn);
			// The door page shows gatename1, while the setting and name pages show name1. Pairing
			// and renaming set both, but OP_FOUND updates only gatename1.
			mDoorName1.setText(sp.getString("gatename1", ""));
			mSettingName1.setText(sp.getString("name1", ""));
			mNameEdit1.setText(sp.getString("name1", ""));
		}
		
		if(mDoorAddr2.equals("")) {
			mOpenBtn2.setBackgroundResource(R.drawable.open_btn_d);
			mDoorName2.setText(UNBIND);
			mSettingName2.setText(UNBIND);
			mNameEdit2.setText(UNBIND);
		} else {
			mOpenBtn2.setBackgroundResource(R.drawable.open_btn);
			mDoorName2.setText(sp.getString("gatename2", ""));
			mSettingName2.setText(sp.getString("name2", ""));
			mNameEdit2.setText(sp.getString("name2", ""));
		}
		
		if(mDoorAddr3.equals("")) {
			mOpenBtn3.setBackgroundResource(R.drawable.open_btn_d);
			mDoorName3.setText(UNBIND);
			mSettingName3.setText(UNBIND);
			mNameEdit3.setText(UNBIND);
		} else {
			mOpenBtn3.setBackgroundResource(R.drawable.open_btn);
			mDoorName3.setText(sp.getString("gatename3", ""));
			mSettingName3.setText(sp.getString("name3", ""));
			mNameEdit3.setText(sp.getString("name3", ""));
		}
		
		// Random values show 0 when never set. After a door is deleted they show -1, the value
		// OnDel*Clicked writes.
		mRandomID1.setText(String.valueOf(sp.getInt("random1", 0)));
		mRandomID2.setText(String.valueOf(sp.getInt("random2", 0)));
		mRandomID3.setText(String.valueOf(sp.getInt("random3", 0)));
		mUserID1.setText(sp.getString("id1", ""));
		mUserID2.setText(sp.getString("id2", ""));
		mUserID3.setText(sp.getString("id3", ""));
		
		// Screen type is fixed at three doors
		switch(3) {
		case 3:
			// Shows all nine page-indicator dots, three on each door page.
			mDoor1Dot1.setVisibility(View.VISIBLE);
			mDoor1Dot2.setVisibility(View.VISIBLE);
			mDoor1Dot3.setVisibility(View.VISIBLE);
	        mDoor2Dot1.setVisibility(View.VISIBLE);
	        mDoor2Dot2.setVisibility(View.VISIBLE);
	        mDoor2Dot3.setVisibility(View.VISIBLE);
	        mDoor3Dot1.setVisibility(View.VISIBLE);
	        mDoor3Dot2.setVisibility(View.VISIBLE);
	        mDoor3Dot3.setVisibility(View.VISIBLE);
			break;
		case 1:
	        mDoor1Dot1.setVisibility(View.GONE);
	        mDoor1Dot2.setVisibility(View.GONE);
	        mDoor1Dot3.setVisibility(View.GONE);
	        mDoor2Dot1.setVisibility(View.GONE);
	        mDoor2Dot2.setVisibility(View.GONE);
	        mDoor2Dot3.setVisibility(View.GONE);
	        mDoor3Dot1.setVisibility(View.GONE);
	        mDoor3Dot2.setVisibility(View.GONE);
	        mDoor3Dot3.setVisibility(View.GONE);
	        break;
		case 2:
	        mDoor1Dot1.setVisibility(View.VISIBLE);
	        mDoor1Dot2.setVisibility(View.VISIBLE);
	        mDoor1Dot3.setVisibility(View.GONE);
	        mDoor2Dot1.setVisibility(View.VISIBLE);
	        mDoor2Dot2.setVisibility(View.VISIBLE);
	        mDoor2Dot3.setVisibility(View.GONE);
	        mDoor3Dot1.setVisibility(View.GONE);
	        mDoor3Dot2.setVisibility(View.GONE);
	        mDoor3Dot3.setVisibility(View.GONE);
	        break;
		}
    }
	
	public void OnBackgroundClicked(View v) {
		viewFlipper.setDisplayedChild(TabBackgroundIndex);
	}
	
	/**
	 * Marks picture index as the one selected and makes it the background of the main layout.
	 */
	private void setBackgroundPicture(int index) {
		// Exactly one flag ends up true; e.g. index 2 gives false, false, true, false. The adapter
		// redraws from these flags.
		for (int i = 0; i < bg_selections.length; i++) {
			bg_selections[i] = (i == index);
		}
		mPicAdapter.notifyDataSetChanged();
		// index must be 0 to 3, the range of bg_resIds.
		findViewById(R.id.background).setBackgroundResource(bg_resIds[index]);
	}
	
	public void OnBuyClicked(View v) {
		Intent intent = new Intent(); 
		// Hands a fixed web page to whichever app handles ACTION_VIEW for it.
		intent.setAction("android.intent.action.VIEW"); 
		Uri content_url = Uri.parse("http://www.vendor.example"); 
		intent.setData(content_url); 
		startActivity(intent); 
	}
	
	public void OnEmailClicked(View v) {
		// Plain-text send with the support recipient prefilled; the chooser lets the user pick a
		// mail app.
		Intent emailIntent =new Intent(android.content.Intent.ACTION_SEND);  
	    emailIntent.setType("text/plain");  
	    String[] emailReceiver =new String[]{"support@vendor.example"};  
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReceiver);  
	    startActivity(Intent.createChooser(emailIntent, "FEEDBACK")); 
	}
	
	
	public void OnAboutClicked(View v) {
	}
	
	public void OnSettingBackClicked(View v) {
        viewFlipper.setDisplayedChild(TabSettingIndex);
	}
	
	public void OnResearchClicked(View v) {
		// Unlike OnSearchClicked, a pending message 0 is removed before posting. Each tap
		// therefore restarts the 30-second countdown instead of letting an earlier timeout hide
		// the overlay.
		mSearchLayout.setVisibility(View.VISIBLE);
		BluetoothRevThread.startSearch();
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 30 * 1000);
	}
	
	public void OnNameDone1Clicked(View v) {
		String nameStr = mNameEdit1.getText().toString();
		if("".equals(nameStr)) {
			Toast.makeText(this, "Please enter the name", Toast.LENGTH_SHORT).show();
		} else {
			// The 18-byte limit counts encoded bytes in the default charset, UTF-8 on Android.
			// E.g. six three-byte characters make 18 and pass, while seven make 21 and are
			// refused.
			if(nameStr.getBytes().length > 18) {
				Toast.makeText(this, "Name must less than 18 bytes", Toast.LENGTH_SHORT).show();
			} else {
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int index = -1;
					String addr = sp.getString("addr1", "");
					// Finds the first scan entry with the stored address. The request below needs
					// that position, not the address.
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						// Saves the name locally and renames the scan entry before the gate
						// answers. A failed OP_NAME reply only shows a toast and leaves these
						// changes in place.
						sp.edit().putString("gatename1", nameStr).putString("name1", nameStr).commit();
						mDoorName1.setText(nameStr);
						mSettingName1.setText(nameStr);
						BluetoothRevThread.mLeMapList.get(index).put("name", nameStr);
						mItemAdapter.refresh();
						progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
						BluetoothRevThread.setGateName(index, sp.getString("id1", ""), nameStr);
					} else {
						// The gate is not in the current scan list, so a new scan starts. The user
						// must tap again once the gate appears.
						Toast.makeText(this, "Can not find door!", Toast.LENGTH_SHORT).show();
            			BluetoothRevThread.startSearch();
					}
				} else {
					Toast.makeText(this, "Can not find door!", Toast.LENGTH_SHORT).show();
        			BluetoothRevThread.startSearch();
				}
			}
		}
	}
	
	/**
	 * Same as OnNameDone1Clicked, with door 2's name field, address and id.
	 */
	public void OnNameDone2Clicked(View v) {
		String nameStr = mNameEdit2.getText().toString();
		if("".equals(nameStr)) {
			Toast.makeText(this, "Please enter the name", Toast.LENGTH_SHORT).show();
		} else {
			if(nameStr.getBytes().length > 18) {
				Toast.makeText(this, "Name must less than 18 bytes", Toast.LENGTH_SHORT).show();
			} else {
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int index = -1;
					String addr = sp.getString("addr2", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						sp.edit().putString("gatename2", nameStr).putString("name2", nameStr).commit();
						mDoorName2.setText(nameStr);
						mSettingName2.setText(nameStr);
						BluetoothRevThread.mLeMapList.get(index).put("name", nameStr);
						mItemAdapter.refresh();
						progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
						BluetoothRevThread.setGateName(index, sp.getString("id2", ""), nameStr);
					} else {
						Toast.makeText(this, "Can not find door!", Toast.LENGTH_SHORT).show();
            			BluetoothRevThread.startSearch();
					}
				} else {
					Toast.makeText(this, "Can not find door!", Toast.LENGTH_SHORT).show();
        			BluetoothRevThread.startSearch();
				}
			}
		}
	}
	
	/**
	 * Same as OnNameDone1Clicked, with door 3's name field, address and id.
	 */
	public void OnNameDone3Clicked(View v) {
		String nameStr = mNameEdit3.getText().toString();
		if("".equals(nameStr)) {
			Toast.makeText(this, "Please enter the name", Toast.LENGTH_SHORT).show();
		} else {
			if(nameStr.getBytes().length > 18) {
				Toast.makeText(this, "Name must less than 18 bytes", Toast.LENGTH_SHORT).show();
			} else {
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int index = -1;
					String addr = sp.getString("addr3", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						sp.edit().putString("gatename3", nameStr).putString("name3", nameStr).commit();
						mDoorName3.setText(nameStr);
						mSettingName3.setText(nameStr);
						BluetoothRevThread.mLeMapList.get(index).put("name", nameStr);
						mItemAdapter.refresh();
						progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
						BluetoothRevThread.setGateName(index, sp.getString("id3", ""), nameStr);
					} else {
						Toast.makeText(this, "Can not find door!", Toast.LENGTH_SHORT).show();
            			BluetoothRevThread.startSearch();
					}
				} else {
					Toast.makeText(this, "Can not find door!", Toast.LENGTH_SHORT).show();
        			BluetoothRevThread.startSearch();
				}
			}
		}
	}

	//主控界面

	//绑定某一个列表中的门锁记录到本地
	public void OnBind1Clicked(View view){
		// An empty slot opens the bind page in user registration mode with all fields blank.
		if(mDoorAddr1.equals("")){
			// BindManager is set before setChecked, so the radio listeners see a matching state
			// and do nothing.
			BindManager=false;
			
			mSlaveBtn.setChecked(true);
			mMasterBtn.setChecked(false);
			
			mManagerLayout.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.VISIBLE);
			
			mGateName.setText("");
			mGateMac1.setText("");
			mGateId.setText("");
			mGateMac2.setText("");
		}else{
			// Unlike the setting and name handlers, an absent ismanager1 counts as manager here.
			if(sp.getBoolean("ismanager1", true)){
				BindManager=true;
				
				mMasterBtn.setChecked(true);
				mSlaveBtn.setChecked(false);
				
				mManagerLayout.setVisibility(View.VISIBLE);
				mUserLayout.setVisibility(View.GONE);
				
				mGateName.setText(sp.getString("gatename1", ""));
				mGateMac1.setText(sp.getString("addr1", ""));
				mGateId.setText("");
				mGateMac2.setText("");			
			}
			else{
				BindManager=false;
				
				mSlaveBtn.setChecked(true);
				mMasterBtn.setChecked(false);
				
				mManagerLayout.setVisibility(View.GONE);
				mUserLayout.setVisibility(View.VISIBLE);
				
				// Prefills the registration text as address, dash and id. A 17-character address
				// and a 12-character id make 30 bytes, the length OnBindDoneClicked requires.
				mGateId.setText(sp.getString("addr1", "")+"-"+sp.getString("id1", ""));
				mGateName.setText("");
				mGateMac1.setText("");		
			}
		}
		// mDoorIndex decides which slot the bind page fills, so it must be set before the page can
		// be submitted.
		mDoorIndex=1;
		viewFlipper.setDisplayedChild(TabBindIndex);
	}
	
	/**
	 * Same as OnBind1Clicked, for slot 2.
	 */
	public void OnBind2Clicked(View view){
		if(mDoorAddr2.equals("")){
			BindManager=false;
			
			mSlaveBtn.setChecked(true);
			mMasterBtn.setChecked(false);
			
			mManagerLayout.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.VISIBLE);
			
			mGateName.setText("");
			mGateMac1.setText("");
			mGateId.setText("");
			mGateMac2.setText("");
		}else{
			if(sp.getBoolean("ismanager2", true)){
				BindManager=true;
				
				mMasterBtn.setChecked(true);
				mSlaveBtn.setChecked(false);
				
				mManagerLayout.setVisibility(View.VISIBLE);
				mUserLayout.setVisibility(View.GONE);
				
				mGateName.setText(sp.getString("gatename2", ""));
				mGateMac1.setText(sp.getString("addr2", ""));
				mGateId.setText("");
				mGateMac2.setText("");			
			}
			else{
				BindManager=false;
				
				mSlaveBtn.setChecked(true);
				mMasterBtn.setChecked(false);
				
				mManagerLayout.setVisibility(View.GONE);
				mUserLayout.setVisibility(View.VISIBLE);
				
				mGateId.setText(sp.getString("addr2", "")+"-"+sp.getString("id2", ""));
				mGateName.setText("");
				mGateMac1.setText("");		
			}
		}
		mDoorIndex=2;
		viewFlipper.setDisplayedChild(TabBindIndex);
	}
	
	/**
	 * Same as OnBind1Clicked, for slot 3.
	 */
	public void OnBind3Clicked(View view){
		if(mDoorAddr3.equals("")){
			BindManager=false;
			
			mSlaveBtn.setChecked(true);
			mMasterBtn.setChecked(false);
			
			mManagerLayout.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.VISIBLE);
			
			mGateName.setText("");
			mGateMac1.setText("");
			mGateId.setText("");
			mGateMac2.setText("");
		}else{
			if(sp.getBoolean("ismanager3", true)){
				BindManager=true;
				
				mMasterBtn.setChecked(true);
				mSlaveBtn.setChecked(false);
				
				mManagerLayout.setVisibility(View.VISIBLE);
				mUserLayout.setVisibility(View.GONE);
				
				mGateName.setText(sp.getString("gatename3", ""));
				mGateMac1.setText(sp.getString("addr3", ""));
				mGateId.setText("");
				mGateMac2.setText("");			
			}
			else{
				BindManager=false;
				
				mSlaveBtn.setChecked(true);
				mMasterBtn.setChecked(false);
				
				mManagerLayout.setVisibility(View.GONE);
				mUserLayout.setVisibility(View.VISIBLE);
				
				mGateId.setText(sp.getString("addr3", "")+"-"+sp.getString("id3", ""));
				mGateName.setText("");
				mGateMac1.setText("");		
			}
		}
		
		mDoorIndex=3;
		viewFlipper.setDisplayedChild(TabBindIndex);
	}

	//搜索蓝牙门锁，30秒后发送消息
	public void OnSearchClicked(View view){
		// Shows the search overlay and starts a scan. Message 0 hides the overlay 30 s later,
		// while found gates keep appearing in the list through OP_FOUND.
		mSearchLayout.setVisibility(View.VISIBLE);
		BluetoothRevThread.startSearch();
		mHandler.sendEmptyMessageDelayed(0, 30*1000);
		viewFlipper.setDisplayedChild(TabSearchIndex);
	}
	//绑定界面，扫二维码绑定门锁
	public void OnScanClicked(View view){
		// Request code 1 is the one onActivityResult handles.
		Intent intent = new Intent();  
		intent.setClass(HomeActivity.this, MipcaActivityCapture.class);  
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		 startActivityForResult(intent, 1);  
	}
	/**
	 * Only request 1 with RESULT_OK is used. A non-empty "result" extra becomes the registration
	 * text, which OnBindDoneClicked then checks for 30 bytes.
	 */
	@Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
        super.onActivityResult(requestCode, resultCode, data);    
        switch (requestCode) {    
            case 1:
                if (resultCode == RESULT_OK) {     
                    Bundle bundle = data.getExtras();    
                    String scanResult = bundle.getString("result");   
                    Log.e("agui", "content:"+scanResult);
                    if(scanResult!=null&&!scanResult.equals("")){//二维码内容
                    	mGateId.setText(scanResult);
                    }
                }     
                break;     
            default:    
                break;     
        }   
    }  
	
	public void OnInfoClicked(View view){
		viewFlipper.setDisplayedChild(TabSettingIndex);
	}
	
	public void OnInfoBackClicked(View view){
		// Returns to the focused door page. An mDoorIndex outside 1 to 3 falls back to the home
		// page.
		switch(mDoorIndex){
		case 1:
			viewFlipper.setDisplayedChild(TabDoor1Index);
			break;
		case 2:
			viewFlipper.setDisplayedChild(TabDoor2Index);
			break;
		case 3:
			viewFlipper.setDisplayedChild(TabDoor3Index);
			break;
		default:
			viewFlipper.setDisplayedChild(TabHomeIndex);
			break;
		}	
	}
	
	//管理员还是用户操作界面定制
	public void OnSetting1Clicked(View view){
		// An absent flag counts as user here, so the manager sections are hidden and only the user
		// id row shows.
		if(sp.getBoolean("ismanager1", false)){
			mAccessLayout1.setVisibility(View.VISIBLE);
			mRecentLayout1.setVisibility(View.VISIBLE);
			mWelgonLayout1.setVisibility(View.VISIBLE);
			mPulseLayout1.setVisibility(View.VISIBLE);
			mResetLayout1.setVisibility(View.VISIBLE);
			mUserLayout1.setVisibility(View.GONE);
		}else{
			mAccessLayout1.setVisibility(View.GONE);
			mRecentLayout1.setVisibility(View.GONE);
			mWelgonLayout1.setVisibility(View.GONE);
			mPulseLayout1.setVisibility(View.GONE);					
			mResetLayout1.setVisibility(View.GONE);
			mUserLayout1.setVisibility(View.VISIBLE);
		}
		viewFlipper.setDisplayedChild(TabSetting1Index);
	}
	
	public void OnSetting2Clicked(View view){
		// Same manager check as door 1; an absent flag counts as user.
		if(sp.getBoolean("ismanager2", false)){
			mAccessLayout2.setVisibility(View.VISIBLE);
			mRecentLayout2.setVisibility(View.VISIBLE);
			mWelgonLayout2.setVisibility(View.VISIBLE);
			mPulseLayout2.setVisibility(View.VISIBLE);
			mResetLayout2.setVisibility(View.VISIBLE);
			mUserLayout2.setVisibility(View.GONE);
		}else{
			mAccessLayout2.setVisibility(View.GONE);
			mRecentLayout2.setVisibility(View.GONE);
			mWelgonLayout2.setVisibility(View.GONE);
			mPulseLayout2.setVisibility(View.GONE);					
			mResetLayout2.setVisibility(View.GONE);
			mUserLayout2.setVisibility(View.VISIBLE);
		}
		viewFlipper.setDisplayedChild(TabSetting2Index);
	}
	
	public void OnSetting3Clicked(View view){
		// Same manager check for door 3.
		if(sp.getBoolean("ismanager3", false)){
			mAccessLayout3.setVisibility(View.VISIBLE);
			mRecentLayout3.setVisibility(View.VISIBLE);
			mWelgonLayout3.setVisibility(View.VISIBLE);
			mPulseLayout3.setVisibility(View.VISIBLE);
			mResetLayout3.setVisibility(View.VISIBLE);
			mUserLayout3.setVisibility(View.GONE);
		}else{
			mAccessLayout3.setVisibility(View.GONE);
			mRecentLayout3.setVisibility(View.GONE);
			mWelgonLayout3.setVisibility(View.GONE);
			mPulseLayout3.setVisibility(View.GONE);					
			mResetLayout3.setVisibility(View.GONE);
			mUserLayout3.setVisibility(View.VISIBLE);
		}
		viewFlipper.setDisplayedChild(TabSetting3Index);
	}
	
	public void OnAuto1Clicked(View view){
		// showRssi1 is set whether or not the gate is found; OnAutoBack1Clicked clears it.
		BluetoothRevThread.showRssi1=true;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr1", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				// Every entry must hold an "addr". The first match wins, so a
				// duplicate address later in the list is never used.
				if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
					index=i;
					break;
				}
			}
			if(index>=0){
				// The random preference is masked to its low byte. E.g. a stored 300 sends 44, and
				// the -1 written on delete sends 0xFF.
				BluetoothRevThread.readRssi(index,sp.getString("id1", ""),sp.getBoolean("ismanager1", false),(byte)(sp.getInt("random1", 0)&0xff));
				
			}
		}	
		// The auto page opens even when no request was sent; it then shows the last reading, if
		// any.
		viewFlipper.setDisplayedChild(TabAuto1Index);
	}
	
	public void OnAuto2Clicked(View view){
		// Same as OnAuto1Clicked, for door 2's flag, address, id and random value.
		BluetoothRevThread.showRssi2=true;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr2", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
					index=i;
					break;
				}
			}
			if(index>=0){
				BluetoothRevThread.readRssi(index,sp.getString("id2", ""),sp.getBoolean("ismanager2", false),(byte)(sp.getInt("random2", 0)&0xff));
				
			}
		}		
		
		
		viewFlipper.setDisplayedChild(TabAuto2Index);
	}
	
	public void OnAuto3Clicked(View view){
		// Same as OnAuto1Clicked, for door 3.
		BluetoothRevThread.showRssi3=true;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr3", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
					index=i;
					break;
				}
			}
			if(index>=0){
				BluetoothRevThread.readRssi(index,sp.getString("id3", ""),sp.getBoolean("ismanager3", false),(byte)(sp.getInt("random3", 0)&0xff));
				
			}
		}		
		
		viewFlipper.setDisplayedChild(TabAuto3Index);
	}
	
	public void OnAutoBack1Clicked(View view){
		BluetoothRevThread.showRssi1=false;
		// Clears the show flag and the service's current command before looking up the gate.
		BluetoothRevThread.mCurrentCommand=0;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr1", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
					index=i;
					break;
				}
			}
			if(index>=0){
				// Disconnects only when the entry holds a gatt and its login value is true.
				// Otherwise the page just closes.
				if(BluetoothRevThread.mLeMapList.get(index).get("gatt")!=null&&((Boolean)BluetoothRevThread.mLeMapList.get(index).get("login")))
				{
					BluetoothGatt gatt=(BluetoothGatt)BluetoothRevThread.mLeMapList.get(index).get("gatt");
					gatt.disconnect();
				}
			}
		}
		
		viewFlipper.setDisplayedChild(TabSetting1Index);
	}
	
	public void OnAutoBack2Clicked(View view){
		// Same as OnAutoBack1Clicked, for door 2.
		BluetoothRevThread.showRssi2=false;
		BluetoothRevThread.mCurrentCommand=0;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr2", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
					index=i;
					break;
				}
			}
			if(index>=0){
				if(BluetoothRevThread.mLeMapList.get(index).get("gatt")!=null&&((Boolean)BluetoothRevThread.mLeMapList.get(index).get("login")))
				{
					BluetoothGatt gatt=(BluetoothGatt)BluetoothRevThread.mLeMapList.get(index).get("gatt");
					gatt.disconnect();
				}
			}
		}
		
		viewFlipper.setDisplayedChild(TabSetting2Index);
	}
	
	public void OnAutoBack3Clicked(View view){
		// Same as OnAutoBack1Clicked, for door 3.
		BluetoothRevThread.showRssi3=false;
		BluetoothRevThread.mCurrentCommand=0;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr3", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
					index=i;
					break;
				}
			}
			if(index>=0){
				if(BluetoothRevThread.mLeMapList.get(index).get("gatt")!=null&&((Boolean)BluetoothRevThread.mLeMapList.get(index).get("login")))
				{
					BluetoothGatt gatt=(BluetoothGatt)BluetoothRevThread.mLeMapList.get(index).get("gatt");
					gatt.disconnect();
				}
			}
		}
		
		viewFlipper.setDisplayedChild(TabSetting3Index);
	}
	public void OnName1Clicked(View view){
		// Renaming is offered to managers only. For a user, or when the flag is absent, the tap
		// does nothing.
		if(sp.getBoolean("ismanager1", false)){
			viewFlipper.setDisplayedChild(TabName1Index);
		}
	}
	
	public void OnName2Clicked(View view){
		if(sp.getBoolean("ismanager2", false)){
			viewFlipper.setDisplayedChild(TabName2Index);
		}
	}
	
	public void OnName3Clicked(View view){
		if(sp.getBoolean("ismanager3", false)){
			viewFlipper.setDisplayedChild(TabName3Index);
		}
	}
	
	/**
	 * Saves thresholds derived from the live reading. The checkbox decides only auto1, and both
	 * thresholds are saved either way.
	 */
	public void OnAutoDone1Clicked(View view){
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr1", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
					index=i;
					break;
				}
			}
			if(index<0){
				Toast.makeText(HomeActivity.this, "Can not find door!",Toast.LENGTH_SHORT).show();
				BluetoothRevThread.startSearch();
				return;
			}
			
			// 0 means no OP_RSSI reading has arrived yet. Saving is refused rather than storing 0
			// as a threshold.
			if(currssi1==0){
				Toast.makeText(HomeActivity.this, "searching signal,please wait..",Toast.LENGTH_SHORT).show();
				return;
			}
			
			//以当前信号强度作为进入阈值，离开阈值低20，最低-99
			int enter=currssi1;
			int leave=-99;
			// E.g. a reading of -55 gives enter -55 and leave -75. A reading of -85, and also
			// exactly -80, gives leave -99 because the test is strict.
			if(enter>-80){
				leave=enter-20;
			}
			
			if(mAutoEnable1.isChecked()){
				auto1=true;
				sp.edit().putBoolean("auto1", true).commit();
			}else{
				auto1=false;
				sp.edit().putBoolean("auto1", false).commit();
			}
			sp.edit().putInt("enter1", enter).commit();
			sp.edit().putInt("leave1", leave).commit();	
			
			enter1=enter;
			leave1=leave;
			
			// Copied straight to the service, so the new thresholds apply without a refreshDoor.
			BluetoothRevThread.auto1=auto1;
			BluetoothRevThread.enter1=enter1;
			BluetoothRevThread.leave1=leave1;
			Toast.makeText(HomeActivity.this, "Save Success!", Toast.LENGTH_SHORT).show();
	
			return;
		}
		Toast.makeText(HomeActivity.this, "Can not find door!",Toast.LENGTH_SHORT).show();
		BluetoothRevThread.startSearch();		
	}

	public void OnAutoDone2Clicked(View v){
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr2", "");
    		// pos becomes the index of the first entry whose "addr" equals the address saved for
    		// this door. Every entry must hold an "addr", or equals throws.
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        // Same guard as door 1: without a reading nothing is saved.
	        if(currssi2 == 0){
	    	    Toast.makeText(HomeActivity.this, "searching signal,please wait..", Toast.LENGTH_SHORT).show();
	    	    return;	        	
	        }
	        // The checkbox sets only auto2. E.g. a reading of -60 saves enter -60 and leave -80
	        // whether it is checked or not.
	        boolean auto = mAutoEnable2.isChecked();
	        int enter = currssi2;
	        int leave;
	        // leave threshold sits 20 below the current signal, floored at -99
	        if(currssi2 > -80) leave = currssi2-20;
	        else leave = -99;
	        if(auto){
	        	auto2 = true;
	    	    sp.edit().putBoolean("auto2", true).commit();
	        } 
	        else{
	        	auto2 = false;
	    	    sp.edit().putBoolean("auto2", false).commit();	        	
	        }
	        sp.edit().putInt("enter2", enter).commit();
	        sp.edit().putInt("leave2", leave).commit();
	        enter2 = enter;
	        leave2 = leave;
	        BluetoothRevThread.auto2 = auto2;
	        BluetoothRevThread.enter2 = enter2;
	        BluetoothRevThread.leave2 = leave2;
	        Toast.makeText(HomeActivity.this, "Save Success!", Toast.LENGTH_SHORT).show();
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}		
	}
	public void OnAutoDone3Clicked(View v){
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr3", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        // Same guard for door 3.
	        if(currssi3 == 0){
	    	    Toast.makeText(HomeActivity.this, "searching signal,please wait..", Toast.LENGTH_SHORT).show();
	    	    return;	        	
	        }
	        boolean auto = mAutoEnable3.isChecked();
	        int enter = currssi3;
	        int leave;
	        // E.g. a reading of -70 gives leave -90, while -90 gives -99.
	        if(currssi3 > -80) leave = currssi3-20;
	        else leave = -99;
	        if(auto){
	        	auto3 = true;
	    	    sp.edit().putBoolean("auto3", true).commit();
	        } 
	        else{
	        	auto3 = false;
	    	    sp.edit().putBoolean("auto3", false).commit();	        	
	        }
	        sp.edit().putInt("enter3", enter).commit();
	        sp.edit().putInt("leave3", leave).commit();
	        enter3 = enter;
	        leave3 = leave;
	        BluetoothRevThread.auto3 = auto3;
	        BluetoothRevThread.enter3 = enter3;
	        BluetoothRevThread.leave3 = leave3;
	        Toast.makeText(HomeActivity.this, "Save Success!", Toast.LENGTH_SHORT).show();
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}		
	}	
	public void OnWelgonBack1Clicked(View v){
		viewFlipper.setDisplayedChild(TabSetting1Index);
	}	
	public void OnWelgonBack2Clicked(View v){
		viewFlipper.setDisplayedChild(TabSetting2Index);
	}	
	public void OnWelgonBack3Clicked(View v){
		viewFlipper.setDisplayedChild(TabSetting3Index);
	}	
	/**
	 * Sends one keypad code to door 1. mode is always 0 from the grid and multi is the key code.
	 * If no scan entry has the stored address, a scan starts and the key is dropped.
	 */
	private void sendDoor1Key(byte mode, byte multi){
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr1", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	    	BluetoothRevThread.sendKey(pos, sp.getString("id1", ""), mode, multi); 
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}
	}
	/**
	 * Door 2 version of sendDoor1Key, using door 2's address and id.
	 */
	private void sendDoor2Key(byte mode, byte multi) {
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr2", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	    	BluetoothRevThread.sendKey(pos, sp.getString("id2", ""), mode, multi);
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}
	}
	/**
	 * Door 3 version of sendDoor1Key, using door 3's address and id.
	 */
	private void sendDoor3Key(byte mode, byte multi) {
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr3", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	    	BluetoothRevThread.sendKey(pos, sp.getString("id3", ""), mode, multi);
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}
	}	
	public void OnWelgonDone1Clicked(View v){
		boolean enable = mWelgonEnable1.isChecked();
		boolean relay = mRelayEnable1.isChecked();
		// Starts from the stored pid and hid, so with welgon off the previous values are sent
		// unchanged and the edits are not checked.
		int pid = pid1;
		short hid = hid1;
		if(enable){
			String spid = mPidEdit1.getText().toString();
			if(spid.equals("")){
				Toast.makeText(HomeActivity.this, "Please enter pid", Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				// Any parse failure, such as letters, shows the correct-pid toast and sends
				// nothing.
				pid = Integer.parseInt(spid);
			}catch(Exception e){
				Toast.makeText(HomeActivity.this, "Please enter correct pid", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the upper bound is tested: pid must be at most 65535.
			if(pid > 65535){
				Toast.makeText(HomeActivity.this, "Please enter correct pid", Toast.LENGTH_SHORT).show();
				return;				
			}
			String shid = mHidEdit1.getText().toString();
			if(shid.equals("")){
				Toast.makeText(HomeActivity.this, "Please enter hid", Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				// hid must fit a Java short, -32768 to 32767; e.g. 40000 fails to parse and is
				// refused.
				hid = Short.parseShort(shid);
			}catch(Exception e){
				Toast.makeText(HomeActivity.this, "Please enter correct hid", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr1", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	    	// pid1 and hid1 are not updated here; only an OP_DATA reply or refreshDoor changes
	    	// them.
	    	progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
	    	BluetoothRevThread.setWelgon(pos, sp.getString("id1", ""), enable, relay, pid, hid); 
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}		
	}
	public void OnWelgonDone2Clicked(View v){
		// Same checks as OnWelgonDone1Clicked, for door 2.
		boolean enable = mWelgonEnable2.isChecked();
		boolean relay = mRelayEnable2.isChecked();
		int pid = pid2;
		short hid = hid2;
		if(enable){
			String spid = mPidEdit2.getText().toString();
			if(spid.equals("")){
				Toast.makeText(HomeActivity.this, "Please enter pid", Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				pid = Integer.parseInt(spid);
			}catch(Exception e){
				Toast.makeText(HomeActivity.this, "Please enter correct pid", Toast.LENGTH_SHORT).show();
				return;
			}
			if(pid > 65535){
				Toast.makeText(HomeActivity.this, "Please enter correct pid", Toast.LENGTH_SHORT).show();
				return;				
			}
			String shid = mHidEdit2.getText().toString();
			if(shid.equals("")){
				Toast.makeText(HomeActivity.this, "Please enter hid", Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				hid = Short.parseShort(shid);
			}catch(Exception e){
				Toast.makeText(HomeActivity.this, "Please enter correct hid", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr2", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
	    	BluetoothRevThread.setWelgon(pos, sp.getString("id2", ""), enable, relay, pid, hid);  
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}		
	}
	public void OnWelgonDone3Clicked(View v){
		// Same checks as OnWelgonDone1Clicked, for door 3.
		boolean enable = mWelgonEnable3.isChecked();
		boolean relay = mRelayEnable3.isChecked();
		int pid = pid3;
		short hid = hid3;
		if(enable){
			String spid = mPidEdit3.getText().toString();
			if(spid.equals("")){
				Toast.makeText(HomeActivity.this, "Please enter pid", Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				pid = Integer.parseInt(spid);
			}catch(Exception e){
				Toast.makeText(HomeActivity.this, "Please enter correct pid", Toast.LENGTH_SHORT).show();
				return;
			}
			if(pid > 65535){
				Toast.makeText(HomeActivity.this, "Please enter correct pid", Toast.LENGTH_SHORT).show();
				return;				
			}
			String shid = mHidEdit3.getText().toString();
			if(shid.equals("")){
				Toast.makeText(HomeActivity.this, "Please enter hid", Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				hid = Short.parseShort(shid);
			}catch(Exception e){
				Toast.makeText(HomeActivity.this, "Please enter correct hid", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr3", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
	    	BluetoothRevThread.setWelgon(pos, sp.getString("id3", ""), enable, relay, pid, hid);  
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}		
	}
	public void OnPulseBack1Clicked(View v){
		viewFlipper.setDisplayedChild(TabSetting1Index);
	}
	public void OnPulseBack2Clicked(View v){
		viewFlipper.setDisplayedChild(TabSetting2Index);
	}
	public void OnPulseBack3Clicked(View v){
		viewFlipper.setDisplayedChild(TabSetting3Index);
	}
	/**
	 * Saves a user id for door 1 locally without contacting the gate; later requests for this door
	 * send the saved id. The length check counts characters, so exactly 12 are required, and 11 or
	 * 13 are refused.
	 */
	public void OnUserIdDone1Clicked(View v){
		String user_id = mUserID1.getText().toString();
		if(user_id.equals("")){
			Toast.makeText(HomeActivity.this, "Please enter user id", Toast.LENGTH_SHORT).show();
		}
		else if(user_id.length() != 12){
			Toast.makeText(HomeActivity.this, "User id must be 12 bytes", Toast.LENGTH_SHORT).show();
		}
		else{
			sp.edit().putString("id1", user_id).commit();
			Toast.makeText(HomeActivity.this, "Save success!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Same as OnUserIdDone1Clicked, saved as id2.
	 */
	public void OnUserIdDone2Clicked(View v){
		String user_id = mUserID2.getText().toString();
		if(user_id.equals("")){
			Toast.makeText(HomeActivity.this, "Please enter user id", Toast.LENGTH_SHORT).show();
		}
		else if(user_id.length() != 12){
			Toast.makeText(HomeActivity.this, "User id must be 12 bytes", Toast.LENGTH_SHORT).show();
		}
		else{
			sp.edit().putString("id2", user_id).commit();
			Toast.makeText(HomeActivity.this, "Save success!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Same as OnUserIdDone1Clicked, saved as id3.
	 */
	public void OnUserIdDone3Clicked(View v){
		String user_id = mUserID3.getText().toString();
		if(user_id.equals("")){
			Toast.makeText(HomeActivity.this, "Please enter user id", Toast.LENGTH_SHORT).show();
		}
		else if(user_id.length() != 12){
			Toast.makeText(HomeActivity.this, "User id must be 12 bytes", Toast.LENGTH_SHORT).show();
		}
		else{
			sp.edit().putString("id3", user_id).commit();
			Toast.makeText(HomeActivity.this, "Save success!", Toast.LENGTH_SHORT).show();
		}
	}
	public void OnPulseDone1Clicked(View v){
		short pulse = pulse1;
		String spulse = mPulseEdit1.getText().toString();
		if(spulse.equals("")){
			Toast.makeText(HomeActivity.this, "Please enter pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		try{
			// pulse must fit a short; a larger number fails to parse and is refused.
			pulse = Short.parseShort(spulse);
		}catch(Exception e){
			Toast.makeText(HomeActivity.this, "Please enter correct pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr1", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        // pulse1 and its preference change before the gate answers. The open button's disable
	        // time follows the new value even if the OP_PULSE reply reports failure.
	        pulse1 = pulse;
	        sp.edit().putInt("pulse1", pulse1).commit();
	        progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
	    	BluetoothRevThread.setPulse(pos, sp.getString("id1", ""), pulse);  
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}
	}
	/**
	 * Same as OnPulseDone1Clicked, for door 2.
	 */
	public void OnPulseDone2Clicked(View v){
		short pulse = pulse2;
		String spulse = mPulseEdit2.getText().toString();
		if(spulse.equals("")){
			Toast.makeText(HomeActivity.this, "Please enter pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		try{
			pulse = Short.parseShort(spulse);
		}catch(Exception e){
			Toast.makeText(HomeActivity.this, "Please enter correct pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr2", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        pulse2 = pulse;
	        sp.edit().putInt("pulse2", pulse2).commit();
	        progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
	    	BluetoothRevThread.setPulse(pos, sp.getString("id2", ""), pulse);  
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}
	}
	/**
	 * Same as OnPulseDone1Clicked, for door 3.
	 */
	public void OnPulseDone3Clicked(View v){
		short pulse = pulse3;
		String spulse = mPulseEdit3.getText().toString();
		if(spulse.equals("")){
			Toast.makeText(HomeActivity.this, "Please enter pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		try{
			pulse = Short.parseShort(spulse);
		}catch(Exception e){
			Toast.makeText(HomeActivity.this, "Please enter correct pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr3", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        pulse3 = pulse;
	        sp.edit().putInt("pulse3", pulse3).commit();
	        progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
	    	BluetoothRevThread.setPulse(pos, sp.getString("id3", ""), pulse);  
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}
	}	

    public void OnRecent1Clicked(View v)
    {
    	// Fetches only when the name list is empty, that is on first open or after a reply with
    	// count 0. Otherwise the cached rows are shown, and the refresh button fetches again.
    	if (mRecentNameList1.size() == 0) {
    		OnRecentSearch1Clicked(null);
    	}
        viewFlipper.setDisplayedChild(TabRecent1Index);
    }
    
    public void OnRecent2Clicked(View v)
    {
    	// Same lazy fetch for door 2.
    	if (mRecentNameList2.size() == 0) {
    		OnRecentSearch2Clicked(null);
    	}
        viewFlipper.setDisplayedChild(TabRecent2Index);
    }
    
    public void OnRecent3Clicked(View v)
    {
    	// Same lazy fetch for door 3.
    	if (mRecentNameList3.size() == 0) {
    		OnRecentSearch3Clicked(null);
    	}
        viewFlipper.setDisplayedChild(TabRecent3Index);
    }
    
    
    public void OnAccess1Clicked(View v)
    {
    	// Same lazy fetch as the recent page, keyed on the access name list.
    	if (mDoorNameList1.size() == 0) {
    		OnAccessSearch1Clicked(null);
    	}
        viewFlipper.setDisplayedChild(TabAccess1Index);
    }
    
    
    public void OnAccess2Clicked(View v)
    {
    	if (mDoorNameList2.size() == 0) {
    		OnAccessSearch2Clicked(null);
    	}
        viewFlipper.setDisplayedChild(TabAccess2Index);
    }
       
    
    public void OnAccess3Clicked(View v)
    {
    	if (mDoorNameList3.size() == 0) {
    		OnAccessSearch3Clicked(null);
    	}
        viewFlipper.setDisplayedChild(TabAccess3Index);
    }
    
    
    public void OnAccess1BackClicked(View v)
    {
        viewFlipper.setDisplayedChild(TabSetting1Index);
    }
    
    public void OnAccess2BackClicked(View v)
    {
        viewFlipper.setDisplayedChild(TabSetting2Index);
    }
    
    public void OnAccess3BackClicked(View v)
    {
        viewFlipper.setDisplayedChild(TabSetting3Index);
    }
    
    
    public void OnRecentSearch1Clicked(View v)
    {    
    	// A pending fetch makes the tap do nothing until the reply or the 5-second timeout clears
    	// the flag.
    	if (searchingrecent1 != true)
    	{
	    	if (BluetoothRevThread.mLeMapList.size() > 0) {
	    		
	    		int deviceindex = -1;
	        	String addrstr = sp.getString("addr1", "");
	        	for (int i=0;i<BluetoothRevThread.mLeMapList.size();i++) {
	        		if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addrstr)) {
	        			deviceindex = i;
	        			break;
	        		}
	        	}
	        	
	        	if (deviceindex >= 0) {
	        		searchingrecent1 = true;
		    		mRecentProgressBar1.setVisibility(View.VISIBLE);
		    		// Any older timeout is removed before the new one is posted, so each fetch has
		    		// one pending message 7.
		    		mHandler.removeMessages(7);
		            mHandler.sendEmptyMessageDelayed(7, 5000);
		            BluetoothRevThread.readRecent(deviceindex, sp.getString("id1", ""));
	        	}
	        	else {
	        		Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	    	BluetoothRevThread.startSearch();
	        	}
				
			} else {
				Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
			}
    	}
    }
    
    
    public void OnRecentSearch2Clicked(View v)
    {    
    	// Same as OnRecentSearch1Clicked, with message 8 and door 2's address and id.
    	if (searchingrecent2 != true)
    	{
	    	if (BluetoothRevThread.mLeMapList.size() > 0) {
	    		
	    		int deviceindex = -1;
	        	String addrstr = sp.getString("addr2", "");
	        	for (int i=0;i<BluetoothRevThread.mLeMapList.size();i++) {
	        		if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addrstr)) {
	        			deviceindex = i;
	        			break;
	        		}
	        	}
	        	
	        	if (deviceindex >= 0) {
	        		searchingrecent2 = true;
		    		mRecentProgressBar2.setVisibility(View.VISIBLE);
		    		mHandler.removeMessages(8);
		            mHandler.sendEmptyMessageDelayed(8, 5000);
		            BluetoothRevThread.readRecent(deviceindex, sp.getString("id2", ""));
	        	}
	        	else {
	        		Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	    	BluetoothRevThread.startSearch();
	        	}
				
			} else {
				Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
			}
    	}
    }
    
    
    public void OnRecentSearch3Clicked(View v)
    {  
    	// Same as OnRecentSearch1Clicked, with message 9 and door 3's address and id.
    	if (searchingrecent3 != true)
    	{
	    	if (BluetoothRevThread.mLeMapList.size() > 0) {
	    		
	    		int deviceindex = -1;
	        	String addrstr = sp.getString("addr3", "");
	        	for (int i=0;i<BluetoothRevThread.mLeMapList.size();i++) {
	        		if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addrstr)) {
	        			deviceindex = i;
	        			break;
	        		}
	        	}
	        	
	        	if (deviceindex >= 0) {
	        		searchingrecent3 = true;
		    		mRecentProgressBar3.setVisibility(View.VISIBLE);
		    		mHandler.removeMessages(9);
		            mHandler.sendEmptyMessageDelayed(9, 5000);
		            BluetoothRevThread.readRecent(deviceindex, sp.getString("id3", ""));
	        	}
	        	else {
	        		Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	    	BluetoothRevThread.startSearch();
	        	}
				
			} else {
				Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
			}
    	}
    }
    	
    
    public void OnReset1Clicked(View v) {    	
    	// The dialog opens only when some gate has been scanned. The door's position is looked up
    	// again after confirmation, since the list may change while the dialog is open.
    	if (BluetoothRevThread.mLeMapList.size() > 0) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
	        builder.setIcon(android.R.drawable.ic_dialog_alert);  
	        builder.setTitle("Warning");
	        
	        View resetView = View.inflate(HomeActivity.this, R.layout.rename, null);
	        final EditText randomEdit = (EditText)resetView.findViewById(R.id.rename_edit);
	        final TextView randomView = (TextView)resetView.findViewById(R.id.random);
	        
	        // Math.random()*9999 truncated gives 0 to 9998, printed as four digits with leading
	        // zeros; e.g. 42 becomes "0042". The user must type it exactly.
	        int randomtemp = (int)(Math.random() * 9999);
	        final String randomStr = String.format("%04d", randomtemp);
	        randomView.setText(randomStr);
	        
	        builder.setView(resetView);
	        
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {     
	            @Override     
	            public void onClick(DialogInterface dialog, int which) {
	            	
            		String randomstring = randomEdit.getText().toString();
    		        // An empty entry or a mismatch only shows a toast. The dialog still closes, so
    		        // a retry needs a new code.
    		        if (randomstring.equals("")) {
    	                Toast.makeText(HomeActivity.this, "Please enter verification code!", Toast.LENGTH_SHORT).show();
    		        } else {
    		        	if (randomstring.equals(randomStr)) {
    		        		int deviceindex = -1;
    		            	String addrstr = sp.getString("addr1", "");
    		            	for (int i=0;i<BluetoothRevThread.mLeMapList.size();i++) {
    		            		if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addrstr)) {
    		            			deviceindex = i;
    		            			break;
    		            		}
    		            	}
    		            	
    		            	if (deviceindex >= 0) {
    		            		progressDialog = ProgressDialog.show(HomeActivity.this, "Sending", "Please wait...", true, true);
        			            // The OP_RESET reply dismisses this dialog and, on success, opens
        			            // door 1's delete confirmation.
        			            BluetoothRevThread.resetFactory(deviceindex, sp.getString("id1", ""));
    		            	}
    		            	else {
    		            		Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
    		    		    	BluetoothRevThread.startSearch();
    		            	}    		
    		        	}
    		        	else {
    		        		Toast.makeText(HomeActivity.this, "Verification code error!", Toast.LENGTH_SHORT).show();
    		        	}
    		        }	            	
	            }     
	           
	        });     
	        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {     
	            @Override     
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }     
	        });     
	        builder.create().show();
    		
		} else {
			Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
		}	       
    }
    
    
    public void OnReset2Clicked(View v) { 
		// Same verified reset as door 1, for door 2's address and id.
		if (BluetoothRevThread.mLeMapList.size() > 0) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
	        builder.setIcon(android.R.drawable.ic_dialog_alert);  
	        builder.setTitle("Warning");
	        
	        View resetView = View.inflate(HomeActivity.this, R.layout.rename, null);
	        final EditText randomEdit = (EditText)resetView.findViewById(R.id.rename_edit);
	        final TextView randomView = (TextView)resetView.findViewById(R.id.random);
	        
	        int randomtemp = (int)(Math.random() * 9999);
	        final String randomStr = String.format("%04d", randomtemp);
	        randomView.setText(randomStr);
	        
	        builder.setView(resetView);
	        
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {     
	            @Override     
	            public void onClick(DialogInterface dialog, int which) {
	            	
            		String randomstring = randomEdit.getText().toString();
    		        if (randomstring.equals("")) {
    	                Toast.makeText(HomeActivity.this, "Please enter verification code!", Toast.LENGTH_SHORT).show();
    		        } else {
    		        	if (randomstring.equals(randomStr)) {
    		        		int deviceindex = -1;
    		            	String addrstr = sp.getString("addr2", "");
    		            	for (int i=0;i<BluetoothRevThread.mLeMapList.size();i++) {
    		            		if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addrstr)) {
    		            			deviceindex = i;
    		            			break;
    		            		}
    		            	}
    		            	
    		            	if (deviceindex >= 0) {
    		            		progressDialog = ProgressDialog.show(HomeActivity.this, "Sending", "Please wait...", true, true);
        			            BluetoothRevThread.resetFactory(deviceindex, sp.getString("id2", ""));
    		            	}
    		            	else {
    		            		Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
    		    		    	BluetoothRevThread.startSearch();
    		            	}    		            	
    		        	}
    		        	else {
    		        		Toast.makeText(HomeActivity.this, "Verification code error!", Toast.LENGTH_SHORT).show();
    		        	}
    		        }	            	
	            }     
	           
	        });     
	        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {     
	            @Override     
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }     
	        });     
	        builder.create().show();
    		
		} else {
			Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
		}	  
    }
    
    
    public void OnReset3Clicked(View v) {  
		// Same verified reset as door 1, for door 3's address and id.
		if (BluetoothRevThread.mLeMapList.size() > 0) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
	        builder.setIcon(android.R.drawable.ic_dialog_alert);  
	        builder.setTitle("Warning");
	        
	        View resetView = View.inflate(HomeActivity.this, R.layout.rename, null);
	        final EditText randomEdit = (EditText)resetView.findViewById(R.id.rename_edit);
	        final TextView randomView = (TextView)resetView.findViewById(R.id.random);
	        
	        int randomtemp = (int)(Math.random() * 9999);
	        final String randomStr = String.format("%04d", randomtemp);
	        randomView.setText(randomStr);
	        
	        builder.setView(resetView);
	        
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {     
	            @Override     
	            public void onClick(DialogInterface dialog, int which) {
	            	
            		String randomstring = randomEdit.getText().toString();
    		        if (randomstring.equals("")) {
    	                Toast.makeText(HomeActivity.this, "Please enter verification code!", Toast.LENGTH_SHORT).show();
    		        } else {
    		        	if (randomstring.equals(randomStr)) {
    		        		int deviceindex = -1;
    		            	String addrstr = sp.getString("addr3", "");
    		            	for (int i=0;i<BluetoothRevThread.mLeMapList.size();i++) {
    		            		if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addrstr)) {
    		            			deviceindex = i;
    		            			break;
    		            		}
    		            	}
    		            	
    		            	if (deviceindex >= 0) {
    		            		progressDialog = ProgressDialog.show(HomeActivity.this, "Sending", "Please wait...", true, true);
        			            BluetoothRevThread.resetFactory(deviceindex, sp.getString("id3", ""));
    		            	}
    		            	else {
    		            		Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
    		    		    	BluetoothRevThread.startSearch();
    		            	}    		            	
    		        	}
    		        	else {
    		        		Toast.makeText(HomeActivity.this, "Verification code error!", Toast.LENGTH_SHORT).show();
    		        	}
    		        }	            	
	            }     
	           
	        });     
	        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {     
	            @Override     
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }     
	        });     
	        builder.create().show();
    		
		} else {
			Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
		}	  
    }
    
    
    public void OnAccessSearch1Clicked(View v)
    {   
    	// A pending fetch makes the tap do nothing until the reply or the timeout clears the flag.
    	if (searchingaccess1 != true)
    	{
	    	if (BluetoothRevThread.mLeMapList.size() > 0) {
	    		
	    		int deviceindex = -1;
	        	String addrstr = sp.getString("addr1", "");
	        	for (int i=0;i<BluetoothRevThread.mLeMapList.size();i++) {
	        		if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addrstr)) {
	        			deviceindex = i;
	        			break;
	        		}
	        	}
	        	
	        	if (deviceindex >= 0) {
	        		// The spinner is shown and a 5-second timeout posted before the request, so
	        		// the page recovers even if no OP_LIST reply comes.
	        		mProgressBar1.setVisibility(View.VISIBLE);
	        		searchingaccess1 = true;
		    		mHandler.removeMessages(4);
		            mHandler.sendEmptyMessageDelayed(4, 5000);
		            BluetoothRevThread.searchDoorList(deviceindex, sp.getString("id1", ""));
	        	}
	        	else {
	        		Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	    	BluetoothRevThread.startSearch();
	        	}
				
			} else {
				Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
			}
    	}
    }
    
    
    public void OnAccessSearch2Clicked(View v)
    {    
    	// Same as OnAccessSearch1Clicked, with message 5 and door 2's address and id.
    	if (searchingaccess2 != true)
    	{
	    	if (BluetoothRevThread.mLeMapList.size() > 0) {
	    		
	    		int deviceindex = -1;
	        	String addrstr = sp.getString("addr2", "");
	        	for (int i=0;i<BluetoothRevThread.mLeMapList.size();i++) {
	        		if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addrstr)) {
	        			deviceindex = i;
	        			break;
	        		}
	        	}
	        	
	        	if (deviceindex >= 0) {
	        		searchingaccess2 = true;
		    		mProgressBar2.setVisibility(View.VISIBLE);
		    		mHandler.removeMessages(5);
		            mHandler.sendEmptyMessageDelayed(5, 5000);
		            BluetoothRevThread.searchDoorList(deviceindex, sp.getString("id2", ""));
	        	}
	        	else {
	        		Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	    	BluetoothRevThread.startSearch();
	        	}
				
			} else {
				Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
			}
    	}
    }
    
    
    public void OnAccessSearch3Clicked(View v)
    {  
    	// Same as OnAccessSearch1Clicked, with message 6 and door 3's address and id.
    	if (searchingaccess3 != true)
    	{
	    	if (BluetoothRevThread.mLeMapList.size() > 0) {
	    		
	    		int deviceindex = -1;
	        	String addrstr = sp.getString("addr3", "");
	        	for (int i=0;i<BluetoothRevThread.mLeMapList.size();i++) {
	        		if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addrstr)) {
	        			deviceindex = i;
	        			break;
	        		}
	        	}
	        	
	        	if (deviceindex >= 0) {
	        		mProgressBar3.setVisibility(View.VISIBLE);
	        		searchingaccess3 = true;
		    		mHandler.removeMessages(6);
		            mHandler.sendEmptyMessageDelayed(6, 5000);
		            BluetoothRevThread.searchDoorList(deviceindex, sp.getString("id3", ""));
	        	}
	        	else {
	        		Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	    	BluetoothRevThread.startSearch();
	        	}
				
			} else {
				Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
			}
    	}
    }
    	
    
    public void OnAccessAdd1Clicked(View v) {
    	viewFlipper.setDisplayedChild(TabAdd1Index);
    }
    
    public void OnAddBack1Clicked(View v) {
    	viewFlipper.setDisplayedChild(TabAccess1Index);
    }

    public void OnAccessAdd2Clicked(View v) {
    	viewFlipper.setDisplayedChild(TabAdd2Index);
    }
    
    public void OnAddBack2Clicked(View v) {
    	viewFlipper.setDisplayedChild(TabAccess2Index);
    }
    
    public void OnAccessAdd3Clicked(View v) {
    	viewFlipper.setDisplayedChild(TabAdd3Index);
    }
    
    public void OnAddBack3Clicked(View v) {
    	viewFlipper.setDisplayedChild(TabAccess3Index);
    }
    
    /**
     * Shares "address-id" through any app that accepts plain text. The generated id stays empty
     * until an OP_ADD success fills it.
     */
    public void OnSend1Clicked(View v) {
    	String idtemp = mGenerateId1.getText().toString();
		String mactemp = mMacId1.getText().toString();
		
		if (!idtemp.equals("")) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, "Send");
			send.putExtra(Intent.EXTRA_TEXT, mactemp + "-" + idtemp);
			startActivity(Intent.createChooser(send, "Send"));
		} else {
			Toast.makeText(HomeActivity.this, "No Generate ID!", Toast.LENGTH_SHORT).show();
		}
    }
    
    public void OnSend2Clicked(View v) {
    	String idtemp = mGenerateId2.getText().toString();
		String mactemp = mMacId2.getText().toString();
		
		if (!idtemp.equals("")) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, "Send");
			send.putExtra(Intent.EXTRA_TEXT, mactemp + "-" + idtemp);
			startActivity(Intent.createChooser(send, "Send"));
		} else {
			Toast.makeText(HomeActivity.this, "No Generate ID!", Toast.LENGTH_SHORT).show();
		}
    }

	/**
	 * Door 3 version of OnSend1Clicked.
	 */
	public void OnSend3Clicked(View v) {
		String generateid = mGenerateId3.getText().toString();
		String mac = mMacId3.getText().toString();
		if (!generateid.equals("")) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Send");
			intent.putExtra(Intent.EXTRA_TEXT, mac + "-" + generateid);
			startActivity(Intent.createChooser(intent, "Send"));
		} else {
			Toast.makeText(HomeActivity.this, "No Generate ID!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shares the user opened from an access row. mUserInfoAddrValue is set by the same click that
	 * fills the generated id text.
	 */
	public void OnSendClicked(View v) {
		String generateid = mUserInfoGenerate.getText().toString();
		if (!generateid.equals("")) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Send");
			intent.putExtra(Intent.EXTRA_TEXT, mUserInfoAddrValue + "-"
					+ generateid);
			startActivity(Intent.createChooser(intent, "Send"));
		} else {
			Toast.makeText(HomeActivity.this, "No Generate ID!",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void OnSetLimitClicked(View v) {
		// 0 is what gets sent when the no-limit radio is chosen.
		short limit = 0;
		if (isLimit) {
			String limitstring = mLimitEdit.getText().toString();
			if (limitstring.equals("")) {
				Toast.makeText(HomeActivity.this, "Please enter limit",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				limit = Short.parseShort(limitstring);
			} catch (Exception e) {
				Toast.makeText(HomeActivity.this, "Please enter correct limit",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The accepted range is 1 to 255. The cast to byte keeps the low eight bits, so e.g.
			// 200 is sent as the byte 0xC8.
			if (limit <= 0 || limit > 255) {
				Toast.makeText(HomeActivity.this, "Please enter correct limit(1~255)",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				// Looks up the gate by the user-info address rather than a preference, then picks
				// the door id by comparing that address with each slot.
				if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(mUserInfoAddrValue)) {
					addrindex = i;
					break;
				}
			}
			if (addrindex >= 0) {
				// If the address matches no slot, e.g. after the door was deleted, no request is
				// sent and no dialog appears.
				if (mUserInfoAddrValue.equals(mDoorAddr1)) {
					progressDialog = ProgressDialog.show(HomeActivity.this,
							"Sending", "Please wait...", true, true);
					BluetoothRevThread.setLimit(addrindex,
							sp.getString("id1", ""), mUserInfoIdValue,
							(byte)limit);
				} else if (mUserInfoAddrValue.equals(mDoorAddr2)) {
					progressDialog = ProgressDialog.show(HomeActivity.this,
							"Sending", "Please wait...", true, true);
					BluetoothRevThread.setLimit(addrindex,
							sp.getString("id2", ""), mUserInfoIdValue,
							(byte)limit);
				} else if (mUserInfoAddrValue.equals(mDoorAddr3)) {
					progressDialog = ProgressDialog.show(HomeActivity.this,
							"Sending", "Please wait...", true, true);
					BluetoothRevThread.setLimit(addrindex,
							sp.getString("id3", ""), mUserInfoIdValue,
							(byte)limit);
				}
			} else {
				Toast.makeText(HomeActivity.this, "Can not find door!",
						Toast.LENGTH_SHORT).show();
				BluetoothRevThread.startSearch();
			}
		} else {
			Toast.makeText(HomeActivity.this, "Can not find door!",
					Toast.LENGTH_SHORT).show();
			BluetoothRevThread.startSearch();
		}
	}

	public void OnUserDoneClicked(View v) {
		// Only hides the keyboard; nothing is saved.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mUserInfoId.getWindowToken(), 0);
	}

	public void OnAddDone1Clicked(View v) {
		// The name limit counts encoded bytes, so four three-byte characters (12 bytes) pass while
		// five (15) are refused.
		String name = mAddName1.getText().toString();
		if (name.equals("")) {
			Toast.makeText(HomeActivity.this, "Please enter user name!",
					Toast.LENGTH_SHORT).show();
		} else if (name.getBytes().length>12) {
			Toast.makeText(HomeActivity.this, "User name must less than 12 bytes!",
					Toast.LENGTH_SHORT).show();
		} else {
			// The match is exact and case-sensitive.
			boolean nameTaken = false;
			// Only names from the last OP_LIST or added since are checked. A list that was never
			// loaded accepts any name.
			if (mDoorNameList1.size() > 0) {
				for (int i = 0; i < mDoorNameList1.size(); i++) {
					if (mDoorNameList1.get(i).equals(name)) {
						nameTaken = true;
						break;
					}
				}
			}
			if (nameTaken) {
				Toast.makeText(HomeActivity.this, "user name already exist!",
						Toast.LENGTH_SHORT).show();
			} else {
				// Stored before the request so the OP_ADD reply can append this name. It is set
				// even when the gate is then not found.
				mAddUserName = name;
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int addrindex = -1;
					String addr = sp.getString("addr1", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
							addrindex = i;
							break;
						}
					}
					if (addrindex >= 0) {
						progressDialog = ProgressDialog.show(HomeActivity.this, "Add",
								"Please wait...", true, true);
						BluetoothRevThread.addUser(addrindex, sp.getString(
								"id1", ""), name);
					} else {
						Toast.makeText(HomeActivity.this, "Can not find door!",
								Toast.LENGTH_SHORT).show();
						BluetoothRevThread.startSearch();
					}
				} else {
					Toast.makeText(HomeActivity.this, "Can not find door!",
							Toast.LENGTH_SHORT).show();
					BluetoothRevThread.startSearch();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden whether or not a request was sent.
				imm.hideSoftInputFromWindow(mAddId1.getWindowToken(), 0);
			}
		}
	}

	public void OnAddDone2Clicked(View v) {
		// Same as OnAddDone1Clicked, for door 2's list, address and id.
		String name = mAddName2.getText().toString();
		if (name.equals("")) {
			Toast.makeText(HomeActivity.this, "Please enter user name!",
					Toast.LENGTH_SHORT).show();
		} else if (name.getBytes().length>12) {
			Toast.makeText(HomeActivity.this, "User name must less than 12 bytes!",
					Toast.LENGTH_SHORT).show();
		} else {
			boolean nameTaken = false;
			if (mDoorNameList2.size() > 0) {
				for (int i = 0; i < mDoorNameList2.size(); i++) {
					if (mDoorNameList2.get(i).equals(name)) {
						nameTaken = true;
						break;
					}
				}
			}
			if (nameTaken) {
				Toast.makeText(HomeActivity.this, "user name already exist!",
						Toast.LENGTH_SHORT).show();
			} else {
				mAddUserName = name;
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int addrindex = -1;
					String addr = sp.getString("addr2", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
							addrindex = i;
							break;
						}
					}
					if (addrindex >= 0) {
						progressDialog = ProgressDialog.show(HomeActivity.this, "Add",
								"Please wait...", true, true);
						BluetoothRevThread.addUser(addrindex, sp.getString(
								"id2", ""), name);
					} else {
						Toast.makeText(HomeActivity.this, "Can not find door!",
								Toast.LENGTH_SHORT).show();
						BluetoothRevThread.startSearch();
					}
				} else {
					Toast.makeText(HomeActivity.this, "Can not find door!",
							Toast.LENGTH_SHORT).show();
					BluetoothRevThread.startSearch();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mAddId2.getWindowToken(), 0);
			}
		}
	}

	public void OnAddDone3Clicked(View v) {
		// Same as OnAddDone1Clicked, for door 3's list, address and id.
		String name = mAddName3.getText().toString();
		if (name.equals("")) {
			Toast.makeText(HomeActivity.this, "Please enter user name!",
					Toast.LENGTH_SHORT).show();
		} else if (name.getBytes().length>12) {
			Toast.makeText(HomeActivity.this, "User name must less than 12 bytes!",
					Toast.LENGTH_SHORT).show();
		} else {
			boolean nameTaken = false;
			if (mDoorNameList3.size() > 0) {
				for (int i = 0; i < mDoorNameList3.size(); i++) {
					if (mDoorNameList3.get(i).equals(name)) {
						nameTaken = true;
						break;
					}
				}
			}
			if (nameTaken) {
				Toast.makeText(HomeActivity.this, "user name already exist!",
						Toast.LENGTH_SHORT).show();
			} else {
				mAddUserName = name;
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int addrindex = -1;
					String addr = sp.getString("addr3", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
							addrindex = i;
							break;
						}
					}
					if (addrindex >= 0) {
						progressDialog = ProgressDialog.show(HomeActivity.this, "Add",
								"Please wait...", true, true);
						BluetoothRevThread.addUser(addrindex, sp.getString(
								"id3", ""), name);
					} else {
						Toast.makeText(HomeActivity.this, "Can not find door!",
								Toast.LENGTH_SHORT).show();
						BluetoothRevThread.startSearch();
					}
				} else {
					Toast.makeText(HomeActivity.this, "Can not find door!",
							Toast.LENGTH_SHORT).show();
					BluetoothRevThread.startSearch();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mAddId3.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Asks the gate for its settings when it is in the scan list. The page opens at once with the
	 * stored values, and an OP_DATA reply later overwrites the fields.
	 */
	public void OnWelgon1Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr1", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
					addrindex = i;
					break;
				}
			}
			if (addrindex >= 0) {
				BluetoothRevThread.readData(addrindex, sp.getString("id1", ""));
			}
		}
		viewFlipper.setDisplayedChild(TabWelgon1Index);
	}

	public void OnWelgon2Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr2", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
					addrindex = i;
					break;
				}
			}
			if (addrindex >= 0) {
				BluetoothRevThread.readData(addrindex, sp.getString("id2", ""));
			}
		}
		viewFlipper.setDisplayedChild(TabWelgon2Index);
	}

	public void OnWelgon3Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr3", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
					addrindex = i;
					break;
				}
			}
			if (addrindex >= 0) {
				BluetoothRevThread.readData(addrindex, sp.getString("id3", ""));
			}
		}
		viewFlipper.setDisplayedChild(TabWelgon3Index);
	}

	/**
	 * Same settings read as OnWelgon1Clicked; the pulse field is among the values OP_DATA
	 * refreshes.
	 */
	public void OnPulse1Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr1", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
					addrindex = i;
					break;
				}
			}
			if (addrindex >= 0) {
				BluetoothRevThread.readData(addrindex, sp.getString("id1", ""));
			}
		}
		viewFlipper.setDisplayedChild(TabPulse1Index);
	}

	public void OnPulse2Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr2", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
					addrindex = i;
					break;
				}
			}
			if (addrindex >= 0) {
				BluetoothRevThread.readData(addrindex, sp.getString("id2", ""));
			}
		}
		viewFlipper.setDisplayedChild(TabPulse2Index);
	}

	public void OnPulse3Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr3", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
					addrindex = i;
					break;
				}
			}
			if (addrindex >= 0) {
				BluetoothRevThread.readData(addrindex, sp.getString("id3", ""));
			}
		}
		viewFlipper.setDisplayedChild(TabPulse3Index);
	}

	/**
	 * Unbinds door 1 on this phone only; no request is sent to the gate.
	 */
	public void OnDel1Clicked(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("Are you sure to delete?");
		builder.setTitle("Warning");
		builder.setPositiveButton("Yes",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Resets auto, the manager flag, thresholds, random, address, id and both
						// names. The welgon, relay, pulse, hid and pid keys are left as they were.
						sp.edit().putBoolean("auto1", false).commit();
						sp.edit().putBoolean("ismanager1", false).commit();
						sp.edit().putInt("enter1", DefaultEnter).commit();
						sp.edit().putInt("leave1", DefaultLeave).commit();
						sp.edit().putInt("random1", -1).commit();
						sp.edit().putString("addr1", "").commit();
						sp.edit().putString("id1", "").commit();
						sp.edit().putString("name1", "").commit();
						sp.edit().putString("gatename1", "").commit();
						// refreshDoor then reads the empty address, shows the slot as unbound and
						// clears the address held by BluetoothRevThread.
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor1Index);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("Cancel",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same as OnDel1Clicked, for the keys ending in 2.
	 */
	public void OnDel2Clicked(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("Are you sure to delete?");
		builder.setTitle("Warning");
		builder.setPositiveButton("Yes",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sp.edit().putBoolean("auto2", false).commit();
						sp.edit().putBoolean("ismanager2", false).commit();
						sp.edit().putInt("enter2", DefaultEnter).commit();
						sp.edit().putInt("leave2", DefaultLeave).commit();
						sp.edit().putInt("random2", -1).commit();
						sp.edit().putString("addr2", "").commit();
						sp.edit().putString("id2", "").commit();
						sp.edit().putString("name2", "").commit();
						sp.edit().putString("gatename2", "").commit();
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor2Index);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("Cancel",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same as OnDel1Clicked, for the keys ending in 3.
	 */
	public void OnDel3Clicked(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("Are you sure to delete?");
		builder.setTitle("Warning");
		builder.setPositiveButton("Yes",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sp.edit().putBoolean("auto3", false).commit();
						sp.edit().putBoolean("ismanager3", false).commit();
						sp.edit().putInt("enter3", DefaultEnter).commit();
						sp.edit().putInt("leave3", DefaultLeave).commit();
						sp.edit().putInt("random3", -1).commit();
						sp.edit().putString("addr3", "").commit();
						sp.edit().putString("id3", "").commit();
						sp.edit().putString("name3", "").commit();
						sp.edit().putString("gatename3", "").commit();
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor3Index);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("Cancel",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	public void OnSetting1BackClicked(View v) {
		viewFlipper.setDisplayedChild(TabDoor1Index);
	}

	public void OnSetting2BackClicked(View v) {
		viewFlipper.setDisplayedChild(TabDoor2Index);
	}

	public void OnSetting3BackClicked(View view) {
		viewFlipper.setDisplayedChild(TabDoor3Index);
	}

	public void OnSetting1OkClicked(View view) {
		viewFlipper.setDisplayedChild(TabDoor1Index);
	}

	public void OnSetting2OkClicked(View view) {
		viewFlipper.setDisplayedChild(TabDoor2Index);
	}

	public void OnSetting3OkClicked(View view) {
		viewFlipper.setDisplayedChild(TabDoor3Index);
	}

	/**
	 * Calls write_irsend on the "irda" system service by reflection with the given string. Any
	 * failure lands in the catch and shows a toast, including a device where getSystemService
	 * returns null.
	 */
	public void irCommand(String cmd) {
        Object irObj = getSystemService("irda");
        try {
            Method irMethod = irObj.getClass().getMethod("write_irsend",new Class[] { String.class });
            irMethod.invoke(irObj, cmd);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"Error sending IR command!", Toast.LENGTH_LONG).show();
        }
	}

	public void OnOpen1Clicked(View view) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int index = -1;
			String addr1 = sp.getString("addr1", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr1)) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				// The button is disabled and shown pressed for pulse1 seconds, e.g. 3 gives 3000
				// ms, after which mHandler message 1 restores it. The OP_OPEN reply does not
				// re-enable it.
				mOpenBtn1.setEnabled(false);
				mOpenBtn1.setBackgroundResource(R.drawable.open_btn_s);
				mHandler.sendEmptyMessageDelayed(1, pulse1*1000);
				// The manager flag and the low byte of the stored random go along with the id, so
				// one request serves both managers and users.
				BluetoothRevThread.openDoor(index, sp.getString("id1", ""), sp.getBoolean("ismanager1", false), (byte) (sp.getInt("random1", 0) & 0xFF));
			} else {
				Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
				BluetoothRevThread.startSearch();
			}
		} else {
			Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
			BluetoothRevThread.startSearch();
		}
	}
	
	/**
	 * Door 3 version: posts message 3 after pulse3 seconds.
	 */
	public void OnOpen3Clicked(View view) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int index = -1;
			String addr3 = sp.getString("addr3", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr3)) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				mOpenBtn3.setEnabled(false);
				mOpenBtn3.setBackgroundResource(R.drawable.open_btn_s);
				mHandler.sendEmptyMessageDelayed(3, pulse3*1000);
				BluetoothRevThread.openDoor(index, sp.getString("id3", ""), sp.getBoolean("ismanager3", false), (byte) (sp.getInt("random3", 0) & 0xFF));
			} else {
				Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
				BluetoothRevThread.startSearch();
			}
		} else {
			Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
			BluetoothRevThread.startSearch();
		}
	}

	/**
	 * Door 2 version: posts message 2 after pulse2 seconds.
	 */
	public void OnOpen2Clicked(View view) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int index = -1;
			String addr2 = sp.getString("addr2", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr2)) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				mOpenBtn2.setEnabled(false);
				mOpenBtn2.setBackgroundResource(R.drawable.open_btn_s);
				mHandler.sendEmptyMessageDelayed(2, pulse2*1000);
				BluetoothRevThread.openDoor(index, sp.getString("id2", ""), sp.getBoolean("ismanager2", false), (byte) (sp.getInt("random2", 0) & 0xFF));
			} else {
				Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
				BluetoothRevThread.startSearch();
			}
		} else {
			Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
			BluetoothRevThread.startSearch();
		}
	}
	
	public void OnSearchBackClicked(View view) {
		// Back from the search page goes to the bind page, not to a door page.
		viewFlipper.setDisplayedChild(TabBindIndex);
	}

	public void OnUserId1Clicked(View view) {
		viewFlipper.setDisplayedChild(TabUserID1Index);
	}

	public void OnUserId2Clicked(View view) {
		viewFlipper.setDisplayedChild(TabUserID2Index);
	}

	public void OnUserId3Clicked(View view) {
		viewFlipper.setDisplayedChild(TabUserID3Index);
	}

	public void OnBindBackClicked(View view) {
		// An mDoorIndex outside 1 to 3 leaves the bind page showing.
		switch (mDoorIndex) {
		case 1:
			viewFlipper.setDisplayedChild(TabDoor1Index);
			break;
		case 2:
			viewFlipper.setDisplayedChild(TabDoor2Index);
			break;
		case 3:
			viewFlipper.setDisplayedChild(TabDoor3Index);
			break;
		}
	}

	public void OnBindDoneClicked(View view) {
		if (!BindManager) {
			String idStr = mGateId.getText().toString();
			if (idStr.equals("")) {
	            Toast.makeText(HomeActivity.this, "Please enter register id!", Toast.LENGTH_SHORT).show();
			} else {
				// The registration text must be exactly 30 bytes: a 17-character address, one
				// separator, then a 12-character id, 17 + 1 + 12 = 30.
				if (idStr.getBytes().length != 30) {
		            Toast.makeText(HomeActivity.this, "Register id must be 30 bytes!", Toast.LENGTH_SHORT).show();
				} else {
					// register id: 17-char MAC address, separator, 12-char bind id
					mBindId = idStr.substring(18, 30);
					// Character 17, the separator, is skipped: the address is characters 0 to 16
					// and the id characters 18 to 29.
					String macStr = idStr.substring(0, 17);
					Log.d("DoorLocker", "mBindId received");
					Log.d("DoorLocker", "macStr:"+macStr);
		            // Registration is stored locally at once. The gate is contacted only if it is
		            // already in the scan list, through loginDoor below.
		            Toast.makeText(HomeActivity.this, "successfully paired!", Toast.LENGTH_SHORT).show();
					switch (mDoorIndex) {
					case 1:
						mDoorIndex = 1;
						mDoorAddr1 = macStr;
						BluetoothRevThread.mDoorAddr1 = mDoorAddr1;
						sp.edit().putString("addr1", mDoorAddr1).commit();
						sp.edit().putString("name1", "").commit();
						sp.edit().putString("gatename1", "").commit();
						sp.edit().putString("id1", mBindId).commit();
						sp.edit().putInt("random1", random).commit();
						sp.edit().putBoolean("ismanager1", false).commit();
						if (BluetoothRevThread.mLeMapList.size() > 0) {
							int index = -1;
							for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
								if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(mDoorAddr1)) {
									index = i;
									break;
								}
							}
							if (index >= 0) {
								String name = (String) BluetoothRevThread.mLeMapList.get(index).get("name");
								// Same prefix stripping as the OP_FOUND branch, saved as
								// gatename1.
								if ((name.length() > 7) && name.startsWith("HX-BO1")) {
									name = name.substring(7);
									sp.edit().putString("gatename1", name).commit();
								}
								status1 = true;
								mStatusImg1.setImageResource(R.drawable.online);
								// A successful OP_LOGIN reply then fills the empty name1 with the
								// gate's reported name.
								BluetoothRevThread.loginDoor(index, sp.getString("id1", ""), sp.getBoolean("ismanager1", false), (byte) (sp.getInt("random1", 0) & 0xFF));
							}
						}
						// refreshDoor reads the new address back from preferences and pushes it to
						// the service.
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor1Index);
						break;
					case 2:
						mDoorIndex = 2;
						mDoorAddr2 = macStr;
						BluetoothRevThread.mDoorAddr2 = mDoorAddr2;
						sp.edit().putString("addr2", mDoorAddr2).commit();
						sp.edit().putString("name2", "").commit();
						sp.edit().putString("gatename2", "").commit();
						sp.edit().putString("id2", mBindId).commit();
						sp.edit().putInt("random2", random).commit();
						sp.edit().putBoolean("ismanager2", false).commit();
						if (BluetoothRevThread.mLeMapList.size() > 0) {
							int index = -1;
							for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
								if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(mDoorAddr2)) {
									index = i;
									break;
								}
							}
							if (index >= 0) {
								String name = (String) BluetoothRevThread.mLeMapList.get(index).get("name");
								if ((name.length() > 7) && name.startsWith("HX-BO1")) {
									name = name.substring(7);
									sp.edit().putString("gatename2", name).commit();
								}
								status2 = true;
								mStatusImg2.setImageResource(R.drawable.online);
								BluetoothRevThread.loginDoor(index, sp.getString("id2", ""), sp.getBoolean("ismanager2", false), (byte) (sp.getInt("random2", 0) & 0xFF));
							}
						}
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor2Index);
						break;
					case 3:
						mDoorIndex = 3;
						mDoorAddr3 = macStr;
						BluetoothRevThread.mDoorAddr3 = mDoorAddr3;
						sp.edit().putString("addr3", mDoorAddr3).commit();
						sp.edit().putString("name3", "").commit();
						sp.edit().putString("gatename3", "").commit();
						sp.edit().putString("id3", mBindId).commit();
						sp.edit().putInt("random3", random).commit();
						sp.edit().putBoolean("ismanager3", false).commit();
						if (BluetoothRevThread.mLeMapList.size() > 0) {
							int index = -1;
							for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
								if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(mDoorAddr3)) {
									index = i;
									break;
								}
							}
							if (index >= 0) {
								String name = (String) BluetoothRevThread.mLeMapList.get(index).get("name");
								if ((name.length() > 7) && name.startsWith("HX-BO1")) {
									name = name.substring(7);
									sp.edit().putString("gatename3", name).commit();
								}
								status3 = true;
								mStatusImg3.setImageResource(R.drawable.online);
								BluetoothRevThread.loginDoor(index, sp.getString("id3", ""), sp.getBoolean("ismanager3", false), (byte) (sp.getInt("random3", 0) & 0xFF));
							}
						}
						refreshDoor();
						viewFlipper.setDisplayedChild(TabDoor3Index);
						break;
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(mGateId.getWindowToken(),0); 
				}
			}
		} else {
			String nameStr = mGateName.getText().toString();
			if (nameStr.equals("")) {
	            Toast.makeText(HomeActivity.this, "Please enter gate name!", Toast.LENGTH_SHORT).show();
			} else {
				// Manager pairing needs a name of up to 12 bytes and an address of exactly 17
				// bytes. The slot is stored only when the OP_BIND reply reports success.
				if (nameStr.getBytes().length > 12) {
		            Toast.makeText(HomeActivity.this, "Gate name must less than 12 bytes!", Toast.LENGTH_SHORT).show();
				} else {
					String macStr = mGateMac1.getText().toString();
					if (macStr.equals("")) {
			            Toast.makeText(HomeActivity.this, "Please enter gate mac!", Toast.LENGTH_SHORT).show();
					} else {
						if (macStr.getBytes().length != 17) {
				            Toast.makeText(HomeActivity.this, "gate mac must be 17 bytes!", Toast.LENGTH_SHORT).show();
						} else {
							mBindName = nameStr;
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
							imm.hideSoftInputFromWindow(mGateName.getWindowToken(),0); 
							if (BluetoothRevThread.mLeMapList.size() > 0) {
								int index = -1;
								for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
									// The address must match a scanned gate exactly, case
									// included, because equals is used.
									if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(macStr)) {
										index = i;
										break;
									}
								}
								if (index >= 0) {
									mBindIndex = index;
									mBindAddr = macStr;
									progressDialog = ProgressDialog.show(HomeActivity.this, "Pairing", "Please wait...", true, true);
									// The OP_BIND reply dismisses this dialog and saves the slot
									// chosen by mDoorIndex.
									BluetoothRevThread.bindManager(mBindIndex, nameStr);
								} else {
									Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
									BluetoothRevThread.startSearch();
								}
							} else {
								Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
								BluetoothRevThread.startSearch();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The touch listeners ignore the detector's return values, so returning false here does not
	 * stop onFling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean ret = false;
		// If either event is null, no swipe is recognized.
		if (e1 == null || e2 == null)
			return false;
		float oldX = e1.getX();
		float newX = e2.getX();
		// Only horizontal travel counts. E.g. down at x 300 and up at x 150 is 150 pixels
		// leftwards and moves to the next door, while up at x 450 moves to the previous one.
		if (Math.abs(oldX - newX) > mAllowFlingPix) {
			ret = true;
			if (oldX - newX < 0) {
				// At door 1 a rightward swipe still returns true but changes nothing; the same
				// holds at door 3 for a leftward swipe.
				if (mDoorIndex > 1) {
					mDoorIndex--;
					// Animations are set before setDisplayedChild so the change uses them. They
					// stay set for every later page change too.
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
					switch (mDoorIndex) {
					case 1:
						viewFlipper.setDisplayedChild(TabDoor1Index);
						break;
					case 2:
						viewFlipper.setDisplayedChild(TabDoor2Index);
						break;
					case 3:
						viewFlipper.setDisplayedChild(TabDoor3Index);
						break;
					}
				}
			} else {
				if (mDoorIndex < 3) {
					mDoorIndex++;
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
					switch (mDoorIndex) {
					case 1:
						viewFlipper.setDisplayedChild(TabDoor1Index);
						break;
					case 2:
						viewFlipper.setDisplayedChild(TabDoor2Index);
						break;
					case 3:
						viewFlipper.setDisplayedChild(TabDoor3Index);
						break;
					}
				}
			}
		}

		return ret;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

    /**
     * When the screen is not off, tells the service whether the app is still in front; a locked
     * screen or a visible process counts as in front.
     */
    @Override  
    protected void onStop() {
    	if (!BluetoothRevThread.isScreenOff) {
			if (!isAppOnForeground()) {
				BluetoothRevThread.isPaused = true;
			} else {
				BluetoothRevThread.isPaused = false;
			}
		}
		super.onStop();  
    }

	private boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		//判断有没这种系统：app最常在前台，但是广播却不能发到activity
		//若有这种系统：判断app有没切换到后台（前台判断无用）
		//若没这种系统：前台判断有用（后台判断无用，frontTask为null）
		if(!isSpecialSystem){
			
			// isspecialsystem stays true only if no process at all reports foreground importance.
			// In that case the task-based test is used now and on every later call.
			boolean isspecialsystem = true;
			String packageName = this.getPackageName();
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			// A null process list counts as background.
			if (appProcesses == null)return false;//防止某些机型返回null
			
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Foreground or visible importance, or a keyguard in restricted input mode, counts
				// as in front.
				if (appProcess.processName.equals(packageName)) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
						return true;
					} else if (keyguardManager.inKeyguardRestrictedInputMode()) {
						return true;
					} 
				}
				//若是有适配完美的系统, 最简单的的相信不会只有一个前台
				if(isspecialsystem && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND))isspecialsystem = false;
			}
			
			if(isspecialsystem){
				isSpecialSystem = true;
				//如果是的话, 再次判断
				return !isApplicationBroughtToBackgroundByTask();
			}
			// This process was found only with lower importance, or not found at all, so the app
			// counts as in the background.
			return false;
		}else{
			return !isApplicationBroughtToBackgroundByTask();
		}
		 
	}
	
	/**
	 * True only when the top task's top activity belongs to another package. An empty task list
	 * counts as not in the background.
	 */
	public  boolean isApplicationBroughtToBackgroundByTask(){
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		ComponentName topActivity = null;
		
		if (!tasks.isEmpty()) {
			topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}else{
			return false;
		}
		return false;
	}
}
