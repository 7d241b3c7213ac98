/*
 * Interactive console editor for a properties file that backs a basic security realm. run loads
 * the file if it exists, fixes the realm.name and realm.class entries, then loops reading command
 * lines from standard input and dispatching them through executeCommand. Each user is a key
 * "user.<name>" whose value is the hex form of a hash over realm name, user name and passphrase,
 * so add and verify both go through getHash. Commands change only the in-memory Properties; the
 * file is rewritten by save, or by quit while _modified is set. The process ends only through
 * System.exit, from quit, end of input or an error.
 */
package com.syrorio.jbroker.tools.admin;

import com.syrorio.jbroker.util.Copyright;
import com.syrorio.jbroker.util.Formatter;
import com.syrorio.jbroker.util.MD5Hash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * BasicRealmTool is a simple command line utility for constructing a
 * basic realm file for the com.syrorio.jbroker.security.realms.BasicRealm class.
 *
 */

public class BasicRealmTool {
  /**
   * Shared by the command loop, the passphrase prompt and the save confirmation, so all three
   * consume one standard-input stream in order.
   */
  BufferedReader _reader;
  /**
   * Set by add and delete, cleared by save; quit offers to save only while it is true.
   */
  boolean _modified;

  String _realm;
  File _file;
  Properties _props;
  MD5Hash _md5;

  private static String _fileSeparator =
            System.getProperties().getProperty("file.separator");
  private static final String _realmClassKey = "realm.class";
  private static final String _realmNameKey = "realm.name";
  private static final String _realmClass =
            "com.syrorio.jbroker.security.realms.BasicRealm";

  private void run(String[] args) throws Exception {

    // printUsage exits the process, so args[1] below is reached only with exactly two arguments,
    // the first being -realm.
    if (args.length != 2 || !args[0].equals("-realm")) {
      printUsage();
    }

    // check if file exists
    _file = new File(args[1]);
    _props = new Properties();
    if (_file.exists()) {
      try (FileInputStream in = new FileInputStream(_file)) {
        _props.load(in);
      }
    }

    // take the realm name from the file, else from the file name
    _realm = _props.getProperty(_realmNameKey);
    // Example: with "/" as separator, "conf/sales.realm" gives realm name "sales.realm". A name
    // already stored in the file wins, which keeps existing entries valid, since the realm name is
    // hashed into each one.
    if (_realm == null) {
      _realm = args[1].substring(args[1].lastIndexOf(_fileSeparator) + 1);
    }

    // add realm information
    _props.put(_realmNameKey, _realm);
    String property = _props.getProperty(_realmClassKey);
    // A file made for another realm class is refused and the process exits; a missing entry is
    // simply filled in below.
    if (property != null && !property.equals(_realmClass)) {
      error(args[1] + " is not a simple-realm properties file.");
    }
    _props.put(_realmClassKey, _realmClass);

    // create the message digest
    _md5 = new MD5Hash();

    // setup streams for IO
    _reader = new BufferedReader(new InputStreamReader(System.in));

    // engage read-eval-print loop
    System.out.println("\nBasic Realm Administration Tool\n");
    while (true) {
      System.out.print("realmtool > ");
      // A null line at end of input makes getCommand exit with status 0 without saving.
      executeCommand(getCommand(_reader.readLine()));
    }
  }

  private void printUsage() {
    String usage =
      "Usage: realmtool [options] -realm <properties file>\n\n" +
      "where options include:\n" +
      "    -J<runtime flag>  pass argument to the java interpreter\n\n"
       + Copyright._copyright + "\n";

    error(usage);
  }

  private void error(String message) {
    System.out.println(message);
    System.exit(1);
  }

  private void executeCommand(String[] command) throws Exception {
    // Tokens are split on whitespace, so an empty or blank line gives a zero-length array and
    // shows help; add, delete and verify need exactly one user argument.
    if (command.length == 0) {
      printHelp();
    } else if (command[0].equals("list")) {
      listRealm();
    } else if (command[0].equals("add")) {
      if (command.length != 2) {
        printHelp();
      } else {
        addUser(command[1]);
        // Adding an existing user replaces the stored hash, and deleting an unknown user changes
        // nothing, yet both still mark the realm modified.
        _modified = true;
      }
    } else if (command[0].equals("delete")) {
      if (command.length != 2) {
        printHelp();
      } else {
        deleteUser(command[1]);
        _modified = true;
      }
    } else if (command[0].equals("verify")) {
      if (command.length != 2) {
        printHelp();
      } else {
        verifyPassword(command[1]);
      }
    } else if (command[0].equals("save")) {
      // Saves without asking and resets the flag, so a following quit exits without prompting.
      saveRealm(false);
      _modified = false;
    } else if (command[0].equals("quit")) {
      if (_modified) {
        saveRealm(true);
      }
      System.out.println();
      System.exit(0);
    } else {
      printHelp();
    }
  }

  private void deleteUser(String userName) {
    _props.remove("user." + userName);
  }

  private void verifyPassword(String userName) throws Exception {
    Formatter t = new Formatter(System.out);
    t.startBlock();

    String hash = _props.getProperty("user." + userName);
    // An unknown user is reported before any prompt, so the passphrase is asked only for an
    // existing entry.
    if (hash == null) {
      t.println("user \"" + userName + "\" does not exist");
    } else if (hash.equals(getHash(userName))) {
      t.println("password is correct!");
    } else {
      t.println("password is incorrect!");
    }

    t.startBlock();
    t.println();

    t.flush();
  }

  private boolean userExists(String userName) {
    return _props.getProperty("user." + userName) != null;
  }

  private void addUser(String userName) throws Exception {
    _props.put("user." + userName, getHash(userName));
  }

  private String getHash(String userName) throws Exception {
    String passphrase = null;

    Formatter t = new Formatter(System.out);
    t.startBlock();

    t.println();
    while (passphrase == null) {
      t.print("enter passphrase: ");
      t.flush();
      passphrase = _reader.readLine();
      // End of input while waiting for a passphrase exits with status 0, leaving unsaved changes
      // unwritten.
      if (passphrase == null) System.exit(0);
    }

    t.startBlock();
    t.println();
    t.flush();

    return hexString(_md5.computeHash(new String[] {_realm, userName, passphrase}));
  }

  private String hexString(byte[] buffer) {
    StringBuffer result = new StringBuffer();
    int n;
    for (int i = 0; i < buffer.length; i++) {
      // Masking turns the signed byte into 0..255, e.g. -5 becomes 251 and prints "fb"; values
      // below 16 get a leading zero, so 10 prints "0a" and each byte takes two hex digits.
      n = buffer[i] & 0xFF;
      if (n < 0x10)
        result.append("0");
      result.append(Integer.toHexString(n));
    }
    return result.toString();
  }

  private void listRealm() {
    Formatter t = new Formatter(System.out);
    t.startBlock();

    t.println();
    String property;
    Enumeration properties = _props.keys();
    while (properties.hasMoreElements()) {
      property = (String) properties.nextElement();
      // Skips realm.name and realm.class, then drops everything through the first dot, so
      // "user.alice" lists as "alice"; order follows the Properties hash table, not insertion.
      if (property.startsWith("realm")) continue;

      t.println(property.substring(property.indexOf('.') + 1));
    }
    t.println();

    t.endBlock();
    t.flush();
  }

  private void saveRealm(boolean prompt) throws Exception {
    boolean saveIt = true;

    if (prompt) {
      Formatter t = new Formatter(System.out);
      t.println();
      String response = null;
      while (true) {
        t.startBlock();
        t.print("save realm (yes/no)? ");
        t.endBlock();
        t.flush();

        response = _reader.readLine();
        // Answers other than yes, y, no or n, after trimming and lower-casing, repeat the
        // question.
        if (response == null) break;  // input ended: save
        response = response.trim().toLowerCase();
        if (response.equals("yes") || response.equals("y")) {
          saveIt = true;
          break;
        } else if (response.equals("no") || response.equals("n")) {
          saveIt = false;
          break;
        }
      }
    }

    if (saveIt) {
      try (FileOutputStream out = new FileOutputStream(_file)) {
        // Writes every current entry, including the realm keys set in run, over the whole file;
        // the null argument adds no comment line.
        _props.store(out, null);
      }
    }
  }

  private void printHelp() {
    Formatter t = new Formatter(System.out);

    t.println();
    t.println("Available Commands:");
    t.startBlock();
    t.println();
    t.println("list");
    t.println("add <user>");
    t.println("delete <user>");
    t.println("verify <user>");
    t.println("save");
    t.println("quit");
    t.println();
    t.endBlock();
    t.flush();
  }

  private String[] getCommand(String line) throws Exception {
    // End of input exits with status 0, skipping the save prompt that quit gives.
    if (line == null) System.exit(0);
    StringTokenizer st = new StringTokenizer(line);
    String[] ary = new String[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens()) {
      ary[i++] = st.nextToken();
    }
    return ary;
  }

  public static void main(String[] args) {
    try {
      new BasicRealmTool().run(args);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
