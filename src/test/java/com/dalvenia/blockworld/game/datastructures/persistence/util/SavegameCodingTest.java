/*
 * Exercises GzipCompressor and DesEncrypter on their own. The tests cover a round trip through
 * both layers and a wrong key being refused. They also cover the cases that must raise
 * IOException: a cut input, a destination that cannot be created and a closed output stream. crypt
 * runs one DesEncrypter call between in-memory streams and returns the bytes written.
 */
package com.dalvenia.blockworld.game.datastructures.persistence.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

	/**
	 * Encrypts or decrypts the whole array depending on the flag; the third argument is null here
	 * as in the other callers.
	 */
	static byte[] crypt(DesEncrypter encrypter, byte[] data, boolean encrypt) throws IOException {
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
		// The encrypted bytes must differ from the gzip bytes they came from.
		assertFalse(Arrays.equals(Files.readAllBytes(zipped.toPath()), sealed));
		byte[] opened = crypt(new DesEncrypter("GameEngine BlockWorld"), sealed, false);
		// A different key raises IOException on decrypt instead of returning wrong bytes.
		assertThrows(IOException.class, () -> crypt(new DesEncrypter("another key"), sealed, false));

		// The decrypted bytes replace the gzip file; uncompressing it must then give back the
		// original XML exactly.
		Files.write(zipped.toPath(), opened);
		GzipCompressor.uncompress(zipped, unzipped, null);
		assertArrayEquals(xml, Files.readAllBytes(unzipped.toPath()));
	}

	/** A cut file, a destination that can't be written or a write that fails is an error for the caller, not a shorter result. */
	@Test
	public void aCutFileOrAFailedWriteFailsTheCall() throws Exception {
		File plain = folder.newFile("plain.xml");
		File zipped = folder.newFile("plain.gz");
		Files.write(plain.toPath(), "<Savegame version=\"6\"><Player x=\"1.5\"/></Savegame>".getBytes(StandardCharsets.UTF_8));
		GzipCompressor.compress(plain, zipped, null);
		byte[] gz = Files.readAllBytes(zipped.toPath());
		byte[] sealed = crypt(new DesEncrypter("GameEngine BlockWorld"), gz, true);

		// Ciphertext with its last 3 bytes dropped must fail to decrypt.
		assertThrows(IOException.class, () -> crypt(new DesEncrypter("GameEngine BlockWorld"), Arrays.copyOf(sealed, sealed.length - 3), false));
		// Dropping 4 bytes cuts into the gzip trailer, whose last field is a 4-byte length, so the
		// uncompress must fail.
		Files.write(zipped.toPath(), Arrays.copyOf(gz, gz.length - 4));
		assertThrows(IOException.class, () -> GzipCompressor.uncompress(zipped, folder.newFile("back.xml"), null));
		// The directory "missing" is never created, so the destination cannot be opened.
		assertThrows(IOException.class, () -> GzipCompressor.compress(plain, new File(folder.getRoot(), "missing/plain.gz"), null));
		FileOutputStream closed = new FileOutputStream(folder.newFile("sealed"));
		// The stream is closed before use, so the encrypt's write to it fails.
		closed.close();
		assertThrows(IOException.class, () -> new DesEncrypter("GameEngine BlockWorld").encrypt(new ByteArrayInputStream(gz), closed, null));
	}
}
