/*
 * Keeps an in-memory copy of the app's private "BW" SharedPreferences, so the typed getters answer
 * from a HashMap. Each setter updates that map and then writes the one key back through an editor
 * with commit. The constructor must run first, because it fills the map from getAll. All
 * preference access is synchronized on the activity object.
 */
package com.dalvenia.blockworld.game.datastructures;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dalvenia.blockworld.Main;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationManager
{
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    final Main activity;

    /**
     * Holds boxed values of mixed types exactly as SharedPreferences returned them; each getter
     * casts, so reading a key with a different getter than the one that stored it throws
     * ClassCastException.
     */
    HashMap<String, Object> configuration = new HashMap<String, Object>();

    public ConfigurationManager(Main activity)
    {
        this.activity = activity;
        synchronized (activity)
        {
            settings = activity.getSharedPreferences("BW", Activity.MODE_PRIVATE);
            Map<String, ?> values = settings.getAll();
            for(String key : values.keySet())
            {
                configuration.put(key, values.get(key));
            }
        }
    }

    public Boolean getBoolean(String name, Boolean defaultValue)
    {
        if(configuration.containsKey(name))
        {
            return (Boolean)configuration.get(name);
        }
        return defaultValue;
    }

    public void setBoolean(String name, Boolean value)
    {
        // The cache is updated before the write, so the matching getter returns the new value
        // whatever the commit result.
        configuration.put(name, value);

        synchronized (activity)
        {
            settings = activity.getSharedPreferences("BW", Activity.MODE_PRIVATE);
            editor = settings.edit();
            editor.putBoolean(name, value);
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            editor.commit();
        }
    }

    public Integer getInteger(String name, Integer defaultValue)
    {
        if(configuration.containsKey(name))
        {
            return (Integer)configuration.get(name);
        }
        return defaultValue;
    }

    public void setInteger(String name, Integer value)
    {
        configuration.put(name, value);

        synchronized (activity)
        {
            // Reuses the settings instance obtained in the constructor, unlike setBoolean, which
            // fetches it again.
            editor = settings.edit();
            editor.putInt(name, value);
            editor.commit();
        }
    }

    public Float getFloat(String name, Float defaultValue)
    {
        if(configuration.containsKey(name))
        {
            return (Float)configuration.get(name);
        }
        return defaultValue;
    }

    public void setFloat(String name, Float value)
    {
        configuration.put(name, value);

        synchronized (activity)
        {
            editor = settings.edit();
            editor.putFloat(name, value);
            editor.commit();
        }
    }

    public String getString(String name, String defaultValue)
    {
        if(configuration.containsKey(name))
        {
            return (String)configuration.get(name);
        }
        return defaultValue;
    }

    public void setString(String name, String value)
    {
        configuration.put(name, value);

        synchronized (activity)
        {
            editor = settings.edit();
            editor.putString(name, value);
            editor.commit();
        }
    }
}
