package app.verify;

import java.util.Arrays;

final class SignatureHolder extends SignatureData {
    private final byte[] signatureBytes;

    /**
     * A signature shorter than 25 bytes is zero-padded to 25 by copyOfRange.
     */
    SignatureHolder(byte[] signature) {
        // The base class only receives the first 25 bytes
        super(Arrays.copyOfRange(signature, 0, 25));
        this.signatureBytes = signature;
    }

    @Override
    final byte[] getBytes() {
        // Returns the full signature, not the 25-byte prefix.
        return this.signatureBytes;
    }
}
