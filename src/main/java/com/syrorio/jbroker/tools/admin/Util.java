/*
 * Static helpers shared by the admin commands. They look up the ActivationSystem, the root naming
 * context and the security services among the ORB's initial references, and they handle the -login
 * flag. doLogin reads a login and password from standard input, authenticates them with the DIGEST
 * scheme, and installs the returned principal on SecurityCurrent. loginRequested and
 * removeLoginParm let a caller detect -login and strip it before the arguments are parsed.
 */
package com.syrorio.jbroker.tools.admin;

import com.syrorio.jbroker.api.activation.ActivationSystem;
import com.syrorio.jbroker.api.security.AuthenticatedPrincipal;
import com.syrorio.jbroker.api.security.AuthenticationScheme;
import com.syrorio.jbroker.api.security.Authenticator;
import com.syrorio.jbroker.api.security.SecurityCurrent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

public class Util
{
	  // ***********************************************************
	  // *** Get ActivationSystem						 		***
	  // ***********************************************************
	
	  // This method returns a reference to the ActivationSystem registered in this
	  // ORB's initial references.
	
	  static ActivationSystem getActivationSystem (ORB orb) throws Exception
	  {
		// resolve_initial_references throws InvalidName when no such reference is configured, and
		// the cast fails if the object is not an ActivationSystem.
		return (ActivationSystem) orb.resolve_initial_references ("ActivationSystem");
	  }
	
	  // ***********************************************************
	  // *** Get root naming context								***
	  // ***********************************************************
	
	  static NamingContext getRootNamingContext (ORB orb) throws Exception
	  {
		org.omg.CORBA.Object objRef = orb.resolve_initial_references ("NameService");
		// narrow throws BAD_PARAM if the reference is not a NamingContext.
		return NamingContextHelper.narrow (objRef);
	  } 	
	
	  // ***********************************************************
	  // *** Perform authentication                              ***
	  // ***********************************************************
	
	  static void doLogin (ORB orb) throws Exception
	  {
		Authenticator authenticator = 
			(Authenticator) orb.resolve_initial_references ("Authenticator");
	
		// readLine returns null at end of input; a null login is passed on unchanged to
		// authenticate.
		BufferedReader br = new BufferedReader (new InputStreamReader (System.in));
		System.out.println ();
		System.out.print ("login: ");
		String login = br.readLine ();
		System.out.print ("password: ");
		String password = br.readLine ();
	
		// getBytes encodes the password with the platform default charset. Input that ends before
		// the password line gives an empty password.
		AuthenticatedPrincipal p =
		  authenticator.authenticate (AuthenticationScheme.DIGEST, "system", login,
								   password == null ? new byte[0] : password.getBytes());
	
		SecurityCurrent securityCurrent = (SecurityCurrent) orb.resolve_initial_references ("SecurityCurrent");
		// This line runs only once authenticate has returned, so an exception thrown during
		// authentication leaves SecurityCurrent untouched.
		securityCurrent.setORBPrincipal (p);
	  }
		
	  static boolean loginRequested (String[] args)
	  {
		// Only an exact "-login" token matches, so a form such as "-login=x" does not, and a null
		// element makes equals throw NullPointerException.
		for (int i=0; i<args.length; i++)
		  if (args[i].equals ("-login")) 
		    return true;
		return false;	
	  }
		
	  static String[] removeLoginParm (String[] origParms)
	  {
		int pos = 0;
		// Callers must check loginRequested first, because the result has exactly one slot fewer
		// than the input. For example {"-login", "-alias", "x"} gives {"-alias", "x"}. With no
		// -login the copy runs past the end and throws ArrayIndexOutOfBoundsException, an empty
		// input throws NegativeArraySizeException, and with two copies of -login the last slot
		// stays null.
		String[] newParms = new String[origParms.length - 1];
		for (int i=0; i<origParms.length; i++)
		  if (! origParms[i].equals ("-login"))
		    newParms[pos++] = origParms[i];
		return newParms;
	  }	

}
