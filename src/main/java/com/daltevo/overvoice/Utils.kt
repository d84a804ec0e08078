package com.daltevo.overvoice

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

class Utils {
    companion object {
        /**
         * Deletes the direct children of the app's external Downloads folder.
         */
        fun clearTempAudioFolder(ctx: Context?) {
            // Get File location
            val folder : File = ctx?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!

            // Get File/s Array
            val allFiles : Array<File>? = folder.listFiles()

            // Delete File/s in Array
            if (allFiles != null) {
                // listFiles() returns null if the folder is missing or unreadable, and then
                // nothing is deleted.
                for (f in allFiles)
                    f.delete()
            }
        }

        // Reads the stream as a UTF-8 JSON string
        fun loadJSON(inpStream: InputStream): String? {
            try {
                // Reads to the end of the stream.
                val buffer = inpStream.readBytes()
                inpStream.close()
                return buffer.toString(Charset.forName("UTF-8"))
            } catch (e: IOException) {
                return null
            }
        }
    }
}
