/*
 * Main menu shown after login: it displays the school name from the session and asks the server
 * whether the teacher has an academic assignment. When the server answers with error "true", the
 * grades, attendance and observer entries and their labels are hidden; the other buttons stay.
 * Each button opens its screen, and both the logout button and the menu item call
 * session.logoutUser. Back presses and destruction depend on session.isRecordLogin: without a
 * remembered login, back closes the screen and a final destroy logs the user out. The progress
 * dialog is kept in a field so onDestroy can close it.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.asus.profesores.R;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.network.MySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpcionesActivity extends AppCompatActivity {

    SessionManager session;
    private ImageButton btn_notas, btn_faltas, btn_observador, btn_logaut;
    private TextView tv_notas, tv_asi, tv_obs;
    /**
     * Read once in onCreate and used by verificarAsignacion to build the request URL and header.
     */
    private String db_name, url, apiKey;
    /**
     * Kept as a field, not a local, so onDestroy can reach it.
     */
    private ProgressDialog pDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opciones);

        getSupportActionBar().hide(); // Ocultar Toolbar principal del celular, que contiene el
                                     // titulo de la aplicacion.

        ImageButton btn_buzon,
                    btn_actividades;
        TextView tv_cole;

        btn_buzon=(ImageButton) findViewById(R.id.btn_buzon);
        btn_actividades=(ImageButton) findViewById(R.id.btn_actividades);
        btn_notas=(ImageButton) findViewById(R.id.btn_notas);
        btn_faltas=(ImageButton) findViewById(R.id.btn_faltas);
        btn_observador=(ImageButton) findViewById(R.id.btn_observador);
        btn_logaut=(ImageButton)findViewById(R.id.btn_logaut);
        tv_cole=(TextView)findViewById(R.id.tv_nomcol);
        tv_notas=(TextView)findViewById(R.id.tv_notas);
        tv_asi=(TextView)findViewById(R.id.tv_asi);
        tv_obs=(TextView)findViewById(R.id.tv_obs);

        session= new SessionManager(getApplicationContext());
        SharedPreferences sp = session.getVariables();

        String nombre_col = sp.getString("nombre_col","Falta el colegio");
        String id_per = sp.getString("id_per","No id_per");
        db_name = sp.getString("db_name","Falta base datos");
        url = sp.getString("url","url");
        apiKey = sp.getString("apiKey","Falta el APIKEY");


        tv_cole.setText(nombre_col);
        // Called after url, db_name and apiKey are set, since the request reads them. All buttons
        // stay visible until a reply arrives, and a failed request leaves them visible.
        verificarAsignacion(id_per);

        /*
       Se crea una instancia de acuerdo al botón seleccionado.
         */
        btn_notas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notas = new Intent(OpcionesActivity.this, MainActivity.class);
                startActivity(notas);
            }
        });

        btn_observador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent observador = new Intent(OpcionesActivity.this, ObservadorActivity.class);
                startActivity(observador);
            }
        });

        btn_faltas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent faltas = new Intent(OpcionesActivity.this, FaltasActivity.class);
                startActivity(faltas);
            }
        });

        btn_buzon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mensajes = new Intent(getApplicationContext(), MensajesActivity.class);
                startActivity(mensajes);
            }
        });

        btn_logaut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity does not call finish() here; any navigation after logout is left to
                // logoutUser.
                session.logoutUser();
                Toast.makeText(getApplicationContext(), "Sesión Cerrada!", Toast.LENGTH_LONG).show();
            }
        });

        btn_actividades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent actividades = new Intent(getApplicationContext(), ActividadesActivity.class);
                startActivity(actividades);
            }
        });


    }

    /*
    Este método permite verificar si el docente tiene o no asignación académica.
    De no contar con asignación, en esta actividad no se mostraran los botones del
    menú.
     */

    private void verificarAsignacion(String id_per) {
        String urlasi = "https://"+url+"/SapredAPI/v1/index.php/responsabilidad/academica/"+id_per+"/"+db_name;

        // The dialog cannot be cancelled and stays until a listener dismisses it. The menu is not
        // usable while the check runs, and onDestroy closes it if the screen goes first.
        pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Consultando asignación...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                urlasi,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // Only the exact string "true" counts as no assignment; any other
                            // value leaves every button visible. The mailbox, activities and
                            // logout buttons are never hidden.
                            if (jsonObject.getString("error").equals("true")){
                                btn_notas.setVisibility(View.GONE);
                                tv_asi.setVisibility(View.GONE);
                                btn_observador.setVisibility(View.GONE);
                                tv_obs.setVisibility(View.GONE);
                                btn_faltas.setVisibility(View.GONE);
                                tv_notas.setVisibility(View.GONE);
                            }

                            pDialog2.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The first matching error type picks the toast; any other type shows no message,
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
                pDialog2.dismiss();
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header value is the session's API key as stored, with no scheme prefix.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", apiKey);
                return headers;
            }
        };
        // Each attempt waits up to 300 seconds and up to 3 retries follow; with the default
        // multiplier of 1 the timeout doubles on each retry, giving 300, 600, 1200 and 2400
        // seconds.
        int socketTimeout = 300000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);
        MySingleton.getInstance(getApplicationContext()).addRequestQueue(jsonRequest);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Same effect as the logout button: the session is closed and this screen stays open.
            case R.id.action_logout:
                session.logoutUser();
                Toast.makeText(getApplicationContext(), "Sesión Cerrada!", Toast.LENGTH_LONG).show();
                return true;
            default:
                // Any other item falls back to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /*
   Cierra la actividad solo si no se mantiene la sesión iniciada.
    */
    @Override
    public void onBackPressed() {
        // When the login is remembered the press is ignored, and super.onBackPressed is never
        // called, so the menu cannot be left with back.
        if(!session.isRecordLogin()) {
            finish();}
    }

    /*
    Cierra la sesión al destruir la actividad si no se mantiene la sesión iniciada.
     */
    @Override
    protected void onDestroy() {
        // onDestroy also runs when the system recreates the activity, for example on rotation by
        // default; the user has not left then, so the session stays.
        if(!session.isRecordLogin() && !isChangingConfigurations()) {
            // The session is closed only when the screen goes away for good and the login is not
            // remembered.
            session.logoutUser();
        }
        // pDialog2 is null only if the screen is destroyed before verificarAsignacion created it.
        if (pDialog2 != null && pDialog2.isShowing()) {
            pDialog2.dismiss();
        }
        // The base class runs last, after the session and the dialog have been handled.
        super.onDestroy();
    }
}
