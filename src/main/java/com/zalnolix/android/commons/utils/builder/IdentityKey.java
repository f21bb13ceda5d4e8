package com.zalnolix.android.commons.utils.builder;

/**
 * Identity key
 * <p>
 * Compares the wrapped object by identity, ignoring any overridden Object.hashCode() or equals().
 */
final class IdentityKey {

    private final int identityHash;
    private final Object target;

    public IdentityKey(Object target) {
        // The hash is taken once here, so it stays fixed even if the target's state later changes.
        this.identityHash = System.identityHashCode(target);
        this.target = target;
    }

    @Override
    public int hashCode() {
        return identityHash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IdentityKey) {
            final IdentityKey key = (IdentityKey) obj;
            // Matching requires the same reference; comparing hashes first is only a cheap early
            // exit.
            return identityHash == key.identityHash && target == key.target;
        }
        return false;
    }
}
