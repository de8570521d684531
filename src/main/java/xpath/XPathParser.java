package xpath;

import parser.runtime.ParserBase;
import parser.runtime.Symbol;
import xml.xpath.XPathContext;
import xml.xpath.XPathException;
import xml.xpath.XPathFunctions;

import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;

/**
 * This class extends ParserBase to be a parser for XPaths.
 */

public class XPathParser extends ParserBase {

  /**
   * The action table for the XPath parser
   */
  protected final static short action_table[][] = ParserBase.unpackTable(new String[] {""});

  /**
   * The rule table for the XPath parser
   */
  protected final static short rule_table[][] = ParserBase.unpackTable(new String[] {""});

  /**
   * The goto table for the XPath parser
   */
  protected final static short goto_table[][] = ParserBase.unpackTable(new String[] {""});

  // Accessors for the parser tables and fixed indices

  @Override
  public int errorSymbol() {
    return 1;
  }

  @Override
  public int startState() {
    return 0;
  }

  @Override
  public short[][] ruleTable() {
    return rule_table;
  }

  @Override
  public int startProduction() {
    return 1;
  }

  @Override
  public int eofSymbol() {
    return 0;
  }

  @Override
  public short[][] actionTable() {
    return action_table;
  }

  @Override
  public short[][] gotoTable() {
    return goto_table;
  }

  protected XPathActions actions;

  /**
   * Initializes the actions for the parser.
   */
  @Override
  protected void initActions() {
    actions = new XPathActions(this);
  }

  /**
   * XPath specific parameters and variables
   */
  public Hashtable namespaces = null;
  public Hashtable variables;
  XPathFunctions functions;
  XPathContext context;
  XPathLexer lexer;

  /**
   * Initialize the parser.
   * @param r The reader holding the XPath to parse.
   */
  public XPathParser(Reader r) {
    super(new XPathReaderScanner(r));
  }

  /**
   * Throws an XPathException for the reported error.
   * @param err_str A string identifying the error encountered.
   * @param symbol The symbol where the error occured.
   */
  @Override
  public void reportError(String err_str, Object symbol) {
    throw rethrow(new XPathException("Syntax error during parsing: "+err_str));
  }

  @Override
  public void syntaxError(Symbol symbol) {
  }

  /**
   * Called when the parser can not recover from a syntax error.
   * Throws an XPathException carrying the scanner's current position.
   * @param symbol The symbol which caused recovery to fail.
   */
  @Override
  public void unrecoveredSyntaxError(Symbol symbol) {
    throw rethrow(new XPathException("XPath Syntax error: "+symbol,
                             ((XPathReaderScanner)getScanner())
                             .currentPos()));
  }

  /**
   * Hands the action to the XPath actions object.
   */
  @Override
  public Symbol doAction(
                          int k_val,
                          ParserBase parser,
                          Stack states_stack,
                          int cur_state)
  {
    return actions.doAction(k_val, parser, states_stack, cur_state);
  }

  // Lets XPathException leave methods that do not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
