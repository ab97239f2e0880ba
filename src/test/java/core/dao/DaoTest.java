/*
 * Tests the DAO layer on Robolectric's SQLite with a two-table config set up by hand. It covers
 * saving, and the values that save fills in or normalizes. It also covers paged and full listing,
 * counting by example, deleting by key, clearing, validation messages for invalid records,
 * out-of-range fallback, and the row limit on pedido.
 */
package core.dao;

import static org.junit.Assert.*;

import com.example.app.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AppException;
import core.AppGlobals;
import core.dao.loja.Cliente;
import core.dao.loja.ClienteBD;
import core.dao.loja.ClienteDAO;
import core.dao.loja.Pedido;
import core.dao.loja.PedidoBD;
import core.database.Column;
import core.database.DatabaseConfig;
import core.database.OrderBy;
import core.database.Table;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // No Activity is started here, so the context and package name that it would set are
        // filled in directly.
        AppGlobals.appContext = RuntimeEnvironment.getApplication();
        AppGlobals.packageName = "com.example.app";
        // o que o perfil do aplicativo faz com setAppListener
        AppGlobals.databaseConfig = new DatabaseConfig().addTables(
                new Table("cliente",
                        new Column("id", Column.ColumnType.INTEGER).setPrimaryKey(true).setAutoincrement(true),
                        new Column("nome", Column.ColumnType.TEXT),
                        new Column("idade", Column.ColumnType.INTEGER),
                        new Column("nivel", Column.ColumnType.INTEGER),
                        new Column("site", Column.ColumnType.TEXT),
                        new Column("criado", Column.ColumnType.INTEGER)),
                new Table("pedido",
                        new Column("id", Column.ColumnType.INTEGER).setPrimaryKey(true).setAutoincrement(true),
                        new Column("descricao", Column.ColumnType.TEXT)));
    }

    /**
     * idade is taken as an Object so the rule cases can pass ages as text.
     */
    private static Cliente cliente(String nome, Object idade) {
        Cliente cliente = new Cliente();
        cliente.putValue("nome", nome).putValue("idade", idade);
        return cliente;
    }

    private static int total() {
        // An empty Cliente sets no fields, so this counts every row; with a field set, count
        // matches only rows that have that value.
        return new ClienteBD(new Cliente()).count();
    }

    @Test
    public void delegateSavesQueriesListsCountsAndDeletes() {
        Cliente ana = cliente("  Ana ", 34);
        ana.putValue("site", "https://ana.exemplo.com");
        // The start time is taken in seconds because criado is checked as an Integer that is at
        // least this value.
        long before = System.currentTimeMillis() / 1000;
        assertTrue(new ClienteBD(ana).save());
        // After save, the record holds its generated key as a Long, its name trimmed from "  Ana
        // ", and nivel set to 1 although it was never given.
        assertEquals(1L, ana.getColumn("id").getValue());
        assertEquals("Ana", ana.getColumn("nome").getValue());
        assertEquals(1, ana.getColumn("nivel").getValue());
        assertTrue((Integer) ana.getColumn("criado").getValue() >= before);
        for (String nome : new String[] {"Bruno", "Carla", "Davi"}) {
            assertTrue(new ClienteBD(cliente(nome, 40)).save());
        }

        // Sorted by name, the rows are Ana, Bruno, Carla, Davi. The call is expected to return
        // only Davi, while getTotal still counts all 4.
        PagedResult page = new ClienteBD(new Cliente()).query(new OrderBy().orderBy("nome", OrderBy.Direction.ASC), 2, 3);
        assertEquals(4, page.getTotal());
        assertEquals(1, page.getRecords().length);
        // The records come back as a Cliente array, not just as Entity objects.
        assertTrue(page.getRecords() instanceof Cliente[]);
        assertEquals("Davi", page.getRecords()[0].getColumn("nome").getValue());

        Entity[] all = new ClienteBD(new Cliente()).list();
        assertTrue(all instanceof Cliente[]);
        assertEquals(4, all.length);
        assertEquals(1, new ClienteBD(new Cliente().putValue("nome", "Ana")).count());

        // Deleting by id 2 removes Bruno, the second row saved.
        assertTrue(new ClienteBD(new Cliente().putValue("id", 2)).delete());
        assertEquals(3, total());
        // o DAO apaga pela chave que o registro tem agora
        Cliente davi = new Cliente();
        // The id is set after setRecord, and the delete still uses it, so the DAO reads the record
        // at the moment of the call.
        Dao dao = new ClienteDAO().setRecord(davi);
        davi.putValue("id", 4);
        assertTrue(dao.delete());
        assertEquals(0, new ClienteBD(new Cliente().putValue("nome", "Davi")).count());
        // Deleting with no key throws instead of deleting every row.
        assertEquals("Campo \"id\" não foi definido",
                assertThrows(AppException.class, () -> new ClienteBD(new Cliente()).delete()).getMessage());

        new ClienteBD(new Cliente()).clear();
        assertEquals(0, total());
    }

    @Test
    public void rulesRefuseInvalidRecords() {
        // Each row gives nome, idade, site and the expected message. Every row breaks exactly one
        // rule, and a null site passes, so site is optional.
        String[][] cases = {
                {null, "30", null, "Campo \"nome\" não foi definido"},
                {"Al", "30", null, "Comprimento do campo nome deve ser de pelo menos 3 caracteres"},
                {"Alexandre Pereira da Silva", "30", null, "Comprimento do campo nome deve ser de no máximo 20 caracteres"},
                {"Bruno", "10", null, "Valor do campo idade deve ser de pelo menos 18"},
                {"Bruno", "120", null, "Valor do campo idade deve ser menor que 99"},
                {"Bruno", "30", "bruno", "Campo site não representa uma url válida"},
        };
        for (String[] c : cases) {
            Cliente cliente = cliente(c[0], c[1]);
            cliente.putValue("site", c[2]);
            assertEquals(c[3], assertThrows(AppException.class, () -> new ClienteBD(cliente).save()).getMessage());
        }
        // fora do intervalo com fallbackToMin: grava o mínimo
        Cliente carla = cliente("Carla", 30);
        carla.putValue("nivel", 9);
        assertTrue(new ClienteBD(carla).save());
        assertEquals(1, carla.getColumn("nivel").getValue());
        assertEquals(1, total());
    }

    @Test
    public void limitKeepsTheRowCount() {
        // Three rows are saved, but list returns two starting with "segundo", so the first saved
        // row is gone.
        for (String descricao : new String[] {"primeiro", "segundo", "terceiro"}) {
            Pedido pedido = new Pedido();
            pedido.putValue("descricao", descricao);
            assertTrue(new PedidoBD(pedido).save());
        }
        Entity[] pedidos = new PedidoBD(new Pedido()).list();
        assertEquals(2, pedidos.length);
        assertEquals("segundo", pedidos[0].getColumn("descricao").getValue());
    }

}
