package rallemex.iccube.olap.eval.id;

import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.id.OlapEntityIdentifier;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.eval.select.context.OlapEvaluationContext;

/**
 * An identifier naming a dimension, [Dim], a hierarchy, [Dim].[Hierarchy], or a level,
 * [Dim].[Hierarchy].[Level], of the context's cube.
 */
public class OlapIdentifierInstr implements OlapInstr {
    private final OlapEntityIdentifier id;

    public OlapIdentifierInstr(OlapEntityIdentifier id) {
        this.id = id;
    }

    public OlapEntityIdentifier getId() {
        return id;
    }

    /**
     * The parent identifier, e.g. [Dim].[Hierarchy] from [Dim].[Hierarchy].[Level].
     */
    public OlapIdentifierInstr removeLastPart() {
        return new OlapIdentifierInstr(id.removeLastPart());
    }

    /**
     * The named entity, names compared ignoring case; the empty entity when nothing has that name.
     */
    @Override
    public OlapEntity execute(OlapEvaluationContext context) {
        // Walks dimension, then hierarchy, then level, and stops at the first null. A part after a
        // level falls to the default branch, so an identifier of four parts resolves to the empty
        // entity.
        OlapEntity entity = context.getCube().getDimension(id.getPart(0));
        for (int ii = 1; ii < id.getPartCount() && entity != null; ii++) {
            entity = switch (entity) {
                case OlapDimension dimension -> dimension.getHierarchy(id.getPart(ii));
                case OlapHierarchy hierarchy -> hierarchy.getLevel(id.getPart(ii));
                default -> null;
            };
        }
        return entity != null ? entity : OlapEmptyEntity.INSTANCE;
    }

    @Override
    public String getMdx() {
        return id.asMdx();
    }
}
