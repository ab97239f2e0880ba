/*
 * Holds the settings Database needs to open and build one SQLite file: context, cursor factory,
 * name, version, table definitions, and the debug and recreate flags. Setters return the instance
 * for chaining. Tables are kept as an array that addTables extends. columnType answers the
 * declared type of a table column when Database reads or writes values.
 */
package core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import core.AppException;
import core.AppGlobals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseConfig {
    private Context context;
    private CursorFactory factory;
    private int version;
    private String name;
    private Table[] tables;
    private boolean debug;
    private boolean recreate;
    private Map<Table, Table> typeOverrides;

    private void setTypeOverrides(Map<Table, Table> typeOverrides) {
        this.typeOverrides = typeOverrides;
    }

    /**
     * The default name is the package name with dots replaced by hyphens, so "a.b" becomes "a-b".
     */
    public DatabaseConfig() {
        this(
                AppGlobals.packageName.replace(".", "-")
        );
    }
    /**
     * Every constructor ends here. Tables start empty and recreate starts false, while debug keeps
     * Java's default of false.
     */
    public DatabaseConfig(Context context, CursorFactory factory, String name, int version) {
        setContext(context);
        setCursorFactory(factory);
        setVersion(version);
        setName(name);
        setTables(new Table[0]);
        setRecreate(false);
        setTypeOverrides(new HashMap<Table, Table>());
    }
    /**
     * Uses version 1.
     */
    public DatabaseConfig(String name) {
        this(name, 1);
    }
    /**
     * Takes the context from AppGlobals and uses no cursor factory.
     */
    public DatabaseConfig(String name, int version) {
        this(AppGlobals.appContext, null, name, version);
    }
    public Context getContext() {
        return context;
    }
    public DatabaseConfig setVersion(int version) {
        this.version = version;
        return this;
    }
    public DatabaseConfig setContext(Context context) {
        this.context = context;
        return this;
    }
    public DatabaseConfig setCursorFactory(CursorFactory factory) {
        this.factory = factory;
        return this;
    }
    public DatabaseConfig setName(String name) {
        this.name = name;
        return this;
    }
    /**
     * Copies the current array into a new one with the table at the end, so order follows the
     * calls and a table added twice appears twice.
     */
    private DatabaseConfig addTable(Table table) {
        ArrayList<Table> list = new ArrayList<Table>();
        Table[] previous = getTables();
        for(int i=0; i!=previous.length; i++)
            list.add(previous[i]);
        list.add(table);
        setTables(list.toArray(new Table[0]));
        return this;
    }

    public DatabaseConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DatabaseConfig setTables(Table[] tables) {
        // A null argument becomes an empty array, so getTables can be iterated without a null
        // check.
        this.tables = tables == null ? new Table[0] : tables;
        return this;
    }

    /**
     * Table and column names match ignoring case. An undeclared column, or a table not in the
     * config, yields TEXT rather than null. So if employee.age is declared INTEGER it gives
     * INTEGER, while an undeclared employee.nickname gives TEXT.
     */
    public Column.ColumnType columnType(Table table, Column column) {
        Column.ColumnType result = null;
        searchType:
        for(Table currentTable : getTables()) {
            if(currentTable.getName().equalsIgnoreCase(table.getName())) {
                for(Column currentColumn : currentTable.getColumns()) {
                    if(currentColumn.getName().equalsIgnoreCase(column.getName())) {
                        result = currentColumn.getType();
                        break searchType;
                    }
                }
                // Só a primeira tabela com o nome é consultada
                break searchType;
            }
        }
        return result == null ? Column.ColumnType.TEXT : result;
    }
    public Column.ColumnType columnType(Table table, String columnName) {
        return columnType(table, new Column(columnName));
    }
    public Column.ColumnType columnType(String tableName, String columnName) {
        return columnType(new Table(tableName), new Column(columnName));
    }
    public CursorFactory getCursorFactory() {
        return this.factory;
    }
    public int getVersion() {
        return this.version;
    }
    public String getName() {
        return this.name;
    }

    public Table[] getTables() {
        return this.tables;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public DatabaseConfig setRecreate(boolean recreate) {
        this.recreate = recreate;
        return this;
    }

    public boolean isRecreate() {
        return this.recreate;
    }

    /**
     * Each table is appended in argument order through addTable.
     */
    public DatabaseConfig addTables(Table... tables) {
        for (Table t : tables) {
            addTable(t);
        }
        return this;
    }

    /**
     * Returns the first table whose name matches ignoring case; otherwise throws.
     */
    public Table getTable(String tableName) {
        for(Table t : getTables()) {
            if(t.getName().equalsIgnoreCase(tableName))
                return t;
        }
        throw new AppException("Tabela \"" + tableName + "\"não encontrada");
    }
}
