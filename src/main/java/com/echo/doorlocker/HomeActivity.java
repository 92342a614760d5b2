package com.echo.doorlocker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.echo.doorlocker.adapter.AccessItemAdapter;
import com.echo.doorlocker.adapter.LightListItemAdapter;
import com.echo.doorlocker.adapter.PicTableAdapter;
import com.echo.doorlocker.adapter.RecentItemAdapter;
import com.echo.doorlocker.service.BluetoothRevThread;
import com.echo.doorlocker.view.AutoView;
import com.echo.doorlocker.view.SearchDevicesView;

import java.util.ArrayList;

/**
 * Main screen for up to three doors. Per-door state sits in parallel fields suffixed 1, 2 and 3,
 * so a change to one door's field usually needs the same change to the other two.
 */
public class HomeActivity extends Activity  implements GestureDetector.OnGestureListener {

    /**
     * Each remote-control code is one comma-separated string of integers. Whatever consumes it
     * does the parsing, so keep the format unchanged: no spaces and no trailing comma.
     */
    public static final String PANASONIC_POWER = "38000,130,65,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,47,17,47,17,47,17,47,17,15,17,15,17,47,17,15,17,47,17,47,17,15,17,47,17,15,17,47,17,2779,130,65,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,15,17,47,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,15,17,47,17,15,17,47,17,47,17,47,17,47,17,15,17,15,17,47,17,15,17,47,17,47,17,15,17,47,17,15,17,47,17,5560";

    public static final String PANASONIC_MUTE = "36873,1,1,128,64,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,48,16,48,16,16,16,16,16,16,16,48,16,16,16,16,16,48,16,48,16,16,16,48,16,4719";


    public static final String PANASONIC_VOLUME_DOWN = "38000,128,64,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,48,16,16,16,48,16,4705";

    public static final String PANASONIC_VOLUME_UP = "38000,128,64,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,48,16,4705";

    public static final String PANASONIC_CHANNEL_DOWN = "38000,128,64,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,48,16,16,16,48,16,48,16,16,16,16,16,48,16,16,16,48,16,16,16,48,16,48,16,16,16,48,16,4719";

    public static final String PANASONIC_CHANNEL_UP = "38000,128,64,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,48,16,16,16,48,16,48,16,16,16,16,16,16,16,16,16,48,16,16,16,48,16,48,16,16,16,48,16,4719";

    private KeyguardManager keyguardManager;
    /**
     * Static, so the value is shared by every instance of this activity and lasts as long as the
     * process.
     */
    public static boolean isSpecialSystem = false;
    private ActivityManager activityManager;
    private int mAllowFlingPix = 100;
    private GestureDetector detector;
    private ListView mListView;
    private LightListItemAdapter mItemAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    private RelativeLayout mSearchLayout;
    private EditText mGateId;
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
    private int random;
    private int random_add;
    private byte random1;
    private byte random2;
    private byte random3;
    private TextView mGenerateId1;
    private TextView mGenerateId2;
    private TextView mGenerateId3;
    private int   enter1;
    private int   leave1;
    private boolean   enable1;
    private int   enter2;
    private int   leave2;
    private boolean   enable2;
    private int   enter3;
    private int   leave3;
    private boolean   enable3;
    private TextView mOperateCountText;
    private TextView   randomText;
    private ViewFlipper  viewFlipper;
    private LinearLayout    mUserSendLayout;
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
    private CheckBox mAutoEnable1;
    private CheckBox mAutoEnable2;
    private CheckBox mAutoEnable3;

    private SharedPreferences sp;
    private String mUserInfoAddrValue;
    private String mUserInfoIdValue;

    /**
     * Page indices 0 to 35. Pages that exist once per door come in door order, so a door's page is
     * the door-1 index plus (door - 1). For example, TabSetting1Index 6 gives door 3's settings
     * page at 8. Renumbering one entry means checking the whole run.
     */
    private int TabHomeIndex     = 0;
    private int TabSearchIndex   = 1;
    private int TabDoor1Index    = 2;
    private int TabDoor2Index    = 3;
    private int TabDoor3Index    = 4;
    private int TabBindIndex     = 5;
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
    private int TabAuto1Index    = 21;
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
     * Holds exactly four backgrounds, as does bg_selections. Change both lengths together or an
     * index valid in one will overrun the other.
     */
    private int[]       bg_resIds = {R.drawable.bg, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3};
    private boolean     isBleOff = true;
    /**
     * Selects which door the per-door handlers act on. Only 1, 2 and 3 match a case; any other
     * value makes them do nothing.
     */
    private int mDoorIndex = 1;
    private String   mBindId;
    private String   mBindName;
    /**
     * Starts at -1, which is not a valid list position.
     */
    private int   mBindIndex = -1;
    private String   mBindAddr = "";
    /**
     * The enter default is 20 higher than the leave default (-60 against -80).
     */
    private int  DefaultEnter = -60;
    private int DefaultLeave = -80;
    private ProgressBar mProgressBar1;
    private ProgressBar mProgressBar2;
    private ProgressBar mProgressBar3;
    private ProgressBar mRecentProgressBar1;
    private ProgressBar mRecentProgressBar2;
    private ProgressBar mRecentProgressBar3;

    private short   hid1;
    private short   pulse1;
    private int     pid1;
    private short   hid2;
    private short   pulse2;
    private int     pid2;
    private short   hid3;
    private short   pulse3;
    private int     pid3;
    private boolean status1 = false;
    private boolean status2 = false;
    private boolean status3 = false;
    private String mDoorAddr1 = "";
    private String mDoorAddr2 = "";
    private String mDoorAddr3 = "";
    private String   mAddUserName;
    private ProgressDialog progressDialog;
    private String mDelId;
    private boolean BindManager = true;

    private  boolean auto1 = false;
    private  boolean auto2 = false;
    private  boolean auto3 = false;

    private boolean searchingrecent1 = false;
    private boolean searchingrecent2 = false;
    private boolean searchingrecent3 = false;
    private boolean searchingaccess1 = false;
    private boolean searchingaccess2 = false;
    private boolean searchingaccess3 = false;




	private int currssi1 = 0;
	private int currssi2 = 0;
    private int currssi3 = 0;

	private ArrayList<String> mRecentNameList1 = new ArrayList<String>();
	private ArrayList<String> mRecentNameList2 = new ArrayList<String>();
	private ArrayList<String> mRecentNameList3 = new ArrayList<String>();
	private ArrayList<String> mRecentIdList1 = new ArrayList<String>();
    private ArrayList<String> mRecentIdList2 = new ArrayList<String>();
    private ArrayList<String> mRecentIdList3 = new ArrayList<String>();

    private ArrayList<String> mDoorNameList1 = new ArrayList<String>();
    private ArrayList<String> mDoorNameList2 = new ArrayList<String>();
    private ArrayList<String> mDoorNameList3 = new ArrayList<String>();
    private ArrayList<String> mDoorIdList1 = new ArrayList<String>();
    private ArrayList<String> mDoorIdList2 = new ArrayList<String>();
    private ArrayList<String> mDoorIdList3 = new ArrayList<String>();
    private boolean   relay1;
    private CheckBox mRelayEnable1;
    private boolean   relay2;
    private CheckBox mRelayEnable2;
    private boolean   relay3;
    private CheckBox mRelayEnable3;
    private  boolean   isLimit  = false;
    private CheckBox mWelgonEnable1;
    private CheckBox mWelgonEnable2;
    private CheckBox mWelgonEnable3;
    public String UNBIND = "";
    private AutoView   mAutoView1;
    private AutoView  mAutoView2;
    private AutoView  mAutoView3;
    private boolean[] bg_selections = new boolean[4];



    /**
     * Message codes: 0 hides the search panel, 1-3 re-enable door 1-3's open button, 4-6 end door
     * 1-3's access search, and 7-9 end door 1-3's recent search. Other codes are ignored. The
     * no-argument Handler binds to the Looper of the thread that builds the activity, which is the
     * main thread, so these view calls run on the UI thread. The views must be assigned before any
     * of these messages arrive.
     */
    Handler mHandler =  new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what){
                case 0:
                    mSearchLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    // Restores both the enabled state and the normal background. Setting only one
                    // would leave the button looking active while disabled, or the reverse.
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
                case 4:
                    // The flag is cleared together with hiding the spinner, so "searching" and the
                    // visible progress bar always agree.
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
                case 7:
                    // Same pairing as the access searches: flag and spinner for the recent list
                    // change together.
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
            // Here msg.what is a row position in the current door's id list, not a command code
            // like in mHandler.
            int index = msg.what;
            // Each case reads the address and id stored under that door's own preference keys
            // ("addr1"/"id1" and so on). A missing key yields "" rather than null.
            switch(mDoorIndex) {
                case 1:
                    // The upper bound check skips a position that no longer exists, for instance
                    // when the list shrank after the message was posted. In that case no dialog is
                    // shown and nothing is sent.
                    if (index < mDoorIdList1.size()) {
                        // Indeterminate and cancelable, so the user can dismiss it without
                        // waiting. The reference is kept in progressDialog so it can be closed
                        // later.
                        progressDialog = ProgressDialog.show(HomeActivity.this, "Delete","Please wait...", true, true);
                        // The full id is kept in mDelId, while only its first four characters are
                        // sent to the lock. Ids must therefore be at least four characters long,
                        // or substring throws.
                        mDelId = mDoorIdList1.get(index);
                        BluetoothRevThread.delUser(sp.getString("addr1", ""), sp.getString("id1",""), mDoorIdList1.get(index).substring(0,4));
                    }
                    break;
                case 2:
                    if (index < mDoorIdList2.size()) {
                        progressDialog = ProgressDialog.show(HomeActivity.this, "Delete","Please wait...", true, true);
                        // Same steps as door 1, against door 2's list and preference keys.
                        mDelId = mDoorIdList2.get(index);
                        BluetoothRevThread.delUser(sp.getString("addr2", ""), sp.getString("id2",""), mDoorIdList2.get(index).substring(0,4));
                    }
                    break;

                case 3:
                    if (index < mDoorIdList3.size()) {
                        progressDialog = ProgressDialog.show(HomeActivity.this, "Delete","Please wait...", true, true);
                        // Same steps as door 1, against door 3's list and preference keys.
                        mDelId = mDoorIdList3.get(index);
                        BluetoothRevThread.delUser(sp.getString("addr3", ""), sp.getString("id3",""), mDoorIdList3.get(index).substring(0,4));
                    }
                    break;

            }
        }
    };

}
