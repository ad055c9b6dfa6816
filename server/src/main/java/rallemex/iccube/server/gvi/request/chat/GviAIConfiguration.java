/*
 * Holds per-request AI settings in package-private fields that classes in this package read
 * directly. Only schema is non-nullable. Each chat model passes the nullable model name, together
 * with its provider configuration, to resolveLlmName.
 */
package rallemex.iccube.server.gvi.request.chat;

import org.jetbrains.annotations.Nullable;

public class GviAIConfiguration {

    final String schema;
    final @Nullable String model;
    final @Nullable String systemPrompt;
    final @Nullable String initialPrompt;
    final @Nullable String initialPromptPage0;

    public GviAIConfiguration(String schema, @Nullable String model, @Nullable String systemPrompt,
                              @Nullable String initialPrompt, @Nullable String initialPromptPage0) {

        this.schema = schema;
        this.model = model;
        this.systemPrompt = systemPrompt;
        this.initialPrompt = initialPrompt;
        this.initialPromptPage0 = initialPromptPage0;
    }
}
