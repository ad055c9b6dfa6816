package rallemex.iccube.olap.entity.properties.member;

import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;

/**
 * What reading member properties during a statement's evaluation needs.
 */
public class OlapMemberPropertyEvalContext {
    /**
     * Set once at construction and never replaced, so every read during one evaluation sees the
     * same filter.
     */
    private final OlapMemberFilter schemaPermissionsFilter;

    public OlapMemberPropertyEvalContext(OlapMemberFilter schemaPermissionsFilter) {
        this.schemaPermissionsFilter = schemaPermissionsFilter;
    }

    /**
     * The members the schema's permissions let the user see.
     */
    public OlapMemberFilter getSchemaPermissionsFilter() {
        return schemaPermissionsFilter;
    }
}
