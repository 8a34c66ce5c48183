/*
 * Checks that each generated R field for drawables, raw files and strings names the resource it
 * points to, by resolving every id back to its entry name and type name through the app's
 * Resources.
 */
package com.dalvenia.blockworld;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyFieldOfRResolvesToTheResourceOfItsOwnName() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : new Class<?>[] { R.drawable.class, R.raw.class, R.string.class }) {
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				assertEquals(field.getName(), res.getResourceEntryName(id));
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
				checked++;
			}
		}
		// 277 is the field total over the three classes, so adding or removing one of these
		// resources changes it.
		assertEquals(277, checked);
	}
}
