package top.zibin.luban;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Luban under its obfuscated name (top.zibin.luban.a_2): a(ctx) = get, a(File) = load, a(int) = putGear,
 * a(b_2) = setCompressListener, a() = launch. It hands everything to {@link Luban}.
 */
public class a_2 {

    private final Luban luban;

    private a_2(Context context) {
        luban = Luban.get(context);
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public a_2 a(File file) {
        luban.load(file);
        return this;
    }

    public a_2 a(int gear) {
        luban.putGear(gear);
        return this;
    }

    public a_2 a(final b_2 listener) {
        luban.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                listener.a();
            }

            @Override
            public void onSuccess(File file) {
                listener.a(file);
            }

            @Override
            public void onError(Throwable e) {
                listener.a(e);
            }
        });
        return this;
    }

    public void a() {
        luban.launch();
    }
}
