package com.xs.table;

import java.util.HashMap;

/**
 * One row of a table: its values by column name.
 */
public class DataRow {
    private HashMap<String, String> values = new HashMap<String, String>();

    public String getValue(String column) {
        return values.get(column);
    }

    public void setValue(String column, String value) {
        values.put(column, value);
    }
}
