package com.daltevo.overvoice

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

interface AudioInterface {
    fun getAudioId(): Int?
    fun setAudioId(id: Int?)
    fun getMp(): MediaPlayer?
    fun setMp(mp: MediaPlayer?)
    fun getCtx(): Context?
    fun setCtx(ctx: Context?)
    fun getCurrentPlayingBG(): ConstraintLayout?
    fun setCurrentPlayingBG(bg: ConstraintLayout?)

    fun stopAudio(){
        getMp()?.stop()
        releaseAudio()
    }

    /**
     * Resets the id to -1 rather than null and paints the current row idle before releasing, so no
     * row matches afterwards. This also runs when playback completes.
     */
    fun releaseAudio(){
        setAudioId(-1)
        setSoundBGColor(R.color.colorSoundBG)
        getMp()?.release()
        setMp(null)
    }

    fun playAudio(path: String) {
        if(getMp() != null && getMp()!!.isPlaying) stopAudio()

        // The path is a raw resource name. MediaPlayer.create returns null on failure, and the
        // safe calls below then do nothing.
        setMp(MediaPlayer.create(getCtx(), getCtx()?.getResources()!!.getIdentifier(path, "raw", getCtx()?.getPackageName())))
        getMp()?.setOnCompletionListener { releaseAudio() }
        getMp()?.start()
        setSoundBGColor(R.color.colorSoundBGPlaying)
    }

    fun setSoundBGColor(color: Int){
        if(getCurrentPlayingBG()!=null) getCurrentPlayingBG()!!.background = ColorDrawable(ContextCompat.getColor(getCtx()!!, color))
    }
}
