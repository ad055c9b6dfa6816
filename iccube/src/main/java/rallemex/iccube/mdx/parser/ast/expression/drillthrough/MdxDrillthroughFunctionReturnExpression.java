/*
 * Holds one parsed RETURN function: its name, its argument texts, its optional AS name and its
 * source location. It can rebuild the function's MDX text.
 */
package rallemex.iccube.mdx.parser.ast.expression.drillthrough;

import rallemex.iccube.exception.OlapErrorLocation;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A function of a DRILLTHROUGH RETURN clause as parsed, e.g. Key([Product], 1) AS 'code'.
 */
public class MdxDrillthroughFunctionReturnExpression {
    @Nullable
    private final OlapErrorLocation location;
    private final String name;
    private final List<String> argumentsMdx;
    @Nullable
    private final String columnName;

    /**
     * @param columnName the name given with AS, null when none
     */
    public MdxDrillthroughFunctionReturnExpression(@Nullable OlapErrorLocation location, String name, List<String> argumentsMdx, @Nullable String columnName) {
        this.location = location;
        this.name = name;
        // List.copyOf makes the arguments unmodifiable and independent of later changes to the
        // caller's list. It throws on a null list or element.
        this.argumentsMdx = List.copyOf(argumentsMdx);
        this.columnName = columnName;
    }

    @Nullable
    public OlapErrorLocation getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getFirstArgumentMdx() {
        // Null when the function was written with no arguments.
        return argumentsMdx.isEmpty() ? null : argumentsMdx.getFirst();
    }

    @Nullable
    public String getColumnName() {
        return columnName;
    }

    public String asMdx() {
        // The AS name is left out, so Key([Product], 1) AS 'code' becomes Key([Product], 1).
        return name + "(" + String.join(", ", argumentsMdx) + ")";
    }
}
