package core.dao;

import core.AppException;
import core.database.Column;
import core.database.OrderBy;
import core.database.WhereClause;

/**
 * Gerencia as operações de inclusão, alteração, remoção, listagem e contagem de registros do banco de dados.
 *
 * @see Dao
 */
public abstract class BaseDelegate {
    /**
     * Tipos de campos permitidos em uma tabela de banco de dados, para facilitar
     * a validação
     *
     * @see Validator
     */
    public enum FieldType {
        NULL(1), INTEGER(2), REAL(3), TEXT(4), BLOB(5), NUMERIC(6);
        private int code;
        FieldType(int code) {
            setCode(code);
        }

        private void setCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    };

    private Entity record;
    private Entity entity;
    private Dao dao;
    private Validator validator;
    private int limit;

    /**
     * Construtor
     *
     * Todos os contrutores do BaseDelegate necessitam que uma instancia de {@link Entity} seja fornecida.
     *
     * @param record Entity
     */
    public BaseDelegate(Entity record) {
        // The record is trimmed before the DAO is created, because createDao hands it to the DAO,
        // which reads its primary key values.
        this.record = record.normalizeValues();
        createDao();
        setValidator(new Validator(this));
        setLimit(0);
    }

    private void setValidator(Validator validator) {
        this.validator = validator;
    }

    private void setDao(Dao dao) {
        this.dao = dao;
    }

    private void setEntity(Entity entity) {
        this.entity = entity;
    }

    private void createDao() {
        String currentPackageName = getClass().getName();
        int index = currentPackageName.lastIndexOf(".");
        // A class without a package has no dot in its name and is rejected.
        if (index == -1) {
            throw new AppException();
        }
        // For a delegate class ClienteBD, the DAO looked up is ClienteDAO in the same package.
        // That class needs a public no-argument constructor.
        String packageName = currentPackageName.substring(0, index + 1);
        String baseClassName = currentPackageName.substring(index + 1);
        // Troca os dois últimos caracteres do nome da classe pelo sufixo DAO
        baseClassName = baseClassName.substring(0, baseClassName.length() - 2);
        baseClassName += "DAO";

        String fullClassName = packageName + baseClassName;
        try {
            setDao((Dao) Class.forName(fullClassName).newInstance());
            getDao().setRecord(record);
        } catch (Exception e) {
            // Lookup or construction failures surface as AppException carrying only the message.
            throw new AppException(e.getMessage());
        }
    }

    /**
     * When a limit is set and the table holds at least that many rows, the first row of an
     * unordered one-row page is deleted. This keeps the row count from growing with the next
     * insert.
     */
    private void enforceLimit() {
        if (getLimit() == 0) {
            return;
        }
        PagedResult result = getDao().query(null, new String[]{"*"}, null, 1, 1);
        if (result.getTotal() < getLimit()) {
            return;
        }
        // delete acts on the DAO's current record, so the fetched row is swapped in and the
        // caller's record restored afterwards, also when the delete throws.
        Entity tmp = record;
        record = result.getRecords()[0];
        getDao().setRecord(record);
        try {
            delete();
        } finally {
            record = tmp;
            getDao().setRecord(record);
        }
    }

    /**
     * Regra de validação de um campo do registro
     */
    public class FieldRule {
        /**
         * FieldRule is an inner class, so it must be created from a delegate instance. A min or
         * max of 0 means no bound, and a null type is read from the database column.
         */
        private String name;
        private FieldType type;
        private int min;
        private int max;
        private boolean optional;
        private boolean fallbackToMin;
        private boolean autoTimestamp;
        private boolean url;

        public FieldRule(String name) {
            this(name, null);
        }

        public FieldRule(String name, FieldType type) {
            setName(name);
            setType(type);
            setMin(0);
            setMax(0);
            setOptional(false);
            setFallbackToMin(false);
            setAutoTimestamp(false);
        }

        private void setType(FieldType type) {
            this.type = type;
        }

        private void setName(String name) {
            this.name = name;
        }

        public FieldRule setMin(int min) {
            this.min = min;
            return this;
        }

        public FieldRule setOptional(boolean optional) {
            this.optional = optional;
            return this;
        }

        public String getName() {
            return name;
        }

        protected FieldType getType() {
            return type;
        }

        public FieldRule setMax(int max) {
            this.max = max;
            return this;
        }

        public FieldRule setFallbackToMin(boolean fallbackToMin) {
            this.fallbackToMin = fallbackToMin;
            return this;
        }

        public int getMin() {
            return min;
        }

        public FieldRule setAutoTimestamp(boolean autoTimestamp) {
            this.autoTimestamp = autoTimestamp;
            return this;
        }

        public int getMax() {
            return max;
        }

        public boolean isOptional() {
            return optional;
        }

        public boolean isFallbackToMin() {
            return fallbackToMin;
        }

        public boolean isAutoTimestamp() {
            return autoTimestamp;
        }

        public FieldRule setUrl(boolean url) {
            this.url = url;
            return this;
        }

        public boolean isUrl() {
            return url;
        }
    }

    /**
     * Uma classe auxiliar utilizada para validar os campos do registro antes das operações no banco de dados.
     *
     * Verifica a presença do campo, o comprimento de textos, o intervalo de inteiros e URLs.
     */
    public class Validator {
        /**
         * The validator keeps the rule being checked in a field. check sets it before any helper
         * reads it.
         */
        private BaseDelegate delegate;
        private FieldRule rule;

        public Validator(BaseDelegate delegate) {
            setDelegate(delegate);
        }

        private FieldType toFieldType(Column.ColumnType type) {
            // Column.ColumnType codes 1 to 6 map to the FieldType constants with the same codes. Any
            // other code throws.
            switch (type.getCode()) {
                case 1:
                    return FieldType.NULL;
                case 2:
                    return FieldType.INTEGER;
                case 3:
                    return FieldType.REAL;
                case 4:
                    return FieldType.TEXT;
                case 5:
                    return FieldType.BLOB;
                case 6:
                    return FieldType.NUMERIC;
                default:
                    throw new AppException("Type em BusinessDelegate não mapeado");
            }
        }

        private void setRule(FieldRule rule) {
            this.rule = rule;
        }

        private void setDelegate(BaseDelegate delegate) {
            this.delegate = delegate;
        }

        /**
         * Valida um campo. Um campo ausente pode ser opcional, receber o valor mínimo
         * ou o horário atual; caso contrário é um erro.
         */
        private Validator check(FieldRule rule) {
            // A missing field is resolved in this order: optional, then fallback to min, then
            // automatic timestamp, else an error. A filled field goes on to the URL and type
            // checks.
            setRule(rule);
            if (isMissing()) {
                if (rule.isOptional()) {
                    return this;
                }
                if (rule.isFallbackToMin()) {
                    applyMin();
                    return this;
                }
                if (!rule.isAutoTimestamp()) {
                    throw new AppException("Campo \"" + rule.getName() + "\" não foi definido");
                }
                applyTimestamp();
                return this;
            }
            if (rule.isUrl()) {
                validateUrl();
            }
            FieldType type;
            if (rule.getType() != null) {
                type = rule.getType();
            } else {
                // Without an explicit type, the column's declared type is read from the database
                // for this DAO's table.
                type = toFieldType(getDelegate().getDao().getDatabase().columnType(getDelegate().getDao().getTable().getName(), rule.getName()));
            }
            if (type == FieldType.INTEGER) {
                validateRange();
            } else if (type == FieldType.TEXT) {
                validateLength();
            } else {
                // Only INTEGER and TEXT fields can be validated. A rule for any other type throws.
                throw new AppException("Método para analisar " + type + " ainda não foi implementado");
            }
            return this;
        }

        private BaseDelegate getDelegate() {
            return delegate;
        }

        private FieldRule getRule() {
            return rule;
        }

        private Validator validateUrl() {
            String value = getDelegate().getRecord().getColumn(getRule().getName()).getValue().toString();
            if (value.length() < 5 || !value.contains("://")) {
                throw new AppException(String.format("Campo %s não representa uma url válida", getRule().getName()));
            }
            return this;
        }

        private boolean isMissing() {
            Column column = getDelegate().getRecord().getColumn(getRule().getName());
            if (column == null) {
                return true;
            }
            // A column that is present but holds null counts as missing.
            return column.getValue() == null;
        }

        private void validateLength() {
            Object value = getDelegate().getRecord().getColumn(getRule().getName()).getValue();
            // A bound of 0 disables that check. The length measured is that of the value's string
            // form.
            if (getRule().getMin() > 0 && value.toString().length() < getRule().getMin()) {
                throw new AppException("Comprimento do campo " + getRule().getName() + " deve ser de pelo menos " + getRule().getMin() + " caracteres");
            }
            if (getRule().getMax() > 0 && value.toString().length() > getRule().getMax()) {
                throw new AppException("Comprimento do campo " + getRule().getName() + " deve ser de no máximo " + getRule().getMax()
                        + " caracteres");
            }
        }

        private void applyMin() {
            getDelegate().getRecord().putValue(getRule().getName(), Integer.valueOf(getRule().getMin()));
        }

        private void applyTimestamp() {
            // Stores the current Unix time in seconds as an Integer.
            getDelegate().getRecord().putValue(getRule().getName(), Integer.valueOf((int) (System.currentTimeMillis() / 1000L)));
        }

        private void validateRange() {
            Object value = getDelegate().getRecord().getColumn(getRule().getName()).getValue();
            // The value is parsed from its string form, so non-numeric text throws
            // NumberFormatException rather than AppException. An out-of-range value is replaced by
            // min only when fallbackToMin is set.
            if (getRule().getMin() > 0 && Integer.parseInt(value.toString()) < getRule().getMin()) {
                if (!getRule().isFallbackToMin()) {
                    throw new AppException("Valor do campo " + getRule().getName() + " deve ser de pelo menos " + getRule().getMin());
                }
                applyMin();
            }
            if (getRule().getMax() > 0 && Integer.parseInt(value.toString()) > getRule().getMax()) {
                if (!getRule().isFallbackToMin()) {
                    throw new AppException("Valor do campo " + getRule().getName() + " deve ser menor que " + getRule().getMax());
                }
                applyMin();
            }
        }

        /**
         * Valida as chaves primárias do registro, exigindo que estejam definidas
         *
         * @return Validator
         */
        public Validator validatePrimaryKeys() {
            for (Column column : getDelegate().getDao().getColumns()) {
                // Every primary key must be present. Fallback and timestamp are off here, so a
                // missing key throws.
                check(new FieldRule(column.getName()).setMin(1));
            }
            return this;
        }

        /**
         * Valida os campos de acordo com as regras informadas
         *
         * @param rules Regras de validação
         * @return Validator
         */
        public Validator validate(FieldRule... rules) {
            for (int i = 0; i != rules.length; i++) {
                check(rules[i]);
            }
            return this;
        }
    }

    /**
     * Retorna o Validator deste delegate
     *
     * @return Validator
     */
    protected Validator getValidator() {
        return validator;
    }

    /**
     * Retorna o DAO deste delegate
     *
     * @return Dao
     */
    protected Dao getDao() {
        // Each access reloads the DAO's primary key values from the current record. This lets the
        // DAO see changes made by the validator or by enforceLimit.
        dao.setRecord(record);
        return dao;
    }

    protected Entity getRecord() {
        return record;
    }

    private int getLimit() {
        return limit;
    }

    protected BaseDelegate setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    protected BaseDelegate useEntity(Entity entity) {
        setEntity(entity);
        return this;
    }

    /**
     * Salvar o registro atual no banco de dados
     *
     * @return boolean
     */
    public boolean save() {
        // The row cap is enforced before the insert.
        enforceLimit();
        useEntity(null);
        return getDao().save();
    }

    /**
     * Eexecutar uma cláusula SELECT na tabela da entidade atual, de acordo com os parâmetros passados.
     *
     * @param where Cláusula WHERE a ser aplicada
     * @param columns Colunas a serem consultadas
     * @param orderBy Regras de ordenamento
     * @param pageNumber Número da página para retorno
     * @param size Quantidade de registros por página
     *
     * @return PagedResult
     */
    public PagedResult query(WhereClause where, String[] columns, OrderBy orderBy, int pageNumber, int size) {
        return getDao().query(where, columns, orderBy, pageNumber, size);
    }

    /**
     * Eexecutar uma cláusula SELECT na tabela da entidade atual, de acordo com os parâmetros passados, retornando todas
     * as colunas do modelo atual.
     *
     * @param orderBy Regras de ordenamento
     * @param pageNumber Número da página para retorno
     * @param size Quantidade de registros por página
     *
     * @return PagedResult
     */
    public PagedResult query(OrderBy orderBy, int pageNumber, int size) {
        return query(new WhereClause(), new String[]{"*"}, orderBy, pageNumber, size);
    }

    /**
     * Remover o registro atual do banco de dados, após validar as chaves primárias
     *
     * @return boolean
     */
    public boolean delete() {
        // A missing primary key throws before any DELETE runs.
        getValidator().validatePrimaryKeys();
        return getDao().delete();
    }

    /**
     * Remover todos os registros da tabela da entidade atual (TRUNCATE TABLE)
     *
     * @return BaseDelegate
     */
    public BaseDelegate clear() {
        getDao().clear();
        return this;
    }

    /**
     * Retornar a lista de registros existentes para esta entidade (corresponde a execução de uma cláusula SELECT SIMPLES sem WHERE)
     *
     * Esta lista completa pode consumir muita memória. Se não for necessário, ao invés de utilizar este método, é recomendado que utilizado o método
     * {@link #query(WhereClause, String[], OrderBy, int, int)}
     *
     * @return Entity[]
     */
    public Entity[] list() {
        return getDao().findAll();
    }

    /**
     * Retornar a quantidade de registros da tabela da entidade atual
     *
     * @return int
     */
    public int count() {
        return getDao().count();
    }

}
