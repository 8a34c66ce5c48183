/*
 * Puts an empty file with a key file's name into the .blockworld folder of external storage, then
 * checks that a LicenceManager built afterwards unlocks nothing: its own flag and the static
 * full-version and outdated checks all stay false.
 */
package com.dalvenia.blockworld.game.datastructures;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceManagerTest {

	@Test
	public void aKeyFileForAnotherDeviceDoesNotUnlockTheFullVersion() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File folder = new File(Environment.getExternalStorageDirectory(), ".blockworld");
		// mkdirs returns false when the folder already exists, so isDirectory accepts a folder
		// left in storage from before.
		assertTrue(folder.mkdirs() || folder.isDirectory());
		assertTrue(new File(folder, "key_0123456789abcdef0123456789abcdef.k1").createNewFile());

		LicenceManager licenceManager = new LicenceManager(activity);

		assertFalse(licenceManager.keyFileFullversion);
		assertFalse(LicenceManager.isFullVersion());
		assertFalse(LicenceManager.isOutdated());
	}
}
