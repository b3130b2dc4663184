// Stand-in for com.android.b.a.c_2, the shrunk preference store used by AppSettings (no served
// package holds it): real SharedPreferences (field a) with one lazily created editor (field b);
// "secure" values are stored encrypted by the a_2 obfuscator, keys stay as given.
package com.android.b.a;

import android.content.SharedPreferences;

public class c_2 {

    public final SharedPreferences a;
    public SharedPreferences.Editor b;
    private final a_2 c;

    public c_2(SharedPreferences prefs, a_2 obfuscator) {
        this.a = prefs;
        this.c = obfuscator;
    }

    private synchronized SharedPreferences.Editor edit() {
        if (b == null) {
            b = a.edit();
        }
        return b;
    }

    private String secureGet(String key) {
        try {
            return c.b(a.getString(key, null));
        } catch (ClassCastException e) {
            return null;
        }
    }

    // ---- getters

    public String b(String key, String defaultValue, boolean secure) {
        try {
            final String v = secure ? secureGet(key) : a.getString(key, null);
            return v == null ? defaultValue : v;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public int b(String key, int defaultValue, boolean secure) {
        try {
            if (!secure) {
                return a.getInt(key, defaultValue);
            }
            final String v = secureGet(key);
            return v == null ? defaultValue : Integer.parseInt(v);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public boolean c(String key, boolean defaultValue, boolean secure) {
        try {
            if (!secure) {
                return a.getBoolean(key, defaultValue);
            }
            final String v = secureGet(key);
            return v == null ? defaultValue : Boolean.parseBoolean(v);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public float b(String key, float defaultValue) {
        try {
            return a.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public long b(String key, long defaultValue) {
        try {
            return a.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    // ---- putters (applied at once)

    public synchronized void a(String key, String value, boolean secure) {
        if (value == null) {
            edit().remove(key);
        } else {
            edit().putString(key, secure ? c.a(value) : value);
        }
        b.apply();
    }

    public synchronized void a(String key, int value, boolean secure) {
        if (secure) {
            edit().putString(key, c.a(String.valueOf(value)));
        } else {
            edit().putInt(key, value);
        }
        b.apply();
    }

    public synchronized void a(String key, boolean value, boolean secure) {
        if (secure) {
            edit().putString(key, c.a(String.valueOf(value)));
        } else {
            edit().putBoolean(key, value);
        }
        b.apply();
    }

    /** Same as a(key, value, secure). */
    public void b(String key, boolean value, boolean secure) {
        a(key, value, secure);
    }

    public synchronized void a(String key, float value) {
        edit().putFloat(key, value).apply();
    }

    public synchronized void a(String key, long value) {
        edit().putLong(key, value).apply();
    }

    // ---- removal

    /** Removes one key (plain or secure alike). */
    public synchronized void a(String key, boolean secure) {
        edit().remove(key).apply();
    }

    public synchronized void a(String[] keys) {
        a(false, true, keys);
    }

    /** Removes keys; with {@code apply} false the removal waits for the next apply. */
    public synchronized void a(boolean secure, boolean apply, String... keys) {
        for (String k : keys) {
            edit().remove(k);
        }
        if (apply) {
            b.apply();
        }
    }

    // ---- values outside the store

    /** Encrypts a value. */
    public String a(String plain) {
        return c.a(plain);
    }

    /** Decrypts a value from a(String); null when it can't be. */
    public String b(String obfuscated) {
        return c.b(obfuscated);
    }
}
