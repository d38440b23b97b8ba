package com.example.asus.profesores.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.android.volley.toolbox.StringRequest;
import com.example.asus.profesores.R;
import com.example.asus.profesores.adapter.CustomSpinnerAdapter;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.TipoObservacion;
import com.example.asus.profesores.network.MySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for recording a new observation about a student. It loads the observation types from the
 * web service, splits them into positive and "por mejorar" lists, and posts the new observation
 * with the date picked in the dialog.
 */
public class ObsNuevaActivity extends AppCompatActivity {

    private Spinner sp_tipo;
    private RadioButton rb_positiva, rb_pormejorar;
    private RadioGroup rg_tipo;
    private EditText et_obs, et_fecha;
    private Button btn_guardaobs;
    private ImageButton btn_fec;

    //Instancia EstudianteN para recibir en estuenv
    private EstudianteN estuenv;

// Datos recibidos desde la activity anterior //
    private String id_alu, cod_cur, cod_mat, id_per, id_peri, fec_ini_peri;

// Los datos de obtenidos a traves de SharedPreferences y los cargados desde en los datos precargados desde el servicio Web
    private String apiKey, usuario_id, db_name, bd, url, cla_obe ="p", cod_toe, des_toe;

    //Array List para guardar y mostrar los objetos TipoObservacion
    private List<TipoObservacion> tipo_mejlist;
    private List<TipoObservacion> tipo_poslist;

    //Adaptado para el Spinner
    private CustomSpinnerAdapter customAdapter;

    //objeto del tipo LayoutInflater para poder usar los layout custom spinner en los adapter
    private LayoutInflater inflater;


    //Elementos para el datepicker
    private static final int TIPO_DIALOGO = 0;
    private DatePickerDialog.OnDateSetListener selectorFec;
    private  int anio;
    private  int mes;
    private  int dia;
    long milisegundos;

    //SharedPreferences
    SharedPreferences sp;
    SessionManager session;

    /**
     * Order matters here. Views are bound before mostrarFecha writes into et_fecha, and url,
     * db_name and apiKey are read from preferences before loadTipos builds its request from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obs_nueva);


        sp_tipo = (Spinner)findViewById(R.id.sp_tipobs);
        rb_positiva = (RadioButton) findViewById(R.id.rb_posi);
        rb_pormejorar = (RadioButton) findViewById(R.id.rb_mejorar);
        rg_tipo = (RadioGroup) findViewById(R.id.rg_tipo);
        et_obs = (EditText) findViewById(R.id.et_obs);
        btn_guardaobs = (Button) findViewById(R.id.btn_guardar_obs);
        btn_fec = (ImageButton) findViewById(R.id.btn_fec);
        et_fecha = (EditText) findViewById(R.id.et_fecha);

        //Instanciamos el arraylist tipo_list y agregamos el objeto TipoObservacion inicial vacio
        tipo_poslist = new ArrayList<TipoObservacion>();
        // The placeholder sits at index 0 of each list. The spinner listener ignores position 0,
        // so the "-1" code is never copied into cod_toe.
        tipo_poslist.add(new TipoObservacion("-1","Vacio","n","x","x"));

        tipo_mejlist = new ArrayList<TipoObservacion>();
        tipo_mejlist.add(new TipoObservacion("-1","Vacio","n","x","x"));

        //Instancia del objeto inflater para poder usar los layout custom spinner en el adapter
        inflater = LayoutInflater.from(getApplicationContext());

        //Verificar desde la activity/view anterior si se enviaron datos
        if(getIntent().getExtras()!=null)
        {
            //Recicibir el Objeto
            estuenv = getIntent().getExtras().getParcelable("estuenv");
            id_alu = getIntent().getExtras().getString("id_alu");
            cod_cur = getIntent().getExtras().getString("cod_cur");
            cod_mat = getIntent().getExtras().getString("cod_mat");
            id_per = getIntent().getExtras().getString("id_per");
            id_peri = getIntent().getExtras().getString("id_peri");
            fec_ini_peri = getIntent().getExtras().getString("fec_ini_peri");
        }else{
            Toast.makeText(this, "No se enviaron datos de estudiante", Toast.LENGTH_LONG).show();
        }

        //Scar el shared preferences de la session
        session = new SessionManager(getApplicationContext());

        //Setear variables globales desde el SharedPreferences
        sp = session.getVariables();

        //Sacar las variables del SharedPreferences y colocarlas en sus respectivos lugares
        apiKey = sp.getString("apiKey","Falta el APIKEY");
        bd = sp.getString("bd","Falta bd");
        // This replaces the id_per received in the intent, so the value sent with the observation
        // is the one stored in preferences.
        id_per = sp.getString("id_per","Falta id_per");
        usuario_id = sp.getString("usuario_id","Falta usuario_id");
        db_name = sp.getString("db_name","Falta base datos");
        url = sp.getString("url","Falta url");

        //Crear un objeto tipo Calendar y tomar los valores del añ, mes y dia
        final Calendar c = Calendar.getInstance();
        anio = c.get(Calendar.YEAR);
        mes = c.get(Calendar.MONTH);
        dia = c.get(Calendar.DAY_OF_MONTH);

        //Mostrar la fecha actual en el textview
        mostrarFecha();

        //Headlistener para el selector de fecha
        selectorFec = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                //Cuando se ejecute el datepickerdialog se actualizara la fecha
                anio = year;
                mes = month;
                dia = dayOfMonth;

                //Se actualiza la fecha en el EditText
                mostrarFecha();
            }
        };

        //Conversion de la fecha Inicial recibida a milisegundos para trabajar con el datepicker
        // The period start is parsed at local midnight, so the first day of the period itself
        // stays selectable. On ParseException, or with no date received, milisegundos keeps 0, and
        // the picker's minimum becomes the start of the epoch.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = f.parse(fec_ini_peri);
            milisegundos = d.getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        //load tipos observacion
        loadTipos();

        //listener para el spinner
        sp_tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spn, View v, int posicion, long id) {
                // When the placeholder is chosen, also on a list that holds only the placeholder,
                // cod_toe is cleared; with no type picked checkParams sends cod_toe as "".
                if (sp_tipo.getSelectedItemPosition() != 0)
                {
                    cod_toe = String.valueOf(((TipoObservacion) sp_tipo.getSelectedItem()).getCod_toe());
                    des_toe = String.valueOf(((TipoObservacion) sp_tipo.getSelectedItem()).getDes_toe());
                }
                else
                {
                    cod_toe = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> spn) {
            }
        });

        rb_positiva.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                loadDatos();
            }
        });

        rb_pormejorar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                loadDatos();
            }
        });

        //Listener al boton de fecha
        btn_fec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Managed dialogs are created once by onCreateDialog and then reused, so the max
                // date, min date and initial date are fixed the first time the dialog opens.
                showDialog(TIPO_DIALOGO);
            }
        });

        //Onclick Listener al boton de guardar observacion
        btn_guardaobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the date and the text are required here. The observation type is not
                // checked before sending.
                if(et_fecha.length()>0 && et_obs.length()>0)
                {
                    //Se ejecuta el metodo guardarObservacion con los datos del formulario
                    guardarObservacion(cod_toe, et_obs.getText().toString(), et_fecha.getText().toString(), id_alu, cod_cur, cod_mat, id_peri, cla_obe, id_per);
                }else{
                    Toast.makeText(ObsNuevaActivity.this,"La observacion no puede estar vacia", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //Metodo para guardar observacion
    private void guardarObservacion(final String cod_toe, final String des_obe, final String fec_ing_obe, final String id_alu, final String cod_cur, final String cod_mat, final String id_peri, final String cla_obe, final String id_per ) {
        //Mensaje a mostrar mientras carga
        final ProgressDialog pDialog = new ProgressDialog(this);
        // Colocamos el mensaje que se va a mostrar cuando se presente la barra de progreso.
        pDialog.setMessage("Registrando observacion...");
        // Mostramos la barra de progreso.
        pDialog.show();

        // The url preference holds only the host. The scheme and API path are added here.
        String urlobs = "https://" + url + "/SapredAPI/v1/index.php/registrar/observacion/estudiante";
        Toast.makeText(getApplicationContext(), urlobs,
                Toast.LENGTH_SHORT).show();

        //Request tipo volley que recibira la informacion.
        StringRequest jsonRequest = new StringRequest(Request.Method.POST,urlobs,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response)
                    {
                        try{
                            pDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            // The service reports failure as "error" equal to "true". getString
                            // turns a JSON boolean into that same text, so both forms match.
                            if (jsonObject.getString("error").equals("true")) {
                                Toast.makeText(ObsNuevaActivity.this, "Error: " + jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(ObsNuevaActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                                //Enviamos al usuario a la ventana donde puede ver las observaciones
                                Intent obsdet = new Intent(ObsNuevaActivity.this,ObservadorDetalleActivity.class);
                                // The activity returns to the detail screen with the same student
                                // parcel, now under the key "estudiante". finish() keeps this form
                                // out of the back stack, so back does not reopen a saved form.
                                obsdet.putExtra("estudiante",estuenv);
                                startActivity(obsdet);
                                finish();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        //Manejo de errores
                        if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "No hay acceso a internet, revisa tu conexión!",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Error de servidor",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Acceso denegado, API KEY invalido",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Parsing error! Please try again after some time!!",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "NoConnectionError",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(),
                                    "Termino el tiempo de ejecucion, revisa tu conexion",
                                    Toast.LENGTH_SHORT).show();
                        }
                        //Ocultar la barra de progreso.
                        pDialog.dismiss();
                    }
                })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                // The key is sent as the raw header value, with no scheme prefix.
                headers.put("Authorization", apiKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("cod_toe", cod_toe);
                parameters.put("des_obe", des_obe);
                parameters.put("fec_ing_obe", fec_ing_obe);
                parameters.put("id_alu", id_alu);
                parameters.put("cod_cur", cod_cur);
                parameters.put("cod_mat", cod_mat);
                parameters.put("id_peri", id_peri);
                parameters.put("cla_obe", cla_obe);
                parameters.put("id_per", id_per);
                parameters.put("db_name", db_name);

                // StringRequest sends these values as a form-encoded POST body.
                return checkParams(parameters);
            }

            // Reemplaza los valores nulos por cadenas vacias
            private Map<String, String> checkParams(Map<String, String> map) {
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
                    if(pairs.getValue()==null){
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }

        };

        //Colocamos el tiempo de espera para enviar el token as u API.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 300000 ,
                0,
                1.0f));

        //Agregar la petición a la cola de peticiones del singleton.
        MySingleton.getInstance(this).addRequestQueue(jsonRequest);
    }

    // load data tipo observacion
    private void loadDatos() {
        // The checked radio button decides which list feeds the spinner and sets cla_obe: "n" for
        // "por mejorar", "p" for positive. Replacing the adapter resets the spinner, but cod_toe
        // still holds any type picked from the other list.
        if(rb_pormejorar.isChecked()){
            if(tipo_mejlist.size() > 1)
            {
                cla_obe = "n";
                CustomSpinnerAdapter<TipoObservacion> customAdapterObs = new CustomSpinnerAdapter<TipoObservacion>(getApplicationContext(),R.layout.custom_spinner_items,inflater,tipo_mejlist,"Observacion:","Id","Descripción");
                sp_tipo.setAdapter(customAdapterObs);
                sp_tipo.setSelection(1);
            }
            else
            {
                cla_obe = "n";
                Toast.makeText(this, "No hay Datos Disponibles.", Toast.LENGTH_SHORT).show();
                CustomSpinnerAdapter<TipoObservacion> customAdapterObs = new CustomSpinnerAdapter<TipoObservacion>(getApplicationContext(),R.layout.custom_spinner_items,inflater,tipo_mejlist,"Observacion:","Id","Descripción");
                sp_tipo.setAdapter(customAdapterObs);
                // Index 0 is the placeholder, so no type is selected until the user picks one.
                sp_tipo.setSelection(0);
            }
        }else if(rb_positiva.isChecked()){
            if(tipo_poslist.size() > 1)
            {
                cla_obe = "p";
                CustomSpinnerAdapter<TipoObservacion> customAdapterObs = new CustomSpinnerAdapter<TipoObservacion>(getApplicationContext(),R.layout.custom_spinner_items,inflater,tipo_poslist,"Observacion:","Id","Descripción");
                sp_tipo.setAdapter(customAdapterObs);
                sp_tipo.setSelection(1);
            }
            else
            {
                cla_obe = "p";
                Toast.makeText(this, "No hay Datos Disponibles.", Toast.LENGTH_SHORT).show();
                CustomSpinnerAdapter<TipoObservacion> customAdapterObs = new CustomSpinnerAdapter<TipoObservacion>(getApplicationContext(),R.layout.custom_spinner_items,inflater,tipo_poslist,"Observacion:","Id","Descripción");
                sp_tipo.setAdapter(customAdapterObs);
                sp_tipo.setSelection(0);
            }
        }
    }

    // Metodo cargar Tipos
    private void loadTipos() {
        //Mensaje a mostrar mientras carga
        final ProgressDialog pDialog = new ProgressDialog(this);
        // Colocamos el mensaje que se va a mostrar cuando se presente la barra de progreso.
        pDialog.setMessage("Consultando tipos de observaciones...");
        // Establecer como cancelable.
        pDialog.setCancelable(false);
        // Mostramos la barra de progreso.
        pDialog.show();

        //Url del web service
        String urlTipos = "https://" + url + "/SapredAPI/v1/index.php/tipo/observacion/estudiante/" + db_name;

        //Request tipo volley que recibira la informacion.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,urlTipos,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response){
                        //Procesar la respuesta JSON
                        try{
                            // The response is copied into a new object before the "error" flag is
                            // read. The "tipos" array is read from the original response.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if(jsonObject.getString("error").equals("true")) {
                                // Mostramos el mensaje de error.
                                Toast.makeText(ObsNuevaActivity.this, ""+jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                            }else{
                                JSONArray tipos = response.getJSONArray("tipos");
                                // An empty "tipos" array leaves only the placeholders. If a radio
                                // button is clicked before this response arrives, the spinner
                                // shows the placeholder alone.
                                if(tipos.length()>0){
                                    for(int i=0; i<tipos.length(); i++)
                                    {
                                        JSONObject jsonObject1 = tipos.getJSONObject(i);
                                        TipoObservacion tipobs = new TipoObservacion(jsonObject1.getString("cod_toe"), jsonObject1.getString("des_toe"), jsonObject1.getString("boletin"), jsonObject1.getString("faltas"), jsonObject1.getString("categoria") );

                                        // A type whose "faltas" is "n" goes to the positive list.
                                        // Any other value, including an unexpected one, goes to
                                        // the "por mejorar" list.
                                        if(tipobs.getFaltas().equals("n"))
                                        {
                                            //Agregamos la observacion positiva
                                            tipo_poslist.add(tipobs);
                                        }
                                        else{
                                            //Agregamos la observacion negativa
                                            tipo_mejlist.add(tipobs);
                                        }
                                    }

                                    //Si la lista de tipos positivos tiene tipos ademas del "Vacio" del inicio
                                    if(tipo_poslist.size() > 1){
                                        customAdapter = new CustomSpinnerAdapter<TipoObservacion>(getApplicationContext(),R.layout.custom_spinner_items,inflater,tipo_poslist,"Observacion:","Id","Descripción");
                                        sp_tipo.setAdapter(customAdapter);
                                        sp_tipo.setSelection(1);
                                    }

                                }
                            }
                            //Cerramos la barra de progreso.
                            pDialog.dismiss();
                        }catch (JSONException e){
                            e.printStackTrace();
                            pDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        //Manejo de errores
                        if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),"No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Error de servidor", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),"Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),"Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),"NoConnectionError", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(),"El tiempo de conexion termino! revisa tu conexion.", Toast.LENGTH_SHORT).show();
                        }
                        //Ocultar la barra de progreso.
                        pDialog.dismiss();
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", apiKey);
                return headers;
            }
        };
        //Colocamos el tiempo de espera para enviar el token as u API.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Agregar la petición a la cola de peticiones del singleton.
        MySingleton.getInstance(this).addRequestQueue(jsonRequest);
    }

    // Ventana para escribir la fecha
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id){
            case TIPO_DIALOGO:
                // The dialog opens on the date currently shown in et_fecha.
                DatePickerDialog dialogoFecha = new DatePickerDialog(this,selectorFec, anio, mes,dia);
                //Fecha no mayor a la fecha actual
                dialogoFecha.getDatePicker().setMaxDate(System.currentTimeMillis());
                //Fecha no menor al inicio del periodo actual
                dialogoFecha.getDatePicker().setMinDate(milisegundos);
                return dialogoFecha;
        }
        // No dialog is created for ids other than TIPO_DIALOGO.
        return null;
    }

    //Adaptar la fecha para que se muestre en TextView
    public void mostrarFecha(){
        // Calendar and DatePicker months start at 0, hence the +1. The parts are not zero-padded,
        // so month index 2 and day 5 produce "-3-5" after the year.
        et_fecha.setText(anio + "-" + (mes + 1)+ "-" + dia);
    }

    @Override
    public void onBackPressed() {
        // Back leads to the detail screen for the same student rather than to whatever screen came
        // before.
        Intent obsdet = new Intent(ObsNuevaActivity.this,ObservadorDetalleActivity.class);
        obsdet.putExtra("estudiante",estuenv);
        startActivity(obsdet);
        finish();

    }
}
