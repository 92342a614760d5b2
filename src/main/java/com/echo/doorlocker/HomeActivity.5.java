package com.echo.doorlocker;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.echo.doorlocker.service.BluetoothRevThread;

//主控界面
public class HomeActivity extends Activity  implements GestureDetector.OnGestureListener{
	
	/**
	 * Child positions in this flipper must match the order of its children in the layout.
	 * setDisplayedChild sends an index past the last child to child 0, so the flipper needs at
	 * least 28 children for index 27.
	 */
	private ViewFlipper viewFlipper;
	
	private int TabHomeIndex=0;//操作界面
	private int TabSearchIndex=1;//搜索界面
	
	private int TabDoor1Index=2;
	private int TabDoor2Index=3;
	private int TabDoor3Index=4;
	
	private int TabBindIndex=5;//绑定界面
	
	private int TabSetting1Index=6;
	private int TabSetting2Index=7;
	private int TabSetting3Index=8;
	
	
	/**
	 * These jump from 8 to 21, so children 9 to 20 are reached only by index from elsewhere.
	 */
	private int TabAuto1Index=21;//自动开锁设置
	private int TabAuto2Index=22;
	private int TabAuto3Index=23;
	private int TabSettingIndex=24;
	
	private int TabName1Index=25;
	private int TabName2Index=26;
	private int TabName3Index=27;
	

	
	/**
	 * Door slot 1 to 3, set only by the bind buttons. Any other value sends the info back button
	 * to the home tab.
	 */
	private int mDoorIndex=1;

	private RadioButton mMasterBtn;
	private RadioButton mSlaveBtn;		
	
	private LinearLayout mManagerLayout;
	private LinearLayout mUserLayout;	
	private CheckBox mAutoEnable1;

	private EditText mGateName,mGateMac1,mGateMac2,mGateId;
	
	private String mDoorAddr1="";
	private String mDoorAddr2="";
	private String mDoorAddr3="";
	
	private boolean BindManager=true;	
	private SharedPreferences sp;
	
	private RelativeLayout mSearchLayout;
	private RelativeLayout mAccessLayout1,mRecentLayout1,mWelgonLayout1,mPulseLayout1,mResetLayout1,mUserLayout1;
	private RelativeLayout mAccessLayout2,mRecentLayout2,mWelgonLayout2,mPulseLayout2,mResetLayout2,mUserLayout2;
	private RelativeLayout mAccessLayout3,mRecentLayout3,mWelgonLayout3,mPulseLayout3,mResetLayout3,mUserLayout3;


	//自动开门设置
	private boolean auto1=false;
	private int enter1;
	private int leave1;	
	
	private int currssi1=0;
	
	//绑定某一个列表中的门锁记录到本地
	public void OnBind1Clicked(View view){
		// An empty address means this slot has no bound door, so the form opens blank in user
		// mode.
		if(mDoorAddr1.equals("")){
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
			// With no stored flag this defaults to manager, while the settings and name screens
			// default the same key to user.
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
				
				// The user form shows the stored door as "<addr>-<id>", the same field a QR scan
				// fills.
				mGateId.setText(sp.getString("addr1", "")+"-"+sp.getString("id1", ""));
				mGateName.setText("");
				mGateMac1.setText("");		
			}
		}
		mDoorIndex=1;
		viewFlipper.setDisplayedChild(TabBindIndex);
	}
	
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
		mSearchLayout.setVisibility(View.VISIBLE);
		// The search layout is made visible before the search starts. Message 0 follows 30000 ms
		// later.
		BluetoothRevThread.startSearch();
		mHandler.sendEmptyMessageDelayed(0, 30*1000);
		viewFlipper.setDisplayedChild(TabSearchIndex);
	}
	//绑定界面，扫二维码绑定门锁
	public void OnScanClicked(View view){
		Intent intent = new Intent();  
		intent.setClass(HomeActivity.this, MipcaActivityCapture.class);  
		// If the capture activity is already in the task, the activities above it are closed
		// instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		 // Request code 1 must match case 1 in onActivityResult, or the scan result is ignored.
		 startActivityForResult(intent, 1);  
	}
	@Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
        super.onActivityResult(requestCode, resultCode, data);    
        switch (requestCode) {    
            case 1:
                if (resultCode == RESULT_OK) {     
                    Bundle bundle = data.getExtras();    
                    String scanResult = bundle.getString("result");   
                    Log.e("agui", "content:"+scanResult);
                    // An empty or missing scan result leaves the gate id field as it was.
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
		// An absent flag counts as user here, so every section is hidden. The user layout is
		// hidden in both branches.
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
			mUserLayout1.setVisibility(View.GONE);
		}
		viewFlipper.setDisplayedChild(TabSetting1Index);
	}
	
	public void OnSetting2Clicked(View view){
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
			mUserLayout2.setVisibility(View.GONE);
		}
		viewFlipper.setDisplayedChild(TabSetting2Index);
	}
	
	public void OnSetting3Clicked(View view){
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
			mUserLayout3.setVisibility(View.GONE);
		}
		viewFlipper.setDisplayedChild(TabSetting3Index);
	}
	
	public void OnAuto1Clicked(View view){
		// Set even when the door is not in the scan list, so the flag holds while the screen opens
		// with no reading started.
		BluetoothRevThread.showRssi1=true;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr1", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				// Every entry must hold a String under "addr". The first match wins, so a
				// duplicate address later in the list is never used.
				if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
					index=i;
					break;
				}
			}
			// -1 means the stored address was not found. readRssi is skipped, but the screen still
			// opens.
			if(index>=0){
				// The stored int is cut to its low 8 bits, e.g. 300 becomes 44 and 200 becomes the
				// byte -56.
				BluetoothRevThread.readRssi(index,sp.getString("id1", ""),sp.getBoolean("ismanager1", false),(byte)(sp.getInt("random1", 0)&0xff));
				
			}
		}	
		viewFlipper.setDisplayedChild(TabAuto1Index);
	}
	
	public void OnAuto2Clicked(View view){
		BluetoothRevThread.showRssi2=true;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr2", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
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
		BluetoothRevThread.showRssi3=true;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr3", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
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
		BluetoothRevThread.mCurrentCommant=0;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr1", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
					index=i;
					break;
				}
			}
			if(index>=0){
				// The link is closed only when a gatt exists and login is true. Any entry holding
				// a gatt must also hold a "login" Boolean for the unboxing to work.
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
		BluetoothRevThread.showRssi2=false;
		BluetoothRevThread.mCurrentCommant=0;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr2", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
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
		BluetoothRevThread.showRssi3=false;
		BluetoothRevThread.mCurrentCommant=0;
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr3", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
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
		// For a user, or when no flag is stored, the click does nothing.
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
	
	public void OnAutoDone1Clicked(View view){
		if(BluetoothRevThread.mLeMapList.size()>0){
			int index=-1;
			String addr=sp.getString("addr1", "");

			for(int i=0;i<BluetoothRevThread.mLeMapList.size();i++){
				if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
					index=i;
					break;
				}
			}
			// A door that is bound but absent from the scan list starts a new search, and nothing
			// is saved.
			if(index<0){
				Toast.makeText(HomeActivity.this, "Can not find door!",Toast.LENGTH_SHORT).show();
				BluetoothRevThread.startSearch();
				return;
			}
			
			// Zero is taken as no signal reading yet. Real readings are negative, so saving waits
			// for one.
			if(currssi1==0){
				Toast.makeText(HomeActivity.this, "searching signal,please wait..",Toast.LENGTH_SHORT).show();
				return;
			}
			
			//以当前信号强度作为进入阈值，离开阈值低20，最低-99
			int e1=currssi1;
			int l1=-99;
			if(e1>-80){
				l1=e1-20;
			}
			
			if(mAutoEnable1.isChecked()){
				auto1=true;
				// Each key is committed on its own. A failure partway can leave auto1 saved
				// without the new thresholds.
				sp.edit().putBoolean("auto1", true).commit();
			}else{
				auto1=false;
				sp.edit().putBoolean("auto1", false).commit();
			}
			sp.edit().putInt("enter1", e1).commit();
			sp.edit().putInt("leave1", l1).commit();	
			
			enter1=e1;
			leave1=l1;
			
			// The values are also pushed into the static fields so they apply at once, without
			// rereading preferences.
			BluetoothRevThread.auto1=auto1;
			BluetoothRevThread.enter1=enter1;
			BluetoothRevThread.leave1=leave1;
			Toast.makeText(HomeActivity.this, "Save Success!", Toast.LENGTH_SHORT).show();
	
			return;
		}
		// Reached only when the scan list is empty. A search is started so a later save can find
		// the door.
		Toast.makeText(HomeActivity.this, "Can not find door!",Toast.LENGTH_SHORT).show();
		BluetoothRevThread.startSearch();		
	}
}
