/*
 * Builds a small GL texture from a fixed table of 32 pixel values and returns its name to the
 * caller, who then owns it and must delete it. Every GLES20 call here needs a current GL context
 * on the calling thread.
 */
package app.gl

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import java.nio.IntBuffer

object GlTextures {
    // Creates a 1x32 texture holding a black alpha gradient, fading from opaque to nearly transparent.
    @JvmStatic
    fun createTexture(
        filter: Int,
    ): Int {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        val texture = textures[0]

        // Holds exactly 32 ints, one per pixel of the 1x32 bitmap below, which
        // copyPixelsFromBuffer needs in order to fill it.
        val values = IntBuffer.wrap(
            intArrayOf(
                0xFE000000.toInt(),
                0xFE000000.toInt(),
                0xFC000000.toInt(),
                0xFB000000.toInt(),
                0xFA000000.toInt(),
                0xF9000000.toInt(),
                0xF7000000.toInt(),
                0xF4000000.toInt(),
                0xF1000000.toInt(),
                0xED000000.toInt(),
                0xE8000000.toInt(),
                0xE3000000.toInt(),
                0xDC000000.toInt(),
                0xD4000000.toInt(),
                0xCC000000.toInt(),
                0xC3000000.toInt(),
                0xB9000000.toInt(),
                0xAD000000.toInt(),
                0xA1000000.toInt(),
                0x93000000.toInt(),
                0x84000000.toInt(),
                0x75000000,
                0x66000000,
                0x57000000,
                0x49000000,
                0x3A000000,
                0x2D000000,
                0x21000000,
                0x16000000,
                0x0D000000,
                0x07000000,
                0x02000000,
            ),
        )
        val palette = Bitmap.createBitmap(1, 32, Bitmap.Config.ARGB_8888)
        palette.copyPixelsFromBuffer(values)

        // The texture stays bound to GL_TEXTURE_2D on the active unit after this method returns.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        // Minification is fixed to linear, so only level 0 is needed and no mipmaps are built.
        // Magnification follows the caller's filter argument.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter)
        // Clamping keeps samples at either end from wrapping into the opposite end of the
        // gradient.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, palette, 0)
        // texImage2D has already copied the pixels into GL, so the bitmap can be freed here.
        palette.recycle()

        return texture
    }
}
