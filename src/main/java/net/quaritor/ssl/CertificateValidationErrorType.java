/*
 * Lists the reasons CertVerifier can report for an untrusted chain, each tied to the resource id
 * of its message string in R.string.
 */
package net.quaritor.ssl;

import net.quaritor.mobicontrol.common.R;

enum CertificateValidationErrorType {
    GENERAL_CERT_ERROR(R.string.ssl_cant_verify_identity),
    CERT_TIME_IS_NOT_VALID(R.string.ssl_cert_valid_from_date_in_future),
    CERT_EXPIRED(R.string.ssl_cert_expired);

    CertificateValidationErrorType(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    private final int stringResourceId;

    int getStringResourceId() {
        return stringResourceId;
    }
}
