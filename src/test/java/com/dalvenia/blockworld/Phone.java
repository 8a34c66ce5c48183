package com.dalvenia.blockworld;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start command: runs the game on Robolectric's phone and plays the moves of the file named
 * by -Dplay, one command a line (see README), printing what the player sees and hears after each line.
 * The phone's external storage lasts between runs in -Dstorage (default target/phone-storage).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void play() throws Exception {
		PhoneSession phone = new PhoneSession();
		phone.storage = Files.createDirectories(Paths.get(System.getProperty("storage", "target/phone-storage")).toAbsolutePath());
		phone.start();
		System.out.println("started: page " + phone.main.webView.getUrl() + ", storage " + phone.storage);
		// A missing -Dplay property makes Paths.get throw before any move is played. Every line is
		// read up front.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			String[] w = line.trim().split("\\s+");
			// Blank lines are skipped. A line counts as a comment only if "#" is its very first
			// character, so an indented "#" line is still played.
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			long ms = 0;
			if (w[0].startsWith("cmd://")) {
				for (String received : phone.tap(w[0])) {
					System.out.println("  " + received);
				}
			} else if (w[0].equals("touch")) {
				// Without a last number, a touch or a key is held 60 ms and a drag takes 300 ms.
				phone.touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]), w.length > 3 ? Long.parseLong(w[3]) : 60);
			} else if (w[0].equals("drag")) {
				phone.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]),
						w.length > 5 ? Long.parseLong(w[5]) : 300);
			} else if (w[0].equals("key")) {
				phone.key(Integer.parseInt(w[1]), w.length > 2 ? Long.parseLong(w[2]) : 60);
			} else if (w[0].equals("pause")) {
				phone.pause();
			} else if (w[0].equals("resume")) {
				phone.resume();
			} else if (w[0].equals("wait")) {
				phone.waitMs(Long.parseLong(w[1]));
			} else {
				System.out.println("  unknown command");
			}
			// One frame and a drained main looper after every command, so the printout shows what
			// that command caused.
			phone.frame();
			System.out.println(phone.screen());
			System.out.print(phone.heard());
			if (phone.renderer != null) {
				System.out.println(phone.lastFrame);
			}
			// Once the app has ended its own process, no later line is played.
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				System.out.println("  the app ended its process");
				break;
			}
		}
		phone.close();
	}
}
