/*
 * Builds WHERE text by appending condition and connector strings and joining them with spaces. The
 * caller supplies the connectors: two conditions with addConnector(AND) between them read as a AND
 * b.
 */
package core.database;

import android.text.TextUtils;

import java.util.ArrayList;

public class WhereClause {
    private String[] clauses;
    private ClauseKind kind;

    public static enum Connector {
        AND, OR
    }

    private static enum ClauseKind {
        FIELD, CONJUNCTION
    }

    public WhereClause() {
        setKind(ClauseKind.FIELD);
        setClauses(new String[0]);
    }

    private void setKind(ClauseKind kind) {
        this.kind = kind;
    }

    private void setClauses(String[] clauses) {
        this.clauses = clauses;
    }

    private ClauseKind getKind() {
        return this.kind;
    }

    /**
     * Each added string flips kind between FIELD and CONJUNCTION, so kind is CONJUNCTION after an
     * odd number of clauses.
     */
    private WhereClause addClause(final String clause) {
        ArrayList<String> clauses = new ArrayList<>();
        String[] previous = getClauses();
        for(int i=0; i<previous.length; i++)
            clauses.add(previous[i]);
        clauses.add(clause);
        setClauses(clauses.toArray(new String[0]));
        setKind(getKind() == ClauseKind.FIELD ? ClauseKind.CONJUNCTION : ClauseKind.FIELD);
        return this;
    }

    private String[] getClauses() {
        return this.clauses;
    }

    public int size() {
        return getClauses().length;
    }

    public WhereClause addConnector(Connector connector) {
        addClause(connector == Connector.AND ? "AND" : "OR");
        return this;
    }

    /**
     * The value is always wrapped in double quotes, and a null value becomes the text null inside
     * quotes. For example, name with DIFFERENT and x gives name<>"x".
     */
    public WhereClause addCondition(Column column) {
        // Aspas duplas no valor são escapadas para não encerrar o literal
        addClause(column.getName() + column.getOperator().toSql() + "\"" + String.valueOf(column.getValue()).replace("\"", "\"\"") + "\"");
        return this;
    }

    @Override
    public String toString() {
        return TextUtils.join(" ", getClauses());
    }
}
