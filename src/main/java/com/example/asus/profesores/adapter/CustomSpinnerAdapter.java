/*
 * Renders a spinner over any list of items using each item's toString, treating position 0 as a
 * placeholder. The closed spinner shows the prompt as a title above the current item, and position
 * 0 shows the suggestion set through setSugerencia or a default text. The drop-down hides the
 * title on every row and leaves the placeholder row with no visible text. Both views inflate a new
 * row layout on each call.
 */
package com.example.asus.profesores.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.asus.profesores.R;

import java.util.List;

public class CustomSpinnerAdapter<T> extends ArrayAdapter<T> {
    String prompt;
    List<T> items;
    LayoutInflater layoutInflater;
    /**
     * Stored only to be returned by the getters; nothing here uses them to choose what is
     * displayed.
     */
    String valueMember;
    String displayMember;
    private String _sugerenciaPrimerItem = "";

    public CustomSpinnerAdapter(Context ctx, int txtViewResourceId, LayoutInflater inflater, List<T> items,String prompt){
        super(ctx, txtViewResourceId, items);
        this.prompt = prompt;
        this.items = items;
        this.layoutInflater = inflater;
    }

    public CustomSpinnerAdapter(Context ctx, int txtViewResourceId, LayoutInflater inflater, List<T> items,String prompt, String valueMember, String displayMember){
        super(ctx, txtViewResourceId, items);
        this.prompt = prompt;
        this.items = items;
        this.layoutInflater = inflater;
        this.valueMember = valueMember;
        this.displayMember = displayMember;
    }

    /**
     * This constructor leaves prompt unset, so the title view is given a null text.
     */
    public CustomSpinnerAdapter(Context ctx, int txtViewResourceId, List<T> objects) {
        super(ctx, txtViewResourceId, objects);
        this.items = objects;
        this.layoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomDropDownView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
        View mySpinner = layoutInflater.inflate(R.layout.custom_spinner_items, parent, false);
        TextView tituloTextView = (TextView) mySpinner.findViewById(R.id.tituloTextView);
        tituloTextView.setText(this.prompt);
        TextView itemTextView = (TextView) mySpinner.findViewById(R.id.itemTextView);
        itemTextView.setText(this.items.get(position).toString());

        tituloTextView.setVisibility(View.GONE);
        // The placeholder row keeps its place in the drop-down but its item text is hidden, so it
        // shows as an empty row.
        if(position == 0){
            itemTextView.setVisibility(View.GONE);
        }
        return mySpinner;
    }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
        View mySpinner = layoutInflater.inflate(R.layout.custom_spinner_items, parent, false);

        TextView tituloTextView = (TextView) mySpinner.findViewById(R.id.tituloTextView);
        tituloTextView.setText(this.prompt);

        TextView subSpinner = (TextView) mySpinner.findViewById(R.id.itemTextView);
        subSpinner.setText(this.items.get(position).toString());

        if(position == 0){
            // A suggestion made only of spaces counts as missing: trim leaves length 0 and the
            // default "Seleccione una opcion" is shown.
            subSpinner.setText((_sugerenciaPrimerItem.trim().length() > 0) ? _sugerenciaPrimerItem : "Seleccione una opcion");
        }

        return mySpinner;
    }

    public List<T> getItems() {
        return items;
    }

    public String getValueMember() {
        return valueMember;
    }

    public String getDisplayMember() {
        return displayMember;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setSugerencia(String sugerenciaPrimerItem) {
        this._sugerenciaPrimerItem = sugerenciaPrimerItem;
    }
}
