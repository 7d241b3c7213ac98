// Stand-in for the distinguished-name class of the third-party Phaos crypto library (not
// available): only the members PrintCert calls, over javax.security.auth.x500.X500Principal.
package com.phaos.cert;

import java.util.Collections;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public class X500Name
{
	private LdapName _name;

	public X500Name(X500Principal p) throws Exception
	{
		_name = new LdapName(p.getName(X500Principal.RFC2253,
			Collections.singletonMap("1.2.840.113549.1.9.1", "EMAILADDRESS")));
	}

	// The value of the first attribute of the type, or null when there is none.
	private String get(String type)
	{
		for (Rdn rdn : _name.getRdns())
			if (rdn.getType().equalsIgnoreCase(type))
				return rdn.getValue().toString();
		return null;
	}

	public String getCountryName()      { return get("C"); }
	public String getStateName()        { return get("ST"); }
	public String getLocalityName()     { return get("L"); }
	public String getOrganizationName() { return get("O"); }
	public String getOrgUnitName()      { return get("OU"); }
	public String getCommonName()       { return get("CN"); }
	public String getEmail()            { return get("EMAILADDRESS"); }
}
