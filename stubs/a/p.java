package a;

import okhttp3.FormBody;

/**
 * Stand-in for the obfuscated OkHttp 3 class {@code a.p} (= {@code okhttp3.FormBody}), handing on to the real
 * okhttp 3.14.9. {@code p.a_2} is its builder: {@code a(name, value)} = add, {@code a()} = build.
 */
public class p {
    final FormBody body;

    protected p(FormBody body) {
        this.body = body;
    }

    public static final class a_2 {
        private final FormBody.Builder builder = new FormBody.Builder();

        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public p a() {
            return new p(builder.build());
        }
    }
}
