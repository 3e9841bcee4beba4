/*
 * Runs a full-screen TV player: it fetches a channel list as XML, shows the channels in a side
 * list and plays the selected one's stream URL in a VideoView. onCreate sets the layout, stores
 * the context in mct and installs a window callback that turns remote-control keys into channel
 * moves, a select-mode toggle and exit. onPostCreate then waits for get_channels, parses its
 * result into chans, attaches a list adapter, starts the program-guide load and three timers, and
 * finally calls play_channel. chans, current_channel, last_channel, chan_select_mode and cur_prog
 * are shared by the key handler, the adapter, the timers and the player callbacks.
 */
package su.talvario.tv4duk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.androidquery.util.XmlDom;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.xml.sax.SAXException;

public class MainActivity extends Activity {

	/**
	 * Parsed document built from l_chans in onPostCreate; stays null if parsing fails.
	 */
	private XmlDom xml;
	/**
	 * Raw XML text returned by get_channels, kept as received.
	 */
	private String l_chans = "";
	/**
	 * One element per channel; the code reads its num, bcid, bcname and url children. Stays null
	 * until parsing succeeds, and every list index below refers to it.
	 */
	private List<XmlDom> chans;
	private XmlDom xml_chans;
	/**
	 * Index into chans of the channel being played, or highlighted while in select mode.
	 */
	private int current_channel = 0;
	/**
	 * Index held before the last move, so the previous-channel key can swap back to it.
	 */
	private int last_channel = 0;
	private int cur_channel = 0;
	/**
	 * Set in onCreate and used to build every adapter, so onCreate must run before any adapter is
	 * created.
	 */
	private Context mct;
	private ViewAdapterChannels v_a_c;
	private ViewAdapterChannels v_a_c_s;
	private ListView listv_channels;
	/**
	 * True while the list is open for browsing: arrow keys then only move the highlight, and the
	 * center key plays the highlighted channel.
	 */
	private boolean chan_select_mode;
	private boolean m_ver = true;
	/**
	 * Reset to true on each play_channel call and set to false by the error listener; the
	 * completion listener restarts playback only while it is still true.
	 */
	private boolean v_err;
	/**
	 * Program-guide data the adapter reads per row; while it is null, getView leaves the program
	 * text as it was.
	 */
	private epg_load cur_prog;

	// key code that swaps the current channel with the previously watched one
	private int PREVIOUS_CHANNEL_KEY = 337;

	/**
	 * Builds a new epg_load from chans off the UI thread, then swaps in a fresh adapter on the UI
	 * thread so every row re-reads the new cur_prog.
	 */
	class load_all_epg extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {

			cur_prog = null;
			System.out.println("START EPG LOAD");
			cur_prog = new epg_load(chans);

			runOnUiThread(new Runnable() {

				public void run() {
					v_a_c = new ViewAdapterChannels(mct);
					listv_channels = (ListView) findViewById(R.id.list_channels);

					listv_channels.setAdapter(v_a_c);
				}
			});

			return null;
		}

	}

	/**
	 * Adapter over chans that shows number, name and current program for each row and tints the
	 * row at current_channel. It reads the activity fields each time it is asked, so replacing the
	 * adapter is enough to show new data.
	 */
	class ViewAdapterChannels extends BaseAdapter {
		Context cnt;
		LayoutInflater lInflanter;
		int c_position = -1;

		ViewAdapterChannels(Context context) {
			cnt = context;
			lInflanter = (LayoutInflater) cnt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (chans == null)
				return 0;
			else
				return chans.size();
		}

		@Override
		public Object getItem(int arg0) {
			if (chans == null)
				return null;
			else
				return chans.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is the channel's bcid text, so that text must hold a decimal number that
			// fits in a long.
			if (chans == null)
				return 0;
			else
				return Long.parseLong(chans.get(arg0).text("bcid"));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				if (lInflanter == null)
					lInflanter = (LayoutInflater) cnt
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = lInflanter.inflate(R.layout.lv_chan, parent, false);
			}
			// getCount returns 0 while chans is null, so the list never asks for a row in that
			// state.
			if (chans == null)
				return null;

			String num = chans.get(position).text("num");
			String bcid = chans.get(position).text("bcid");
			int n = Integer.parseInt(num);
			String name = chans.get(position).text("bcname");
			TextView cn = (TextView) view.findViewById(R.id.chan_num);
			TextView chn = (TextView) view.findViewById(R.id.chan_name);
			TextView cur_c = (TextView) view.findViewById(R.id.chan_cprg);
			// getChanCur is looked up by the channel's bcid, and the row text is changed only when
			// a value exists.
			if (cur_prog != null) {
				if (cur_prog.getChanCur(bcid) != null)
					cur_c.setText(cur_prog.getChanCur(bcid));
			}
			cn.setText(num);
			chn.setText(name);

			// current_channel is a list index, so the row at that position is highlighted.
			if (current_channel == position) {
				view.setBackgroundColor(Color.parseColor("#AA55AA00"));
			} else {
				view.setBackgroundColor(Color.parseColor("#AA000000"));
			}

			return view;
		}

	}

	/**
	 * Runs after onCreate, so the layout and mct are ready. The order below matters: the channel
	 * list must be parsed and listv_channels assigned before play_channel runs at the end.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		String android_id = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String version = Build.VERSION.RELEASE;
		// Tries the eth0 interface first and falls back to wlan0 when the result compares equal to
		// an empty string.
		String mac = MUtils.getMACAddress("eth0");
		if (mac == "") {
			mac = MUtils.getMACAddress("wlan0");
		}
		String ip = MUtils.getIPAddress(true);
		System.out.print("TV device =");
		System.out.println(MUtils.IsTv(mct));
		System.out.println("MAC tv " + mac);

		chan_select_mode = false;
		v_err = true;
		// Started with the device IP, Android ID, MAC and OS release, and not awaited.
		httpget hg = new httpget(ip, android_id, mac, version);
		hg.execute();

		// Only the MAC is passed here; get_result is read only after is_loaded turns false.
		get_channels gc = new get_channels(mac);
		gc.execute();

		// The loop runs only while gc.is_loaded is true and sleeps 100 ms per pass on the main
		// thread, so the result below is read as soon as that flag is false.
		while (gc.is_loaded) {
			try {
				TimeUnit.MILLISECONDS.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("loading");
		}

		l_chans = gc.get_result();
		xml = null;
		try {
			xml = new XmlDom(l_chans);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// chans is filled only when both the document and its channels element exist. If the
		// element is missing, a toast is shown and chans stays null, which makes play_channel
		// return without playing.
		if (xml != null) {
			XmlDom ch = xml.child("channels");
			xml_chans = ch;
			if (ch != null)
				chans = ch.children("channel");
			else
				Toast.makeText(MainActivity.this, "Ошибка разбора информации",
						Toast.LENGTH_LONG).show();
		}
		System.out.println("CREATE EPG TASK");
		load_all_epg lae = new load_all_epg();
		System.out.println("START EXECUTE TASK");
		lae.execute();

		// Called on the UI thread, so runOnUiThread runs this at once and listv_channels is set
		// before play_channel uses it.
		runOnUiThread(new Runnable() {
			public void run() {
				v_a_c = new ViewAdapterChannels(mct);
				listv_channels = (ListView) findViewById(R.id.list_channels);

				listv_channels.setAdapter(v_a_c);

			}
		});
		System.out.print("Android ID :");
		System.out.println(android_id);
		System.out.println("Version " + version);
		// Reloads the program guide in a new load_all_epg on each run of the daily timer.
		TimerTask t_epg0 = new TimerTask() {
			@Override
			public void run() {

				load_all_epg lae = new load_all_epg();
				lae.execute();
			}
		};

		// reload the EPG every day shortly after midnight
		Timer timer0 = new Timer();
		// First run is today at 00:01:00. If that time has already passed, java.util.Timer runs
		// the task at once, then repeats every 86,400,000 ms (one day).
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 1);
		c.set(Calendar.SECOND, 0);
		timer0.schedule(t_epg0, c.getTime(),
				TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)	);

		// Rebuilds the adapter on the UI thread so the current-program text in each row is
		// refreshed.
		TimerTask tu = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						v_a_c = new ViewAdapterChannels(mct);
						listv_channels = (ListView) findViewById(R.id.list_channels);

						listv_channels.setAdapter(v_a_c);
					}
				});

			}
		};

		Timer timer1 = new Timer();
		// First refresh after 600 ms, then every 60,000 ms (one minute).
		timer1.schedule(tu, 600, 60*1000);

		// Chooses the overlay from the player state. While playing, the logo and clock are hidden
		// and the list panel is shown only in select mode. While stopped, the logo, an HH:mm
		// clock, the panel and the list are all shown.
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				VideoView v_p = (VideoView) findViewById(R.id.view_channel);

				if (v_p.isPlaying()) {

					runOnUiThread(new Runnable() {
						public void run() {

							ImageView logo = (ImageView) findViewById(R.id.logo);
							TextView s_time = (TextView) findViewById(R.id.s_time);
							RelativeLayout l_p = (RelativeLayout) findViewById(R.id.loadingPanel);
							ProgressBar pb = (ProgressBar) findViewById(R.id.progbar);
							logo.setVisibility(View.INVISIBLE);
							s_time.setVisibility(View.INVISIBLE);
							if (chan_select_mode) {
								l_p.setVisibility(View.VISIBLE);
								pb.setVisibility(View.VISIBLE);
								listv_channels
										.setVisibility(View.VISIBLE);
							} else {
								l_p.setVisibility(View.INVISIBLE);
								pb.setVisibility(View.INVISIBLE);
								listv_channels
										.setVisibility(View.INVISIBLE);
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {

							ImageView logo = (ImageView) findViewById(R.id.logo);
							TextView s_time = (TextView) findViewById(R.id.s_time);
							logo.setVisibility(View.VISIBLE);
							s_time.setText(new SimpleDateFormat("HH:mm",
									Locale.getDefault())
									.format(new Date()));
							s_time.setVisibility(View.VISIBLE);
							RelativeLayout l_p = (RelativeLayout) findViewById(R.id.loadingPanel);
							ProgressBar pb = (ProgressBar) findViewById(R.id.progbar);
							l_p.setVisibility(View.VISIBLE);
							pb.setVisibility(View.VISIBLE);
							listv_channels.setVisibility(View.VISIBLE);
						}
					});
				}

			}
		};

		Timer timer2 = new Timer();
		// Shows or hides the overlay after 1000 ms and then every 1000 ms.
		timer2.schedule(t, 1000, 1000);

		play_channel();
	}

	/**
	 * Sets the layout, keeps the screen on and installs the key callback; channel data is loaded
	 * later in onPostCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Window window = getWindow();

		chan_select_mode = false;
		mct = this;

		System.out.println("TV device");

		// This callback takes the place of the activity as the window's callback. Apart from
		// dispatchKeyEvent, its methods do nothing and return false or null, so touch, trackball,
		// menu and search events are not handled.
		window.setCallback(new Window.Callback() {

			@Override
			public boolean dispatchKeyEvent(KeyEvent key) {
				System.out.println(key);
				System.out.println(key.getKeyCode());
				log_test lt = new log_test();
				lt.Message = "TV key = " + key.toString();
				lt.send_log_test();
				// Only key-down events act; BACK and HOME finish the activity and return true, and
				// every other path returns false.
				if (key.getAction() == KeyEvent.ACTION_DOWN) {
					if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
					}

					if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
					{
					}
					
					
					// Swaps current_channel and last_channel and restarts playback. Because the
					// two indexes differ after the swap, play_channel does not take its early
					// return.
					if (key.getKeyCode() == PREVIOUS_CHANNEL_KEY)
					{
						System.out.println("Pressed key BACK");
						int swap_last_current = current_channel;
						current_channel = last_channel;
						last_channel = swap_last_current;
						VideoView video_player = (VideoView) findViewById(R.id.view_channel);
						video_player.stopPlayback();
						play_channel();
					}

					// Moves forward with wrap-around: with 5 channels, index 4 goes to 0.
					// last_channel is saved first so the previous-channel key can return to it.
					// Outside select mode the new channel plays at once.
					if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

						last_channel = current_channel;
						if (current_channel == (listv_channels.getCount() - 1))
							current_channel = 0;
						else
							current_channel = current_channel + 1;
						listv_channels.setSelection(current_channel);
						listv_channels.invalidate();
						listv_channels.invalidateViews();

						if (chan_select_mode == false)
							play_channel();

					}

					// Moves back with wrap-around: with 5 channels, index 0 goes to 4.
					if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

						last_channel = current_channel;
						if (current_channel == 0)
							current_channel = listv_channels.getCount() - 1;
						else
							current_channel = current_channel - 1;
						listv_channels.setSelection(current_channel);
						listv_channels.invalidate();
						listv_channels.invalidateViews();

						if (chan_select_mode == false)
							play_channel();

					}

					// Same forward step as DPAD_DOWN.
					if (key.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP)
					{
						last_channel = current_channel;
						if (current_channel == listv_channels.getCount() - 1)
							current_channel = 0;
						else
							current_channel = current_channel + 1;

						listv_channels.setSelection(current_channel);
						listv_channels.invalidate();
						listv_channels.invalidateViews();
						if (chan_select_mode == false)
							play_channel();
					}

					// Same backward step as DPAD_UP.
					if (key.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN)
					{
						last_channel = current_channel;
						if (current_channel == 0)
							current_channel = listv_channels.getCount() - 1;
						else
							current_channel = current_channel - 1;

						listv_channels.setSelection(current_channel);
						listv_channels.invalidate();
						listv_channels.invalidateViews();
						if (chan_select_mode == false)
							play_channel();
					}

					if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						finish();
						return true;
					}
					if (key.getKeyCode() == KeyEvent.KEYCODE_HOME) {
						finish();
						return true;
					}
					// Toggles select mode. Leaving it plays the highlighted channel before the
					// flag is cleared, then hides the overlay. Entering it shows the logo, clock,
					// panel and list.
					if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
						if (chan_select_mode == true) {

							play_channel();
							chan_select_mode = false;
							runOnUiThread(new Runnable() {
								public void run() {

									ImageView logo = (ImageView) findViewById(R.id.logo);
									TextView s_time = (TextView) findViewById(R.id.s_time);

									s_time.setText(new SimpleDateFormat(
											"HH:mm", Locale.getDefault())
											.format(new Date()));
									RelativeLayout l_p = (RelativeLayout) findViewById(R.id.loadingPanel);
									ProgressBar pb = (ProgressBar) findViewById(R.id.progbar);
									logo.setVisibility(View.INVISIBLE);
									s_time.setVisibility(View.INVISIBLE);
									l_p.setVisibility(View.INVISIBLE);

									pb.setVisibility(View.INVISIBLE);
									listv_channels
											.setVisibility(View.INVISIBLE);
									listv_channels.invalidateViews();
									listv_channels.invalidate();
								}
							});
						} else {
							chan_select_mode = true;
							runOnUiThread(new Runnable() {
								public void run() {

									ImageView logo = (ImageView) findViewById(R.id.logo);
									TextView s_time = (TextView) findViewById(R.id.s_time);
									s_time.setText(new SimpleDateFormat(
											"HH:mm", Locale.getDefault())
											.format(new Date()));
									RelativeLayout l_p = (RelativeLayout) findViewById(R.id.loadingPanel);
									ProgressBar pb = (ProgressBar) findViewById(R.id.progbar);
									logo.setVisibility(View.VISIBLE);
									s_time.setVisibility(View.VISIBLE);
									l_p.setVisibility(View.VISIBLE);
									pb.setVisibility(View.VISIBLE);
									listv_channels.setVisibility(View.VISIBLE);
									listv_channels.invalidateViews();
									listv_channels.invalidate();
								}
							});
						}

					}

				}

				return false;
			}

			@Override
			public void onWindowAttributesChanged(
					WindowManager.LayoutParams attrs) {

			}

			@Override
			public void onContentChanged() {

			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {

			}

			@Override
			public void onAttachedToWindow() {

			}

			@Override
			public void onDetachedFromWindow() {

			}

			@Override
			public boolean dispatchKeyShortcutEvent(KeyEvent event) {
				return false;
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				return false;

			}

			@Override
			public boolean dispatchTrackballEvent(MotionEvent event) {

				return false;
			}

			@Override
			public boolean dispatchGenericMotionEvent(MotionEvent event) {

				return false;
			}

			@Override
			public boolean dispatchPopulateAccessibilityEvent(
					AccessibilityEvent event) {

				return false;
			}

			@Override
			public View onCreatePanelView(int featureId) {
				return null;
			}

			@Override
			public boolean onCreatePanelMenu(int featureId, Menu menu) {
				return false;
			}

			@Override
			public boolean onPreparePanel(int featureId, View view, Menu menu) {
				return false;
			}

			@Override
			public boolean onMenuOpened(int featureId, Menu menu) {
				return false;
			}

			@Override
			public boolean onMenuItemSelected(int featureId, MenuItem item) {
				return false;
			}

			@Override
			public ActionMode onWindowStartingActionMode(
					android.view.ActionMode.Callback callback,
					int type) {
				return null;
			}

			@Override
			public void onActionModeStarted(ActionMode mode) {

			}

			@Override
			public void onActionModeFinished(ActionMode mode) {

			}

			@Override
			public ActionMode onWindowStartingActionMode(
					android.view.ActionMode.Callback callback) {
				return null;
			}

			@Override
			public void onPanelClosed(int featureId, Menu menu) {

			}

			@Override
			public boolean onSearchRequested() {
				return false;
			}

			@Override
			public boolean onSearchRequested(SearchEvent searchEvent) {
				return false;
			}
		});

	}

	/**
	 * Starts the stream for current_channel with fresh error, completion and info listeners, then
	 * shows the channel info panel for 3 seconds. The caller must have set listv_channels, because
	 * this method moves the list selection.
	 */
	@SuppressWarnings("deprecation")
	private void play_channel() {
		// With no channel parsed there is nothing to play.
		if (chans == null || chans.isEmpty())
			return;
		VideoView video_player = (VideoView) findViewById(R.id.view_channel);
		v_err = true;

		// Also returns early if the player is already playing and the last and current indexes are
		// equal, so re-selecting the playing channel does not restart the stream.
		if ((last_channel == current_channel) && (video_player.isPlaying())) {

			return;
		}
		if (video_player.isPlaying()) {
			video_player.stopPlayback();

		}

		log_test lt = new log_test();
		lt.Message = "PLAY CHANNEL " + String.valueOf(current_channel);
		lt.send_log_test();

		System.out.println("PLAY CHANNEL " + String.valueOf(current_channel));
		// Assumes current_channel is in range; otherwise this throws.
		Uri uri = Uri.parse(chans.get(current_channel).text("url"));

		// The custom User-Agent header is sent only on API 21 and above, where setVideoURI accepts
		// a header map.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", "4DUKTV");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			video_player.setVideoURI(uri, headers);
		} else {
			video_player.setVideoURI(uri);
		}
		// Moves the list selection to the playing channel and redraws the rows, so the highlight
		// follows key moves and swaps.
		listv_channels.setSelection(current_channel);
		listv_channels.invalidate();
		listv_channels.invalidateViews();

		video_player.start();
		System.out.println("Tv device");

		// Returning true marks the error as handled; clearing v_err stops the completion listener
		// from restarting the stream.
		video_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer player, int arg1, int arg2) {
				v_err = false;
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MainActivity.this, "Ошибка воспроизведения",
								Toast.LENGTH_SHORT).show();
					}

				});
				return true;
			}
		});

		// Restarts the same stream when it ends without an error, so a finished live stream starts
		// again.
		video_player
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						if (v_err)
							mp.start();
					}
				});

		video_player
				.setOnInfoListener(new MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// Only the buffering-start event shows a toast; returning false leaves
						// every info event to the default handling.
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(MainActivity.this,
											"Загрузка буфера.....",
											Toast.LENGTH_SHORT).show();
								}
							});

						}
						return false;
					}
				});

		show_current_chan(true);

		// hide the channel info panel after a few seconds
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						show_current_chan(false);
					}

				});
			}
		};

		// Each call creates its own one-shot Timer, so quick channel changes each schedule their
		// own hide 3000 ms later.
		Timer timer = new Timer();
		timer.schedule(t, 3000);

	}

	/**
	 * Shows or hides the six info-panel views together, and fills in the name and number of chans
	 * at current_channel even when hiding. chans must be non-null and the index in range.
	 */
	private void show_current_chan(boolean show) {
		int v = View.INVISIBLE;
		TextView c = (TextView) findViewById(R.id.c_prog);
		TextView n = (TextView) findViewById(R.id.n_prog);
		TextView name = (TextView) findViewById(R.id.name_prog);
		TextView num = (TextView) findViewById(R.id.num_prog);
		LinearLayout l_c = (LinearLayout) findViewById(R.id.lay_prog);
		LinearLayout sl_c = (LinearLayout) findViewById(R.id.slay_prog);

		if (show) {
			v = View.VISIBLE;
		}

		name.setText(chans.get(current_channel).text("bcname"));
		num.setText(chans.get(current_channel).text("num"));

		l_c.setVisibility(v);
		sl_c.setVisibility(v);
		c.setVisibility(v);
		n.setVisibility(v);
		name.setVisibility(v);
		num.setVisibility(v);

	}

}
