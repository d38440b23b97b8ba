/*
 * Shows one message passed in the intent extra "message" and keeps its state in step with the
 * service. Opening a message whose state is not "l" posts "l" to the state endpoint. When the
 * caller sets the "opciones" extra, a delete button appears that posts "i" and closes the screen
 * once the service accepts it. Both changes go through actualizarEstado, which sends the message
 * id, the new state and the database name as a form with the API key header.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
import com.example.asus.profesores.model.Message;
import com.example.asus.profesores.network.MySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detalle de un mensaje: al abrirlo queda leido ("l"); con opciones se puede eliminar ("i").
 */
public class MessageDetalleActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read again when Volley builds the request parameters, so it must be
     * loaded before any state change is sent.
     */
    private Message message;
    private String apiKey, db_name, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detalle);

        TextView tv_rem = (TextView) findViewById(R.id.tv_rem);
        TextView tv_asunto = (TextView) findViewById(R.id.tv_asunto);
        TextView tv_texto = (TextView) findViewById(R.id.tv_texto);
        TextView tv_fecha = (TextView) findViewById(R.id.tv_fecha);
        Button btn_eliminar = (Button) findViewById(R.id.btn_eliminar);

        SharedPreferences sp = new SessionManager(getApplicationContext()).getVariables();
        apiKey = sp.getString("apiKey", "Falta el APIKEY");
        db_name = sp.getString("db_name", "Falta base datos");
        url = sp.getString("url", "Falta url");

        // The caller must supply this extra; without it the next line fails on a null message.
        message = getIntent().getParcelableExtra("message");
        tv_rem.setText("De: " + message.getRem());
        tv_asunto.setText(message.getAsu_msg());
        tv_texto.setText(message.getTxt_msg());
        tv_fecha.setText(message.getFec_msg() + " " + message.getHor_msg());

        // Constant-first equals also treats a null state as unread; a message already at "l" sends
        // no request.
        if (!"l".equals(message.getEst_msg())) {
            actualizarEstado("l");
        }

        // Defaults to false, so the delete button stays as the layout defines it unless the caller
        // asks for options.
        if (getIntent().getBooleanExtra("opciones", false)) {
            btn_eliminar.setVisibility(View.VISIBLE);
            btn_eliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting reuses the same endpoint as marking read, only with state "i".
                    actualizarEstado("i");
                }
            });
        }
    }

    /**
     * Posts the new state; the screen reacts to success only for "i", and every failure just shows
     * a message.
     */
    private void actualizarEstado(final String est_msg) {
        String url2 = "https://" + url + "/SapredAPI/v1/index.php/actualizar/mensaje/estado";

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Actualizando mensaje...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so an unreadable body still clears the dialog.
                    pDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // A service error is shown for both states and the screen stays open.
                    if (jsonObject.getString("error").equals("true")) {
                        Toast.makeText(MessageDetalleActivity.this, "Error: " + jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } else if (est_msg.equals("i")) {
                        Toast.makeText(MessageDetalleActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        // Closing returns to the screen that opened this one.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unmatched error types show no toast, but the dialog is still dismissed.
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
                    Toast.makeText(getApplicationContext(), "Termino el tiempo de ejecucion, revisa tu conexion", Toast.LENGTH_SHORT).show();
                }
                pDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The stored API key is sent as the header value as is.
                headers.put("Authorization", apiKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The message id goes as its decimal text, for example 42 becomes "42".
                params.put("id", String.valueOf(message.getId()));
                params.put("est_msg", est_msg);
                // Here the database name travels in the form body, not in the URL path as in the
                // GET requests.
                params.put("db_name", db_name);
                return params;
            }
        };
        // 50-second first timeout, up to 3 retries, the timeout doubling each retry.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared queue; either listener above runs when it completes.
        MySingleton.getInstance(getApplicationContext()).addRequestQueue(jsonRequest);
    }
}
