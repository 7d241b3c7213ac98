package com.syrorio.jbroker.tools.security;

import com.syrorio.jbroker.util.Base64Encoder;
import com.syrorio.jbroker.util.CommandArg;
import com.syrorio.jbroker.util.CommandLine;
import com.syrorio.jbroker.util.Copyright;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

/**
 * Runs the certtool command line with three modes: generating a certificate signing request,
 * turning a base64 certificate file into DER, and printing a DER certificate. start tries one
 * argument set per mode, in that order, and runs the first whose parse succeeds. If none match, it
 * prints the usage text. Each mode reads its values back from the CommandLine parsed last.
 */
public class CertificateTool
{
	private CommandLine _cl;

	private static final String _certtool  = "certtool";
	private static final String _certEnd   = "-----END CERTIFICATE-----";
	private static final String _certBegin = "-----BEGIN CERTIFICATE-----";

	private static final String _usage =
		"Usage: " + _certtool + " -gencsr -keylength <keylength> -out <dirname>\n" +
		"\n"+
		"   or  "+_certtool+" -b64toder <base64 encoded cert> -out <filename>\n"+
		"\n" +
		"   or  "+_certtool+" -printcert <der encoded cert>\n"+
		"\n" +
		Copyright._copyright +
		"\n";

	//-----------------------------------------------------------------------
	public static void main(String[] args) throws Exception
	{
		CertificateTool certtool = new CertificateTool();
		certtool.start(args);
	}

	//-----------------------------------------------------------------------
	private void start(String[] params) throws Exception
	{
		_cl = new CommandLine(_certtool,
			new CommandArg[] {
				new CommandArg("gencsr",    true,  0, 0),
				new CommandArg("out",       false, 1, 1),
				new CommandArg("keylength", true,  1, 1)
			}, _usage, "-", false);

		// The parser is rebuilt for each mode, and _cl keeps the one that matched. The call*
		// methods therefore read arguments only from their own mode's set.
		if(_cl.parse(params, null))
		{
			callgenerateCSR();
			return;
		}

		_cl = new CommandLine(_certtool,
			new CommandArg[] {
				new CommandArg("b64toder", true, 1, 1),
				new CommandArg("out",      true, 1, 1)
			}, _usage, "-", false);

		if(_cl.parse(params, null))
		{
			callDecodeCertificate();
			return;
		}

		_cl = new CommandLine(_certtool,
			new CommandArg[] {
				new CommandArg("printcert", true, 1, 1)
			}, _usage, "-", false);

		if(_cl.parse(params, null))
		{
			callPrintCertificate();
			return;
		}

		System.err.println(_usage);
	}

	//-----------------------------------------------------------------------
	private void callgenerateCSR() throws Exception
	{
		AgCSR csr = new AgCSR();
		String s = _cl.getArgAsString("out");
		// The output directory is applied only if it already exists as a directory. Otherwise
		// AgCSR keeps whatever directory it defaults to.
		if (s != null)
		{
			File f = new File(s);
			if (f.exists() && f.isDirectory())
				csr.setOutputDirectory(f.getCanonicalPath());
		}

		s = _cl.getArgAsString("keylength");
		// Integer.parseInt throws NumberFormatException for a missing or non-numeric key length,
		// and that exception leaves main.
		csr.setKeyLength(Integer.parseInt(s));

		csr.show();
		csr.start();
	}

	//-----------------------------------------------------------------------
	private void callDecodeCertificate() throws Exception
	{
		String f = _cl.getArgAsString("b64toder");

		BufferedReader br = new BufferedReader(new FileReader(f));
		String ln = "";
		StringBuffer sbb = new StringBuffer();
		// readLine drops line breaks, so the joined text has the markers and base64 body run
		// together with no separators.
		while(null  != (ln = br.readLine()))
			sbb.append(ln);
		br.close();

		String s = sbb.toString();
		int ixBegin = s.indexOf(_certBegin);
		int ixEnd   = s.indexOf(_certEnd);

		int start = 0;
		int end   = 0;

		if(ixBegin == -1)
			start = 0;
		else
			start = ixBegin + _certBegin.length();

		if(ixEnd == -1)
			end = s.length();
		else
			end = ixEnd;

		// The same marker trimming as AgB64toDer.convert, so missing markers mean the text is used
		// from its start or up to its end.
		byte[] ba = Base64Encoder.decode(s.substring(start, end));

		// The decoded bytes overwrite the file named by -out.
		FileOutputStream fos = new FileOutputStream(_cl.getArgAsString("out"));
		fos.write(ba);
		fos.close();
	}

	//-----------------------------------------------------------------------
	private void callPrintCertificate() throws Exception
	{
		// Call PrintCert's main
		PrintCert.main(new String[]{_cl.getArgAsString("printcert")});
	}
}
