/*
 * Reduce actions bound to one XPathParser at construction; doAction receives the action number,
 * the parse stack and the index of its top.
 */
package xpath;

import parser.runtime.ParserBase;
import parser.runtime.Symbol;

import java.util.Stack;

/**
 * The actions performed when the XPath parser reduces a production.
 */

public class XPathActions {

  /**
   * The parser the actions belong to.
   */
  private final XPathParser parser;

  /**
   * @param parser The parser the actions belong to.
   */
  public XPathActions(XPathParser parser) {
    this.parser = parser;
  }

  /**
   * Performs the action for a production. The parse tables hold no
   * productions, so every action number is invalid.
   * @param k_val The action number.
   * @param parser The parser performing the action.
   * @param states_stack The parse stack.
   * @param cur_state The index of the top of the stack.
   * @return The symbol for the reduced production.
   * @throws IllegalStateException For an invalid action number.
   */
  public Symbol doAction(
                         int k_val,
                         ParserBase parser,
                         Stack<?> states_stack,
                         int cur_state)
  {
    // Throws on every call whatever the arguments, so any reduce ends parsing; for action 3 the
    // message reads "Invalid action number 3 found in internal parse table".
    throw new IllegalStateException(
        "Invalid action number "+k_val+" found in internal parse table");
  }
}
