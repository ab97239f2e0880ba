/*
 * Empty Entity subclass that serves as the pedido record in the store test model.
 */
package core.dao.loja;

import core.dao.Entity;

public class Pedido extends Entity {
}
