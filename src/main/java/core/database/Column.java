/*
 * Describes one table column in two roles. As a name/value pair with a comparison operator, query
 * code turns it into WHERE conditions and reads it back from result rows. As a schema entry,
 * getDefinition renders its flags into a column definition for CREATE or ALTER TABLE. Setters
 * return the same instance so flags can be chained, and the two nested enums turn their constants
 * into SQL text through fixed numeric codes.
 */
package core.database;

import core.AppException;

public class Column {
    private String name;
    private Object value;
    private ColumnType type;
    private Operator operator;
    private boolean primaryKey;
    private boolean autoincrement;
    private boolean notNull;
    private boolean nocase;
    private Object defaultValue;
    private boolean unique;
    private String alias;
    /**
     * The null argument picks the ColumnType overload because it is the more specific parameter
     * type, so value and type both end up null.
     */
    public Column(String name) {
        this(name, null);
    }
    public Column(String name, ColumnType type) {
        this(name, null, type);
    }
    public Column(String name, Object value) {
        this(name, value, null);
    }
    /**
     * Every constructor ends here. The operator starts as EQUAL, the alias as an empty string, all
     * flags as false and the default value as null, so a bare column renders as just its name and
     * type.
     */
    public Column(String name, Object value, ColumnType type) {
        setName(name);
        setValue(value);
        setType(type);
        setOperator(Operator.EQUAL);
        setPrimaryKey(false);
        setAlias("");
        setNocase(false);
        setAutoincrement(false);
        setNotNull(false);
        setUnique(false);
    }
    public ColumnType getType() {
        return this.type;
    }
    public String getName() {
        return this.name;
    }
    public void setValue(Object value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Column setOperator(Operator operator) {
        this.operator = operator;
        return this;
    }
    public static enum ColumnType {
        NULL(1),
        INTEGER(2),
        REAL(3),
        TEXT(4),
        BLOB(5),
        NUMERIC(6);

        private void setCode(int code) {
            this.code = code;
        }
        public int getCode() {
            return this.code;
        }
        ColumnType(int code) {
            setCode(code);
        }
        /**
         * Each constant carries a code from 1 to 6, and the switch turns that code back into the
         * SQLite type name, so INTEGER yields "INTEGER".
         */
        public String toSql() {
            String result = "";
            switch (getCode()) {
                case 1:
                    result = "NULL";
                    break;
                case 2:
                    result = "INTEGER";
                    break;
                case 3:
                    result = "REAL";
                    break;
                case 4:
                    result = "TEXT";
                    break;
                case 5:
                    result = "BLOB";
                    break;
                case 6:
                    result = "NUMERIC";
                    break;
                default:
                    throw new AppException("Tipo não mapeado");
            }
            return result;
        }
        private int code;
    }
    public Object getValueObject() {
        return getValue();
    }
    public Column setType(ColumnType type) {
        this.type = type;
        return this;
    }
    public Column setPrimaryKey(boolean pk) {
        this.primaryKey = pk;
        return this;
    }
    public boolean isPrimaryKey() {
        return this.primaryKey;
    }
    public Column setAutoincrement(boolean autoincrement) {
        this.autoincrement = autoincrement;
        return this;
    }
    public boolean isAutoincrement() {
        return this.autoincrement;
    }
    public Operator getOperator() {
        return this.operator;
    }
    public static enum Operator {
        EQUAL(1),
        DIFFERENT(2),
        GREATER_THAN(3),
        LESS_THAN(4),
        LIKE(5),
        NOT_LIKE(6),
        LESS_THAN_OR_EQUAL(7),
        GREATER_THAN_OR_EQUAL(8);
        private void setCode(int code) {
            this.code = code;
        }
        public int getCode() {
            return this.code;
        }
        Operator(int code) {
            setCode(code);
        }
        /**
         * LIKE and NOT LIKE are padded with spaces because condition text is glued together as
         * name, operator and quoted value with no separators. GREATER_THAN gives age>"5", while
         * LIKE gives name LIKE "a%".
         */
        public String toSql() {
            String result;
            switch(getCode()) {
                case 1:
                    result = "=";
                    break;
                case 2:
                    result = "<>";
                    break;
                case 3:
                    result = ">";
                    break;
                case 4:
                    result = "<";
                    break;
                case 5:
                    result = " LIKE ";
                    break;
                case 6:
                    result = " NOT LIKE ";
                    break;
                case 7:
                    result = "<=";
                    break;
                case 8:
                    result = ">=";
                    break;
                default:
                    throw new AppException("parâmetro code inválido");
            }
            return result;
        }
        private int code;
    }

    public Column setNocase(boolean nocase) {
        this.nocase = nocase;
        return this;
    }

    public boolean isNocase() {
        return nocase;
    }

    public Column setNotNull(boolean notNull) {
        this.notNull = notNull;
        return this;
    }

    public boolean isNotNull() {
        return notNull;
    }

    /**
     * Parses the value's string form, so a value of 12 or "12" both give 12. A null value throws
     * NullPointerException, and non-numeric text throws NumberFormatException.
     */
    public int intValue() {
        return Integer.parseInt(getValue().toString());
    }

    /**
     * Only getDefinition reads this, and only a non-null default adds a DEFAULT clause.
     */
    public Column setDefaultValue(Object value) {
        this.defaultValue = value;
        return this;
    }

    public Object getDefaultValue() {
        return this.defaultValue;
    }

    public Column setUnique(boolean unique) {
        this.unique = unique;
        return this;
    }
    public boolean isUnique() {
        return this.unique;
    }

    /**
     * Appends the clauses after the name and type in a fixed order. An INTEGER primary key named
     * id with autoincrement yields "id INTEGER PRIMARY KEY AUTOINCREMENT". A TEXT column with
     * default abc adds " DEFAULT 'abc'", while other types write the default unquoted. A missing
     * type is rejected before anything is built, and autoincrement without primary key is rejected
     * after the string is built.
     */
    public String getDefinition() {
        if(getType() == null)
            throw new AppException("Campo " + getName() + " não possui um type definido");
        StringBuilder def = new StringBuilder();
        def.append(this.getName() + " " + getType().toSql());
        def.append(this.isPrimaryKey() ? " PRIMARY KEY" : "");
        def.append(this.isAutoincrement() ? " AUTOINCREMENT" : "");
        def.append(this.isNocase() ? " COLLATE NOCASE" : "");
        def.append(this.isNotNull() ? " NOT NULL" : "");
        def.append(this.isUnique() ? " UNIQUE" : "");
        def.append(
                getDefaultValue() != null ?
                        " DEFAULT " + (
                                getType() == Column.ColumnType.TEXT ?
                                        "'" + getDefaultValue().toString() + "'" :
                                        getDefaultValue().toString()
                        ) :
                        ""
        );
        if(this.isAutoincrement() && !isPrimaryKey())
            throw new AppException("Campo " + getName() + " é autoincrement, precisa ser primarykey também");
        return def.toString();
    }

    /**
     * Returns the value's own string, so a column with a null value throws NullPointerException
     * here.
     */
    @Override
    public String toString() {
        return getValue().toString();
    }

    public Object getValue() {
        return this.value;
    }

    public Column setAlias(String alias) {
        this.alias = alias;
        return this;
    }
}
