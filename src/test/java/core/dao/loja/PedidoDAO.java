/*
 * Empty Dao subclass for the pedido test model; it inherits all behaviour from Dao.
 */
package core.dao.loja;

import core.dao.Dao;

public class PedidoDAO extends Dao {
}
