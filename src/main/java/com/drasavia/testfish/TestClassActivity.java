/*
 * Applies the saved language, then shows six alarm slots that light up from data polled over
 * Wi-Fi. Starting checks Wi-Fi and performs a handshake with the local MAC. A background thread
 * then polls FishFinderClient about every 250 ms, and matching packets post messages to the
 * handler. The handler updates the battery icon and highlights new slots, and each highlighted
 * slot gets a repeating Timer task that sounds or vibrates and fades its button. The poller and
 * the UI thread share polling, needsleep, isIgnored, alarmedSlots and mTimer, and stop, ignore,
 * leave, back and destroy all change them.
 */
package com.drasavia.testfish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TestClassActivity extends Activity {
	/**
	 * Length in milliseconds of each fade from full to 10% opacity on a slot button when its alarm
	 * fires; each fade ends before the next 1500 ms tick starts another.
	 */
	public final static int ANIMATION_TIME = 1100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The locale is applied before setContentView so the inflated layout and later getString
		// calls use the chosen language; a stored code not listed below keeps the current locale.
		SharedPreferences settings = getSharedPreferences(
				Constants.PREFERENCES, Activity.MODE_PRIVATE);
		String language = settings.getString(Constants.LANGUAGE, "");
		if (language != null && language.length() > 0) {
			Resources resources = this.getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();

			if ("zh".equals(language)) {
				config.locale = Locale.SIMPLIFIED_CHINESE;
			} else if ("en".equals(language)) {
				config.locale = Locale.ENGLISH;
			} else if ("de".equals(language)) {
				config.locale = Locale.GERMANY;
			} else if ("ru_ru".equals(language)) {
				config.locale = new Locale("ru", "RU");
			} else if ("ko".equals(language)) {
				config.locale = Locale.KOREAN;
			} else if ("pt_pt".equals(language)) {
				config.locale = new Locale("pt", "PT");
			} else if ("ja".equals(language)) {
				config.locale = Locale.JAPANESE;
			} else if ("es_es".equals(language)) {
				config.locale = new Locale("es", "ES");
			} else if ("fr".equals(language)) {
				config.locale = Locale.FRENCH;
			} else if ("nl_nl".equals(language)) {
				config.locale = new Locale("nl", "NL");
			} else if ("pl_pl".equals(language)) {
				config.locale = new Locale("pl", "PL");
			} else if ("hu_hu".equals(language)) {
				config.locale = new Locale("hu", "HU");
			}
			// Runs even for an unrecognized code, which simply reapplies the unchanged
			// configuration.
			resources.updateConfiguration(config, dm);
		} else {
			Resources resources = this.getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();

			// With no saved language (empty default), English is forced rather than the system
			// locale.
			config.locale = Locale.ENGLISH;
			resources.updateConfiguration(config, dm);
		}

		// The MAC is only used later, as the handshake argument when listening starts.
		localMac = this.getLocalMac();
		setContentView(R.layout.alarm1);
		init();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mediaPlayer = MediaPlayer.create(this, R.raw.soundalarm);
	}
	/**
	 * Must run after setContentView, or findViewById returns null; it also creates alarmedSlots
	 * and the first Timer.
	 */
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
		batteryImageView=(ImageView) findViewById(R.id.eleick);
		begin = (ImageButton) findViewById(R.id.begin);
		begin1 = (ImageButton) findViewById(R.id.begin1);
		begin11 = (TextView) findViewById(R.id.begin11);
		alarmway = (ImageButton) findViewById(R.id.alarmway);
		alarmway1 = (ImageButton) findViewById(R.id.alarmway1);
		ignol = (ImageButton) findViewById(R.id.ignol);
		ignol1 = (ImageButton) findViewById(R.id.ignol1);
		compare = (ImageButton) findViewById(R.id.compare);
		compare1 = (ImageButton) findViewById(R.id.compare1);
		lanchoose1 = (ImageButton) findViewById(R.id.lanchoose1);
		lanchoose=(ImageButton) findViewById(R.id.lanchoose);
		middletxt = (TextView) findViewById(R.id.middletxt);
		alarmedSlots = new ArrayList<Integer>();
		mTimer = new Timer();
	}
	/**
	 * Returns the MAC from the current Wi-Fi connection info; it is passed to
	 * FishFinderClient.handshaking on start.
	 */
	public String getLocalMac() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	/**
	 * Schedules a repeating task on the shared mTimer that first fires after 500 ms, then every
	 * 1500 ms, posting what = 10 + slot. For example, slot 3 posts 13, which the handler turns
	 * into an alarm and a fade on num33. If stopTimer has nulled mTimer, nothing is scheduled.
	 * Tasks keep firing until the timer is cancelled, so each highlighted slot adds its own
	 * endless series.
	 */
	private void setTimerTask(final int i) {
		if (mTimer != null) {
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					switch (i) {
					case 1:
						msg.what = 11;
						break;
					case 2:
						msg.what = 12;
						break;
					case 3:
						msg.what = 13;
						break;
					case 4:
						msg.what = 14;
						break;
					case 5:
						msg.what = 15;
						break;
					case 6:
						msg.what = 16;
						break;
					// Slot values outside 1..6 leave what at 0, which the handler ignores.
					default:
						break;
					}
					handler.sendMessage(msg);
				}
			}, 500, 1500);
		}
	}
	/**
	 * Restores the normal images for one slot. Ids 3..8 match the id the handler sets (slot n is
	 * id n + 2), so callers loop 3 to 8 to clear all six.
	 */
	private void resetSlot(int id) {
		switch (id) {
		case 3:
			num11.setBackgroundResource(R.drawable.onenomal);
			num1.setBackgroundResource(R.drawable.numbacnomal);
			break;
		case 4:
			num22.setBackgroundResource(R.drawable.twonomal);
			num2.setBackgroundResource(R.drawable.numbacnomal);
			break;
		case 5:
			num33.setBackgroundResource(R.drawable.threenomal);
			num3.setBackgroundResource(R.drawable.numbacnomal);
			break;
		case 6:
			num44.setBackgroundResource(R.drawable.fournomal);
			num4.setBackgroundResource(R.drawable.numbacnomal);
			break;
		case 7:
			num55.setBackgroundResource(R.drawable.fivenomal);
			num5.setBackgroundResource(R.drawable.numbacnomal);
			break;
		case 8:
			num66.setBackgroundResource(R.drawable.sixnomal);
			num6.setBackgroundResource(R.drawable.numbacnomal);
			break;
		default:
			break;
		}
	}
	/**
	 * Created with the activity, so it runs on the main thread; the poller thread and timer tasks
	 * only post messages, and every view change happens here.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
			aa.setDuration(ANIMATION_TIME);
			// Codes 1..6 highlight a slot, 11..16 fire its alarm, 999 updates the battery icon and
			// 1000 resets all slots.
			switch (msg.what) {
			case 1:
				// During an ignore pause a slot message is dropped entirely. When polling is false
				// the slot is still highlighted, but no repeating alarm starts.
				if (!needsleep) {
					id = 3;
					num1.setBackgroundResource(R.drawable.numbacdown);
					num11.setBackgroundResource(R.drawable.one);
					if (polling) {
						setTimerTask(1);
					}
				}

				break;
			case 2:
				if (!needsleep) {
					id = 4;
					num2.setBackgroundResource(R.drawable.numbacdown);
					num22.setBackgroundResource(R.drawable.two);
					if (polling) {
						setTimerTask(2);
					}
				}
				break;
			case 3:
				if (!needsleep) {
					id = 5;
					num3.setBackgroundResource(R.drawable.numbacdown);
					num33.setBackgroundResource(R.drawable.three);
					if (polling) {
						setTimerTask(3);
					}
				}
				break;
			case 4:
				if (!needsleep) {
					id = 6;
					num4.setBackgroundResource(R.drawable.numbacdown);
					num44.setBackgroundResource(R.drawable.four);
					if (polling) {
						setTimerTask(4);
					}
				}
				break;
			case 5:
				if (!needsleep) {
					id = 7;
					num5.setBackgroundResource(R.drawable.numbacdown);
					num55.setBackgroundResource(R.drawable.five);
					if (polling) {
						setTimerTask(5);
					}
		
				}
				break;
			case 6:
				if (!needsleep) {
					id = 8;
					num6.setBackgroundResource(R.drawable.numbacdown);
					num66.setBackgroundResource(R.drawable.six);
					if (polling) {
						setTimerTask(6);
					}
				}
				break;
			case 11:	
				playAlarm();
				num11.startAnimation(aa);
				break;
			case 12:	
				playAlarm();
				num22.startAnimation(aa);
				break;
			case 13:
				playAlarm();
				num33.startAnimation(aa);
				break;
			case 14:
				playAlarm();
				num44.startAnimation(aa);
				break;
			case 15:
				playAlarm();
				num55.startAnimation(aa);
				break;
			case 16:
				playAlarm();
				num66.startAnimation(aa);
				break;
			
			case 1000:
				for (int i = 3; i < 9; i++) {
					resetSlot(i);
				}
				break;
			case 999:
				// msg.obj is the Integer from index 4 of the packet. Levels 0..4 choose
				// pow1..pow5, and any other value, negative or above 4, also shows pow5.
				int level=(Integer) msg.obj;
				if(level==0){
					batteryImageView.setImageResource(R.drawable.pow1);
				}else if(level==1){
					batteryImageView.setImageResource(R.drawable.pow2);
				}else if(level==2){
					batteryImageView.setImageResource(R.drawable.pow3);
				}else if(level==3){
					batteryImageView.setImageResource(R.drawable.pow4);
				}else if(level==4){
					batteryImageView.setImageResource(R.drawable.pow5);
				}else{
					batteryImageView.setImageResource(R.drawable.pow5);
				}
				batteryImageView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
		}

		// alarmnum 0 plays the sound, 1 vibrates and 2 does both; any other value does nothing.
		// The pattern waits 100 ms and vibrates 700 ms, and the -1 repeat index plays it once per
		// tick.
		private void playAlarm() {
			if(alarmnum==0){
				mediaPlayer.start();
			}else if(alarmnum==1){
				vibrator.vibrate(new long[]{100,700},-1); 
			}else if(alarmnum==2){
				mediaPlayer.start();
				vibrator.vibrate(new long[]{100,700},-1); 
			}
		
			
		}
	};
	private Dialog dialog = null;
	/**
	 * Last highlighted slot as a resetSlot id (slot + 2), set by the handler.
	 */
	private int id = 0;
	/**
	 * 1 while listening is on and 0 otherwise; it decides whether begin1 starts or stops.
	 */
	int checked = 0;
	/**
	 * Alarm mode taken from the row position in the alarmway1 dialog; the default 0 means sound.
	 */
	int alarmnum=0;
	private ListView settingValueListView;
	private WifiManager mWifiManager = null;
	private WifiAdmin wifiAdmin = null;
	private String localMac = null;
	List<Integer> fishFinderData;
	/**
	 * Slot values already alarmed; the poller thread adds to it, while the ignore and language
	 * buttons clear it from the UI thread.
	 */
	List<Integer> alarmedSlots;
	/**
	 * Volatile because the UI thread clears it while the poller reads it every loop; it also
	 * decides whether the handler starts repeating alarms.
	 */
	private volatile boolean polling = true;
	/**
	 * Volatile so a running loop sees when a newer thread has replaced it, and exits.
	 */
	private volatile Thread poller;
	/**
	 * Scratch value for the poller's duplicate check: true means the current slot has not alarmed
	 * yet.
	 */
	private boolean flag = true;
	private boolean canlanguage = true;
	/**
	 * Set by ignol1. The poller then sleeps 3000 ms, clears it and makes a new Timer, and
	 * meanwhile the handler drops slot messages.
	 */
	private boolean needsleep = false;
	TextView middletxt,begin11,text1,text2,text3;
	private boolean isIgnored = false;
	ImageButton begin1;
	ImageButton begin;
	ImageButton alarmway;
	ImageButton num1;
	ImageButton ignol1;
	ImageButton num11;
	ImageButton num2;
	ImageButton num22;
	ImageButton lanchoose1;
	ImageButton num3;
	ImageButton lanchoose;
	ImageButton compare1;
	ImageButton num33;
	ImageButton compare;
	ImageButton ignol;
	ImageButton num4;
	ImageButton num44;
	ImageButton alarmway1;
	ImageButton num5;
	ImageButton num55;
	ImageButton num6;
	ImageButton num66;
	ImageView batteryImageView;
	private Vibrator vibrator;
	MediaPlayer mediaPlayer;
	/**
	 * Null after stopTimer until a start or the end of an ignore pause creates a new one, so
	 * setTimerTask schedules nothing in between.
	 */
	private Timer mTimer;
	/**
	 * True only when Wi-Fi is enabled and WifiAdmin.isConnected accepts the current connection
	 * info; each call also stores a new WifiAdmin and WifiManager in the fields.
	 */
	public boolean myCheckWifiState() {
		wifiAdmin = new WifiAdmin(this);
		// 判断wifi状态。
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		if (mWifiManager.isWifiEnabled() && WifiAdmin.isConnected(mWifiInfo)) {
			return true;
		}
		return false;
	}
	/**
	 * checked toggles begin1 between starting and stopping the listener. Stopping clears polling, so
	 * the polling loop ends within about 250 ms, or about 3250 ms during an ignore pause, and
	 * cancels the pending alarms. A start that fails leaves checked at 0.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.begin1:
			// The button switches to its stop state first and is rolled back if the Wi-Fi check or
			// the handshake fails.
			if (checked == 0) {
				lanchoose1.setEnabled(false);
				begin11.setText(R.string.stop);
				checked = 1;
				if (!myCheckWifiState()) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					dlg.setTitle(null);
					dlg.setMessage(R.string.wifiNotice);
					dlg.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
					dlg.create().show();
					lanchoose1.setEnabled(true);
					begin11.setText(R.string.begainlistener);
					checked = 0;
				} else {
					// The handshake runs on the main thread; polling starts only if it succeeds.
					boolean isHandshaking = FishFinderClient.handshaking(localMac);
					if (isHandshaking) {
						begin1.setBackgroundResource(R.drawable.begaindowna);
						begin.setBackgroundResource(R.drawable.alarmwaydown);
						checked = 1;
						polling = true;
						// A fresh Timer is needed because the previous stop cancelled the old one
						// and cleared the field.
						mTimer = new Timer();
						poller = new Thread() {
							public void run() {
								// Polls about every 250 ms until polling is cleared or a later start
								// replaces this thread.
								while (polling && poller == this) {
									fishFinderData = FishFinderClient.getFishFinderData();
									// A packet counts only if index 0 is 104, index 1 is 130 and
									// index 2 is 2; index 3 is then used as the slot value and
									// index 4 as the battery level.
									if (fishFinderData != null && fishFinderData.get(0) == 104 && fishFinderData.get(2) == 2
											&& fishFinderData.get(1) == 130) {
										if (fishFinderData.get(3) != 0) {
											
											Message message = new Message();
											message.what = 999;
											message.obj = fishFinderData.get(4);
											handler.sendMessage(message);
											flag = true;
											// alarmedSlots holds the slots already signalled,
											// so each slot alarms once until the list is cleared.
											// While isIgnored is set, the first pass over a
											// non-empty list clears it and lets the current slot
											// through again.
											for (int i = 0; i < alarmedSlots
													.size(); i++) {
												if (!isIgnored) {
													if (fishFinderData.get(3) == alarmedSlots
															.get(i)) {
														flag = false;
														break;
													}
												} else {
													isIgnored = false;
													alarmedSlots.clear();
													break;
												}

											}
											// Example: a packet with slot 2 while alarmedSlots is
											// [5] adds 2 and posts what 2, which highlights num2.
											// A later packet with 2 finds it in the list and posts
											// nothing.
											if (flag) {
												alarmedSlots
														.add(fishFinderData.get(3));
												// 判断闪烁哪一个
												Message msg = new Message();
												msg.what = fishFinderData.get(3);
												handler.sendMessage(msg);
											}

										}else{
											
											// A zero slot value only refreshes the battery icon.
											Message message = new Message();
											message.what = 999;
											message.obj = fishFinderData.get(4);
											handler.sendMessage(message);
											flag = true;
										
										}
									}
									// The ignore pause is served here, on the poller thread. After
									// 3000 ms a new Timer replaces the one ignol1 cancelled, so
									// slots found later can again get repeating alarms.
									if (needsleep) {
										try {
											Thread.sleep(3000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										needsleep = false;
										mTimer=new Timer();
									}
									try {
										Thread.sleep(250);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}
								// Left true when the loop ends, so a later start sees the same
								// state as a fresh one. A replaced thread leaves it to its successor.
								if (poller == this) {
									polling = true;
								}
							}
						};
						poller.start();
					} else {
						// No thread was started, so the next successful start sets polling back to
						// true.
						polling = false;
						lanchoose1.setEnabled(true);
						begin11.setText(R.string.begainlistener);
						checked = 0;
						AlertDialog.Builder dlg = new AlertDialog.Builder(this);
						dlg.setTitle(null);
						dlg.setMessage(R.string.noRespone);
						dlg.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								});
						dlg.create().show();
						return;
					}
				}
			} else {
				// Slot highlights stay as they are; only polling and the repeating alarms stop.
				begin1.setBackgroundResource(R.drawable.begainnomala);
				begin.setBackgroundResource(R.drawable.alarmwaynomal);
				begin11.setText(R.string.begainlistener);
				checked = 0;
				polling = false;
				stopTimer();
			}
			break;
		case R.id.alarmway1:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Builds a one-column list of the three alarm modes, whose row position 0..2 becomes
			// alarmnum directly.
			View view = inflater.inflate(R.layout.setting_fish, null);
			settingValueListView = (ListView) view
					.findViewById(R.id.settingValueListView);
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			String[] fishIDValues = new String[] { getString(R.string.music),
					getString(R.string.shake), getString(R.string.musicandshake) };
			for (String value : fishIDValues) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sensitivityValueItem", value);
				listItem.add(map);
			}

			SimpleAdapter item = new SimpleAdapter(this, listItem,
					R.layout.setting_item_fish,
					new String[] { "sensitivityValueItem" },
					new int[] { R.id.sensitivityValueItem });
			settingValueListView.setAdapter(item);

			settingValueListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							switch (arg2) {
							case 0:
								alarmnum=0;
								// dialog is assigned below before it is shown, so it is set by the
								// time a row can be clicked.
								dialog.dismiss();
								break;
							case 1:
								alarmnum=1;
								dialog.dismiss();
								break;
							case 2:
								alarmnum=2;
								dialog.dismiss();
								break;
							default:
								break;
							}
						}
					});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alarmway);
			builder.setView(view);

			builder.setInverseBackgroundForced(true);

			builder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});

			dialog = builder.create();

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
			break;
		case R.id.compare1:
			// Stops listening and all alarms before switching to SecondActivity and finishing this
			// screen.
			checked = 0;
			polling = false;
			stopTimer();
			Intent intent1 = new Intent(this, SecondActivity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.lanchoose1:
			// A new language takes effect when this activity is created again, because onCreate
			// reads the stored preference.
			polling = false;
			alarmedSlots.clear();
			stopTimer();
			for (int i = 3; i < 9; i++) {
				resetSlot(i);
			}
			Intent intent=new Intent();
			intent.setClass(this, LanguageSettingsActivity.class);
			finish();
			startActivity(intent);
			break;
		case R.id.ignol1:
			// Clearing the list lets slots alarm again after the pause, and stopTimer cancels
			// every repeating alarm. needsleep makes the poller pause 3000 ms and the handler drop
			// slot messages until then.
			needsleep = true;
			alarmedSlots.clear();
			for (int i = 3; i < 9; i++) {
				resetSlot(i);
			}
			stopTimer();
			for (int i = 0; i < 20; i++) {
				for (int j = 3; j < 9; j++) {
					resetSlot(j);
				}
			}
			stopTimer();
			isIgnored = true;
			break;
		default:
			break;
		}
	}
	/**
	 * cancel drops every scheduled task, and the null keeps setTimerTask from scheduling on a
	 * cancelled Timer, which would throw IllegalStateException.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		} 
	}
	@Override
	public void onBackPressed() {
		polling=false;
		stopTimer();
		finish();
	}
	@Override
	protected void onDestroy() {
		// The poller thread is not joined; with polling false it leaves its loop after its current
		// sleep.
		super.onDestroy();
		polling = false;
		stopTimer();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
}
