package com.syrorio.jbroker.tools.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Generates an RSA key pair and a PKCS#10 certificate signing request for a subject typed on
 * standard input, and writes the request (csr.pem) and the private key (key.pem) as PEM into the
 * output directory.
 */
public class AgCSR
{
	// The subject attributes asked for, in the order and with the labels PrintCert uses.
	private static final String[] _labels = { "C", "S", "L", "O", "OU", "CN", "EA" };
	private static final ASN1ObjectIdentifier[] _oids = {
		BCStyle.C, BCStyle.ST, BCStyle.L, BCStyle.O, BCStyle.OU, BCStyle.CN, BCStyle.EmailAddress };

	private String _outDir = System.getProperty("user.dir");
	private int    _keyLength;

	//-----------------------------------------------------------------------
	public void setOutputDirectory(String dir)
	{
		_outDir = dir;
	}

	//-----------------------------------------------------------------------
	public void setKeyLength(int keyLength)
	{
		_keyLength = keyLength;
	}

	//-----------------------------------------------------------------------
	public void show()
	{
		System.out.println("Key length: " + _keyLength);
		System.out.println("Output directory: " + _outDir);
	}

	//-----------------------------------------------------------------------
	public void start() throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE);
		// Empty answers are left out of the subject.
		for (int i = 0; i < _labels.length; i++)
		{
			System.out.print(_labels[i] + " = ");
			System.out.flush();
			String s = in.readLine();
			if (s != null && s.trim().length() > 0)
				subject.addRDN(_oids[i], s.trim());
		}

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(_keyLength);
		KeyPair kp = kpg.generateKeyPair();

		Object csr = new JcaPKCS10CertificationRequestBuilder(subject.build(), kp.getPublic())
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()));

		write(new File(_outDir, "csr.pem"), csr);
		write(new File(_outDir, "key.pem"), kp.getPrivate());
	}

	//-----------------------------------------------------------------------
	private void write(File f, Object o) throws Exception
	{
		JcaPEMWriter w = new JcaPEMWriter(new FileWriter(f));
		w.writeObject(o);
		w.close();
		System.out.println("Wrote " + f);
	}
}
