/*
 * Multipart form variant of JsonApiRequest: callers add file and text parts to one
 * MultipartEntityBuilder, then call send, and response handling is inherited unchanged. Volley
 * calls getBodyContentType and getBody, and each builds a fresh entity from the builder's current
 * parts, so every part must be added before sending.
 */
package app.network.request;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class MultipartRequest<T, M> extends JsonApiRequest<T, M> {
    private MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    public MultipartRequest(Context context, String url, HttpMethod method,
                            ResponseParser<T> parser, ResultListener<T, M> successListener, ErrorListener errorListener) {
        super(context, url, method, parser, successListener, errorListener);
        setupBuilder();
    }

    private void setupBuilder() {
        this.builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        this.builder.setLaxMode();
        // With a fixed boundary, the Content-Type from getBodyContentType matches the body written
        // by getBody, even though each builds its own entity.
        this.builder.setBoundary("xx");
        this.builder.setCharset(Charset.forName("UTF-8"));
    }
    public void addFilePart(String key, File file) {
        // A null file is skipped without error, so the request is sent without that part.
        if (file != null) {
            this.builder.addBinaryBody(key, file);
        }
    }

    public void addTextPart(String key, String value) {
        this.builder.addTextBody(key, value, ContentType.create("text/plain", MIME.UTF8_CHARSET));
    }

    @Override
    public String getBodyContentType() {
        return this.builder.build().getContentType().getValue();
    }
    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            this.builder.build().writeTo(bos);
        } catch (IOException e) {
            // A part that cannot be read fails the request instead of sending a short body
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }
}
