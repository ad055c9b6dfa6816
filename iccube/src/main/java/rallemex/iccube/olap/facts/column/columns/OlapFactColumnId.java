package rallemex.iccube.olap.facts.column.columns;

/**
 * Names a fact column by its measure; the column of surrogate keys built by the distinct-count
 * transform keeps the name and says so in errors.
 */
public record OlapFactColumnId(String columnName, boolean distinctCount) implements IOlapFactColumnId {
    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public IOlapFactColumnId copyForDistinctCountTransform() {
        // Keeps the name and sets the flag, so the copy does not equal the original. Errors then
        // read e.g. "[Amount] (distinct-count)".
        return new OlapFactColumnId(columnName, true);
    }

    @Override
    public String toStringForError() {
        return "[" + columnName + "]" + (distinctCount ? " (distinct-count)" : "");
    }
}
