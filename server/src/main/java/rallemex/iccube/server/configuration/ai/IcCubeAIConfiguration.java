/*
 * Holds the chatbot section read from XML through JAXB: an active flag, three optional prompts and
 * one optional block per AI provider. validate() must run after unmarshalling. It turns blank
 * prompts into null, checks each active provider in a fixed order and keeps exactly one of them as
 * validated, rejecting zero or several. log(), createLlmModel() and the timeout and model getters
 * all read that validated provider, so they need validate() to have run on an active configuration
 * first.
 */
package rallemex.iccube.server.configuration.ai;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.server.gvi.request.chat.GviAIChatLlmModel;
import rallemex.iccube.server.gvi.request.chat.GviAIChatLlmModelAzureOpenAI;
import rallemex.iccube.server.gvi.request.chat.GviAIChatLlmModelEcho;
import rallemex.iccube.server.gvi.request.chat.GviAIChatLlmModelGemini;
import rallemex.iccube.server.gvi.request.chat.GviAIChatLlmModelOllama;
import rallemex.iccube.server.gvi.request.chat.GviAIChatLlmModelOpenAI;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.PrintStream;
import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "aiConfiguration")
public class IcCubeAIConfiguration {

    /**
     * When false, validate() does nothing and validated stays null, so createLlmModel() and the
     * getters that read validated throw.
     */
    @XmlAttribute(name = "active", required = true)
    private boolean active;

    @XmlElement(name = "systemPrompt", required = false)
    @Nullable
    private String systemPrompt;

    @XmlElement(name = "initialPrompt", required = false)
    @Nullable
    private String initialPrompt;

    @XmlElement(name = "initialPromptPage0", required = false)
    @Nullable
    private String initialPromptPage0;

    @XmlElement(name = "echo", required = false)
    @Nullable
    private IcCubeEchoConfiguration echo;

    @XmlElement(name = "ollama", required = false)
    @Nullable
    private IcCubeOllamaConfiguration ollama;

    @XmlElement(name = "gemini", required = false)
    @Nullable
    private IcCubeGeminiConfiguration gemini;

    @XmlElement(name = "openAI", required = false)
    @Nullable
    private IcCubeOpenAIConfiguration openAI;

    @XmlElement(name = "azureOpenAI", required = false)
    @Nullable
    private IcCubeAzureOpenAIConfiguration azureOpenAI;

    /**
     * Set by validate() to the one accepted provider block, the same object as one of the fields
     * above; XmlTransient keeps it out of the XML mapping.
     */
    @XmlTransient
    @Nullable
    private IcCubeAIModelConfiguration validated;

    public IcCubeAIConfiguration() {

        // Required for XML platform deserialization
    }

    public IcCubeAIConfiguration(boolean active) {

        this.active = active;
    }

    /**
     * Must run once per instance: a second call finds validated already set, so any active
     * provider other than echo then fails with AI_MODEL_MULTIPLE.
     */
    public void validate() throws OlapConfigurationException {

        if (this.active) {
            // Blank prompts become null so callers only test for null, e.g. a systemPrompt of
            // three spaces is stored as null.
            this.systemPrompt = fixPrompt(this.systemPrompt);
            this.initialPrompt = fixPrompt(this.initialPrompt);
            this.initialPromptPage0 = fixPrompt(this.initialPromptPage0);
            // Echo is checked first and needs no clash test; each later provider fails if an
            // earlier one was already accepted.
            if (null != this.echo && this.echo.isActive()) {
                this.echo.validate();
                this.validated = this.echo;
            }
            if (null != this.ollama && this.ollama.isActive()) {
                // The clash is raised before this provider's own fields are checked, and the
                // message joins the new provider's name with the earlier provider's model, e.g.
                // active echo and ollama give ollama|echo.
                if (null != this.validated) {
                    throw new OlapConfigurationException(OlapConfigurationErrorCode.AI_MODEL_MULTIPLE,
                            new Serializable[]{"ollama|" + this.validated.getModel()});
                }
                this.ollama.validate();
                this.validated = this.ollama;
            }
            if (null != this.gemini && this.gemini.isActive()) {
                if (null != this.validated) {
                    throw new OlapConfigurationException(OlapConfigurationErrorCode.AI_MODEL_MULTIPLE,
                            new Serializable[]{"gemini|" + this.validated.getModel()});
                }
                this.gemini.validate();
                this.validated = this.gemini;
            }
            if (null != this.openAI && this.openAI.isActive()) {
                if (null != this.validated) {
                    throw new OlapConfigurationException(OlapConfigurationErrorCode.AI_MODEL_MULTIPLE,
                            new Serializable[]{"openAI|" + this.validated.getModel()});
                }
                this.openAI.validate();
                this.validated = this.openAI;
            }
            if (null != this.azureOpenAI && this.azureOpenAI.isActive()) {
                if (null != this.validated) {
                    throw new OlapConfigurationException(OlapConfigurationErrorCode.AI_MODEL_MULTIPLE,
                            new Serializable[]{"azureOpenAI|" + this.validated.getModel()});
                }
                this.azureOpenAI.validate();
                this.validated = this.azureOpenAI;
            }
            // Reached when the section is active but no provider block is active, including when
            // every block is absent.
            if (null == this.validated) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.AI_MODEL_MISSING,
                        new Serializable[]{"ollama|gemini|openAI|azureOpenAI|echo"});
            }
        }
    }

    /**
     * Returns null for null, empty or whitespace-only text and the input unchanged otherwise, with
     * no trimming.
     */
    @Nullable
    private static String fixPrompt(String prompt) {

        if (CdStringUtils.isNullOrBlank(prompt)) {
            return null;
        }
        return prompt;
    }

    public void log(PrintStream out) {

        out.println();
        out.println("-- AI (chatbot) -----");
        out.println();
        // Inactive: prints only the flag, padded to the width of the word active, giving "  active
        // : false".
        if (!isActive()) {
            int maxLen = 0;
            maxLen = Math.max(maxLen, "active".length());
            out.printf("  %" + maxLen + "s : %s%n", "active", false);
            return;
        }
        // The longest label, initialPromptPage0, is 18 characters, so every label is right-aligned
        // in an 18-wide column before the colon.
        int maxLen = 0;
        maxLen = Math.max(maxLen, "active".length());
        maxLen = Math.max(maxLen, "systemPrompt".length());
        maxLen = Math.max(maxLen, "initialPrompt".length());
        maxLen = Math.max(maxLen, "initialPromptPage0".length());
        out.printf("  %" + maxLen + "s : %s%n", "active", true);
        out.printf("  %" + maxLen + "s : %s%n", "systemPrompt", getSystemPrompt());
        out.printf("  %" + maxLen + "s : %s%n", "initialPrompt", getInitialPrompt());
        out.printf("  %" + maxLen + "s : %s%n", "initialPromptPage0", getInitialPromptPage0());
        // Dereferences validated without a check, so this branch needs validate() to have run; the
        // provider then prints its own section.
        validated.log(out);
    }

    /**
     * Maps the runtime type of the validated block to the matching chat model, passing the same
     * block from its field. The null case covers a missing validate() call, and the default covers
     * any other subclass of IcCubeAIModelConfiguration.
     */
    public GviAIChatLlmModel createLlmModel() {

        return switch (validated) {
            case null -> throw new RuntimeException("internal error: missing validated AI model configuration");
            case IcCubeEchoConfiguration echo -> new GviAIChatLlmModelEcho(this.echo);
            case IcCubeOllamaConfiguration ollama -> new GviAIChatLlmModelOllama(this.ollama);
            case IcCubeGeminiConfiguration gemini -> new GviAIChatLlmModelGemini(this.gemini);
            case IcCubeOpenAIConfiguration openAI -> new GviAIChatLlmModelOpenAI(this.openAI);
            case IcCubeAzureOpenAIConfiguration azure -> new GviAIChatLlmModelAzureOpenAI(this.azureOpenAI);
            default ->
                    throw new RuntimeException("internal error: unexpected AI model configuration : " + validated.getClass().getSimpleName());
        };
    }

    public boolean isActive() {

        return this.active;
    }

    @Nullable
    public String getSystemPrompt() {

        return this.systemPrompt;
    }

    @Nullable
    public String getInitialPrompt() {

        return this.initialPrompt;
    }

    @Nullable
    public String getInitialPromptPage0() {

        return this.initialPromptPage0;
    }

    /**
     * This and the two accessors below throw the same internal error when validate() did not set a
     * provider, rather than returning null.
     */
    public IcCubeAIModelConfiguration getModelConfiguration() {

        if (null == validated) {
            throw new RuntimeException("internal error: missing validated AI model configuration");
        }
        return this.validated;
    }

    public int getRequestTimeoutS() {

        if (null == this.validated) {
            throw new RuntimeException("internal error: missing validated AI model configuration");
        }
        return this.validated.getRequestTimeoutS();
    }

    /**
     * Provider-specific: the Azure block reports its deployment name and echo reports the fixed
     * text echo.
     */
    public String getModel() {

        if (null == this.validated) {
            throw new RuntimeException("internal error: missing validated AI model configuration");
        }
        return this.validated.getModel();
    }
}
