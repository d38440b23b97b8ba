/*
 * Shows the teacher's received messages and opens the compose screen. The recipient id is chosen
 * once in onCreate from the session: id_per when the "bd" flag is "s", otherwise usuario_id. The
 * list is loaded in onResume, so it refreshes on first display and every time the user returns,
 * for example from composing or reading a message. Each load installs a new adapter over an empty
 * list, then fills that list from the GET response and notifies the adapter.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.asus.profesores.R;
import com.example.asus.profesores.adapter.MessageAdapter;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.model.Message;
import com.example.asus.profesores.network.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bandeja de entrada del docente; se recarga cada vez que la pantalla vuelve a mostrarse.
 */
public class MensajesActivity extends AppCompatActivity {

    private RecyclerView rv_mensajes;
    /**
     * All four are set once in onCreate and reused by every reload.
     */
    private String apiKey, db_name, url, id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensajes);

        rv_mensajes = (RecyclerView) findViewById(R.id.rv_mensajes);
        // A one-column grid, so each message takes a full row.
        rv_mensajes.setLayoutManager(new GridLayoutManager(this, 1));
        Button btn_redactar = (Button) findViewById(R.id.btn_redactar);

        SharedPreferences sp = new SessionManager(getApplicationContext()).getVariables();
        apiKey = sp.getString("apiKey", "Falta el APIKEY");
        db_name = sp.getString("db_name", "Falta base datos");
        url = sp.getString("url", "Falta url");
        // Mismo destinatario que usa RedactarMessageActivity como remitente
        if (sp.getString("bd", "Falta bd").equals("s")) {
            id = sp.getString("id_per", "Falta id_per");
        } else {
            id = sp.getString("usuario_id", "Falta usuario_id");
        }

        btn_redactar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On return from this screen onResume runs and the inbox is fetched again.
                startActivity(new Intent(MensajesActivity.this, RedactarMessageActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this single call covers the first load as
        // well.
        loadMensajes();
    }

    private void loadMensajes() {
        // The recipient id and database name are path segments of this URL.
        String url2 = "https://" + url + "/SapredAPI/v1/index.php/mensajes/recibidos/" + id + "/" + db_name;
        // A new list and adapter on each load, so old messages disappear at once even if the
        // request then fails.
        final List<Message> messageList = new ArrayList<>();
        rv_mensajes.setAdapter(new MessageAdapter(this, messageList, true));

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Cargando mensajes...");
        pDialog.setCancelable(false);
        pDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (Request.Method.GET, url2, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so a bad body still clears the dialog.
                        pDialog.dismiss();
                        try {
                            // A service-level error shows its message and leaves the list empty.
                            if (response.getString("error").equals("true")) {
                                Toast.makeText(getApplicationContext(), "" + response.get("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                // Every listed field must be present; a missing one throws, the
                                // loop stops and the notify call below is not reached.
                                JSONArray mensajes = response.getJSONArray("mensajes");
                                for (int i = 0; i < mensajes.length(); i++) {
                                    JSONObject m = mensajes.getJSONObject(i);
                                    messageList.add(new Message(m.getInt("id"), m.getString("asu_msg"), m.getString("txt_msg"),
                                            m.getString("fec_msg"), m.getString("hor_msg"), m.getString("rem"), m.getString("nom_est"),
                                            m.getString("est_msg"), m.getString("tip_usu"), m.getString("tip_des"), m.getString("arc"),
                                            m.getString("arc2"), m.getString("arc3"), m.getString("arc4"), m.getString("arc5")));
                                }
                                // The adapter holds messageList itself, so adding to it and
                                // notifying is enough to show the rows.
                                rv_mensajes.getAdapter().notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unmatched error types show no toast; the dialog is dismissed in every
                        // case.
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The stored API key is sent as the header value as is.
                headers.put("Authorization", apiKey);
                return headers;
            }
        };
        // 50-second first timeout, up to 3 retries, the timeout doubling each retry.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getApplicationContext()).addRequestQueue(jsonRequest);
    }
}
