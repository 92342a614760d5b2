package com.echo.doorlocker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.echo.doorlocker.service.BluetoothRevThread;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Each door page and settings page is selected by its child position in the ViewFlipper, so the
 * Tab*Index values must match the child order in the layout.
 */
public class HomeActivity extends Activity implements GestureDetector.OnGestureListener {
	private ViewFlipper viewFlipper;
	private int mAllowFlingPix = 100;

	private ProgressDialog progressDialog;

	private int TabDoor1Index = 2;
	private int TabDoor2Index = 3;
	private int TabDoor3Index = 4;
	private int TabBindIndex = 5;
	private int TabUserID1Index = 28;
	private int TabUserID2Index = 29;
	private int TabUserID3Index = 30;
	
	/**
	 * Current door page, kept between 1 and 3. The fling handler and the bind handlers use it to
	 * pick the door page and the "addr"/"id"/"random"/"ismanager" preference keys with the suffix
	 * 1, 2 or 3.
	 */
	private int mDoorIndex = 1;
	private int mBindIndex = -1;
	private String mBindAddr = "";
	private String mBindId;
	private String mBindName;
	private SharedPreferences sp;
	private int random;
	private boolean status1 = false;
	private boolean status2 = false;
	private boolean status3 = false;
	private String mDoorAddr1 = "";
	private String mDoorAddr2 = "";
	private String mDoorAddr3 = "";
	private short pulse1;
	private short pulse2;
	private short pulse3;
	private ImageView mStatusImg1;
	private ImageView mStatusImg2;
	private ImageView mStatusImg3;
	private EditText mGateId;
	private EditText mGateName;
	private EditText mGateMac1;
	private boolean BindManager = true;
	private KeyguardManager keyguardManager;
	private ActivityManager activityManager;
	public static boolean isSpecialSystem = false;
	
	public  Button mOpenBtn1;
	public  Button mOpenBtn2;
	public  Button mOpenBtn3;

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
	 * The "irda" service is reached by reflection. Any failure shows a toast, including a null
	 * service, a missing write_irsend method or an exception from the call itself.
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

	/**
	 * Doors are matched by exact string equality of the scan entry's "addr" against the saved
	 * "addr1", so the letter case of the MAC must match. The index passed to openDoor is a
	 * position in mLeMapList and is only meaningful while that list is unchanged.
	 */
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
				// The button stays disabled from here. Message 1 is posted pulse1 * 1000 ms later,
				// so pulse1 = 5 gives 5000 ms, and pulse1 = 0 posts it at once.
				mOpenBtn1.setEnabled(false);
				mOpenBtn1.setBackgroundResource(R.drawable.open_btn_s);
				mHandler.sendEmptyMessageDelayed(1, pulse1*1000);
				// Only the low 8 bits of the stored random value are sent. For example, 300 & 0xFF
				// = 44. A door that was never bound sends 0.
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

	/**
	 * BindManager chooses between two paths. When it is false, the user enters a 30-byte register
	 * id. When it is true, the user enters a gate name and MAC and a manager bind is started.
	 */
	public void OnBindDoneClicked(View view) {
		if (!BindManager) {
			String idStr = mGateId.getText().toString();
			if (idStr.equals("")) {
	            Toast.makeText(HomeActivity.this, "Please enter register id!", Toast.LENGTH_SHORT).show();
			} else {
				// The length is counted in bytes of the default charset, but the id is split by
				// characters below. Input with multibyte characters is therefore rejected even if
				// it has 30 characters.
				if (idStr.getBytes().length != 30) {
		            Toast.makeText(HomeActivity.this, "Register id must be 30 bytes!", Toast.LENGTH_SHORT).show();
				} else {
					// register id: 17-char MAC address, separator, 12-char bind id
					mBindId = idStr.substring(18, 30);
					String macStr = idStr.substring(0, 17);
					Log.d("DoorLocker", "mBindId received");
					Log.d("DoorLocker", "macStr:"+macStr);
		            Toast.makeText(HomeActivity.this, "successfully paired!", Toast.LENGTH_SHORT).show();
					switch (mDoorIndex) {
					case 1:
						mDoorIndex = 1;
						mDoorAddr1 = macStr;
						BluetoothRevThread.mDoorAddr1 = mDoorAddr1;
						// Each key is written with its own commit(), so every call is a separate
						// synchronous write. The door is saved as a non-manager, and any earlier
						// name and gate name are cleared.
						sp.edit().putString("addr1", mDoorAddr1).commit();
						sp.edit().putString("name1", "").commit();
						sp.edit().putString("gatename1", "").commit();
						sp.edit().putString("id1", mBindId).commit();
						sp.edit().putInt("random1", random).commit();
						sp.edit().putBoolean("ismanager1", false).commit();
						// The binding is stored even when the door is not in the current scan
						// list. Online status and login only happen when the door is found.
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
								// The prefix "HX-BO1" is 6 characters but substring(7) skips 7, so
								// one more character after the prefix is dropped as well. Names
								// that do not match keep gatename1 empty.
								if ((name.length() > 7) && name.startsWith("HX-BO1")) {
									name = name.substring(7);
									sp.edit().putString("gatename1", name).commit();
								}
								status1 = true;
								mStatusImg1.setImageResource(R.drawable.online);
								BluetoothRevThread.loginDoor(index, sp.getString("id1", ""), sp.getBoolean("ismanager1", false), (byte) (sp.getInt("random1", 0) & 0xFF));
							}
						}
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
				// The gate name may be at most 12 bytes in the default charset, and the MAC must
				// be exactly 17 bytes.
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
									if (BluetoothRevThread.mLeMapList.get(i).get("addr").equals(macStr)) {
										index = i;
										break;
									}
								}
								if (index >= 0) {
									// The index and address are kept in fields because the result
									// of bindManager is not returned here.
									mBindIndex = index;
									mBindAddr = macStr;
									// The last argument makes the dialog cancelable, so the user
									// can dismiss it without waiting.
									progressDialog = ProgressDialog.show(HomeActivity.this, "Pairing", "Please wait...", true, true);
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

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean ret = false;
		if (e1 == null || e2 == null)
			return false;
		float oldX = e1.getX();
		float newX = e2.getX();
		// Only horizontal travel over 100 px counts. A swipe to the right (newX > oldX) moves to
		// the previous door and a swipe to the left moves to the next one. At door 1 or door 3 the
		// swipe is still consumed but the page does not change.
		if (Math.abs(oldX - newX) > mAllowFlingPix) {
			ret = true;
			if (oldX - newX < 0) {
				if (mDoorIndex > 1) {
					mDoorIndex--;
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

    @Override  
    protected void onStop() {
    	// While the screen is off, isPaused is left as it was.
    	if (!BluetoothRevThread.isScreenOff) {
			if (!isAppOnForeground()) {
				BluetoothRevThread.isPaused = true;
			} else {
				BluetoothRevThread.isPaused = false;
			}
		}
		super.onStop();  
    }

	/**
	 * The first call that finds no process with IMPORTANCE_FOREGROUND sets the static
	 * isSpecialSystem. From then on, every call in this process uses only the task check.
	 */
	private boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		//判断有没这种系统：app最常在前台，但是广播却不能发到activity
		//若有这种系统：判断app有没切换到后台（前台判断无用）
		//若没这种系统：前台判断有用（后台判断无用，frontTask为null）
		if(!isSpecialSystem){
			
			boolean isspecialsystem = true;
			String packageName = this.getPackageName();
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			// A null process list is treated as "not in foreground".
			if (appProcesses == null)return false;//防止某些机型返回null
			
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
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
			// Reached when this package's process is not foreground or visible and some other
			// process is foreground.
			return false;
		}else{
			return !isApplicationBroughtToBackgroundByTask();
		}
		 
	}
	
	/**
	 * This returns true only when the top task's top activity belongs to another package. An empty
	 * task list gives false, so that case is treated as still in the foreground.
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
