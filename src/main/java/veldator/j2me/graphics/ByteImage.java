/*
 * Final ByteImageBase subclass built from a byte array, passing fixed constructor arguments.
 */
package veldator.j2me.graphics;

public final class ByteImage extends ByteImageBase {
	public ByteImage(byte[] data) {
		super(data, 0, -1, true);
	}
}
