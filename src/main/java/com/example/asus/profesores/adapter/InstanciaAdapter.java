/*
 * Shows each Instancia as a card with its description and opens EvalEstudianteActivity when a card
 * is tapped. Each ViewHolder keeps the same list reference as the adapter, so a tap position maps
 * to the item that was bound there. Every opened activity receives the tapped Instancia plus the
 * adapter's whole student list, whichever card was tapped.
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

import com.example.asus.profesores.R;
import com.example.asus.profesores.activity.EvalEstudianteActivity;
import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.Instancia;

import java.util.ArrayList;
import java.util.List;

public class InstanciaAdapter extends RecyclerView.Adapter<InstanciaAdapter.ViewHolder>{
    private List<Instancia> instancias;
    /**
     * Kept as an ArrayList because putParcelableArrayListExtra needs an ArrayList of Parcelable
     * elements.
     */
    private ArrayList<EstudianteN> estudianteNS;
    private Context ctx;
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        CardView cv;
        TextView des_inst;
        ImageView personPhoto;
        Context ctx;
        /**
         * The empty list is replaced in the constructor by the adapter's own list, so holder and
         * adapter read the same data.
         */
        List<Instancia> instancias= new ArrayList<>();

        public ViewHolder(View itemView, Context ctx, List<Instancia> instancias) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.instancias = instancias;
            this.ctx = ctx;

            cv = (CardView)itemView.findViewById(R.id.cv);
            des_inst = (TextView)itemView.findViewById(R.id.instancia);
            personPhoto = (ImageView)itemView.findViewById(R.id.per_photo);

        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes the same list that onBindViewHolder used, so the
            // Instancia sent matches the text shown on the card.
            int i = getAdapterPosition();
            Instancia inst= instancias.get(i);

            Intent insti= new Intent(ctx, EvalEstudianteActivity.class);
            insti.putExtra("instancia",inst);
            // Reads the outer adapter's field, since the holder has no copy of the student list.
            insti.putParcelableArrayListExtra("estudiantes",estudianteNS);
            ctx.startActivity(insti);

        }
    }
    public InstanciaAdapter(Context ctx, List<Instancia> instancias, ArrayList<EstudianteN> estudianteNS){
        this.ctx = ctx;
        this.instancias = instancias;
        this.estudianteNS=estudianteNS;
    }

    @Override
    public int getItemCount() {
        return instancias.size();
    }

    @Override
    public InstanciaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.instancia_card, parent, false);
        // Passes the adapter's context rather than the parent's, and onClick uses that context to
        // start the activity.
        InstanciaAdapter.ViewHolder viewHolder = new InstanciaAdapter.ViewHolder(v, ctx, instancias);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(InstanciaAdapter.ViewHolder holder, int position) {
        // Only the description is bound; the photo view keeps whatever its layout defines.
        holder.des_inst.setText(instancias.get(position).getDes_ins());
    }

}
