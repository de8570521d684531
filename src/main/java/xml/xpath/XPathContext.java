package xml.xpath;

/**
 * The context an XPath is evaluated in.
 */

public class XPathContext {
}
