package a;

import java.io.IOException;

/**
 * Stand-in for the obfuscated OkHttp 3 interface {@code a.f} (= {@code okhttp3.Callback}); {@link e#a(f)} hands
 * the real okhttp 3.14.9 results on to it.
 */
public interface f {
    void onFailure(e call, IOException e);

    void onResponse(e call, ab response);
}
