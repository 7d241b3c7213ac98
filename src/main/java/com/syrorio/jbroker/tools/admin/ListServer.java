/*
 * Implements the listserv admin command. It tries three single-option command lines in turn
 * (-registered, -active, -alias), and the first that parses decides what is fetched from the
 * ActivationSystem resolved through the ORB. Name lists go to printServers, which lines the names
 * up and appends each server's class name. An alias goes to printServerDesc, which prints the
 * whole descriptor. Output goes through a Formatter block on System.out, and an
 * ActivationException message goes to System.err.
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
import com.syrorio.jbroker.util.StringUtil;

public class ListServer extends CommandHandler
{
	private final ORB _orb;
	private final CommandLine _registeredCl;
	private final CommandLine _activeCl;
	private final CommandLine _aliasCl;
	
	private static final String _usage = "Usage: listserv <option>\n\n"+
				"where options include:\n"+
				"    -J<runtime flag>  pass argument to the java interpreter\n"+
				"    -registered       display servers that are registered\n"+
				"    -active           display servers that are currently running\n"+
				"    -alias <name>     display deployment descriptor for server\n\n"+
				Copyright._copyright+"\n";
	
	public ListServer (ORB orb)
		{
		  super ("listserv", "list active or registered servers", _usage);
		  _orb = orb;
		  // Each option gets its own CommandLine holding just that one CommandArg, and
		  // handleCommand tries them in the order registered, active, alias.
		  _registeredCl = new CommandLine (_name, 
			  							  (new CommandArg[] {new CommandArg ("registered", true, 0, 0)}),
			  							  _usage, "-", false);
		  _activeCl = new CommandLine (_name, 
	  							  	  (new CommandArg[] {new CommandArg ("active", true, 0, 0)}),
	  							  	  _usage, "-", false);
		  _aliasCl = new CommandLine (_name, 
				  					 (new CommandArg[] {new CommandArg ("alias", true, 1, 1)}),
				  					 _usage, "-", false);
		}
	
	public int handleCommand (String[] args) throws Exception
		{
		  int exitCode = 0;
		  Formatter formatter = new Formatter (System.out);
		  
		  try
		  	{
			  if (_registeredCl.parse (args, null))
			  	{
				  // The ActivationSystem is resolved only after a parse succeeds, so a command
				  // line that parses under none of the three never reaches the ORB.
				  ActivationSystem as = Util.getActivationSystem (_orb); 
				  String[] registered = as.getRegisteredServers ();
				  printServers (registered, as, formatter, "registered");
			  	}
			  else if (_activeCl.parse (args, null))
			  	{
				  ActivationSystem as = Util.getActivationSystem (_orb); 
				  String[] active = as.getActiveServers ();
				  printServers (active, as, formatter, "active");
			  	}
			  else if (_aliasCl.parse (args, null))
			  	{
					String alias = _aliasCl.getArgAsString ("alias");
					ActivationSystem as = Util.getActivationSystem (_orb);
					ServerDesc desc = as.getServerDesc (alias);
					printServerDesc (desc, formatter);
			  	}
			  else
			  	{
				  // No parser accepted args, so nothing is printed here and 1 is returned.
				  exitCode = 1;
			  	}  
		  	}
		  catch (ActivationException e)
		  	{
			  // Only ActivationException is caught; any other exception, including one thrown by
			  // Util.getActivationSystem, leaves through the throws clause.
			  exitCode = 2;
			  System.err.println (e.getMessage ());
		  	}
		  
		  return exitCode;
		}
	
	/**
	 * The layout is left to desc.print; this method only frames it with blank lines inside a
	 * Formatter block and flushes it before returning.
	 */
	void printServerDesc (ServerDesc desc, Formatter formatter)
	{
		formatter.startBlock ();
		formatter.println ();
		desc.print (formatter);
		formatter.println ();
		formatter.endBlock ();
		formatter.flush ();
	}
	
	/**
	 * Prints one line per non-null name, padded to the widest name, then the server's class name
	 * when its descriptor can be fetched. status is used only in the empty-list message.
	 */
	void printServers (String[] names, ActivationSystem as, Formatter formatter, 
							String status) throws ActivationException
    {
	   formatter.startBlock ();
	   formatter.println ();
	
	   // maxLen is the longest non-null name and is the width handed to StringUtil.print; for
	   // example {"a", "orders", null} gives 6, and a null array leaves it at 0.
	   int maxLen = 0;
	   for (int i=0; names != null && i<names.length; i++)
       		if (names[i] != null && names[i].length () > maxLen)
       			maxLen = names[i].length ();	
	   
	   int matching = 0;
	   if (names != null)
	        {
	          for (int i=0; i<names.length; i++)
	        	  if (names[i] != null)
	          	    {
	        		StringUtil.print (names[i], maxLen, formatter);
	            
	        		try 
	        		{
	        		  // A failed lookup for one name is swallowed, so that line shows the name
	        		  // alone and the rest of the list still prints.
	        		  ServerDesc desc = as.getServerDesc (names[i]);
	        		  formatter.print (" - "+desc.getClassName ());
	        		}
	        		catch (Exception e)
	        		{
	        		}
	            
	        		formatter.println ();
	        		// Only non-null names are counted, so a null array, an empty array or one
	        		// holding only nulls all lead to the "No servers are currently ..." line.
	        		matching++;
	          	    }
	        }

	   if (matching == 0)
		   formatter.println ("No servers are currently "+status+".");
	
		formatter.println ();
		formatter.endBlock ();
		formatter.flush ();
  }
	
}
