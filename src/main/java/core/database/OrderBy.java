package core.database;

import android.text.TextUtils;

import core.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 * Representa um bloco de ordenação a ser aplicado em uma {@link Database}
 *
 * É possivel ordenar por mais de uma coluna.
 */
public class OrderBy {
    /**
     * Possiveis direções de ordenamento
     */
    public enum Direction {
        ASC,
        DESC
    }

    private String[] columns;

    /**
     * Construtor padrão
     */
    public OrderBy() {
        setColumns(new String[]{});
    }

    /**
     * Rebuilds the array with the new specifier appended, so specifiers keep the order in which
     * orderBy was called.
     */
    private OrderBy add(String sql) {
        List<String> list = new ArrayList<>();
        for (String field: getColumns()) {
            list.add(field);
        }
        list.add(sql);
        setColumns(list.toArray(new String[]{}));
        return this;
    }

    /**
     * Ordenar por uma determinada coluna
     *
     * @param columnName Nome da coluna
     * @param direction Direção
     * @return OrderBy
     */
    public OrderBy orderBy(String columnName, Direction direction) {
        if (columnName == null) {
            throw new AppException("Parâmetro columnName é nulo");
        }
        if (direction == null) {
            throw new AppException("Parâmetro direction é nulo");
        }
        // Each call adds one specifier such as "nome DESC". The column name goes into the SQL
        // exactly as given.
        add(columnName + " " + (direction == Direction.ASC ? "ASC" : "DESC"));
        return this;
    }

    /**
     * Retorna a cláusula ORDER BY de acordo com as regras definidas.
     *
     * Os especificadores ORDER BY serão separados por vírgula.
     *
     * @return String
     */
    @Override
    public String toString() {
        // Joins specifiers with commas and no spaces, e.g. "nome ASC,idade DESC". With no
        // specifiers it returns an empty string.
        return TextUtils.join(",", getColumns());
    }

    private void setColumns(String[] columns) {
        this.columns = columns;
    }

    private String[] getColumns() {
        return columns;
    }

    /**
     * Retorna a quantidade de regras de ordenamento definidas
     *
     * @return int
     */
    public int count() {
        return getColumns().length;
    }

}
