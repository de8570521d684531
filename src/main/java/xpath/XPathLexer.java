package xpath;

/**
 * The lexer splitting an XPath into tokens.
 */

public class XPathLexer {
}
