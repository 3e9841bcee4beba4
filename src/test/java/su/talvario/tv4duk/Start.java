/*
 * One Robolectric test that builds the chosen activity, waits until the first row shows a
 * programme, prints the screen, then replays the keys and prints again after each. MainActivity
 * and TouchActivity hold the same views under different ids, so every lookup takes its id from the
 * tv flag.
 */
package su.talvario.tv4duk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README), not a test: starts MainActivity, or TouchActivity with
 * -Dactivity=TouchActivity, under Robolectric against the provider's stand-in and prints what the
 * screen shows; then presses each key code of -Dkeys=20,23,... through the activity's window, as a
 * remote would, and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends StandInTest {

	@Test
	public void start() throws Exception {
		// Any -Dactivity other than exactly TouchActivity, including none, runs MainActivity.
		boolean tv = !"TouchActivity".equals(System.getProperty("activity"));
		Class<? extends Activity> activity = tv ? MainActivity.class : TouchActivity.class;
		Activity screen = Robolectric.buildActivity(activity).setup().get();
		ListView list = screen.findViewById(tv ? R.id.list_channels : R.id.listt_channels);
		await(() -> !row(list, 0, R.id.chan_cprg).isEmpty());
		print(screen, tv, "started");
		// With no -Dkeys the empty default splits into one empty entry, which the check skips.
		// Spaces around codes are trimmed, and a code that is not a number makes parseInt throw,
		// which fails the run.
		for (String key : System.getProperty("keys", "").split(",")) {
			if (!key.trim().isEmpty()) {
				press(screen, Integer.parseInt(key.trim()));
				// Runs what the key handler posted to the main looper, so the printout shows its
				// effect.
				shadowOf(Looper.getMainLooper()).idle();
				print(screen, tv, "after key " + key.trim());
			}
		}
	}

	private static void print(Activity screen, boolean tv, String when) {
		ListView list = screen.findViewById(tv ? R.id.list_channels : R.id.listt_channels);
		VideoView player = screen.findViewById(tv ? R.id.view_channel : R.id.viewt_channel);
		System.out.println("screen> " + screen.getClass().getSimpleName() + ", " + when);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("screen>   " + row(list, i, R.id.chan_num) + " | " + row(list, i, R.id.chan_name)
					+ " | " + row(list, i, R.id.chan_cprg));
		}
		System.out.println("screen> list " + shown(list) + ", logo "
				+ shown(screen.findViewById(tv ? R.id.logo : R.id.logot)));
		System.out.println("screen> info panel " + shown(screen.findViewById(tv ? R.id.lay_prog : R.id.layt_prog))
				+ ": " + text(screen, tv ? R.id.name_prog : R.id.namet_prog) + " "
				+ text(screen, tv ? R.id.num_prog : R.id.numt_prog));
		System.out.println("screen> player: " + playing(player));
	}

	/**
	 * INVISIBLE and GONE both print as hidden.
	 */
	private static String shown(View view) {
		return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
