// Stand-in for LoggingInterceptor (com.ihsanbal.logging.LoggingInterceptor):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.ihsanbal.logging;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * OkHttp interceptor that puts the Builder's headers on every request and, when loggable, logs the
 * request and the response. The headers are read from the Builder when each request goes out, so
 * headers added to the Builder after build() are sent too (a name added again replaces its value).
 */
public class LoggingInterceptor implements Interceptor {

    private static final long MAX_LOGGED_BODY = 64 * 1024;

    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : builder.headers().entrySet()) {
            requestBuilder.header(header.getKey(), header.getValue());
        }
        Request request = requestBuilder.build();
        boolean logging = builder.loggable && builder.level != null;
        if (logging) {
            logRequest(request);
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        if (logging) {
            logResponse(response, (System.nanoTime() - start) / 1_000_000L);
        }
        return response;
    }

    private void logRequest(Request request) throws IOException {
        StringBuilder text = new StringBuilder();
        // Lines are logged as plain text: the first line, then the headers, then the body. The
        // library instead frames each request and response in a drawn box and indents JSON bodies.
        text.append(request.method()).append(' ').append(request.url()).append('\n');
        appendHeaders(text, request.headers());
        RequestBody body = request.body();
        if (body != null) {
            if (body.contentType() != null) {
                text.append("Content-Type: ").append(body.contentType()).append('\n');
            }
            if (isText(body.contentType()) && body.contentLength() <= MAX_LOGGED_BODY) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                text.append('\n').append(buffer.readUtf8()).append('\n');
            } else {
                text.append("(body of ").append(body.contentLength()).append(" bytes)\n");
            }
        }
        print(builder.requestTag, text.toString());
    }

    private void logResponse(Response response, long tookMs) throws IOException {
        StringBuilder text = new StringBuilder();
        text.append(response.code()).append(' ').append(response.message()).append(' ')
                .append(response.request().url()).append(" (").append(tookMs).append(" ms)\n");
        appendHeaders(text, response.headers());
        if (response.body() != null) {
            MediaType type = response.body().contentType();
            if (isText(type)) {
                text.append('\n').append(response.peekBody(MAX_LOGGED_BODY).string()).append('\n');
            } else {
                text.append("(body of type ").append(type).append(")\n");
            }
        }
        print(builder.responseTag, text.toString());
    }

    private static void appendHeaders(StringBuilder text, Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            text.append(headers.name(i)).append(": ").append(headers.value(i)).append('\n');
        }
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded") || subtype.contains("plain")
                || subtype.contains("html");
    }

    /** Log lines are cut to what logcat keeps in one entry. */
    private void print(String tag, String text) {
        for (String line : text.split("\n")) {
            for (int i = 0; i < line.length() || i == 0; i += 3000) {
                Log.println(builder.priority, tag, line.substring(i, Math.min(line.length(), i + 3000)));
            }
        }
    }

    public static class Builder {
        private final Map<String, String> headers = new LinkedHashMap<>();
        private boolean loggable;
        private Level level;
        private int priority = Log.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /** The android.util.Log priority of the log lines (e.g. 4 = INFO). */
        public Builder log(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        /** Sets (or replaces) a header sent with every request, including requests of interceptors built before. */
        public Builder addHeader(String name, String value) {
            synchronized (headers) {
                headers.put(name, value);
            }
            return this;
        }

        Map<String, String> headers() {
            synchronized (headers) {
                return new LinkedHashMap<>(headers);
            }
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
