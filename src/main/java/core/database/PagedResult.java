/*
 * Carries one page of rows from selectPage together with the paging numbers used to request it.
 */
package core.database;

public class PagedResult {
    private int page, total, pages, limit, count;
    protected PagedResult(int limit, int page, int total, Row[] rows) {
        setLimit(limit);
        setPage(page);
        // 25 rows with limit 10 give ceil(2.5) = 3 pages. A limit of 0 or less means one page
        // holding everything, and no rows means 0 pages.
        setPages(total > 0 ? (limit > 0 ? (int) Math.ceil((double) total/limit) : 1) : 0);
        setTotal(total);
        setRows(rows);
        // count is the number of rows actually on this page, so the last page of 25 rows with
        // limit 10 has 5.
        setCount(rows.length);
    }
    private void setLimit(int limit) {
        this.limit = limit;
    }
    private void setRows(Row[] rows) {
        this.rows = rows;
    }
    private void setPage(int page) {
        this.page = page;
    }
    private void setPages(int pages) {
        this.pages = pages;
    }
    private void setTotal(int total) {
        this.total = total;
    }
    private void setCount(int count) {
        this.count = count;
    }
    public int getPage() {
        return this.page;
    }
    public int getTotal() {
        return this.total;
    }
    public Row[] getRows() {
        return this.rows;
    }

    public int getLimit() {
        return limit;
    }

    private Row[] rows;
}
