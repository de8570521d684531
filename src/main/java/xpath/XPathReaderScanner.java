/*
 * Wraps a Reader so callers read one char at a time and can ask how many chars have been consumed
 * so far.
 */
package xpath;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads an XPath char by char, counting the chars read.
 */

public class XPathReaderScanner {

  /**
   * The reader holding the XPath.
   */
  private final Reader reader;

  /**
   * The number of chars read so far.
   */
  private int pos = 0;

  /**
   * @param reader The reader holding the XPath.
   */
  public XPathReaderScanner(Reader reader) {
    this.reader = reader;
  }

  /**
   * Reads the next char.
   * @return The char read, or -1 at the end of the input.
   * @throws IOException If the reader fails.
   */
  public int read() throws IOException {
    int c = reader.read();
    // End of input is not counted, so after reading "ab" and then hitting the end, pos stays 2
    // however often read is called.
    if (c != -1) {
      pos++;
    }
    return c;
  }

  /**
   * @return The number of chars read so far.
   */
  public int currentPos() {
    return pos;
  }
}
