package su.talvario.tv4duk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import provider.ProviderStandIn;

/** Runs each test class against the provider's stand-in. */
public abstract class StandInTest {
	/**
	 * Entry i of NUMS, NAMES and URLS describes the same channel, in list order. The names hold &
	 * and < to check that escaped XML is decoded.
	 */
	static final String[] NUMS = { "1", "2", "3" };
	static final String[] NAMES = { "Первый тестовый", "Кино & Сериалы", "Радио <без гида>" };
	static final String[] URLS = { "http://stream.example/101/index.m3u8",
			"http://stream.example/102/index.m3u8", "http://stream.example/103/index.m3u8" };

	@BeforeClass
	public static void startStandIn() throws IOException {
		ProviderStandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		ProviderStandIn.stop();
	}

	/** Lets background work post to the main looper and runs it, until done holds (30 s at most). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 300 steps of 100 ms give the 30 s bound. A condition that already holds returns without
		// sleeping.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			// Work posted from background threads to the main looper runs only when the test idles
			// it.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a timeout fails the test instead of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	static void press(Activity activity, int keyCode) {
		// Only ACTION_DOWN is sent. Going through the window callback lets the activity's own key
		// dispatch handle it.
		activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/** The URI that the code handed to the player (VideoView keeps it in mUri). */
	static String playing(VideoView player) {
		// String.valueOf turns a null URI into "null".
		return String.valueOf(ReflectionHelpers.<Object>getField(player, "mUri"));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of a view in the list's row as its adapter builds it now. */
	static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row from its current data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list shows the stand-in's channel package, each row with its number and name. */
	static void assertRowsArePackage(ListView list) {
		assertEquals(NUMS.length, list.getAdapter().getCount());
		for (int i = 0; i < NUMS.length; i++) {
			assertEquals(NUMS[i], row(list, i, R.id.chan_num));
			assertEquals(NAMES[i], row(list, i, R.id.chan_name));
		}
	}

	/** Once the guide has loaded, rows show their channel's current programme, or the no-programme text. */
	static void assertRowsShowCurrentProgramme(ListView list) throws InterruptedException {
		await(() -> row(list, 1, R.id.chan_cprg).equals("Киномарафон Фильмы \"подряд\" & без рекламы"));
		assertEquals("Нет программы текущей", row(list, 2, R.id.chan_cprg));
	}

	/** Whether the adapter builds the row at position with the playing channel's colour. */
	static boolean highlighted(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// ARGB: alpha AA, red 55, green AA, blue 00. A row background other than a ColorDrawable
		// makes the cast throw.
		return ((ColorDrawable) row.getBackground()).getColor() == Color.parseColor("#AA55AA00");
	}

	/** Starts the activity while the provider is down, then brings the stand-in back. */
	static <T extends Activity> T startWithProviderDown(Class<T> activity) throws IOException {
		// finally restarts the server even when setup throws, so later tests in the class still
		// reach it.
		ProviderStandIn.stop();
		try {
			return Robolectric.buildActivity(activity).setup().get();
		} finally {
			ProviderStandIn.start();
		}
	}

	static boolean visible(Activity activity, int id) {
		// Both INVISIBLE and GONE count as not visible.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
