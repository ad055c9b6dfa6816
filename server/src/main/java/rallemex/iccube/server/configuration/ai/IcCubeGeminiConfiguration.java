/*
 * Gemini provider block read from XML: a required API key and model, an optional host and a
 * request timeout. validate() checks the key and model only when the block is active and replaces
 * the stored key in place, so getApiKey() returns the final value only after it has run.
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

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "gemini")
public class IcCubeGeminiConfiguration extends IcCubeAIModelConfiguration {

    @XmlAttribute(name = "active", required = true)
    private boolean active;

    /**
     * Optional and never checked by validate(); log() prints it only when it is non-blank.
     */
    @XmlElement(name = "host", required = false)
    private String host;

    @XmlElement(name = "apiKey", required = true)
    private String apiKey;

    @XmlElement(name = "model", required = true)
    private String model;

    /**
     * 10 seconds unless the XML sets requestTimeoutS.
     */
    @XmlElement(name = "requestTimeoutS", required = false)
    private int requestTimeoutS = 10;

    public IcCubeGeminiConfiguration() {
        // Required for XML platform deserialization
    }

    public void validate() throws OlapConfigurationException {
        if (this.active) {
            if (CdStringUtils.isNullOrBlank(apiKey)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        new Serializable[]{"gemini.apiKey"});
            }
            // The key is replaced by what CdPasswordUtils returns for it, after the blank check
            // and before the model check, so a missing model still leaves the key rewritten.
            this.apiKey = CdPasswordUtils.deObfuscate(this.apiKey);
            if (CdStringUtils.isNullOrBlank(model)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        new Serializable[]{"gemini.model"});
            }
        }
    }

    /**
     * Labels are right-aligned to 15 characters, the length of requestTimeoutS, and the host line
     * uses the same width. The key is not printed.
     */
    @Override
    public void log(PrintStream out) {
        out.println();
        out.println("-- AI.Gemini -----");
        out.println();
        int maxLen = 0;
        maxLen = Math.max(maxLen, "active".length());
        maxLen = Math.max(maxLen, "requestTimeoutS".length());
        maxLen = Math.max(maxLen, "model".length());
        out.printf("  %" + maxLen + "s : %s%n", "active", true);
        out.printf("  %" + maxLen + "s : %s%n", "requestTimeoutS", getRequestTimeoutS());
        out.printf("  %" + maxLen + "s : %s%n", "model", getModel());
        if (CdStringUtils.isNotNullAndNotBlank(getHost())) {
            out.printf("  %" + maxLen + "s : %s%n", "host", getHost());
        }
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

    @Nullable
    public String getHost() {
        return this.host;
    }
}
