package core.dao;

import android.text.TextUtils;

import core.database.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * Uma entidade representa uma linha de uma tabela de um banco de dados.
 *
 * Os valores são mantidos como objetos {@link Column}.
 */
public abstract class Entity {
    private Column[] columns;

    /**
     * Construtor
     */
    public Entity() {
        this(new Column[]{});
    }

    /**
     * Construtor que aceita como parametro vários objetos {@link Column}
     *
     * @param columns Um ou mais objetos {@link Column}
     */
    public Entity(Column... columns) {
        setColumns(columns);
    }

    /**
     * Procura por uma {@link Column} com o nome especificado
     *
     * O nome é validado sem case-sensitive
     *
     * @param columnName Nome da Column
     *
     * @return Column
     */
    public Column getColumn(String columnName) {
        return findColumn(new Column(columnName));
    }

    /**
     * Adiciona ou atualiza o valor de uma coluna
     *
     * @param columnName Nome da coluna
     * @param value Valor bruto
     *
     * @return Entity
     */
    public Entity putValue(String columnName, Object value) {
        return putColumn(new Column(columnName, value));
    }

    /**
     * Adiciona ou atualiza uma coluna existente
     *
     * @param column Objeto {@link Column}
     *
     * @return Entity
     */
    public Entity putColumn(Column column) {
        // Any column with the same name, ignoring case, is dropped and the new one appended last.
        // Updating a column therefore moves it to the end.
        ArrayList<Column> list = new ArrayList();
        for (Column field: getColumns()) {
            if (!column.getName().equalsIgnoreCase(field.getName())) {
                list.add(field);
            }
        }
        list.add(column);
        setColumns(list.toArray(new Column[]{}));
        return this;
    }

    /** 
     * Definir as colunas deste Entity
     *
     * @param columns Coluna existentes
     *
     * @return Entity
     */
    public Entity setColumns(Column[] columns) {
        // Null becomes an empty array, so iteration never meets null.
        this.columns = columns == null ? new Column[]{} : columns;
        return this;
    }

    /**
     * Verificar se todas as colunas informadas possuem valor neste Entity
     *
     * @param columnNames Nome das colunas
     *
     * @return boolean
     */
    public boolean hasValues(String... columnNames) {
        for (String columnName: columnNames) {
            // An empty list of names returns true.
            if (!hasValue(new Column(columnName))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Retorna as colunas deste Entity
     * 
     * @return Column[]
     */
    public Column[] getColumns() {
        return columns;
    }

    /**
     * Remove espaços em branco e tabulações dos valores de todas as colunas
     *
     * @return Entity
     */
    public Entity normalizeValues() {
        // The loop walks the array taken at its start. normalizeColumn replaces the field array,
        // which does not disturb the loop.
        for (Column field: getColumns()) {
            normalizeColumn(field);
        }
        return this;
    }

    /**
     * Remove espaços em branco e tabulações de um valor da coluna
     *
     * @param descriptor Coluna
     * @return Entity
     */
    public Entity normalizeColumn(Column descriptor) {
        Column field = findColumn(descriptor);
        if (field == null) {
            return this;
        }
        // Non-null values become trimmed strings, so an Integer 5 is stored as "5".
        String value = field.getValue() == null ? null : field.getValue().toString().trim();
        field.setValue(value);
        putColumn(field);
        return this;
    }

    /**
     * Procura por uma coluna com o nome especificado
     *
     * A pesquisa é realizada sem case-sensitive
     *
     * @param descriptor Coluna com o nome a ser procurado
     * @return Column
     */
    public Column findColumn(Column descriptor) {
        for (Column descriptor2: getColumns()) {
            // Returns the first column whose name matches ignoring case, or null when none does.
            if (descriptor2.getName().equalsIgnoreCase(descriptor.getName())) {
                return descriptor2;
            }
        }
        return null;
    }

    /**
     * Verifica se um valor foi setado para a propriedade associada à coluna especificada
     *
     * <pre>
     *     if (company.hasValue(new Column("director"))) {
     *         ...
     *     }
     * </pre>
     *
     * @param descriptor Coluna com o nome a ser verificado
     *
     * @return boolean
     */
    public boolean hasValue(Column descriptor) {
        Column field = findColumn(descriptor);
        if (field == null) {
            return false;
        }
        // A column holding null counts as having no value.
        return field.getValue() != null;
    }

    /**
     * Retorna a representação como string deste Entity
     *
     * Pairs = {NOME-COLUNA: "VALOR-COLUNA"}
     *
     * @return String
     */
    @Override
    public String toString() {
        List<String> items = new ArrayList();
        for (Column field: getColumns()) {
            // Each pair is written as "nome": "valor". A null value prints as null.
            items.add(String.format("\"%s\": \"%s\"", field.getName(), field.getValue()));
        }
        return new StringBuilder(super.toString())
            .append(" {")
            .append(TextUtils.join(", ", items))
            .append("}")
            .toString();
    }
}
