package com.echo.doorlocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.echo.doorlocker.service.BluetoothRevThread;

/*
 * Click handlers for saving automatic unlock settings, Welgon settings, user IDs and pulse
 * settings for the three doors, plus helpers that send a key to a door.
 */
public class HomeActivity extends Activity implements GestureDetector.OnGestureListener{
	private ProgressDialog progressDialog;
	private ViewFlipper viewFlipper;
	/**
	 * Child positions in viewFlipper of the three door setting pages. They must match the order of
	 * the flipper's children.
	 */
	private int TabSetting1Index = 6;
	private int TabSetting2Index = 7;
	private int TabSetting3Index = 8;
	private EditText mUserID1;
	private EditText mUserID2;
	private EditText mUserID3;
	private EditText mPulseEdit1;
	private EditText mPulseEdit2;
	private EditText mPulseEdit3;
	private EditText mPidEdit1;
	private EditText mHidEdit1;
	private EditText mPidEdit2;
	private EditText mHidEdit2;
	private EditText mPidEdit3;
	private EditText mHidEdit3;
	private CheckBox mWelgonEnable1;
	private CheckBox mRelayEnable1;
	private CheckBox mWelgonEnable2;
	private CheckBox mRelayEnable2;	
	private CheckBox mWelgonEnable3;	
	private CheckBox mRelayEnable3;	
	private CheckBox mAutoEnable2;	
	private CheckBox mAutoEnable3;	
	private short pulse1;
	private int pid1;
	private short hid1;
	private short pulse2;
	private int pid2;
	private short hid2;
	private short pulse3;
	private int pid3;
	private short hid3;
	private SharedPreferences sp;
	private boolean auto2 = false;
	private boolean auto3 = false;	
	private int enter2;
	private int enter3;	
	private int leave2;
	private int leave3;	
	/**
	 * Zero means no signal reading for that door yet, and the auto-save handlers refuse to save
	 * while it is zero.
	 */
	private int currssi2 = 0;
	private int currssi3 = 0;	
	
	/**
	 * Saves the door 2 auto-unlock settings, using the current signal as the enter threshold.
	 * Nothing is saved unless the address stored under "addr2" is among the scanned entries and a
	 * signal reading exists.
	 */
	public void OnAutoDone2Clicked(View v){
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr2", "");
    		// pos becomes the index of the first entry whose "addr" equals the address saved for
    		// this door. Every entry must hold a String under "addr", or the cast or equals
    		// throws.
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        // When the saved door is not listed, a new search starts and this click is dropped.
	        // The user has to press again once the door has been found.
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        // Zero counts as "no signal reading yet", so the thresholds are not saved until
	        // currssi2 holds a nonzero value.
	        if(currssi2 == 0){
	    	    Toast.makeText(HomeActivity.this, "searching signal,please wait..", Toast.LENGTH_SHORT).show();
	    	    return;	        	
	        }
	        boolean auto = mAutoEnable2.isChecked();
	        int enter = currssi2;
	        // Worked numbers: at currssi2 = -60, enter is -60 and leave is -80. At -79, leave is
	        // -99, and at -85 it is pinned to -99, so leave never drops below -99.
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
	        // Each put opens its own editor and commits on its own, so the keys are written one at
	        // a time and a failed later commit leaves the earlier ones in place.
	        sp.edit().putInt("enter2", enter).commit();
	        sp.edit().putInt("leave2", leave).commit();
	        enter2 = enter;
	        leave2 = leave;
	        // The receiver thread holds its own static copies, so these must be set along with the
	        // preferences or it keeps using the previous auto, enter and leave values.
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
	/**
	 * Same as the door 2 handler, using the door 3 keys, signal and thread fields. At currssi3 =
	 * -70, leave is -90.
	 */
	public void OnAutoDone3Clicked(View v){
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr3", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        if(currssi3 == 0){
	    	    Toast.makeText(HomeActivity.this, "searching signal,please wait..", Toast.LENGTH_SHORT).show();
	    	    return;	        	
	        }
	        boolean auto = mAutoEnable3.isChecked();
	        int enter = currssi3;
	        int leave;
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
	 * Sends a key with the given mode and multi to door 1, using the id saved under "id1". When
	 * the door is not listed, it only starts a search.
	 */
	private void sendDoor1Key(byte mode, byte multi){
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr1", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	    	// pos is a list index, so it only points at the right door while mLeMapList keeps the
	    	// order it had during the lookup above.
	    	BluetoothRevThread.sendKey(pos, sp.getString("id1", ""), mode, multi); 
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}
	}
	/**
	 * Same as sendDoor1Key for door 2, with "addr2" and "id2".
	 */
	private void sendDoor2Key(byte mode, byte multi) {
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr2", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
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
	 * Same as sendDoor1Key for door 3, with "addr3" and "id3".
	 */
	private void sendDoor3Key(byte mode, byte multi) {
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr3", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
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
	/**
	 * Reads the Welgon settings for door 1, checks pid and hid when enabled, and sends them with
	 * the id under "id1".
	 */
	public void OnWelgonDone1Clicked(View v){
		boolean enable = mWelgonEnable1.isChecked();
		boolean relay = mRelayEnable1.isChecked();
		// With Welgon disabled, the edits are neither read nor checked, and pid1 and hid1 go out
		// as they stand. This method never writes them back.
		int pid = pid1;
		short hid = hid1;
		if(enable){
			String spid = mPidEdit1.getText().toString();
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
			// Values above 65535 get the same message as text that fails to parse.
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
				// Short.parseShort throws for anything outside -32768..32767, so such a hid ends
				// up in the catch.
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
	        	if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	    	// The dialog is indeterminate and cancelable. It appears only after the door was
	    	// found, right before the request is sent.
	    	progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
	    	BluetoothRevThread.setWelgon(pos, sp.getString("id1", ""), enable, relay, pid, hid); 
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}		
	}
	/**
	 * Same as the door 1 Welgon handler, with the door 2 views, fields and keys.
	 */
	public void OnWelgonDone2Clicked(View v){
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
	        	if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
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
	/**
	 * Same as the door 1 Welgon handler, with the door 3 views, fields and keys.
	 */
	public void OnWelgonDone3Clicked(View v){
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
	        	if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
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
	 * Stores the user id for door 1 locally. Nothing is sent to the door here.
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
	/**
	 * Parses the pulse for door 1, saves it and sends it with the id under "id1".
	 */
	public void OnPulseDone1Clicked(View v){
		// Every path that reaches the send overwrites this starting value with the parsed one.
		short msp = pulse1;
		String spp = mPulseEdit1.getText().toString();
		if(spp.equals("")){
			Toast.makeText(HomeActivity.this, "Please enter pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		try{
			// Text outside the short range throws and is reported as an incorrect pulse.
			msp = Short.parseShort(spp);
		}catch(Exception e){
			Toast.makeText(HomeActivity.this, "Please enter correct pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr1", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        // The pulse is saved before the request goes out, so the stored value changes even if
	        // the door never answers. If the door is not found, nothing is saved. It is stored as
	        // an int.
	        pulse1 = msp;
	        sp.edit().putInt("pulse1", pulse1).commit();
	        progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
	    	BluetoothRevThread.setPulse(pos, sp.getString("id1", ""), msp);  
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}
	}
	/**
	 * Same as the door 1 pulse handler, with the door 2 edit, field and keys.
	 */
	public void OnPulseDone2Clicked(View v){
		short msp = pulse2;
		String spp = mPulseEdit2.getText().toString();
		if(spp.equals("")){
			Toast.makeText(HomeActivity.this, "Please enter pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		try{
			msp = Short.parseShort(spp);
		}catch(Exception e){
			Toast.makeText(HomeActivity.this, "Please enter correct pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr2", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        pulse2 = msp;
	        sp.edit().putInt("pulse2", pulse2).commit();
	        progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
	    	BluetoothRevThread.setPulse(pos, sp.getString("id2", ""), msp);  
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}
	}
	/**
	 * Same as the door 1 pulse handler, with the door 3 edit, field and keys.
	 */
	public void OnPulseDone3Clicked(View v){
		short msp = pulse3;
		String spp = mPulseEdit3.getText().toString();
		if(spp.equals("")){
			Toast.makeText(HomeActivity.this, "Please enter pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		try{
			msp = Short.parseShort(spp);
		}catch(Exception e){
			Toast.makeText(HomeActivity.this, "Please enter correct pulse", Toast.LENGTH_SHORT).show();
			return;
		}
		if(BluetoothRevThread.mLeMapList.size() > 0){
    		int pos = -1;
    		String addr = sp.getString("addr3", "");
    		for(int i=0; i< BluetoothRevThread.mLeMapList.size(); i++){
	        	if(((String)BluetoothRevThread.mLeMapList.get(i).get("addr")).equals(addr)){
	        		pos = i;
	        		break;
	        	}
	        }
	        if(pos < 0){
		    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
		    	return;
	        }
	        pulse3 = msp;
	        sp.edit().putInt("pulse3", pulse3).commit();
	        progressDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, true);
	    	BluetoothRevThread.setPulse(pos, sp.getString("id3", ""), msp);  
    	}
    	else{
	    	Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	BluetoothRevThread.startSearch();
    	}
	}	
}
