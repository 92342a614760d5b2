package com.echo.doorlocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.echo.doorlocker.adapter.LightListItemAdapter;
import com.echo.doorlocker.service.BluetoothRevThread;

/**
 * Settings and control screen for three doors. Door settings live in SharedPreferences and are
 * copied into static fields on BluetoothRevThread, which is how they reach the service.
 */
public class HomeActivity extends Activity implements GestureDetector.OnGestureListener{
	
	 public Button mOpenBtn1;
	 public Button mOpenBtn2;
	 public Button mOpenBtn3;
	
	private RelativeLayout mSearchLayout;
	
	private TextView mRandomID1;
	private TextView mRandomID2;
	private TextView mRandomID3;
	private EditText mUserID1;
	private EditText mUserID2;
	private EditText mUserID3;
	private TextView mCardNum1;
	private TextView mCardNum2;
	private TextView mCardNum3;
	private EditText mHidEdit1;
	private EditText mHidEdit2;
	private EditText mHidEdit3;
	private EditText mPidEdit1;
	private EditText mPidEdit2;
	private EditText mPidEdit3;
	private ImageView mDoor1Dot1;
	private ImageView mDoor1Dot2;
	private ImageView mDoor1Dot3;
	private ImageView mDoor2Dot1;
	private ImageView mDoor2Dot2;
	private ImageView mDoor2Dot3;
	private ImageView mDoor3Dot1;
	private ImageView mDoor3Dot2;
	private ImageView mDoor3Dot3;
	
	private EditText mEnterEdit1;
	private EditText mEnterEdit2;
	private EditText mEnterEdit3;
	private EditText mLeaveEdit1;
	private EditText mLeaveEdit2;
	private EditText mLeaveEdit3;
	
	private EditText mPulseEdit1;
	private EditText mPulseEdit2;
	private EditText mPulseEdit3;	
	
	private TextView mSettingName1;
	private TextView mSettingName2;
	private TextView mSettingName3;
	private EditText mNameEdit1;
	private EditText mNameEdit2;
	private EditText mNameEdit3;
	private TextView mDoorName1;
	private TextView mDoorName2;
	private TextView mDoorName3;
	private ViewFlipper viewFlipper;
	private BluetoothAdapter mBluetoothAdapter;
	private ProgressDialog progressDialog;
	private CheckBox mAutoEnable1;
	private CheckBox mAutoEnable2;
	private CheckBox mAutoEnable3;
	private CheckBox mWelgonEnable1;
	private CheckBox mWelgonEnable2;
	private CheckBox mWelgonEnable3;
	private CheckBox mRelayEnable1;
	private CheckBox mRelayEnable2;
	private CheckBox mRelayEnable3;
	private LightListItemAdapter mItemAdapter;
	private SharedPreferences sp;
	
	/**
	 * Child position that OnSettingBackClicked shows in viewFlipper. It must stay a valid child
	 * index of that flipper.
	 */
	private int TabSettingIndex = 24;
	private boolean isBleOff = true;
	/**
	 * Defaults for enterN and leaveN when nothing is stored. refreshDoor also pushes them to
	 * BluetoothRevThread.
	 */
	private int DefaultEnter = -60;
	private int DefaultLeave = -80;
	
	private String mDoorAddr1 = "";
	private String mDoorAddr2 = "";
	private String mDoorAddr3 = "";

	private boolean auto1 = false;
	private boolean auto2 = false;
	private boolean auto3 = false;
	private int enter1;
	private int enter2;
	private int enter3;
	private int leave1;
	private int leave2;
	private int leave3;
	private int pid1;
	private int pid2;
	private int pid3;
	private short hid1;
	private short hid2;
	private short hid3;
	private short pulse1;
	private short pulse2;
	private short pulse3;
	private boolean enable1;
	private boolean enable2;
	private boolean enable3;
	private boolean relay1;
	private boolean relay2;
	private boolean relay3;
	
	/**
	 * Text shown for any door that has no stored address.
	 */
	public String UNBIND = "";
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called for back, so the default back handling never finishes the activity.
		// Leaving goes only through the confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askCloseApplication();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	public void askCloseApplication() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to exit?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The service is stopped before the adapter is disabled. When isBleOff is set,
                // Bluetooth is switched off for the whole device.
                stopService(new Intent(HomeActivity.this, BluetoothRevThread.class));
                if (isBleOff) mBluetoothAdapter.disable();
                dialog.dismiss();
                // Ends the process at once. Anything that must be saved has to be written before
                // this point.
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
	
	protected void onResume() {
        super.onResume();
        // Ask again to enable Bluetooth if the user turned it off
        if ((mBluetoothAdapter != null) && (!mBluetoothAdapter.isEnabled())) {
            // The flag is cleared before asking, so the enable prompt appears once per user
            // turn-off, not on every resume after a refusal.
            if (BluetoothRevThread.mTurnoffByUser) {
                BluetoothRevThread.mTurnoffByUser = false;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            }
        }
    }
	
	/**
	 * Must run only after sp and every view field are assigned. Fills the widgets from preferences
	 * and publishes auto, enter, leave and the three addresses to BluetoothRevThread. Welcome,
	 * relay, pulse, hid and pid are only shown here, not copied.
	 */
	private void refreshDoor() {
    	auto1 = sp.getBoolean("auto1", false);
		auto2 = sp.getBoolean("auto2", false);
		auto3 = sp.getBoolean("auto3", false);

		enter1 = sp.getInt("enter1", DefaultEnter);
		enter2 = sp.getInt("enter2", DefaultEnter);
		enter3 = sp.getInt("enter3", DefaultEnter);
		leave1 = sp.getInt("leave1", DefaultLeave);
		leave2 = sp.getInt("leave2", DefaultLeave);
		leave3 = sp.getInt("leave3", DefaultLeave);
		
		enable1 = sp.getBoolean("welgon1", true);
		enable2 = sp.getBoolean("welgon2", true);
		enable3 = sp.getBoolean("welgon3", true);
		relay1 = sp.getBoolean("relay1", true);
		relay2 = sp.getBoolean("relay2", true);
		relay3 = sp.getBoolean("relay3", true);
		// Stored as int but kept as short, so large values wrap. For example, 40000 becomes
		// -25536. The same applies to hid.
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
		// Shows hid, then pid, separated by a space. For example, hid 12 and pid 345 show as
		// "Input card num:12 345".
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
		
		// The service reads these static fields. Assigning them here is what makes changed
		// preferences take effect.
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
		
		mDoorAddr1 = sp.getString("addr1", "");
		mDoorAddr2 = sp.getString("addr2", "");
		mDoorAddr3 = sp.getString("addr3", "");
		
		BluetoothRevThread.mDoorAddr1 = mDoorAddr1;
		BluetoothRevThread.mDoorAddr2 = mDoorAddr2;
		BluetoothRevThread.mDoorAddr3 = mDoorAddr3;
		
		Log.d("agui", "addr3:" + mDoorAddr3);
		Log.d("agui", "name3:" + sp.getString("name3", UNBIND));
		
		// An empty stored address means the door is unbound. It gets the disabled button drawable
		// and the UNBIND text. A bound door shows gatename as its door name but name as its
		// setting name.
		if(mDoorAddr1.equals("")) {
			mOpenBtn1.setBackgroundResource(R.drawable.open_btn_d);
			mDoorName1.setText(UNBIND);
			mSettingName1.setText(UNBIND);
			mNameEdit1.setText(UNBIND);
		} else {
			mOpenBtn1.setBackgroundResource(R.drawable.open_btn);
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
		
		mRandomID1.setText(String.valueOf(sp.getInt("random1", 0)));
		mRandomID2.setText(String.valueOf(sp.getInt("random2", 0)));
		mRandomID3.setText(String.valueOf(sp.getInt("random3", 0)));
		mUserID1.setText(sp.getString("id1", ""));
		mUserID2.setText(sp.getString("id2", ""));
		mUserID3.setText(sp.getString("id3", ""));
		
		// Screen type is fixed at three doors
		switch(3) {
		case 3:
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
	}
	
	public void OnBuyClicked(View v) {
		Intent intent = new Intent(); 
		intent.setAction("android.intent.action.VIEW"); 
		Uri content_url = Uri.parse("http://www.vendor.example"); 
		intent.setData(content_url); 
		startActivity(intent); 
	}
	
	public void OnEmailClicked(View v) {
		Intent emailIntent =new Intent(android.content.Intent.ACTION_SEND);  
	    emailIntent.setType("plain/text");  
	    String[] emailReceiver =new String[]{"support@vendor.example"};  
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReceiver);  
	    startActivity(Intent.createChooser(emailIntent, "FEEDBACK")); 
	}
	
	
	public void OnAboutClicked(View v) {
	}
	
	public void OnSettingBackClicked(View v) {
        viewFlipper.setDisplayedChild(TabSettingIndex);
	}
	
	/**
	 * Any pending message 0 is removed before a new one is posted. Repeated clicks therefore
	 * restart the 30 s timer (30 * 1000 = 30000 ms) instead of queuing several.
	 */
	public void OnResearchClicked(View v) {
		mSearchLayout.setVisibility(View.VISIBLE);
		BluetoothRevThread.startSearch();
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 30 * 1000);
	}
	
	/**
	 * Renames door 1. An empty name is rejected. More than 18 bytes in the platform default
	 * charset is rejected, but exactly 18 passes. Under UTF-8, a 6-character CJK name is 18 bytes
	 * and passes, while 7 characters make 21 and fail.
	 */
	public void OnNameDone1Clicked(View v) {
		String nameStr = mNameEdit1.getText().toString();
		if("".equals(nameStr)) {
			Toast.makeText(this, "Please enter the name", Toast.LENGTH_SHORT).show();
		} else {
			if(nameStr.getBytes().length > 18) {
				Toast.makeText(this, "Name must less than 18 bytes", Toast.LENGTH_SHORT).show();
			} else {
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int index = -1;
					String addr = sp.getString("addr1", "");
					// Takes the first scanned entry whose address equals the stored addr1. Its
					// position in mLeMapList is what setGateName receives, so the list must not be
					// reordered between here and that call.
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addr)) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						// The name is saved and the scanned entry renamed before setGateName is
						// called. Nothing in this method undoes that.
						sp.edit().putString("gatename1", nameStr).commit();
						mSettingName1.setText(nameStr);
						BluetoothRevThread.mLeMapList.get(index).put("name", nameStr);
						mItemAdapter.refresh();
						// Cancelable and indeterminate. Each rename replaces the reference held in
						// progressDialog.
						progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
						BluetoothRevThread.setGateName(index, sp.getString("id1", ""), nameStr);
					} else {
						Toast.makeText(this, "Can not find door!", Toast.LENGTH_SHORT).show();
            			// If the door is not among the scanned entries, a new search starts so a
            			// later retry can find it.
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
	 * Same steps as door 1, using addr2, gatename2 and id2.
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
						sp.edit().putString("gatename2", nameStr).commit();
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
	 * Same steps as door 1, using addr3, gatename3 and id3.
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
						sp.edit().putString("gatename3", nameStr).commit();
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
}
