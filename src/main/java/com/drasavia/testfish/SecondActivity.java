/*
 * Runs a six-step pairing sequence with a fish-finder device over Wi-Fi and shows the progress on
 * screen. Pressing compare1 checks that Wi-Fi is enabled and connected and handshakes with the
 * device using the phone's MAC address. It then starts a background thread that requests match
 * data for the current step and posts each confirmed step to the UI handler. The handler turns
 * step numbers 0 to 7 into view changes, marking numbered buttons and updating the prompt text.
 * The volatile flag is shared between the UI thread and the poll thread, and clearing it ends the
 * poll loop.
 */
package com.drasavia.testfish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SecondActivity extends Activity{

	ImageButton compare1,num1,num2,num3,num4,num5,num6,num11,num22,num33,num44,num55,num66;
	TextView num111,num222,num333,num444,num555,num666,text2,text3;
    /**
     * Counter advanced by the timer task in setTimerTask; its value becomes the message code sent
     * to the handler.
     */
    int i=0;
	Timer mTimer;
    private WifiManager mWifiManager = null; 
   	private WifiAdmin wifiAdmin = null;     
  	private String localMac = null;
  	private Thread matchThread;
	List<Integer> fishFinderData;
	/**
	 * Volatile so that a false written on the UI thread by back navigation or lanchoose1 is seen
	 * by the poll loop.
	 */
	private volatile boolean flag=true;
	/**
	 * Holds the next step to confirm; the poll thread resets it to 0 when it starts and sets it to
	 * step after each confirmed step.
	 */
	public static int number=0;
	/**
	 * The poll loop reads only indices 1 to 6 because step runs from 1 to 6.
	 */
	byte[] buf={1,1,2,3,4,5,6};
	int step;	
	    /**
	     * Built while the activity is constructed on the main thread, so handleMessage runs there
	     * and background threads can update views only by sending it messages.
	     */
	    Handler handler = new Handler() 
		    {
			@Override
			public void handleMessage(Message msg) {
				// Code 0 shows the first prompt. Codes 1 to 5 mark button n as done and prompt for
				// step n+1. Codes 6 and 7 show OK and hide text3.
				switch (msg.what) {
				case 0:
					text2.setText(getString(R.string.machnumber1));
					text2.setVisibility(View.VISIBLE);
					text3.setVisibility(View.VISIBLE);
					break;
				case 1:
					num1.setBackgroundResource(R.drawable.numbacdown);
					num11.setBackgroundResource(R.drawable.one);
					num111.setVisibility(View.VISIBLE);
					text2.setText(getString(R.string.machnumber2));
					break;
				case 2:
					num2.setBackgroundResource(R.drawable.numbacdown);
					num22.setBackgroundResource(R.drawable.two);
					num222.setVisibility(View.VISIBLE);
					text2.setText(getString(R.string.machnumber3));
					break;
				case 3:
					num3.setBackgroundResource(R.drawable.numbacdown);
					num33.setBackgroundResource(R.drawable.three);
					num333.setVisibility(View.VISIBLE);
					text2.setText(getString(R.string.machnumber4));
					break;
				case 4:
					num4.setBackgroundResource(R.drawable.numbacdown);
					num44.setBackgroundResource(R.drawable.four);
					num444.setVisibility(View.VISIBLE);
					text2.setText(getString(R.string.machnumber5));
					break;
				case 5:
					num5.setBackgroundResource(R.drawable.numbacdown);
					num55.setBackgroundResource(R.drawable.five);
					num555.setVisibility(View.VISIBLE);
					text2.setText(getString(R.string.machnumber6));
					break;					
				case 6:
					num6.setBackgroundResource(R.drawable.numbacdown);
					num66.setBackgroundResource(R.drawable.six);
					num666.setVisibility(View.VISIBLE);
					text3.setVisibility(View.INVISIBLE);
					text2.setText("OK");
					break;	
				case 7:
					text2.setText("OK");
					text3.setVisibility(View.INVISIBLE);
					
					break;					
				}
			}
		    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm2);
		init();
	}
	
	private void init() {
		num11 = (ImageButton) findViewById(R.id.num11);
		num22 = (ImageButton) findViewById(R.id.num22);
		num33 = (ImageButton) findViewById(R.id.num33);
		num44 = (ImageButton) findViewById(R.id.num44);
		num55 = (ImageButton) findViewById(R.id.num55);
		num66 = (ImageButton) findViewById(R.id.num66);
		num1 = (ImageButton) findViewById(R.id.num1);
		num2 = (ImageButton) findViewById(R.id.num2);
		num3 = (ImageButton) findViewById(R.id.num3);
		num4 = (ImageButton) findViewById(R.id.num4);
		num5 = (ImageButton) findViewById(R.id.num5);	
		num6 = (ImageButton) findViewById(R.id.num6);
		num111 = (TextView) findViewById(R.id.num111);
		num222 = (TextView) findViewById(R.id.num222);
		num333 = (TextView) findViewById(R.id.num333);
		num444 = (TextView) findViewById(R.id.num444);
		num555 = (TextView) findViewById(R.id.num555);	
		num666 = (TextView) findViewById(R.id.num666);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		compare1= (ImageButton) findViewById(R.id.compare1);
		// Read once here and later passed to the handshake.
		localMac = getLocalMac();
		step=1;
	}
    public String getLocalMac() {    
        WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);    
        WifiInfo info = wifi.getConnectionInfo( ); 
        return info.getMacAddress();
    } 
   	/**
   	 * Expects mTimer to be non-null. The first run is after 1 s and then every 20 s, and each run
   	 * raises i by one up to 6. The seventh run sees i at 6, stops the timer and posts 6 once more.
   	 */
   	private void setTimerTask() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(i>=6){			
					stopTimer();
				}else{
					i++;
				}
				Message message = new Message();
				message.what = i;
				handler.sendMessage(message);
			}
		}, 1000, 20000);
	}

	/*
	 * 停止计时器
	 */
	private void stopTimer(){
		// The null check lets this run more than once, and purge drops the cancelled task.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
					
		}
	}
	
	public void click(View v){
		switch (v.getId()) {
		case R.id.compare1:
			// Disabled so that a second press cannot start another handshake or poll thread; only
			// the failure dialogs enable it again.
			compare1.setEnabled(false);
				if (myCheckWifiState()) { 		
					if(FishFinderClient.handshaking(localMac)){
						flag=true;
						matchThread = new Thread(){
							public void run() {			
								number=0;
								Message message = new Message();
								message.what = 0;
								handler.sendMessage(message);
								// poll the device until it confirms each step in turn
								while(flag){
									// Loops with no delay and skips null replies. Example: with
									// step 2 it sends buf[2]=2, and a reply whose element 3 equals
									// 2 posts code 2, then step and number become 3.
									fishFinderData=FishFinderClient.getFishFinderDataForMatch(buf[step]);
									if(fishFinderData != null){
										if(fishFinderData.get(3)==step){
											Message msg = new Message();
											msg.what = step;
											handler.sendMessage(msg);
											// After code 6 is posted the loop ends with step left
											// at 6.
											if(step==6) {
												flag=false;
														
												break;
											}
											step++;
											number=step;
										}
									}	
								}
								
						
							};
						};
						matchThread.start();
					}else{
						flag=false;
						AlertDialog.Builder dlg = new AlertDialog.Builder(SecondActivity.this);
						dlg.setTitle(null);
						dlg.setMessage(R.string.noRespone);
						dlg.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							compare1.setEnabled(true);
						}
					});
						dlg.create().show(); 
					}

					// Each branch ends with its own break, so control never falls through into the
					// lanchoose1 case.
					break;
				}else{
					AlertDialog.Builder dlg = new AlertDialog.Builder(SecondActivity.this);
					dlg.setTitle(null);
					dlg.setMessage(R.string.wifiNotice);
					dlg.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							compare1.setEnabled(true);
							
						}
					});
					dlg.create().show();
					break;
				}
			
		case R.id.lanchoose1:
			// Stops any running poll loop before this activity finishes.
			flag=false;
			Intent intent = new Intent(SecondActivity.this, TestClassActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;					
		}			
	}
  	public boolean myCheckWifiState() {
   		wifiAdmin = new WifiAdmin(this);
   		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE); 
   		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo(); 
   		// Returns false when Wi-Fi is switched off or WifiAdmin reports no connection.
   		if (!mWifiManager.isWifiEnabled() || !WifiAdmin.isConnected(mWifiInfo)) {
   			return false;
   		} else {
   			return true;
   		}
   	}
  	@Override
  	public void onBackPressed() {
  		// Does the same as the lanchoose1 button, stopping the poll loop and returning to
  		// TestClassActivity.
  		flag=false;
  		Intent intent = new Intent(SecondActivity.this, TestClassActivity.class);
		startActivity(intent);
		finish();
  		
  	}

  	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer only; the poll thread ends only when flag is cleared or step 6 is
		// confirmed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
					
		}
		
	}
}
