/*
 * Writes an AI chat reply to the HTTP response as JSON chunks, one per line. The meta chunk comes
 * first, then one token chunk per non-empty token, then an error chunk if generation failed, then
 * a closing token chunk with empty content and done set. stream fixes this order. unsafeStream
 * writes the meta chunk, starts the generator with a handler that writes tokens, and blocks on a
 * latch until onComplete or onError counts it down. The callbacks may run on another thread, so
 * the latch, the cancelled flag and the error reference are shared between them and the waiting
 * thread.
 */
package rallemex.iccube.server.gvi.request.chat;

import com.google.gson.Gson;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;

import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.model.StreamingResponseHandler;
import dev.langchain4j.model.output.Response;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

public class GviAIChatStreamResponse {

    /**
     * Implementations may return before generation ends; the latch wait in unsafeStream covers
     * that case.
     */
    interface Generator {

        void generate(StreamingResponseHandler<AiMessage> handler);
    }

    private final Generator generator;

    public GviAIChatStreamResponse(Generator generator) {
        this.generator = generator;
    }

    /**
     * IO failures while writing become an AI_CHAT_ERROR chunk, and the closing chunk is written
     * whether or not an error occurred.
     */
    public void stream(GviQueryContext context, GviAIChatMetaChunk metaChunk) {
        OlapLoggers.AI_RESPONSE.info("[AI] LLM generating response");
        GviError error = null;
        try {
            error = unsafeStream(context, metaChunk);
        } catch (IOException ex) {
            OlapLoggers.AI_RESPONSE.info("[AI] LLM generating response : IO error", ex);
            error = new GviError(GviErrorCode.AI_CHAT_ERROR, ex.getMessage());
        }
        if (error != null) {
            OlapLoggers.AI_RESPONSE.info("[AI] LLM generating response : error");
            safeSendError(context, error);
        }
        safeCloseStream(context);
        OlapLoggers.AI_RESPONSE.info("[AI] LLM generating response completed");
    }

    /**
     * Returns the first error the generator reported, or null after onComplete; it throws
     * IOException only when the meta chunk cannot be written.
     */
    protected @Nullable GviError unsafeStream(GviQueryContext context, GviAIChatMetaChunk metaChunk) throws IOException {
        HttpServletResponse servletResponse = context.getIcCubeServerRequestContext().getHttpResponse();
        OutputStream out = servletResponse.getOutputStream();

        CountDownLatch streamSync = new CountDownLatch(1);
        AtomicBoolean streamCancelled = new AtomicBoolean(false);
        AtomicReference<GviError> streamError = new AtomicReference<>(null);

        {
            // The meta chunk is flushed before generation starts, so the client receives the
            // schema and prompt before any token.
            String json = new Gson().toJson(metaChunk) + "\n";
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        generator.generate(new StreamingResponseHandler<>() {

            @Override
            public void onNext(String token) {
                // After an interrupt the waiting thread is gone, so throwing here stops a
                // producer; if that producer passes the exception to onError, onError only logs
                // it.
                if (streamCancelled.get()) {
                    OlapLoggers.AI_RESPONSE.info("[AI] LLM onNext() received on request cancelled");
                    throw new RuntimeException("onNext() received on request cancelled");
                }
                try {
                    // Empty tokens are skipped, so within this class a token chunk with empty
                    // content is written only as the closing chunk.
                    if (!token.isEmpty()) {
                        GviAIChatChunk chunk = new GviAIChatTokenChunk(token, false);
                        String json = new Gson().toJson(chunk) + "\n";
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                } catch (IOException ex) {
                    OlapLoggers.AI_RESPONSE.error("[AI] onNext(token) error : throwing a tunneled exception", ex);
                    // A write failure is thrown as TunneledException so that its GviError is kept
                    // when a generator passes the exception back to onError.
                    throw new TunneledException(new GviError(GviErrorCode.AI_CHAT_ERROR, "token error : " + ex.getMessage()));
                }
            }

            @Override
            public void onComplete(Response<AiMessage> response) {
                // Callbacks that arrive after cancellation are ignored, because nothing waits on
                // the latch anymore.
                if (streamCancelled.get()) {
                    OlapLoggers.AI_RESPONSE.info("[AI] LLM onComplete() received on request cancelled");
                    return;
                }
                OlapLoggers.AI_RESPONSE.info("[AI] LLM response complete");
                if (OlapLoggers.AI_RESPONSE.isDebugEnabled()) {
                    OlapLoggers.AI_RESPONSE.debug("[AI] LLM response complete content : " + response.content());
                }
                streamSync.countDown();
            }

            @Override
            public void onError(Throwable error) {
                if (streamCancelled.get()) {
                    OlapLoggers.AI_RESPONSE.info("[AI] LLM onError() received on request cancelled", error);
                    return;
                }
                OlapLoggers.AI_RESPONSE.error("[AI] onError() error", error);
                // compareAndSet keeps only the first error. A TunneledException is unwrapped to
                // its own GviError, and any other throwable is wrapped as AI_CHAT_ERROR with its
                // message.
                streamError.compareAndSet(null, error instanceof TunneledException ? ((TunneledException) error).error :
                        new GviError(GviErrorCode.AI_CHAT_ERROR, "error : " + error.getMessage()));
                streamSync.countDown();
            }
        });

        OlapLoggers.AI_RESPONSE.info("[AI] LLM generating response : waiting for completion");
        try {
            // There is no timeout here: only a callback or an interrupt of this thread ends the
            // wait.
            streamSync.await();
        } catch (InterruptedException ex) {
            OlapLoggers.AI_RESPONSE.info("[AI] LL generating response : waiting interrupted", ex);
            // Later callbacks see this flag and are ignored; the error returned is whatever was
            // recorded before the interrupt.
            streamCancelled.set(true);
        }

        return streamError.get();
    }

    /**
     * IO failures here are only logged, so that safeCloseStream still tries to write the closing
     * chunk.
     */
    private void safeSendError(GviQueryContext context, GviError error) {
        OlapLoggers.AI_RESPONSE.info("[AI] LLM generating response : send error");
        try {
            HttpServletResponse servletResponse = context.getIcCubeServerRequestContext().getHttpResponse();
            OutputStream out = servletResponse.getOutputStream();

            String errorCode = error.getCode().getValue();
            String errorMessage = error.asMessage(context.getBabylonService());
            GviAIChatChunk chunk = new GviAIChatErrorChunk(errorCode, errorMessage);
            String json = new Gson().toJson(chunk) + "\n";
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException ex) {
            OlapLoggers.AI_RESPONSE.error("[AI] LLM generating response : send error on error", ex);
        }
        OlapLoggers.AI_RESPONSE.info("[AI] LLM generating response : send error completed");
    }

    private void safeCloseStream(GviQueryContext context) {
        OlapLoggers.AI_RESPONSE.info("[AI] LLM generating response : closing stream");
        try {
            HttpServletResponse servletResponse = context.getIcCubeServerRequestContext().getHttpResponse();
            OutputStream out = servletResponse.getOutputStream();
            // Empty content with done set to true tells the client that the stream has ended.
            GviAIChatChunk chunk = new GviAIChatTokenChunk("", true);
            String json = new Gson().toJson(chunk) + "\n";
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException ex) {
            OlapLoggers.AI_RESPONSE.error("[AI] LLM generating response : closing stream on error", ex);
        }
        OlapLoggers.AI_RESPONSE.info("[AI] LLM generating response : closing stream completed");
    }

    /**
     * Carries a GviError out of onNext, which can throw only unchecked exceptions, and back into
     * onError.
     */
    static class TunneledException extends RuntimeException {

        final GviError error;

        TunneledException(GviError error) {
            this.error = error;
        }
    }
}
