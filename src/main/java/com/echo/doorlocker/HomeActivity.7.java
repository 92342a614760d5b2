package com.echo.doorlocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.echo.doorlocker.service.BluetoothRevThread;

import java.util.ArrayList;

/**
 * Activity for up to three saved doors, numbered 1 to 3. Each door has its own Setting, Access,
 * Add and Recent pages inside one ViewFlipper. Its address and id are read from SharedPreferences
 * under "addrN" and "idN".
 */
public class HomeActivity extends Activity implements GestureDetector.OnGestureListener {
    private ViewFlipper viewFlipper;
    
    /**
     * These are child positions for setDisplayedChild, so they must match the order of children in
     * the ViewFlipper layout. Adding or removing a child before position 35 shifts every page
     * after it.
     */
    private int TabSetting1Index = 6;
    private int TabSetting2Index = 7;
    private int TabSetting3Index = 8;
    private int TabAccess1Index = 9;
    private int TabAccess2Index = 10;
    private int TabAccess3Index = 11;
    private int TabAdd1Index = 12;
    private int TabAdd2Index = 13;
    private int TabAdd3Index = 14;
    private int TabRecent1Index = 33;
    private int TabRecent2Index = 34;
    private int TabRecent3Index = 35;
    
    /**
     * Each flag blocks a second request for the same door and page while one is pending. It is set
     * just before the request is sent.
     */
    private boolean searchingrecent1 = false;
    private boolean searchingrecent2 = false;
    private boolean searchingrecent3 = false;
    private boolean searchingaccess1 = false;
    private boolean searchingaccess2 = false;
    private boolean searchingaccess3 = false;
    
    /**
     * An empty list means nothing has been loaded yet, and opening the matching page then starts a
     * fetch.
     */
    private ArrayList<String> mRecentNameList1 = new ArrayList<String>(); 
    private ArrayList<String> mRecentNameList2 = new ArrayList<String>(); 
    private ArrayList<String> mRecentNameList3 = new ArrayList<String>(); 
    private ArrayList<String> mDoorNameList1 = new ArrayList<String>(); 
    private ArrayList<String> mDoorNameList2 = new ArrayList<String>(); 
    private ArrayList<String> mDoorNameList3 = new ArrayList<String>(); 
    
    private ProgressBar mProgressBar1, mProgressBar2, mProgressBar3, mRecentProgressBar1, mRecentProgressBar2, mRecentProgressBar3; 
    private ProgressDialog progressDialog;
    private TextView mMacId1, mMacId2, mGenerateId1, mGenerateId2;
    
    private int random;
    
    private SharedPreferences sp = null;
    
    
    /**
     * A fetch starts only when nothing is loaded yet. The page is shown either way, so the user
     * sees the progress bar or the old list.
     */
    public void OnRecent1Clicked(View v)
    {
    	if (mRecentNameList1.size() == 0) {
    		OnRecentSearch1Clicked(null);
    	}
        viewFlipper.setDisplayedChild(TabRecent1Index);
    }
    
    public void OnRecent2Clicked(View v)
    {
    	if (mRecentNameList2.size() == 0) {
    		OnRecentSearch2Clicked(null);
    	}
        viewFlipper.setDisplayedChild(TabRecent2Index);
    }
    
    public void OnRecent3Clicked(View v)
    {
    	if (mRecentNameList3.size() == 0) {
    		OnRecentSearch3Clicked(null);
    	}
        viewFlipper.setDisplayedChild(TabRecent3Index);
    }
    
    
    /**
     * Same rule as the Recent pages: fetch only when the door list is empty, then show the page.
     */
    public void OnAccess1Clicked(View v)
    {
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
    
    
    /**
     * Back from an Access page always returns to that door's Setting page.
     */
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
    
    
    /**
     * Finds door 1 by its saved address in the scanned list and asks for its recent records. The
     * index passed on is a position in mLeMapList, so it refers to the list as it was when the
     * lookup ran.
     */
    public void OnRecentSearch1Clicked(View v)
    {    
    	if (searchingrecent1 != true)
    	{
	    	if (BluetoothRevThread.mLeMapList.size() > 0) {
	    		
	    		int deviceindex = -1;
	        	String addrstr = sp.getString("addr1", "");
	        	for (int i=0;i<BluetoothRevThread.mLeMapList.size();i++) {
	        		// Every entry in mLeMapList must hold an "addr" value. Otherwise equals() is
	        		// called on null and throws NullPointerException.
	        		if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addrstr)) {
	        			deviceindex = i;
	        			break;
	        		}
	        	}
	        	
	        	// The flag, progress bar and timeout are only set when a request is actually sent.
	        	// A missing door leaves this door free to try again.
	        	if (deviceindex >= 0) {
	        		searchingrecent1 = true;
		    		mRecentProgressBar1.setVisibility(View.VISIBLE);
		    		// Removing message 7 before queueing it again keeps only one 5 second timeout
		    		// pending for this door. Recent requests use codes 7 to 9 and access requests
		    		// use 4 to 6, one per door, so the codes must stay distinct.
		    		mHandler.removeMessages(7);
		            mHandler.sendEmptyMessageDelayed(7, 5000);
		            BluetoothRevThread.readRecent(deviceindex, sp.getString("id1", ""));
	        	}
	        	else {
	        		Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
	    	    	// Without a match a new scan is started, so a later tap can find the door once
	    	    	// it shows up.
	    	    	BluetoothRevThread.startSearch();
	        	}
				
			} else {
				Toast.makeText(HomeActivity.this, "Can not find door!", Toast.LENGTH_SHORT).show();
		    	BluetoothRevThread.startSearch();
			}
    	}
    }
    
    
    /**
     * Door 2 version of the recent search using "addr2", "id2" and message 8.
     */
    public void OnRecentSearch2Clicked(View v)
    {    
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
    
    
    /**
     * Door 3 version of the recent search using "addr3", "id3" and message 9.
     */
    public void OnRecentSearch3Clicked(View v)
    {  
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
    	
    
    /**
     * Asks for confirmation with a four digit code before sending a factory reset to door 1. Blank
     * input and a wrong code each get their own message.
     */
    public void OnReset1Clicked(View v) {    	
    	// The dialog opens whenever any device has been scanned. Whether this door's address is
    	// among them is only checked after the code is confirmed.
    	if (BluetoothRevThread.mLeMapList.size() > 0) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
	        builder.setIcon(android.R.drawable.ic_dialog_alert);  
	        builder.setTitle("Warning");
	        
	        View resetView = View.inflate(HomeActivity.this, R.layout.rename, null);
	        final EditText mRandomEdit = (EditText)resetView.findViewById(R.id.rename_edit);
	        final TextView mRandomView = (TextView)resetView.findViewById(R.id.random);
	        
	        // Math.random() is below 1, so this gives 0 to 9998, and "%04d" pads it to four digits
	        // (7 becomes "0007"). It is final so the button listener can compare against it.
	        int randomtemp = (int)(Math.random() * 9999);
	        final String randomStr = String.format("%04d", randomtemp);
	        mRandomView.setText(randomStr);
	        
	        builder.setView(resetView);
	        
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {     
	            @Override     
	            public void onClick(DialogInterface dialog, int which) {
	            	
            		String randomstring = mRandomEdit.getText().toString();
    		        if (randomstring.equals("")) {
    	                Toast.makeText(HomeActivity.this, "Please enter verification code!", Toast.LENGTH_SHORT).show();
    		        } else {
    		        	// The comparison is exact text, so typing "7" does not match "0007". The
    		        	// user must enter all four digits.
    		        	if (randomstring.equals(randomStr)) {
    		        		// The door is looked up again at confirmation time, so the position
    		        		// used is the one in mLeMapList when Yes is pressed, not when the
    		        		// dialog opened.
    		        		int deviceindex = -1;
    		            	String addrstr = sp.getString("addr1", "");
    		            	for (int i=0;i<BluetoothRevThread.mLeMapList.size();i++) {
    		            		if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(addrstr)) {
    		            			deviceindex = i;
    		            			break;
    		            		}
    		            	}
    		            	
    		            	if (deviceindex >= 0) {
    		            		// The progress dialog is indeterminate and cancelable. It is kept
    		            		// in a field so code outside this listener can reach it.
    		            		progressDialog = ProgressDialog.show(HomeActivity.this, "Sending", "Please wait...", true, true);
        			            // The position in mLeMapList and the saved id tell the thread
        			            // which door to reset.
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
    
    
    /**
     * Door 2 version of the reset dialog. It uses "addr2" and "id2" and has its own code.
     */
    public void OnReset2Clicked(View v) { 
		if (BluetoothRevThread.mLeMapList.size() > 0) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
	        builder.setIcon(android.R.drawable.ic_dialog_alert);  
	        builder.setTitle("Warning");
	        
	        View resetView = View.inflate(HomeActivity.this, R.layout.rename, null);
	        final EditText mRandomEdit = (EditText)resetView.findViewById(R.id.rename_edit);
	        final TextView mRandomView = (TextView)resetView.findViewById(R.id.random);
	        
	        int randomtemp = (int)(Math.random() * 9999);
	        final String randomStr = String.format("%04d", randomtemp);
	        mRandomView.setText(randomStr);
	        
	        builder.setView(resetView);
	        
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {     
	            @Override     
	            public void onClick(DialogInterface dialog, int which) {
	            	
            		String randomstring = mRandomEdit.getText().toString();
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
    
    
    /**
     * Door 3 version of the reset dialog. It uses "addr3" and "id3" and has its own code.
     */
    public void OnReset3Clicked(View v) {  
		if (BluetoothRevThread.mLeMapList.size() > 0) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
	        builder.setIcon(android.R.drawable.ic_dialog_alert);  
	        builder.setTitle("Warning");
	        
	        View resetView = View.inflate(HomeActivity.this, R.layout.rename, null);
	        final EditText mRandomEdit = (EditText)resetView.findViewById(R.id.rename_edit);
	        final TextView mRandomView = (TextView)resetView.findViewById(R.id.random);
	        
	        int randomtemp = (int)(Math.random() * 9999);
	        final String randomStr = String.format("%04d", randomtemp);
	        mRandomView.setText(randomStr);
	        
	        builder.setView(resetView);
	        
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {     
	            @Override     
	            public void onClick(DialogInterface dialog, int which) {
	            	
            		String randomstring = mRandomEdit.getText().toString();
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
    
    
    /**
     * Same flow as the recent search, but asks for the door list and uses message 4 and
     * mProgressBar1.
     */
    public void OnAccessSearch1Clicked(View v)
    {   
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
    
    
    /**
     * Door 2 version using "addr2", "id2", message 5 and mProgressBar2.
     */
    public void OnAccessSearch2Clicked(View v)
    {    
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
	        		searchingaccess3 = true;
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
    
    
    /**
     * Door 3 version using "addr3", "id3", message 6 and mProgressBar3.
     */
    public void OnAccessSearch3Clicked(View v)
    {  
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
    
    /**
     * Back from an Add page returns to that door's Access page, not to Setting.
     */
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
     * Shares the MAC text and the generated ID joined by a hyphen, for example MAC "A1" and ID
     * "1234" give "A1-1234". Nothing is sent while the ID is blank, but a blank MAC still goes out
     * as "-1234".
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
    
    /**
     * Door 2 version using mMacId2 and mGenerateId2.
     */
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
    
  
}
