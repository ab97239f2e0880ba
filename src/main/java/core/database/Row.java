/*
 * Holds the columns of one result row, or the fields to insert, as an array in insertion order.
 */
package core.database;

import java.util.ArrayList;

public class Row {
    private Column[] fields;
    public Row() {
        this(new Column[0]);
    }
    public Row(Column[] fields) {
        setFields(fields);
    }
    /**
     * Copies into a new array one element longer each time, so an array returned by an earlier
     * getFields call is left unchanged.
     */
    public Row addField(Column value) {
        ArrayList<Column> list = new ArrayList<Column>();
        Column[] fields = getFields();
        for(int i=0; i<fields.length; i++)
            list.add(fields[i]);
        list.add(value);
        setFields(list.toArray(new Column[0]));
        return this;
    }
    public Row setFields(Column[] fields) {
        this.fields = fields;
        return this;
    }
    public Column[] getFields() {
        return this.fields;
    }
}
