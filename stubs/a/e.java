package a;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stand-in for the obfuscated OkHttp 3 class {@code a.e} (= {@code okhttp3.Call}), handing on to the real
 * okhttp 3.14.9. {@code a(f)} = enqueue. A body that fails to read inside {@code onResponse} is reported
 * as {@code onFailure}.
 */
public final class e {
    private final Call call;

    e(Call call) {
        this.call = call;
    }

    public void a(final f callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException ex) {
                callback.onFailure(e.this, ex);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    callback.onResponse(e.this, new ab(response));
                } catch (UncheckedIOException ex) {
                    callback.onFailure(e.this, ex.getCause());
                }
            }
        });
    }
}
