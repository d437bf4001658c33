/*
 * Runs a video-surveillance client screen with four panes: a pager of live video tiles, a pager of
 * alarm events, an about pane and a settings pane. Four image buttons switch between the panes by
 * changing which view is visible, and they start or stop frame delivery on the video windows. The
 * grid layout (rows, columns, page count and current page) and the array of video windows are kept
 * on the shared application object, where the page adapters can also read them. Incoming events
 * are stored as the latest event and passed through a debounced handler that refreshes the alarm
 * list and can show an alert dialog with a sound. Confirming exit with back, or any pause, saves
 * the two alert checkboxes, releases audio, disconnects events, closes every window and kills the
 * process.
 */
package com.sv.sms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

public class MainActivity extends FragmentActivity {

	/**
	 * Shared application object that holds the stream info, grid dimensions, page counts and the
	 * video window array used by every method here.
	 */
	SMSAndroidClientApplication m_u_application = null;

	ImageButton m_u_videoButton = null;
	ImageButton m_u_alarmsButton = null;
	ImageButton m_u_aboutButton = null;
	ImageButton m_u_settingsButton = null;

	svSMSPagerAdapter m_u_videoPageAdapter = null;
	svSMSEventsPagerAdapter m_u_alarmsPageAdapter = null;

	int m_i_videoPageIndex = 0;
	/**
	 * Holds the page count from before the most recent calculateNumPages call.
	 */
	int m_i_prevNumPages = 0;

	ViewPager m_u_videoViewPager = null;
	ViewPager m_u_alarmsViewPager = null;

	TextView m_u_companyText = null;

	TextView m_u_companyWebText = null;

	TextView m_u_poweredByText = null;

	LinearLayout m_u_aboutView = null;

	LinearLayout m_u_settingsView = null;

	EventsManager m_u_eventManager = null;

	public static final String PREFS_ALARMS_NAME = "SMSClientAlarmSettings";

	CheckBox m_u_showEventAlerts = null;
	CheckBox m_u_playSound = null;

	MediaPlayer m_u_mediaPlayer = null;

	/**
	 * Read by the onPrepared listener: when false, playback is stopped as soon as it starts. It is
	 * set true just before an alert prepares the sound.
	 */
	boolean m_b_mediaPlay = false;

	/**
	 * Set true only by the alarms button and false by the other navigation paths.
	 */
	boolean m_b_eventsView = true;

	/**
	 * True in the 1x1 layout and false in 2x2; createVideoPage copies it into each window it
	 * initializes.
	 */
	boolean m_b_fullscreen = false;

	/**
	 * Last event passed to updateEventsCallback. The handler reads it later to fill the dialog and
	 * to find the camera for "show video".
	 */
	EventDetail m_u_latestEvent = null;

	/**
	 * Created during field initialization, so it is bound to the looper of the thread that builds
	 * the activity and handleMessage runs there.
	 */
	private UpdateListHandler m_u_updateEventsHandler = new UpdateListHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_main);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			m_u_videoButton = (ImageButton) findViewById(R.id.imageButtonVideo);
			m_u_alarmsButton = (ImageButton) findViewById(R.id.imageButtonAlarms);
			m_u_aboutButton = (ImageButton) findViewById(R.id.imageButtonAbout);
			m_u_aboutView = (LinearLayout) findViewById(R.id.aboutPageLayout);
			m_u_settingsView = (LinearLayout) findViewById(R.id.settingsPageLayout);
			m_u_settingsButton = (ImageButton) findViewById(R.id.imageButtonSettings);

			// Alarm settings
			m_u_showEventAlerts = (CheckBox) findViewById(R.id.CheckBox_ShowAlarm);
			m_u_playSound = (CheckBox) findViewById(R.id.CheckBox_PlaySound);

			// The sound flag is cleared before any event can arrive, so no alert plays until one
			// explicitly sets it.
			m_b_mediaPlay = false;

			// Get alarm settings
			getAlarmSettings();

			m_u_showEventAlerts
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Sound depends on alerts: unchecking alerts also unchecks play sound
							// and disables it, and checking alerts only re-enables it.
							if (isChecked) {
								m_u_playSound.setEnabled(true);
							} else {
								m_u_playSound.setChecked(false);
								m_u_playSound.setEnabled(false);
							}
						}
					});

			m_u_companyText = (TextView) findViewById(R.id.companyName);
			m_u_companyText.setText("" + svMgrSocketCommon.SV_SMS_COMPANY_NAME);

			// An empty company name shrinks the view to zero width and height so it takes no
			// layout space, unlike the INVISIBLE used for poweredBy.
			if (svMgrSocketCommon.SV_SMS_COMPANY_NAME.length() == 0) {
				ViewGroup.LayoutParams params = m_u_companyText.getLayoutParams();

				params.height = 0;
				params.width = 0;
				m_u_companyText.setLayoutParams(params);

			}

			m_u_companyWebText = (TextView) findViewById(R.id.companyWebsite);
			m_u_companyWebText.setText(""
					+ svMgrSocketCommon.SV_SMS_COMPANY_WEBSITE);

			if (svMgrSocketCommon.SV_SMS_COMPANY_WEBSITE.length() == 0) {
				ViewGroup.LayoutParams params = m_u_companyWebText.getLayoutParams();

				params.height = 0;
				params.width = 0;
				m_u_companyWebText.setLayoutParams(params);

			}

			m_u_poweredByText = (TextView) findViewById(R.id.poweredBy);

			if (!svMgrSocketCommon.SV_SMS_SHOW_POWERED_BY) {
				m_u_poweredByText.setVisibility(View.INVISIBLE);
			} else {
				m_u_poweredByText.setVisibility(View.VISIBLE);
			}

			m_u_application = (SMSAndroidClientApplication) getApplicationContext();

			// The page count has to exist before the window array is sized. For example, 6
			// channels at 2x2 gives 6/4 = 1 page plus 1 for the remainder, so 2 pages.
			calculateNumPages();

			// Four is the tile count of a 2x2 page, so with the default layout every channel has a
			// window: 2 pages gives 8 windows for 6 channels.
			m_u_application.m_i_videoWindowArraySize = m_u_application.m_i_numVideoPages
					* 4;
			m_u_application.m_u_windowArray = new LiveVideoWindow[m_u_application.m_i_videoWindowArraySize];

			// Each window is told its own array index, which is also its stream index.
			for (int i = 0; i < m_u_application.m_i_videoWindowArraySize; i++)
				m_u_application.m_u_windowArray[i] = new LiveVideoWindow(this,
						i, MainActivity.this);

			m_u_alarmsPageAdapter = new svSMSEventsPagerAdapter();
			m_u_alarmsViewPager = (ViewPager) findViewById(R.id.alarmspager);
			m_u_alarmsViewPager.setAdapter(m_u_alarmsPageAdapter);
			m_u_alarmsViewPager.setCurrentItem(1);

			// Initialize alarm list.
			m_u_eventManager = new EventsManager(m_u_application, this);

			m_u_videoPageAdapter = new svSMSPagerAdapter(this,
					getSupportFragmentManager());

			m_u_videoViewPager = (ViewPager) findViewById(R.id.videopager);

			// Page 0 is built before the adapter is attached, so the first pages the pager creates
			// already have initialized windows.
			createVideoPage(0, m_b_fullscreen);

			m_u_videoViewPager.setAdapter(m_u_videoPageAdapter);

			// Create sound player
			m_u_mediaPlayer = MediaPlayer.create(MainActivity.this,
					R.raw.alertsound);
			// Playback restarts from position 0 each time the player is prepared, unless
			// m_b_mediaPlay says no alert sound is wanted.
			m_u_mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							m_u_mediaPlayer.seekTo(0);
							m_u_mediaPlayer.start();

							// If check-box unchecked, stop sound
							if (m_b_mediaPlay == false) {
								m_u_mediaPlayer.stop();
							}
						}
					});

			// Set onClickListener for the four navigation buttons
			m_u_videoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View e) {
					switchToVideoView();
				}
			});

			m_u_alarmsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View e) {

					// Frames are stopped on every window, not just the visible page, while the
					// alarms pane is shown.
					for (int i = 0; i < m_u_application.m_i_videoWindowArraySize; i++) {
						m_u_application.m_u_windowArray[i].stopReceivingFrames();
					}

					m_u_videoViewPager.setVisibility(View.INVISIBLE);
					m_u_aboutView.setVisibility(View.INVISIBLE);
					m_u_settingsView.setVisibility(View.INVISIBLE);
					m_u_alarmsViewPager.setVisibility(View.VISIBLE);

					m_b_eventsView = true;

				}
			});

			m_u_aboutButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View e) {
					for (int i = 0; i < m_u_application.m_i_videoWindowArraySize; i++) {
						m_u_application.m_u_windowArray[i].stopReceivingFrames();
					}

					m_u_videoViewPager.setVisibility(View.INVISIBLE);
					m_u_alarmsViewPager.setVisibility(View.INVISIBLE);

					m_b_eventsView = false;

					m_u_aboutView.setVisibility(View.VISIBLE);
					m_u_settingsView.setVisibility(View.INVISIBLE);
				}
			});

			m_u_settingsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View e) {
					for (int i = 0; i < m_u_application.m_i_videoWindowArraySize; i++) {
						m_u_application.m_u_windowArray[i].stopReceivingFrames();
					}

					m_u_videoViewPager.setVisibility(View.INVISIBLE);
					m_u_alarmsViewPager.setVisibility(View.INVISIBLE);

					m_b_eventsView = false;

					m_u_aboutView.setVisibility(View.INVISIBLE);
					m_u_settingsView.setVisibility(View.VISIBLE);
				}
			});

			m_u_videoViewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(final int position) {
							// Positions at or beyond the current page count are ignored.
							if ((position) < m_u_application.m_i_numVideoPages) {
								// Invoke a new thread.
								new Thread() {
									public void run() {
										createVideoPage(position,
												m_b_fullscreen);
									}
								}.start();
								// The current page is set here right away, so the adapter refresh
								// below sees the new page even before the rebuild thread has run.
								m_u_application.m_i_currentVideoPage = position;
								m_u_videoPageAdapter.m_b_pageChanged = true;
								m_u_videoPageAdapter.notifyDataSetChanged();
								// Restarts frame delivery on every window after it had been
								// stopped by leaving the video pane.
								for (int i = 0; i < m_u_application.m_i_videoWindowArraySize; i++)
									m_u_application.m_u_windowArray[i]
											.startReceivingFrames();

								m_u_videoViewPager.invalidate();
							}

						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageScrollStateChanged(int state) {

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Closes every window in the array, then initializes only the windows whose stream slots fall
	 * on the given page. At 2x2, page 1 starts at stream 4; with 6 channels it initializes streams
	 * 4 and 5 and skips slots 6 and 7. Exceptions are printed, not thrown.
	 */
	public synchronized void createVideoPage(int index, boolean fullscreen) {
		try {
			// Also records the page as current, because this is called from threads as well as
			// from onCreate.
			m_u_application.m_i_currentVideoPage = index;

			int streamIndex = m_u_application.m_i_currentVideoPage
					* (m_u_application.m_i_numRows * m_u_application.m_i_numCols);

			for (int i = 0; i < m_u_application.m_i_videoWindowArraySize; i++) {
				m_u_application.m_u_windowArray[i].close();
			}

			for (int row = 0; row < m_u_application.m_i_numRows; row++) {
				for (int col = 0; col < m_u_application.m_i_numCols; col++) {
					// Slots past the last channel stay closed, which leaves the last page partly
					// empty.
					if (streamIndex < m_u_application.m_i_numChannels) {

						// Set full screen flag
						m_u_application.m_u_windowArray[streamIndex].fullScreen = m_b_fullscreen;
						m_u_application.m_u_windowArray[streamIndex]
								.initialize(
										m_u_application,
										m_u_application.m_u_streamInfo[streamIndex]);
					}
					streamIndex++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Case-insensitive linear search of the first m_i_numChannels stream entries. It returns -1
	 * when no channel ID matches.
	 */
	public int getCamIndex(String channelID) {
		for (int i = 0; i < m_u_application.m_i_numChannels; i++) {
			if (m_u_application.m_u_streamInfo[i].m_c_channelID
					.compareToIgnoreCase(channelID) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * With one tile per page, the page index equals the stream index. When the target page is
	 * already current, selecting it again on the pager would not produce a page change, so the
	 * page is rebuilt here directly; otherwise onPageSelected rebuilds it.
	 */
	public void switchTo1X1(final int pageIndex) {
		try {
			m_b_fullscreen = true;
			m_u_application.m_i_numRows = 1;
			m_u_application.m_i_numCols = 1;
			// With 1x1 the page count becomes the channel count, e.g. 6 channels gives 6 pages.
			calculateNumPages();
			if (pageIndex == m_u_application.m_i_currentVideoPage) {
				// Invoke a new thread.
				new Thread() {
					public void run() {
						createVideoPage(pageIndex, m_b_fullscreen);
					}
				}.start();
				m_u_videoPageAdapter.m_b_pageChanged = true;
				m_u_videoPageAdapter.notifyDataSetChanged();
			}
			m_u_application.m_i_currentVideoPage = pageIndex;
			m_u_videoPageAdapter.notifyDataSetChanged();
			m_u_videoViewPager.setCurrentItem(pageIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a stream index rather than a page index and maps it to the 2x2 page that contains it.
	 */
	public void switchTo2X2(int streamIndex) {
		// Reset full screen flag
		m_b_fullscreen = false;

		m_u_application.m_i_numRows = 2;
		m_u_application.m_i_numCols = 2;
		calculateNumPages();

		// Four tiles per page: stream 5 maps to page 1, and streams 0 to 3 map to page 0.
		int pageIndex = streamIndex / 4;

		// This is the same pattern as switchTo1X1: the page is rebuilt explicitly only when the
		// pager will not report a change.
		if (pageIndex == m_u_application.m_i_currentVideoPage) {
			final int pageNo = pageIndex;
			// Invoke a new thread.
			new Thread() {
				public void run() {
					createVideoPage(pageNo, m_b_fullscreen);
				}
			}.start();
			m_u_videoPageAdapter.m_b_pageChanged = true;
			m_u_videoPageAdapter.notifyDataSetChanged();
		}
		m_u_application.m_i_currentVideoPage = pageIndex;
		m_u_videoPageAdapter.notifyDataSetChanged();
		m_u_videoViewPager.setCurrentItem(pageIndex);
	}

	/**
	 * Ceiling division of channels by tiles per page: 5 channels at 2x2 gives 1 plus 1 for the
	 * remainder, so 2 pages, and 0 channels gives 0 pages.
	 */
	public void calculateNumPages() {
		m_i_prevNumPages = m_u_application.m_i_numVideoPages;

		m_u_application.m_i_numVideoPages = (m_u_application.m_i_numChannels / (m_u_application.m_i_numRows * m_u_application.m_i_numCols));
		if ((m_u_application.m_i_numChannels % (m_u_application.m_i_numRows * m_u_application.m_i_numCols)) != 0) {
			m_u_application.m_i_numVideoPages += 1;
		}
	}

	/*
	 * Callback function which is invoked when an event has been received.
	 */
	public void updateEventsCallback(EventDetail event) {
		// The event is stored before the message is posted, so the handler always shows the newest
		// event even when several arrive in a burst.
		m_u_latestEvent = event;
		
		// Debounces events: any pending message is dropped and a new one is posted 50 ms later, so
		// a burst of events within that window produces a single refresh.
		m_u_updateEventsHandler.sleep(50);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The superclass handler runs for every key before the back-key check.
		super.onKeyDown(keyCode, msg);
		switch (keyCode) {
		// only interested in the "back" key
		case KeyEvent.KEYCODE_BACK:
			// Back never leaves immediately. It opens a confirmation dialog whose buttons are
			// handled by dialogClickListener, and returning true consumes the key.
			new AlertDialog.Builder(this)
					.setMessage("Do you want to close the application?")
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();
			// event consumed -- no further action
			return true;

		default:
			break;
		}
		// not interested in this key
		return false;
	}

	/**
	 * The "Yes" branch performs the same teardown as onPause and additionally clears the pager's
	 * fragments and views.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Save alarm settings.
				saveAlarmSettings();

				// Stop and clean audio up
				m_u_mediaPlayer.stop();
				m_u_mediaPlayer.release();

				// When the user clicks "Yes" (Exit) button, close
				// all the child windows and this activity.
				m_u_eventManager.disconnect();

				for (int i = 0; i < m_u_application.m_i_videoWindowArraySize; i++) {
					m_u_application.m_u_windowArray[i].close();
				}

				m_u_videoPageAdapter.clearFragmentManager();
				m_u_videoViewPager.removeAllViews();

				if (m_u_updateEventsHandler != null)
				{
					// Drops any pending debounced event so handleMessage cannot run against the
					// released player and closed windows.
					m_u_updateEventsHandler.removeMessages(0);
					m_u_updateEventsHandler.alertDialog = null;
				}
				
				// The activity is finished, then the whole process is killed, so no shared
				// application state survives an exit.
				finish(); // finish the MainActivity
				System.gc();

				// Now kill the application process
				android.os.Process.killProcess(android.os.Process.myPid());

				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// When the user clicks "No", nothing is done and the
				// dialog just closes.
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	class UpdateListHandler extends Handler {
		Dialog alertDialog = null;
		TextView textCamID = null;
		TextView textTime = null;
		TextView textType = null;

		@Override
		public void handleMessage(Message msg) {
			m_u_alarmsPageAdapter.m_b_eventsUpdate = true; // So that first item
															// in list is
															// updated to the
															// latest one.
			m_u_alarmsPageAdapter.notifyDataSetChanged();

			// The dialog is built only on the first event, and its buttons capture the activity
			// fields rather than the event, so they act on whatever event is latest when clicked.
			if (alertDialog == null) {
				alertDialog = new Dialog(MainActivity.this);
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.setContentView(R.layout.event_alert_dialog);
				textCamID = (TextView) alertDialog
						.findViewById(R.id.txtViewEventCamId);

				textTime = (TextView) alertDialog
						.findViewById(R.id.txtViewEventTime);

				textType = (TextView) alertDialog
						.findViewById(R.id.txtViewEventType);

				ImageView image = (ImageView) alertDialog
						.findViewById(R.id.imgViewAlert);
				image.setBackgroundResource(R.drawable.alertanimat);

				Button dialogButtonDismiss = (Button) alertDialog.getWindow()
						.findViewById(R.id.buttonDismiss);
				Button dialogButtonShowVideo = (Button) alertDialog.getWindow()
						.findViewById(R.id.buttonShowVideo);

				dialogButtonDismiss
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								m_u_mediaPlayer.stop();
								alertDialog.dismiss();
							}
						});

				dialogButtonShowVideo
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								// The camera ID of the latest event is resolved to a stream index.
								// When no channel matches, the dialog only stops the sound and
								// closes.
								int camIndex = getCamIndex(m_u_latestEvent
										.getCameraID());
								if (camIndex >= 0) {
									switchToVideoView();
									// The stream index is passed as a page index, which is valid
									// because the 1x1 layout has one stream per page.
									switchTo1X1(camIndex);
								}
								m_u_mediaPlayer.stop();
								alertDialog.dismiss();
							}
						});
			} else {
				// An already-built dialog is dismissed first so it can be refilled and shown again
				// for the new event.
				alertDialog.dismiss();
			}

			// Check whether alerts are needed or not.
			if (m_u_showEventAlerts.isChecked() == false) {
				return;
			}

			// The text views may be null if the layout lacks them, and no event may have been
			// stored yet, so each field is filled only when both exist.
			if (textCamID != null && m_u_latestEvent != null) {
				textCamID.setText("Alarm Source : "
						+ m_u_latestEvent.getCameraID());
				textCamID.setTextColor(Color.BLACK);
			}

			if (textTime != null && m_u_latestEvent != null) {
				textTime.setText("Alarm Time : "
						+ m_u_latestEvent.getEventTimestamp());
				textTime.setTextColor(Color.BLACK);
			}

			if (textType != null && m_u_latestEvent != null) {
				textType.setText("Alarm Type : "
						+ m_u_latestEvent.getEventType());
				textType.setTextColor(Color.BLACK);
			}

			// Check whether audio alerts are needed or not.
			if (m_u_playSound.isChecked()) {
				try {
					// The flag must be true before prepare, because the onPrepared listener stops
					// playback when it is false.
					m_b_mediaPlay = true;
					m_u_mediaPlayer.setVolume(1.0f, 1.0f);

					// The player is stopped whether it is playing, prepared or done, so the new
					// alert restarts it from the beginning.
					m_u_mediaPlayer.stop();
					
					// Playback itself is started in the onPrepared listener set in onCreate, which
					// seeks to 0 and starts the sound.
					m_u_mediaPlayer.prepare();

				} catch (Exception e) {
					// A sound failure is only logged, and the dialog is still shown below.
					Log.w("SMSClient", "" + e.getMessage());
				}
			}
			// The dialog is shown only on the path where alerts are enabled.
			alertDialog.show();
		}

		/**
		 * Despite its name, this does not block. It replaces any pending message 0 with a new one
		 * delivered after delayMillis.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		// Stop and clean audio up
		m_u_mediaPlayer.stop();
		// The player is released here, so it cannot be reused after this point.
		m_u_mediaPlayer.release();

		// Settings are saved early, before the teardown steps that follow.
		saveAlarmSettings();

		// When the user hits Home or back button on the device.
		m_u_eventManager.disconnect();

		// Every window in the array is closed, not just those on the current page.
		for (int i = 0; i < m_u_application.m_i_videoWindowArraySize; i++) {
			m_u_application.m_u_windowArray[i].close();
		}

		if (m_u_updateEventsHandler != null)
		{
			m_u_updateEventsHandler.removeMessages(0);
			m_u_updateEventsHandler.alertDialog = null;
		}

		// Any pause, including pressing Home, finishes the activity and kills the process before
		// super.onPause runs.
		finish();

		System.gc();

		// Now kill the application process
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stores both checkbox states in the private preferences file PREFS_ALARMS_NAME under
	 * "ShowAlert" and "PlaySound".
	 */
	private void saveAlarmSettings() {
		// Save current settings before changing activity.
		SharedPreferences settings = getSharedPreferences(PREFS_ALARMS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ShowAlert", m_u_showEventAlerts.isChecked());
		editor.putBoolean("PlaySound", m_u_playSound.isChecked());

		// commit writes synchronously, so the values reach storage before the callers go on to
		// kill the process.
		editor.commit();
	}

	/**
	 * Keys that are absent default to false, so on first run both alerts and sound are off.
	 */
	private void getAlarmSettings() {
		// Get the currently stored alarm settings.
		SharedPreferences settings = getSharedPreferences(PREFS_ALARMS_NAME, 0);

		boolean showAlert = settings.getBoolean("ShowAlert", false);
		m_u_showEventAlerts.setChecked(showAlert);

		boolean playSound = settings.getBoolean("PlaySound", false);
		m_u_playSound.setChecked(playSound);
	}

	/**
	 * Shared by the video button and the alert's "show video" button. It restarts frame delivery
	 * on all windows before making the video pager the only visible pane.
	 */
	private void switchToVideoView() {
		// Refresh video
		for (int i = 0; i < m_u_application.m_i_videoWindowArraySize; i++) {
			m_u_application.m_u_windowArray[i].startReceivingFrames();
		}

		// Display only video page
		m_u_videoViewPager.setVisibility(View.VISIBLE);
		m_u_alarmsViewPager.setVisibility(View.INVISIBLE);
		m_u_aboutView.setVisibility(View.INVISIBLE);
		m_u_settingsView.setVisibility(View.INVISIBLE);

		// Flags
		m_b_eventsView = false;
	}
}
