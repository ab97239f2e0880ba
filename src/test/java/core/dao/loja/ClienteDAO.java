/*
 * Empty Dao subclass for the cliente test model; it inherits all behaviour from Dao.
 */
package core.dao.loja;

import core.dao.Dao;

public class ClienteDAO extends Dao {
}
