package com.syrorio.jbroker.tools.idl2java.parser;

/**
 * This exception is thrown when parse errors are encountered.
 * Offers 2 mechanisms to get at the error: <br>
 * 1) The overridden getMessage() method has the complete text. <br>
 * 2) An array of expected token sequences is directly accessable:<br>
 * expectedTokenSequences[x][y] where x is the index of all the expected token
 * sequences. And y is the token number in that expected sequence.
 */

public class ParseException extends Exception {

  /**
   * Constructor used by the parser on the first token that does not match
   * the current production rule; getMessage() then builds its text from
   * the given tokens.
   */
  public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
    // The message is left empty here. getMessage builds the full text from the tokens only when it
    // is asked for.
    super("");
    specialConstructor = true;
    this.currentToken = currentToken;
    this.expectedTokenSequences = expectedTokenSequences;
    this.tokenImage = tokenImage;
  }

  /** Constructor. */
  public ParseException() {
    // specialConstructor false means getMessage returns the plain message, and the token fields
    // stay null.
    specialConstructor = false;
  }

  /** Constructor with message. */
  public ParseException(String message) {
    super(message);
    specialConstructor = false;
  }

  /** New error message. */
  public String getMessage() {
    if (!specialConstructor) {
      return super.getMessage();
    }
    String expected = "";
    int maxSize = 0;
    // Each expected sequence is printed space-separated and gets "..." unless its last kind is 0
    // (EOF). maxSize keeps the longest sequence length, which sets how many input tokens are
    // echoed.
    for (int i = 0; i < expectedTokenSequences.length; i++) {
      if (maxSize < expectedTokenSequences[i].length) {
        maxSize = expectedTokenSequences[i].length;
      }
      for (int j = 0; j < expectedTokenSequences[i].length; j++) {
        expected = expected + tokenImage[expectedTokenSequences[i][j]] + " ";
      }
      if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
        expected += "...";
      }
      expected += eol + "    ";
    }
    String encountered = "Encountered \"";
    // Echoing starts at currentToken.next, the first token that failed to match. It stops early at
    // EOF, printing <EOF>. With sequences of lengths 1 and 3, up to 3 input tokens are shown.
    Token tok = currentToken.next;
    for (int i = 0; i < maxSize; i++) {
      if (i != 0) encountered += " ";
      if (tok.kind == 0) {
        encountered += tokenImage[0];
        break;
      }
      encountered += add_escapes(tok.image);
      tok = tok.next; 
    }
    encountered += "\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn + "." + eol;
    // A single expected sequence uses the singular wording; several use "one of".
    if (expectedTokenSequences.length == 1) {
      return encountered + "Was expecting:" + eol + "    " + expected;
    } else {
      return encountered + "Was expecting one of:" + eol + "    " + expected;
    }
  }

  /**
   * The end of line string for this machine.
   */
  protected String eol = System.getProperty("line.separator", "\n");

  /**
   * Used to convert raw characters to their escaped version
   * when these throwables are printed.
   */
  protected String add_escapes(String str) {
      // NUL characters are dropped, and common control characters, quotes and backslash get their
      // escape.
      StringBuffer retval = new StringBuffer();
      char ch;
      for (int i = 0; i < str.length(); i++) {
        switch (str.charAt(i))
        {
           case 0 :
              break;
           case '\b':
              retval.append("\\b");
              break;
           case '\t':
              retval.append("\\t");
              break;
           case '\n':
              retval.append("\\n");
              break;
           case '\f':
              retval.append("\\f");
              break;
           case '\r':
              retval.append("\\r");
              break;
           case '\"':
              retval.append("\\\"");
              break;
           case '\'':
              retval.append("\\\'");
              break;
           case '\\':
              retval.append("\\\\");
              break;
           default:
              if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                 String s = "0000" + Integer.toString(ch, 16);
                 retval.append("\\u" + s.substring(s.length() - 4, s.length()));
              } else {
                 retval.append(ch);
              }
              // Here continue has the same effect as break, since nothing follows the switch in
              // the loop.
              continue;
        }
      }
      return retval.toString();
   }

   /**
    * This is the last token that has been consumed successfully.  If
    * this object has been created due to a parse error, the token
    * followng this token will (therefore) be the first error token.
    */
   public Token currentToken;

   /**
    * Each entry in this array is an array of integers.  Each array
    * of integers represents a sequence of tokens (by their ordinal
    * values) that is expected at this point of the parse.
    */
   public int[][] expectedTokenSequences;

   /**
    * This is a reference to the "tokenImage" array of the generated
    * parser within which the parse error occurred.  This array is
    * defined in the generated ...Constants interface.
    */
   public String[] tokenImage;

   /**
    * This variable determines which constructor was used to create
    * this object and thereby affects the semantics of the
    * "getMessage" method.
    */
   protected boolean specialConstructor;

}
