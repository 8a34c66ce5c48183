package com.dalvenia.blockworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dalvenia.blockworld.game.datastructures.ConfigurationManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The intro page's links. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	PhoneSession phone;

	@Before
	public void start() {
		phone = new PhoneSession().start();
	}

	@After
	public void close() {
		phone.close();
	}

	/**
	 * Builds a reply the way the app sends it: one javascript: URL ending in a semicolon.
	 */
	List<String> js(String call) {
		return Arrays.asList("javascript:" + call + ";");
	}

	/**
	 * A new manager per call reads the values the app has stored.
	 */
	ConfigurationManager config() {
		return new ConfigurationManager(phone.main);
	}

	File slot(int n) {
		return new File(Environment.getExternalStorageDirectory(), ".blockworld/s" + n);
	}

	/**
	 * Backdates global.dat by minutesAgo minutes, which the slot list reports as last played. An
	 * existing directory is accepted, but an existing file fails createNewFile.
	 */
	File savegame(int n, long minutesAgo) throws Exception {
		File global = new File(slot(n), "global.dat");
		assertTrue(slot(n).mkdirs() || slot(n).isDirectory());
		assertTrue(global.createNewFile());
		assertTrue(global.setLastModified(System.currentTimeMillis() - minutesAgo * 60000));
		return global;
	}

	@Test
	public void theStartShowsTheIntroAtThePageSizeAndCountsTheTutorialUpToTwo() {
		assertEquals("file:///android_asset/index.html", phone.main.webView.getUrl());
		// Three starts raise showtutorialnumber to 1, then 2, then leave it at 2.
		for (int expected : new int[] { 1, 2, 2 }) {
			assertEquals(js("showIntro(false,true,800,480)"), phone.tap("cmd://start"));
			assertEquals(expected, (int) config().getInteger("showtutorialnumber", 0));
		}
	}

	@Test
	public void builtInPagesGetLogoAndVersionAndAMissingPageGivesNull() {
		List<String> about = phone.tap("cmd://loadInternal/about.html");
		assertEquals(1, about.size());
		assertTrue(about.get(0), about.get(0).startsWith("javascript:receivePage('<h2>About BlockWorld</h2>"));
		assertTrue(about.get(0).contains("src=\"logo_nonfull.png\"") && about.get(0).contains("Version 0.24-beta"));
		// The page sits inside a single-quoted JavaScript string, so no $$$ marker or line break
		// may remain.
		assertFalse(about.get(0).contains("$$$") || about.get(0).contains("\n"));
		assertEquals(js("receivePage(null)"), phone.tap("cmd://loadInternal/nothere.html"));
	}

	@Test
	public void newsComeFromTheWebWithTheUserAndAnUnreachablePageGivesNull() throws Exception {
		final List<String> queries = new ArrayList<String>();
		// Port 0 lets the system pick a free port. The handler records each query and answers with
		// an apostrophe, a CRLF and a backslash.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/news.html", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			byte[] body = "It's new:\r\na \\o/ day".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "cmd://loadExternal/http://127.0.0.1:" + server.getAddress().getPort() + "/news.html";
		String user = "user=" + "a1b2c3d4e5f60718".hashCode();
		try {
			// The apostrophe becomes \', CR and LF each become a space, and the backslash is
			// doubled.
			assertEquals(js("receivePage('It\\'s new:  a \\\\o/ day')"), phone.tap(url));
			phone.tap(url + "?lang=en");
			// A user parameter is added to every request, after any query already in the link,
			// joined with &.
			assertEquals(Arrays.asList(user, "lang=en&" + user), queries);
		} finally {
			server.stop(0);
		}
		// With the server stopped the page gets the quoted string 'null', unlike the bare null for
		// a missing built-in page.
		assertEquals(js("receivePage('null')"), phone.tap(url));
	}

	@Test
	public void slotsAreListedDeletedAndSeededAndNeedTheStorage() throws Exception {
		savegame(1, 0);
		// Slot 2 has a directory but no global.dat, so it is listed as unavailable.
		assertTrue(new File(slot(2), "chunk").mkdirs());
		assertEquals(js("receiveSavegameSlots([{id:1, available:true, lastPlayed:'a minute', active: true },"
				+ "{id:2, available:false},{id:3, available:false}])"), phone.tap("cmd://play/list"));

		assertEquals(js("showPlayPage()"), phone.tap("cmd://play/delete1"));
		assertFalse(slot(1).exists());
		assertEquals(js("showPlayPage()"), phone.tap("cmd://play/delete3"));

		phone.tap("cmd://play/setseedmountains");
		assertEquals("mountains", config().getString("next_seed", null));
		// Without a name after setseed, the stored seed is seedling.
		phone.tap("cmd://play/setseed");
		assertEquals("seedling", config().getString("next_seed", null));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(js("errorCantAccessStorage()"), phone.tap("cmd://play/list"));
	}

	@Test
	public void lastPlayedCountsMinutesHoursAndDaysAndTheActiveSlotIsTheLastPlayed() throws Exception {
		savegame(1, 5);
		savegame(2, 3 * 60);
		savegame(3, 4 * 24 * 60);
		config().setInteger("savegame_slot", 3);
		// The ages show as whole minutes, hours and days, and active follows savegame_slot 3
		// though slot 1 is newer.
		assertEquals(js("receiveSavegameSlots([{id:1, available:true, lastPlayed:'5 minutes', active: false },"
				+ "{id:2, available:true, lastPlayed:'3 hours', active: false },"
				+ "{id:3, available:true, lastPlayed:'4 days', active: true }])"), phone.tap("cmd://play/list"));
	}

	@Test
	public void storeLinksOpenTheirPages() {
		String[][] links = { { "fullversion3d", "market://details?id=com.example.blockworldfull" },
				{ "fullversion2d", "market://details?id=com.example.blockworld2dfull" },
				{ "wrooom", "market://details?id=com.example.racerdemo" },
				{ "lite2d", "market://details?id=com.example.blockworld2d" },
				{ "lite3d", "market://details?id=com.example.blockworld" },
				{ "facebook", "http://social.example/pages/BlockWorld" } };
		for (String[] link : links) {
			assertEquals(Arrays.asList("intent android.intent.action.VIEW " + link[1]), phone.tap("cmd://goto/" + link[0]));
		}
	}
}
