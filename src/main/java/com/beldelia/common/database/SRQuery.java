package com.beldelia.common.database;

/**
 * A write query with its parameters, run later by SRQueryQueue.
 */
public class SRQuery {
    public String query;
    public Object[] values;
    public boolean debug = false;

    public SRQuery(String query, Object... values) {
        this.query = query;
        this.values = values;
    }
}
