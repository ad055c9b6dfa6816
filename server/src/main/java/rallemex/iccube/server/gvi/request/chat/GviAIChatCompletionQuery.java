/*
 * Runs an AI chat request as a GVI query. It first checks that the server's AI chatbot is active.
 * It then builds a message list (optional system prompt, any history, then a user prompt), asks
 * the configured model, and streams the reply straight to the HTTP response as newline-delimited
 * JSON. An init request expands a prompt template with the table name, data, optional caption and
 * question. An ask request sends the question unchanged, after the history. Request settings
 * override server settings, which override built-in defaults.
 */
package rallemex.iccube.server.gvi.request.chat;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.OlapMissingSchemaException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.configuration.ai.IcCubeAIConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.gvi.request.common.GviGenericErrorResponse;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviQueryKind;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.GviSchemaOlapEngineQuery;
import rallemex.iccube.server.gvi.request.common.GviStreamingResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.gvi.request.common.errors.GviException;

import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.UserMessage;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GviAIChatCompletionQuery extends GviSchemaOlapEngineQuery {

  /**
   * Per-request settings (schema, model name and prompt overrides) that take precedence over the
   * server configuration.
   */
  private final GviAIConfiguration configuration;
  private final GviAIChat chat;

  public GviAIChatCompletionQuery(final String uuid,
                                  final GviAIConfiguration configuration,
                                  final GviAIChat chat) {
    super(uuid, configuration.schema);
    this.configuration = configuration;
    this.chat = chat;
  }

  @Override
  public GviQueryKind getKind() {
    return GviQueryKind.OTHER;
  }

  @Override
  public String getUserFriendlyTypeName() {
    return "AI Widget Chat Completion";
  }

  /**
   * Delegates unchanged to the parent and only adds the nullable annotation.
   */
  @Override
  public @Nullable String getSchema() {
    return super.getSchema();
  }

  @Override
  protected GviResponse doExecute(final GviQueryContext queryContext)
    throws OlapMissingSchemaException, GviException {
    try {
      final IcCubeServerApplicationContext aContext = queryContext.getIcCubeServerRequestContext().getApplicationContext();
      final IcCubeAIConfiguration ai = aContext.getConfiguration().getAIChatbotConfiguration();
      // An inactive configuration returns an error before any model is created, whatever the chat
      // type.
      if (ai.isActive()) {
        if (chat.type == GviAIChatType.init) {
          return doExecuteInit(queryContext, ai);
        }
        if (chat.type == GviAIChatType.ask) {
          return doExecuteAsk(queryContext, ai);
        }
        // A null type also ends here, because both checks compare by reference.
        OlapLoggers.REQUEST.warn("AI Chat internal error : unexpected type [" + chat.type + "]");
        return new GviGenericErrorResponse(new GviError(GviErrorCode.AI_CHAT_ERROR, "The AI has encountered an internal error."));
      }
      OlapLoggers.REQUEST.warn("AI Chat not activated");
      return new GviGenericErrorResponse(new GviError(GviErrorCode.AI_CHAT_ERROR, "The AI feature is not activated on the server."));
    } catch (final Exception ex) {
      OlapLoggers.REQUEST.error("AI Chat error", ex);
      return new GviGenericErrorResponse(new GviError(GviErrorCode.AI_CHAT_ERROR, ex.getMessage()));
    }
  }

  /**
   * The fully templated prompt becomes the only user message. No history is sent, even if the
   * request carries some.
   */
  private GviResponse doExecuteInit(final GviQueryContext context, final IcCubeAIConfiguration ai) {

    final String prompt = createInitialPrompt(ai);
    final List<ChatMessage> messages = createMessages(ai, prompt, null);

    return doSendTokens(context, ai, prompt, messages);
  }

  /**
   * The raw question is the user message, placed after the stored history so the model sees
   * earlier turns first.
   */
  private GviResponse doExecuteAsk(final GviQueryContext context, final IcCubeAIConfiguration ai) {

    final String prompt = chat.question;
    final List<ChatMessage> messages = createMessages(ai, prompt, chat.history);

    return doSendTokens(context, ai, prompt, messages);
  }

  /**
   * Creates a fresh model for each call. Content type and 200 status are set before stream is
   * called, because they must precede any body output. The meta chunk echoes the type, schema,
   * question and the user prompt actually sent, so an init client sees the expanded template.
   */
  private GviResponse doSendTokens(final GviQueryContext context,
                                   final IcCubeAIConfiguration ai,
                                   final String prompt,
                                   final List<ChatMessage> messages) {

    final GviAIChatLlmModel llm = ai.createLlmModel();
    final GviAIChatStreamResponse response = llm.ask(configuration, messages);

    // send: meta chunk
    final GviAIChatMetaChunk metaChunk = new GviAIChatMetaChunk(
      chat.type,
      configuration.schema,
      chat.question,
      new GviAIChatMessage(GviAIChatMessage.Role.user, prompt));

    final HttpServletResponse servletResponse = context.getIcCubeServerRequestContext().getHttpResponse();
    servletResponse.setContentType("application/x-ndjson");
    servletResponse.setStatus(HttpServletResponse.SC_OK);
    response.stream(context, metaChunk);

    // we don't use default way to send response, we already streamed it !
    return new GviStreamingResponse();
  }

  /**
   * Takes the first non-blank template from the request, then the server, then the built-in
   * default. String.replace then fills each placeholder, replacing every literal occurrence. A
   * template missing a placeholder leaves that value out: a template holding only ${tableContent}
   * yields just the table data.
   */
  private String createInitialPrompt(final IcCubeAIConfiguration ai) {
    String prompt = null;
    if (CdStringUtils.isNotNullAndNotBlank(configuration.initialPrompt)) {
      prompt = configuration.initialPrompt;
    }
    if (prompt == null) {
      final String iPrompt = ai.getInitialPrompt();
      if (CdStringUtils.isNotNullAndNotBlank(iPrompt)) {
        prompt = iPrompt;
      }
    }
    if (prompt == null) {
      prompt = "You are a data analyst replying to user questions. Here is a data table.\n\n" +
        "The name of the table is :\n\n" +
        "${tableName}\n\n" +
        "The content of the table is :\n\n" +
        "${tableContent}\n\n" +
        "${initialPromptPage0}\n\n" +
        "Question :\n\n" +
        "${initialQuestion}\n";
    }
    // Computed even when the template has no slot for it. It is empty when there is no caption,
    // which leaves a blank paragraph in the default template.
    final String initialPromptPage0 = createInitialPromptPage0(ai);
    prompt = prompt
      .replace("${tableName}", chat.tableName)
      .replace("${tableContent}", chat.tableData)
      .replace("${initialPromptPage0}", initialPromptPage0)
      .replace("${initialQuestion}", chat.question);
    return prompt;
  }

  /**
   * Follows the same request, server, default precedence as the main prompt. A null or blank
   * caption makes the whole section an empty string.
   */
  private String createInitialPromptPage0(final IcCubeAIConfiguration ai) {
    if (CdStringUtils.isNullOrBlank(chat.tableDataCaptionPage0)) {
      return "";
    }
    String prompt = null;
    if (CdStringUtils.isNotNullAndNotBlank(configuration.initialPromptPage0)) {
      prompt = configuration.initialPromptPage0;
    }
    if (prompt == null) {
      final String iPrompt = ai.getInitialPromptPage0();
      if (CdStringUtils.isNotNullAndNotBlank(iPrompt)) {
        prompt = iPrompt;
      }
    }
    if (prompt == null) {
      prompt = "The values of the table represent :\n\n" +
        "${tableDataCaptionPage0}\n";
    }
    prompt = prompt.replace("${tableDataCaptionPage0}", chat.tableDataCaptionPage0);
    return prompt;
  }

  /**
   * Messages go in a fixed order: the optional system prompt, then history in stored order, then
   * the new user prompt last.
   */
  private List<ChatMessage> createMessages(final IcCubeAIConfiguration ai, final String prompt, final @Nullable GviAIChatHistory history) {
    final List<ChatMessage> messages = new ArrayList<>();
    final String sPrompt = systemPrompt(ai, configuration.systemPrompt);
    if (sPrompt != null) {
      messages.add(new SystemMessage(sPrompt));
    }
    if (history != null) {
      for (final GviAIChatMessage message : history.messages) {
        messages.add(message.asLangChainMessage());
      }
    }
    messages.add(new UserMessage(prompt));
    return messages;
  }

  /**
   * Returns the request's non-blank prompt, else the server's, else null. With null,
   * createMessages adds no system message.
   */
  private @Nullable String systemPrompt(final IcCubeAIConfiguration ai, final @Nullable String systemPrompt) {
    if (CdStringUtils.isNotNullAndNotBlank(systemPrompt)) {
      return systemPrompt;
    }
    if (CdStringUtils.isNotNullAndNotBlank(ai.getSystemPrompt())) {
      return ai.getSystemPrompt();
    }
    return null;
  }

}
