/*
 * Entry screen that applies the saved language, shows the start layout, and jumps straight to
 * TestClassActivity when an activation flag is stored. Its Begin button opens ActivateActivity
 * right away if Wi-Fi is on and connected. Otherwise a dialog offers to turn Wi-Fi on, and a
 * background thread polls until a connection appears. The volatile ifCheckWifi flag is shared
 * between that thread and the UI thread, and the Cancel button or onDestroy clears it to end the
 * loop. The language button opens LanguageSettingsActivity.
 */
package com.drasavia.testfish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

public class FirstActivity extends Activity 
{
	/**活动激活切换*/
	public static boolean isActivate = false;
	SharedPreferences sPreferences;
	
	ImageView alarmway1,lanchoose1,ignol1,compare1;
	/**wifi工具类*/
	private WifiAdmin wifiAdmin = null;
	/**
	 * Set by checkWifiState and reassigned on each pass of the polling thread.
	 */
	private WifiManager mWifiManager = null;
	/**判断是否开wifi*/
	private volatile boolean ifCheckWifi = true;
	/**提示框*/
	private Builder dlgSearch = null;
	/**不打开wifi时的线程*/
	private Thread thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences config = getSharedPreferences(Constants.PREFERENCES,Context.MODE_PRIVATE);
		String strLanguage = config.getString(Constants.LANGUAGE, "");
		// Same locale mapping as ActivateActivity: an empty code falls back to English, and an
		// unknown code keeps the current locale.
		if (strLanguage!=null&&strLanguage.length()>0) 
		{
			Resources resources = getResources();//获得res资源对象
			Configuration config1 = resources.getConfiguration();//获得设置对象
			DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
			if ("zh".equals(strLanguage)) 
			{
				config1.locale = Locale.SIMPLIFIED_CHINESE;
			}
			else if ("en".equals(strLanguage)) 
			{
				config1.locale = Locale.ENGLISH;
			}
			else if ("de".equals(strLanguage)) 
			{
				config1.locale = Locale.GERMANY;
			}
			else if ("ru_ru".equals(strLanguage)) 
			{
				config1.locale = new Locale("ru", "RU");
			}
			else if ("ko".equals(strLanguage)) 
			{
				config1.locale = Locale.KOREAN;
			}
			else if ("pt_pt".equals(strLanguage)) 
			{
				config1.locale = new Locale("pt", "PT");
			}
			else if ("ja".equals(strLanguage)) 
			{
				config1.locale = Locale.JAPANESE;
			}
			else if ("es_es".equals(strLanguage)) 
			{
				config1.locale = new Locale("es", "ES");
			}
			else if ("fr".equals(strLanguage)) 
			{
				config1.locale = Locale.FRENCH;
			}
			else if ("nl_nl".equals(strLanguage)) 
			{
				config1.locale = new Locale("nl", "NL");
			}
			else if ("pl_pl".equals(strLanguage)) 
			{
				config1.locale = new Locale("pl", "PL");
			}
			else if ("hu_hu".equals(strLanguage)) 
			{
				config1.locale = new Locale("hu", "HU");
			}
			resources.updateConfiguration(config1, dm);//应用设置
		}
		else
		{
			Resources resources = getResources();//获得res资源对象
			Configuration config1 = resources.getConfiguration();//获得设置对象
			DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
			config1.locale = Locale.ENGLISH;
			resources.updateConfiguration(config1, dm);//应用设置
		}
		setContentView(R.layout.alarm0);

		alarmway1 = (ImageView) findViewById(R.id.alarmway1);
		lanchoose1 = (ImageView) findViewById(R.id.lanchoose1);
		ignol1 = (ImageView) findViewById(R.id.ignol1);
		compare1 = (ImageView) findViewById(R.id.compare1);
		
		alarmway1.setEnabled(false);
		ignol1.setEnabled(false);
		compare1.setEnabled(false);
		//获取是否激活
		sPreferences = getSharedPreferences(Constants.FISHFOUNDER,Context.MODE_PRIVATE);
		// Reads the flag that ActivateActivity.saveActivation writes; on first run the false
		// default keeps the user here.
		isActivate = sPreferences.getBoolean(Constants.ISACTIVATE, false);
		
		if (isActivate) 
		{
			Intent intent = new Intent(FirstActivity.this,TestClassActivity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from TestClassActivity
			// doesn't return here.
			this.finish();
		}
	}
	
	/**
	 * Dispatches on the view id: begin1 checks Wi-Fi, lanchoose1 opens language settings, and
	 * every other id is ignored.
	 */
	public void click(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.begin1:
			checkWifiState();
			break;
		case R.id.lanchoose1:
			Intent intent11 = new Intent();
			intent11.setClass(FirstActivity.this, LanguageSettingsActivity.class);
			startActivity(intent11);
			finish();
			break;
		default:
			break;
		}
	}	
	/**检测wifi的连接状况*/
	private void checkWifiState()
	{
		// A new WifiAdmin on every check; the dialog callbacks below use it to switch Wi-Fi on or
		// off.
		wifiAdmin = new WifiAdmin(this);
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		// Both conditions are needed; if Wi-Fi is off, or on but not connected, the dialog is
		// shown instead of moving on.
		if (!mWifiManager.isWifiEnabled()||!WifiAdmin.isConnected(mWifiInfo)) 
		{
			Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(null);
			dlg.setMessage(R.string.wifiNotice);
			dlg.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Reset to true so polling can run again after an earlier Cancel cleared the
					// flag.
					ifCheckWifi = true;
					wifiAdmin.openWifi();
					dlgSearch = new AlertDialog.Builder(FirstActivity.this);
					dlgSearch.setTitle(null);
					dlgSearch.setMessage(R.string.wifiSearchnew);
					dlgSearch.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() 
					{	
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// Cancel stops the polling loop and switches Wi-Fi back off.
							ifCheckWifi = false;
							wifiAdmin.closeWifi();
						}
					});
					dlgSearch.create().show();
					thread = new Thread(new Runnable() 
					{
						
						@Override
						public void run() 
						{
							// This polls continuously on a background thread until Wi-Fi is on
							// with an SSID, or until ifCheckWifi is cleared by Cancel or by
							// leaving the screen.
							while (ifCheckWifi) 
							{
								// Fetches the manager and connection info again on each pass so
								// that newly made connections are seen.
								mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
								WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
								if (mWifiManager!=null&&mWifiManager.isWifiEnabled()&&WifiAdmin.isConnected(mWifiInfo)) 
								{
									Intent intent = new Intent();
									intent.setClass(FirstActivity.this, ActivateActivity.class);
									startActivity(intent);
									finish();
									// Leaving the loop after the first success starts
									// ActivateActivity only once.
									break;
								}
							}							
						}
					});
					thread.start();
				}
			});
			// Cancel on the first dialog just closes it and leaves the user on this screen.
			dlg.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					
				}
			});
			dlg.create().show();
		}
		else 
		{
			Intent intent = new Intent();
			intent.setClass(FirstActivity.this, ActivateActivity.class);
			// This screen is finished; ActivateActivity's onBackPressed starts a new
			// FirstActivity.
			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag so a running poll thread exits once the screen is gone, whether the user
		// left or the loop itself finished it.
		ifCheckWifi = false;
	}
}
