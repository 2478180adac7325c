package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for the Luban image compression library (not served by any registry here): the listener
 * that Luban's launch() reports to, on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
