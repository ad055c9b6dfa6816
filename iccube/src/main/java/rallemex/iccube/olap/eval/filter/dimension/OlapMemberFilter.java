package rallemex.iccube.olap.eval.filter.dimension;

import rallemex.iccube.olap.entity.member.OlapMember;

/**
 * Which members a user may see.
 */
@FunctionalInterface
public interface OlapMemberFilter {
    /**
     * Every member visible: the filter of the permissions stand-in, which lets every role see every
     * member.
     */
    OlapMemberFilter ALL = member -> true;

    /**
     * True keeps the member; false hides it from the user.
     */
    boolean isVisible(OlapMember member);
}
