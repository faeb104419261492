/*
 * Lets the user activate the app by pairing this phone's Wi-Fi MAC with a probe MAC. onCreate
 * applies the saved language to the app resources, inflates the layout and prefills the local MAC.
 * The Activate button asks FishFinderClient for the probe MAC bound to the local MAC and compares
 * it with the one the user typed. On a match it stores that MAC and an activated flag in the
 * FISHFOUNDER preferences, which FirstActivity reads on start. Result codes go through myHandler,
 * which switches the buttons and status text that the click listeners share with it.
 */
package com.drasavia.testfish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class ActivateActivity extends Activity 
{
	/**
	 * Buttons whose visibility the click listener and myHandler swap between the idle,
	 * in-progress, failed and activated states.
	 */
	private Button activateReturn_bt,activate_bt,deactivate_bt,comeToUse_bt;
	private EditText activateLocalMac_edit,activateProbeMac_edit;
	private TextView activateShow_tex;
	private String localMac = null;
	private String probeMac = null;
	/**
	 * Probe MAC returned for localMac; it is null or differs from probeMac when activation fails,
	 * and it is the value saved on success.
	 */
	private String probeMacFromServer = null;
	/**
	 * A new Message is built before every send, because a Message already handed to the queue
	 * can't be sent again.
	 */
	private Message msg = null;
	private int temp = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Reads the language code stored under LANGUAGE; the "" default means no choice was made,
		// which leads to the English branch below.
		SharedPreferences config = getSharedPreferences(Constants.PREFERENCES,Context.MODE_PRIVATE);
		String strLanguage = config.getString(Constants.LANGUAGE, "");
		if (strLanguage!=null&&strLanguage.length()>0) 
		{
			Resources resources = getResources();//获得res资源对象
			Configuration config1 = resources.getConfiguration();//获得设置对象
			DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
			// Maps each stored code to a Locale, e.g. "ru_ru" becomes new Locale("ru", "RU"); an
			// unknown code leaves the current locale as it is but still reapplies the
			// configuration.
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
			// Done before setContentView so the inflated layout picks up strings in the chosen
			// locale.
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
		setContentView(R.layout.activate);
		// findViews needs the inflated layout, so it must follow setContentView.
		findViews();
	}

	private void findViews() 
	{
		// The detected MAC only prefills the field; the user may edit it, and the Activate
		// listener rereads the field.
		localMac = getLocalMac();
		activateLocalMac_edit = (EditText)findViewById(R.id.activateLocalMac_edit);
		activateProbeMac_edit = (EditText)findViewById(R.id.activateProbeMac_edit);
		activate_bt = (Button)findViewById(R.id.activate_bt);
		activateReturn_bt = (Button)findViewById(R.id.activateReturn_bt);
		deactivate_bt = (Button)findViewById(R.id.deactivate_bt);
		activateShow_tex = (TextView)findViewById(R.id.activateShow_tex);
		activateLocalMac_edit.setText(localMac);
		comeToUse_bt = (Button)findViewById(R.id.comeToUse_bt);
		
		activate_bt.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Message codes for myHandler are 3 for in progress, 1 for success and 2 for
				// failure. They are queued to the main thread and handled in that order after this
				// listener returns.
				temp = 0;
				msg = new Message();
				msg.what = 3;
				myHandler.sendMessage(msg);
				// Only Deactivate stays visible while the request runs; myHandler restores the
				// buttons once the result code arrives.
				activate_bt.setVisibility(View.GONE);
				activateReturn_bt.setVisibility(View.GONE);
				deactivate_bt.setVisibility(View.VISIBLE);
				localMac = activateLocalMac_edit.getText().toString();
				probeMac = activateProbeMac_edit.getText().toString();
				// The match ignores case, so a returned "AA:BB" equals a typed "aa:bb"; a null
				// result goes to failure code 2.
				probeMacFromServer = new FishFinderClient().activated(localMac);
				if(probeMacFromServer!=null&&probeMacFromServer.equalsIgnoreCase(probeMac))
				{
					msg = new Message();
					msg.what = 1;
					myHandler.sendMessage(msg);
					// The preferences are written here, inside the listener, before myHandler
					// handles code 1.
					saveActivation();
				}
				else 
				{
					msg = new Message();
					msg.what = 2;
					myHandler.sendMessage(msg);
				}
			}
		});
		activateReturn_bt.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		deactivate_bt.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Deactivate only closes the screen; it stores nothing.
				finish();
			}
		});
		comeToUse_bt.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Uses localMac as last read from the field at activation; if the handshake
				// returns false, the click does nothing and no message is shown.
				if (FishFinderClient.handshaking(localMac)) 
				{
					Intent intent = new Intent();
					intent.setClass(ActivateActivity.this, TestClassActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	//获得本机地址
	public String getLocalMac() 
	{
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Returns whatever address WifiInfo reports for the current connection.
		return info.getMacAddress();
	}
	
	/**
	 * Built on the main thread with the activity, so handleMessage runs there and can touch views;
	 * codes: 1 success, 2 failure, 3 in progress.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if (msg.what==1) 
			{
				activateShow_tex.setText(getString(R.string.ActivateSucc));
				activateReturn_bt.setVisibility(View.GONE);
				activate_bt.setVisibility(View.GONE);
				deactivate_bt.setVisibility(View.GONE);
				// After success the only way forward is the Use button, which does the handshake
				// before opening TestClassActivity.
				comeToUse_bt.setVisibility(View.VISIBLE);
			}
			else if (msg.what==2) 
			{
				deactivate_bt.setVisibility(View.GONE);
				activate_bt.setVisibility(View.VISIBLE);
				activateReturn_bt.setVisibility(View.VISIBLE);
				// Failure restores Activate and Return and relabels Activate so the user can
				// retry.
				activateShow_tex.setText(getString(R.string.ActivateFail));
				activate_bt.setText(getString(R.string.Reactivate));
			}
			else if (msg.what==3) 
			{
				activateShow_tex.setText(getString(R.string.Activateing));
			}
		};
	};
	
	protected void saveActivation()
	{
		// Same preferences file that FirstActivity reads at startup; commit writes synchronously,
		// so the flag is stored before the next check.
		SharedPreferences prefs = getSharedPreferences(Constants.FISHFOUNDER,Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(Constants.PROBEMAC, probeMacFromServer).putBoolean(Constants.ISACTIVATE,true).commit();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Starts FirstActivity again instead of going back, since FirstActivity finishes itself
		// after opening this screen.
		Intent intent = new Intent();
		intent.setClass(this, FirstActivity.class);
		startActivity(intent);
		finish();
	}
}
