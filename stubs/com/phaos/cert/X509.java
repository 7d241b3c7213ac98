// Stand-in for the certificate class of the third-party Phaos crypto library (not available):
// only the members PrintCert calls, over java.security.cert.X509Certificate.
package com.phaos.cert;

import com.phaos.crypto.PublicKey;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

public class X509
{
	private X509Certificate _cert;

	public X509(byte[] der) throws Exception
	{
		_cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	public PublicKey getPublicKey()
	{
		return new PublicKey(_cert.getPublicKey());
	}

	public X500Name getSubject() throws Exception
	{
		return new X500Name(_cert.getSubjectX500Principal());
	}

	public X500Name getIssuer() throws Exception
	{
		return new X500Name(_cert.getIssuerX500Principal());
	}

	public Date getNotBeforeDate()
	{
		return _cert.getNotBefore();
	}

	public Date getNotAfterDate()
	{
		return _cert.getNotAfter();
	}

	public BigInteger getSerialNo()
	{
		return _cert.getSerialNumber();
	}

	public String getSigAlgString()
	{
		return _cert.getSigAlgName();
	}

	public byte[] getSigBytes()
	{
		return _cert.getSignature();
	}
}
