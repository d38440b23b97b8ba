/*
 * Shows a teacher's scheduled activities one day at a time, loaded once from a remote API and then
 * filtered locally. onCreate reads the session values, wires a calendar and previous/next-day
 * buttons, and starts loadActividades, which enqueues a Volley GET whose response fills
 * actividadlist, bounds the calendar through cargarCalendario and shows today's entries. Every
 * later day change, from the calendar or the buttons, only calls buscarActividades to filter the
 * list already loaded, with no new request. The buttons share the dias offset and date_act, so the
 * arrows step from the last arrow-chosen day rather than from a calendar tap.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CalendarView;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.asus.profesores.R;
import com.example.asus.profesores.adapter.ActividadProfeAdapter;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.model.ActividadProfe;
import com.example.asus.profesores.network.MySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActividadesActivity extends AppCompatActivity {
    private CalendarView calendar;
    private RecyclerView rv_actividades;
    private GridLayoutManager glm_cli;
    /**
     * Dates here are "yyyy-MM-dd" strings so they can be compared with equals against each
     * activity's fec_act; hoy stays fixed at launch while fec_act follows the buttons.
     */
    private String db_name, url, date, apiKey, fec_ini, fec_fin,usuario_id, id_per, hoy, bd, fec_act;
    private ProgressDialog pDialog2;
    private TextView tv_actividades, tv_fec_actual;
    private ImageButton btn_ayer, btn_manana;
    private ActividadProfeAdapter adapter;
    /**
     * actividadlist holds everything the server returned; actividades_dia is rebuilt on each
     * filter and handed to a new adapter.
     */
    private List<ActividadProfe> actividadlist, actividades_dia;
    Date dayer, dmanana, date_act;
    long ahora, milif_ini, milif_fin;
    /**
     * dias is the arrow buttons' day offset from today, kept within -7 to 7; acts is reset by the
     * buttons and raised on a non-empty response but not read.
     */
    int dias = 0; int acts = 0;
    SharedPreferences sp;
    SessionManager session;
    SimpleDateFormat sd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actividades);
        calendar = findViewById(R.id.calendarView);
        rv_actividades = findViewById(R.id.rv_actividades);
        glm_cli = new GridLayoutManager(this, 1);
        rv_actividades.setLayoutManager(glm_cli);
        tv_fec_actual = findViewById(R.id.tv_fec_actual);
        tv_actividades = findViewById(R.id.tv_actividades);
        btn_ayer = findViewById(R.id.btn_ayer);
        btn_manana = findViewById(R.id.btn_manana);
        session = new SessionManager(getApplicationContext());
        sp = session.getVariables();
        // Missing preferences fall back to the "Falta ..." texts, which then end up in the request
        // URL or header as they are.
        apiKey = sp.getString("apiKey", "Falta el APIKEY");
        bd = sp.getString("bd", "Falta bd");
        id_per = sp.getString("id_per", "Falta id_per");
        usuario_id = sp.getString("usuario_id", "Falta usuario_id");
        db_name = sp.getString("db_name", "Falta base datos");
        url = sp.getString("url", "Falta url");
        ahora = System.currentTimeMillis();
        // The same formatter drives hoy, fec_act and the button labels, so all of them match the
        // server's date format.
        sd =  new SimpleDateFormat("yyyy-MM-dd");
        fec_act = sd.format(ahora);
        hoy = sd.format(ahora);
        date_act = new Date(ahora);

        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months are zero-based, so one is added; values are zero-padded to
                // two digits to match "yyyy-MM-dd", e.g. month 2 and day 5 give mes "03" and dia
                // "05".
                String mes = Integer.toString(month+1);
                String dia = Integer.toString(dayOfMonth);
                if(Integer.toString(month+1).length()==1){mes = "0"+(month+1);}
                if(Integer.toString(dayOfMonth).length()==1){dia = "0"+dayOfMonth;}
                date = year+"-"+mes+"-"+dia;
                Toast.makeText(ActividadesActivity.this,"Fecha: "+date,Toast.LENGTH_SHORT).show();
                // Changes neither date_act nor dias, so the arrow buttons keep counting from their
                // own last position.
                buscarActividades(date);
            }
        });

        // Runs after the calendar listener is set; actividadlist is created synchronously inside
        // this call, so a tap before the response arrives filters an empty list and shows a count
        // of 0.
        loadActividades(id_per);

        btn_ayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is allowed while dias is above -7, so from 0 at most seven presses
                // succeed before the toast shows.
                if (dias > -7){
                    acts = 0;
                    dayer = sumarRestarDiasFecha(date_act, -1);
                    String sayer = sd.format(dayer);
                    fec_act = sayer;
                    //HOY Style text
                    if(fec_act.equals(hoy)){
                        tv_fec_actual.setText("HOY");
                        tv_fec_actual.setTextColor(getResources().getColor(R.color.colorAccent));
                        tv_fec_actual.setTypeface(null, Typeface.BOLD);
                    }else {
                        tv_fec_actual.setText(fec_act);
                        tv_fec_actual.setTextColor(getResources().getColor(R.color.icon_tint_normal));
                        tv_fec_actual.setTypeface(null, Typeface.NORMAL);
                    }
                    // Clearing the adapter first means nothing stale is displayed if the filter
                    // below finds nothing.
                    rv_actividades.setAdapter(null);
                    buscarActividades(fec_act);
                    // date_act and dias are updated only after the filter, and only on this
                    // branch, so a refused press leaves the position unchanged.
                    date_act = dayer;
                    dias--;
                } else {
                    Toast.makeText(ActividadesActivity.this, "Solo hay informaci\u00f3n disponible de 7 dias", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_manana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the back button: forward is allowed while dias is below 7, so from 0
                // at most seven presses, and from -7 fourteen.
                if (dias < 7){
                    acts = 0;
                    dmanana = sumarRestarDiasFecha(date_act, 1);
                    String smanana = sd.format(dmanana);
                    fec_act = smanana;
                    //HOY Style text
                    if(fec_act.equals(hoy)){
                        tv_fec_actual.setText("HOY");
                        tv_fec_actual.setTextColor(getResources().getColor(R.color.colorAccent));
                        tv_fec_actual.setTypeface(null, Typeface.BOLD);
                    }else {
                        tv_fec_actual.setText(fec_act);
                        tv_fec_actual.setTextColor(getResources().getColor(R.color.icon_tint_normal));
                        tv_fec_actual.setTypeface(null, Typeface.NORMAL);
                    }
                    rv_actividades.setAdapter(null);
                    buscarActividades(fec_act);
                    date_act = dmanana;
                    dias++;
                } else {
                    Toast.makeText(ActividadesActivity.this, "Solo hay informaci\u00f3n disponible de 7 dias", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Linear scan of actividadlist keeping entries whose fec_act equals the given string exactly;
     * the count goes into the header and the matches into a fresh adapter.
     */
    private void buscarActividades(String fec_act) {
        actividades_dia = new ArrayList<>();
        int cont = 0;
        for (ActividadProfe act : actividadlist){
            if (act.getFec_act().equals(fec_act)){
                actividades_dia.add(act);
                cont++;
            }
        }
        tv_actividades.setText("Actividades ("+cont+")");
        adapter = new ActividadProfeAdapter(ActividadesActivity.this, actividades_dia);
        rv_actividades.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a fresh list and shows a progress dialog that each response path, success, JSON
     * failure or Volley error, dismisses.
     */
    private void loadActividades(String id_per){
        actividadlist = new ArrayList<>();
        rv_actividades.setAdapter(null);
        pDialog2 = new ProgressDialog(ActividadesActivity.this);
        pDialog2.setMessage("Cargando actividades...");
        pDialog2.show();
        AsyncTask<String, String, String> acttask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // doInBackground only builds and enqueues the request and returns at once; the
                // work happens in the listeners below.
                String urlPedidos = "https://"+ url +"/SapredAPI/v1/index.php/actividades/profesor/"+id_per+"/"+db_name;
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, urlPedidos,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    String error = jsonObject.getString("error");
                                    // The API reports failure in the body: an "error" field equal
                                    // to "true" shows the server's message and adds nothing.
                                    if("true".equals(error)) {
                                        Toast.makeText(ActividadesActivity.this, "Error: "+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // fec_ini and fec_fin are the range that cargarCalendario
                                        // applies to the calendar; any missing key throws
                                        // JSONException, caught below.
                                        fec_ini = jsonObject.getString("fec_ini");
                                        fec_fin = jsonObject.getString("fec_fin");
                                        JSONArray actividades = response.getJSONArray("actividades");
                                        // An empty array only shows a toast, so the calendar stays
                                        // unbounded and the list stays empty.
                                        if (actividades.length() > 0) {
                                            acts++;
                                            for(int i = 0; i < actividades.length(); i++) {
                                                JSONObject a = actividades.getJSONObject(i);
                                                ActividadProfe actividad = new ActividadProfe(
                                                        a.getString("fec_act"),
                                                        a.getString("hor_act"),
                                                        a.getString("des_tact"),
                                                        a.getString("cod_mat"),
                                                        a.getString("des_mat"),
                                                        a.getString("des_cur"),
                                                        a.getString("cod_cur")
                                                );
                                                actividadlist.add(actividad);

                                            }
                                            //CARGAR CALENDARIO
                                            cargarCalendario();

                                            // The first display is always today's date, whatever
                                            // range was returned.
                                            buscarActividades(hoy);
                                        } else {
                                            Toast.makeText(ActividadesActivity.this, "No hay actividades programadas", Toast.LENGTH_SHORT).show();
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
                        // Only the listed error types get a message; the dialog is dismissed in
                        // every case.
                        if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "No hay acceso a internet, revisa tu conexi\u00f3n!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Error de servidor actividades", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Acceso denegado, API KEY incorrecto", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "NoConnectionError", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Tiempo de conexi\u00f3n agotado", Toast.LENGTH_SHORT).show();
                        }
                        pDialog2.dismiss();
                    }
                }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String,String> headers = new HashMap<String,String>();
                        // The API key is sent as the whole Authorization header value, with no
                        // scheme prefix.
                        headers.put("Authorization",apiKey);
                        return headers;
                    }
                };
                // 5*10000 gives a 50000 ms initial timeout with up to 3 retries at the default
                // backoff multiplier.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5*10000,3,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(ActividadesActivity.this).addRequestQueue(jsonRequest);
                return "";
            }
        };
        acttask.execute();
    }

    /**
     * Parses the server range into epoch milliseconds for the calendar; on ParseException the
     * fields keep their previous values, 0 at first, and are still applied.
     */
    private void cargarCalendario() {
        SimpleDateFormat  f = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date di = f.parse(fec_ini);
            milif_ini = di.getTime();
            Date df = f.parse(fec_fin);
            milif_fin = df.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setMaxDate(milif_fin);
        calendar.setMinDate(milif_ini);
    }

    /**
     * Calendar.add on DAY_OF_YEAR rolls over month and year boundaries, so -1 on the first of a
     * month gives the previous month's last day.
     */
    public Date sumarRestarDiasFecha(Date fecha, int dias){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha); // Configuramos la fecha que se recibe
        calendar.add(Calendar.DAY_OF_YEAR, dias);  // numero de d\u00edas a sumar o restar
        return calendar.getTime(); // Devuelve el objeto Date con los nuevos dias sumados o restados
    }

}
