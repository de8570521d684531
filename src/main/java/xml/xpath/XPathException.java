/*
 * A checked exception that can carry where in the XPath text it failed, with -1 when no position
 * is known.
 */
package xml.xpath;

/**
 * Thrown when an XPath can not be parsed or evaluated.
 */

public class XPathException extends Exception {

  /**
   * Fixed serial version so serialized instances stay readable while the fields remain the same.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The position in the XPath where the error occured, or -1 if unknown.
   */
  private final int position;

  /**
   * @param message The error message.
   */
  public XPathException(String message) {
    // Delegates so both constructors set position in one place.
    this(message, -1);
  }

  /**
   * @param message The error message.
   * @param position The position in the XPath where the error occured.
   */
  public XPathException(String message, int position) {
    super(message);
    this.position = position;
  }

  /**
   * @return The position in the XPath where the error occured, or -1 if unknown.
   */
  public int getPosition() {
    return position;
  }
}
