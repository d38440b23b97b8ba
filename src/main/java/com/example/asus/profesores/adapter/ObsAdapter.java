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
import com.example.asus.profesores.model.ObsEstudiante;

import java.util.ArrayList;
import java.util.List;

/**
 * Definición del adaptador para RecyclerView llamado ObsAdapter
 * que muestra las observaciones de un estudiante
 */
public class ObsAdapter extends RecyclerView.Adapter<ObsAdapter.ViewHolder>{
    /**
     * The adapter only displays data: one card per observation with its type, description, period
     * and date.
     */
    private List<ObsEstudiante> obsEstudiantes;
    private Context ctx;
    // clase ViewHolder asociada al adaptador
    // hereda de RecyclerView.ViewHolder
    // para OnClickListener
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Atributos:
         * tipo: Tipo de la observación
         * detalle: Descripción de la observación
         * perfec: Periodo y fecha de la observación
         */
        CardView cv;
        TextView tipo, detalle, perfec;
        ImageView personPhoto;
        Context ctx;
        List<ObsEstudiante> obsEstudiantes= new ArrayList<>();

        public ViewHolder(View itemView, Context ctx, List<ObsEstudiante> obsEstudiantes) {
            super(itemView);
            itemView.setOnClickListener(this);
            // This is the adapter's list reference, not a copy, so changes to that list show on
            // the next bind.
            this.obsEstudiantes = obsEstudiantes;
            this.ctx = ctx;

            cv = (CardView)itemView.findViewById(R.id.cv);  // CardView
            tipo = (TextView)itemView.findViewById(R.id.tipo);  // TextView
            detalle = (TextView)itemView.findViewById(R.id.detalle);    // TextView que será utilizado para colocar la descripción
            perfec = (TextView)itemView.findViewById(R.id.periodo);
            personPhoto = (ImageView)itemView.findViewById(R.id.per_photo);

        }
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Constructor de la clase
     */
    public ObsAdapter(Context ctx, List<ObsEstudiante> obsEstudiantes){
        // The list is kept by reference, so after changing it the caller must notify the adapter
        // for the rows to update.
        this.ctx = ctx;
        this.obsEstudiantes = obsEstudiantes;
    }

    /**
     * Método que devuelve cuantos elementos en total hay para mostrar su información en cada uno de
     * sus elementos de la vista
     */
    @Override
    public int getItemCount() {
        // Zero observations gives an empty list with no rows, while a null list would throw here.
        return obsEstudiantes.size();
    }

    /**
     * Método para crear una vista que se le envía como parámetro
     * @return viewHolder
     */
    @Override
    public ObsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        /**
         * Indicamos el layout que se usara
         */
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.observacion_card, parent, false);

        /**
         * Creamos una instancia del ViewHolder para pasarlo a las vistas
         */
        ObsAdapter.ViewHolder viewHolder = new ObsAdapter.ViewHolder(v, ctx, obsEstudiantes);
        return viewHolder;
    }

    /**
     * Método para recuperar los valores que hay en la clase ObsEstudiante dandole la posición del elemento que se esta usando
     */
    @Override
    public void onBindViewHolder(ObsAdapter.ViewHolder holder, int position) {
        // String concatenation turns a null getDes_toe into the text "null", so the card would
        // read "Tipo: null".
        holder.tipo.setText("Tipo: "+obsEstudiantes.get(position).getDes_toe());
        holder.detalle.setText(obsEstudiantes.get(position).getDes_obe());
        // Period and date share one TextView, and either value being null shows up as "null" in
        // the text.
        holder.perfec.setText(obsEstudiantes.get(position).getDes_per() + " Fecha: "+obsEstudiantes.get(position).getFec_ing_obe());
    }


}
