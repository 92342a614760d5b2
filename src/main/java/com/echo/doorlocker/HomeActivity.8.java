package com.echo.doorlocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.echo.doorlocker.service.BluetoothRevThread;

import java.util.ArrayList;

/**
 * Activity for up to three door slots; slot n (1 to 3) keeps its state in SharedPreferences under
 * keys ending in n, such as "addrn", "idn" and "namen". Handlers take a View so they match the
 * onClick signature.
 */
public class HomeActivity extends Activity implements
		GestureDetector.OnGestureListener {
	private ViewFlipper viewFlipper;
	/**
	 * Child positions in viewFlipper; each must equal the position of the matching child view, or
	 * setDisplayedChild shows the wrong page.
	 */
	private int TabDoor1Index = 2;
	private int TabDoor2Index = 3;
	private int TabDoor3Index = 4;
	private int TabWelgon1Index = 15, TabWelgon2Index = 16, TabWelgon3Index = 17;
	private int TabPulse1Index = 18, TabPulse2Index = 19, TabPulse3Index = 20;
	/**
	 * Values written back to "enter" and "leave" when a slot is deleted.
	 */
	private int DefaultEnter = -60;
	private int DefaultLeave = -80;
	private String mDoorAddr1 = "";
	private String mDoorAddr2 = "";
	private String mDoorAddr3 = "";
	private ArrayList<String> mDoorNameList1 = new ArrayList<String>();
	private ArrayList<String> mDoorNameList2 = new ArrayList<String>();
	private ArrayList<String> mDoorNameList3 = new ArrayList<String>();
	/**
	 * When false, OnSetLimitClicked skips all input checks and sends a limit of 0.
	 */
	private boolean isLimit = false;

	private TextView mUserInfoId;
	private TextView mUserInfoGenerate;
	private ProgressDialog progressDialog;
	private TextView mAddName1, mAddId1;
	private String mUserInfoAddrValue;
	private String mUserInfoIdValue;
	private SharedPreferences sp;
	private String mAddUserName;
	private EditText mLimitEdit;
	private TextView mAddName2, mAddId2;
	private TextView mAddName3, mAddId3;
	private TextView mGenerateId3;
	private TextView mMacId3;

	/**
	 * Shares the text "mac-generateid", e.g. mac "X" and id "7" give "X-7". An empty generate id
	 * stops the send and shows a toast.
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

	/**
	 * Sends a limit for the user being shown. The door slot is the one whose stored address equals
	 * mUserInfoAddrValue. If none of the three matches, nothing is sent and no message appears.
	 */
	public void OnSetLimitClicked(View v) {
		short limit = 0;
		if (isLimit) {
			String limitstring = mLimitEdit.getText().toString();
			if (limitstring.equals("")) {
				Toast.makeText(HomeActivity.this, "Please enter limit",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// parseShort fails on non-digits and on values outside -32768..32767, e.g.
				// "70000"; both are reported as an incorrect limit.
				limit = Short.parseShort(limitstring);
			} catch (Exception e) {
				Toast.makeText(HomeActivity.this, "Please enter correct limit",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The range check runs on the short because a byte cannot hold 128..255 as positive
			// values.
			if (limit <= 0 || limit > 255) {
				Toast.makeText(HomeActivity.this, "Please enter correct limit(1~255)",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The BluetoothRevThread calls take a position in mLeMapList, found by matching each
		// entry's "addr" value.
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				String addr = (String) BluetoothRevThread.mLeMapList.get(i).get("addr");
				if (addr.equals(mUserInfoAddrValue)) {
					addrindex = i;
					break;
				}
			}
			if (addrindex >= 0) {
				if (mUserInfoAddrValue.equals(mDoorAddr1)) {
					// The dialog is cancelable (last argument true), so the user can close it
					// while the send is pending.
					progressDialog = ProgressDialog.show(HomeActivity.this,
							"Sending", "Please wait...", true, true);
					// The (byte) cast keeps the low 8 bits: 200 becomes -56, bit pattern 0xC8.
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
				// The door is not in the found list, so a new search is started for a later
				// attempt.
				BluetoothRevThread.startSearch();
			}
		} else {
			Toast.makeText(HomeActivity.this, "Can not find door!",
					Toast.LENGTH_SHORT).show();
			BluetoothRevThread.startSearch();
		}
	}

	public void OnUserDoneClicked(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mUserInfoId.getWindowToken(), 0);
	}

	/**
	 * Adds a user to door slot 1. The name must be non-empty and at most 12 bytes in the default
	 * charset. For example, four 3-byte characters give exactly 12 and pass, while five do not.
	 */
	public void OnAddDone1Clicked(View v) {
		String name = mAddName1.getText().toString();
		String id = mAddId1.getText().toString();
		if (name.equals("")) {
			Toast.makeText(HomeActivity.this, "Please enter user name!",
					Toast.LENGTH_SHORT).show();
		} else if (name.getBytes().length>12) {
			Toast.makeText(HomeActivity.this, "User name must less than 12 bytes!",
					Toast.LENGTH_SHORT).show();
		} else {
			// nameok is true when the name is already taken. The match is exact and
			// case-sensitive.
			boolean nameok = false;
			if (mDoorNameList1.size() > 0) {
				for (int i = 0; i < mDoorNameList1.size(); i++) {
					if (mDoorNameList1.get(i).equals(name)) {
						nameok = true;
						break;
					}
				}
			}
			if (nameok) {
				Toast.makeText(HomeActivity.this, "user name already exist!",
						Toast.LENGTH_SHORT).show();
			} else {
				mAddUserName = name;
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int addrindex = -1;
					// Unlike OnSetLimitClicked, the door address comes from the stored "addr1",
					// not from the user being shown.
					String addr = sp.getString("addr1", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						String addrtemp = (String) BluetoothRevThread.mLeMapList.get(i)
								.get("addr");
						if (addrtemp.equals(addr)) {
							addrindex = i;
							break;
						}
					}
					if (addrindex >= 0) {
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
				imm.hideSoftInputFromWindow(mAddId1.getWindowToken(), 0);
				progressDialog = ProgressDialog.show(HomeActivity.this, "Add",
						"Please wait...", true, true);
			}
		}
	}

	/**
	 * Same rules as OnAddDone1Clicked, for slot 2 keys and mDoorNameList2.
	 */
	public void OnAddDone2Clicked(View v) {
		String name = mAddName2.getText().toString();
		String id = mAddId2.getText().toString();
		if (name.equals("")) {
			Toast.makeText(HomeActivity.this, "Please enter user name!",
					Toast.LENGTH_SHORT).show();
		} else if (name.getBytes().length>12) {
			Toast.makeText(HomeActivity.this, "User name must less than 12 bytes!",
					Toast.LENGTH_SHORT).show();
		} else {
			boolean nameok = false;
			if (mDoorNameList2.size() > 0) {
				for (int i = 0; i < mDoorNameList2.size(); i++) {
					if (mDoorNameList2.get(i).equals(name)) {
						nameok = true;
						break;
					}
				}
			}
			if (nameok) {
				Toast.makeText(HomeActivity.this, "user name already exist!",
						Toast.LENGTH_SHORT).show();
			} else {
				mAddUserName = name;
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int addrindex = -1;
					String addr = sp.getString("addr2", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						String addrtemp = (String) BluetoothRevThread.mLeMapList.get(i)
								.get("addr");
						if (addrtemp.equals(addr)) {
							addrindex = i;
							break;
						}
					}
					if (addrindex >= 0) {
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
				progressDialog = ProgressDialog.show(HomeActivity.this, "Add",
						"Please wait...", true, true);
			}
		}
	}

	/**
	 * Same rules as OnAddDone1Clicked, for slot 3 keys and mDoorNameList3.
	 */
	public void OnAddDone3Clicked(View v) {
		String name = mAddName3.getText().toString();
		String id = mAddId3.getText().toString();
		if (name.equals("")) {
			Toast.makeText(HomeActivity.this, "Please enter user name!",
					Toast.LENGTH_SHORT).show();
		} else if (name.getBytes().length>12) {
			Toast.makeText(HomeActivity.this, "User name must less than 12 bytes!",
					Toast.LENGTH_SHORT).show();
		} else {
			boolean nameok = false;
			if (mDoorNameList3.size() > 0) {
				for (int i = 0; i < mDoorNameList3.size(); i++) {
					if (mDoorNameList3.get(i).equals(name)) {
						nameok = true;
						break;
					}
				}
			}
			if (nameok) {
				Toast.makeText(HomeActivity.this, "user name already exist!",
						Toast.LENGTH_SHORT).show();
			} else {
				mAddUserName = name;
				if (BluetoothRevThread.mLeMapList.size() > 0) {
					int addrindex = -1;
					String addr = sp.getString("addr3", "");
					for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
						String addrtemp = (String) BluetoothRevThread.mLeMapList.get(i)
								.get("addr");
						if (addrtemp.equals(addr)) {
							addrindex = i;
							break;
						}
					}
					if (addrindex >= 0) {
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
				progressDialog = ProgressDialog.show(HomeActivity.this, "Add",
						"Please wait...", true, true);
			}
		}
	}

	/**
	 * Asks door 1 for its data when it is in the found list, then always switches to the Welgon1
	 * page, even if the door was not found.
	 */
	public void OnWelgon1Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr1", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				String addrtemp = (String) BluetoothRevThread.mLeMapList.get(i).get(
						"addr");
				if (addrtemp.equals(addr)) {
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

	/**
	 * Same as OnWelgon1Clicked, for slot 2.
	 */
	public void OnWelgon2Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr2", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				String addrtemp = (String) BluetoothRevThread.mLeMapList.get(i).get(
						"addr");
				if (addrtemp.equals(addr)) {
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

	/**
	 * Same as OnWelgon1Clicked, for slot 3.
	 */
	public void OnWelgon3Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr3", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				String addrtemp = (String) BluetoothRevThread.mLeMapList.get(i).get(
						"addr");
				if (addrtemp.equals(addr)) {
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
	 * Same read request as OnWelgon1Clicked; only the page shown afterwards differs.
	 */
	public void OnPulse1Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr1", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				String addrtemp = (String) BluetoothRevThread.mLeMapList.get(i).get(
						"addr");
				if (addrtemp.equals(addr)) {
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

	/**
	 * Same as OnPulse1Clicked, for slot 2.
	 */
	public void OnPulse2Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr2", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				String addrtemp = (String) BluetoothRevThread.mLeMapList.get(i).get(
						"addr");
				if (addrtemp.equals(addr)) {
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

	/**
	 * Same as OnPulse1Clicked, for slot 3.
	 */
	public void OnPulse3Clicked(View v) {
		if (BluetoothRevThread.mLeMapList.size() > 0) {
			int addrindex = -1;
			String addr = sp.getString("addr3", "");
			for (int i = 0; i < BluetoothRevThread.mLeMapList.size(); i++) {
				String addrtemp = (String) BluetoothRevThread.mLeMapList.get(i).get(
						"addr");
				if (addrtemp.equals(addr)) {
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
	 * After confirmation, resets every slot-1 key to its empty or default value.
	 */
	public void OnDel1Clicked(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("Are you sure to delete?");
		builder.setTitle("Warning");
		builder.setPositiveButton("Yes",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Each commit writes synchronously on its own. A failure part way can
						// leave only some keys reset.
						sp.edit().putBoolean("auto1", false).commit();
						sp.edit().putBoolean("ismanager1", false).commit();
						sp.edit().putInt("enter1", DefaultEnter).commit();
						sp.edit().putInt("leave1", DefaultLeave).commit();
						// -1 is the value the slot's "random" key is reset to.
						sp.edit().putInt("random1", -1).commit();
						sp.edit().putString("addr1", "").commit();
						sp.edit().putString("id1", "").commit();
						sp.edit().putString("name1", "").commit();
						sp.edit().putString("gatename1", "").commit();
						// Runs after the resets so the refreshed views read the cleared values.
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
	 * Same as OnDel1Clicked, for slot 2 keys.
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
	 * Same as OnDel1Clicked, for slot 3 keys.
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
}
