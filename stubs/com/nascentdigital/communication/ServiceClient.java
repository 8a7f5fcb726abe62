// Stand-in for com.nascentdigital.communication.ServiceClient (outside library), written from the app's callers:
// HTTP over HttpURLConnection on a background thread, completions on the main thread.
package com.nascentdigital.communication;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of the app's service clients. Each request runs on a worker thread: the body is read,
 * handed to the transform in the requested format, and the completion is posted to the main
 * thread with the status, the HTTP status code and the transform's result.
 */
public abstract class ServiceClient {

    /**
     * Kind of file in a multipart file part.
     */
    public enum MultiPartDataType {
        VIDEO
    }

    /**
     * System property that, when set (e.g. "http://127.0.0.1:8080"), replaces the scheme, host and
     * port of every request URL.
     */
    private static final String SERVER_PROPERTY = "askmd.server";

    private static final String TAG = "ServiceClient";
    private static final String BOUNDARY = "__com.nascentdigital.communication__";
    private static final String LINE_END = "\r\n";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, "service-client");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected ServiceClient() {
    }

    /**
     * Points the URL at the server named by the askmd.server system property, keeping its path
     * and query. Without the property the URL is returned unchanged.
     */
    public static String resolveUrl(String url) {
        final String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        final int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.length();
        for (int i = schemeEnd + 3; i < url.length(); i++) {
            final char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                pathStart = i;
                break;
            }
        }
        final String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return base + url.substring(pathStart);
    }

    protected <TIn, TOut> void beginRequest(String url, ServiceMethod method, Map<String, String> headers,
            Map<String, String> urlParameters, String body, ServiceResponseFormat format,
            ServiceResponseTransform<TIn, TOut> transform, ServiceClientCompletion<TOut> completion) {
        final byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        submit(url, method, headers, urlParameters, bytes, null, format, transform, completion);
    }

    /**
     * Multipart form request: the parts are sent in the order jsonParts, filePart, postParts.
     * The priority and the two flags are accepted as callers pass them; the stand-in treats all
     * requests alike.
     */
    protected <TIn, TOut> void beginRequest(String url, ServiceMethod method, Map<String, String> headers,
            Map<String, String> urlParameters, MultiPartEntity[] jsonParts, MultiPartEntity filePart,
            MultiPartEntity[] postParts, ServiceResponseFormat format, ServiceResponseTransform<TIn, TOut> transform,
            ServiceClientCompletion<TOut> completion, ServiceOperationPriority priority, boolean flag1,
            boolean flag2) {
        final MultiPartEntity[] parts = concat(jsonParts, filePart, postParts);
        submit(url, method, headers, urlParameters, null, parts, format, transform, completion);
    }

    private <TIn, TOut> void submit(final String url, final ServiceMethod method, final Map<String, String> headers,
            final Map<String, String> urlParameters, final byte[] body, final MultiPartEntity[] parts,
            final ServiceResponseFormat format, final ServiceResponseTransform<TIn, TOut> transform,
            final ServiceClientCompletion<TOut> completion) {
        final String fullUrl = buildUrl(resolveUrl(url), urlParameters);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                ServiceResultStatus status = ServiceResultStatus.FAILED;
                TOut result = null;
                try {
                    final HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
                    final String responseBody;
                    try {
                        connection.setRequestMethod(method.name());
                        if (headers != null) {
                            for (Map.Entry<String, String> header : headers.entrySet()) {
                                connection.setRequestProperty(header.getKey(), header.getValue().trim());
                            }
                        }
                        if (parts != null) {
                            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                            connection.setDoOutput(true);
                            connection.setChunkedStreamingMode(0);
                            try (OutputStream out = connection.getOutputStream()) {
                                writeParts(out, parts);
                            }
                        } else if (body != null) {
                            connection.setDoOutput(true);
                            try (OutputStream out = connection.getOutputStream()) {
                                out.write(body);
                            }
                        }
                        code = connection.getResponseCode();
                        final InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                        responseBody = in == null ? "" : readAll(in);
                    } finally {
                        connection.disconnect();
                    }
                    result = transform(format, transform, responseBody);
                    status = code >= 200 && code < 300 ? ServiceResultStatus.SUCCESS : ServiceResultStatus.FAILED;
                } catch (Exception e) {
                    Log.w(TAG, method + " " + fullUrl + " failed", e);
                    status = ServiceResultStatus.FAILED;
                    result = null;
                }
                post(completion, status, code, result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <TIn, TOut> TOut transform(ServiceResponseFormat format, ServiceResponseTransform<TIn, TOut> transform,
            String body) throws ServiceResponseTransformException {
        final Object data;
        if (format == ServiceResponseFormat.GSON) {
            final JsonElement json = body.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
            data = json;
        } else {
            data = body;
        }
        return transform == null ? null : transform.transformResponseData((TIn) data);
    }

    private static <T> void post(final ServiceClientCompletion<T> completion, final ServiceResultStatus status,
            final int code, final T result) {
        if (completion == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completion.onCompletion(status, code, result);
            }
        });
    }

    private static String buildUrl(String url, Map<String, String> urlParameters) {
        if (urlParameters == null || urlParameters.isEmpty()) {
            return url;
        }
        final StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        try {
            for (Map.Entry<String, String> parameter : urlParameters.entrySet()) {
                builder.append(separator)
                        .append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                        .append('=')
                        .append(parameter.getValue() == null ? "" : URLEncoder.encode(parameter.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    private static MultiPartEntity[] concat(MultiPartEntity[] first, MultiPartEntity middle, MultiPartEntity[] last) {
        final int firstCount = first == null ? 0 : first.length;
        final int lastCount = last == null ? 0 : last.length;
        final MultiPartEntity[] parts = new MultiPartEntity[firstCount + (middle == null ? 0 : 1) + lastCount];
        int index = 0;
        for (int i = 0; i < firstCount; i++) {
            parts[index++] = first[i];
        }
        if (middle != null) {
            parts[index++] = middle;
        }
        for (int i = 0; i < lastCount; i++) {
            parts[index++] = last[i];
        }
        return parts;
    }

    private static void writeParts(OutputStream out, MultiPartEntity[] parts) throws IOException {
        for (MultiPartEntity part : parts) {
            final StringBuilder header = new StringBuilder();
            header.append("--").append(BOUNDARY).append(LINE_END);
            header.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.filePath != null) {
                header.append("; filename=\"").append(part.fileName).append('"');
            }
            header.append(LINE_END);
            if (part.contentType != null) {
                header.append("Content-Type: ").append(part.contentType).append(LINE_END);
            }
            header.append(LINE_END);
            out.write(header.toString().getBytes(StandardCharsets.UTF_8));
            if (part.filePath != null) {
                try (InputStream in = new FileInputStream(part.filePath)) {
                    copy(in, out);
                }
            } else if (part.textValue != null) {
                out.write(part.textValue.getBytes(StandardCharsets.UTF_8));
            }
            out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            copy(in, buffer);
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] chunk = new byte[8192];
        int count;
        while ((count = in.read(chunk)) != -1) {
            out.write(chunk, 0, count);
        }
    }
}
