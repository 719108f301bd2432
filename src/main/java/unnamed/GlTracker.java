/*
 * Singleton counter of GL textures created and released; both methods return at once while the
 * static debug flag is false, which is its initial value.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public enum GlTracker {
	INTANCE   ;

	AtomicInteger programCount = new AtomicInteger();
	AtomicInteger bufferCount = new AtomicInteger();
	AtomicInteger textureCount = new AtomicInteger();
	private  static boolean debug = false;


	public void trackTextures(Object object, int n) {
		if (!debug)
			return;
		textureCount.get();
		for (int i = 0; i < n; ++i) {
			textureCount.incrementAndGet();
		}
	}

	public void untrackTextures(Object object, int n, int[] textures) {
		if (!debug)
			return;
		textureCount.get();
		// Only nonzero texture names count as released, and the loop stops at the smaller of n and
		// the array length: n=3 with {5,0,7} subtracts 2.
		for (int i = 0; i < n && i < textures.length; ++i) {
			if(textures[i] != 0){
				textureCount.decrementAndGet();
			}
		}
	}
}
