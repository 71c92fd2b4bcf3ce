/*
 * Gives SignatureData subclasses a cached getBytes. The result of computeBytes is held weakly and
 * rebuilt after collection, under the instance lock.
 */
package app.verify;

import java.lang.ref.WeakReference;

abstract class CachedSignatureBytes extends SignatureData {
    private WeakReference<byte[]> cachedBytes;
    /**
     * A shared reference to null, so the first getBytes call finds nothing and computes.
     */
    private static final WeakReference<byte[]> emptyRef = new WeakReference<>(null);

    // Bytes are computed lazily and only weakly held
    @Override
    final byte[] getBytes() {
        synchronized(this) {
            byte[] bytes = this.cachedBytes.get();
            if (bytes == null) {
                bytes = this.computeBytes();
                this.cachedBytes = new WeakReference<>(bytes);
            }

            return bytes;
        }
    }

    CachedSignatureBytes(byte[] sig) {
        super(sig);
        this.cachedBytes = emptyRef;
    }

    protected abstract byte[] computeBytes();
}
