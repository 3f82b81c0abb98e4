// Stand-in for Google Fit's DataPoint (not served): values of a data type over a time interval.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataType dataType;
    private final long startMillis;
    private final long endMillis;
    private final Map<String, Value> values = new HashMap<>();

    DataPoint(DataType dataType, long startMillis, long endMillis) {
        this.dataType = dataType;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    /** A point of dataType's single field holding value, from startMillis to endMillis. */
    public static DataPoint of(DataType dataType, long startMillis, long endMillis, float value) {
        DataPoint point = new DataPoint(dataType, startMillis, endMillis);
        Field field = dataType.getFields().get(0);
        point.values.put(field.getName(), new Value(field.getFormat(), value));
        return point;
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        Value value = values.get(field.getName());
        return value != null ? value : new Value(field.getFormat(), 0f);
    }
}
