/*
 * Command handler that prints the bindings of one CosNaming context, found by a path from the root
 * context. The path comes from a -context option or, when that parse fails, from the last trailing
 * argument, with no argument meaning the root. handleCommand resolves and narrows the path, asks
 * the context for up to max bindings, and prints a table of id, kind, whether the binding is a
 * context and optionally its IOR. It returns 0 after printing, 1 when neither argument form
 * parses, and 2 for each printed error, an empty context included.
 */
package com.syrorio.jbroker.tools.admin;

import com.syrorio.jbroker.naming.NamingUtil;
import com.syrorio.jbroker.orb.ORB;
import com.syrorio.jbroker.util.CommandArg;
import com.syrorio.jbroker.util.CommandHandler;
import com.syrorio.jbroker.util.CommandLine;
import com.syrorio.jbroker.util.Copyright;
import com.syrorio.jbroker.util.Formatter;
import com.syrorio.jbroker.util.StringUtil;

import java.io.PrintWriter;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
 * Used to display the bindings set up within the specified
 * naming context.
 *
 *
 */

public class ListNamingContext extends CommandHandler {
  private final ORB _orb;
  private final CommandLine _contextLine;
  private final CommandLine _trailingLine;
  /**
   * Points at whichever parser matched, so the -listIORs and -max lookups read from the same
   * parse.
   */
  private CommandLine _cl;

  private static final String _usage =
      "Usage: listnc [options] [-context] <path-from-root-context>\n\n" +
      "where options include:\n" +
      "    -J<runtime flag>    pass argument to the java interpreter\n" +
      "    -listIORs           list the IORs of the Objects\n" +
      "    -max <integer>      specify the maximum Bindings to display\n\n"
       + Copyright._copyright + "\n";

  public ListNamingContext( ORB orb ) {
    super( "listnc", "list a COS Naming Context", _usage );

    _orb = orb;

    _contextLine = new CommandLine( _name,
      new CommandArg[] {
        new CommandArg( "context", true, 1, 1 ),
        new CommandArg( "listIORs", false, 0, 0 ),
        new CommandArg( "max", false, 1, 1 ),
      },
      _usage, "-", false );

    _trailingLine = new CommandLine( _name,
      new CommandArg[] {
        new CommandArg( "context", false, 1, 1 ),
        new CommandArg( "listIORs", false, 0, 0 ),
        new CommandArg( "max", false, 1, 1 ),
      },
      _usage, "-", true );
  }

  public int handleCommand( String[] args ) throws Exception {
    String contextPath = null;
    if ( _contextLine.parse( args, null ) ) {
      contextPath = _contextLine.getArgAsString( "context" );
      _cl = _contextLine;
    }
    else if ( _trailingLine.parse( args, null ) ) {
      String[] tails = _trailingLine.getTralingArguments();
      // Example: "listnc a/b" takes "a/b"; with several trailing arguments only the last counts,
      // and with none the empty path selects the root context.
      contextPath = tails.length == 0 ? "" : tails[ tails.length - 1 ];
      _cl = _trailingLine;
    }
    else
      return 1;
    boolean list_iors = _cl.getArg( "listIORs" ) != null;
    // Without -max at most 1000 bindings are requested; a non-numeric value throws
    // NumberFormatException here, before the try below, out of handleCommand.
    int maxBindings = _cl.getArgAsString( "max" ) == null ?
      1000 : Integer.parseInt( _cl.getArgAsString( "max" ) );

    // Strips every leading slash, so "//apps/db" becomes "apps/db" and "/" alone becomes empty,
    // listing the root.
    while ( contextPath.length() > 0 && contextPath.charAt( 0 ) == '/' )
      contextPath = contextPath.substring( 1 );

    try {
      Formatter t = new Formatter( System.out );

      NamingContext rootContext =
        Util.getRootNamingContext( _orb );
      NameComponent[] np = NamingUtil.parseNameString( contextPath );
      NamingContext context = null;

      if ( np.length == 0 ) {
        context = rootContext;
      }
      else {
        try {
          org.omg.CORBA.Object nc = rootContext.resolve( np );
          context = NamingContextHelper.narrow( nc );
        }
        catch ( BAD_PARAM bp ) {
          return error( "not a NamingContext", t );
        }
        catch ( Exception e ) {
          e.printStackTrace();
          return error( "resolve failed", t );
        }
      }

      BindingListHolder bindingList = new BindingListHolder();
      BindingIteratorHolder bindingIterator = new BindingIteratorHolder();

      try {
        // Bindings beyond maxBindings go to the iterator holder; only those returned in
        // bindingList are printed below.
        context.list( maxBindings, bindingList, bindingIterator );
      }
      catch ( COMM_FAILURE cf ) {
        return error( "server with context not reachable", t );
      }
      catch ( Exception e ) {
        return error( "list failed", t );
      }

      // Widths are computed before the empty check; with no bindings they stay at their floors and
      // go unused.
      int id_size = maxIdLength( bindingList.value );
      int kind_size = maxKindLength( bindingList.value );

      if ( bindingList.value.length <= 0 )
        return error( "no bindings found", t );

      t.startBlock();
      t.println();
      printHeader( list_iors, id_size, kind_size, t );
      for( int i = 0; i < bindingList.value.length; i++ ) {
        // Only the first name component of each binding is printed, as the id and kind relative to
        // this context.
        StringUtil.print( bindingList.value[i].binding_name[0].id, id_size, t );
        t.print( "\t" );
        StringUtil.print( bindingList.value[i].binding_name[0].kind, kind_size, t );
        // Prints true or false in the Context column.
        t.print( "\t" + ( bindingList.value[i].binding_type == BindingType.ncontext ) );
        if ( list_iors ) {
          String ior = "resolve failed";
          try {
            // Resolves relative to the listed context; any failure leaves "resolve failed" in the
            // IOR column.
            ior = _orb.object_to_string( context.resolve( bindingList.value[i].binding_name ) );
          } catch ( Exception e ) {}
          // With IORs on, this line ends the row and the println below adds a blank line after
          // each binding.
          t.println( "\t" + ior );
        }
        t.println();
      }
      t.println();
      t.endBlock();
      t.flush();
      return 0;
    }
    catch ( Exception e ) {
      e.printStackTrace();
      System.err.println( e.getMessage() );
      return 2;
    }
  }

  int maxIdLength( Binding[] ary ) {
    // The floor of 3 keeps the column wider than the two-character "Id" header; ids "a" and
    // "printer" give width 7.
    int m = 3;
    for (int i = 0; i < ary.length; i++)
      m = Math.max( ary[i].binding_name[0].id.length(), m );
    return( m );
  }

  int maxKindLength( Binding[] ary ) {
    // Same scheme for kind, with a floor of 5, above the four-character "Kind" header.
    int m = 5;
    for (int i = 0; i < ary.length; i++)
      m = Math.max( ary[i].binding_name[0]. kind.length(), m );
    return( m );
  }

  /**
   * Returns 2 so callers can return its result directly as the failure code.
   */
  int error( String message, Formatter formatter ) {
    formatter.startBlock();
    formatter.println();
    formatter.println( message );
    formatter.println();
    formatter.endBlock();
    formatter.flush();
    return 2;
  }

  void printHeader( boolean iors, int id_size, int kind_size, PrintWriter t ) {
    StringUtil.print( "Id", id_size, t );
    t.print( "\t" );
    StringUtil.print( "Kind", kind_size, t );
    t.print( "\tContext" );
    if ( iors )
      t.print( "\tIOR" );
    t.println();

    // Underlines use the same widths as the headers so the dashes line up with their columns.
    StringUtil.print( "--", id_size, t );
    t.print( "\t" );
    StringUtil.print( "----", kind_size, t );
    t.print( "\t-------" );
    if ( iors )
      t.print( "\t---" );
    t.println();
  }
}
