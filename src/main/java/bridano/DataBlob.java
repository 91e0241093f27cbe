/*
 * Holds a byte array. fromBytes copies a slice of a larger buffer, so later writes to that buffer
 * leave the blob unchanged.
 */
package bridano;

/**
 * A block of bytes, such as a downloaded body.
 */
final class DataBlob {

	byte[] bytes;

	/**
	 * Copies length bytes of data from offset.
	 */
	static DataBlob fromBytes(byte[] data, int offset, int length) {
		DataBlob blob = new DataBlob();
		blob.bytes = new byte[length];
		System.arraycopy(data, offset, blob.bytes, 0, length);
		return blob;
	}
}
