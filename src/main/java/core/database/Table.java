package core.database;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Representa uma tabela de um banco de dados SQLite.
 *
 * Uma Table contem uma ou mais colunas. As colunas são definidas utilizando
 * instancias de {@link Column}.
 *
 * A Table ainda permite obter a definição SQL para utilização na criação de um
 * banco de dados.
 */
public class Table {
    /**
     * The no-argument constructor leaves name and columns null. Both must be set before toSql or
     * toString is called.
     */
    private String name;
    private Column[] columns;

    /**
     * Construtor padrão
     */
    public Table() {
    }

    /**
     * Construtor que aceita como parametro o nome da tabela
     *
     * @param name Nome da tabela
     */
    public Table(String name) {
        // A table built with only a name has no columns, so toSql produces an empty column list.
        this(name, new Column[]{});
    }

    /**
     * Construtor que aceita como parâmetro o nome da tabela
     * e as colunas pertencentes à tabela
     *
     * @param name Nome da tabela
     * @param columns Colunas pertencentes à tabela
     */
    public Table(String name, Column... columns) {
        setName(name);
        setColumns(columns);
    }

    /**
     * Definir nome da tabela
     *
     * @param name Nome da tabela
     * @return Table
     */
    public Table setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Definir as colunas da tabela
     *
     * @param columns Colunas pertencentes à tabela
     * @return Table
     */
    public Table setColumns(Column[] columns) {
        this.columns = columns;
        return this;
    }

    /**
     * Retorna o nome da tabela
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Retorna a cláusula CREATE TABLE de acordo com as definições da Table.
     *
     * @param doNotAddIfExists Se for true, deve ser anexado à cláusula a regra IF NOT EXISTS, false caso contrário
     *
     * @return String
     */
    public String toSql(boolean doNotAddIfExists) {
        // For columns a and b this builds "CREATE TABLE IF NOT EXISTS cliente(A,B)", where A and B
        // are their definitions. Definitions keep array order and are joined by commas with no
        // spaces.
        List<String> list = new ArrayList<>();
        for (Column field: getColumns()) {
            list.add(field.getDefinition());
        }
        String sql = "";
        sql += "CREATE TABLE ";
        sql += (doNotAddIfExists ? "IF NOT EXISTS " : "");
        sql += getName();
        sql += "(" + TextUtils.join(",", list) + ")";
        return sql;
    }

    public Column[] getColumns() {
        return columns;
    }

    @Override
    public String toString() {
        return getName().toString();
    }

}
