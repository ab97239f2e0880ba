/*
 * Robolectric tests for the Database wrapper. Each test installs a DatabaseConfig in AppGlobals,
 * takes the singleton from Database.getInstance, and picks a table with from() before inserting,
 * querying, counting or deleting. The table chosen with from() stays in place across calls, while
 * the where and orderBy clauses only apply to the query that follows them. Tests call
 * Database.clearInstance before installing another config so that the next getInstance builds from
 * it. The schema test reads the applied version from shared preferences to see when tables are
 * created or altered.
 */
package core.database;

import static org.junit.Assert.*;

import android.content.Context;

import com.example.app.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AppException;
import core.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Cliente schema: an autoincrement integer id, a required nome, and one INTEGER and one REAL
     * column that are used to check how values are converted on read.
     */
    private final Table cliente = new Table("cliente",
            new Column("id", Column.ColumnType.INTEGER).setPrimaryKey(true).setAutoincrement(true),
            new Column("nome", Column.ColumnType.TEXT).setNotNull(true),
            new Column("idade", Column.ColumnType.INTEGER),
            new Column("saldo", Column.ColumnType.REAL));
    /**
     * Pedido shows that truncating cliente leaves other tables untouched; valor defaults to 0.
     */
    private final Table pedido = new Table("pedido",
            new Column("id", Column.ColumnType.INTEGER).setPrimaryKey(true).setAutoincrement(true),
            new Column("cliente_id", Column.ColumnType.INTEGER),
            new Column("valor", Column.ColumnType.REAL).setDefaultValue(0));

    @Before
    public void setUp() throws Exception {
        // Host.reset runs first, then the context and package name that open() depends on are set
        // in AppGlobals.
        Host.reset();
        AppGlobals.appContext = RuntimeEnvironment.getApplication();
        AppGlobals.packageName = "com.example.app";
    }

    /**
     * Replaces the config and returns Database.getInstance(); the schema test clears the instance
     * between calls so that each new version is picked up.
     */
    private Database open(int version, Table... tables) {
        // o que o perfil do aplicativo faz com setAppListener
        AppGlobals.databaseConfig = new DatabaseConfig("loja", version).addTables(tables);
        return Database.getInstance();
    }

    /**
     * Values may be strings or null: the tests pass "45" for the INTEGER idade column and later
     * read it back as Integer 45.
     */
    private static Row row(Object nome, Object idade, Object saldo) {
        return new Row().addField(new Column("nome", nome)).addField(new Column("idade", idade)).addField(new Column("saldo", saldo));
    }

    /**
     * Joins the first field of each row with spaces, so callers must select nome first when
     * comparing names.
     */
    private static String names(Row[] rows) {
        StringBuilder result = new StringBuilder();
        for (Row row : rows) {
            result.append(row.getFields()[0].getValue()).append(' ');
        }
        return result.toString().trim();
    }

    @Test
    public void tablesAreCreatedAndQueriesGiveTheRightRows() {
        // from() sets the table for later calls and returns the same Database, so db stays on
        // cliente until from(pedido) switches it.
        Database db = open(1, cliente, pedido).from(cliente);
        String[][] data = {{"Ana", "34"}, {"Bruno", "19"}, {"Carla", "51"}, {"Davi", "27"}, {"Eva", "45"}};
        for (String[] d : data) {
            assertTrue(db.insert2(row(d[0], d[1], "10.5")));
        }
        // Autoincrement ids start at 1, so five inserts leave the last id at 5.
        assertEquals(5, db.getLastInsertId());
        assertTrue(db.from(pedido).insert2(new Row().addField(new Column("cliente_id", 1))));

        // Switches back because the pedido insert above left pedido as the current table.
        db.from(cliente);
        // The filter idade > 30 keeps Ana 34, Carla 51 and Eva 45; sorting by nome in descending
        // order gives Eva, Carla, Ana.
        Row[] older = db.where(new WhereClause().addCondition(new Column("idade", 30).setOperator(Column.Operator.GREATER_THAN)))
                .orderBy(new OrderBy().orderBy("nome", OrderBy.Direction.DESC))
                .select(new String[] {"nome", "idade", "saldo"});
        assertEquals("Eva Carla Ana", names(older));
        // Text inserted into the INTEGER and REAL columns comes back as Integer 45 and Float
        // 10.5f.
        assertEquals(Integer.valueOf(45), older[0].getFields()[1].getValue());
        assertEquals(10.5f, older[0].getFields()[2].getValue());

        // In ascending order the names are Ana, Bruno, Carla, Davi, Eva, so page 2 with size 2
        // holds Carla and Davi. A total of 5 shows that the idade filter from the previous query
        // no longer applies.
        PagedResult page = db.orderBy(new OrderBy().orderBy("nome", OrderBy.Direction.ASC)).selectPage(new String[] {"nome"}, 2, 2);
        assertEquals("Carla Davi", names(page.getRows()));
        assertEquals(5, page.getTotal());
        assertEquals(2, page.getLimit());
        assertEquals(2, page.getPage());

        // Ana, Carla, Davi and Eva contain an a; of these only Ana 34 and Davi 27 are under 40,
        // which gives 2.
        assertEquals(2, db.where(new WhereClause().addCondition(new Column("nome", "%a%").setOperator(Column.Operator.LIKE))
                .addConnector(WhereClause.Connector.AND)
                .addCondition(new Column("idade", 40).setOperator(Column.Operator.LESS_THAN))).count());
        // The first delete removes Bruno and returns true; the second finds no matching row and
        // returns false.
        assertTrue(db.where(new WhereClause().addCondition(new Column("nome", "Bruno"))).delete2());
        assertFalse(db.where(new WhereClause().addCondition(new Column("nome", "Bruno"))).delete2());
        assertEquals(4, db.count());

        // Truncate empties the table and restarts the id sequence, which is why the next insert
        // gets id 1.
        db.truncate();
        assertEquals(0, db.count());
        db.insert2(row("Fábio", null, 0));
        assertEquals(1, db.getLastInsertId());
        // nulos: INTEGER vira 0, TEXT vira ""
        assertEquals(Integer.valueOf(0), db.select(new String[] {"idade"})[0].getFields()[0].getValue());
        // Only cliente was truncated, so the single pedido row is still counted.
        assertEquals(1, db.from(pedido).count());
    }

    @Test
    public void schemaFollowsTheConfigVersion() {
        open(1, cliente).from(cliente).insert2(row("Ana", 34, 1));
        // The applied version is kept in the core shared preferences under db_loja_version, for
        // the database named loja.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("core", Context.MODE_PRIVATE).getInt("db_loja_version", 0));
        // Clearing the singleton makes the next open build from the new config.
        Database.clearInstance();

        // withEmail keeps id and nome, adds email, and leaves idade and saldo out of the
        // definition.
        Table withEmail = new Table("cliente", cliente.getColumns()[0], cliente.getColumns()[1], new Column("email", Column.ColumnType.TEXT));
        // mesma versão: nada é criado nem alterado
        assertFalse(open(1, withEmail).from(withEmail).getColumns().contains("email"));
        Database.clearInstance();
        // versão nova: a coluna que falta é acrescentada e os dados ficam
        Database db = open(2, withEmail).from(withEmail);
        assertTrue(db.insert2(new Row().addField(new Column("nome", "Bia")).addField(new Column("email", "bia@exemplo.com"))));
        // Ana comes from the version 1 data, so the upgrade kept the existing rows; Bia's email is
        // read back through a raw where string.
        assertEquals("Ana Bia bia@exemplo.com", names(db.select(new String[] {"nome"})) + " " + names(db.whereRaw("nome = 'Bia'").select(new String[] {"email"})));

        // The table is dropped by hand while version 2 is already stored. The count of 0 below
        // therefore depends on setRecreate rebuilding the table even though the version has not
        // changed.
        db.execute("DROP TABLE cliente");
        Database.clearInstance();
        AppGlobals.databaseConfig = new DatabaseConfig("loja", 2).addTables(cliente).setRecreate(true);
        assertEquals(0, Database.getInstance().from(cliente).count());
    }

    @Test
    public void mistakesAreRefused() {
        Database db = open(1, cliente);
        // Each misuse raises AppException: selecting no columns, an empty where clause, a row with
        // no fields, autoincrement on a column that is not a primary key, and a config with no
        // tables.
        assertThrows(AppException.class, () -> db.select(new String[0]));
        assertThrows(AppException.class, () -> db.where(new WhereClause()));
        assertThrows(AppException.class, () -> db.from(cliente).insert2(new Row()));
        assertThrows(AppException.class, () -> new DatabaseConfig("vazio").addTables(new Table("x", new Column("id", Column.ColumnType.INTEGER).setAutoincrement(true))).getTables()[0].toSql(true));
        // The instance is cleared so that getInstance has to build from the config with no tables.
        Database.clearInstance();
        AppGlobals.databaseConfig = new DatabaseConfig("vazio");
        assertThrows(AppException.class, Database::getInstance);
    }

}
