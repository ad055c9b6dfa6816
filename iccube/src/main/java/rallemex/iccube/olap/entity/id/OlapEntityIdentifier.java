/*
 * Keeps an unmodifiable copy of the names, so later changes to the caller's list do not show.
 * List.copyOf throws on a null part.
 */
package rallemex.iccube.olap.entity.id;

import java.util.List;

/**
 * An MDX identifier, e.g. [Product].[Category].[Color], kept as its names without brackets.
 */
public class OlapEntityIdentifier {
    private final List<String> parts;

    public OlapEntityIdentifier(List<String> parts) {
        this.parts = List.copyOf(parts);
    }

    public int getPartCount() {
        return parts.size();
    }

    public String getPart(int index) {
        return parts.get(index);
    }

    public String getLastPartAsName() {
        // On an identifier with no parts this throws NoSuchElementException.
        return parts.getLast();
    }

    public OlapEntityIdentifier removeLastPart() {
        // For example, [A].[B].[C] gives [A].[B]. With no parts, subList(0, -1) throws.
        return new OlapEntityIdentifier(parts.subList(0, parts.size() - 1));
    }

    public String asMdx() {
        // Parts A and B give "[A].[B]". No parts gives "[]".
        return "[" + String.join("].[", parts) + "]";
    }
}
