/*
 * Runs the sign-in screen. When the session is already logged in and marked to be remembered, the
 * screen opens OpcionesActivity at once and never shows its layout. Otherwise it reads a user name
 * and password and posts them as a form to the service's login endpoint. On success it saves the
 * returned keys, the service host and the "remember" checkbox through SessionManager, then moves
 * to the options screen. A non-cancelable progress dialog stays up from the moment the request
 * starts until either Volley callback dismisses it.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.asus.profesores.R;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.network.MySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pantalla de inicio: valida al docente contra el servicio y guarda la sesión.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Looked up only after the remembered-session check, so they stay null when onCreate leaves
     * early.
     */
    private EditText et_usuario, et_clave;
    private CheckBox cb_recordar;
    /**
     * Created in onCreate and read again later in the login response callback, so it must exist
     * before login runs.
     */
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built from the application context, so it does not depend on this activity's lifetime.
        session = new SessionManager(getApplicationContext());
        // Con la sesión recordada se pasa directo al menú.
        if (session.isLoggedIn() && session.isRecordLogin()) {
            startActivity(new Intent(LoginActivity.this, OpcionesActivity.class));
            // finish removes the login screen from the back stack, so Back from the menu does not
            // return here.
            finish();
            // Returning here skips setContentView and the click wiring; the code below would
            // otherwise run for a screen that is already closing.
            return;
        }

        setContentView(R.layout.activity_login);

        et_usuario = (EditText) findViewById(R.id.et_usuario);
        et_clave = (EditText) findViewById(R.id.et_clave);
        cb_recordar = (CheckBox) findViewById(R.id.cb_recordar);
        Button btn_ingresar = (Button) findViewById(R.id.btn_ingresar);

        btn_ingresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must hold at least one character; a value made only of spaces still
                // passes and is sent as typed.
                if (et_usuario.length() > 0 && et_clave.length() > 0) {
                    login(et_usuario.getText().toString(), et_clave.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "Ingrese usuario y contraseña", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the credentials; the result comes back asynchronously in one of the two listeners
     * below, and the final parameters are captured by getParams when Volley builds the body.
     */
    private void login(final String usuario, final String clave) {
        // The resource holds only the host part; the same value is later stored in the session so
        // other screens build their URLs from it.
        final String url = getString(R.string.url_servicio);
        String urlLogin = "https://" + url + "/SapredAPI/v1/index.php/login";

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Iniciando sesión...");
        // Because it cannot be cancelled, the user cannot fire a second login while one is in
        // flight.
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest jsonRequest = new StringRequest(Request.Method.POST, urlLogin, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so a malformed body still clears the dialog even
                    // though the JSONException is only logged.
                    pDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // The "error" field is compared as text, so JSON true and the string "true"
                    // both count as a failure.
                    if (jsonObject.getString("error").equals("true")) {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Each getString throws if its key is missing; in that case nothing is
                        // saved, no screen opens and the failure is only logged.
                        session.createLoginSession(jsonObject.getString("apiKey"), jsonObject.getString("id_per"),
                                jsonObject.getString("usuario_id"), jsonObject.getString("db_name"),
                                jsonObject.getString("nombre_col"), jsonObject.getString("bd"), url, cb_recordar.isChecked());
                        startActivity(new Intent(LoginActivity.this, OpcionesActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps Volley error types to messages; an error of any other type shows no toast,
                // but the dialog is still dismissed below.
                if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Error de servidor", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "NoConnectionError", Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "El tiempo de conexion termino! revisa tu conexion.", Toast.LENGTH_SHORT).show();
                }
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as a form-encoded POST body.
                Map<String, String> params = new HashMap<>();
                params.put("usuario", usuario);
                params.put("clave", clave);
                return params;
            }
        };
        // A 50-second first timeout with up to 3 retries; with the default backoff multiplier of 1
        // the timeout doubles on each retry (50, 100, 200, 400 seconds), so the dialog can stay up
        // for several minutes.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is handed to the shared queue from MySingleton; the listeners above run when
        // it completes.
        MySingleton.getInstance(getApplicationContext()).addRequestQueue(jsonRequest);
    }
}
