/*
 * Robolectric tests that build MainActivity against ProviderStandIn, which StandInTest starts for
 * the class, and drive it with key events as a remote would. Each test starts from a fresh
 * activity made in start(). Checks read the URI and headers given to the VideoView, rows as the
 * list adapter builds them, and view visibility, and await polls wherever the result comes from
 * background work. The three channels sit at positions 0 to 2, matching URLS, NAMES and NUMS.
 */
package su.talvario.tv4duk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.VideoView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import provider.ProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {
	private MainActivity tv;
	private ListView list;
	private VideoView player;
	/**
	 * Wall time of setup(), which takes the activity through create, start and resume;
	 * 10_000_000_000 ns is 10 s.
	 */
	private long startNanos;

	@Before
	public void start() {
		startNanos = System.nanoTime();
		tv = Robolectric.buildActivity(MainActivity.class).setup().get();
		startNanos = System.nanoTime() - startNanos;
		list = tv.findViewById(R.id.list_channels);
		player = tv.findViewById(R.id.view_channel);
	}

	@Test
	public void startAuthorisesListsChannelsAndPlaysTheFirst() throws Exception {
		assertTrue("the start waits for the list, not in 10 s steps", startNanos < 10_000_000_000L);
		// Start-up must have called authorize, so ProviderStandIn holds at least one MAC-to-serial
		// entry.
		assertFalse(ProviderStandIn.devices.isEmpty());
		assertRowsArePackage(list);
		assertEquals(URLS[0], playing(player));
		// VideoView keeps the headers given with the URI in its private mHeaders, read here by
		// reflection.
		Map<String, String> headers = ReflectionHelpers.getField(player, "mHeaders");
		assertEquals("4DUKTV", headers.get("User-Agent"));
		assertEquals(NAMES[0], text(tv, R.id.name_prog));
		assertEquals(NUMS[0], text(tv, R.id.num_prog));
		assertTrue(visible(tv, R.id.lay_prog));
		await(() -> !visible(tv, R.id.lay_prog));
	}

	@Test
	public void rowsShowEachChannelsCurrentProgramme() throws Exception {
		assertRowsShowCurrentProgramme(list);
	}

	@Test
	public void switchingKeysWrapAtBothEnds() {
		// With three channels, UP from position 0 wraps to 2 and DOWN from 2 wraps back to 0; 167
		// and 166 are Android's CHANNEL_DOWN and CHANNEL_UP codes and wrap the same way.
		press(tv, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(URLS[2], playing(player));
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(URLS[0], playing(player));
		press(tv, 167);
		assertEquals(URLS[2], playing(player));
		press(tv, 166);
		assertEquals(URLS[0], playing(player));
		press(tv, 166);
		assertEquals(URLS[1], playing(player));
		assertTrue(highlighted(list, 1) && !highlighted(list, 0) && !highlighted(list, 2));
	}

	@Test
	public void providerDownStartsWithAnEmptyListAndNoStream() throws Exception {
		MainActivity down = startWithProviderDown(MainActivity.class);
		assertEquals(0, ((ListView) down.findViewById(R.id.list_channels)).getCount());
		// The player was never given a URI, so mUri is null and String.valueOf turns it into
		// "null".
		assertEquals("null", playing(down.findViewById(R.id.view_channel)));
	}

	@Test
	public void centreSelectsWithoutPlayingThenPlaysTheHighlightedChannel() {
		press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(visible(tv, R.id.list_channels) && visible(tv, R.id.logo) && visible(tv, R.id.s_time));
		// With the list open, DOWN only moves the highlight to row 1, and the stream stays on
		// URLS[0] until CENTER confirms the choice.
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(URLS[0], playing(player));
		press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(URLS[1], playing(player));
		assertFalse(visible(tv, R.id.list_channels) || visible(tv, R.id.logo) || visible(tv, R.id.s_time));
	}

	@Test
	public void key337SwapsWithThePreviousChannelAndBackFinishes() {
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		// After playing 0, 1 and 2, key 337 goes back to the channel played before, 1, and a
		// second press returns to 2.
		press(tv, 337);
		assertEquals(URLS[1], playing(player));
		press(tv, 337);
		assertEquals(URLS[2], playing(player));
		press(tv, KeyEvent.KEYCODE_BACK);
		assertTrue(tv.isFinishing());
	}

	@Test
	public void overlayTimerHidesTheLogoWhilePlayingAndShowsItWhenStopped() throws Exception {
		await(() -> !visible(tv, R.id.logo) && !visible(tv, R.id.s_time) && !visible(tv, R.id.list_channels));
		player.stopPlayback();
		await(() -> visible(tv, R.id.logo) && visible(tv, R.id.s_time) && visible(tv, R.id.list_channels));
	}

	@Test
	public void playerFeedbackToastsAndRestartsOnlyWithoutError() {
		ShadowVideoView shadow = shadowOf(player);
		boolean[] restarted = { false };
		// Overriding start lets the test see a restart without real media.
		MediaPlayer mp = new MediaPlayer() {
			@Override
			public void start() {
				restarted[0] = true;
			}
		};
		shadow.getOnCompletionListener().onCompletion(mp);
		assertTrue(restarted[0]);
		// The info listener is read from VideoView's private field by reflection; the expected
		// toasts say that the buffer is loading and that playback failed.
		ReflectionHelpers.<MediaPlayer.OnInfoListener>getField(player, "mOnInfoListener")
				.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals("Загрузка буфера.....", ShadowToast.getTextOfLatestToast());
		shadow.getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("Ошибка воспроизведения", ShadowToast.getTextOfLatestToast());
		restarted[0] = false;
		// Once an error has been reported, completion must no longer restart playback.
		shadow.getOnCompletionListener().onCompletion(mp);
		assertFalse(restarted[0]);
	}
}
