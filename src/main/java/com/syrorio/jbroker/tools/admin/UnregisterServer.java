/*
 * Runs the unregserv command: it parses a single -alias value, resolves the ActivationSystem from
 * the ORB and asks it to remove that server's registration. The success line or the
 * ActivationException message is written to System.out inside a Formatter block. The exit code is
 * 0 on success, 2 when unregistering throws an ActivationException, and 1, with no output, when
 * parsing fails.
 */
package com.syrorio.jbroker.tools.admin;

import com.syrorio.jbroker.api.activation.ActivationException;
import com.syrorio.jbroker.api.activation.ActivationSystem;
import com.syrorio.jbroker.orb.ORB;
import com.syrorio.jbroker.util.CommandArg;
import com.syrorio.jbroker.util.CommandHandler;
import com.syrorio.jbroker.util.CommandLine;
import com.syrorio.jbroker.util.Copyright;
import com.syrorio.jbroker.util.Formatter;

public class UnregisterServer extends CommandHandler
{
	private final ORB _orb;
	private final CommandLine _aliasCl;
	
	private static final String _usage = 
			"Usage: unregserv [options] -alias <server alias>\n\n"+
			"where options include:\n"+
			"    -J<runtime flag>  pass argument to the java interpreter\n\n"+
			Copyright._copyright+"\n";
	
	public UnregisterServer (ORB orb)
		{
	      super ("unregserv", "unregister a server", _usage);
		  _orb = orb;
		  _aliasCl = new CommandLine (_name, 
									 (new CommandArg[] {new CommandArg ("alias", true, 1, 1)}),
									 _usage, "-", false); 
		}
	
	public int handleCommand (String[] args) throws Exception
		{
		  int exitCode = 0;
		  String statusMsg = null;
		  
		  if (_aliasCl.parse (args, null))
		  	{
			  String alias = _aliasCl.getArgAsString ("alias");
			  ActivationSystem as = null;
			  
			  try
			  	{
				  as = Util.getActivationSystem (_orb);
				  // Only ActivationException is turned into exit code 2; other exceptions, such as
				  // those from resolving the ActivationSystem, propagate out of handleCommand.
				  as.unregisterServer (alias);
				  statusMsg = "Server unregistered successfully.";
			  	}
			  catch (ActivationException e)
			  	{
				  exitCode = 2;
				  statusMsg = e.getMessage ();
			  	}
		  	}
		  else
		  	{
			  exitCode = 1;  
		  	}
			
		  // Printing is skipped only for code 1, because statusMsg is set on both the other paths.
		  if (exitCode != 1)
		    {
			  Formatter formatter = new Formatter (System.out);
			  formatter.startBlock ();
			  formatter.println ();
			  formatter.println (statusMsg);
			  formatter.println ();
			  formatter.endBlock ();
			  formatter.flush ();
		    }
		  
		  return exitCode;
		}
}
