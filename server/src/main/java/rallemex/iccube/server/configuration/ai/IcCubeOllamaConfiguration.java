/*
 * Ollama provider block read from XML: a server URL, a model name and a request timeout, with no
 * key. When the block is active, validate() rejects a blank URL or model and leaves the values
 * unchanged; an inactive block is accepted as it is.
 */
package rallemex.iccube.server.configuration.ai;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.PrintStream;
import java.io.Serializable;

@XmlRootElement(name = "ollama")
public class IcCubeOllamaConfiguration extends IcCubeAIModelConfiguration {

    @XmlAttribute(name = "active", required = true)
    private boolean active;

    @XmlElement(name = "url", required = true)
    private String url;

    @XmlElement(name = "model", required = true)
    private String model;

    /**
     * Defaults to 10 seconds when the element is absent.
     */
    @XmlElement(name = "requestTimeoutS", required = false)
    private int requestTimeoutS = 10;

    public IcCubeOllamaConfiguration() {

        // Required for XML platform deserialization
    }

    /**
     * The URL is checked before the model, so when both are blank the error names ollama.url;
     * whitespace-only text counts as blank.
     */
    public void validate() throws OlapConfigurationException {

        if (this.active) {
            if (CdStringUtils.isNullOrBlank(this.url)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        new Serializable[]{"ollama.url"});
            }
            if (CdStringUtils.isNullOrBlank(this.model)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        new Serializable[]{"ollama.model"});
            }
        }
    }

    /**
     * Labels are right-aligned to the 15 characters of requestTimeoutS, so URL gets twelve pad
     * spaces after the indent. Active prints as true because the outer configuration logs the
     * validated block, which is active.
     */
    @Override
    public void log(PrintStream out) {

        out.println();
        out.println("-- AI.Ollama -----");
        out.println();
        int maxLen = 0;
        maxLen = Math.max(maxLen, "active".length());
        maxLen = Math.max(maxLen, "requestTimeoutS".length());
        maxLen = Math.max(maxLen, "URL".length());
        maxLen = Math.max(maxLen, "model".length());
        out.printf("  %" + maxLen + "s : %s%n", "active", true);
        out.printf("  %" + maxLen + "s : %s%n", "requestTimeoutS", getRequestTimeoutS());
        out.printf("  %" + maxLen + "s : %s%n", "URL", getUrl());
        out.printf("  %" + maxLen + "s : %s%n", "model", getModel());
    }

    public boolean isActive() {

        return this.active;
    }

    @Override
    public int getRequestTimeoutS() {

        return this.requestTimeoutS;
    }

    public String getUrl() {

        return this.url;
    }

    @Override
    public String getModel() {

        return this.model;
    }
}
