/*
 * Command handler that replaces the descriptor of a registered server in the activation system.
 * handleCommand tries the -desc form first, building a whole ServerDesc from a properties file,
 * and otherwise the -alias form, fetching the current descriptor and overwriting only the fields
 * given as options. Either way the descriptor is then sent back with setServerDesc. It returns 0
 * on success, 1 when the arguments fit neither form or the file cannot be read, and 2 when the
 * activation system raises ActivationException; CommandWrapper prints the usage for 1 and exits
 * with status 1 for both 1 and 2.
 */
package com.syrorio.jbroker.tools.admin;

import com.syrorio.jbroker.api.activation.ActivationException;
import com.syrorio.jbroker.api.activation.ActivationSystem;
import com.syrorio.jbroker.api.activation.ServerDesc;
import com.syrorio.jbroker.orb.ORB;
import com.syrorio.jbroker.util.CommandArg;
import com.syrorio.jbroker.util.CommandHandler;
import com.syrorio.jbroker.util.CommandLine;
import com.syrorio.jbroker.util.Copyright;
import com.syrorio.jbroker.util.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 *  Used to modify the descriptor of a registered server.
 *
 */
public class ChangeServer extends CommandHandler {
  private final ORB _orb;
  private final CommandLine _descLine, _aliasLine;

  private static final String _usage =
      "Usage: chngserv [options1] -desc <properties filename>\n\n" +
      "   or  chngserv [options2] -alias <server alias>\n\n" +
      "where options1 include:\n" +
      "    -J<runtime flag>       pass argument to the java interpreter\n\n" +
      "where options2 include:\n" +
      "    -J<runtime flag>       pass argument to the java interpreter\n" +
      "    -main <class name>     name of a class with the main method\n" +
      "    -args <arg list>       arguments to the server main\n" +
      "    -vmflags <flag list>   arguments to the server Java VM\n" +
      "    -classpath <path list> specify where to find server classes\n" +
      "    -logdir <dir>          specify where to write server logs\n\n"
       + Copyright._copyright + "\n";

  public ChangeServer( ORB orb ) {
    super( "chngserv", "change the descriptor of a server", _usage );

    _orb = orb;

    // The -desc form, tried first in handleCommand.
    _descLine = new CommandLine( _name,
      new CommandArg[] {
        new CommandArg( "desc", true, 1, 1 )
      },
      _usage,
      "-", false );

    // The -alias form; each option other than alias is applied only when present and otherwise
    // leaves that descriptor field unchanged.
    _aliasLine = new CommandLine( _name,
      new CommandArg[] {
        new CommandArg( "alias", true, 1, 1 ),
        new CommandArg( "main", false, 1, 1 ),
        new CommandArg( "args", false, 1, 20 ),
        new CommandArg( "vmflags", false, 1, 20 ),
        new CommandArg( "classpath", false, 1, 20 ),
        new CommandArg( "logdir", false, 1, 1 )
      },
      _usage,
      "-", false );
  }

  public int handleCommand( String[] args ) throws Exception {
    ServerDesc desc = null;
    // Kept across both branches so the alias form's lookup is reused below instead of contacting
    // the activation system a second time.
    ActivationSystem as = null;
    if ( _descLine.parse( args, null ) ) {
      Properties props = new Properties();
      try {
        File propFile = new File( _descLine.getArgAsString( "desc" ) );
        try ( FileInputStream in = new FileInputStream( propFile ) ) { props.load( in ); }
      }
      catch ( Exception e ) {
        System.out.println( "\nUnable to read properties file.\n" );
        return 1;
      }
      desc = new ServerDesc( props );
    }
    else if ( _aliasLine.parse( args, null ) ) {
      try {
        as = Util.getActivationSystem( _orb );
        String alias = _aliasLine.getArgAsString( "alias" );
        desc = as.getServerDesc( alias );
      }
      catch (ActivationException e) {
        System.err.println( e.getMessage() );
        return 2;
      }
      // Each option given replaces one field; absent ones keep the values read from the activation
      // system.
      if ( _aliasLine.getArg( "main" ) != null )
        desc.setClassName( _aliasLine.getArgAsString( "main" ) );
      if ( _aliasLine.getArg( "args" ) != null )
        desc.setArgs( _aliasLine.getArg( "args" ) );
      if ( _aliasLine.getArg( "vmflags" ) != null )
        desc.setVmFlags( _aliasLine.getArg( "vmflags" ) );
      if ( _aliasLine.getArg( "classpath" ) != null )
        desc.setClassPath( _aliasLine.getArg( "classpath" ) );
      if ( _aliasLine.getArg( "logdir" ) != null )
        desc.setLogDir( _aliasLine.getArgAsString( "logdir" ) );
    }
    if ( desc != null ) {
      try {
        // Only the -desc form arrives here with as still null, since it has not contacted the
        // activation system yet.
        if ( as == null )
          as = Util.getActivationSystem( _orb );
        as.setServerDesc( desc );

        Formatter t = new Formatter( System.out );
        t.startBlock();
        t.println();
        t.println( "Server definition changed successfully." );
        t.println();
        t.endBlock();
        t.flush();
        return 0;
      }
      catch (ActivationException e) {
        System.err.println( e.getMessage() );
        return 2;
      }
    }
    else
      return 1;
  }
}
