package a;

import okhttp3.Request;

/**
 * Stand-in for the obfuscated OkHttp 3 class {@code a.z} (= {@code okhttp3.Request}), handing on to the real
 * okhttp 3.14.9. {@code z.a_2} is its builder: {@code a(String)} = url, {@code a(p)} = post(form body),
 * {@code a(Object)} = tag, {@code d()} = build.
 */
public final class z {
    final Request request;

    z(Request request) {
        this.request = request;
    }

    public static final class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public a_2 a(p body) {
            builder.post(body.body);
            return this;
        }

        public a_2 a(Object tag) {
            builder.tag(tag);
            return this;
        }

        public z d() {
            return new z(builder.build());
        }
    }
}
