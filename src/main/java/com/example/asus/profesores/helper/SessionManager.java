package com.example.asus.profesores.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.asus.profesores.activity.LoginActivity;

/**
 * Keeps the teacher's session in one private preferences file: apiKey, id_per, usuario_id,
 * db_name, nombre_col, bd, url and whether the login is kept (recordar). The grades and observer
 * screens keep their own keys in the same file.
 */
public class SessionManager {
    private static final String PREF_NAME = "sesion";
    private SharedPreferences pref;
    private Context _context;

    public SessionManager(Context context) {
        this._context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String apiKey, String id_per, String usuario_id, String db_name, String nombre_col, String bd, String url, boolean recordar) {
        pref.edit()
                .putString("apiKey", apiKey)
                .putString("id_per", id_per)
                .putString("usuario_id", usuario_id)
                .putString("db_name", db_name)
                .putString("nombre_col", nombre_col)
                .putString("bd", bd)
                .putString("url", url)
                .putBoolean("recordar", recordar)
                .apply();
    }

    public boolean isLoggedIn() {
        return pref.contains("apiKey");
    }

    public boolean isRecordLogin() {
        return pref.getBoolean("recordar", false);
    }

    public SharedPreferences getVariables() {
        return pref;
    }

    /**
     * Clears every key of the file and opens the login screen as a new task. The context is the
     * application context, hence FLAG_ACTIVITY_NEW_TASK.
     */
    public void logoutUser() {
        pref.edit().clear().apply();
        Intent i = new Intent(_context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _context.startActivity(i);
    }
}
