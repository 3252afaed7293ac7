package app.common;

import android.content.SharedPreferences;

import app.backup.EventBus;
import app.events.KeyValue;

/**
 * Small helpers: one preference written at once, an event posted on the bus by its key.
 */
public class EventUtils {
    public static void putInt(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void sendEvent(String key, EventBus bus) {
        bus.notifyObservers(new KeyValue(key));
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }
}
