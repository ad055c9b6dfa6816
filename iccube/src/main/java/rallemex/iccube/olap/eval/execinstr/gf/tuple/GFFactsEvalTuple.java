/*
 * An OlapTuple subtype that marks the tuple whose facts are aggregated. asStringForDrillthrough
 * gives exactly asString, e.g. "([Measures].[Amount])".
 */
package rallemex.iccube.olap.eval.execinstr.gf.tuple;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.tuple.OlapTuple;

/**
 * The tuple whose facts the evaluation graph aggregates.
 */
public class GFFactsEvalTuple extends OlapTuple {
    public GFFactsEvalTuple(OlapMember... members) {
        super(members);
    }

    public String asStringForDrillthrough(OlapNameContext nameContext) {
        return asString(nameContext);
    }
}
