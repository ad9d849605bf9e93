package com.talvavia.compress;

/**
 * Decides per source path whether that file should be compressed.
 */
public interface CompressionPredicate {
  /**
   * @return  true则需要压缩 否则不需要
   */
  boolean apply(String path);
}
