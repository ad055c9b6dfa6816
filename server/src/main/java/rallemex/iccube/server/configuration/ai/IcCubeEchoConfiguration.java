/*
 * Echo provider block read from XML, with a delay, a speed and a request timeout; it needs no
 * credentials, so validate() accepts any content.
 */
package rallemex.iccube.server.configuration.ai;

import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.PrintStream;

@XmlRootElement(name = "echo")
public class IcCubeEchoConfiguration extends IcCubeAIModelConfiguration {

    @XmlAttribute(name = "active", required = true)
    private boolean active;

    /**
     * delayS and speedMS stay 0 when they are absent from the XML, and no range is checked.
     */
    @XmlElement(name = "delayS", required = false)
    private int delayS;

    @XmlElement(name = "speedMS", required = false)
    private int speedMS;

    @XmlElement(name = "requestTimeoutS", required = false)
    private int requestTimeoutS = 10;

    public IcCubeEchoConfiguration() {

        // Required for XML platform deserialization
    }

    /**
     * Empty: the block is accepted whether it is active or not, and the outer validate() decides
     * from its active flag.
     */
    public void validate() throws OlapConfigurationException {
    }

    @Override
    public void log(PrintStream out) {

        out.println();
        out.println("-- AI.Echo -----");
        out.println();
        int maxLen = 0;
        maxLen = Math.max(maxLen, "active".length());
        maxLen = Math.max(maxLen, "requestTimeoutS".length());
        maxLen = Math.max(maxLen, "delayS".length());
        maxLen = Math.max(maxLen, "speedMS".length());
        out.printf("  %" + maxLen + "s : %s%n", "active", true);
        out.printf("  %" + maxLen + "s : %s%n", "requestTimeoutS", getRequestTimeoutS());
        out.printf("  %" + maxLen + "s : %s%n", "delayS", getDelayS());
        out.printf("  %" + maxLen + "s : %s%n", "speedMS", getSpeedMS());
    }

    public boolean isActive() {

        return this.active;
    }

    public int getDelayS() {

        return this.delayS;
    }

    public int getSpeedMS() {

        return this.speedMS;
    }

    @Override
    public int getRequestTimeoutS() {

        return this.requestTimeoutS;
    }

    /**
     * Fixed name that the outer configuration prints and puts in AI_MODEL_MULTIPLE messages, e.g.
     * echo and ollama both active give ollama|echo.
     */
    @Override
    public String getModel() {

        return "echo";
    }
}
