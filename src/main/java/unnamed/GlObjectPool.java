/*
 * Wraps texture creation and deletion so that each owner's live texture count is kept in one
 * static map. Both methods are synchronized on the class.
 */
package unnamed;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes and deletes GL textures for an owner and counts how many each owner holds.
 */
public class GlObjectPool {
    /**
     * Owners are keys by equals and hashCode; an entry exists only while its count is above zero.
     */
    private static final Map<Object, Integer> textureCounts = new HashMap<>();

    private GlObjectPool() {
    }

    public static synchronized void genTextures(Object owner, int n, int[] textures, int offset) {
        GLES20.glGenTextures(n, textures, offset);
        Integer count = textureCounts.get(owner);
        textureCounts.put(owner, (count == null ? 0 : count) + n);
    }

    public static synchronized void deleteTextures(Object owner, int n, int[] textures, int offset) {
        GLES20.glDeleteTextures(n, textures, offset);
        Integer count = textureCounts.get(owner);
        // Deleting more than were counted drops the owner. For example, gen 3 then delete 2 leaves
        // 1; a further delete of 2 gives -1, so the entry is removed.
        int left = (count == null ? 0 : count) - n;
        if (left > 0) {
            textureCounts.put(owner, left);
        } else {
            textureCounts.remove(owner);
        }
    }
}
