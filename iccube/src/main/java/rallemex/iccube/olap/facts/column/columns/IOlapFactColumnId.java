/*
 * Names a fact column, derives its distinct-count id, and gives its error text.
 */
package rallemex.iccube.olap.facts.column.columns;

public interface IOlapFactColumnId {
    String getColumnName();

    IOlapFactColumnId copyForDistinctCountTransform();

    String toStringForError();
}
