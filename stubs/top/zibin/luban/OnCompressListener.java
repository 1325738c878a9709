package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's compression callback (top.zibin.luban.OnCompressListener). All three run on the main thread.
 */
public interface OnCompressListener {

    /** 开始压缩 */
    void onStart();

    /** 压缩成功，返回压缩后的文件 */
    void onSuccess(File file);

    /** 压缩失败 */
    void onError(Throwable e);
}
