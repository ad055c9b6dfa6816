/*
 * Shared contract letting the outer configuration log any provider and read its timeout and model.
 */
package rallemex.iccube.server.configuration.ai;

import java.io.PrintStream;

abstract public class IcCubeAIModelConfiguration {

    abstract public void log(PrintStream out);

    abstract public int getRequestTimeoutS();

    abstract public String getModel();
}
