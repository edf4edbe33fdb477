package com.xs.table;

import java.util.ArrayList;

/**
 * Rows read from a table asset, in their order.
 */
public class DataTable {
    private ArrayList<DataRow> rows = new ArrayList<DataRow>();

    public ArrayList<DataRow> GetRows() {
        return rows;
    }

    public DataRow GetRow(int i) {
        return rows.get(i);
    }

    /**
     * The rows whose columns, named comma-separated in keys, equal the comma-separated values.
     * Example: Select("module,chntype", "HPF,Out").
     */
    public DataTable Select(String keys, String values) {
        String[] ks = keys.split(",");
        String[] vs = values.split(",", -1);
        DataTable dt = new DataTable();
        for (DataRow row : rows) {
            boolean match = true;
            for (int i = 0; i < ks.length; i++) {
                if (!vs[i].equals(row.getValue(ks[i]))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                dt.rows.add(row);
            }
        }
        return dt;
    }
}
