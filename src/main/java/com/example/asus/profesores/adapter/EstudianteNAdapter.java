/*
 * Lists students by name and code and, when one is tapped, opens a screen chosen from the
 * Instancia list given to the adapter. With no instances the tap opens ObservadorDetalleActivity;
 * otherwise it opens NotasActivity with the student and the whole instance list as extras. A list
 * holding one instance whose code is "-100" blocks the tap with a toast instead. The instance list
 * is read from the adapter at tap time, while each ViewHolder keeps its own reference to the
 * student list.
 */
package com.example.asus.profesores.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.asus.profesores.R;
import com.example.asus.profesores.activity.NotasActivity;
import com.example.asus.profesores.activity.ObservadorDetalleActivity;
import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.Instancia;

import java.util.ArrayList;
import java.util.List;

public class EstudianteNAdapter extends RecyclerView.Adapter<EstudianteNAdapter.ViewHolder>{

    private List<EstudianteN> estudiantes;
    private Context ctx;
    private ArrayList<Instancia> instancias;

    public EstudianteNAdapter(Context ctx, List<EstudianteN> estudiantes, ArrayList<Instancia> instanciaList){
        this.ctx = ctx;
        this.estudiantes = estudiantes;
        this.instancias = instanciaList;
    }

    @Override
    public int getItemCount() {
        return this.estudiantes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.estudianten_list_row, parent, false);
        return new ViewHolder(v, ctx, estudiantes);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nombre.setText(estudiantes.get(position).getNombre());
        // The id is shown with the prefix "Codigo: ".
        holder.codigo.setText("Codigo: " + estudiantes.get(position).getId_alu());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        List<EstudianteN> estudiantes = new ArrayList<>();
        Context ctx;


        CardView cv;
        TextView nombre;
        TextView codigo;
        ImageView personPhoto;

        public ViewHolder(View itemView, Context ctx, List<EstudianteN> estudiantes) {
            super(itemView);

            itemView.setOnClickListener(this);

            this.estudiantes = estudiantes;
            this.ctx = ctx;
            cv = (CardView)itemView.findViewById(R.id.cv);
            nombre = (TextView)itemView.findViewById(R.id.nombre);
            codigo = (TextView)itemView.findViewById(R.id.codigo);
            personPhoto = (ImageView)itemView.findViewById(R.id.per_photo);
        }

        @Override
        public void onClick(View v) {
            // The student is taken from the holder's position at the moment of the tap.
            int i = getAdapterPosition();
            EstudianteN est = estudiantes.get(i);

            // Three outcomes: an empty list opens the observer detail, a single entry coded "-100"
            // shows a toast and starts nothing, and any other list opens NotasActivity.
            if(instancias.isEmpty()){
                Intent obs = new Intent(ctx, ObservadorDetalleActivity.class);
                obs.putExtra("estudiante", est);
                ctx.startActivity(obs);
            }else{
                if(instancias.size() == 1){
                    // equals is called on getCod_ins, so when there is exactly one instance its
                    // code must not be null.
                    if(instancias.get(0).getCod_ins().equals("-100")){
                        Toast.makeText(ctx,
                                "No puede ingresar notas hasta configurar las instancias",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        Intent esti = new Intent(ctx, NotasActivity.class);
                        esti.putExtra("estudiante", est);
                        // The whole instance list travels with the student; the branch below sends
                        // the same two extras for lists of two or more.
                        esti.putParcelableArrayListExtra("instancias", instancias);
                        ctx.startActivity(esti);
                    }
                }else{
                    Intent esti = new Intent(ctx, NotasActivity.class);
                    esti.putExtra("estudiante", est);
                    esti.putParcelableArrayListExtra("instancias", instancias);
                    ctx.startActivity(esti);
                }
            }
        }


    }
}
