package a;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the obfuscated OkHttp 3 class {@code a.w} (= {@code okhttp3.OkHttpClient}), handing on to the real
 * okhttp 3.14.9. {@code a(z)} = newCall. {@code w.a_2} is its builder: {@code a(long, TimeUnit)} = connectTimeout,
 * {@code a()} = build.
 */
public final class w {
    private final OkHttpClient client;

    public w() {
        this(new OkHttpClient());
    }

    private w(OkHttpClient client) {
        this.client = client;
    }

    public e a(z request) {
        return new e(client.newCall(request.request));
    }

    public static final class a_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public a_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public w a() {
            return new w(builder.build());
        }
    }
}
