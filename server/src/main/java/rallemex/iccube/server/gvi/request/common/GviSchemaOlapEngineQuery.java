/*
 * Base for read-only queries on one schema. execute wraps the subclass's doExecute and turns its
 * two checked failures into error responses through asError, so callers of execute get a response
 * instead of those exceptions. A missing schema becomes MISSING_SCHEMA with the schema's name as
 * its parameter. A GviException keeps its own error.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.olap.component.OlapMissingSchemaException;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.gvi.request.common.errors.GviException;

import org.jetbrains.annotations.Nullable;

/**
 * A query on one schema, read only; its failures the client is told about become error replies.
 */
public abstract class GviSchemaOlapEngineQuery extends GviQuery {

    /**
     * Null when the query names no schema.
     */
    @Nullable
    private final String schema;

    protected GviSchemaOlapEngineQuery(String uuid, @Nullable String schema) {
        super(uuid);
        this.schema = schema;
    }

    @Nullable
    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    public boolean isSchemaWrite() {
        return false;
    }

    @Override
    public GviResponse execute(GviQueryContext queryContext) {
        try {
            return doExecute(queryContext);
        } catch (OlapMissingSchemaException ex) {
            return asError(new GviError(GviErrorCode.MISSING_SCHEMA, ex.getSchemaName()));
        } catch (GviException ex) {
            return asError(ex.getError());
        }
    }

    /**
     * Subclasses throw GviException for errors the client should see; execute does not catch
     * unchecked exceptions, so they reach its caller.
     */
    protected abstract GviResponse doExecute(GviQueryContext queryContext) throws OlapMissingSchemaException, GviException;
}
