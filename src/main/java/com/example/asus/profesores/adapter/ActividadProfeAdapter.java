/*
 * Binds a list of ActividadProfe items to cards in a RecyclerView, one card per item showing
 * "course - subject", the activity description and the time. The adapter keeps the list it is
 * given, so the item count and bound text follow later changes to that list once the adapter is
 * notified. Each ViewHolder also receives the list and context and registers itself as the click
 * listener for its card, whose handler has an empty body.
 */
package com.example.asus.profesores.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.asus.profesores.R;
import com.example.asus.profesores.model.ActividadProfe;

import java.util.ArrayList;
import java.util.List;

public class ActividadProfeAdapter extends RecyclerView.Adapter<ActividadProfeAdapter.ViewHolder>{

    private List<ActividadProfe> actividades;
    private Context ctx;

    public ActividadProfeAdapter(Context ctx, List<ActividadProfe> actividades){
        this.ctx = ctx;
        this.actividades = actividades;
    }

    @Override
    public int getItemCount() {
        return this.actividades.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.actividad_profe_card, parent, false);
        return new ViewHolder(v, ctx, actividades);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The three texts are read from the item at the bound position, and the time is prefixed
        // with "Hora: ".
        holder.matcur.setText(actividades.get(position).getDes_cur()+" - "+actividades.get(position).getDes_mat());
        holder.descripcion.setText(actividades.get(position).getDes_tact());
        holder.hora.setText("Hora: " + actividades.get(position).getHor_act());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Replaced by the adapter's list in the constructor, so this empty ArrayList only exists
         * until then.
         */
        List<ActividadProfe> actividades = new ArrayList<>();
        Context ctx;

        CardView cv;
        TextView descripcion;
        TextView hora;
        TextView matcur;
        ImageView personPhoto;

        public ViewHolder(View itemView, Context ctx, List<ActividadProfe> actividades) {
            super(itemView);

            itemView.setOnClickListener(this);

            this.actividades = actividades;
            this.ctx = ctx;
            cv = (CardView)itemView.findViewById(R.id.cv);
            descripcion = (TextView)itemView.findViewById(R.id.tipo_act);
            hora = (TextView)itemView.findViewById(R.id.hora);
            matcur = (TextView)itemView.findViewById(R.id.matcur);
            personPhoto = (ImageView)itemView.findViewById(R.id.per_photo);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
