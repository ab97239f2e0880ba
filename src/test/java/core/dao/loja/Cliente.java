/*
 * Empty Entity subclass that serves as the cliente record in the store test model.
 */
package core.dao.loja;

import core.dao.Entity;

public class Cliente extends Entity {
}
