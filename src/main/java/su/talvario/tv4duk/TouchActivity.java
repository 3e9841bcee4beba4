/*
 * Runs a full-screen channel player: onCreate gathers device identifiers, starts the httpget and
 * get_channels requests, waits for the channel text, parses it as XML into channel nodes, binds
 * them to a ListView through ViewAdapterChannels and plays the chosen channel's url in a
 * VideoView. current_channel is the shared list index that taps, key presses, play_channel,
 * show_current_chan and the adapter's row highlight all read or write, and -1 marks that nothing
 * has been chosen since onStart. load_all_epg builds an epg_load on a worker thread, then rebinds
 * the adapter so rows can show getChanCur text. A replacement window callback maps remote keys to
 * channel stepping, a select-then-confirm mode and finishing the activity.
 */
package su.talvario.tv4duk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.util.XmlDom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.xml.sax.SAXException;

public class TouchActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used as the context for both adapters built here.
     */
    private Context mct;

    /**
     * Root of the parsed channel XML; it stays null when parsing fails, which leaves channels null
     * and the list empty.
     */
    private XmlDom xml_list_channels;
    /**
     * The "channels" child of the root, whose "channel" children become channels.
     */
    private XmlDom xml_channels;

    /**
     * Raw text returned by get_channels, parsed once in onCreate.
     */
    private String  l_chans ="";
    private int last_channel = 0;
    private int cur_channel = 0;
    /**
     * Index into channels of the channel playing or highlighted; onStart sets -1, and play_channel
     * then plays a fixed stream and resets it to 0.
     */
    private int current_channel;

    /**
     * One node per channel, read through its url, bcname, num and bcid children. It is null when
     * parsing failed; play_channel and the adapter check for that.
     */
    private List<XmlDom> channels;

    private boolean m_ver = true;
    /**
     * When true, stepping keys only move the highlight and CENTER or ENTER plays it; when false,
     * each step plays at once.
     */
    private boolean chan_select_mode;
    /**
     * Written by load_all_epg on a worker thread and read by the adapter on the UI thread; null
     * until that task has built it.
     */
    private epg_load cur_prog;
    /**
     * Assigned after the first play_channel call in onCreate, so play_channel looks it up itself
     * while it is still null.
     */
    private VideoView vw;
    /**
     * Replaced by load_all_epg once its epg_load exists.
     */
    private ViewAdapterChannels v_a_c;

    /**
     * Returns the assets of the activity's current Resources.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }


    /**
     * Builds the screen in a fixed order: channels must be parsed before the adapter and
     * play_channel read them, and listv_channels must be assigned before play_channel calls
     * setSelection on it. It blocks until get_channels clears is_loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these two calls
        // stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.content_touch);

        System.out.println("On Create");


        current_channel = 0;
        Window win = getWindow();
        chan_select_mode = false;
        mct = this;

        System.out.println("Telephone device");

        boolean is_demo = false;

        // Device values for httpget: the ANDROID_ID setting, the OS release string, the wlan0 MAC
        // and an IP address, both from MUtils.
        String android_id = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);

        String android_os_ = android.os.Build.VERSION.RELEASE;
        String MACP = MUtils.getMACAddress("wlan0");
        String IP = MUtils.getIPAddress(true);

        // A MAC string of six characters or fewer is reported through log_test's send_err_test and
        // swapped for a fixed colon-separated string, so the requests still get a value.
        if (MACP.length() <=  6)
        {
            log_test ee = new log_test();
            ee.Message = "Mac not found ";
            ee.send_err_test();
            MACP = "00:00:00:00:00:00";
        }

        System.out.print("Phone device =");
        System.out.println(MUtils.IsTv(mct));
        // is_demo is false here, so chan_select_mode starts false and stepping keys play
        // immediately.
        is_demo = false;
        chan_select_mode = is_demo;
        // Started with the four device values gathered above.
        httpget demo_code = new httpget(IP,android_id,MACP,android_os_);
        demo_code.execute();

        // Given only the MAC; its is_loaded flag and get_result() are read below.
        get_channels gc = new get_channels(MACP);
        gc.execute();

        // Blocks this thread for as long as is_loaded stays true, checking again every 100 ms.
        // get_result is only read after the loop exits.
        while(gc.is_loaded)
        {
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                log_test ee = new log_test();
                ee.Message = e.toString();
                ee.send_err_test();
            }
            System.out.println("loading");
        }

        // Read only after the wait ends; this text is what XmlDom parses next.
        l_chans = gc.get_result();

        xml_list_channels = null;

        // A SAXException leaves xml_list_channels null and channels null, so the list shows no
        // rows and play_channel returns at once.
        try {
            xml_list_channels = new XmlDom(l_chans);
        } catch (SAXException e) {
            e.printStackTrace();
            System.out.println("Parse channels error..");
            log_test ee = new log_test();

            ee.Message = e.toString();
            ee.send_err_test();
        }


        if (xml_list_channels != null)
        {
            // Expects a root holding a "channels" element with "channel" children; without
            // "channels" a long toast is shown and channels stays null.
            xml_channels = xml_list_channels.child("channels");
            System.out.println(xml_list_channels);
            System.out.println(xml_channels);
            if (xml_channels != null)
            {
                channels = xml_channels.children("channel");
            }
            else
            {
                Toast.makeText(this, "Ошибка разбора информации", Toast.LENGTH_LONG).show();
            }
        }



        // listv_channels gets its first value here, which play_channel below depends on.
        v_a_c = new ViewAdapterChannels(mct);
        listv_channels = (ListView) findViewById(R.id.listt_channels);
        listv_channels.setAdapter(v_a_c);


        // Builds epg_load off the UI thread and, when done, swaps in a fresh adapter so rows pick
        // up cur_prog.
        load_all_epg l_epg = new load_all_epg();
        l_epg.execute();

        System.out.print("Android ID :");
        System.out.println(android_id);
        System.out.println("Version " + android_os_);

        // Plays index 0, since current_channel was set to 0 above and onStart has not yet written
        // -1.
        play_channel();

        vw = (VideoView) findViewById(R.id.viewt_channel);


        // A tap on the video while the list is hidden shows the logot image, st_time text,
        // loadingPanelt panel and the list; while the list shows, a tap does nothing.
        vw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {

                if (listv_channels.getVisibility() == View.INVISIBLE)
                {
                    ImageView iv = (ImageView) findViewById(R.id.logot);
                    TextView s_time = (TextView) findViewById(R.id.st_time);
                    RelativeLayout l_p = (RelativeLayout) findViewById(R.id.loadingPanelt);

                    iv.setVisibility(View.VISIBLE);
                    s_time.setVisibility(View.VISIBLE);
                    l_p.setVisibility(View.VISIBLE);

                    listv_channels.setVisibility(View.VISIBLE);
                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.mlayt);
                    rl.invalidate();
                    rl.refreshDrawableState();
                }

            }
        });

        // Choosing a row plays that position at once, then hides the overlay views, the progress
        // bar and the list, leaving only the video.
        listv_channels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            current_channel = position;

            play_channel();




            ImageView iv = (ImageView) findViewById(R.id.logot);
            TextView s_time = (TextView) findViewById(R.id.st_time);
            RelativeLayout l_p = (RelativeLayout) findViewById(R.id.loadingPanelt);
            ProgressBar pb = (ProgressBar) findViewById(R.id.progbart);


            iv.setVisibility(View.INVISIBLE);
            s_time.setVisibility(View.INVISIBLE);
            l_p.setVisibility(View.INVISIBLE);
            pb.setVisibility(View.INVISIBLE);
            listv_channels.setVisibility(View.INVISIBLE);

         }
        });

        ImageView iv = (ImageView) findViewById(R.id.logot);

        // Tapping the logo while the list is hidden hides the logo, st_time, loadingPanelt and
        // progress bar and shows the list; runOnUiThread runs the block at once because click
        // listeners already run on the UI thread.
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {

                if (listv_channels.getVisibility() == View.INVISIBLE) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ImageView iv = (ImageView) findViewById(R.id.logot);
                            TextView s_time = (TextView) findViewById(R.id.st_time);
                            RelativeLayout l_p = (RelativeLayout) findViewById(R.id.loadingPanelt);
                            ProgressBar pb = (ProgressBar) findViewById(R.id.progbart);


                            iv.setVisibility(View.INVISIBLE);
                            s_time.setVisibility(View.INVISIBLE);
                            l_p.setVisibility(View.INVISIBLE);
                            pb.setVisibility(View.INVISIBLE);
                            listv_channels.setVisibility(View.VISIBLE);
                            RelativeLayout rl = (RelativeLayout) findViewById(R.id.mlayt);
                            rl.invalidate();
                         }

                    });
                }
            }
        });





        // Replaces the activity as the window's callback, so every key, touch and panel event
        // reaches this object first; each method forwards to the activity's own handler through
        // TouchActivity.super. Key and touch events are also sent through log_test's
        // send_log_test.
        win.setCallback(new Window.Callback() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                log_test ee = new log_test();
                ee.Message = "Phone key = "+event.toString();
                ee.send_log_test();
                System.out.println(event.toString());

                // Only key-down events are acted on; key-up events and unlisted keys fall through
                // to the call at the end.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        // Down wraps to the top: with 5 channels, index 4 goes to 0, and any other
                        // index, including -1 after onStart, goes up by one.
                        if (current_channel == (listv_channels.getCount() - 1))
                        {
                            current_channel = 0;
                        } else {
                            current_channel++;
                        }
                        // invalidateViews makes the adapter rebuild the visible rows, so the
                        // highlight set in getView follows the new current_channel.
                        listv_channels.setSelection(current_channel);
                        listv_channels.invalidate();
                        listv_channels.invalidateViews();
                        // In selection mode only the highlight moves; playback waits for CENTER or
                        // ENTER.
                        if (!chan_select_mode) {
                            play_channel();
                        }
                        return true;

                    }

                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        // Up wraps the other way: with 5 channels, index 0 (or -1 right after
                        // onStart) goes to 4.
                        if (current_channel <= 0)
                        {
                            current_channel = listv_channels.getCount() - 1;
                        } else {
                            current_channel--;
                        }
                        listv_channels.setSelection(current_channel);
                        listv_channels.invalidate();
                        listv_channels.invalidateViews();
                        if (!chan_select_mode) {
                            play_channel();
                        }
                        return true;
                    }

                    else if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP)
                    {
                        if (current_channel == (listv_channels.getCount() - 1))
                        {
                            current_channel = 0;
                        } else {
                            current_channel++;
                        }
                        listv_channels.setSelection(current_channel);
                        listv_channels.invalidate();
                        listv_channels.invalidateViews();
                        if (!chan_select_mode) {
                            play_channel();
                        }
                        return true;

                    }

                    else if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN)
                    {
                        if (current_channel <= 0)
                        {
                            current_channel = listv_channels.getCount() - 1;
                        } else {
                            current_channel--;
                        }
                        listv_channels.setSelection(current_channel);
                        listv_channels.invalidate();
                        listv_channels.invalidateViews();
                        if (!chan_select_mode) {
                            play_channel();
                        }
                        return true;
                    }


                    else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    {
                        finish();
                        return true;
                    }

                    else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME)
                    {
                        finish();
                        return true;
                    }
                    else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                    {
                        if (chan_select_mode)
                        {
                            play_channel();
                            chan_select_mode = false;
                            runOnUiThread(new Runnable() {
                                public void run() {
                            ImageView iv = (ImageView) findViewById(R.id.logot);
                            TextView s_time = (TextView) findViewById(R.id.st_time);
                            RelativeLayout l_p = (RelativeLayout) findViewById(R.id.loadingPanelt);
                            ProgressBar pb = (ProgressBar) findViewById(R.id.progbart);


                            iv.setVisibility(View.INVISIBLE);
                            s_time.setVisibility(View.INVISIBLE);
                            l_p.setVisibility(View.INVISIBLE);
                            pb.setVisibility(View.INVISIBLE);
                            listv_channels.setVisibility(View.INVISIBLE);
                                }
                            });
                            // This branch returns false right away, so the return true below is
                            // reached only when selection mode is being entered.
                            return false;

                        } else
                        {
                            chan_select_mode = true;
                            runOnUiThread(new Runnable() {
                            public void run() {
                            ImageView iv = (ImageView) findViewById(R.id.logot);
                            TextView s_time = (TextView) findViewById(R.id.st_time);
                            RelativeLayout l_p = (RelativeLayout) findViewById(R.id.loadingPanelt);
                            ProgressBar pb = (ProgressBar) findViewById(R.id.progbart);


                            iv.setVisibility(View.VISIBLE);
                            s_time.setVisibility(View.VISIBLE);
                            l_p.setVisibility(View.VISIBLE);
                            pb.setVisibility(View.VISIBLE);
                            listv_channels.setVisibility(View.VISIBLE);
                            listv_channels.invalidateViews();
                            listv_channels.invalidate();
                                }
                            });

                        }
                        return true;
                    }

                    else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    {
                        if (chan_select_mode)
                        {
                            play_channel();
                            chan_select_mode = false;
                            runOnUiThread(new Runnable() {
                            public void run() {
                            ImageView iv = (ImageView) findViewById(R.id.logot);
                            TextView s_time = (TextView) findViewById(R.id.st_time);
                            RelativeLayout l_p = (RelativeLayout) findViewById(R.id.loadingPanelt);
                            ProgressBar pb = (ProgressBar) findViewById(R.id.progbart);


                            iv.setVisibility(View.INVISIBLE);
                            s_time.setVisibility(View.INVISIBLE);
                            l_p.setVisibility(View.INVISIBLE);
                            pb.setVisibility(View.INVISIBLE);
                            listv_channels.setVisibility(View.INVISIBLE);
                                }
                            });

                        } else
                        {
                            chan_select_mode = true;
                            runOnUiThread(new Runnable() {
                            public void run() {
                            ImageView iv = (ImageView) findViewById(R.id.logot);
                            TextView s_time = (TextView) findViewById(R.id.st_time);
                            RelativeLayout l_p = (RelativeLayout) findViewById(R.id.loadingPanelt);
                            ProgressBar pb = (ProgressBar) findViewById(R.id.progbart);


                            iv.setVisibility(View.VISIBLE);
                            s_time.setVisibility(View.VISIBLE);
                            l_p.setVisibility(View.VISIBLE);
                            pb.setVisibility(View.VISIBLE);
                            listv_channels.setVisibility(View.VISIBLE);
                            listv_channels.invalidateViews();
                            listv_channels.invalidate();
                                }
                            });

                        }
                        return true;
                    }
                }

                // The activity's result is dropped, and false is reported for every key that
                // reaches this line.
                TouchActivity.super.dispatchKeyEvent(event);
                return false;
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                log_test ee = new log_test();
                ee.Message = "Phone shkey = "+event.toString();
                ee.send_log_test();
                TouchActivity.super.dispatchKeyShortcutEvent(event);
                return false;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Touches go to the activity first so views still receive them, then the event is
                // logged; false is returned whatever the activity did with it.
                TouchActivity.super.dispatchTouchEvent(event);
                log_test ee = new log_test();
                ee.Message = "Phone touch key = "+event.toString();
                ee.send_log_test();
                return false;
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                TouchActivity.super.dispatchTrackballEvent(event);
                return false;
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                TouchActivity.super.dispatchGenericMotionEvent(event);
                return false;
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                TouchActivity.super.dispatchPopulateAccessibilityEvent(event);
                return false;
            }

            @Override
            public View onCreatePanelView(int featureId) {
                // The activity's panel view is discarded and null returned.
                TouchActivity.super.onCreatePanelView(featureId);
                return null;
            }

            @Override
            public boolean onCreatePanelMenu(int featureId, Menu menu) {
                // Returning false here tells the window not to show the panel menu, whatever the
                // activity built.
                TouchActivity.super.onCreatePanelMenu(featureId, menu);
                return false;
            }

            @Override
            public boolean onPreparePanel(int featureId, View view, Menu menu) {
                TouchActivity.super.onPreparePanel(featureId, view, menu);
                return false;
            }

            @Override
            public boolean onMenuOpened(int featureId, Menu menu) {
                TouchActivity.super.onMenuOpened(featureId, menu);
                return false;
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                TouchActivity.super.onMenuItemSelected(featureId, item);
                return false;
            }

            @Override
            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                TouchActivity.super.onWindowAttributesChanged(attrs);
            }

            @Override
            public void onContentChanged() {
                TouchActivity.super.onContentChanged();
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                TouchActivity.super.onWindowFocusChanged(hasFocus);
            }

            @Override
            public void onAttachedToWindow() {
                TouchActivity.super.onAttachedToWindow();
            }

            @Override
            public void onDetachedFromWindow() {
                TouchActivity.super.onDetachedFromWindow();
            }

            @Override
            public void onPanelClosed(int featureId, Menu menu) {
                TouchActivity.super.onPanelClosed(featureId, menu);
            }

            @Override
            public boolean onSearchRequested() {
                TouchActivity.super.onSearchRequested();
                return false;
            }

            @Override
            public boolean onSearchRequested(SearchEvent searchEvent) {
                TouchActivity.super.onSearchRequested(searchEvent);
                return false;
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                // Unlike the methods above, both action-mode hooks pass back the activity's
                // result.
                return TouchActivity.super.onWindowStartingActionMode(callback);
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                return TouchActivity.super.onWindowStartingActionMode(callback, type);
            }

            @Override
            public void onActionModeStarted(ActionMode mode) {
                TouchActivity.super.onActionModeStarted(mode);
            }

            @Override
            public void onActionModeFinished(ActionMode mode) {
                TouchActivity.super.onActionModeFinished(mode);
            }
        });
    }



    /**
     * Resets the video view to full width, content height and centred in its parent, the same
     * layout play_channel applies when a stream is prepared. It relies on vw having been set in
     * onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        ll.addRule(RelativeLayout.CENTER_IN_PARENT);
        vw.setLayoutParams(ll);
        }

    /**
     * Runs after onCreate, so this -1 lands after the first channel has started; a later
     * play_channel that still sees -1 plays the fixed stream, and the first stepping key moves to
     * 0 or the last index.
     */
    @Override
    protected void onStart() {
        super.onStart();
        current_channel = -1;

    }

    /**
     * Assigned in onCreate and reassigned to the same view id in load_all_epg.
     */
    private ListView listv_channels;
    /**
     * Shared with the adapter, whose constructor sets it; getView creates an inflater only if this
     * is still null.
     */
    LayoutInflater lInflanter;
    /**
     * Height and width of the video view, recorded at each play_channel call.
     */
    private int vw_h;
    private int vw_w;

    /**
     * Stops any current stream, picks the URI for current_channel, starts playback with the list
     * selection kept in step, shows the channel panel and schedules it to hide after three
     * seconds.
     */
    private void play_channel()
    {
        // With no channel parsed there is nothing to play.
        if (channels == null || channels.isEmpty())
            return;
        // Covers the call from onCreate, which comes before vw is assigned there.
        if (vw == null)
        {
            vw = (VideoView) findViewById(R.id.viewt_channel);
        }

        if (vw.isPlaying())
            vw.stopPlayback();

        vw_h = vw.getHeight();
        vw_w = vw.getWidth();

        // Re-registered on each call; once a stream is prepared, the view is reset to full width
        // and centred.
        vw.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int video_w = mp.getVideoWidth();

                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll.addRule(RelativeLayout.CENTER_IN_PARENT);
                vw.setLayoutParams(ll);
                // No video track: keep the view transparent
                if (video_w <= 0)
                    vw.setBackgroundColor(Color.parseColor("#00000000"));
            }
        });

        Uri uri;
        // At -1 a fixed stream is played and the index becomes 0, so the list selection and panel
        // below use the first channel.
        if (current_channel == -1) {
            uri = Uri.parse("http://stream.example/V9.avi");
            current_channel = 0;
        } else
        {
            // Each channel's stream address is the text of its url child.
            uri = Uri.parse(channels.get(current_channel).text("url"));
        }

        // The setVideoURI overload that takes a header map is public from Lollipop (API 21), so
        // only those devices send the custom User-Agent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Map<String, String> headerDict = new HashMap<String, String>();
            headerDict.put("User-Agent", "4DUKTV");
            vw.setVideoURI(uri, headerDict);
        } else {
            vw.setVideoURI(uri);
        }
        // Keeps the list selection on the channel just chosen, whichever path changed
        // current_channel.
        listv_channels.setSelection(current_channel);
        listv_channels.invalidate();
        listv_channels.invalidateViews();
        vw.start();


        // Shows the name and number panel right away; the timer below hides it.
        show_current_chan(true);



        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                //При простом TimerTask даже "Toast" не будет работать - не достуно UI.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show_current_chan(false);
                    }
                });

            }
        };
        // Each call creates its own Timer, so every channel change schedules a separate hide 3000
        // ms later.
        Timer timer2 = new Timer();
        timer2.schedule(timerTask, 3000);
    }


    /**
     * Fills the channel panel from the current channel's bcname and num, applies one visibility to
     * all six of its views and redraws the layout.
     */
    private void show_current_chan(boolean show)
    {
        LinearLayout l_c = (LinearLayout) findViewById(R.id.layt_prog);
        LinearLayout sl_c = (LinearLayout) findViewById(R.id.slayt_prog);
        TextView c = (TextView) findViewById(R.id.ct_prog);
        TextView n = (TextView) findViewById(R.id.nt_prog);
        TextView name = (TextView) findViewById(R.id.namet_prog);
        TextView num = (TextView) findViewById(R.id.numt_prog);

        // show_current_chan(true) shows the name and number panel and show_current_chan(false)
        // hides it.
        int v = -1;
        if (show)
            v = View.VISIBLE;
        else
            v = View.INVISIBLE;

        String ch_name = "";

        // At -1 the name is the fixed text "LOGO" and current_channel moves to 1, so the number
        // shown is that of list position 1. play_channel clears -1 before calling in, so this
        // branch is reached from the delayed hide, for example when onStart writes -1 less than
        // three seconds after onCreate's first play_channel.
        if (current_channel == -1) {
            current_channel = 1;
            ch_name = "LOGO";
        } else
        {
            ch_name = channels.get(current_channel).text("bcname");
        }


        name.setText(ch_name);
        num.setText(channels.get(current_channel).text("num"));
        l_c.setVisibility(v);
        sl_c.setVisibility(v);
        c.setVisibility(v);
        n.setVisibility(v);
        name.setVisibility(v);
        num.setVisibility(v);
        l_c.invalidate();
        sl_c.invalidate();
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.mlayt);
        rl.invalidate();
    }

    /**
     * doInBackground builds the epg_load on a worker thread, then posts the adapter swap to the UI
     * thread, since views may only be touched there.
     */
    class load_all_epg extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            cur_prog = null;
            // epg_load receives the parsed channel list, which is null if parsing failed.
            cur_prog = new epg_load(channels);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A new adapter makes the list rebind every row, and getView now finds
                        // cur_prog set, so rows can show getChanCur text.
                        v_a_c = new ViewAdapterChannels(mct);

                        listv_channels = (ListView) findViewById(R.id.listt_channels);
                        listv_channels.setAdapter(v_a_c);


                    }
                });

            return null;
        }
    }

    /**
     * Reads the activity's channels field on every call, so getCount, getItem and getView reflect
     * whatever channels currently holds.
     */
    class ViewAdapterChannels extends BaseAdapter
    {

        /**
         * Context used if the shared inflater has to be created in getView.
         */
        Context cnt;
        int c_position = -1;

        ViewAdapterChannels(Context c)
        {
            cnt = c;
            lInflanter = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            // Zero rows when parsing failed, so the list never asks getView for rows then.
            if (channels == null)
                return 0;

            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            if (channels == null)
                return null;
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {

            if (channels == null)
                return 0;

            // The row id is the channel's bcid parsed as a long; a non-numeric bcid throws
            // NumberFormatException.
            return Long.parseLong(channels.get(position).text("bcid"));
        }

        @Override
        public View getView(final int position, View c, ViewGroup parent) {

            // A recycled row view passed in by the list is reused as is; inflation happens only
            // when none is given.
            View n_view = c;

            if (n_view == null) {
                // The constructor normally sets lInflanter, so rows come from touch_tmpl; lv_chan
                // is used only when the inflater had to be created here. Inflation errors are
                // reported through log_test and leave n_view null.
                if (lInflanter == null) {
                    lInflanter = (LayoutInflater)cnt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    n_view = lInflanter.inflate(R.layout.lv_chan, parent, false);
                } else {
                    try {
                        n_view = lInflanter.inflate(R.layout.touch_tmpl, parent, false);
                    } catch (Exception e)
                    {
                        System.out.println(e.toString());
                        log_test ee = new log_test();
                        ee.Message = e.toString();
                        ee.send_err_test();
                    }
                }
            }

            if (n_view == null)
                System.out.println("N_VIEW not found");

            if (channels == null)
                return null;

            String t_num = channels.get(position).text("num");

            // parseInt throws NumberFormatException for a num that is not a whole number.
            int cur_num = Integer.parseInt(t_num);

                String t_id = channels.get(position).text("bcid");
                String t_name = channels.get(position).text("bcname");

                TextView cn = (TextView)n_view.findViewById(R.id.chan_num);

                TextView chn = (TextView)n_view.findViewById(R.id.chan_name);

                TextView cur_c = (TextView)n_view.findViewById(R.id.chan_cprg);

                cn.setText(t_num);
                chn.setText(t_name);

                // Text for this row's third field appears only after load_all_epg has set cur_prog
                // and getChanCur returns a value for this bcid.
                if (cur_prog != null) {
                    if (cur_prog.getChanCur(t_id) != null)
                    {
                        cur_c.setText(cur_prog.getChanCur(t_id));
                    }
                }

            // current_channel is a list position, so the row at that position is highlighted.
            if (current_channel == position) {
                // Only one row gets this colour; -1 after onStart matches no row, so nothing is
                // highlighted until a channel is chosen.
                n_view.setBackgroundColor(Color.parseColor("#AA55AA00"));
            } else
                n_view.setBackgroundColor(Color.parseColor("#AA000000"));

        return n_view;
        }
    }


}
