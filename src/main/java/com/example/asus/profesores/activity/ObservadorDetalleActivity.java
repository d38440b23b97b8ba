/*
 * Shows the observations recorded for one student in one course and subject. onCreate reads the
 * student from the launching intent's "estudiante" parcelable and the session values from
 * SessionManager's preferences, then calls loadObservaciones. That method builds a GET URL from
 * the host, student id, course, subject and database name, and queues a Volley request whose
 * Authorization header holds the API key. The response listener fills the section and subject
 * labels and binds the parsed ObsEstudiante rows to the RecyclerView. The button passes the same
 * student and session values to ObsNuevaActivity and closes this screen.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.asus.profesores.R;
import com.example.asus.profesores.adapter.ObsAdapter;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.ObsEstudiante;
import com.example.asus.profesores.network.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObservadorDetalleActivity extends AppCompatActivity {
    /**
     * Session values are read once in onCreate and then reused by loadObservaciones and the
     * new-observation button.
     */
    private String apiKey, bd, id_per, usuario_id, db_name, url, cod_cur, cod_mat, id_peri, fec_ini_peri;
    private EstudianteN estu;
    SharedPreferences sp;
    private String nom_est;
    private String id_alu;
    private TextView tv_est, tv_sec, tv_asig;
    private ObsAdapter obsAdapter;
    private ArrayList<ObsEstudiante> obsList;
    private Button btn_obs;
    private RecyclerView rv_obs;
    private GridLayoutManager glm_obs;
    SessionManager session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observador_detalle);

        btn_obs =(Button)findViewById(R.id.btn_obs);
        tv_est=(TextView)findViewById(R.id.tv_est);
        tv_sec=(TextView)findViewById(R.id.tv_sec);
        tv_asig=(TextView)findViewById(R.id.tv_asig);
        rv_obs=(RecyclerView)findViewById(R.id.rv_obs);
        // A span count of 1 lays the observations out as a single column.
        glm_obs=new GridLayoutManager(this,1);
        rv_obs.setLayoutManager(glm_obs);

        if (getIntent().getExtras() != null) {
            // The key "estudiante" must match the one the caller used; if the intent has no
            // extras, only a toast is shown and estu and id_alu stay null.
            estu = getIntent().getExtras().getParcelable("estudiante");
            nom_est= estu.getNombre();
            id_alu= estu.getId_alu();
            tv_est.setText("Estudiante: "+nom_est);
        }else{
            Toast.makeText(this,"No se enviaron datos de estudiante",Toast.LENGTH_LONG).show();
        }


        session = new SessionManager(getApplicationContext());
        sp= session.getVariables();

        // A missing key yields the fallback text, and that text is used as is, for example inside
        // the request URL or the Authorization header.
        apiKey = sp.getString("apiKey","Falta el APIKEY");
        bd = sp.getString("bd","Falta bd");
        id_per = sp.getString("id_per","Falta id_per");
        usuario_id = sp.getString("usuario_id","Falta usuario_id");
        db_name = sp.getString("db_name","Falta base datos");
        url = sp.getString("url","Falta url");
        cod_cur = sp.getString("cod_cur","No cod_cur");
        cod_mat = sp.getString("cod_mat","No cod_mat");
        id_peri = sp.getString("id_peri","No id_peri");
        fec_ini_peri = sp.getString("fec_ini_peri","No fec periodo");

        // This must come after the session values are read, because the URL and the header are
        // built from url, db_name and apiKey.
        loadObservaciones(id_alu, cod_cur, cod_mat);

        btn_obs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the student and the session values that this screen loaded.
                Intent nuevaobs = new Intent(ObservadorDetalleActivity.this, ObsNuevaActivity.class);
                nuevaobs.putExtra("estuenv",estu);
                nuevaobs.putExtra("id_alu",id_alu);
                nuevaobs.putExtra("cod_cur",cod_cur);
                nuevaobs.putExtra("cod_mat",cod_mat);
                nuevaobs.putExtra("id_per",id_per);
                nuevaobs.putExtra("id_peri",id_peri);
                nuevaobs.putExtra("fec_ini_peri",fec_ini_peri);
                startActivity(nuevaobs);
                // finish() takes this screen off the back stack once the new screen starts.
                finish();
            }
        });
    }

    private void loadObservaciones(final String id_alu, final String cod_cur, final String cod_mat) {
        // A fresh list and a null adapter clear any earlier results; the list is filled only in
        // the response listener.
        obsList = new ArrayList<>();
        rv_obs.setAdapter(null);

        // The dialog cannot be cancelled, so it stays until one of the two listeners dismisses it,
        // including after a JSONException.
        final ProgressDialog pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Consultando observaciones...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        // doInBackground only builds and queues the Volley request, which then runs on Volley's
        // queue; the empty string it returns is never read.
        AsyncTask<String, String, String> obstask = new AsyncTask<String, String, String>() {
            String url3= "https://"+url+"/SapredAPI/v1/index.php/observador/registradas/"+id_alu+"/"+cod_cur+"/"+cod_mat+"/"+db_name;
            @Override
            protected String doInBackground(String... params) {
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                        url3,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    // The server marks failure with an "error" field whose string
                                    // value is "true"; then only its message is shown and the
                                    // labels and list stay unchanged. A missing "error" key throws
                                    // JSONException and lands in the catch.
                                    if (jsonObject.getString("error").equals("true")){
                                        Toast.makeText(ObservadorDetalleActivity.this,""+jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                                    }else{
                                        JSONArray obss=response.getJSONArray("observaciones");

                                        tv_sec.setText("Seccion: "+response.getString("curso"));
                                        tv_asig.setText("Asignatura: "+response.getString("materia"));

                                        // The adapter is attached only when at least one
                                        // observation came back; with an empty array the null
                                        // adapter from the start stays, and nothing is listed.
                                        if(obss.length() > 0){
                                            for (int i = 0; i < obss.length(); i++) {
                                                JSONObject obs = obss.getJSONObject(i);
                                                // All fifteen keys must be present; a missing one
                                                // throws JSONException and leaves the loop, so rows
                                                // added before it stay in obsList but no adapter is
                                                // attached.
                                                ObsEstudiante obse = new ObsEstudiante(obs.getString("id_alu"),obs.getString("noti_obe"),obs.getString("id_obe"),obs.getString("des_cor_obe"),obs.getString("des_obe"),obs.getString("id_peri"),obs.getString("fec_ini_obe"),obs.getString("id_per"),obs.getString("des_toe"),obs.getString("des_per"),obs.getString("fec_ing_obe"),obs.getString("cod_mat"),obs.getString("des_mat_cor"),obs.getString("ape_per"),obs.getString("nom_per"));
                                                obsList.add(obse);
                                            }
                                            obsAdapter = new ObsAdapter(ObservadorDetalleActivity.this, obsList);
                                            rv_obs.setAdapter(obsAdapter);
                                            obsAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    pDialog2.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    pDialog2.dismiss();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The first matching error type picks the toast; any other type shows no
                        // message, but the dialog is still dismissed below.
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
                        // The header value is the session's API key as stored, with no scheme
                        // prefix.
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", apiKey);
                        return headers;
                    }
                };
                // Each attempt waits up to 50 seconds and up to 3 retries follow; with
                // DefaultRetryPolicy and its default multiplier of 1 the timeout doubles on each
                // retry, giving 50, 100, 200 and 400 seconds.
                int socketTimeout = 50000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonRequest.setRetryPolicy(policy);
                MySingleton.getInstance(ObservadorDetalleActivity.this).addRequestQueue(jsonRequest);
                return "";
            }
        };
        obstask.execute();
    }
}
