package core.dao;

import core.AppException;
import core.AppGlobals;
import core.database.Column;
import core.database.Database;
import core.database.DatabaseConfig;
import core.database.OrderBy;
import core.database.Row;
import core.database.Table;
import core.database.WhereClause;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Mapeia os atributos de uma classe {@link Entity} para as colunas de uma
 * tabela existente no banco de dados.
 *
 * Esta classe utiliza reflexão para localizar automaticamente o nome da tabela
 * a partir do nome da classe.
 *
 * Esta classe não realiza operações no banco de dados, este papel é delegado à classe
 * {@link Database}
 *
 * @see Database
 */
public abstract class Dao {
    private DatabaseConfig database;
    private Entity record;
    private Table table;
    private Column[] columns;
    private Column idColumn;

    /**
     * Construtor sem parâmetros
     *
     * Utiliza a {@link DatabaseConfig} padrão
     *
     * @throws AppException
     */
    protected Dao() {
        // The no-argument constructor requires AppGlobals.databaseConfig to be set first.
        if (AppGlobals.databaseConfig == null) {
            throw new AppException("StaticStorage.mainDatabaseConfig é nulo");
        }
        setDatabase(AppGlobals.databaseConfig);
        initTableName();
    }

    /**
     * Construtor que aceita como parâmetro uma instancia personalizada de {@link DatabaseConfig}
     *
     * @param database DatabaseConfig
     *
     * @throws AppException
     */
    protected Dao(DatabaseConfig database) {
        setDatabase(database);
        initTableName();
    }

    /**
     * Each column becomes one condition, joined with AND. An empty array throws instead of
     * producing an unfiltered condition.
     */
    private WhereClause buildCondition(Column[] columns) {
        WhereClause where = new WhereClause();
        boolean andNeeded = false;
        for (Column field: columns) {
            if (andNeeded) {
                where.addConnector(WhereClause.Connector.AND);
            }
            where.addCondition(field);
            andNeeded = true;
        }
        if (where.size() == 0) {
            throw new AppException("Não foi gerada uma condição válida");
        }
        return where;
    }

    private void setIdColumn(Column field) {
        idColumn = field;
    }

    private void setTable(Table table) {
        this.table = table;
    }

    private void setColumns(Column[] columns) {
        this.columns = columns;
    }

    private void initTableName() {
        String fullName = getClass().getName();
        int index = fullName.lastIndexOf(".");
        if (index == -1) {
            throw new AppException();
        }
        String shortName = fullName.substring(index + 1);
        // The last three characters are dropped whatever they are, so ClienteDAO maps to table
        // cliente. Lowercasing ignores the device's locale, so ItemDAO maps to item everywhere,
        // and the table is then looked up in the database config.
        shortName = shortName.substring(0, shortName.length() - "DAO".length());
        setTableName(shortName.toLowerCase(Locale.ROOT));
    }

    private WhereClause buildPrimaryKeyCondition() {
        if (getColumns().length == 0) {
            throw new AppException("Não há nenhuma chave-primária definida");
        }
        return buildCondition(getColumns());
    }

    private void loadColumns() {
        List<Column> list = new ArrayList();
        for (Column column: getTable().getColumns()) {
            // Copies are used so that setting key values never alters the table's own Column
            // objects.
            Column copy = new Column(column.getName(), column.getValue(), column.getType());
            if (column.isPrimaryKey()) {
                list.add(copy);
            }
            // If several columns are autoincrement, the last one becomes the id column.
            if (column.isAutoincrement()) {
                setIdColumn(copy);
            }
        }
        if (list.size() == 0) {
            throw new AppException("Não foi definida nenhuma chave-primária");
        }
        for (int i = 0; i != list.size(); i++) {
            String descriptor = list.get(i).getName();
            // Keys without a value in the record keep the value copied from the table column.
            if (!record.hasValues(descriptor)) {
                continue;
            }
            list.get(i).setValue(record.getColumn(descriptor).getValue());
        }
        setColumns(list.toArray(new Column[]{}));
    }

    private void checkPrimaryKeys() {
        for (Column field: getColumns()) {
            String name = field.getName();
            if (!record.hasValues(name)) {
                throw new AppException("A chave primária \"" + field.getName() + "\" não foi definida");
            }
        }
    }

    private Column getIdColumn() {
        return idColumn;
    }

    protected Dao setRecord(Entity record) {
        this.record = record;
        loadColumns();
        return this;
    }

    /**
     * Define manualmente o nome da tabela
     *
     * @param name Nome da tabela
     *
     * @return Dao
     */
    protected Dao setTableName(String name) {
        Table table = getDatabase().getTable(name);
        setTable(table);
        return this;
    }

    /**
     * Executa uma seleção na tabela associada com a classe Dao corrente
     *
     * @param where Clausula WHERE
     * @param fields Colunas a serem consultadas
     * @param orderBy Regras de ordenamento
     * @param pageNumber Número da página para retorno
     * @param size Quantidade de registros por página
     *
     * @return PagedResult
     */
    protected PagedResult query(WhereClause where, String[] fields, OrderBy orderBy, int pageNumber, int size) {
        // Starts from an empty WHERE and ORDER BY. Only non-empty arguments are then applied.
        Database db = Database.getOrCreate(getDatabase()).whereRaw("").orderBy(new OrderBy()).from(getTable());
        if (where != null && where.size() > 0) {
            db = db.where(where);
        }
        if (orderBy != null && orderBy.count() > 0) {
            db = db.orderBy(orderBy);
        }
        core.database.PagedResult result = db.selectPage(fields, size, pageNumber);
        return new PagedResult(result.getLimit(), result.getPage(), result.getTotal(), result.getRows(), this);
    }

    protected Entity getRecord() {
        return record;
    }

    protected DatabaseConfig getDatabase() {
        return database;
    }

    protected void setDatabase(DatabaseConfig databaseConfig) {
        if (databaseConfig == null) {
            throw new AppException("Parâmetro é nulo");
        }
        database = databaseConfig;
    }

    protected Table getTable() {
        return table;
    }

    /**
     * Salva o Entity associado com a instancia de DAO corrente no banco de dados
     *
     * Uma operação de INSERT é executada.
     *
     * @return boolean
     */
    protected boolean save() {
        Database db = Database.getOrCreate(getDatabase());
        Row row = new Row(getRecord().getColumns());
        boolean saved = db.from(getTable()).insert2(row);
        // After a successful insert the generated id is written back into the record, replacing
        // any column of the same name.
        if (saved && getIdColumn() != null) {
            getIdColumn().setValue(db.getLastInsertId());
            getRecord().putColumn(getIdColumn());
        }
        return saved;
    }

    /**
     * Retorna uma listagem de Entidades de acordo com os valores definidos no Entity associado
     *
     * Se nenhuma coluna forr setada no Entity associado à instancia de DAO corrente, então todas registros serão recuperados.
     *
     * @return Entity[]
     */
    protected Entity[] findAll() {
        Database db = Database.getOrCreate(getDatabase()).from(getTable()).whereRaw("").orderBy(new OrderBy());
        // The record's columns act as the filter. A record with no columns selects every row.
        if (getRecord().getColumns().length > 0) {
            db = db.where(buildCondition(getRecord().getColumns()));
        }
        Row[] records = db.select(new String[]{"*"});
        int total = records.length;
        // The array has the record's runtime class, so callers can cast it to the concrete entity
        // array. An entity that cannot be created throws, as in PagedResult.
        Object newEntities = Array.newInstance(getRecord().getClass(), total);
        for (int i = 0; i != total; i++) {
            try {
                Entity entity = (Entity) Class.forName(getRecord().getClass().getName()).newInstance();
                entity.setColumns(records[i].getFields());
                Array.set(newEntities, i, entity);
            } catch (Exception e) {
                throw new AppException(e.getMessage(), e.getStackTrace());
            }
        }
        return (Entity[]) newEntities;
    }

    /**
     * Retorna a quantidade registros existentes na tabela associada à instancia corrente de DAO
     *
     * @return int
     */
    protected int count() {
        Database db = Database.getOrCreate(getDatabase()).from(getTable()).whereRaw("").orderBy(new OrderBy());
        if (getRecord().getColumns().length > 0) {
            db = db.where(buildCondition(getRecord().getColumns()));
        }
        return db.count();
    }

    /**
     * Remover o registro associado à instancia de DAO corrente do banco de dados
     *
     * Uma operação de DELETE é executada.
     *
     * @return boolean
     */
    protected boolean delete() {
        // Every primary key must have a value in the record before the DELETE is built, from the
        // record's current values.
        loadColumns();
        checkPrimaryKeys();
        Database db = Database.getOrCreate(getDatabase()).from(getTable()).where(buildPrimaryKeyCondition());
        return db.delete2();
    }

    /**
     * Remover todos os registros da tabela associada à instancia de DAO corrente do banco de dados.
     *
     * Realiza uma operação TRUNCATE no banco de dados.
     */
    protected void clear() {
        Database.getOrCreate(getDatabase()).from(getTable()).truncate();
    }

    protected Column[] getColumns() {
        return columns;
    }

}
