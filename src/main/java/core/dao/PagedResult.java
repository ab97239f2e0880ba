package core.dao;

import core.AppException;
import core.database.Row;

import java.lang.reflect.Array;

/**
 * Retorna o resultado de uma query SELECT paginada
 *
 * Contem o número de registros por página (limit), o número da página (page), a quantidade de registros na tabela e os campos selecionados
 * (rows), além das entidades correspondentes às linhas.
 */
public class PagedResult extends core.database.PagedResult {
    private Dao dao;

    // Entidades correspondentes às linhas
    private Entity[] records;

    /**
     * Construtor utilizado internamente.
     *
     * @param limit int
     * @param page int
     * @param total int
     * @param rows Row[]
     * @param dao DAO
     */
    protected PagedResult(int limit, int page, int total, Row[] rows, Dao dao) {
        super(limit, page, total, rows);
        setDao(dao);
        loadRecords();
    }

    private void setDao(Dao dao) {
        this.dao = dao;
    }

    private void setRecords(Entity[] records) {
        this.records = records;
    }

    private void loadRecords() {
        // The array uses the record's runtime class so it can be cast to the concrete entity
        // array. Entities follow row order, one per row.
        Object newEntities = Array.newInstance(getDao().getRecord().getClass(), getRows().length);
        int i = 0;
        while (i != getRows().length) {
            try {
                Entity entity = (Entity) Class.forName(getDao().getRecord().getClass().getName()).newInstance();
                entity.setColumns(getRows()[i].getFields());
                Array.set(newEntities, i, entity);
                // The index advances only on success, and any failure throws, so the loop never
                // repeats a row.
                i++;
            } catch (Exception e) {
                throw new AppException(e.getMessage(), e.getStackTrace());
            }
        }
        setRecords((Entity[]) newEntities);
    }

    private Dao getDao() {
        return dao;
    }

    public Entity[] getRecords() {
        return records;
    }

}
