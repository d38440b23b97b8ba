package com.example.asus.profesores.helper;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the text it would leave is a number between min and max, both
 * included.
 */
public class InputFilterMinMax implements InputFilter {
    private Double min, max;

    public InputFilterMinMax(Double min, Double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Returns null to keep the edit, or "" to drop the inserted text.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            double input = Double.parseDouble(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (input >= min && input <= max)
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }
}
