package com.dalvenia.blockworld.game.datastructures.persistence.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavegameCodingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static byte[] crypt(DesEncrypter encrypter, byte[] data, boolean encrypt) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (encrypt) {
			encrypter.encrypt(new ByteArrayInputStream(data), out, null);
		} else {
			encrypter.decrypt(new ByteArrayInputStream(data), out, null);
		}
		return out.toByteArray();
	}

	@Test
	public void gzipThenDesRoundTripsAndAWrongKeyDoesNot() throws Exception {
		byte[] xml = "<Savegame version=\"6\"><Player x=\"1.5\"/></Savegame>".getBytes(StandardCharsets.UTF_8);
		File plain = folder.newFile("plain.xml");
		File zipped = folder.newFile("plain.gz");
		File unzipped = folder.newFile("back.xml");
		Files.write(plain.toPath(), xml);
		GzipCompressor.compress(plain, zipped, null);

		byte[] sealed = crypt(new DesEncrypter("GameEngine BlockWorld"), Files.readAllBytes(zipped.toPath()), true);
		assertFalse(Arrays.equals(Files.readAllBytes(zipped.toPath()), sealed));
		byte[] opened = crypt(new DesEncrypter("GameEngine BlockWorld"), sealed, false);
		assertFalse(Arrays.equals(opened, crypt(new DesEncrypter("another key"), sealed, false)));

		Files.write(zipped.toPath(), opened);
		GzipCompressor.uncompress(zipped, unzipped, null);
		assertArrayEquals(xml, Files.readAllBytes(unzipped.toPath()));
	}
}
