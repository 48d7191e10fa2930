/*
 * Holds one labelled, coloured series of Double values for a chart and tracks its smallest and
 * largest non-null value. Every setter passes values through checkMinMax, and the min and max are
 * never reset, so after a second setValues they still include values from the first call.
 */
package cosmos.android.ui;

import cosmos.android.dataacess.CosmosList;

import java.util.ArrayList;
import java.util.List;

public class ChartValues {
    private int color = 0;
    private String label = "";
    private ArrayList<Double> values = new ArrayList<Double>();
    private Double maxValue = null;
    private Double minValue = null;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Replaces an existing slot only, so id must be below getSize() or ArrayList throws; the
     * replaced value stays counted in min and max.
     */
    public void setValue(int id, Double value) {
        values.set(id, value);
        checkMinMax(value);
    }

    public Double getValue(int id) {
        return values.get(id);
    }

    public void setValues(Double[] values) {
        Double value;
        this.values.clear();
        for (Double val : values) {
            value = val;
            this.values.add(val);
            checkMinMax(value);
        }
    }

    public void setValues(CosmosList file) {
        setValues(false, file);
    }

    /**
     * With hasLabel, field 0 becomes the label and values start at field 1, and empty fields
     * become null gaps. Example: fields Sales, 3, empty, 5 give label Sales, values [3.0, null,
     * 5.0], min 3.0 and max 5.0.
     */
    public void setValues(boolean hasLabel, CosmosList file) {
        Double value;
        int iField = 0;

        values.clear();
        if (hasLabel) {
            setLabel(file.get(iField++).getAsString());
        }
        for (int i = iField; i < file.getSize(); i++) {
            if (!file.get(i).getAsString().equals(""))
                value = Double.valueOf(file.get(i).getAsFloat());
            else
                value = null;
            values.add(value);
            checkMinMax(value);
        }
    }

    public int getSize() {
        return values.size();
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public Double getMinValue() {
        return minValue;
    }

    /**
     * Returns the backing list itself, so caller edits change this series without updating min and
     * max.
     */
    public List<Double> getSequence() {
        return (List<Double>) values;
    }

    private void checkMinMax(Double value) {
        if (minValue == null) {
            minValue = value;
            maxValue = value;
        } else if (value != null) {
            if (value < minValue)
                minValue = value;
            if (value > maxValue)
                maxValue = value;
        }
    }

}
