package network;

import a.p;

import okhttp3.FormBody;

/**
 * Stand-in for the form-parameter builder {@code network.RequestParams} (the app also imported it as
 * {@code http.}, {@code net.} and {@code request.RequestParams}): a form body of the {@code a.p} kind,
 * built with {@code new RequestParams.Builder().add(name, value).build()}.
 */
public class RequestParams extends p {

    private RequestParams(FormBody body) {
        super(body);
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
