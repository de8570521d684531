/*
 * Immutable pair of grammar symbol index and semantic value that the parse callbacks and reduce
 * actions pass around.
 */
package parser.runtime;

/**
 * A grammar symbol on the parse stack: its index and the value it carries.
 */

public class Symbol {

  /**
   * The index of the symbol in the grammar.
   */
  public final int sym;

  /**
   * The value carried by the symbol, or null.
   */
  public final Object value;

  /**
   * Creates a symbol.
   * @param sym The index of the symbol.
   * @param value The value carried by the symbol.
   */
  public Symbol(int sym, Object value) {
    this.sym = sym;
    this.value = value;
  }

  @Override
  public String toString() {
    // Prints only the index, for example "#5"; the value is left out.
    return "#" + sym;
  }
}
