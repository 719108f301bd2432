/*
 * Gives zu the byte[] operations it needs: length as size, plain allocation, a bucket size of 1
 * and a tag.
 */
package unnamed;

public final class ByteArrayPoolAdapter implements zu<byte[]> {
	@Override
	public int sizeOf(byte[] array) {
		return array.length;
	}

	@Override
	public byte[] newArray(int length) {
		return new byte[length];
	}

	@Override
	public int getBucketSize() {
		return 1;
	}

	@Override
	public String getTag() {
		return "ByteArrayPool";
	}
}
