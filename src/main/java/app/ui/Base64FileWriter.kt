/*
 * Decodes a Base64 string into raw bytes and writes them to a file, usually one that getFile
 * resolves under the SDK's shared directory.
 */
package app.ui

import android.content.Context
import android.util.Base64
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object Base64FileWriter {
    @JvmStatic
    fun getFile(context: Context, fullFilename: String) = File(SdkUtils.getSharedDirectory(context), fullFilename)

    @JvmStatic
    @Throws(IOException::class)
    fun writeBase64(base64File: String, outFile: File) {
        Base64.decode(base64File, Base64.DEFAULT).let {
            // Append is false, so any existing content is replaced; use closes the stream even
            // when write throws.
            FileOutputStream(outFile, false).use { stream -> stream.write(it); stream.flush() }
        }
    }
}
