package com.echo.doorlocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.echo.doorlocker.adapter.AccessItemAdapter;
import com.echo.doorlocker.adapter.LightListItemAdapter;
import com.echo.doorlocker.adapter.RecentItemAdapter;
import com.echo.doorlocker.service.BluetoothRevThread;
import com.echo.doorlocker.utils.ImageUtil;
import com.echo.doorlocker.view.AutoView;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity with three door slots, each kept in parallel fields suffixed 1, 2 and 3. An incoming
 * result is routed to a slot by comparing its "addr" with mDoorAddr1..3.
 */
public class HomeActivity extends Activity implements GestureDetector.OnGestureListener {
	private LightListItemAdapter mItemAdapter;

	private String mBindName;
	private String mBindId;
	private short hid1;
	private short hid2;
	private short hid3;
	
	/**
	 * Slot (1..3) that the next pairing result, op 20 or 21, is written into. Any other value
	 * stores nothing, although the success toast still shows.
	 */
	private int mDoorIndex = 1;
	/**
	 * Address being paired. It is copied into mDoorAddrN only when pairing succeeds.
	 */
	private String mBindAddr = "";
	
	private ViewFlipper viewFlipper;
	/**
	 * ViewFlipper child positions of the door tabs, shown after a pairing succeeds.
	 */
	private int TabDoor1Index = 2;
	private int TabDoor2Index = 3;
	private int TabDoor3Index = 4;
	
	private TextView mSettingName1;
	private TextView mSettingName2;
	private TextView mSettingName3;

	private ImageView mStatusImg1;
	private ImageView mStatusImg2;
	private ImageView mStatusImg3;
	
	private boolean status1 = false;
	private boolean status2 = false;
	private boolean status3 = false;
	
	private SharedPreferences sp;
	
	private ImageView mQrcodeImg1;
	private ImageView mQrcodeImg2;
	private ImageView mQrcodeImg3;
	
	private int pid1;
	private int pid2;
	private int pid3;
	private short pulse1;
	private short pulse2;
	private short pulse3;
	private boolean relay1;
	private boolean relay2;
	private boolean relay3;
	private boolean enable1;
	private boolean enable2;
	private boolean enable3;
	
	private TextView mGenerateId1;
	private TextView mGenerateId2;
	private TextView mGenerateId3;
	
	private TextView mMacId1;
	private TextView mMacId2;
	private TextView mMacId3;
	
	private TextView mCardNum1;
	private TextView mCardNum2;
	private TextView mCardNum3;
	
	private EditText mPidEdit1;
	private EditText mPidEdit2;
	private EditText mPidEdit3;
	private EditText mHidEdit1;
	private EditText mHidEdit2;
	private EditText mHidEdit3;
	private EditText mPulseEdit1;
	private EditText mPulseEdit2;
	private EditText mPulseEdit3;
	
	private EditText mNameEdit1;
	private EditText mNameEdit2;
	private EditText mNameEdit3;
	
	private CheckBox mWelgonEnable1;
	private CheckBox mWelgonEnable2;
	private CheckBox mWelgonEnable3;
	
	private CheckBox mRelayEnable1;
	private CheckBox mRelayEnable2;
	private CheckBox mRelayEnable3;
	
	private LinearLayout mSendLayout1;
	private LinearLayout mSendLayout2;
	private LinearLayout mSendLayout3;
	
	private TextView mDoorName1;
	private TextView mDoorName2;
	private TextView mDoorName3;
	
	/**
	 * An empty address marks an unbound slot. Handlers only compare non-empty reply addresses, so
	 * an unbound slot never matches.
	 */
	private String mDoorAddr1 = "";
	private String mDoorAddr2 = "";
	private String mDoorAddr3 = "";
	
	/**
	 * Id whose removal op 25 confirms. It is looked up in mDoorIdListN, not in the reply.
	 */
	private String mDelId;
	private RecentItemAdapter mRecentItemAdapter1;
	private RecentItemAdapter mRecentItemAdapter2;
	private RecentItemAdapter mRecentItemAdapter3;
	
	private ProgressBar mRecentProgressBar1;
	private ProgressBar mRecentProgressBar2;
	private ProgressBar mRecentProgressBar3;
	private AutoView mAutoView1;
	private AutoView mAutoView2;
	private AutoView mAutoView3;
	private boolean searchingrecent1 = false;
	private boolean searchingrecent2 = false;
	private boolean searchingrecent3 = false;
	
	private boolean searchingaccess1 = false;
	private boolean searchingaccess2 = false;
	private boolean searchingaccess3 = false;
	private ProgressBar mProgressBar1;
	private ProgressBar mProgressBar2;
	private ProgressBar mProgressBar3;
	
	private int random;
	
	private TextView mCurRssi1;
	private TextView mCurRssi2;
	private TextView mCurRssi3;
	
	private int currssi1 = 0;
	private int currssi2 = 0;
	private int currssi3 = 0;
	
	/**
	 * Name and id lists with the same suffix are parallel: index i in one matches index i in the
	 * other. Every add and remove touches both at the same index.
	 */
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
	
	private AccessItemAdapter mAccessItemAdapter1;
	private AccessItemAdapter mAccessItemAdapter2;
	private AccessItemAdapter mAccessItemAdapter3;
	
	/**
	 * Name appended next to the new id when op 22 reports success.
	 */
	private String mAddUserName;
	
	private EditText mLimitEdit;
	
	private RadioButton mLimitBtn;
	private RadioButton mNolimitBtn;
	
	private boolean isLimit = false;
	
	private ProgressDialog progressDialog;
	
	private TextView mOperateCountText;
	
	// Handles results posted by the Bluetooth thread and updates the three door panels.
	Handler mLightHandler = new Handler(){
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
			int op = msg.what;
			// Updates connection state. The image is swapped only on a change of state, not on
			// every report. Every branch that reads "addr" calls equals on it, so senders must
			// always put an "addr" string, which may be empty.
			if (op == 1){
				mItemAdapter.refresh();
				String addr = msg.getData().getString("addr");
				String name = msg.getData().getString("name");
				// A missing "exist" key reads as false and is treated as disconnected.
				Boolean isconnected = msg.getData().getBoolean("exist");
				// The three slot checks are independent ifs, so one address bound to several slots
				// updates all of them.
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
						// Example: "HX-BO1-Front" has length 12, and substring(7) leaves "Front".
						// Because name is overwritten here, a later slot with the same address
						// sees the already stripped name and only updates if that name still
						// carries the prefix.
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
			
			// op 1 is tested separately above, so it never reaches this else-if chain.
			if (op == 19){
				finish();
			}else if (op == 17){
				mItemAdapter.refresh();
			}else if (op == 29){
				// arg1 selects the slot and arg2 carries the RSSI value. Slots other than 1..3 are
				// ignored.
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
			}else if (op == 32){
				Log.d("agui","MsgReadLimit");
				String addr = msg.getData().getString("addr");
				if (!addr.equals("")){
					if (mDoorAddr1.equals(addr)){
						
					}
				}
				
				// The limit views are shared rather than per slot, so the last reply wins
				// whichever door sent it. A limit of 0 means unlimited and leaves the edit box
				// empty. The count is shown either way.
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
				
			}else if (op == 26){
				String addr = msg.getData().getString("addr");
				if (!addr.equals("")){
					if (mDoorAddr1.equals(addr)){
						hid1 = msg.getData().getShort("hid");
						pid1 = msg.getData().getInt("pid");
						pulse1 = msg.getData().getShort("pulse");
						
						// hid and pulse are shorts and are widened to int for storage.
						sp.edit().putInt("pulse1", pulse1).commit();
						sp.edit().putInt("hid1", hid1).commit();
						sp.edit().putInt("pid1", pid1).commit();
						
						// Worked mapping of "enable": 0 means welgon and relay both on, 1 means
						// welgon off and relay on, 2 means welgon on and relay off, 3 means both
						// off. Bit 0 clears welgon and bit 1 clears relay. Any other value leaves
						// the flags, checkboxes and stored booleans unchanged.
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
						
						mPidEdit1.setText(String.valueOf(pid1));
						mHidEdit1.setText(String.valueOf(hid1));
						mPulseEdit1.setText(String.valueOf(pulse1));
						
						// Example: hid 12 and pid 3456 display as "Input card num:12 3456".
						mCardNum1.setText("Input card num:" + String.valueOf(hid1) + " " + String.valueOf(pid1));
					}
					
					if (mDoorAddr2.equals(addr)){
						hid2 = msg.getData().getShort("hid");
						pid2 = msg.getData().getInt("pid");
						pulse2 = msg.getData().getShort("pulse");
						
						sp.edit().putInt("pulse2", pulse2).commit();
						sp.edit().putInt("hid2", hid2).commit();
						sp.edit().putInt("pid2", pid2).commit();
						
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
				
			}else if (op == 24){
				String addr = msg.getData().getString("addr");
				// A missing "count" reads as 0, which leaves the slot's list empty. Entries arrive
				// under the keys "name0".."name{count-1}" and "id0".."id{count-1}".
				int count = msg.getData().getInt("count");
				if (!addr.equals("")){
					if (mDoorAddr1.equals(addr)){
						// The lists are cleared first, so each reply replaces the list rather than
						// appending to it.
						mDoorNameList1.clear();
						mDoorIdList1.clear();
						if (count > 0){
							for (int i=0;i<count;i++){
								mDoorNameList1.add(msg.getData().getString("name" + i));
								mDoorIdList1.add(msg.getData().getString("id" + i));
							}
						}
						
						mAccessItemAdapter1.setLightNames(mDoorNameList1);
						mAccessItemAdapter1.setLightAddrs(mDoorIdList1);
						mAccessItemAdapter1.notifyDataSetChanged();
						
						// Drops any queued what=4 message on mHandler. The access search uses 4, 5
						// and 6 for slots 1, 2 and 3, and the recent search uses 7, 8 and 9.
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
				
			}else if (op == 34){
				String addr = msg.getData().getString("addr");
				int count = msg.getData().getInt("count");
				if (!addr.equals("")){
					if (mDoorAddr1.equals(addr)){
						mRecentNameList1.clear();
						mRecentIdList1.clear();
						if (count > 0){
							for (int i=0;i<count;i++){
								mRecentNameList1.add(msg.getData().getString("name" + i));
								// Each recent entry is stored as id followed by name, and the
								// adapter receives these combined strings. The sort reads
								// characters 4..12, so the id part must be at least 12 characters
								// with hex digits in that range. Otherwise substring or the hex
								// parse fails.
								mRecentIdList1.add(msg.getData().getString("id" + i) + msg.getData().getString("name" + i));
							}
						}
						
						// newest first, by the time field in characters 4..12 of each entry
						Collections.sort(mRecentIdList1, new Comparator(){
							public int compare(Object o1, Object o2) {  
								 String s1 = (String)o1;  
								 String s2 = (String)o2;  
								 // Eight hex characters give 4 bytes, which byte2int turns into
								 // the value compared. The larger value sorts first.
								 s1 = s1.substring(4, 12);
								 s2 = s2.substring(4, 12);
								 byte[] t1 = BluetoothRevThread.hexStringToBytes(s1);
								 int dis1 = BluetoothRevThread.byte2int(t1);
								 byte[] t2 = BluetoothRevThread.hexStringToBytes(s2);
								 int dis2 = BluetoothRevThread.byte2int(t2);
								 
								 if (dis2 > dis1){
									 return 1;
								 }else{
									 return -1;
								 }
							}  
						});
						
						mRecentItemAdapter1.setRecentList(mRecentIdList1);
						mRecentItemAdapter1.notifyDataSetChanged();
						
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
								 }else{
									 return -1;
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
								 }else{
									 return -1;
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
				
			}else if (op == 33){
				// Result 0 means success, and any other value is reported as failure.
				progressDialog.dismiss();
				switch (msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "set success!", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(HomeActivity.this, "set fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == 25){
				// Unlike the other cases, this uses else-if, so only the first slot matching the
				// address is updated. Results other than 0 and 1 show nothing, but the dialog is
				// still dismissed.
				progressDialog.dismiss();
				switch (msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "delete success!", Toast.LENGTH_SHORT).show();
					String addr = msg.getData().getString("addr");
					if (!addr.equals("")){
						if (mDoorAddr1.equals(addr)){
							Log.d("agui","mDelId:" + mDelId);
							// The success toast shows even when mDelId is not in the list. The
							// name and id are removed at the same index to keep the lists
							// parallel.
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
			}else if (op == 30){
				// This result does not dismiss progressDialog. Results other than 0 and 1 show
				// nothing.
				switch(msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "open success!", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "open fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == 27){
				progressDialog.dismiss();
				switch(msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "send success!", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "send fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == 31){
				progressDialog.dismiss();
				switch(msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "send success!", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "send fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == 28){
				progressDialog.dismiss();
				switch(msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "send success!", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(HomeActivity.this, "send fail!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if (op == 23){
				switch(msg.getData().getInt("result")){
				case 0:
					String addr = msg.getData().getString("addr");
					if (!addr.equals("")){
						if (mDoorAddr1.equals(addr)){
							// The name from the reply is stored only if the slot has no name yet,
							// so a name set by the user is kept. The views are then filled from
							// the stored value.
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
			}else if (op == 35){
				progressDialog.dismiss();
				switch(msg.getData().getInt("result")){
				case 0:
					String addr = msg.getData().getString("addr");
					Toast.makeText(HomeActivity.this, "Restore facotry settings success!", Toast.LENGTH_SHORT).show();
					if (!addr.equals("")){
						if (mDoorAddr1.equals(addr)){
							// Passes null as the view, so the called method must not depend on its
							// argument.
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
			}else if(op == 20){
				progressDialog.dismiss();
				switch(msg.getData().getInt("result")){
				case 0:
					Toast.makeText(HomeActivity.this, "successfully paired!", Toast.LENGTH_SHORT).show();
					// On success the chosen slot's address is written to the field, to the static
					// BluetoothRevThread.mDoorAddrN and to "addrN", and all three are kept equal.
					// This path stores ismanager true and the id from the reply, and marks the
					// slot online at once.
					switch(mDoorIndex){
					case 1:
						mDoorIndex = 1;
						mDoorAddr1 = mBindAddr;
						BluetoothRevThread.mDoorAddr1 = mDoorAddr1;
						sp.edit().putString("addr1", mDoorAddr1).commit();
						sp.edit().putString("name1", mBindName).commit();
						sp.edit().putBoolean("ismanager1", true).commit();
						sp.edit().putString("id1", msg.getData().getString("id")).commit();
						sp.edit().putString("gatename1", mBindName).commit();
						mItemAdapter.refresh();
						status1 = true;
						mStatusImg1.setImageResource(R.drawable.online);
						// refreshDoor runs before the tab switch, so the tab opens on the new
						// slot's data.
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
				// mBindName is taken from the reply before the result is checked, so a failed
				// reply also overwrites it.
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
						// This path stores the locally held mBindId and random with ismanager
						// false. Unlike op 20, it does not mark the slot online here.
						sp.edit().putString("id1", mBindId).commit();
						sp.edit().putInt("random1", random).commit();
						sp.edit().putBoolean("ismanager1", false).commit();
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
				
			}else if (op == 22){
				progressDialog.dismiss();
				String addr = msg.getData().getString("addr");
				msg.getData().getInt("count");
				String id = msg.getData().getString("id");
				// The id must be exactly 12 characters, which is 6 bytes of hex. Otherwise the
				// whole reply is ignored, including the toast, though the dialog has already been
				// dismissed. Only result 0 is handled.
				if ((!addr.equals("")) && (id.length() == 12)){
					byte[] idbytes = BluetoothRevThread.hexStringToBytes(id);
					switch(msg.getData().getInt("result")){
					case 0:
						Toast.makeText(HomeActivity.this, "add success!", Toast.LENGTH_SHORT).show();
						if (mDoorAddr1.equals(addr)){
							// The id is shown after a round trip through bytes, so the displayed
							// form is whatever bytesToHexString produces, not the raw reply
							// string.
							mGenerateId1.setText(BluetoothRevThread.bytesToHexString(idbytes));
							mMacId1.setText(addr);
							try {
								// The QR payload is the address, then "-", then the 12 hex
								// characters, drawn at 380 by 380 pixels. A WriterException is
								// only printed, so the send layout and the list update still
								// happen.
								mQrcodeImg1.setImageBitmap(ImageUtil.CreateTwoDCode(addr + "-" + BluetoothRevThread.bytesToHexString(idbytes),380,380));
							} catch (WriterException e) {
								e.printStackTrace();
							}
							mSendLayout1.setVisibility(View.VISIBLE);
							
							// The raw id is appended, not the round-tripped one. Op 25 later
							// matches mDelId against these stored strings.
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
}
