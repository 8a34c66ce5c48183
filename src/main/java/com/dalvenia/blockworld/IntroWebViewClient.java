package com.dalvenia.blockworld;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalvenia.blockworld.game.datastructures.ConfigurationManager;
import com.dalvenia.blockworld.game.datastructures.LicenceManager;
import com.dalvenia.blockworld.game.datastructures.persistence.PersistenceManager;
import com.dalvenia.blockworld.utils.AssetReader;
import com.dalvenia.blockworld.utils.WebsiteReader;

import java.io.File;

public class IntroWebViewClient extends WebViewClient {
	/**
	 * Number of savegame slots listed; slots are numbered 1 through this value, and the last one
	 * gets no trailing comma in the slot list.
	 */
	final int maxSlotCount;
	final Main activity;


	public IntroWebViewClient(Main activity) {
		maxSlotCount = 3;
		this.activity = activity;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		// Shows the WebView's load error as a short toast instead of an error page.
		Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Picks the logo image file name from the licence state; the result replaces the $$$LOGO$$$
	 * marker in internal pages.
	 */
	static final String getLogo() {
		String logo = "";
		if (LicenceManager.isFullVersion()) {
			logo = "logo_full.png";
		} else if (!LicenceManager.isFullVersion()) {
			logo = "logo_nonfull.png";
		} else if (LicenceManager.isFullVersion()
				|| !LicenceManager.isFullVersion()) {

		}
		return logo;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.substring(0, 6).equals("cmd://")) {
			String command = url.substring(6);
			// Called for its side effect: getSavegameFolder creates the parent folder of the slot
			// folders on each command.
			getSavegameFolder(1);
			// load external
			if (command.startsWith("loadExternal/")) {
				String externalWebPage = command
						.substring("loadExternal/".length());

				// hashed device id passed as user parameter
				long androidId = Settings.Secure.getString(
						activity.getContentResolver(), Settings.Secure.ANDROID_ID)
						.hashCode();
				// Adds the hashed id as the first query parameter, or as an extra one if a query
				// exists. For example, page.html becomes page.html?user=123 and page.html?a=1
				// becomes page.html?a=1&user=123.
				if (!externalWebPage.contains("?")) {
					externalWebPage = externalWebPage + "?user="
							+ String.valueOf(androidId);
				} else {
					externalWebPage = externalWebPage + "&user="
							+ String.valueOf(androidId);
				}

				try {
					String content = WebsiteReader.read(externalWebPage);
					// Backslashes are doubled before quotes are escaped, so the backslash added
					// for a quote is not doubled again; for example, it's becomes it\'s. Line
					// breaks become spaces so the single-quoted JavaScript literal stays on one
					// line.
					content = content.replace("\\", "\\\\");
					content = content.replace("'", "\\'");
					content = content.replace("\r", " ");
					content = content.replace("\n", " ");
					view.loadUrl("javascript:receivePage('" + content + "');");
				} catch (Exception e) {
					// Any read or escape failure still answers the page, so its callback runs with
					// a null marker.
					view.loadUrl("javascript:receivePage('null');");
				}
			}

			// load internal
			if (command.startsWith("loadInternal/")) {
				String internalPage = command
						.substring("loadInternal/".length());
				try {
					String content = AssetReader.loadFile(
							activity.getResources(), internalPage);
					content = content.replace("\\", "\\\\");
					content = content.replace("'", "\\'");
					content = content.replace("\r", " ");
					content = content.replace("\n", " ");
					content = content.replace("$$$LOGO$$$", getLogo());
					content = content.replace("$$$VERSION$$$", "0.24-beta");
					view.loadUrl("javascript:receivePage('" + content + "');");
				} catch (Exception e) {
					view.loadUrl("javascript:receivePage(null);");
				}
			}

			// start the level
			if (command.equals("start")) {
				LicenceManager licenceManager = new LicenceManager(activity);

				// The outdated check runs first, so an outdated copy never reaches the purchase
				// check or the tutorial counter.
				if (LicenceManager.isOutdated()) {
					view.loadUrl("javascript:runOutdated();");
					return true;
				}

				// A lite build that finds a full-version key gets its own page function and stops
				// here.
				if (!(LicenceManager.isFullVersion())
						&& licenceManager.keyFileFullversion) {
					view.loadUrl("javascript:runLiteButPurchased();");
					return true;
				}

				ConfigurationManager configManager = new ConfigurationManager(
						activity);
				int showTutorialNumber = configManager.getInteger(
						"showtutorialnumber", 0);
				// Counts starts up to 2 and then stops, so the stored value goes 0, 1, 2 and stays
				// at 2.
				if (showTutorialNumber < 2) {
					++showTutorialNumber;
					configManager.setInteger("showtutorialnumber",
							showTutorialNumber);
				}
				// initializeGameEngine sets webView to null, so once the game has started no intro
				// is requested.
				if (activity.webView != null) {
					view.loadUrl("javascript:showIntro("
							+ LicenceManager.isFullVersion() + ",true,"
							+ activity.webView.getWidth() + ","
							+ activity.webView.getHeight() + ");");
				}
			}

			boolean canWrite = false;

			if (command.equals("play/list")) {
				ConfigurationManager configManager = null;
				String slotLastplayed = "";
				String slotDescription = "";
				configManager = new ConfigurationManager(activity);
				// Showing the slot list resets the seed for a new world to the default, so an
				// earlier setseed only lasts until the list is shown again.
				configManager.setString("next_seed", "seedling");

				// Storage must be mounted read-write; otherwise the page is told and no slots are
				// listed.
				canWrite = canAccessExternalMemory();
				if (!canWrite) {
					view.loadUrl("javascript:errorCantAccessStorage();");
					return true;
				}
				for (int i = 1; i <= maxSlotCount; i++) {
					// A slot counts as available only when its folder holds global.dat, and that
					// file's modification time is taken as the last play time.
					if (getSavegameFolder(i).exists()
							&& (new File(getSavegameFolder(i), "global.dat"))
									.exists()) {
						// Milliseconds are turned into minutes with float division and then
						// rounded; for example, 150000 ms gives 2.5 minutes, which rounds to 3.
						int minutesAgo = Math
								.round(((System.currentTimeMillis() - ((new File(
										getSavegameFolder(i), "global.dat"))
										.lastModified())) / 1000f / 60));
						String unit = null;
						// Under 2 minutes reads as "a minute". After that it shows whole minutes
						// up to 59, whole hours below 1440 minutes, and days beyond. For example,
						// 90 minutes gives 1 hour, and 3000 minutes gives 50 hours, which is 2
						// days.
						if (minutesAgo < 2) {
							unit = "a minute";
						} else if (minutesAgo < 60) {
							unit = minutesAgo + " minute"
									+ (minutesAgo > 1 ? "s" : "");
						} else if (minutesAgo < 60 * 24) {
							int hours = minutesAgo / 60;
							unit = hours + " hour" + (hours > 1 ? "s" : "");
						} else {
							int hours = minutesAgo / 60;
							int days = hours / 24;
							unit = days + " day" + (days > 1 ? "s" : "");
						}
						slotLastplayed = unit;
						// Builds one JavaScript object literal per slot; active is true for the
						// slot stored as savegame_slot, which defaults to 1.
						slotDescription += "{id:"
								+ i
								+ ", available:true, lastPlayed:'"
								+ slotLastplayed
								+ "', active: "
								+ String.valueOf(configManager.getInteger(
										"savegame_slot", Integer.valueOf(1)) == i)
								+ " }"
								+ ((i == maxSlotCount) ? "" : ",");
					} else {
						slotDescription += "{id:" + i
								+ ", available:false}"
								+ ((i == maxSlotCount) ? "" : ",");
					}
				}

				view.loadUrl("javascript:receiveSavegameSlots(["
						+ slotDescription + "]);");
			}

			if (command.startsWith("play/delete")) {
				// The slot number follows the command name directly, so play/delete2 deletes slot
				// 2; a non-numeric rest makes parseInt throw out of this method.
				int deleteThisSlot = Integer.parseInt(command
						.substring("play/delete".length()));
				deleteSavegameFolder(deleteThisSlot);

				// Asks the page to show its play page again so the list reflects the deletion.
				view.loadUrl("javascript:showPlayPage();");
			}

			if (command.startsWith("play/setseed")) {
				String seed = command.substring("play/setseed".length());
				ConfigurationManager configManager = new ConfigurationManager(
						activity);
				configManager.setString("next_seed",
						(seed.equals("")) ? "seedling" : seed);
			}
			
			if (command.startsWith("play/adventure")) {
				int gameToPlay = Integer.parseInt(command
						.substring("play/adventure".length()));
				ConfigurationManager configManager = new ConfigurationManager(
						activity);

				// Mode 0 means adventure and mode 1 means builder; both keys are written before
				// initializeGameEngine is called.
				configManager.setInteger("savegame_gamemode", 0);
				configManager.setInteger("savegame_slot", gameToPlay);

				activity.initializeGameEngine();
			}
			
			if (command.equals("play/demoofbuildermode")) {
				ConfigurationManager configManager = new ConfigurationManager(
						activity);
				configManager.setInteger("savegame_gamemode", 1);
				// The builder demo uses slot 999, outside the listed slots 1 to 3, so it never
				// shows in the slot list.
				configManager.setInteger("savegame_slot", 999);

				activity.initializeGameEngine();
			}

			// play/demoofbuildermode does not start with play/builder, so the two builder branches
			// never both run.
			if (command.startsWith("play/builder")) {
				int gameToPlay = Integer.parseInt(command
						.substring("play/builder".length()));
				ConfigurationManager configManager = new ConfigurationManager(
						activity);
				configManager.setInteger("savegame_gamemode", 1);
				configManager.setInteger("savegame_slot", gameToPlay);

				activity.initializeGameEngine();
			}

			// Each goto command opens an external address through runWebsite; market: addresses
			// are handled by the store app.
			if (command.equals("goto/fullversion3d")) {
				runWebsite("market://details?id=com.example.blockworldfull");
			}
			if (command.equals("goto/fullversion2d")) {
				runWebsite("market://details?id=com.example.blockworld2dfull");
			}
			if (command.equals("goto/wrooom")) {
				runWebsite("market://details?id=com.example.racerdemo");
			}
			if (command.equals("goto/lite2d")) {
				runWebsite("market://details?id=com.example.blockworld2d");
			}
			if (command.equals("goto/lite3d")) {
				runWebsite("market://details?id=com.example.blockworld");
			}
			if (command.equals("goto/facebook")) {
				runWebsite("http://social.example/pages/BlockWorld");
			}
		}
		return true;
	}

	/**
	 * Only MEDIA_MOUNTED counts, so a read-only or removed medium returns false.
	 */
	boolean canAccessExternalMemory() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Only the parent of the slot folder is created here; the slot folder itself is not.
	 */
	File getSavegameFolder(int num) {
		File folder = new File(Environment.getExternalStorageDirectory(),
				".blockworld/" + PersistenceManager.getSavegameFolder()
						+ String.valueOf(num));
		folder.getParentFile().mkdirs();
		return folder;
	}

	void deleteSavegameFolder(int num) {
		File dir = getSavegameFolder(num);
		if (dir.exists()) {
			// Removes the files directly inside the folder and then the folder itself; a missing
			// folder is left alone.
			for (File file : dir.listFiles()) {
				file.delete();
			}
			dir.delete();
		}
	}

	/**
	 * Starts a VIEW intent for the URI and lets the system pick the app that handles it.
	 */
	void runWebsite(String webpage) {
		Intent browserIntent = new Intent("android.intent.action.VIEW",
				Uri.parse(webpage));
		activity.startActivity(browserIntent);
	}
}
