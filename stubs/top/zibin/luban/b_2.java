package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's compression callback under its obfuscated name (top.zibin.luban.b_2, = OnCompressListener):
 * a() = onStart, a(File) = onSuccess, a(Throwable) = onError; all on the main thread.
 */
public interface b_2 {

    void a();

    void a(File file);

    void a(Throwable throwable);
}
