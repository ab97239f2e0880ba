/*
 * An Entity whose putValue and setColumns return ArgsBuilder, so argument sets can be built in one
 * chained expression.
 */
package core.ui.list;

import core.dao.Entity;
import core.database.Column;

public class ArgsBuilder extends Entity {
	public ArgsBuilder(Column... item) {
		super(item);
	}
	
	@Override
	public ArgsBuilder putValue(String key, Object value) {
		super.putValue(key, value);
		return this;
	}
	
	@Override
	public ArgsBuilder setColumns(Column[] values) {
		super.setColumns(values);
		return this;
	}
}
