/*
 * Lets an implementer play one raw audio resource at a time, looked up by name, through a shared
 * MediaPlayer, and tint the current row background as playing or idle. Stopping or reaching the
 * end releases the player, sets audioId to -1 and repaints the idle color.
 */
package com.daltevo.overvoice

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

interface AudioInterface {
    var audioId: Int?
    var mp: MediaPlayer?
    var ctx: Context?
    var currentPlayingBG: ConstraintLayout?

    fun stopAudio(){
        mp?.stop()
        releaseAudio()
    }

    fun releaseAudio(){
        audioId = -1
        setSoundBGColor(R.color.colorSoundBG)
        mp?.release()
        mp = null
    }

    fun playAudio(path: String) {
        if(mp != null && mp!!.isPlaying) stopAudio()

        // The name is resolved among raw resources in ctx's own package.
        mp = MediaPlayer.create(ctx, ctx?.resources!!.getIdentifier(path, "raw", ctx?.packageName))
        mp?.setOnCompletionListener { releaseAudio() }
        mp?.start()
        setSoundBGColor(R.color.colorSoundBGPlaying)
    }

    fun setSoundBGColor(color: Int){
        currentPlayingBG?.background = ColorDrawable(ContextCompat.getColor(ctx!!, color))
    }
}
