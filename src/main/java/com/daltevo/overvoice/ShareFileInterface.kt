/*
 * Shares a list of sounds by copying each one's raw resource to an .mp3 file, wrapping that file
 * in a FileProvider content URI and opening one chooser that sends all the URIs at once.
 * Implementers supply the Context in ctx, and it must be non-null before shareFiles runs, since
 * getUriForFile gets ctx!!.
 */
package com.daltevo.overvoice

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

interface ShareFileInterface {
    var ctx: Context?

    // Copies the sound's raw resource into an .mp3 file in the app's external downloads directory
    fun saveTempFile(sound: Sound): File {

        // The file is named only by title, so two sounds with the same title write to the same
        // file and the later copy wins.
        val tempFile = File(ctx?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "${sound.title}.mp3")
        // The raw resource is found by name from soundPath; if getIdentifier finds nothing it
        // returns 0 and openRawResource throws.
        ctx?.resources?.openRawResource(ctx?.resources!!.getIdentifier(sound.soundPath, "raw", ctx?.packageName))!!.use { inputStream ->
            FileOutputStream(tempFile).use { outputStream -> inputStream.copyTo(outputStream) }
        }
        return tempFile
    }

    fun shareFiles(selectedSounds: ArrayList<Sound>) {
        val soundFiles = ArrayList<Uri>()

        selectedSounds.forEach {
            soundFiles.add(
                FileProvider.getUriForFile(
                    ctx!!,
                    "com.daltevo.overvoice.fileprovider",
                    saveTempFile(it)
                )
            )
        }
        // An empty selection opens no chooser.
        if (soundFiles.size > 0) {
            val shareSounds = Intent()
            shareSounds.action = Intent.ACTION_SEND_MULTIPLE
            shareSounds.type = "audio/mp3"
            shareSounds.putParcelableArrayListExtra(Intent.EXTRA_STREAM, soundFiles)
            // Lets the receiving app read the content URIs without access to the app's files.
            shareSounds.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            ctx?.startActivity(Intent.createChooser(shareSounds, ctx?.getString(R.string.share_audio)))
        }
    }
}
