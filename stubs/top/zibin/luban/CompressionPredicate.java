// Stand-in for Luban (top.zibin.luban): a small replacement written from this app's calls, not the maker's code.
package top.zibin.luban;

/**
 * Decides which images Luban compresses; the others are handed back as they are.
 */
public interface CompressionPredicate {

    boolean apply(String path);
}
