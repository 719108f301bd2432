package com.linecorp.kuru;

import android.graphics.Bitmap;
import com.quavetia.stuckyi.engine.SegmentationResultInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Kuru engine's image segmentation natives (the native engine is not available):
 * KuruSceneWrapper's ImageSeg scene calls and the engine's touches come here. No segmentation is
 * done: a processed image gets a whole mask (all of the image is the cut-out). The pen paints the
 * mask on and the eraser off around the touched points, undo and redo step through the strokes,
 * and the save writes the image under its mask as a PNG (cropped to the mask where asked).
 */
public final class ImageSegNative {
    private static final int ERASER = 1;

    private static final class Scene {
        int width;
        int height;
        int[] pixels;
        boolean[] mask;
        int brushType;
        float brushScale = 1f;
        final ArrayDeque<boolean[]> undo = new ArrayDeque<>();
        final ArrayDeque<boolean[]> redo = new ArrayDeque<>();
    }

    private static final Map<Long, Scene> scenes = new HashMap<>();
    private static long nextHandle = 1;
    /** The scene that processed the last image: the engine's touches paint its mask. */
    private static Scene touched;

    private ImageSegNative() {
    }

    public static synchronized long buildScene() {
        long handle = nextHandle++;
        scenes.put(handle, new Scene());
        return handle;
    }

    /** Takes [bitmap] as the scene's image with a whole mask; -1 for an unknown scene. */
    public static synchronized int process(long handle, Bitmap bitmap) {
        Scene scene = scenes.get(handle);
        if (scene == null) return -1;
        scene.width = bitmap.getWidth();
        scene.height = bitmap.getHeight();
        scene.pixels = new int[scene.width * scene.height];
        bitmap.getPixels(scene.pixels, 0, scene.width, 0, 0, scene.width, scene.height);
        scene.mask = new boolean[scene.pixels.length];
        java.util.Arrays.fill(scene.mask, true);
        scene.undo.clear();
        scene.redo.clear();
        touched = scene;
        return 0;
    }

    public static synchronized void setBrushType(long handle, int type) {
        Scene scene = scenes.get(handle);
        if (scene != null) scene.brushType = type;
    }

    public static synchronized void setBrushScale(long handle, float scale) {
        Scene scene = scenes.get(handle);
        if (scene != null) scene.brushScale = scale;
    }

    public static synchronized boolean undo(long handle) {
        return step(scenes.get(handle), true);
    }

    public static synchronized void redo(long handle) {
        step(scenes.get(handle), false);
    }

    public static synchronized boolean isUndoable(long handle) {
        Scene scene = scenes.get(handle);
        return scene != null && !scene.undo.isEmpty();
    }

    public static synchronized boolean isRedoable(long handle) {
        Scene scene = scenes.get(handle);
        return scene != null && !scene.redo.isEmpty();
    }

    /** The edit mode (confirm, preview ...) changes nothing in a mask that is drawn nowhere. */
    public static synchronized void setEditAction(long handle, int mode) {
    }

    /** A stroke starts at the normalized point ([0, 1] over the image): the mask before it can be undone. */
    public static synchronized void touchDown(float x, float y) {
        if (touched == null || touched.mask == null) return;
        touched.undo.push(touched.mask.clone());
        touched.redo.clear();
        paint(touched, x, y);
    }

    public static synchronized void touchMove(float x, float y) {
        if (touched != null && touched.mask != null) paint(touched, x, y);
    }

    public static synchronized void touchUp() {
    }

    /**
     * Writes the image under its mask as a PNG into [baseDir] and adds it to [info] with its size
     * relative to the image; an empty mask adds nothing.
     */
    public static synchronized SegmentationResultInfo save(long handle, String baseDir, SegmentationResultInfo info, boolean crop) {
        Scene scene = scenes.get(handle);
        if (scene == null || scene.mask == null) return info;
        int left = scene.width, top = scene.height, right = -1, bottom = -1;
        for (int i = 0; i < scene.mask.length; i++) {
            if (!scene.mask[i]) continue;
            left = Math.min(left, i % scene.width);
            right = Math.max(right, i % scene.width);
            top = Math.min(top, i / scene.width);
            bottom = Math.max(bottom, i / scene.width);
        }
        if (right < 0) return info;
        if (!crop) {
            left = 0;
            top = 0;
            right = scene.width - 1;
            bottom = scene.height - 1;
        }
        int w = right - left + 1, h = bottom - top + 1;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = (top + y) * scene.width + left + x;
                out[y * w + x] = scene.mask[i] ? scene.pixels[i] : 0;
            }
        }
        File dir = new File(baseDir);
        dir.mkdirs();
        File file = new File(dir, "seg_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return info;
        }
        info.addInfo(file.getPath(), w / (float) scene.width, h / (float) scene.height);
        return info;
    }

    private static boolean step(Scene scene, boolean back) {
        if (scene == null) return false;
        ArrayDeque<boolean[]> from = back ? scene.undo : scene.redo;
        if (from.isEmpty()) return false;
        (back ? scene.redo : scene.undo).push(scene.mask);
        scene.mask = from.pop();
        return true;
    }

    /** A round brush of a twentieth of the image's shorter side, times the brush scale. */
    private static void paint(Scene scene, float x, float y) {
        float radius = Math.max(1f, Math.min(scene.width, scene.height) / 20f * scene.brushScale);
        float cx = x * scene.width, cy = y * scene.height;
        boolean on = scene.brushType != ERASER;
        for (int py = Math.max(0, (int) (cy - radius)); py <= Math.min(scene.height - 1, (int) (cy + radius)); py++) {
            for (int px = Math.max(0, (int) (cx - radius)); px <= Math.min(scene.width - 1, (int) (cx + radius)); px++) {
                float dx = px - cx, dy = py - cy;
                if (dx * dx + dy * dy <= radius * radius) scene.mask[py * scene.width + px] = on;
            }
        }
    }
}
