package network;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Stand-in for the form-parameter builder {@code network.RequestParams} (the app also imported it as
 * {@code http.}, {@code net.} and {@code request.RequestParams}): an OkHttp form body,
 * built with {@code new RequestParams.Builder().add(name, value).build()}.
 */
public class RequestParams extends RequestBody {

    private final FormBody body;

    private RequestParams(FormBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }

    public static class Builder {
        private final FormBody.Builder builder = new FormBody.Builder();

        /** A null value (not known yet) is left out of the form. */
        public Builder add(String name, String value) {
            if (value != null) {
                builder.add(name, value);
            }
            return this;
        }

        public RequestParams build() {
            return new RequestParams(builder.build());
        }
    }
}
