package rallemex.iccube.server.gvi;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * The GVI section of the server configuration.
 */
public class GviComponentConfiguration {

    /**
     * When set, each GVI request must send back in a header the CSRF token given at sign-in.
     */
    @XmlAttribute(name = "withCSRF")
    private boolean withCSRF;

    /**
     * False when the attribute is absent, the default of a boolean field.
     */
    public boolean isWithCSRF() {
        return withCSRF;
    }
}
