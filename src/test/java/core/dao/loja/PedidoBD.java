package core.dao.loja;

import core.dao.BaseDelegate;
import core.dao.Entity;

/**
 * Guarda só os dois pedidos mais recentes.
 */
public class PedidoBD extends BaseDelegate {

    public PedidoBD(Entity record) {
        super(record);
        setLimit(2);
    }

}
