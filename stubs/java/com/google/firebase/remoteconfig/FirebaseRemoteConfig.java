/*
 * Keeps one shared instance that holds only defaults; unlike the library, setDefaultsAsync returns
 * no Task and stores the values at once, and getAll gives only those defaults.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for Firebase Remote Config, which no registry here serves. It has only the members that
 * the app calls. There is no fetch: the values are the defaults set through setDefaultsAsync, from a
 * map or from an XML resource of the app's (entries of key and value under defaultsMap), read as the
 * real library reads them (missing keys give 0 and false).
 */
public class FirebaseRemoteConfig {
    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public synchronized void setDefaultsAsync(int resourceId) {
        Map<String, Object> values = new HashMap<>();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG || event == XmlPullParser.END_TAG) {
                    tag = event == XmlPullParser.START_TAG ? parser.getName() : null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    values.put(key, parser.getText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Remote Config defaults " + resourceId, e);
        }
        setDefaultsAsync(values);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : defaults.entrySet()) {
            final String value = entry.getValue();
            all.put(entry.getKey(), new FirebaseRemoteConfigValue() {
                @Override
                public String asString() {
                    return value;
                }

                @Override
                public String toString() {
                    return value;
                }
            });
        }
        return all;
    }

    public synchronized double getDouble(String key) {
        try {
            return Double.parseDouble(defaults.get(key));
        } catch (NullPointerException | NumberFormatException e) {
            return 0.0;
        }
    }

    public synchronized boolean getBoolean(String key) {
        String value = defaults.get(key);
        return value != null && TRUE_REGEX.matcher(value).matches();
    }
}
