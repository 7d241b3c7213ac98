package com.syrorio.jbroker.tools.security;

import com.phaos.cert.X500Name;
import com.phaos.cert.X509;
import com.phaos.crypto.PublicKey;
import com.syrorio.jbroker.util.BytesUtil;
import com.syrorio.jbroker.util.Formatter;
import com.syrorio.jbroker.util.JavaVMUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Prints a DER-encoded X.509 certificate read from a file to standard output. run reads the file
 * into a byte array, and doPrint formats it. On a VM where JavaVMUtil.isPost11() holds, the
 * standard CertificateFactory parses the bytes and the certificate's own toString is printed.
 * Otherwise the Phaos X509 class parses them, and the subject, key, validity, issuer, serial
 * number and signature are printed as indented sections through a Formatter.
 */
public class PrintCert
{
	//-----------------------------------------------------------------------
	public static void main(String[] args)
	{
		try
		{
			// Any exception, such as a missing file argument or bad DER, is printed as a stack
			// trace rather than thrown.
			new PrintCert().run(args);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------------
	private void run(String[] args) throws Exception
	{
		FileInputStream fis = new FileInputStream(args[0]);
		DataInputStream dis = new DataInputStream(fis);
		// The buffer is sized from available() before readFully, so the whole file is expected to
		// be reported as available at open.
		byte[] buffer = new byte[dis.available()];
		dis.readFully(buffer);
		dis.close();

		doPrint(buffer);
	}

	//-----------------------------------------------------------------------
	public static void doPrint(byte[] buffer) throws Exception
	{
		Formatter ps = new Formatter(System.out);

		ps.startBlock();
		{
			ps.println();

			// This branch prints straight to System.out and returns, so none of the Formatter
			// sections below are produced.
			if (JavaVMUtil.isPost11())
			{
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				ByteArrayInputStream bais = new ByteArrayInputStream (buffer);
				Certificate xcert = cf.generateCertificate(bais);
				System.out.println(xcert.toString());
				return;
			}

			// Reached only when isPost11() is false. The Phaos X509 then parses the raw DER bytes.
			X509 xcert = new X509(buffer);

			// Get the public key
			PublicKey pubKey = xcert.getPublicKey();

			ps.println("Subject: ");
			printX500Name(ps, xcert.getSubject());
			ps.println();

			ps.println("Key (algorithm = " + pubKey.getAlgorithm() + "):");
			ps.startBlock();
			{
				BytesUtil.dump(ps, pubKey.getEncoded());
			}
			ps.endBlock();
			ps.println();

			ps.println("Validity:");
			ps.startBlock();
			{
				ps.println("From: " + xcert.getNotBeforeDate());
				ps.println("  To: " + xcert.getNotAfterDate());
			}
			ps.endBlock();
			ps.println();

			ps.println("Issuer: ");
			printX500Name(ps, xcert.getIssuer());
			ps.println();

			ps.println("Serial Number: " + xcert.getSerialNo());
			ps.println();

			ps.println("Signature Algorithm: " + xcert.getSigAlgString());
			ps.println();

			ps.println("Signature:");
			ps.startBlock();
			{
				BytesUtil.dump(ps, xcert.getSigBytes());
			}
			ps.endBlock();
			ps.println();
		}
		ps.endBlock();

		ps.close();
	}

	//-----------------------------------------------------------------------
	static void printX500Name(Formatter ps, X500Name name) throws Exception
	{
		ps.startBlock();
		{
			// Labels are padded to two characters so the "=" signs line up; an attribute whose
			// value is null is skipped.
			printAttribute(ps, name.getCountryName(), "C ");
			printAttribute(ps, name.getStateName(), "S ");
			printAttribute(ps, name.getLocalityName(), "L ");
			printAttribute(ps, name.getOrganizationName(), "O ");
			printAttribute(ps, name.getOrgUnitName(), "OU");
			printAttribute(ps, name.getCommonName(), "CN");
			printAttribute(ps, name.getEmail(), "EA");
		}
		ps.endBlock();
	}

	//-----------------------------------------------------------------------
	static void printAttribute(Formatter ps, String attribute, String name) throws Exception
	{
		// A null attribute prints nothing, so a name with only a common name prints a single "CN =
		// ..." line.
		if (attribute != null)
			ps.println(name+" = "+attribute);
	}
}
