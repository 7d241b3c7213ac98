/*
 * Registers a server with the ActivationSystem from one of two command-line shapes. handleCommand
 * tries the -desc parser first and falls back to the option-list parser. Whichever parser succeeds
 * is kept in cl, which serves both to build the ServerDesc and later to check -start. Registration
 * comes before the optional startServer call, which uses the alias held in the descriptor.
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
 * Handler for "regserv". It builds a ServerDesc from a properties file (-desc) or from separate
 * options (-alias, -main and the rest), registers it, and optionally starts it. Exit codes are 0
 * on success, 1 when nothing parses or the properties file can't be read, and 2 on an
 * ActivationException.
 */
public class RegisterServer extends CommandHandler
{
	private final ORB _orb;
	private final CommandLine _descCl;
	private final CommandLine _aliasCl;
	
	private static final String _usage =
				"Usage: regserv [options1] -desc <properties filename>\n\n" +
				"   or  regserv [options2] -alias <server alias> -main <server class name>\n\n" +
				"where options1 include:\n"+
				"    -J<runtime flag>       pass argument to the java interpreter\n" +
				"    -start                 start the server after registering\n\n" +				
				"where options2 include:\n"+
				"    -J<runtime flag>       pass argument to the java interpreter\n" +
				"    -args <arg list>       arguments to the server main\n" +
				"    -vmflags <flag list>   arguments to the server Java VM\n"+
				"    -classpath <path list> specify where to find server classes\n" +
				"    -logdir <dir>          specify where to write server logs\n" +
				"    -start                 start the server after registering\n\n" +
				Copyright._copyright+"\n";
		
	public RegisterServer (ORB orb)
		{
		  super ("regserv", "register a server", _usage);
		  _orb = orb;
		  // Both parsers declare start, so -start is accepted with either command form.
		  _descCl = new CommandLine (_name, 
			  			  			(new CommandArg[] {new CommandArg ("desc", true, 1, 1),
						  			                   new CommandArg ("start", false, 0, 0)}),
  				                    _usage, "-", false);
		  
		  CommandArg[] args = 

		 	    {
		 		 new CommandArg ("alias", true, 1, 1),
		 		 new CommandArg ("main", true, 1, 1),
				 new CommandArg ("args", false, 1, 20),
				 new CommandArg ("vmflags", false, 1, 20),
		 		 new CommandArg ("classpath", false, 1, 20),
				 new CommandArg ("logdir", false,1,1),	
				 new CommandArg ("start", false,0,0)		 
			    };
		  
		  // The option-list form is only tried when the -desc form does not parse.
		  _aliasCl = new CommandLine (_name, args, _usage, "-", false);
		}

	public int handleCommand (String[] args) throws Exception
		{
			int exitCode = 0;
			ServerDesc desc = null;
			CommandLine cl = null;
		  
			if (_descCl.parse (args, null))
			{
				cl = _descCl;
				Properties props = new Properties ();
				
				try 
				{ 
				   // The -desc value is used as a file path, resolved against the working
				   // directory when it is relative.
				   File f = new File (cl.getArgAsString ("desc"));
				   // try-with-resources closes the stream even when load throws, and that
				   // exception then reaches the catch below.
				   try (FileInputStream in = new FileInputStream (f)) { props.load (in); }
				} 
				catch (Exception e) 
				{ 
				   // A read error is reported and ends the command, as a command line that does
				   // not parse does; nothing is registered.
				   System.out.println ("\nUnable to read properties file.\n");
				   return 1;
				}
				
				// The descriptor is built from whatever the file held; an empty file still gives a
				// ServerDesc and goes on to registration.
				desc = new ServerDesc (props);
			}
			else if (_aliasCl.parse (args, null))
			{
				cl = _aliasCl;
				// Note the argument order: the main class comes first and the alias second.
				desc = new ServerDesc (cl.getArgAsString ("main"),
									   cl.getArgAsString ("alias"),
										cl.getArg ("classpath"),
										cl.getArg ("args"),
										cl.getArg ("vmflags"),
										cl.getArgAsString ("logdir"));
					
			}
			else exitCode = 1;
			
			// desc stays null only when neither parser matched, so this branch repeats the exit
			// code of 1 already set above.
			if (desc==null)
			  exitCode = 1;
			else
			{
			  try
			  	{
				  ActivationSystem actSys = Util.getActivationSystem (_orb);
				  actSys.registerServer (desc);			  
				  Formatter formatter = new Formatter (System.out);
				  formatter.startBlock ();
				  formatter.println ();
				  // cl is non-null here because every branch that sets desc also sets cl.
				  if (cl.getArg("start")!=null)
				  {
				    // If startServer throws after registerServer has succeeded, the server stays
				    // registered and the command returns 2 without printing a success line.
				    actSys.startServer (desc.getAlias());
				    formatter.println ("Server registered and started successfully.");
				  }
				  else
				    formatter.println ("Server registered successfully.");
				  formatter.println ();
				  formatter.endBlock ();
				  formatter.flush ();
			  	}
			  catch (ActivationException e)
			  	{
				  // Exceptions other than ActivationException, such as a failure while resolving
				  // the ActivationSystem, are not caught here and leave handleCommand.
				  exitCode = 2;
				  System.err.println (e.getMessage ());
			  	}
			}		  
		  return exitCode;
		}
}
