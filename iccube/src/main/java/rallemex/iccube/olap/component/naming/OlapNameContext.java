package rallemex.iccube.olap.component.naming;

/**
 * How entity names are rendered; DEFAULT_VALUES gives the names as the schema defines them.
 */
public class OlapNameContext {
    public static final OlapNameContext DEFAULT_VALUES = new OlapNameContext();

    /**
     * The constructor is private, so DEFAULT_VALUES is the only instance.
     */
    private OlapNameContext() {
    }
}
