/*
 * Decides the full-version state from a marker file. A per-device key is the lowercase hex MD5 of
 * the Android ID plus a fixed suffix. The device counts as authorized when a file named after that
 * key exists in a hidden folder on external storage. The check runs once in the constructor and
 * its result is kept in keyFileFullversion; registerKey creates such a file for a given key.
 */
package com.dalvenia.blockworld.game.datastructures;

import android.app.Activity;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LicenceManager
{
    public boolean keyFileFullversion = false;


    final Activity activity;

    public LicenceManager(Activity activity)
    {
        this.activity = activity;
        keyFileFullversion = isAuthorized();
    }

    /**
     * Always returns false, as does isFullVersion.
     */
    public static boolean isOutdated()
    {
        return false;
    }

    public static boolean isFullVersion()
    {
        return false;
    }


    public String getPersonalKey()
    {
        String androidID = getAndroidId();
        if(androidID==null)
        {
            // A null Android ID falls back to a fixed string, so a key is still derived.
            androidID = "defaultAndroidID";
        }
        String md5Encoded = "TEST123TEST123";

        try
        {
            // If hashing throws, the fixed fallback string assigned above is returned instead of a
            // hash.
            md5Encoded =  md5(androidID + "bw1");
        }
        catch (Exception e){}

        return md5Encoded;
    }


    public void registerKey(String key)
    {
        String state = Environment.getExternalStorageState();
        // Nothing is created when external storage is not mounted, and an IOException from
        // createNewFile is ignored.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard, ".blockworld/key_" + key + ".k1");

            try
            {
                file.createNewFile();
            }
            catch(IOException ie)
            {
            }

        }
    }

    boolean isAuthorized()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard, ".blockworld/key_" + getPersonalKey() + ".k1");
            if(file.exists())
            {
                return true;
            }
        }
        return false;
    }

    String getAndroidId()
    {
        synchronized (activity)
        {
            return Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
    }



    private String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Each byte is written as two characters, high nibble first and then low nibble; for
            // example, 0x3A gives "3a". The mask keeps four bits, so negative bytes also map to 0
            // through 15.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    String md5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
        MessageDigest md;
        md = MessageDigest.getInstance("MD5");
        byte[] md5hash;
        // ISO-8859-1 encodes each character as one byte, so text.length() matches the number of
        // bytes passed to update.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        md5hash = md.digest();
        return convertToHex(md5hash);
    }
}
