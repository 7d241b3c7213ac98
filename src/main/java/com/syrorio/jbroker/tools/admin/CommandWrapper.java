package com.syrorio.jbroker.tools.admin;

import com.syrorio.jbroker.orb.ORB;
import com.syrorio.jbroker.util.CommandHandler;

import java.util.Properties;

import org.omg.CORBA.COMM_FAILURE;

public class CommandWrapper {

  ORB _orb;
  CommandHandler _handler;
  Properties _sysProperties;

  final static String HANDLER_PROP = "CommandHandler";



  public static void main( String[] args ) {
    CommandWrapper wrapper = new CommandWrapper();
    try {
      wrapper.start( args );
    }
    catch ( COMM_FAILURE cf ) {
      System.err.println( "\nCOMM_FAILURE: " + cf.getMessage() + "\n" );
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }
    catch ( ExceptionInInitializerError eiie ) {
      eiie.getException().printStackTrace();
    }
    System.exit( 1 );
  }


  void start( String[] args ) throws Exception {
    // get the system properties
    _sysProperties = System.getProperties();
    // client only application
    _sysProperties.put( "ORBClientOnly", "true" );
    _sysProperties.put( "org.omg.CORBA.ORBClass", "com.syrorio.jbroker.ORBLite" );
    _sysProperties.put( "org.omg.CORBA.ORBSingletonClass",
        "com.syrorio.jbroker.orb.SingletonORB" );

    // initialise the ORB
    _orb = (ORB) org.omg.CORBA.ORB.init( args, _sysProperties );

    // login if necessary
    if ( Util.loginRequested( args ) ) {
      Util.doLogin( _orb );
      args = Util.removeLoginParm( args );
    }

    // get the name of the class to use for handling the command
    String handlerName = _sysProperties.getProperty( HANDLER_PROP );
    // create the handler
    _handler = (CommandHandler) Class.forName( handlerName )
      .getConstructor( new Class[] { ORB.class } )
      .newInstance( new Object  [] { _orb } );

    // pass the arguments to the handler; usage errors print the usage and exit with 1
    switch ( _handler.handleCommand( args ) ) {
      case 0:
        System.exit( 0 );
      case 1:
        System.out.println( _handler.getUsage() );
      case 2:
        System.exit( 1 );
    }
  }
}
