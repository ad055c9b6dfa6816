/*
 * OpenAI provider block read from XML: a required API key and model and a request timeout.
 * validate() checks both only when the block is active, rejecting null or whitespace-only values.
 * It also replaces the stored key in place with the value CdPasswordUtils returns, so getApiKey()
 * gives the final key only after it has run.
 */
package rallemex.iccube.server.configuration.ai;

import rallemex.common.utils.CdPasswordUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.PrintStream;
import java.io.Serializable;

@XmlRootElement(name = "openAI")
public class IcCubeOpenAIConfiguration extends IcCubeAIModelConfiguration {

    @XmlAttribute(name = "active", required = true)
    private boolean active;

    @XmlElement(name = "apiKey", required = true)
    private String apiKey;

    @XmlElement(name = "model", required = true)
    private String model;

    /**
     * 10 seconds unless the XML sets requestTimeoutS.
     */
    @XmlElement(name = "requestTimeoutS", required = false)
    private int requestTimeoutS = 10;

    public IcCubeOpenAIConfiguration() {

        // Required for XML platform deserialization
    }

    public void validate() throws OlapConfigurationException {

        if (this.active) {
            if (CdStringUtils.isNullOrBlank(apiKey)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        new Serializable[]{"openAI.apiKey"});
            }
            // Done after the key check and before the model check, so a missing model still leaves
            // the key rewritten; a second validate() would pass the rewritten key through again.
            this.apiKey = CdPasswordUtils.deObfuscate(this.apiKey);
            if (CdStringUtils.isNullOrBlank(model)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        new Serializable[]{"openAI.model"});
            }
        }
    }

    /**
     * Prints active, the timeout and the model right-aligned to 15 characters; the key is never
     * printed.
     */
    @Override
    public void log(PrintStream out) {

        out.println();
        out.println("-- AI.OpenAI -----");
        out.println();
        int maxLen = 0;
        maxLen = Math.max(maxLen, "active".length());
        maxLen = Math.max(maxLen, "requestTimeoutS".length());
        maxLen = Math.max(maxLen, "model".length());
        out.printf("  %" + maxLen + "s : %s%n", "active", true);
        out.printf("  %" + maxLen + "s : %s%n", "requestTimeoutS", getRequestTimeoutS());
        out.printf("  %" + maxLen + "s : %s%n", "model", getModel());
    }

    public boolean isActive() {

        return this.active;
    }

    @Override
    public int getRequestTimeoutS() {

        return this.requestTimeoutS;
    }

    public String getApiKey() {

        return this.apiKey;
    }

    @Override
    public String getModel() {

        return this.model;
    }
}
