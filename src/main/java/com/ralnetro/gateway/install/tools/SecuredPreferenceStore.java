/*
 * SharedPreferences whose stored values are encrypted with AES (CBC, a fresh IV for every value).
 * The key is generated once and kept in a private preferences file of its own. Every value is
 * kept as the encrypted text of its string form; sets are kept as a JSON array.
 */
package com.ralnetro.gateway.install.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps a plain SharedPreferences file and stores every value as one encrypted string. Reads
 * decrypt that string and parse it back into the type asked for.
 */
public class SecuredPreferenceStore implements SharedPreferences {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private final SharedPreferences store;
    private final SecretKeySpec key;

    /**
     * Builds a new store on every call, and each one reads the key from its file again; nothing is
     * cached between calls.
     */
    public static SharedPreferences getSharedInstance(Context context) throws GeneralSecurityException {
        return new SecuredPreferenceStore(context);
    }

    private SecuredPreferenceStore(Context context) throws GeneralSecurityException {
        // Holds the encrypted values; the entry names themselves are stored as given, unencrypted.
        store = context.getSharedPreferences("gjc_secured", Context.MODE_PRIVATE);
        SharedPreferences keys = context.getSharedPreferences("gjc_key", Context.MODE_PRIVATE);
        String saved = keys.getString("key", null);
        // Only on first use: a 128-bit AES key is generated and saved in Base64 with commit, which
        // writes synchronously, so the key is on disk before any value is encrypted with it.
        if (saved == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            saved = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            keys.edit().putString("key", saved).commit();
        }
        key = new SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), "AES");
        // An unsupported transformation throws here, from the constructor, and not on the first
        // read or write.
        Cipher.getInstance(CIPHER);
    }

    private String encrypt(String value) {
        try {
            // A fresh random 16-byte IV per value means that storing the same value twice gives
            // different stored text.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
            // The stored layout is the IV followed by the ciphertext, Base64 without line breaks;
            // decrypt splits it at byte 16 to match.
            byte[] all = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(data, 0, all, iv.length, data.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher failure comes out as an unchecked IllegalStateException, because the
            // Editor methods declare no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The decrypted string form of a stored value, or null when the key is absent.
     */
    private String decrypt(String name) {
        String stored = store.getString(name, null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] all = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The first 16 bytes are the IV that encrypt wrote, and the rest is the ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
        } catch (Exception e) {
            // A value that fails to decode or decrypt throws here; the caller's default is not
            // returned.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Map<String, ?> getAll() {
        // Every value comes back as a String, whatever type it was put with, because all values
        // are stored as text.
        Map<String, String> all = new HashMap<>();
        for (String name : store.getAll().keySet()) {
            all.put(name, decrypt(name));
        }
        return all;
    }

    @Override
    public String getString(String name, String defValue) {
        String value = decrypt(name);
        return value == null ? defValue : value;
    }

    @Override
    public Set<String> getStringSet(String name, Set<String> defValues) {
        // Sets are stored as JSON array text: {"a","b"} goes in as ["a","b"], in the set's
        // iteration order, and comes back as a new HashSet.
        String value = decrypt(name);
        if (value == null) {
            return defValues;
        }
        try {
            JSONArray array = new JSONArray(value);
            Set<String> set = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                set.add(array.getString(i));
            }
            return set;
        } catch (JSONException e) {
            // A value that is not a JSON array, such as one put with putInt, is reported as a
            // ClassCastException, the same exception SharedPreferences raises for a type mismatch.
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public int getInt(String name, int defValue) {
        String value = decrypt(name);
        // putInt(42) stores "42", which parses back to 42. A value put with another type fails
        // here: "true" read as an int throws NumberFormatException.
        return value == null ? defValue : Integer.parseInt(value);
    }

    @Override
    public long getLong(String name, long defValue) {
        String value = decrypt(name);
        return value == null ? defValue : Long.parseLong(value);
    }

    @Override
    public float getFloat(String name, float defValue) {
        String value = decrypt(name);
        return value == null ? defValue : Float.parseFloat(value);
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        String value = decrypt(name);
        // Boolean.parseBoolean never throws: any text other than "true", ignoring case, reads as
        // false, including a stored "1".
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    @Override
    public boolean contains(String name) {
        // Checks the raw file, so no decryption is needed to test whether an entry is present.
        return store.contains(name);
    }

    @Override
    public Editor edit() {
        final Editor editor = store.edit();
        return new Editor() {
            private Editor put(String name, Object value) {
                // Every typed put ends up here. The value's string form, for example 3.5f as
                // "3.5", is encrypted and stored as a string.
                editor.putString(name, encrypt(String.valueOf(value)));
                return this;
            }

            @Override
            public Editor putString(String name, String value) {
                // A null value removes the entry instead of storing it, as the SharedPreferences
                // contract asks.
                return value == null ? remove(name) : put(name, value);
            }

            @Override
            public Editor putStringSet(String name, Set<String> values) {
                // The JSONArray copies the set's items, and its text form is what gets encrypted.
                return values == null ? remove(name) : put(name, new JSONArray(values));
            }

            @Override
            public Editor putInt(String name, int value) {
                return put(name, value);
            }

            @Override
            public Editor putLong(String name, long value) {
                return put(name, value);
            }

            @Override
            public Editor putFloat(String name, float value) {
                return put(name, value);
            }

            @Override
            public Editor putBoolean(String name, boolean value) {
                return put(name, value);
            }

            @Override
            public Editor remove(String name) {
                editor.remove(name);
                return this;
            }

            @Override
            public Editor clear() {
                editor.clear();
                return this;
            }

            @Override
            public boolean commit() {
                // Changes are staged on the wrapped editor and reach the file only through commit
                // or apply.
                return editor.commit();
            }

            @Override
            public void apply() {
                editor.apply();
            }
        };
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners are registered on the raw file, so the SharedPreferences a listener is handed
        // holds encrypted text; the value must be read through this store to be decrypted.
        store.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
