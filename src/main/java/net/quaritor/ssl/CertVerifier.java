/*
 * Works out why a server certificate chain failed, so the matching trust dialog can be chosen. The
 * two time checks look only at the first certificate and call checkValidity against the current
 * time. The chain check walks from that certificate through issuers found in the chain and in the
 * builder's accepted issuers. getCertificateValidationErrorType runs the checks in a fixed order
 * and returns the first that applies.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.bk.a.a.b;
import net.quaritor.mobicontrol.bk.a.b.c;

class CertVerifier {

    private final Logger logger;
    private final TrustCheckerChainBuilder builder;

    public CertVerifier(final TrustCheckerChainBuilder builder, final Logger logger) {
        this.logger = logger;
        this.builder = builder;
    }

    /**
     * Checks whether certificate is not yet valid. First certificate of chain is used.
     * 
     * @param certificates
     *            - cert chain to check
     * @return true, if cert time from future, otherwise false
     */
    public boolean isCertificateTimeInvalid(final X509Certificate[] certificates) {
        // A null or empty array gives false before certificates[0] is read.
        return nonEmpty(certificates) && checkCertTimeInvalid(certificates[0]); 
    }
    
    /**
     * Checks whether certificate is expired. First certificate of chain is used.
     * 
     * @param certificates
     *            - cert chain to check
     * @return true, if cert is expired, otherwise false
     */
    public boolean isCertificateExpired(final X509Certificate[] certificates) {
        return nonEmpty(certificates) && checkCertificateExpiration(certificates[0]);
    }

    public boolean isCertificateChainIncomplete(final X509Certificate[] certificates) {
        return nonEmpty(certificates) && checkCertificateChainIncomplete(certificates);
    }

    /**
     * Only a not-yet-valid certificate gives true. An expired certificate, or any other validity
     * failure, is logged and gives false, leaving expiry to checkCertificateExpiration.
     */
    private boolean checkCertTimeInvalid(final X509Certificate certificate) {
        try {
            certificate.checkValidity();
        } catch (CertificateNotYetValidException e) {
            return true;
        } catch (CertificateException e) {
            logger.error("Exception", e);
        }
        return false;
    }

    /**
     * Only an expired certificate gives true. A not-yet-valid one is logged and gives false.
     */
    private boolean checkCertificateExpiration(final X509Certificate certificate) {
        try {
            certificate.checkValidity();
        } catch (CertificateExpiredException e) {
            return true;
        } catch (CertificateException e) {
            logger.error("Exception", e);
        }
        return false;
    }

    private boolean checkCertificateChainIncomplete(final X509Certificate[] certificates) {
        Optional<X509Certificate> certFrom = Optional.fromNullable(certificates[0]);
        try {
            final List<X509Certificate> certs = new ArrayList<X509Certificate>();
            certs.addAll(Arrays.asList(certificates));
            // Issuers can be found in both the server's chain and the builder's accepted issuers,
            // so a chain that leaves out a trusted root can still complete.
            certs.addAll(builder.getAcceptedIssuers());
            while (true) {
                // Each step finds a certificate whose subject matches the current issuer and
                // verifies the current certificate's signature with that certificate's public key.
                // The walk stops with false at a self-signed certificate. For example, with a leaf
                // issued by an intermediate that is issued by a self-signed root, the result is
                // false after two verifications.
                final Optional<X509Certificate> certTo = findCert(certFrom.get().getIssuerX500Principal(), certs);
                if (!certTo.isPresent()) {
                    logger.error("[checkServerTrusted] incomplete chain");
                    // A missing issuer is thrown as a CertificateException so it shares the catch
                    // path below with signature failures, and all of them give true.
                    throw new CertificateException("incomplete chain");
                }

                certFrom.get().verify(certTo.get().getPublicKey());

                // A self-issued leaf can match itself in the first lookup, be verified with its
                // own key and end the walk at once.
                if (certTo.get().getSubjectX500Principal().equals(certTo.get().getIssuerX500Principal())) {
                    return false;
                }
                certFrom = certTo;
            }
        } catch (CertificateException e) {
            logger.error("exception", e);
            return true;
        } catch (NoSuchAlgorithmException e) {
            logger.error("exception", e);
            return true;
        } catch (InvalidKeyException e) {
            logger.error("exception", e);
            return true;
        } catch (NoSuchProviderException e) {
            logger.error("exception", e);
            return true;
        } catch (SignatureException e) {
            logger.error("exception", e);
            return true;
        }
    }

    private static Optional<X509Certificate> findCert(final X500Principal principal, final List<X509Certificate> list) {
        return b.a(list).a(new c<X509Certificate>() {
            public Boolean f_4(final X509Certificate cert) {
                return cert.getSubjectX500Principal().equals(principal);
            }
        });
    }

    private static boolean nonEmpty(final X509Certificate[] certificates) {
        return certificates != null && certificates.length > 0;
    }

    Optional<CertificateValidationErrorType> getCertificateValidationErrorType(final X509Certificate[] certs) {
        // The order sets the priority: a not-yet-valid or expired first certificate is reported as
        // such even when the chain is also incomplete. GENERAL_CERT_ERROR only covers an
        // incomplete or unverifiable chain, and absent means no check applied.
        return isCertificateTimeInvalid(certs) ? Optional.of(CertificateValidationErrorType.CERT_TIME_IS_NOT_VALID)
                : isCertificateExpired(certs) ? Optional.of(CertificateValidationErrorType.CERT_EXPIRED)
                : isCertificateChainIncomplete(certs) ? Optional.of(CertificateValidationErrorType.GENERAL_CERT_ERROR)
                : Optional.<CertificateValidationErrorType>absent();
    }
}
