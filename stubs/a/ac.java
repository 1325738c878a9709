package a;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.ResponseBody;

/**
 * Stand-in for the obfuscated OkHttp 3 class {@code a.ac} (= {@code okhttp3.ResponseBody}), handing on to the real
 * okhttp 3.14.9. {@code e()} = string(), without a checked exception: a failed read is thrown unchecked and
 * {@link e} reports it as a failure.
 */
public final class ac {
    private final ResponseBody body;

    ac(ResponseBody body) {
        this.body = body;
    }

    public String e() {
        try {
            return body.string();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
