/*
 * Keeps a tuple's members in an unmodifiable list, in the given order. asString prints them as
 * their unique names, joined by commas inside parentheses.
 */
package rallemex.iccube.olap.entity.tuple;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.entity.member.OlapMember;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A tuple: one member per hierarchy, e.g. ([Product].[Product].[Article].[Pen], [Measures].[Amount]).
 */
public class OlapTuple implements OlapEntity {
    private final List<OlapMember> members;

    public OlapTuple(OlapMember... members) {
        // List.of copies the array and throws on a null member, so later changes to the array do
        // not show.
        this.members = List.of(members);
    }

    public List<OlapMember> getMembers() {
        return members;
    }

    public String asString(OlapNameContext nameContext) {
        // For example, [Measures].[Amount] alone gives "([Measures].[Amount])", and no members
        // gives "()".
        return members.stream()
                .map(member -> member.getUniqueName(nameContext))
                .collect(Collectors.joining(", ", "(", ")"));
    }
}
