/*
 * Delegate for Cliente records that validates the record's fields each time it is saved, before
 * handing off to BaseDelegate.
 */
package core.dao.loja;

import core.dao.BaseDelegate;
import core.dao.Entity;

/**
 * As regras de um cliente, validadas antes de gravar.
 */
public class ClienteBD extends BaseDelegate {

    public ClienteBD(Entity record) {
        super(record);
    }

    @Override
    public boolean save() {
        // validate runs before super.save(), so the base save only starts after this call returns.
        getValidator().validate(
                new FieldRule("nome").setMin(3).setMax(20),
                new FieldRule("idade", FieldType.INTEGER).setMin(18).setMax(99),
                new FieldRule("nivel").setMin(1).setMax(5).setFallbackToMin(true),
                new FieldRule("site").setUrl(true).setOptional(true),
                new FieldRule("criado").setAutoTimestamp(true));
        return super.save();
    }

}
