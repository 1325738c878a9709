package a;

import okhttp3.Response;

/**
 * Stand-in for the obfuscated OkHttp 3 class {@code a.ab} (= {@code okhttp3.Response}), handing on to the real
 * okhttp 3.14.9. {@code d()} = isSuccessful, {@code h()} = body.
 */
public final class ab {
    private final Response response;

    ab(Response response) {
        this.response = response;
    }

    public boolean d() {
        return response.isSuccessful();
    }

    public ac h() {
        return new ac(response.body());
    }
}
