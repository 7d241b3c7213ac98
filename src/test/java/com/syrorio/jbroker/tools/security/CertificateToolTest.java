/*
 * Tests certtool and AgB64toDer, mostly in child JVMs, against keys and certificates built with
 * the JDK and Bouncy Castle, checking the files and text they produce. pem() makes a fresh
 * self-signed RSA certificate, keeps it in cert and writes it as PEM, so a test that compares
 * against cert must call pem() first. Requests and keys the tool writes are parsed back with
 * Bouncy Castle to check signature, subject and modulus.
 */
package com.syrorio.jbroker.tools.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.jbroker.tools.admin.ToolProcess;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertificateToolTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by pem(); null in a test until pem() has run.
     */
    private X509Certificate cert;

    /** Makes a self-signed certificate (its serial holds a 0xff byte) and writes it as PEM. */
    private File pem() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key, which printcert is expected to report as "1024 bits".
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        X500Name name = new X500Name("C=DE,O=Acme,CN=Test CA");
        // Subject and issuer are the same name, so the certificate is self-signed; it is valid
        // from now for 86400000 ms, that is 24 * 60 * 60 * 1000, one day. Serial 0x12ff67 is
        // expected to print as 12:ff:67.
        cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
            name, BigInteger.valueOf(0x12ff67), new Date(), new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
        File f = tmp.newFile("cert.pem");
        JcaPEMWriter w = new JcaPEMWriter(new FileWriter(f));
        w.writeObject(cert);
        // Closing flushes the PEM writer; without it the file could be left incomplete.
        w.close();
        return f;
    }

    private ToolProcess certtool(String input, String... args) throws Exception {
        // Runs the tool in a child JVM in the temporary root, giving input as the text the tool
        // reads.
        return ToolProcess.run(tmp.getRoot(), input, CertificateTool.class.getName(), args);
    }

    @Test
    public void gencsrWritesASignedRequestAndItsKey() throws Exception {
        File dir = tmp.newFolder("out");
        // The answers fill the prompts in order; the expected subject has six attributes, so the
        // fifth, empty answer adds none.
        ToolProcess p = certtool("DE\nBavaria\nMunich\nAcme\n\nwww.acme.test\nca@acme.test\n",
                                 "-gencsr", "-keylength", "2048", "-out", dir.getPath());
        assertEquals(p.err, 0, p.exitCode);
        assertTrue(p.out.contains("2048"));

        JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(
            (org.bouncycastle.pkcs.PKCS10CertificationRequest) new PEMParser(new FileReader(new File(dir, "csr.pem"))).readObject());
        // The request's signature is checked against its own embedded public key.
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())));
        assertEquals(new X500Name("C=DE,ST=Bavaria,L=Munich,O=Acme,CN=www.acme.test,E=ca@acme.test"), csr.getSubject());
        BigInteger modulus = ((RSAPublicKey) csr.getPublicKey()).getModulus();
        assertEquals(2048, modulus.bitLength());

        PEMKeyPair key = (PEMKeyPair) new PEMParser(new FileReader(new File(dir, "key.pem"))).readObject();
        // Equal moduli show that key.pem holds the private half of the key in the request.
        assertEquals(modulus, RSAPrivateKey.getInstance(key.getPrivateKeyInfo().parsePrivateKey()).getModulus());

        // A non-numeric key length makes the child fail with a nonzero exit and the
        // NumberFormatException on stderr.
        p = certtool("", "-gencsr", "-keylength", "abc", "-out", dir.getPath());
        assertTrue(p.exitCode != 0);
        assertTrue(p.err.contains("NumberFormatException: For input string: \"abc\""));
    }

    @Test
    public void b64toderWritesTheDerBytesWithOrWithoutMarkers() throws Exception {
        File pem = pem();
        File der = new File(tmp.getRoot(), "cert.der");
        // Called in this JVM, so -b64toder has to return normally for the assertions after it to
        // run.
        CertificateTool.main(new String[] {"-b64toder", pem.getPath(), "-out", der.getPath()});
        assertArrayEquals(cert.getEncoded(), Files.readAllBytes(der.toPath()));

        File body = tmp.newFile("body.txt");
        // The MIME encoder splits the base64 into lines but adds no BEGIN or END markers, testing
        // input without them.
        Files.write(body.toPath(), Base64.getMimeEncoder().encode(cert.getEncoded()));
        CertificateTool.main(new String[] {"-b64toder", body.getPath(), "-out", der.getPath()});
        assertArrayEquals(cert.getEncoded(), Files.readAllBytes(der.toPath()));
    }

    @Test
    public void agB64toDerWritesDerDer() throws Exception {
        // AgB64toDer is expected to write der.der into the temporary root it runs in.
        ToolProcess p = ToolProcess.run(tmp.getRoot(), "", AgB64toDer.class.getName(), pem().getPath());
        assertEquals(0, p.exitCode);
        assertArrayEquals(cert.getEncoded(), Files.readAllBytes(new File(tmp.getRoot(), "der.der").toPath()));
    }

    @Test
    public void printcertPrintsTheCertificate() throws Exception {
        // Called only to set cert; the DER file below is written from it directly.
        pem();
        File der = tmp.newFile("cert.der");
        Files.write(der.toPath(), cert.getEncoded());
        ToolProcess p = certtool("", "-printcert", der.getPath());
        assertEquals(0, p.exitCode);
        assertTrue(p.out.contains("Subject: CN=Test CA, O=Acme, C=DE"));
        assertTrue(p.out.contains("Issuer: CN=Test CA, O=Acme, C=DE"));
        assertTrue(p.out.contains("Validity: [From: "));
        assertTrue(p.out.contains("SerialNumber: 12:ff:67"));
        assertTrue(p.out.contains("1024 bits"));
    }

    @Test
    public void noOrUnknownOptionsPrintTheUsage() throws Exception {
        assertTrue(certtool("").err.startsWith("Usage: certtool -gencsr"));
        assertTrue(certtool("", "-foo").err.startsWith("Usage: certtool -gencsr"));
    }
}
