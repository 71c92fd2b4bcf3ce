/*
 * Certificate value compared by its full bytes. Subclasses must take the prefix from their own
 * bytes by one common rule, or equal certificates could hash apart.
 */
package app.verify;

import java.util.Arrays;

/**
 * A signing certificate. The hash is taken from its first bytes only; two instances are equal when
 * their full certificate bytes are equal.
 */
abstract class SignatureData {
    private final int prefixHash;

    SignatureData(byte[] prefix) {
        this.prefixHash = Arrays.hashCode(prefix);
    }

    abstract byte[] getBytes();

    @Override
    public int hashCode() {
        return this.prefixHash;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SignatureData)) {
            return false;
        }
        SignatureData that = (SignatureData) other;
        // The cheap hash check comes first, so getBytes is called on both sides only when the
        // prefixes hash alike.
        return that.prefixHash == this.prefixHash && Arrays.equals(this.getBytes(), that.getBytes());
    }
}
