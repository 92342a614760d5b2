package com.echo.doorlocker;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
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
import com.echo.doorlocker.adapter.RecentItemAdapter;
import com.echo.doorlocker.service.BluetoothRevThread;
import com.echo.doorlocker.utils.ImageUtil;
import com.echo.doorlocker.view.AutoView;
import com.echo.doorlocker.view.SearchDevicesView;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts every page of the app in one ViewFlipper and receives the gesture callbacks fed to it by
 * the door pages' touch listeners.
 */
public class HomeActivity extends Activity implements OnGestureListener{

	// Door1 tab
	private ImageView mStatusImg1 = null;
	private ImageView mDoor1Dot1 = null;
	private ImageView mDoor1Dot2 = null;
	private ImageView mDoor1Dot3 = null;
	private TextView mDoorName1 = null;
	private TextView mSettingName1 = null;
	private RelativeLayout mAccessLayout1 = null;
	private RelativeLayout mPulseLayout1 = null;
	private RelativeLayout mRecentLayout1 = null;
	private RelativeLayout mResetLayout1 = null;
	private TextView mAddName1 = null;
	private TextView mAddId1 = null;
	private TextView mGenerateId1 = null;
	private TextView mMacId1 = null;
	private ListView	 mAccessListview1 = null;
    private ListView     mRecentListview1 = null;
	private AccessItemAdapter mAccessItemAdapter1 = null;
	private RecentItemAdapter mRecentItemAdapter1 = null;
	private ProgressBar  mProgressBar1 = null;
	private ProgressBar  mRecentProgressBar1 = null;
	private CheckBox mAutoEnable1 = null;
	private CheckBox mRelayEnable1 = null;
	private EditText mLimitEdit = null;
	private TextView mOperateCountText = null;
	private RadioButton mLimitBtn = null;
	private RadioButton mNolimitBtn = null;
	private AutoView mAutoView1 = null;
	private TextView mCurRssi1  = null;
	private EditText mNameEdit1 = null;
	private EditText mEnterEdit1 = null;
	private EditText mLeaveEdit1 = null;
	private EditText mPulseEdit1 = null;
	private EditText mHidEdit1 = null;
	private EditText mPidEdit1 = null;
	private EditText mUserID1 = null;
	private TextView mCardNum1 = null;
	private LinearLayout mSendLayout1 = null;
	private ImageView mQrcodeImg1 = null;
    private TextView  mRandomID1 = null;
	public Button 	 mOpenBtn1 = null;
	
	// Door2 tab
	private ImageView mStatusImg2 = null;
	private ImageView mDoor2Dot1 = null;
	private ImageView mDoor2Dot2 = null;
	private ImageView mDoor2Dot3 = null;
	private TextView mDoorName2 = null;
	private TextView mSettingName2 = null;
	private RelativeLayout mAccessLayout2 = null;
	private RelativeLayout mPulseLayout2 = null;
	private RelativeLayout mRecentLayout2 = null;
	private RelativeLayout mResetLayout2 = null;
	private TextView mAddName2 = null;
	private TextView mAddId2 = null;
	private TextView mGenerateId2 = null;
	private TextView mMacId2 = null;
	private ListView	 mAccessListview2 = null;
    private ListView     mRecentListview2 = null;
	private AccessItemAdapter mAccessItemAdapter2 = null;
	private RecentItemAdapter mRecentItemAdapter2 = null;
	private ProgressBar  mProgressBar2 = null;
	private ProgressBar  mRecentProgressBar2 = null;
	private CheckBox mAutoEnable2 = null;
	private CheckBox mRelayEnable2 = null;
	private AutoView mAutoView2 = null;
	private TextView mCurRssi2  = null;
	private EditText mNameEdit2 = null;
	private EditText mEnterEdit2 = null;
	private EditText mLeaveEdit2 = null;
	private EditText mPulseEdit2 = null;
	private EditText mHidEdit2 = null;
	private EditText mPidEdit2 = null;
	private TextView mCardNum2 = null;
	private LinearLayout mSendLayout2 = null;
	private ImageView mQrcodeImg2 = null;
    private TextView  mRandomID2 = null;
	public Button 	 mOpenBtn2 = null;
	
	// Door3 tab
	private ImageView mStatusImg3 = null;
	private ImageView mDoor3Dot1 = null;
	private ImageView mDoor3Dot2 = null;
	private ImageView mDoor3Dot3 = null;
	private TextView mDoorName3 = null;
	private TextView mSettingName3 = null;
	private RelativeLayout mAccessLayout3 = null;
	private RelativeLayout mPulseLayout3 = null;
	private RelativeLayout mRecentLayout3 = null;
	private RelativeLayout mResetLayout3 = null;
	private TextView mAddName3 = null;
	private TextView mAddId3 = null;
	private TextView mGenerateId3 = null;
	private TextView mMacId3 = null;
	private ListView	 mAccessListview3 = null;
    private ListView     mRecentListview3 = null;
	private AccessItemAdapter mAccessItemAdapter3 = null;
	private RecentItemAdapter mRecentItemAdapter3 = null;
	private ProgressBar  mProgressBar3 = null;
	private ProgressBar  mRecentProgressBar3 = null;
	private CheckBox mAutoEnable3 = null;
	private CheckBox mRelayEnable3 = null;
	private AutoView mAutoView3 = null;
	private TextView mCurRssi3  = null;
	private EditText mNameEdit3 = null;
	private EditText mEnterEdit3 = null;
	private EditText mLeaveEdit3 = null;
	private EditText mPulseEdit3 = null;
	private EditText mHidEdit3 = null;
	private EditText mPidEdit3 = null;
	private TextView mCardNum3 = null;
	private LinearLayout mSendLayout3 = null;
	private ImageView mQrcodeImg3 = null;
    private TextView  mRandomID3 = null;
	public Button 	 mOpenBtn3 = null;

	private EditText mGateMac1 = null;
	private EditText mGateMac2 = null;
	private EditText mGateName = null;
	private EditText mGateId = null;
	private RadioButton mMasterBtn = null;
	private RadioButton mSlaveBtn = null;
	private SearchDevicesView mSearchDevicesView = null;
	private RelativeLayout mSearchLayout = null;
	private ListView	 mListView = null;
	private LightListItemAdapter mItemAdapter = null;
	
	private ActivityManager activityManager = null;
	private KeyguardManager keyguardManager = null;
	
	private GestureDetector detector;
	
	private LinearLayout mManagerLayout;
	private GridView mBackgroundGridView = null;
    private BluetoothAdapter mBluetoothAdapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // On a device with no Bluetooth adapter, getAdapter() returns null and isBleOff is not
        // assigned here.
        if (mBluetoothAdapter != null) {
        	if (mBluetoothAdapter.isEnabled()) {
        		isBleOff = false;
        	}
        	else {
        		isBleOff = true;
        	}
        }
        
		// Location permission is requested from Android 6.0 (API 23) on, where scanning for nearby
		// Bluetooth LE devices needs it. The request code identifies this request in the result
		// callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0x8a);
		}
		
		viewFlipper = (ViewFlipper)this.findViewById(R.id.view_flipper);
		// The activity itself is the gesture listener. This works only because the class
		// implements OnGestureListener.
		detector = new GestureDetector(this);
		
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		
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
		View Useringo = View.inflate(this, R.layout.tab_userinfo, null);
		View Recent1 = View.inflate(this, R.layout.tab_recent1, null);
		View Recent2 = View.inflate(this, R.layout.tab_recent2, null);
		View Recent3 = View.inflate(this, R.layout.tab_recent3, null);
		
		// The order of these addView calls fixes each page's child index, as numbered in the
		// trailing comments. Every index constant passed to setDisplayedChild must match this
		// numbering. Inserting or removing a page shifts every later index.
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
		viewFlipper.addView(Useringo);  // 32
		viewFlipper.addView(Recent1);  // 33
		viewFlipper.addView(Recent2);  // 34
		viewFlipper.addView(Recent3);  // 35
		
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
		sp = getSharedPreferences("cookie", MODE_PRIVATE);
		
		//设置图片数据源
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        // Builds 12 cells in phone keypad order: 1 to 9, then '*', '0', '#'. A cell's grid
        // position is one less than i.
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
        // This one adapter is shared by all three keypads, so the three grids always show the same
        // keys.
        SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.grid_item, from, to);

        //配置适配器
        gridview1.setAdapter(saImageItems);
        gridview1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Maps a grid position to a key code. Positions 0 to 8 (keys 1 to 9) send 1 to 9.
            	// Position 9 ('*') sends 10, position 10 ('0') sends 0, and position 11 ('#')
            	// sends 11. For example, tapping '0' sends (0, 0) and tapping '#' sends (0, 11).
            	// The first byte is always 0.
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
            	// Same position-to-code mapping as the first keypad, sent for door 2.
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
            	// Same position-to-code mapping as the first keypad, sent for door 3.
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
				// Returning true consumes ACTION_DOWN. Without that, the view would not receive
				// the later move and up events, and the detector could never recognise a fling.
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
            	// The card label always shows both fields, whichever of them changed. For example,
            	// hid "12" and pid "345" give "Input card num:12 345".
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
            	// Mirrors the pid watcher, so an edit to either field rebuilds the same combined
            	// label.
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
		mLimitEdit = (EditText)Useringo.findViewById(R.id.limitEdit);
		mOperateCountText = (TextView)Useringo.findViewById(R.id.operateCount);
		mNolimitBtn = (RadioButton)Useringo.findViewById(R.id.nolimitBtn);
		mLimitBtn = (RadioButton)Useringo.findViewById(R.id.limitBtn);
		mUserInfoImg = (ImageView)Useringo.findViewById(R.id.m2dcode_img);
		mUserInfoName = (TextView)Useringo.findViewById(R.id.userName);
		mUserInfoId = (TextView)Useringo.findViewById(R.id.userId);
		mUserInfoGenerate = (TextView)Useringo.findViewById(R.id.generateId);
		mUserSendLayout = (LinearLayout)Useringo.findViewById(R.id.send_layout);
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
		// Master and slave are kept mutually exclusive by hand. Unchecking the other button fires
		// its listener with false, which its guard ignores, so the two listeners never bounce back
		// and forth.
		mMasterBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1 && !BindManager) {
					BindManager = true;
					mSlaveBtn.setChecked(false);
					// 0 is View.VISIBLE and 8 is View.GONE. Master mode shows the manager section
					// and removes the user section from layout.
					mManagerLayout.setVisibility(0);
					mUserLayout.setVisibility(8);
				}
			}
		});
		
		mSlaveBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The BindManager guard makes a repeated check of an already active choice do
				// nothing.
				if (arg1 && BindManager) {
					BindManager = false;
					mMasterBtn.setChecked(false);
					mManagerLayout.setVisibility(8);
					mUserLayout.setVisibility(0);
				}
			}
		});
		
		mNolimitBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The isLimit guard stops the two limit buttons from re-entering each other's
				// listener when one unchecks the other.
				if (arg1 && isLimit) {
					isLimit = false;
					mLimitBtn.setChecked(false);
				}
			}
			
		});
		
		mLimitBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1 && !isLimit) {
					isLimit = true;
					mNolimitBtn.setChecked(false);
				}				
			}
			
		});
		
		randomText = (TextView)Bind.findViewById(R.id.randomId);
		
		mSearchDevicesView = (SearchDevicesView)Search.findViewById(R.id.search_device_view);
		// Clearing the will-not-draw flag makes the framework call this view's onDraw even if it
		// is a container, which would otherwise skip drawing.
		mSearchDevicesView.setWillNotDraw(false);
		mSearchDevicesView.setSearching(true);
		mSearchLayout = (RelativeLayout)Search.findViewById(R.id.search_layout);
		
		mListView = (ListView)Search.findViewById(R.id.listview);	
		
		mItemAdapter = new LightListItemAdapter(this);
		sp = getSharedPreferences("cookie", MODE_PRIVATE);
		
		// Runs before any of the list click handlers below can fire. Those handlers call equals on
		// mDoorAddr1 to mDoorAddr3 and read the door name and id lists, so these must be set by
		// then.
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
		// All three access adapters report to the same handler.
		mAccessItemAdapter1.setHandler(mAccessHandler);
		mAccessItemAdapter2 = new AccessItemAdapter(this);
		mAccessListview2.setAdapter(mAccessItemAdapter2);
		mAccessItemAdapter2.setHandler(mAccessHandler);
		mAccessItemAdapter3 = new AccessItemAdapter(this);
		mAccessListview3.setAdapter(mAccessItemAdapter3);
		mAccessItemAdapter3.setHandler(mAccessHandler);
		mAccessListview1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 indexes mDoorNameList1 and mDoorIdList1 directly, so both lists must stay
				// in the same row order as the adapter's rows.
				mUserInfoName.setText((CharSequence) mDoorNameList1.get(arg2));
				mUserInfoIdValue = (String) mDoorIdList1.get(arg2);
				mUserInfoAddrValue = mDoorAddr1;
				mUserInfoGenerate.setText(mUserInfoIdValue);
				try {
					// The QR code encodes "<gate address>-<user id>" at 380 x 380 pixels. For
					// example, address A and id 7 give "A-7". If encoding fails, the image keeps
					// its previous bitmap and the page still opens.
					mUserInfoImg.setImageBitmap(ImageUtil.CreateTwoDCode(mUserInfoAddrValue + "-" + mUserInfoIdValue, 380, 380));
				} catch (WriterException e) {
					e.printStackTrace();
				}
				
				// Looks for the stored gate of door 1 among the scanned devices. Every scanned
				// entry must carry a non-null "addr". If the list is empty or no entry matches, a
				// new scan is started instead of reading the limit.
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int leIndex = -1;
					String gateAddr1 = sp.getString("addr1", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (((String) BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(gateAddr1)) {
							leIndex = i;
							break;
						}
					}
					if (leIndex >= 0) {
						// leIndex is a position in mLeMapList at this moment. It is passed on
						// together with the stored gate id and the selected user's id.
						BluetoothRevThread.readLimit(leIndex, sp.getString("id1", ""), mUserInfoIdValue);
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
				// The page is shown whether or not the limit read was started. Without a match,
				// only a scan has begun.
				viewFlipper.setDisplayedChild(TabUserInfoIndex);
			}
			
		});
		
		mAccessListview2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Same lookup as for door 1, using the door 2 name and id lists and the "addr2"
				// and "id2" preferences.
				mUserInfoName.setText((CharSequence) mDoorNameList2.get(arg2));
				mUserInfoIdValue = (String) mDoorIdList2.get(arg2);
				mUserInfoAddrValue = mDoorAddr2;
				mUserInfoGenerate.setText(mUserInfoIdValue);
				try {
					mUserInfoImg.setImageBitmap(ImageUtil.CreateTwoDCode(mUserInfoAddrValue + "-" + mUserInfoIdValue, 380, 380));
				} catch (WriterException e) {
					e.printStackTrace();
				}
				
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int leIndex = -1;
					// If this address is not among the scanned devices, the result is a scan
					// rather than a limit read.
					String gateAddr2 = sp.getString("addr2", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (((String) BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(gateAddr2)) {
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
				
		        // Unlike the door 1 handler, the limit controls keep whatever state they last had.
		        viewFlipper.setDisplayedChild(TabUserInfoIndex);
			}
			
		});
		
		mAccessListview3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Same lookup as for door 1, using the door 3 lists and the "addr3" and "id3"
				// preferences.
				mUserInfoName.setText((CharSequence) mDoorNameList3.get(arg2));
				mUserInfoIdValue = (String) mDoorIdList3.get(arg2);
				mUserInfoAddrValue = mDoorAddr3;
				mUserInfoGenerate.setText(mUserInfoIdValue);
				try {
					mUserInfoImg.setImageBitmap(ImageUtil.CreateTwoDCode(mUserInfoAddrValue + "-" + mUserInfoIdValue, 380, 380));
				} catch (WriterException e) {
					e.printStackTrace();
				}
				
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int leIndex = -1;
					// An empty stored address matches only a scanned entry whose "addr" is also
					// empty.
					String gateAddr3 = sp.getString("addr3", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (((String) BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(gateAddr3)) {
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
				
		        viewFlipper.setDisplayedChild(TabUserInfoIndex);
			}
			
		});
		
		mListView.setAdapter(mItemAdapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 indexes BluetoothRevThread.mLeMapList, so the search list's rows must
				// correspond one to one with that list. A gate already stored as door 1, 2 or 3
				// cannot be paired a second time.
				if (mDoorAddr1.equals((String) BluetoothRevThread.mLeMapList.get(arg2).get("addr")) ||
					mDoorAddr2.equals((String) BluetoothRevThread.mLeMapList.get(arg2).get("addr")) ||
					mDoorAddr3.equals((String) BluetoothRevThread.mLeMapList.get(arg2).get("addr"))) {
					
					Toast.makeText(HomeActivity.this, "Can not pair same gate!", Toast.LENGTH_SHORT).show();
				} else {
					// The scan index and the address are both remembered for the bind page. The
					// index is valid only while mLeMapList keeps its order.
					mBindIndex = arg2;
					mBindAddr = (String) BluetoothRevThread.mLeMapList.get(arg2).get("addr"); 
					// The bind page is prefilled with the chosen gate's address.
					mGateMac1.setText((String) BluetoothRevThread.mLeMapList.get(arg2).get("addr"));
					viewFlipper.setDisplayedChild(TabBindIndex);
				}
			}
			
		});
		
		// 启动后台服务
		startService(new Intent(this, BluetoothRevThread.class));
		
		// The handler is registered on the static entry point right after the service start is
		// requested, so the activity receives its messages from then on.
		BluetoothRevThread.setLightHandler(mLightHandler);
	}
}
