/*
 * Azure OpenAI provider block read from XML: an API key, an endpoint, a deployment name, an
 * optional service version and a request timeout. validate() checks the required values only when
 * the block is active and rewrites the key and service version in place, so the getters return
 * final values only after it has run. getModel() reports the deployment name, which the outer
 * configuration logs and puts in clash errors.
 */
package rallemex.iccube.server.configuration.ai;

import rallemex.common.configuration.CdConfigurationUtils;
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

@XmlRootElement(name = "azureOpenAI")
public class IcCubeAzureOpenAIConfiguration extends IcCubeAIModelConfiguration {

    @XmlAttribute(name = "active", required = true)
    private boolean active;

    @XmlElement(name = "apiKey", required = true)
    private String apiKey;

    @XmlElement(name = "endPoint", required = true)
    private String endPoint;

    @XmlElement(name = "deploymentName", required = true)
    private String deploymentName;

    @XmlElement(name = "serviceVersion", required = false)
    @Nullable
    private String serviceVersion;

    /**
     * Stays 10 seconds when the element is absent, since JAXB only sets fields present in the XML.
     */
    @XmlElement(name = "requestTimeoutS", required = false)
    private int requestTimeoutS = 10;

    public IcCubeAzureOpenAIConfiguration() {

        // Required for XML platform deserialization
    }

    /**
     * Checks run in the order apiKey, deploymentName, endPoint, so the first missing one is
     * reported; a blank value counts as missing.
     */
    public void validate() throws OlapConfigurationException {

        if (this.active) {
            if (CdStringUtils.isNullOrBlank(apiKey)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        new Serializable[]{"azureOpenAI.apiKey"});
            }
            // The stored key is replaced by the value CdPasswordUtils returns for it, after the
            // blank check, so getApiKey() returns that processed value.
            this.apiKey = CdPasswordUtils.deObfuscate(this.apiKey);
            if (CdStringUtils.isNullOrBlank(deploymentName)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        new Serializable[]{"azureOpenAI.deploymentName"});
            }
            // Optional: variables are substituted only in a non-blank value; otherwise it is left
            // as it is, possibly null.
            if (CdStringUtils.isNotNullAndNotBlank(serviceVersion)) {
                serviceVersion = CdConfigurationUtils.substVars(serviceVersion);
            }
            if (CdStringUtils.isNullOrBlank(endPoint)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        new Serializable[]{"azureOpenAI.endPoint"});
            }
        }
    }

    /**
     * Prints a literal true for active because the outer log reaches this through the validated
     * provider, which is always active. The key and service version are not printed.
     */
    @Override
    public void log(PrintStream out) {

        out.println();
        out.println("-- AI.OpenAI -----");
        out.println();
        int maxLen = 0;
        maxLen = Math.max(maxLen, "active".length());
        maxLen = Math.max(maxLen, "requestTimeoutS".length());
        maxLen = Math.max(maxLen, "endPoint".length());
        maxLen = Math.max(maxLen, "model".length());
        out.printf("  %" + maxLen + "s : %s%n", "active", true);
        out.printf("  %" + maxLen + "s : %s%n", "requestTimeoutS", getRequestTimeoutS());
        out.printf("  %" + maxLen + "s : %s%n", "endPoint", getEndPoint());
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

    public String getEndPoint() {

        return this.endPoint;
    }

    @Nullable
    public String getServiceVersion() {

        return this.serviceVersion;
    }

    @Override
    public String getModel() {

        return this.deploymentName;
    }
}
