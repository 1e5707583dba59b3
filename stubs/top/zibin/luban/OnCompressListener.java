// Stand-in for Luban (top.zibin.luban.OnCompressListener):
// a small stand-in written from the app's calls, with only the members the app uses.
package top.zibin.luban;

import java.io.File;

/** Called on the main thread: onStart before the work, then onSuccess(file) or onError for each image. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
