/*
 * Base for table-driven parsers: a subclass supplies the packed tables, symbol and state indices
 * and the callbacks, while this class stores the scanner and unpacks tables. The constructor calls
 * initActions, so subclass setup runs before the subclass's own constructor body. Reduce steps go
 * through doAction, which gets the parse stack and the index of its top.
 */
package parser.runtime;

import java.util.Stack;

/**
 * Base class for table driven parsers: holds the scanner and declares the
 * parse tables, fixed indices and callbacks a concrete parser supplies.
 */

public abstract class ParserBase {

  /**
   * The scanner the parser reads its input through.
   */
  private final Object scanner;

  /**
   * Initialize the parser and its actions.
   * @param scanner The scanner supplying the input.
   */
  public ParserBase(Object scanner) {
    this.scanner = scanner;
    // Called from the superclass constructor, so subclass fields set by initializers or the
    // subclass constructor are not yet assigned when initActions runs.
    initActions();
  }

  /**
   * @return The scanner given to the constructor.
   */
  public Object getScanner() {
    return scanner;
  }

  /**
   * Unpacks a parse table. The strings are joined into one run of chars:
   * the first char is the row count, then each row is its length followed
   * by its values, one char each (a value is the char cast to short).
   * An empty run gives an empty table.
   * @param packed The packed table, possibly split over several strings.
   * @return The unpacked table.
   * @throws IllegalArgumentException If the run is truncated or too long.
   */
  protected static short[][] unpackTable(String[] packed) {
    // Joining first means a row may span two strings; only the combined run is read.
    String s = String.join("", packed);
    if (s.isEmpty()) {
      return new short[0][];
    }
    try {
      int pos = 0;
      // Example: the chars 2, 1, 5, 0 give two rows, {5} and an empty one, and pos ends at 4, the
      // run's length.
      short[][] table = new short[s.charAt(pos++)][];
      for (int i = 0; i < table.length; i++) {
        short[] row = new short[s.charAt(pos++)];
        for (int j = 0; j < row.length; j++) {
          // A char above 0x7FFF turns negative, so char 0xFFFF becomes -1.
          row[j] = (short) s.charAt(pos++);
        }
        table[i] = row;
      }
      // Every char must be consumed; a leftover means the counts disagree with the data.
      if (pos != s.length()) {
        throw new IllegalArgumentException("Packed table has trailing chars");
      }
      return table;
    } catch (StringIndexOutOfBoundsException e) {
      // Reached when a row count or length promises more chars than the run holds.
      throw new IllegalArgumentException("Packed table is truncated", e);
    }
  }

  /**
   * @return The index of the error symbol.
   */
  public abstract int errorSymbol();

  /**
   * @return The start state.
   */
  public abstract int startState();

  /**
   * @return The production table: per production its left hand side and length.
   */
  public abstract short[][] ruleTable();

  /**
   * @return The index of the start production.
   */
  public abstract int startProduction();

  /**
   * @return The index of the end of file symbol.
   */
  public abstract int eofSymbol();

  /**
   * @return The action table.
   */
  public abstract short[][] actionTable();

  /**
   * @return The reduce-goto table.
   */
  public abstract short[][] gotoTable();

  /**
   * Initializes the actions object; called by the constructor.
   */
  protected abstract void initActions();

  /**
   * Reports an error.
   * @param err_str A string identifying the error encountered.
   * @param symbol The symbol where the error occured.
   */
  public abstract void reportError(String err_str, Object symbol);

  /**
   * Called when a syntax error is detected, before recovery.
   * @param symbol The symbol which caused the error.
   */
  public abstract void syntaxError(Symbol symbol);

  /**
   * Called when the parser can not recover from a syntax error.
   * @param symbol The symbol which caused recovery to fail.
   */
  public abstract void unrecoveredSyntaxError(Symbol symbol);

  /**
   * Performs the action of a production being reduced.
   * @param k_val The action number.
   * @param parser The parser performing the action.
   * @param states_stack The parse stack.
   * @param cur_state The index of the top of the stack.
   * @return The symbol for the reduced production.
   */
  public abstract Symbol doAction(
                                  int k_val,
                                  ParserBase parser,
                                  Stack<?> states_stack,
                                  int cur_state);
}
