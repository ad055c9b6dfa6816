package rallemex.iccube.olap.eval.select.context;

/**
 * The context of a fast (non-empty) crossjoin evaluated within a statement.
 */
public class OlapFastCrossjoinContext {
    private final OlapMdxStatementExecutionContext statementContext;

    public OlapFastCrossjoinContext(OlapMdxStatementExecutionContext statementContext) {
        this.statementContext = statementContext;
    }

    /**
     * Prefixes the statement's text, e.g. "fast crossjoin of MDX statement on [Sales]".
     */
    public String __debug() {
        return "fast crossjoin of " + statementContext.__debug();
    }

    public OlapMdxStatementExecutionContext getStatementContext() {
        return statementContext;
    }
}
