package androidkun.com.versionupdatelibrary.b;

import java.io.Serializable;

/**
 * Stand-in for the version-update library's download record (androidkun.com.versionupdatelibrary, obfuscated b.b_2,
 * its "FileBean"): sent as the extra "FileBean" with the download broadcasts. d() = total length in bytes (-1 while
 * unknown), e() = bytes downloaded so far.
 */
public class b_2 implements Serializable {

    private long length = -1;
    private long finished;

    public long d() {
        return length;
    }

    public long e() {
        return finished;
    }

    void setLength(long length) {
        this.length = length;
    }

    void setFinished(long finished) {
        this.finished = finished;
    }
}
