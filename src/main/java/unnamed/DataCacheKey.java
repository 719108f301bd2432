/*
 * Glide disk-cache key built from a source key and a signature; both feed the digest and both
 * decide equality, so changing either one gives a different cache entry.
 */
package unnamed;

import java.security.MessageDigest;

final class DataCacheKey implements com.bumptech.glide.load.Key {

    private final com.bumptech.glide.load.Key sourceKey;
    private final com.bumptech.glide.load.Key signature;

    DataCacheKey(com.bumptech.glide.load.Key sourceKey, com.bumptech.glide.load.Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Order matters: source first, then signature; swapping them would change every digest and
        // miss all entries already written.
        sourceKey.updateDiskCacheKey(messageDigest);
        signature.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DataCacheKey) {
            DataCacheKey other = (DataCacheKey) o;
            return sourceKey.equals(other.sourceKey)
                    && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = sourceKey.hashCode();
        // Standard 31-multiplier combination of the same two keys that equals compares, keeping
        // hashCode consistent with equals.
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DataCacheKey{" +
                "sourceKey=" + sourceKey +
                ", signature=" + signature +
                '}';
    }
}
