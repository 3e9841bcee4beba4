/*
 * Robolectric tests that call the app's epg_load, get_channels and httpget directly, with
 * ProviderStandIn answering their requests.
 */
package su.talvario.tv4duk;

import static org.junit.Assert.assertEquals;

import com.androidquery.util.XmlDom;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import provider.ProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest extends StandInTest {

	@Test
	public void guideGivesCurrentAndNextProgrammeOrItsNoProgrammeTexts() throws Exception {
		epg_load guide = new epg_load(new XmlDom("<channels><channel><bcid>102</bcid></channel>"
				+ "<channel><bcid>103</bcid></channel></channels>").children("channel"));
		assertEquals("Киномарафон Фильмы \"подряд\" & без рекламы", guide.getChanCur("102"));
		assertEquals("Ночной сеанс Фильм ужасов", guide.getChanNext("102"));
		// A listed channel without a current or next programme gives the "no current" or "no next
		// programme" text, while 999, a bcid missing from the list, gives "no programme on the
		// channel" for both.
		assertEquals("Нет программы текущей", guide.getChanCur("103"));
		assertEquals("Нет программы следующей", guide.getChanNext("103"));
		assertEquals("Нет программы на канале", guide.getChanCur("999"));
		assertEquals("Нет программы на канале", guide.getChanNext("999"));
	}

	@Test
	public void handleEscapeCharacterTurnsEntitiesBack() {
		// &amp;lt; must come out as &lt;, so entities are decoded once and not again on the
		// result.
		String escaped = "&lt;b&gt; Tom &amp; Jerry&apos;s &amp;lt;";
		String plain = "<b> Tom & Jerry's &lt;";
		assertEquals(plain, new get_channels("").handleEscapeCharacter(escaped));
		assertEquals(plain, new epg_load(new ArrayList<>()).handleEscapeCharacter(escaped));
	}

	@Test
	public void httpgetRequestsItsUrl() throws Exception {
		new httpget("http://media.provider.example/smarttube/master/spine/services/ncdxml/"
				+ "ServiceAccount/authorize?sn=box-7&mac=AA:BB:CC:DD:EE:FF").execute();
		// The request runs in the background, so the test polls until the server has recorded
		// serial box-7 for this MAC.
		await(() -> "box-7".equals(ProviderStandIn.devices.get("AA:BB:CC:DD:EE:FF")));
		// Passes only if waiting on a request to a path the server does not serve ends without an
		// exception.
		new httpget("http://media.provider.example/no-such-service").execute().get();
	}
}
