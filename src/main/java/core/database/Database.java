/*
 * Runs the app's SQL against one SQLite file through a process-wide singleton built from a
 * DatabaseConfig. Construction opens the writable database and creates or extends the configured
 * tables when the stored schema version differs. Queries are assembled from state kept on the
 * instance: from sets the table, where or whereRaw sets the condition, and orderBy sets the
 * ordering. select, selectPage, count or delete2 then run the query and clear part of that state.
 * Because this state is shared, callers must chain the calls in that order and finish one query
 * before starting the next.
 */
package core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import core.AppException;
import core.AppGlobals;
import core.database.Column.ColumnType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Database extends SQLiteOpenHelper {
    private DatabaseConfig config;
    private SQLiteDatabase database;
    /**
     * Cursors checked by hasOpenCursors and closed by finalize.
     */
    private ArrayList<Cursor> cursors;
    private OrderBy order;
    /**
     * Raw condition text without the WHERE keyword; null means no condition. select, count and
     * delete2 reset it to null after reading it.
     */
    private String where;
    private Table table;
    private long lastInsertId;
    /**
     * Shared instance handed out by getOrCreate; close and clearInstance set it back to null.
     */
    private static Database instance;

    private Database() {
        this(AppGlobals.databaseConfig);
    }

    /**
     * Table creation runs inside the constructor, so a config without tables makes construction
     * throw.
     */
    private Database(DatabaseConfig config) {
        super(
                config.getContext(),
                config.getName(),
                config.getCursorFactory(),
                config.getVersion()
        );
        setConfig(config);
        setCursors(new ArrayList<Cursor>());
        // A failure to open is thrown with the original trace.
        try {
            setDatabase(getWritableDatabase());
        } catch (Exception e) {
            throw new AppException(e.getMessage(), e.getStackTrace());
        }
        // The order must exist before any query runs, since select, selectPage and count all read
        // or replace it.
        setOrder(new OrderBy());
        createTables();
        log("Instância " + this + " do banco \"" + this.getConfig().getName() + "\" criada");
    }

    private void setLastInsertId(long id) {
        this.lastInsertId = id;
    }

    private void setConfig(DatabaseConfig config) {
        this.config = config;
    }

    private void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    private void setCursors(ArrayList<Cursor> cursors) {
        this.cursors = cursors;
    }

    private void setOrder(OrderBy order) {
        this.order = order;
    }

    private void setTable(Table table) {
        this.table = table;
    }

    private void setWhere(String where) {
        this.where = where;
    }

    /**
     * Null entries and closed cursors are ignored; a single open cursor is enough to return true.
     */
    private boolean hasOpenCursors() {
        boolean result = false;
        for(Iterator<Cursor> iter = getCursors().iterator(); iter.hasNext(); ) {
            Cursor cursor = iter.next();
            if(cursor != null && !cursor.isClosed()) {
                result = true;
                break;
            }
        }
        return result;
    }

    private String getWhere() {
        return this.where;
    }

    private DatabaseConfig getConfig() {
        return this.config;
    }

    private Table getTable() {
        return this.table;
    }

    private SQLiteDatabase getDatabase() {
        return this.database;
    }

    private OrderBy getOrder() {
        return this.order;
    }

    private ArrayList<Cursor> getCursors() {
        return this.cursors;
    }

    /**
     * With removeReference set, the instance stays open while any tracked cursor is still open.
     * Otherwise it is torn down.
     */
    public static void closeInstance(boolean removeReference) {
        if(instance == null)
            return;
        if(removeReference && instance.hasOpenCursors())
            return;
        clearInstance();
    }

    /**
     * finalize closes the cursors and the connection. Its exceptions are swallowed so the
     * reference is cleared whatever happens.
     */
    public static void clearInstance() {
        if(instance != null) {
            try {
                instance.finalize();
            } catch (Exception e) {}
        }
        instance = null;
    }

    /**
     * Tables are rebuilt when recreate is set, or when the version stored in the private "core"
     * preferences under db_<name>_version (0 if absent) differs from the config version. The new
     * version is saved only after every table has been processed.
     */
    private void createTables() {
        // Nâo há tabelas no parâmetro config
        if(getConfig().getTables().length == 0)
            throw new AppException("O parâmetro config não possui nenhuma tabela");
        else if(getConfig().isRecreate() || AppGlobals.appContext.getSharedPreferences("core", Context.MODE_PRIVATE).getInt("db_" + getConfig().getName() + "_version", 0) != getConfig().getVersion()) {
            for(Table t : getConfig().getTables()) {
                String sql = t.toSql(true);
                log(sql);
                getDatabase().execSQL(sql);
                // from(t) leaves t as the current table, so after construction the last configured
                // table stays selected until the caller picks another. addMissingColumns then adds
                // any columns declared in the config that the existing table lacks.
                from(t).addMissingColumns();
            }
            AppGlobals.appContext.getSharedPreferences("core", Context.MODE_PRIVATE).edit().putInt("db_" + getConfig().getName() + "_version", getConfig().getVersion()).apply();
        }
        else {
            log("Não foi necessário recriar tabelas do banco \"" + getConfig().getName() + "\"");
        }
    }

    /**
     * Returns true when at least one column was added. Names are compared ignoring case, so a
     * declared Name matches an existing name. Missing columns are added one ALTER TABLE at a time,
     * in declaration order.
     */
    private boolean addMissingColumns() {
        // Colunas existentes na tabela
        List<String> existentColumns = getColumns();
        boolean result = false;
        // Colunas do parâmetro table
        for(Column paramColumn : getTable().getColumns()) {
            boolean exists = false;
            // Verificando se colunas a serem adicionadas na tabela
            // já existe na tabela
            for(Iterator<String> iter = existentColumns.iterator(); iter.hasNext(); ) {
                String tableColumn = iter.next();
                if(paramColumn.getName().equalsIgnoreCase(tableColumn)) {
                    exists = true;
                    break;
                }
            }
            if(!exists) {
                addColumn(paramColumn);
                result = true;
            }
        }
        return result;
    }

    private void checkTable() {
        if(getTable() == null) {
            throw new AppException("Utilize o método withTable para definir qual tabela será usada");
        }
    }
    /**
     * An empty clause is rejected here, whereas whereRaw accepts an empty string and treats it as
     * no condition.
     */
    public Database where(WhereClause clause) {
        if(clause.size() == 0)
            throw new AppException("Não foi adicionada nenhuma condição");
        return whereRaw(clause.toString());
    }
    public Database whereRaw(String where) {
        setWhere(where.length() == 0 ? null : where);
        return this;
    }
    /**
     * Builds ALTER TABLE <table> ADD <definition>. getDefinition throws for a column without a
     * type, or with autoincrement but no primary key.
     */
    public Database addColumn(Column column) {
        checkTable();
        return execute(
                String.format(
                        Locale.getDefault(),
                        "ALTER TABLE %s ADD %s",
                        getTable().getName(),
                        column.getDefinition()
                )
        );
    }
    public Database orderBy(OrderBy value) {
        setOrder(value);
        return this;
    }
    public Database from(Table table) {
        setTable(table);
        return this;
    }
    public static Database getInstance() {
        return getOrCreate(AppGlobals.databaseConfig);
    }
    /**
     * For limit 10 and page 3 the offset is 3*10-10 = 20, so rows 21 to 30 come back. A limit or
     * page of 0 or less drops LIMIT and returns all matching rows.
     */
    public PagedResult selectPage(String[] fields, int limit, int page) {
        checkTable();
        String sql =
                "SELECT " +
                        TextUtils.join(",", fields) +
                " FROM " + getTable();
        sql += (getWhere() == null ? "" : " WHERE " + getWhere());
        if(getOrder().count() > 0)
            sql += " ORDER BY " + getOrder();
        if(limit > 0 && page > 0)
            sql += " LIMIT " + limit + " OFFSET " + ((page * limit) - limit);
        // count must run after the SQL string is built. It reads the same where, then clears both
        // where and order, so the total covers every matching row and the next query starts clean.
        int total = count();

        log(sql);

        Cursor cursor = getDatabase().rawQuery(sql, null);
        ArrayList<Row> list = new ArrayList<Row>();
        if(cursor.moveToFirst()) {
            String[] columns = cursor.getColumnNames();
            // Types come from the config by result column name and are looked up once per query,
            // not once per row. Names the config does not declare read as TEXT.
            ColumnType[] columnTypes = new ColumnType[columns.length];
            for(int i=0; i!=columns.length; i++)
                columnTypes[i] = getConfig().columnType(getTable(), columns[i]);
            do {
                Row row = new Row();
                for (int i = 0; i != columns.length; i++) {
                    Column c = new Column(columns[i]);
                    c.setType(columnTypes[i]);
                    if(c.getType() == ColumnType.INTEGER)
                        c.setValue(cursor.getInt(i));
                    else if(c.getType() == ColumnType.TEXT) {
                        // A SQL NULL in a TEXT column becomes an empty string in the returned row.
                        String value = cursor.getString(i);
                        c.setValue(value == null ? "" : value);
                    }
                    else if(c.getType() == ColumnType.REAL)
                        c.setValue(cursor.getFloat(i));
                    else if(c.getType() == ColumnType.BLOB)
                        c.setValue(cursor.getBlob(i));
                    else if(c.getType() == ColumnType.NUMERIC)
                        c.setValue(cursor.getString(i));
                    else if(c.getType() == ColumnType.NULL) {
                        c.setValue(null);
                    }
                    else
                        throw new AppException("Type não mapeado");
                    row.addField(c);
                }
                list.add(row);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return new PagedResult(
                limit,
                page,
                total,
                list.toArray(new Row[0])
        );
    }

    /**
     * Runs one statement that returns no rows; execSQL errors propagate to the caller.
     */
    public Database execute(String sql) {
        log(sql);
        getDatabase().execSQL(sql);
        return this;
    }

    /**
     * The row is written through insert with ContentValues. The INSERT text, with every value in
     * double quotes, is built only for the debug log. toContentValues runs first and checks the
     * table, so getTable is non-null from then on.
     */
    public boolean insert2(Row line) {
        if(line.getFields().length == 0)
            throw new AppException("line.fields tem comprimento zero");
        ContentValues values = toContentValues(line.getFields());
        String sql = "INSERT INTO " + getTable().getName();
        String[] fieldNames = new String[line.getFields().length];
        String[] fieldValues = new String[line.getFields().length];
        for(int i=0; i!=line.getFields().length; i++) {
            fieldNames[i] = line.getFields()[i].getName();
            fieldValues[i] = "\""+String.valueOf(line.getFields()[i].getValue())+"\"";
        }
        sql += "(" + TextUtils.join(",", fieldNames) + ") VALUES(" +
                TextUtils.join(",", fieldValues) + ")";
        log(sql);
        long result = getDatabase().insert(
                getTable().getName(),
                null,
                values
        );
        // insert returns -1 on failure, so lastInsertId keeps the previous row id unless this
        // insert succeeded.
        if(result > -1)
            setLastInsertId(result);
        return result > -1;
    }

    /**
     * A new instance replaces the current one when the config name differs, ignoring case. A
     * config with the same name but other settings gets the existing instance back.
     */
    public static synchronized Database getOrCreate(DatabaseConfig config) {
        if(instance == null) {
            instance = new Database(config);
        }
        else if(!instance.getConfig().getName().equalsIgnoreCase(config.getName())) {
            instance = new Database(config);
        }
        return instance;
    }

    /**
     * Reads and clears where before building the SQL, and resets the order after using it, so the
     * next query starts without either. The table stays selected.
     */
    public Row[] select(String[] fieldNames) {
        if(fieldNames == null)
            throw new AppException("fieldNames não definido");
        if(fieldNames.length == 0)
            throw new AppException("fieldNames tem comprimento zero");
        checkTable();
        String where = getWhere() == null ? "" : " WHERE " + getWhere();
        setWhere(null);
        String sql =
                "SELECT " + TextUtils.join(",", fieldNames) +
                " FROM " + getTable().getName() +
                where;
        if(getOrder().count() > 0)
            sql += " ORDER BY " + getOrder();
        setOrder(new OrderBy());
        log(sql);
        Cursor cursor = getDatabase().rawQuery(sql, null);
        ArrayList<Row> list = new ArrayList<Row>();
        if(cursor.moveToFirst()) {
            String[] columns = cursor.getColumnNames();
            ColumnType[] columnTypes = new ColumnType[columns.length];
            for(int i=0; i!=columns.length; i++)
                columnTypes[i] = getConfig().columnType(getTable(), columns[i]);
            do {
                Row row = new Row();
                for (int i = 0; i != columns.length; i++) {
                    Column c = new Column(columns[i]);
                    c.setType(columnTypes[i]);
                    if(c.getType() == ColumnType.INTEGER)
                        c.setValue(cursor.getInt(i));
                    else if(c.getType() == ColumnType.TEXT) {
                        String value = cursor.getString(i);
                        c.setValue(value == null ? "" : value);
                    }
                    else if(c.getType() == ColumnType.REAL)
                        c.setValue(cursor.getFloat(i));
                    else if(c.getType() == ColumnType.BLOB)
                        c.setValue(cursor.getBlob(i));
                    else if(c.getType() == ColumnType.NUMERIC)
                        c.setValue(cursor.getString(i));
                    else if(c.getType() == ColumnType.NULL) {
                        c.setValue(null);
                    }
                    else
                        throw new AppException("Type não mapeado");
                    row.addField(c);
                }
                list.add(row);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return list.toArray(new Row[0]);
    }

    /**
     * Messages reach logcat under the tag core.db.Database only when the config has debug on.
     */
    protected void log(String message) {
        if(getConfig().isDebug()) {
            Log.d("core.db.Database", message);
        }
    }

    /**
     * The type comes from the column itself or, when unset, from the config, which falls back to
     * TEXT. A null value is skipped for NULL, stored as 0 for INTEGER, stored as an empty string
     * for TEXT, and rejected for other types. Non-null values are parsed from their string form,
     * so "12" stored as INTEGER becomes 12. NUMERIC, and NULL with a value, end in the
     * unmapped-type error.
     */
    private ContentValues toContentValues(Column[] fields) {
        // fields é nulo?
        if(fields == null) {
            throw new AppException("fields é nulo");
        }
        // fields é vazio?
        else if(fields.length == 0) {
            throw new AppException("fields tem comprimento zero");
        }
        checkTable();
        ContentValues values = new ContentValues();
        for(Column field : fields) {
            // field é nulo?
            if(field == null) {
                throw new AppException("O campo é nulo");
            }
            // Tipo não definido
            ColumnType columnType = field.getType() == null ? getConfig().columnType(getTable(), field) : field.getType();
            // Valor é nulo
            if(field.getValue() == null) {
                if(columnType == ColumnType.NULL)
                    continue;
                else if(columnType == ColumnType.INTEGER)
                    values.put(field.getName(), 0);
                else if(columnType == ColumnType.TEXT)
                    values.put(field.getName(), "");
                else {
                    throw new AppException("O valor do campo \"" + field.getName() + "\" é nulo");
                }
            }
            // Valor não é nulo
            else if(columnType == ColumnType.INTEGER) {
                values.put(field.getName(), Integer.parseInt(field.getValue().toString()));
            }
            else if(columnType == ColumnType.TEXT) {
                values.put(field.getName(), field.getValue().toString());
            }
            else if(columnType == ColumnType.REAL) {
                values.put(field.getName(), Float.parseFloat(field.getValue().toString()));
            }
            else if(columnType == ColumnType.BLOB) {
                // Stores the bytes of the value's string form in the platform default charset.
                values.put(field.getName(), field.getValue().toString().getBytes());
            }
            else {
                throw new AppException("Type não mapeado");
            }
        }
        // Reached when every field was a NULL-type column with a null value, since those are
        // skipped.
        if(values.size() == 0)
            throw new AppException("Nenhum campo foi definido");
        return values;
    }

    public long getLastInsertId() {
        return this.lastInsertId;
    }

    /**
     * Clearing the static reference first makes the next getInstance build a fresh connection.
     */
    @Override
    public void close() {
        instance = null;
        super.close();
    }

    /**
     * Schema work happens in createTables, so the helper callbacks do nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * A query with every argument null reads the whole table. Only the cursor's column names are
     * used, so an empty table still reports its columns.
     */
    public List<String> getColumns() {
        checkTable();
        Cursor cursor = getDatabase().query(getTable().getName(), null, null, null, null, null, null);
        List<String> columns = new ArrayList<String>();
        try {
            for(String columnName : cursor.getColumnNames())
                columns.add(columnName);
        } catch(Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return columns;
    }

    /**
     * Without a condition, every row is deleted and true is returned even for an empty table. With
     * a condition, true means at least one row matched.
     */
    public boolean delete2() {
        checkTable();
        boolean whereNotNull = getWhere() != null;
        log("DELETE FROM " + getTable() + (whereNotNull ? " WHERE " + getWhere() : ""));
        int affectedRows = getDatabase().delete(
                getTable().getName(),
                getWhere(),
                null
        );
        setWhere(null);
        return whereNotNull ? affectedRows > 0 : true;
    }

    /**
     * Clears where and order like select does, so a count consumes the condition set for it.
     * Returns 0 when the cursor has no row.
     */
    public int count() {
        checkTable();
        String where = getWhere() == null ? "" : " WHERE " + getWhere();
        setWhere(null);
        setOrder(new OrderBy());
        String sql =
                "SELECT COUNT(*) FROM " + getTable().getName() + where;
        log(sql);
        Cursor cursor = getDatabase().rawQuery(sql, null);
        int result = 0;
        if(cursor.moveToFirst())
            result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Returns early when the connection is already closed, so a second call only logs. Otherwise
     * it closes each tracked cursor, ignoring failures, then closes the helper, which also clears
     * the static instance.
     */
    @Override
    public void finalize() {
        log("Instância " + this + " do banco \"" + this.getConfig().getName() + "\" finalizada");
        if(!getDatabase().isOpen()) {
            log("Instância já foi finalizada, encerrando finalize()");
            return;
        }
        try {
            for(Iterator<Cursor> iter = getCursors().iterator(); iter.hasNext(); ) {
                try {
                    iter.next().close();
                } catch(Exception e) {}
            }
            setCursors(null);
        } catch(Exception e) {}
        try {
            close();
            log("Conexão aberta:" + getDatabase().isOpen());
        } catch (Exception e) {
            log(e.getMessage());
        }
        try {
            super.finalize();
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Deletes every row, then removes the table's entry from SQLITE_SEQUENCE so AUTOINCREMENT ids
     * start again from 1.
     */
    public Database truncate() {
        checkTable();
        String sql = String.format(
                Locale.getDefault(),
                 "DELETE FROM %s",
                getTable().getName()
        );
        log(sql);
        getDatabase().execSQL(sql);
        sql = String.format(
                Locale.getDefault(),
                "DELETE FROM SQLITE_SEQUENCE WHERE name='%s'",
                getTable().getName()
        );
        log(sql);
        getDatabase().execSQL(sql);
        return this;
    }
}
