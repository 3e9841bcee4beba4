/*
 * Robolectric tests for TouchActivity, the touch-screen counterpart of MainActivity, run against
 * ProviderStandIn with its own view ids. The ActivityController is kept so that a configuration
 * change can be sent to the running activity, and taps are made with performItemClick and
 * performClick alongside key presses. overlayShown and overlayHidden each need all four overlay
 * views in one state, so a half-shown overlay fails both.
 */
package su.talvario.tv4duk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import provider.ProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class TouchActivityTest extends StandInTest {
	/**
	 * Expected when CENTER is pressed with the overlay open, whatever row is highlighted; ENTER in
	 * the same state plays the highlighted channel instead.
	 */
	private static final String FIXED_STREAM = "http://stream.example/V9.avi";
	private ActivityController<TouchActivity> controller;
	private TouchActivity phone;
	private ListView list;
	private VideoView player;
	private long startNanos;

	@Before
	public void start() {
		startNanos = System.nanoTime();
		controller = Robolectric.buildActivity(TouchActivity.class).setup();
		startNanos = System.nanoTime() - startNanos;
		phone = controller.get();
		list = phone.findViewById(R.id.listt_channels);
		player = phone.findViewById(R.id.viewt_channel);
	}

	private boolean overlayShown() {
		return visible(phone, R.id.listt_channels) && visible(phone, R.id.logot)
				&& visible(phone, R.id.st_time) && visible(phone, R.id.loadingPanelt);
	}

	private boolean overlayHidden() {
		return !visible(phone, R.id.listt_channels) && !visible(phone, R.id.logot)
				&& !visible(phone, R.id.st_time) && !visible(phone, R.id.loadingPanelt);
	}

	@Test
	public void startSendsAMacListsChannelsAndPlaysTheFirst() throws Exception {
		assertTrue("the start waits for the list, not in 10 s steps", startNanos < 10_000_000_000L);
		// Unlike in MainActivityTest, the recorded MAC must have the form MUtils.getMACAddress
		// produces: six upper-case hex pairs joined by colons.
		assertTrue(ProviderStandIn.devices.keySet().stream()
				.anyMatch(mac -> mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}")));
		assertRowsArePackage(list);
		assertEquals(URLS[0], playing(player));
		assertEquals(NAMES[0], text(phone, R.id.namet_prog));
		assertEquals(NUMS[0], text(phone, R.id.numt_prog));
		assertTrue(visible(phone, R.id.layt_prog));
		await(() -> !visible(phone, R.id.layt_prog));
	}

	@Test
	public void rowsShowEachChannelsCurrentProgramme() throws Exception {
		assertRowsShowCurrentProgramme(list);
	}

	@Test
	public void tappingRowVideoAndLogo() {
		// Position 1 with id 102 taps the second row, which must play and close the overlay; a tap
		// on the video then reopens it.
		list.performItemClick(null, 1, 102);
		assertEquals(URLS[1], playing(player));
		assertTrue(overlayHidden());
		player.performClick();
		assertTrue(overlayShown());
		list.performItemClick(null, 0, 101);
		// A tap on the logo must show the list and hide the logo itself.
		phone.findViewById(R.id.logot).performClick();
		assertTrue(visible(phone, R.id.listt_channels));
		assertFalse(visible(phone, R.id.logot));
	}

	@Test
	public void upRightAfterStartAndDownAndUpWrapAndBackFinishes() {
		// UP straight after start wraps from the first of three channels to the third, and DOWN
		// wraps from the third back to the first.
		press(phone, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(URLS[2], playing(player));
		press(phone, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(URLS[0], playing(player));
		assertTrue(highlighted(list, 0) && !highlighted(list, 1));
		press(phone, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(URLS[2], playing(player));
		press(phone, KeyEvent.KEYCODE_BACK);
		assertTrue(phone.isFinishing());
	}

	@Test
	public void providerDownStartsWithAnEmptyListAndNoStream() throws Exception {
		TouchActivity down = startWithProviderDown(TouchActivity.class);
		assertEquals(0, ((ListView) down.findViewById(R.id.listt_channels)).getCount());
		assertEquals("null", playing(down.findViewById(R.id.viewt_channel)));
	}

	@Test
	public void centreAndEnterSelectThenPlay() {
		press(phone, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(overlayShown());
		press(phone, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(FIXED_STREAM, playing(player));
		assertTrue(overlayHidden());
		press(phone, KeyEvent.KEYCODE_ENTER);
		assertTrue(overlayShown());
		press(phone, KeyEvent.KEYCODE_ENTER);
		assertEquals(URLS[0], playing(player));
		assertTrue(overlayHidden());
	}

	@Test
	public void rotationRecentresTheVideo() {
		// A copy of the current configuration with only the orientation changed.
		// ActivityController recreates the activity unless the activity handles that change
		// itself, and assertSame rules out a recreation.
		Configuration landscape = new Configuration(phone.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertSame(phone, controller.get());
		assertCentred();
	}

	@Test
	public void preparedStreamWithoutVideoIsCentredOnATransparentBackground() {
		// The prepared callback gets a new MediaPlayer with no data source, and the player must
		// still end up centred on a transparent background.
		shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertCentred();
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) player.getBackground()).getColor());
	}

	private void assertCentred() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getLayoutParams();
		// Centred means CENTER_IN_PARENT set to TRUE and height WRAP_CONTENT, so the video keeps
		// its own height in the middle of its parent.
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, params.height);
	}
}
