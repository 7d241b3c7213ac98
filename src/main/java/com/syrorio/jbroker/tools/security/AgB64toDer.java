package com.syrorio.jbroker.tools.security;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Converts base64 certificate text to raw DER bytes. The static convert trims the text to what
 * lies between the BEGIN and END lines, or to the whole text when a marker is absent. It then
 * pulls bytes one at a time from an instance that decodes base64 in groups of four characters.
 * Whitespace is skipped. Padding and end of input both surface as -1, which stops the copy loop.
 */
public class AgB64toDer
{
	// begin line
	static final String sBEGIN = "-----BEGIN CERTIFICATE-----";
	static final String sEND   = "-----END CERTIFICATE-----";

	//-----------------------------------------------------------------------
	public static byte[] loadFromFile(String sFile) throws IOException, FileNotFoundException
	{
		// Reads the whole file in one call into a buffer sized from the file length and turns it
		// into a String with the platform default charset.
		File f = new File(sFile);
		FileInputStream fis = new FileInputStream(f);
		byte[] ba = new byte[(int)f.length()];
		fis.read(ba);
		fis.close();
		return convert(new String(ba));
	}

	//-----------------------------------------------------------------------
	public static byte[] convert(byte[] ba) throws IOException
	{
		return convert(new String(ba));
	}

	//-----------------------------------------------------------------------
	private static byte[] convert(String s) throws IOException
	{
		// strip the BEGIN/END certificate lines
		int ixBegin = s.indexOf(sBEGIN);
		int ixEnd   = s.indexOf(sEND);

		int start = 0;
		int end   = 0;

		if (ixBegin == -1)
			start = 0;
		else
			start = ixBegin + sBEGIN.length();

		if (ixEnd == -1)
			end = s.length();
		else
			end = ixEnd;

		// Without a BEGIN marker the text starts at 0, and without an END marker it runs to the
		// end of the text.
		s = s.substring(start, end);
		System.out.println("[ "+s+" ]");

		byte[] ba = s.getBytes();
		AgB64toDer ab = new AgB64toDer(new ByteArrayInputStream(ba));

		byte[] des = null;
		// Decoded output is shorter than its base64 input, so the input length is a safe upper
		// bound for the buffer.
		byte[] bb = new byte[ba.length];

		int ix=0;
		for(ix=0;ix < bb.length;ix++)
		{
			int b = ab.read();
			// End of data and '=' padding are stored as -1.
			if (-1 == b) break;
			bb[ix] = (byte)b;
		}
		// Returns null, not an empty array, when nothing decodes.
		if (ix > 0)
		{
			des = new byte[ix];
			System.arraycopy(bb, 0, des, 0, ix);
		}
		return des;
	}

	//-----------------------------------------------------------------------
	private int[] m_ba;
	/**
	 * Index of the next decoded byte in m_ba. A value above 2 means the group is used up and
	 * another four characters must be decoded.
	 */
	private int m_ix;
	private boolean m_eof=false;
	private InputStream m_is;

	//-----------------------------------------------------------------------
	AgB64toDer(InputStream is)
	{
		m_is = is;
		// Starting at 3 makes the first read() call load a group.
		m_ix=3;
		m_ba = new int[3];
	}

	//-----------------------------------------------------------------------
	private int read() throws IOException
	{
		if(m_ix > 2)
			loadQuad();

		return m_ba[m_ix++];
	}

	//-----------------------------------------------------------------------
	private void loadQuad() throws IOException 
	{
		byte[] ba = new byte[4];
		// Once end of input is seen, no more reads are made and every later group yields -1.
		if(!m_eof)
			m_eof = readQuad(ba);

		m_ix=0;
		if(m_eof)
			m_ba[0] = m_ba[1] = m_ba[2] = -1;
		else
		{
			// Packs four 6-bit values into three bytes. For example, 19, 22, 5, 46 give (76|1)=77,
			// (96|1)=97 and (64|46)=110. A 0xff marker in the third or fourth slot turns the bytes
			// that depend on it into -1.
			m_ba[0] = (((ba[0]<<2) & 0xfc) | ((ba[1]>>4) & 0x3));
			if(ba[2] == (byte)0xff)
				m_ba[1] = m_ba[2] = -1;
			else
			{
				m_ba[1] = (((ba[1]<<4) & 0xf0) | ((ba[2]>>2) & 0xf));
				if(ba[3] == (byte)0xff)
					m_ba[2] = -1;
				else
					m_ba[2] = (((ba[2]<<6) & 0xc0) | (ba[3] & 0x3f));
			}
		}
	}

	//-----------------------------------------------------------------------
	private boolean readQuad(byte[] ba) throws IOException
	{
		int c;
		int ix = 0;
		while(ix < 4)
		{
			switch(c = m_is.read())
			{
				case '+': ba[ix++] = 62; break;	//62 is the value of '+'
				case '/': ba[ix++] = 63; break;	//63 is the value of '/'
				case '=': ba[ix++] = (byte)0xff; break;
				case -1:  return true;
				case 13:
				case 32:
				case 9:
				case 10:  break;

				default:
					// 'A'..'Z' map to 0..25, 'a'..'z' to 26..51 (subtract 71), and '0'..'9' to
					// 52..61 (subtract -4, so '0' becomes 52).
					if( 65 <= c && c <= 90 )
						c -= 65;
					else if( 97 <= c && c <= 122 )
						c -= (97-26);
					else if(  48 <= c && c <= 57 )
						c -= (48-52);
					else
						throw new IOException ("Invalid Base64 Char(" + (char)c + ")");
					ba[ix++] = (byte)( 0xff & c );
			}
		}
		return false;
	}

	//-----------------------------------------------------------------------
	public static void main(String[] args)
	{
		// Each argument is decoded to der.der in the working directory, so with several arguments
		// each one rewrites the same file. A failure on one file is printed and the loop moves on.
		for ( int i = 0 ;  i < args.length ; i ++ )
		{
			try 
			{
				byte[] ba = loadFromFile(args[i]);
				FileOutputStream fos = new FileOutputStream("der.der");
				fos.write(ba);
				fos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
