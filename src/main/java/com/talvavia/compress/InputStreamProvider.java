package com.talvavia.compress;

import java.io.IOException;
import java.io.InputStream;

/**
 * One input source, opened as a stream, with a path and index.
 */
public interface InputStreamProvider {

  /**
   * open the InputStream of this source
   *
   * @return input stream
   */
  InputStream open() throws IOException;

  /**
   * @return file path
   */
  String getPath();

  int getIndex();

  void close();
}
