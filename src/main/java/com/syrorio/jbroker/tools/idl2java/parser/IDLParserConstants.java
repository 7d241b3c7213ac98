/*
 * Defines the IDL lexer's token kind numbers, its lexical state numbers, and tokenImage, a table
 * indexed by token kind that gives each kind a printable form. ParseException.getMessage looks up
 * tokenImage[kind] for every expected kind, so array positions must stay aligned with these
 * numbers: ABSTRACT = 20 matches the "abstract" entry at index 20. Kinds 1–8 and 12–19 have images
 * but no named constant here.
 */
package com.syrorio.jbroker.tools.idl2java.parser;

public interface IDLParserConstants {

  /**
   * ParseException treats kind 0 as end of input: it stops listing encountered tokens there and
   * adds no "..." after an expected sequence ending in 0.
   */
  int EOF = 0;
  int SINGLE_LINE_COMMENT = 9;
  int FORMAL_COMMENT = 10;
  int MULTI_LINE_COMMENT = 11;
  int ABSTRACT = 20;
  int ANY = 21;
  int ATTRIBUTE = 22;
  int BOOLEAN = 23;
  int CASE = 24;
  int CHAR = 25;
  int CONST = 26;
  int CONTEXT = 27;
  int CUSTOM = 28;
  /**
   * Prefixed with an underscore because DEFAULT is already taken by lexical state 0 below.
   */
  int _DEFAULT = 29;
  int DOUBLE = 30;
  int ENUM = 31;
  int EXCEPTION = 32;
  int FACTORY = 33;
  int FALSE = 34;
  int FIXED = 35;
  int FLOAT = 36;
  int IN = 37;
  int INOUT = 38;
  int INTERFACE = 39;
  int LONG = 40;
  int MODULE = 41;
  int NATIVE = 42;
  int OBJECT = 43;
  int OCTET = 44;
  int ONEWAY = 45;
  int OUT = 46;
  int PRIVATE = 47;
  int PUBLIC = 48;
  int RAISES = 49;
  int READONLY = 50;
  int SEQUENCE = 51;
  int SHORT = 52;
  /**
   * The keyword "string" is _STRING, kept apart from STRING (101), the literal token.
   */
  int _STRING = 53;
  int STRUCT = 54;
  int SUPPORTS = 55;
  int SWITCH = 56;
  int TRUE = 57;
  int TRUNCATABLE = 58;
  int TYPEDEF = 59;
  int UNION = 60;
  int UNSIGNED = 61;
  int VALUEBASE = 62;
  int VALUETYPE = 63;
  int VOID = 64;
  int WCHAR = 65;
  int WSTRING = 66;
  int BIT_AND = 67;
  int BIT_OR = 68;
  int BIT_NOT = 69;
  int BIT_XOR = 70;
  int BIT_LSHIFT = 71;
  int BIT_RSHIFT = 72;
  int ASSIGN = 73;
  int PLUS = 74;
  int MINUS = 75;
  int MULTIPLY = 76;
  int DIVIDE = 77;
  int MODULO = 78;
  int LPAREN = 79;
  int RPAREN = 80;
  int LBRACE = 81;
  int RBRACE = 82;
  int LBRACKET = 83;
  int RBRACKET = 84;
  int SEMICOLON = 85;
  int COMMA = 86;
  int DOT = 87;
  int HASH = 88;
  int LANGLE = 89;
  int RANGLE = 90;
  int COLON = 91;
  /**
   * Numbering jumps from 91 to 94. The kinds 92 and 93 appear in tokenImage as "local" and "::"
   * but have no named constant.
   */
  int IDENTIFIER = 94;
  int OCTALINT = 95;
  int DECIMALINT = 96;
  int HEXADECIMALINT = 97;
  int FLOATONE = 98;
  int FLOATTWO = 99;
  int CHARACTER = 100;
  int STRING = 101;
  int FIXED1 = 102;
  int FIXED2 = 103;

  /**
   * Lexical states are numbered separately from token kinds, so DEFAULT = 0 shares its value with
   * EOF without any relation between them.
   */
  int DEFAULT = 0;
  int IN_SINGLE_LINE_COMMENT = 1;
  int IN_FORMAL_COMMENT = 2;
  int IN_MULTI_LINE_COMMENT = 3;
  int LINE_NUMBER = 4;
  int FILE_NAME = 5;
  int AFTER_LINE_DIRECTIVE = 6;
  int IN_PRAGMA = 7;

  /**
   * Keyword and punctuation entries hold the quoted literal text. Entries for pattern tokens hold
   * the name in angle brackets, and unnamed kinds show as "<token of kind n>".
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "\"//\"",
    "<token of kind 7>",
    "\"/*\"",
    "<SINGLE_LINE_COMMENT>",
    "\"*/\"",
    "\"*/\"",
    "<token of kind 12>",
    "<token of kind 13>",
    "<token of kind 14>",
    "<token of kind 15>",
    "<token of kind 16>",
    "<token of kind 17>",
    "<token of kind 18>",
    "<token of kind 19>",
    "\"abstract\"",
    "\"any\"",
    "\"attribute\"",
    "\"boolean\"",
    "\"case\"",
    "\"char\"",
    "\"const\"",
    "\"context\"",
    "\"custom\"",
    "\"default\"",
    "\"double\"",
    "\"enum\"",
    "\"exception\"",
    "\"factory\"",
    "\"FALSE\"",
    "\"fixed\"",
    "\"float\"",
    "\"in\"",
    "\"inout\"",
    "\"interface\"",
    "\"long\"",
    "\"module\"",
    "\"native\"",
    "\"Object\"",
    "\"octet\"",
    "\"oneway\"",
    "\"out\"",
    "\"private\"",
    "\"public\"",
    "\"raises\"",
    "\"readonly\"",
    "\"sequence\"",
    "\"short\"",
    "\"string\"",
    "\"struct\"",
    "\"supports\"",
    "\"switch\"",
    "\"TRUE\"",
    "\"truncatable\"",
    "\"typedef\"",
    "\"union\"",
    "\"unsigned\"",
    "\"ValueBase\"",
    "\"valuetype\"",
    "\"void\"",
    "\"wchar\"",
    "\"wstring\"",
    "\"&\"",
    "\"|\"",
    "\"~\"",
    "\"^\"",
    "\"<<\"",
    "\">>\"",
    "\"=\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"/\"",
    "\"%\"",
    "\"(\"",
    "\")\"",
    "\"{\"",
    "\"}\"",
    "\"[\"",
    "\"]\"",
    "\";\"",
    "\",\"",
    "\".\"",
    "\"#\"",
    "\"<\"",
    "\">\"",
    "\":\"",
    "\"local\"",
    "\"::\"",
    "<IDENTIFIER>",
    "<OCTALINT>",
    "<DECIMALINT>",
    "<HEXADECIMALINT>",
    "<FLOATONE>",
    "<FLOATTWO>",
    "<CHARACTER>",
    "<STRING>",
    "<FIXED1>",
    "<FIXED2>",
  };

}
