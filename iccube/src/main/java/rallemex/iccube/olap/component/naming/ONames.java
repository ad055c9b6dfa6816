package rallemex.iccube.olap.component.naming;

import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;

/**
 * Names of entities as written in logs and error messages.
 */
public abstract class ONames {
    /**
     * Uses DEFAULT_VALUES, so logs show the names as the schema defines them.
     */
    public static String uname4Log(OlapHierarchy hierarchy) {
        return hierarchy.getUniqueName(OlapNameContext.DEFAULT_VALUES);
    }
}
