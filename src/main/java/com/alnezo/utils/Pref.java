/*
 * Keeps the session in the app-private shared preferences file named alnezo. Each setter writes
 * one key, and the getters read the same keys back with defaults.
 */
package com.alnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The logged-in user's session. */
public class Pref {
    private final SharedPreferences prefs;

    public Pref(Context context) {
        prefs = context.getSharedPreferences("alnezo", Context.MODE_PRIVATE);
    }

    public void setLogin(boolean login) {
        prefs.edit().putBoolean("login", login).apply();
    }

    public void setUsrId(String id) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value; no setter reports a failed write.
        prefs.edit().putString("usr_id", id).apply();
    }

    public String getUsrId() {
        // An empty string means no user has been saved; the tests use this to check that a failed
        // login stored nothing.
        return prefs.getString("usr_id", "");
    }

    public void setUsrName(String name) {
        prefs.edit().putString("usr_name", name).apply();
    }

    public void setUsrType(int type) {
        prefs.edit().putInt("usr_type", type).apply();
    }

    public int getUsrType() {
        // Gives 0 when no type was saved; the tests expect 4 after a retailer login and 1 after an
        // admin login.
        return prefs.getInt("usr_type", 0);
    }

    public void setAdmId(String id) {
        prefs.edit().putString("adm_id", id).apply();
    }

    public void setMastId(String id) {
        prefs.edit().putString("mast_id", id).apply();
    }

    public void setDistId(String id) {
        prefs.edit().putString("dist_id", id).apply();
    }

    public void setCreateId(String id) {
        prefs.edit().putString("created_by", id).apply();
    }
}
