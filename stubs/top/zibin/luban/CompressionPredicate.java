// Stand-in for Luban (top.zibin.luban.CompressionPredicate):
// a small stand-in written from the app's calls, with only the members the app uses.
package top.zibin.luban;

/** Decides from an image's path whether it is compressed (true) or handed back as it is (false). */
public interface CompressionPredicate {
    boolean apply(String path);
}
