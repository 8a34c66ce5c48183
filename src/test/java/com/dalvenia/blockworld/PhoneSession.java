package com.dalvenia.blockworld;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.menu.MenuInformation;
import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.synchronizer.datastructures.CombatMessage;
import com.dalvenia.blockworld.synchronizer.datastructures.NotificationMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL11;

import gl.GlStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone's part for a running Main: taps page links, touches and keys, lifecycle, and a
 * GL surface that draws a frame on the renderer Main gave its GL view about every 30 ms.
 */
public class PhoneSession {

	public ActivityController<Main> controller;
	public Main main;
	public WebViewClient client;
	public OpenGLRenderer renderer;
	public GL11 gl;
	public final List<String> javascriptCalls = new ArrayList<String>();
	/**
	 * Matched by identity, so two messages with the same text still print once each.
	 */
	final Set<Object> seenMessages = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	String lastToast = null;
	/**
	 * Every touch event of the session shares this down time.
	 */
	final long downTime = SystemClock.uptimeMillis();

	/**
	 * Taken when the session is built, before start(), so engine() and close() only see threads
	 * the app started later.
	 */
	final Set<Thread> threadsBefore = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());
	/** The folder that holds the phone's external storage; null gives Robolectric's fresh one of each run. Set it before start(). */
	public Path storage = null;

	/**
	 * External storage state and the ANDROID_ID are set before setup(), which creates and resumes
	 * the activity, so anything read during that sees them.
	 */
	public PhoneSession start() {
		controller = Robolectric.buildActivity(Main.class);
		Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (storage != null) {
			ShadowEnvironment.setExternalStorageDirectory(storage);
		}
		controller.setup();
		main = controller.get();
		// requestLayout queues a layout pass that idle() then runs with the framed engine in
		// place.
		framePage();
		idle();
		// tap() needs this client, so no link can be tapped before start().
		client = shadowOf(main.webView).getWebViewClient();
		return this;
	}

	/**
	 * Robolectric's WebView has no engine, and its stand-in ignores the frame the layout pass gives
	 * it (width and height stay 0). A phone's engine takes that frame: so does this one, then the
	 * page is laid out again.
	 */
	void framePage() {
		final WebView page = main.webView;
		// The engine lives in WebView's private mProvider field.
		final WebViewProvider engine = ReflectionHelpers.getField(page, "mProvider");
		final WebViewProvider.ViewDelegate view = engine.getViewDelegate();
		final WebView.PrivateAccess superCalls = page.new PrivateAccess();
		// Every call but setFrame goes to the old view delegate. setFrame goes to View's own
		// setFrame, which stores the frame.
		final WebViewProvider.ViewDelegate framed = (WebViewProvider.ViewDelegate) Proxy.newProxyInstance(
				WebViewProvider.class.getClassLoader(), new Class<?>[] { WebViewProvider.ViewDelegate.class },
				(proxy, method, args) -> method.getName().equals("setFrame") ? superCalls.super_setFrame((Integer) args[0],
						(Integer) args[1], (Integer) args[2], (Integer) args[3]) : method.invoke(view, args));
		// The engine is swapped for a proxy that hands out the framed delegate and forwards
		// everything else to the old engine.
		ReflectionHelpers.setField(page, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
				new Class<?>[] { WebViewProvider.class },
				(proxy, method, args) -> method.getName().equals("getViewDelegate") ? framed : method.invoke(engine, args)));
		page.requestLayout();
	}

	/** A tap on a page link; returns what the page and the phone then receive. */
	public List<String> tap(String url) {
		final List<String> received = new ArrayList<String>();
		// A throwaway page keeps every loadUrl the client makes as a received call instead of
		// loading it.
		WebView page = new WebView(main) {
			@Override
			public void loadUrl(String call) {
				received.add(call);
			}
		};
		client.shouldOverrideUrlLoading(page, url);
		javascriptCalls.addAll(received);
		// Posted work runs before the started intents and the toast are gathered.
		idle();
		Intent intent;
		while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
			received.add("intent " + intent.getAction() + " " + intent.getData());
		}
		String toast = ShadowToast.getTextOfLatestToast();
		// A toast with the same text as the last reported one is not reported again, even if shown
		// anew.
		if (toast != null && !toast.equals(lastToast)) {
			received.add("toast " + toast);
			lastToast = toast;
		}
		// The surface comes up on the first tap after Main made its GL view. Until then renderer
		// is null and frame() draws nothing.
		if (main.glView != null && renderer == null) {
			surface();
		}
		return received;
	}

	void surface() {
		try {
			Field field = main.glView.getClass().getDeclaredField("mRenderer");
			field.setAccessible(true);
			renderer = (OpenGLRenderer) field.get(main.glView);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		gl = GlStandIn.create();
		renderer.onSurfaceCreated(gl, null);
		// An 800x480 surface. Tests that turn menu y (counted from the bottom) into touch y rely
		// on the 480.
		renderer.onSurfaceChanged(gl, 800, 480);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void frame() {
		if (renderer != null) {
			GlStandIn counts = GlStandIn.of(gl);
			int triangles = counts.trianglesDrawn, lines = counts.linesDrawn, textures = counts.texturesBound;
			renderer.onDrawFrame(gl);
			lastFrame = "  frame: triangles=" + (counts.trianglesDrawn - triangles) + " lines=" + (counts.linesDrawn - lines)
					+ " textures bound=" + (counts.texturesBound - textures);
		}
		idle();
		// The phone pauses an activity that finishes itself.
		if (main.isFinishing() && !finished) {
			// Set once, so a finishing activity is paused only one time.
			finished = true;
			controller.pause();
		}
	}

	boolean finished = false;
	/** What the last frame drew, from the GL stand-in's counts. */
	public String lastFrame = "";

	/** Lets the game run for ms, drawing a frame about every 30 ms. */
	public void waitMs(long ms) {
		// Runs by wall clock. The do-while draws at least one frame even for 0 ms, and about ms /
		// 30 frames otherwise (100 ms gives about 4).
		long end = System.currentTimeMillis() + ms;
		do {
			frame();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Waits until the condition holds, drawing frames; gives up after ms. */
	public boolean waitFor(long ms, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		// Returns true at once if the condition already holds. The time limit is only checked
		// after a failed check.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			waitMs(30);
		}
		return true;
	}

	void touchEvent(int action, float x, float y) {
		// The events are built with meta state 0.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		main.glView.dispatchTouchEvent(event);
		event.recycle();
	}

	public void touch(float x, float y, long ms) {
		touchEvent(MotionEvent.ACTION_DOWN, x, y);
		waitMs(ms);
		touchEvent(MotionEvent.ACTION_UP, x, y);
		waitMs(60);
	}

	public void drag(float x1, float y1, float x2, float y2, long ms) {
		touchEvent(MotionEvent.ACTION_DOWN, x1, y1);
		// At least one move. Integer steps: 300 ms gives 10 moves, 40 ms gives 1, and the last
		// move lands on (x2, y2).
		int steps = (int) Math.max(1, ms / 30);
		for (int i = 1; i <= steps; i++) {
			touchEvent(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			waitMs(30);
		}
		touchEvent(MotionEvent.ACTION_UP, x2, y2);
		waitMs(60);
	}

	public void key(int code, long ms) {
		// Calls Main's key handlers directly rather than dispatching through the view tree.
		main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		waitMs(ms);
		main.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		waitMs(60);
	}

	public void pause() {
		controller.pause();
	}

	public void resume() {
		controller.resume();
	}

	/** The game engine Main's game thread built; null before a game is started. */
	public GameEngine engine() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The first BW_GAMEENGINE thread started after the session was built.
			if (thread.getName().equals("BW_GAMEENGINE") && !threadsBefore.contains(thread)) {
				try {
					// Thread's private target field holds the Runnable the thread was built with.
					// Its gameEngine field is read from that.
					Field target = Thread.class.getDeclaredField("target");
					target.setAccessible(true);
					Field engine = target.get(thread).getClass().getDeclaredField("gameEngine");
					engine.setAccessible(true);
					return (GameEngine) engine.get(target.get(thread));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	/** Ends the app's threads, as the phone does when the process goes away. */
	@SuppressWarnings("deprecation")
	public void close() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("BW_") && !threadsBefore.contains(thread)) {
				thread.stop();
			}
		}
	}

	/** The texts the menu recorded for its current frame, empty while it is closed. */
	public List<String> menuTexts() {
		List<String> texts = new ArrayList<String>();
		// Empty with no surface yet or no menu information.
		MenuInformation menu = renderer == null ? null : renderer.gameDataReceiver.menuInformation;
		if (menu != null) {
			for (MenuInformation.ProxiedRenderRequest request : menu.requests) {
				if (request.text != null) {
					texts.add(request.text);
				}
			}
		}
		return texts;
	}

	/** Screen point (x, y from the top) where the menu drew the text in its current frame; null if it did not. */
	public float[] menuTextAt(String text) {
		MenuInformation menu = renderer == null ? null : renderer.gameDataReceiver.menuInformation;
		if (menu != null) {
			for (MenuInformation.ProxiedRenderRequest request : menu.requests) {
				if (text.equals(request.text)) {
					// Menu y counts from the bottom. With a height of 480, y 100 becomes 380 from
					// the top.
					return new float[] { request.x, renderer.currentHeight - request.y };
				}
			}
		}
		return null;
	}

	/** Touches the menu text (a cell's or button's centred label) where it is drawn now. */
	public void touchMenuText(String text) {
		float[] at = menuTextAt(text);
		if (at == null) {
			throw new IllegalStateException("no menu text " + text);
		}
		touch(at[0], at[1], 60);
	}

	final Map<String, Integer> soundsHeard = new HashMap<String, Integer>();
	Object vibrationHeard = null;

	/** The sounds (R.raw name and volume) and the vibration the phone recorded since the last call. */
	public String heard() {
		StringBuilder out = new StringBuilder();
		GameEngine engine = engine();
		// With no engine there is no pool, and no sounds are read.
		SoundPool pool = engine == null ? null : ReflectionHelpers.getField(engine.soundManager, "soundPool");
		for (Field raw : pool == null ? new Field[0] : R.raw.class.getFields()) {
			List<ShadowSoundPool.Playback> played = null;
			// The game thread may play while the playbacks are read. A
			// ConcurrentModificationException just retries the read.
			while (played == null) {
				try {
					played = shadowOf(pool).getResourcePlaybacks(raw.getInt(null));
				} catch (ConcurrentModificationException playedMeanwhile) {
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			// soundsHeard keeps how many playbacks of each sound were already reported. With 3
			// reported and 5 recorded, 2 print.
			for (ShadowSoundPool.Playback playback : played.subList(soundsHeard.getOrDefault(raw.getName(), 0), played.size())) {
				out.append(String.format("  sound: %s volume=%.2f%n", raw.getName(), playback.leftVolume));
			}
			soundsHeard.put(raw.getName(), played.size());
		}
		// Each vibration gets its own attributes object.
		Object vibration = shadowOf(main.getSystemService(Vibrator.class)).getVibrationAttributesFromLastVibration();
		if (vibration != null && vibration != vibrationHeard) {
			out.append("  vibration: ").append(shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds()).append(" ms\n");
		}
		// Kept even when null, so the next vibration's new attributes object is told apart.
		vibrationHeard = vibration;
		return out.toString();
	}

	/** What the player sees now: status, new messages, HUD text, the menu and the player. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		if (renderer == null) {
			return "";
		}
		if (renderer.gameDataReceiver.gameData.statusMessage != null) {
			out.append("  status: ").append(renderer.gameDataReceiver.gameData.statusMessage.text).append('\n');
		}
		// Copied first, since the game side may change the list while it is read.
		for (NotificationMessage message : new ArrayList<NotificationMessage>(renderer.gameDataReceiver.notificationMessages)) {
			if (seenMessages.add(message)) {
				out.append("  notification: ").append(message.text).append('\n');
			}
		}
		for (CombatMessage message : new ArrayList<CombatMessage>(renderer.gameDataReceiver.combatMessages)) {
			if (seenMessages.add(message)) {
				out.append("  combat: ").append(message.text).append('\n');
			}
		}
		if (main.hudText != null && main.hudText.getText().length() > 0) {
			out.append("  hud: ").append(main.hudText.getText().toString().replace('\n', ' ')).append('\n');
		}
		List<String> menu = menuTexts();
		if (!menu.isEmpty()) {
			out.append("  menu: ").append(String.join(" | ", menu)).append('\n');
		}
		if (renderer.renderManager.playerInformation != null) {
			out.append(String.format("  player: x=%.2f y=%.2f z=%.2f yaw=%.0f pitch=%.0f", renderer.renderManager.playerInformation.x,
					renderer.renderManager.playerInformation.y, renderer.renderManager.playerInformation.z,
					renderer.renderManager.playerInformation.yaw, renderer.renderManager.playerInformation.pitch));
		}
		// Always appended. Without player information the line starts with " health".
		out.append(String.format(" health=%.0f/%.0f mana=%.0f level=%d xp=%d item=%s precision=%d", renderer.gameDataReceiver.gameData.playerHealth,
				renderer.gameDataReceiver.gameData.playerMaxHealth, renderer.gameDataReceiver.gameData.playerMana,
				renderer.gameDataReceiver.gameData.playerLevel, renderer.gameDataReceiver.gameData.playerXp,
				main.getResources().getResourceEntryName(renderer.gameDataReceiver.gameData.selectedInventoryItemIconResource),
				renderer.gameDataReceiver.gameData.selectedPrecision));
		return out.toString();
	}
}
