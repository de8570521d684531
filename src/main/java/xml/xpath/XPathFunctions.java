package xml.xpath;

/**
 * The functions available to an XPath.
 */

public class XPathFunctions {
}
