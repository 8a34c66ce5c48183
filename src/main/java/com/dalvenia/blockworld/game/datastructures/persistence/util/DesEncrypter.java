/*
 * Encrypts and decrypts byte streams with password-based DES (PBEWithMD5AndDES), deriving the key
 * from a passphrase, the fixed salt and the iteration count. The constructor prepares one cipher
 * for each direction. encrypt and decrypt then copy the input through a cipher stream in 8192-byte
 * chunks, polling an IoEngine per chunk when one is given, and close both streams they receive.
 * Data can only be decrypted by an instance built with the same passphrase, salt, iteration count
 * and IV.
 */
package com.dalvenia.blockworld.game.datastructures.persistence.util;

import com.dalvenia.blockworld.io.IoEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class DesEncrypter {

    // 8-byte Salt
    final byte[] salt = {
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };

    // Iteration count
    final int iterationCount = 19;

    // Cipher
    Cipher ecipher;
    /**
     * Decrypting twin of ecipher, initialised with the same key and parameters so it reverses
     * encrypt.
     */
    Cipher dcipher;
    
    // Streams
    CipherInputStream cIn;
    CipherOutputStream cOut;
    /**
     * The copy buffer and the stream fields belong to the instance, so concurrent calls on one
     * instance share them.
     */
    byte[] buf = new byte[8192];

    public DesEncrypter(String passPhrase) {
        // 8-byte Initialization Vector
        byte[] iv = {
                (byte)0x8E, 0x12, 0x39, (byte)0x9C,
                0x07, 0x72, 0x6F, 0x5A
        };

        // Key
        KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, iterationCount);
        SecretKey key = null;
        try {
            // Derives the DES key from the passphrase chars together with the salt and iteration
            // count held in the fields.
            key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
        } catch (Exception e) {
        }

        // Initialisieren
        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount, new IvParameterSpec(iv));
        // Both ciphers receive identical salt, count and IV parameters; a mismatch would make
        // decrypt produce garbage or fail on padding.
        try {
            ecipher = Cipher.getInstance(key.getAlgorithm());
            dcipher = Cipher.getInstance(key.getAlgorithm());
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (InvalidAlgorithmParameterException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
        }
    }

    public void encrypt(InputStream in, OutputStream out, IoEngine ioEngine) throws IOException {
        try {
            // Bytes in out schreiben
            cOut = new CipherOutputStream(out, ecipher);

            // Eingabestream lesen und verschl√ºsselt schreiben
            int numRead;
            // read returns -1 only at end of stream, so a zero-length read simply loops again.
            while ((numRead = in.read(buf)) >= 0) {
                if (ioEngine != null) {
                    // The engine is polled once per chunk, before that chunk is written.
                    ioEngine.checkBreak();
                }
                cOut.write(buf, 0, numRead);
            }
            // Closing the cipher stream writes the final padded block. This must happen on success
            // before the finally closes out, or the file would lack its last block.
            cOut.close();
        }
        finally {
            // Both streams are closed even when writing fails, so the caller hands over ownership
            // of in and out.
            in.close();
            out.close();
        }
    }

    public void decrypt(InputStream in, OutputStream out, IoEngine ioEngine) throws IOException {
        try {
            // Bytes in out lesen
            cIn = new CipherInputStream(in, dcipher);

            // Eingabestream lesen und entschluesselt schreiben
            int numRead;
            // CipherInputStream yields already-decrypted bytes, which are copied unchanged to out.
            while ((numRead = cIn.read(buf)) >= 0) {
                if (ioEngine != null) {
                    ioEngine.checkBreak();
                }
                out.write(buf, 0, numRead);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
