/*
 * Caches GL textures by drawable name. getTexture drops any extension, returns a cached texture
 * when present, and otherwise finds the resource ID by reflection on R.drawable, decodes the
 * bitmap unscaled, uploads it with linear filtering and stores it. getTextures loads a numbered
 * series through getTexture, and clear empties the cache so a new GL context uploads everything
 * again.
 */
package com.hg.panzerpanic.gfx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.game.RenderThread;
import com.drateno.panzerpanic.R;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads each texture once per GL surface. A file name such as "papier_a.pvr" names the drawable
 * papier_a.
 */
public class TextureManager {
    private static final HashMap<String, Texture2D> textures = new HashMap<String, Texture2D>();

    public static synchronized Texture2D getTexture(String file) {
        // Only the first dot counts: "papier_a.pvr" gives papier_a.
        String name = file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
        Texture2D texture = textures.get(name);
        if (texture == null) {
            int resID;
            try {
                // The drawable IDs are static fields, hence getInt(null); an unknown name becomes
                // an IllegalArgumentException that names it.
                resID = R.drawable.class.getField(name).getInt(null);
            } catch (Exception e) {
                throw new IllegalArgumentException("no drawable " + name, e);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Without density scaling the bitmap keeps its file size, so Texture2D's pixel sizes
            // match the image.
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(Main.mInstance.getResources(), resID, options);
            // OpenGL ES calls act on the context current on the calling thread, so a texture that
            // is not yet cached must be loaded where that context is current.
            GL10 gl = RenderThread.getGL();
            int[] names = new int[1];
            gl.glGenTextures(1, names, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, names[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            texture = new Texture2D(names[0], bitmap.getWidth(), bitmap.getHeight());
            // Width and height are read before the bitmap is recycled; the uploaded texture keeps
            // its own copy of the pixels.
            bitmap.recycle();
            textures.put(name, texture);
        }
        return texture;
    }

    /**
     * Loads the numbered textures of a name pattern, such as "krater_%d" for krater_1 to krater_count.
     */
    public static Texture2D[] getTextures(String pattern, int count) {
        Texture2D[] textures = new Texture2D[count];
        for (int i = 0; i < count; i++) {
            // Numbers start at 1: a count of 5 loads name_1 to name_5.
            textures[i] = getTexture(String.format(pattern, i + 1));
        }
        return textures;
    }

    /**
     * Forgets every texture; a new GL surface starts without them.
     */
    public static synchronized void clear() {
        // Texture2D objects already held in other classes' static fields keep their old GL names
        // until their initTextures runs again.
        textures.clear();
    }
}
