/*
 * Builds a message-composing screen where the user picks recipients and posts one message to every
 * selected one. On creation it reads the session values, and one GET fills the grade spinner and a
 * staff list. Picking a grade loads its sections, and picking a section loads students and
 * guardians into the shared recipient list shown in the RecyclerView. The institution radio button
 * swaps in the staff list instead, and the select-all and deselect buttons set every entry's
 * selection flag. The send menu action validates the inputs, packs the selected entries into
 * strings and posts them as a form; on success it opens the messages screen and closes this one.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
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
import com.android.volley.toolbox.StringRequest;
import com.example.asus.profesores.R;
import com.example.asus.profesores.adapter.CustomSpinnerAdapter;
import com.example.asus.profesores.adapter.DestinatarioAdapter;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.model.Destinatario;
import com.example.asus.profesores.model.Grado;
import com.example.asus.profesores.model.Seccion;
import com.example.asus.profesores.network.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields because the anonymous listeners and Volley callbacks read and
 * replace it long after onCreate has returned.
 */
public class RedactarMessageActivity extends AppCompatActivity {

    /**
     * In both spinners position 0 always holds a placeholder item with id "-1", and the selection
     * listeners ignore that position.
     */
    private Spinner sp_grado,sp_seccion;
    private RadioButton rb_grado,rb_insti;
    private EditText et_asunto,et_mensaje;
    private RecyclerView rv_listadest;
    /**
     * customAdapter backs the grade spinner and secAdapter the section spinner; each is created
     * only when its server response brings at least one row.
     */
    private CustomSpinnerAdapter customAdapter,secAdapter;
    private TextView tv_destinatarios;

    /**
     * A new DestinatarioAdapter is built each time the recipient list is replaced or
     * bulk-selected, instead of the existing one being notified.
     */
    private DestinatarioAdapter dAdapter;
    /**
     * inflater is passed to the grade spinner adapter and sinflater to the section spinner
     * adapter; both come from the application context.
     */
    private LayoutInflater inflater,sinflater;

    /**
     * gradoList is seeded once and then only appended to, while seccionList is replaced by a new
     * list on each successful section load.
     */
    private List<Grado> gradoList;
    private List<Seccion> seccionList;
    /**
     * destinatarioList is both the list on screen and the list the send action reads. funlist
     * keeps the staff entries from loadDatos. estlist and padreslist hold the last section's
     * students and guardians before they are merged into destinatarioList.
     */
    private List<Destinatario> destinatarioList,funlist,padreslist,estlist;
    /**
     * cod_gra/des_gra and cod_cur/des_cur come from spinner selections, apiKey through url from
     * the session, and id_rem is chosen at send time from bd.
     */
    private String cod_gra,cod_cur,des_gra,des_cur,apiKey,bd,id_per,usuario_id,db_name,id_rem;
    private String url;
    /**
     * destinatarios is sized to the whole recipient list at send time, but only its first j slots
     * are filled, one per selected entry.
     */
    private String[] destinatarios;
    private int j;

    SessionManager session;
    SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redactar_message);

        sp_grado = (Spinner) findViewById(R.id.sp_grado);
        sp_seccion = (Spinner) findViewById(R.id.sp_seccion);

        rb_grado= (RadioButton) findViewById(R.id.rb_grado);
        rb_insti = (RadioButton) findViewById(R.id.rb_insti);

        rv_listadest = (RecyclerView) findViewById(R.id.rv_listaper);

        et_asunto = (EditText) findViewById(R.id.et_asunto);
        et_mensaje = (EditText) findViewById(R.id.et_mensaje);

        final Button btnselect =  (Button) findViewById(R.id.btn_selectall);
        final Button btndeselect =  (Button) findViewById(R.id.btn_deselect);

        tv_destinatarios = (TextView) findViewById(R.id.tv_destinatarios);

        // Session values are read once. When a key is absent, its default text (for example "Falta
        // url") becomes the value and flows unchanged into URLs and headers.
        session = new SessionManager(getApplicationContext());
        sp=session.getVariables();
        apiKey = sp.getString("apiKey","Falta el APIKEY");
        bd=sp.getString("bd","Falta bd");
        id_per=sp.getString("id_per","Falta id_per");
        usuario_id = sp.getString("usuario_id","Falta usuario_id");
        db_name=sp.getString("db_name","Falta base datos");
        url = sp.getString("url","Falta url");

        // Both lists get their placeholder before any adapter exists, so position 0 is the prompt
        // row. loadDatos later appends the server grades after it.
        gradoList = new ArrayList<>();
        gradoList.add(new Grado("-1","Grado","-10"));
        seccionList = new ArrayList<>();
        seccionList.add(new Seccion("-1","Seccion"));
        //LayoutInflater para el spinner
        sinflater = LayoutInflater.from(getApplicationContext());
        //IniliaLizeValues
        destinatarioList = new ArrayList<>();
        funlist = new ArrayList<>();
        padreslist = new ArrayList<>();
        estlist = new ArrayList<>();

        inflater = LayoutInflater.from(getApplicationContext());

        // A GridLayoutManager with a span count of 1 lays the recipients out as a single vertical
        // column.
        GridLayoutManager glm_cli = new GridLayoutManager(this,1);
        rv_listadest.setLayoutManager(glm_cli);

        // The first request is only queued here. Its response comes later through a callback, so
        // the listeners attached below are already in place when the grade spinner gets its
        // adapter.
        loadDatos(id_per,usuario_id);

        // Spinner fires onItemSelected when an adapter is installed and position 0 becomes
        // selected, so the position check keeps the placeholder from starting a load. Example:
        // choosing the row at position 2 reads that Grado's id and label and requests its
        // sections.
        sp_grado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spn, View v, int posicion, long id) {
                if(sp_grado.getSelectedItemPosition()!=0){
                    cod_gra = String.valueOf(((Grado) sp_grado.getSelectedItem()).getId());
                    des_gra = String.valueOf(((Grado) sp_grado.getSelectedItem()).getLabel());
                    loadSeccion(cod_gra,id_per);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> spn) {
            }
        });

        // Choosing a real section replaces the whole recipient list with that section's students
        // and guardians. Position 0, the placeholder selected after each section adapter is set,
        // triggers nothing.
        sp_seccion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spn, View v, int posicion, long id) {
                if(sp_seccion.getSelectedItemPosition()!=0){
                    cod_cur = String.valueOf(((Seccion) sp_seccion.getSelectedItem()).getId_sec());
                    des_cur = String.valueOf(((Seccion) sp_seccion.getSelectedItem()).getDes_sec());
                    loadEstudiantes(cod_cur);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> spn) {
            }
        });

        // This only shows the spinners again. The recipient list keeps whatever it last held, for
        // example the staff list, until a section is selected.
        rb_grado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rb_grado.isChecked()){
                    sp_grado.setVisibility(View.VISIBLE);
                    sp_seccion.setVisibility(View.VISIBLE);
                }
            }
        });

        // INVISIBLE hides the spinners but keeps their layout space. If the grades response has
        // not arrived yet, funlist is still empty and the label shows a count of 0.
        rb_insti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rb_insti.isChecked()){
                    sp_grado.setVisibility(View.INVISIBLE);
                    sp_seccion.setVisibility(View.INVISIBLE);
                    destinatarioList.clear();
                    // Entries are copied into the shared list rather than aliasing funlist, so a
                    // later clear of destinatarioList leaves funlist intact. The Destinatario
                    // objects themselves are shared, though, so selection flags set here stay on
                    // them when the staff view is shown again.
                    for (Destinatario dfun : funlist) {
                        destinatarioList.add(dfun);
                    }
                    tv_destinatarios.setText("Destinatarios ("+destinatarioList.size()+")");
                    dAdapter = new DestinatarioAdapter(RedactarMessageActivity.this,destinatarioList);
                    rv_listadest.setAdapter(dAdapter);
                    dAdapter.notifyDataSetChanged();
                }
            }
        });

        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getModel changes every entry in place and returns the same list. Installing a
                // fresh adapter makes the RecyclerView rebind every row with the new check state.
                destinatarioList=getModel(destinatarioList,true);
                dAdapter = new DestinatarioAdapter(RedactarMessageActivity.this,destinatarioList);
                rv_listadest.setAdapter(dAdapter);
            }
        });

        btndeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as select-all but with false, so after this the send action finds j == 0
                // and refuses to send.
                destinatarioList=getModel(destinatarioList,false);
                dAdapter = new DestinatarioAdapter(RedactarMessageActivity.this,destinatarioList);
                rv_listadest.setAdapter(dAdapter);
            }
        });


    }

    /**
     * Loads the students and guardians of section cod_cur and, on success, makes them the
     * displayed recipient list. The progress dialog cannot be cancelled and is dismissed by
     * whichever callback ends the request. The AsyncTask only builds the request and hands it to
     * the queue; the listeners below do the work when the response arrives.
     */
    private void loadEstudiantes(String cod_cur){
        final ProgressDialog pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Cargando estudiantes...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        AsyncTask<String, String, String> listadotask = new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... params) {
                String urlPedidos = "https://"+url+"/SapredAPI/v1/index.php/cargar/estudiantes/profesor/"+cod_cur+"/"+db_name;
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,urlPedidos,new
                        Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    // The error flag and message are read from a reparsed copy of
                                    // the response, and the arrays from the original; both carry
                                    // the same content.
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    // On Android's org.json, getString also returns "true" for a
                                    // JSON boolean true. Any other value takes the success branch,
                                    // and a missing "error" key throws into the catch below.
                                    if(jsonObject.getString("error").equals("true")){
                                        Toast.makeText(RedactarMessageActivity.this, "Error: "+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }else{
                                        //Obtener los objetos estudiantes
                                        estlist.clear();
                                        // The lists are cleared only on the success branch, so an
                                        // error reply leaves the previously shown recipients in
                                        // place. Clearing also stops a second section from
                                        // appending to the first.
                                        padreslist.clear();
                                        destinatarioList.clear();
                                        // A missing "estudiantes" or "padres" key throws
                                        // JSONException. The catch then only dismisses the dialog,
                                        // and no new adapter is installed.
                                        JSONArray estudiantes = response.getJSONArray("estudiantes");
                                        Destinatario des;
                                        String id_usuario,label,id,tipo_usuario,nom_per,ape_per,cargo,mats,grad,id_alu;
                                        // For a student, the student id fills id, id_usuario and
                                        // id_alu, the type is fixed to "e", and the label comes
                                        // from "nom". An id of "7" is therefore later sent as
                                        // "7_7_e".
                                        if(estudiantes.length()>0){
                                            for(int i=0;i<estudiantes.length();i++){
                                                JSONObject e=estudiantes.getJSONObject(i);
                                                id_alu = e.getString("id_alu");
                                                label = e.getString("nom");
                                                id = e.getString("id_alu");
                                                id_usuario = e.getString("id_alu");
                                                tipo_usuario = "e";
                                                nom_per = e.getString("nom_per");
                                                ape_per = e.getString("ape_per");
                                                cargo = "Alumno";
                                                mats = "";
                                                grad = "";
                                                des = new Destinatario(id,label,id_usuario,tipo_usuario,nom_per,ape_per,cargo,mats,grad,id_alu);
                                                estlist.add(des);
                                            }
                                        }
                                        //Obtener los objetos acudientes
                                        JSONArray padres = response.getJSONArray("padres");
                                        // For a guardian, id and id_usuario come from "id_usu",
                                        // id_alu links the guardian to a student, and the type
                                        // comes from the server's "tipo_usuario".
                                        if(padres.length()>0){
                                            for(int i=0;i<padres.length();i++){
                                                JSONObject p=padres.getJSONObject(i);
                                                id_alu = p.getString("id_alu");
                                                label = "Acudiente";
                                                id = p.getString("id_usu");
                                                id_usuario = p.getString("id_usu");
                                                tipo_usuario = p.getString("tipo_usuario");
                                                nom_per = p.getString("nom_per");
                                                ape_per = p.getString("ape_per");
                                                cargo = "Acudiente";
                                                mats = "";
                                                grad = "";
                                                des = new Destinatario(id,label,id_usuario,tipo_usuario,nom_per,ape_per,cargo,mats,grad,id_alu);
                                                padreslist.add(des);
                                            }
                                        }
                                        // Students come first and guardians after them. Example:
                                        // 20 students and 18 guardians give 38 entries, with
                                        // students at positions 0 to 19.
                                        if(estlist.size()>0){
                                            for(Destinatario de : estlist){
                                                destinatarioList.add(de);
                                            }
                                        }
                                        if(padreslist.size()>0){
                                            for(Destinatario dp : padreslist){
                                                destinatarioList.add(dp);
                                            }
                                        }
                                        // The count label reflects the merged list before the new
                                        // adapter shows it.
                                        tv_destinatarios.setText("Destinatarios("+destinatarioList.size()+")");
                                        dAdapter = new DestinatarioAdapter(RedactarMessageActivity.this,destinatarioList);
                                        rv_listadest.setAdapter(dAdapter);
                                        dAdapter.notifyDataSetChanged();
                                    }
                                    // The dialog is dismissed on both the error-flag and success
                                    // paths, and in the catch, so it never stays up after a
                                    // response.
                                    pDialog2.dismiss();
                                }catch(JSONException e){
                                    e.printStackTrace();
                                    pDialog2.dismiss();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Each known Volley error class maps to its own toast. Any other
                                // VolleyError subclass only dismisses the dialog, without a
                                // message.
                                if(error instanceof NetworkError){
                                    Toast.makeText(RedactarMessageActivity.this, "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof ServerError){
                                    Toast.makeText(RedactarMessageActivity.this, "Error de servidor", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof AuthFailureError){
                                    Toast.makeText(RedactarMessageActivity.this, "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof ParseError){
                                    Toast.makeText(RedactarMessageActivity.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof NoConnectionError){
                                    Toast.makeText(RedactarMessageActivity.this, "NoConnectionError", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof TimeoutError){
                                    Toast.makeText(RedactarMessageActivity.this, "Tiempo de ejecucion agotado, revisa tu conexión", Toast.LENGTH_SHORT).show();
                                }
                                pDialog2.dismiss();
                            }

                        }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The stored key is sent as the raw Authorization header value, with no
                        // scheme prefix.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization",apiKey);
                        return headers;
                    }
                };
                // Volley's DefaultRetryPolicy with an initial timeout of 50000 ms and 3 retries.
                // With the default multiplier of 1, each retry doubles the timeout: 50 s, 100 s,
                // 200 s and then 400 s.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(RedactarMessageActivity.this).addRequestQueue(jsonRequest);
                // The return value of doInBackground is not read; results arrive only through the
                // Volley listeners.
                return "";
            }
        };
        listadotask.execute();
    }

    /**
     * Loads the sections of grade cod_gra for teacher id_per and, when there are any, installs
     * them in the section spinner behind a fresh placeholder. Request setup, dialog handling and
     * error mapping follow the same pattern as loadEstudiantes.
     */
    private void loadSeccion(String cod_gra,String id_per){
        final ProgressDialog pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Cargando secciones...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        AsyncTask<String, String, String> listadotask = new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... params) {
                // URL path: grade id, then teacher id, then database name. Example: cod_gra "3",
                // id_per "40", db_name "x" ends in /secciones/profesor/3/40/x.
                String urlPedidos = "https://"+url+"/SapredAPI/v1/index.php/secciones/profesor/"+cod_gra+"/"+id_per+"/"+db_name;
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,urlPedidos,new
                        Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    if(jsonObject.getString("error").equals("true")){
                                        Toast.makeText(RedactarMessageActivity.this, "Error: "+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }else{
                                        //Obtener el array secciones
                                        JSONArray secciones = response.getJSONArray("secciones");
                                        // A new list replaces the old one, so sections from a
                                        // previously chosen grade do not linger. If the array is
                                        // empty, no new adapter is installed, and the spinner
                                        // keeps its previous adapter while the field points at the
                                        // new one-row list.
                                        seccionList = new ArrayList<>();
                                        seccionList.add(new Seccion("-1","Seccion"));
                                        Seccion sec;
                                        String id,label;
                                        if(secciones.length()>0){

                                            for(int i=0;i<secciones.length();i++){
                                                JSONObject s=secciones.getJSONObject(i);
                                                id=s.getString("id");
                                                label=s.getString("label");
                                                sec = new Seccion(id,label);
                                                seccionList.add(sec);
                                            }
                                            // Setting the adapter selects position 0 again, which
                                            // the section listener skips. The recipient list
                                            // therefore changes only once the user picks an actual
                                            // section.
                                            secAdapter = new CustomSpinnerAdapter<>(getApplicationContext(),R.layout.custom_spinner_items,sinflater,seccionList, "Seccion:", "Id", "Nombre");
                                            sp_seccion.setAdapter(secAdapter);
                                        }
                                    }
                                    pDialog2.dismiss();
                                }catch(JSONException e){
                                    e.printStackTrace();
                                    pDialog2.dismiss();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if(error instanceof NetworkError){
                                    Toast.makeText(RedactarMessageActivity.this, "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof ServerError){
                                    Toast.makeText(RedactarMessageActivity.this, "Error de servidor", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof AuthFailureError){
                                    Toast.makeText(RedactarMessageActivity.this, "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof ParseError){
                                    Toast.makeText(RedactarMessageActivity.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof NoConnectionError){
                                    Toast.makeText(RedactarMessageActivity.this, "NoConnectionError", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof TimeoutError){
                                    Toast.makeText(RedactarMessageActivity.this, "Tiempo de ejecucion agotado, revisa tu conexión", Toast.LENGTH_SHORT).show();
                                }
                                pDialog2.dismiss();
                            }

                        }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization",apiKey);
                        return headers;
                    }
                };
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(RedactarMessageActivity.this).addRequestQueue(jsonRequest);
                return "";
            }
        };
        listadotask.execute();
    }


    /**
     * Loads the grade list and the staff list in one request. It is called once, from onCreate,
     * with the session's id_per and usuario_id. This dialog is cancelable, so Back can dismiss it,
     * but the queued request still runs and its callbacks still fill the lists.
     */
    private void loadDatos(String id_per,String usuario_id){

        final ProgressDialog pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Cargando grados...");
        pDialog2.setCancelable(true);
        pDialog2.show();

        AsyncTask<String, String, String> listadotask = new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... params) {
                // Example: id_per "40", usuario_id "9" and db_name "x" end in
                // /grados/profesor/40/9/x.
                String urlPedidos = "https://"+url+"/SapredAPI/v1/index.php/grados/profesor/"+id_per+"/"+usuario_id+"/"+db_name;
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,urlPedidos,new
                        Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    if(jsonObject.getString("error").equals("true")){
                                        Toast.makeText(RedactarMessageActivity.this, "Error: "+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }else{
                                        //Obtener el array grados
                                        JSONArray grados = response.getJSONArray("grados");
                                        Grado gr;
                                        String id,label,ord_gra;
                                        if(grados.length()>0){

                                            for(int i=0;i<grados.length();i++){
                                                JSONObject g=grados.getJSONObject(i);
                                                id=g.getString("id");
                                                label=g.getString("label");
                                                ord_gra=g.getString("ord_gra");
                                                gr = new Grado(id,label,ord_gra);
                                                gradoList.add(gr);
                                            }
                                            // The adapter is created only when at least one grade
                                            // arrived. With none, the grade spinner never gets an
                                            // adapter, and the section and student loads never
                                            // start.
                                            customAdapter = new CustomSpinnerAdapter<>(getApplicationContext(),R.layout.custom_spinner_items,inflater,gradoList, "Grado:", "Id", "Nombre");
                                            sp_grado.setAdapter(customAdapter);
                                        }
                                        //Obtener el array funcionarios
                                        JSONArray destinatarios = response.getJSONArray("funcionarios");
                                        String id_usuario,tipo_usuario,nom_per,ape_per,cargo,mats,grad,id_alu;
                                        if(destinatarios.length()>0){

                                            // Each staff entry takes all ten Destinatario fields
                                            // straight from the server. The entries wait in
                                            // funlist until the institution radio button copies
                                            // them into the shown list.
                                            for(int i=0;i<destinatarios.length();i++){
                                                JSONObject d=destinatarios.getJSONObject(i);
                                                id=d.getString("id");
                                                label=d.getString("label");
                                                id_usuario=d.getString("id_usuario");
                                                tipo_usuario=d.getString("tipo_usuario");
                                                nom_per=d.getString("nom_per");
                                                ape_per=d.getString("ape_per");
                                                cargo=d.getString("cargo");
                                                mats=d.getString("mats");
                                                grad=d.getString("grad");
                                                id_alu=d.getString("id_alu");
                                                Destinatario destinatario = new Destinatario(id,label,id_usuario,tipo_usuario,nom_per,ape_per,cargo,mats,grad,id_alu);
                                                funlist.add(destinatario);

                                            }

                                        }
                                    }
                                    pDialog2.dismiss();
                                }catch(JSONException e){
                                    e.printStackTrace();
                                    pDialog2.dismiss();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if(error instanceof NetworkError){
                                    Toast.makeText(RedactarMessageActivity.this, "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof ServerError){
                                    Toast.makeText(RedactarMessageActivity.this, "Error de servidor", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof AuthFailureError){
                                    Toast.makeText(RedactarMessageActivity.this, "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof ParseError){
                                    Toast.makeText(RedactarMessageActivity.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof NoConnectionError){
                                    Toast.makeText(RedactarMessageActivity.this, "NoConnectionError", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof TimeoutError){
                                    Toast.makeText(RedactarMessageActivity.this, "Tiempo de ejecucion agotado, revisa tu conexión", Toast.LENGTH_SHORT).show();
                                }
                                pDialog2.dismiss();
                            }

                        }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization",apiKey);
                        return headers;
                    }
                };
                // The initial timeout here is 3000000 ms, that is 50 minutes, with 3 retries that
                // double it under the default multiplier.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(RedactarMessageActivity.this).addRequestQueue(jsonRequest);
                return "";
            }
        };
        listadotask.execute();
    }

    /**
     * Sets every entry's selection flag to isSelect and returns the same list object it was given.
     * An empty list comes back unchanged.
     */
    private List<Destinatario> getModel(List<Destinatario> list,boolean isSelect){
        for (int i = 0; i < list.size(); i++) {
            Destinatario model = list.get(i);
            model.setSelected(isSelect);
        }
        return list;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_redactar, menu);
        // Returning true makes the inflated menu, with its send action, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checks run in this order: a non-empty recipient list, a non-empty subject, a non-empty
        // message, then at least one selected entry. The "Enviando..." toast appears before any of
        // them, even when a check then fails.
        if(item.getItemId()==R.id.action_enviar){
            Toast.makeText(getApplicationContext(),"Enviando...",Toast.LENGTH_SHORT).show();
            if(destinatarioList.size()>0){
                if(et_asunto.length()>0){
                    if(et_mensaje.length()>0){
                        // When the session's bd value equals "s", the sender id is id_per; for any
                        // other value it is usuario_id.
                        if(bd.equals("s")){
                            id_rem = id_per;
                        }else{
                            id_rem = usuario_id;
                        }
                        // j counts the selected entries and is the write index into destinatarios.
                        // Example: 5 entries with only positions 1 and 3 selected fill
                        // destinatarios[0] and [1], leave slots 2 to 4 null, and end with j == 2.
                        j=0;
                        destinatarios = new String[destinatarioList.size()];
                        for (int i = 0; i < destinatarioList.size(); i++) {
                            Destinatario model = destinatarioList.get(i);
                            if (model.getSelected()) {
                                // Each selected entry becomes id, id_alu and type joined with
                                // underscores, for example "15_7_a" for a guardian with id_usu
                                // "15" linked to student "7" with a type of "a".
                                destinatarios[j] = model.getId()+"_"+model.getId_alu()+"_"+model.getTipo_usuario();
                                j++;
                            }
                        }
                        if(j>0){
                            // Only j is passed as the size, so the null tail of destinatarios is
                            // never sent.
                            enviarMensaje(id_rem,et_asunto.getText().toString(),et_mensaje.getText().toString(),bd,destinatarios,j);
                        }else{
                            Toast.makeText(getApplicationContext(),"No hay ningun destinatario seleccionado",Toast.LENGTH_LONG).show();
                        }

                    }else{
                        Toast.makeText(getApplicationContext(),"El mensaje no puede estar vacio",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"El asunto no puede estar vacio",Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(getApplicationContext(),"No hay ningun destinatario seleccionado",Toast.LENGTH_LONG).show();
            }
            return true;
        }

        // Items other than the send action fall through to the default menu handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts one message to tam recipients. array[0] to array[tam-1] must hold the packed recipient
     * strings. Unlike the loaders, this uses a StringRequest and parses the reply body itself. The
     * non-cancelable dialog is dismissed on every path.
     */
    private void enviarMensaje(final String id_rem, final String asu_msg,final String txt_msg, final String bd,final String[] array,final int tam) {

        final ProgressDialog pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Enviando...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        AsyncTask<String,String,String> salidatask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The endpoint URL carries no parameters in its path; everything goes in the form
                // body built by getParams.
                String urlRegCli = "https://" + url + "/SapredAPI/v1/index.php/registrar/mensaje/masivo/profesor";

                StringRequest jsonRequest = new StringRequest(Request.Method.POST, urlRegCli,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The dialog is dismissed before parsing, so a malformed reply
                                    // also clears it. In that case only a stack trace is printed,
                                    // with no toast.
                                    pDialog2.dismiss();
                                    JSONObject jsonObject = new JSONObject(response);
                                    if(jsonObject.getString("error").equals("true")){
                                        Toast.makeText(RedactarMessageActivity.this, "Error: "+jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }else{
                                        // On success the server message is shown, the messages
                                        // screen is started, and this activity is finished, so
                                        // Back does not return to the sent draft.
                                        Toast.makeText(RedactarMessageActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                        Intent inicio = new Intent(RedactarMessageActivity.this, MensajesActivity.class);
                                        startActivity(inicio);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if(error instanceof NetworkError){
                                    // This mapping matches the loaders, but the toasts use the
                                    // application context and the timeout wording differs.
                                    Toast.makeText(getApplicationContext(), "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof ServerError){
                                    Toast.makeText(getApplicationContext(), "Error de servidor", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof AuthFailureError){
                                    Toast.makeText(getApplicationContext(), "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof ParseError){
                                    Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof NoConnectionError){
                                    Toast.makeText(getApplicationContext(), "NoConnectionError", Toast.LENGTH_SHORT).show();
                                }else if(error instanceof TimeoutError){
                                    Toast.makeText(getApplicationContext(), "Termino el tiempo de ejecucion, revisa tu conexion", Toast.LENGTH_SHORT).show();
                                }
                                pDialog2.dismiss();
                            }

                        }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Same raw-key Authorization header as the GET requests.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization",apiKey);
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String>  params = new HashMap<>();
                        params.put("id_rem",id_rem);
                        params.put("asu_msg",asu_msg);
                        params.put("txt_msg",txt_msg);
                        params.put("bd",bd);
                        params.put("tam",String.valueOf(tam));
                        params.put("db_name",db_name);
                        //Recorrer el array para saber los destinatarios seleccionados
                        for (int i=0; i<tam; i++){
                            params.put("dest"+i,array[i]);
                        }
                        return checkParams(params);
                    }

                    // Replaces any null value with an empty string so every key reaches the form
                    // encoding as a string. Replacing the value of an existing HashMap key is not
                    // a structural change, so iterating the entry set while doing it does not
                    // throw ConcurrentModificationException.
                    private Map<String,String> checkParams(Map<String,String> map){
                        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                        while(it.hasNext()){
                            Map.Entry<String, String> pairs = it.next();
                            if(pairs.getValue()==null){
                                map.put(pairs.getKey(), "");
                            }
                        }
                        return map;
                    }
                };
                // The initial timeout is 50 minutes, and at most 1 retry with a doubled timeout
                // follows.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(RedactarMessageActivity.this).addRequestQueue(jsonRequest);
                return "";
            }
        };
        // Runs doInBackground once; the task only builds and queues the POST.
        salidatask.execute();
    }

}
