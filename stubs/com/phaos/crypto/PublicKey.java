// Stand-in for the public key class of the third-party Phaos crypto library (not available):
// only the members PrintCert calls, over a java.security.PublicKey.
package com.phaos.crypto;

public class PublicKey
{
	private java.security.PublicKey _key;

	public PublicKey(java.security.PublicKey key)
	{
		_key = key;
	}

	public String getAlgorithm()
	{
		return _key.getAlgorithm();
	}

	public byte[] getEncoded()
	{
		return _key.getEncoded();
	}
}
