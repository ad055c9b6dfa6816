package rallemex.iccube.server.ai;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * The AI forwarding section of the server configuration: the requests under /icCube/ai/ are
 * forwarded to the server (scheme, host and port, no trailing slash) with their path and query.
 */
public class AIComponentConfiguration {

    @XmlAttribute(name = "server", required = true)
    private String server;

    /**
     * In seconds; 5 when the attribute is absent.
     */
    @XmlAttribute(name = "connectTimeoutS")
    private int connectTimeoutS = 5;

    /**
     * In seconds; 60 when absent. No range is checked here, so zero or negative values pass
     * through as written.
     */
    @XmlAttribute(name = "timeoutS")
    private int timeoutS = 60;

    public String getServer() {
        return server;
    }

    public int getConnectTimeoutS() {
        return connectTimeoutS;
    }

    public int getTimeoutS() {
        return timeoutS;
    }
}
