/*
 * Records MP3 audio under a random resource id and plays stored MP3s back by such ids through one
 * shared MediaPlayer. startRecord must run before stopRecord or getLocalId, since both read fields
 * it sets. A timer ends recording after one minute and reports the id through the listener;
 * otherwise stopRecord returns it. Playback ids are checked for an existing .mp3 before play,
 * pause or stop, and the player starts once its asynchronous preparation finishes. release frees
 * the player, so no playback works afterwards.
 */
package com.dravibex.iwop.handler.audio

import android.media.MediaPlayer
import com.daldenix.utils.Logger
import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.handler.error.ApiException
import com.dravibex.iwop.utils.FileHandler
import com.lordelin.recordlib.view.MP3Recorder
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class RecordHandler(private val mListener: RecordListener) {
    private lateinit var mRecorder: MP3Recorder
    private lateinit var mMp3FileName: String
    private var mMp3Path: String? = null
    private lateinit var mTimer: Timer
    /**
     * 1 * 60 * 1000 = 60000 ms, the longest a recording runs before the timer stops it.
     */
    private val maxTime = (1 * 60 * 1000).toLong()
    val EXT_MP3 = ".mp3"
    private val STATE_SUCCESS = "success"
    private val STATE_ERROR = "error"
    private val STATE_PREPARE = "prepare"
    private val STATE_RECORDING = "recording"

    private val mMediaPlayer = MediaPlayer()
    private var mCurrentLocalId: String? = null

    /**
     * Moves from prepare to recording in startRecord, then to success when a recording ends.
     */
    private var mState = STATE_PREPARE

    fun startRecord() {
        // A second start while recording is refused, so the running recorder and timer are kept.
        if (mState == STATE_RECORDING) throw ApiException("正在录音中")

        mMp3Path = FileHandler.getResPath(ApplicationIWOP.getContext().applicationContext, "")
        // A random UUID with its hyphens removed, 32 hex characters, used as both file name and
        // local id.
        mMp3FileName = genId()
        mCurrentLocalId = mMp3FileName

        mRecorder = MP3Recorder(File(mMp3Path, mMp3FileName + EXT_MP3))
        mRecorder.start()

        // Stop the recording automatically once maxTime has elapsed
        mTimer = Timer()
        mTimer.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the timer's own thread; the recorder's flag prevents a second stop if
                // stopRecord already ran.
                if (mRecorder.isRecording) {
                    mRecorder.setPause(false)
                    mRecorder.stop()
                    mState = STATE_SUCCESS
                    // The same URL form that stopRecord returns, so callers get one id format from
                    // either path.
                    mListener.onVoiceRecordEnd("iwop://resourceid/$mMp3FileName")
                }
                mTimer.cancel()
            }
        }, maxTime)
        mState = STATE_RECORDING
    }

    fun stopRecord(): String? {
        if (mState != STATE_RECORDING) throw ApiException("当前不处于录音状态")
        // Cancelling first keeps the one-minute task from firing after a manual stop.
        mTimer.cancel()

        // If the recorder has already stopped, null is returned and the state stays at recording.
        return if (mRecorder.isRecording) {
            mRecorder.setPause(false)
            mRecorder.stop()
            mState = STATE_SUCCESS
            "iwop://resourceid/$mMp3FileName"
        } else null
    }

    fun getLocalId(): String {
        return mMp3FileName
    }

    fun play(localId: String) {
        checkRes(localId)
        // Asking to play the id that is already playing is a no-op.
        if(mMediaPlayer.isPlaying && localId == mCurrentLocalId) return
        else if(mMediaPlayer.isPlaying){
            mMediaPlayer.stop()
        }
        val audioPath = FileHandler.fixUrlToPath(localId) + ".mp3"
        // The player must be reset before a new data source can be set on reuse.
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(audioPath)
        mCurrentLocalId = localId
        mMediaPlayer.prepareAsync()
        mMediaPlayer.setOnPreparedListener(mPreparedListener)
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener)
        mMediaPlayer.setOnErrorListener { mp, what, extra ->
            Logger.i(1, "mp err", what, extra)
            return@setOnErrorListener false
        }
    }

    fun pauseVoice(id: String) {
        checkRes(id)
        if(!mMediaPlayer.isPlaying) return
        // Pausing is only allowed for the id that is currently playing.
        if(id != mCurrentLocalId) throw ApiException("没找到localId对应的资源")
        mMediaPlayer.pause()
    }

    fun stopVoice(id: String){
        checkRes(id)
        mMediaPlayer.stop()
    }

    private fun checkRes(localId: String) {
        if (!isResValid(localId)) throw ApiException("ERR_MSG_RES_NOTFOUND", "错误的localId")
    }

    private fun isResValid(resId: String): Boolean {
        val path = FileHandler.fixUrlToPath(resId)
        return FileHandler.isFileValid("$path.mp3")
    }

    private fun resolveError() {
        mState = STATE_ERROR
        val failedRes = File(mMp3Path, mMp3FileName)
        if (failedRes.exists()) {
            failedRes.delete()
        }
        if (mRecorder.isRecording) {
            mRecorder.stop()
        }
    }

    fun release() {
        try {
            // stopRecord throws when nothing is recording; the catch lets the player still be
            // released.
            stopRecord()
            if(mMediaPlayer.isPlaying) mMediaPlayer.stop()
        } catch (e: Exception){
            Logger.i(1, "err on release:${e.message}")
        }
        mMediaPlayer.reset()
        mMediaPlayer.release()
    }

    private fun genId(): String {
        val uuid = UUID.randomUUID().toString()
        return uuid.replace("-", "")
    }

    /**
     * prepareAsync in play ends here, and this is what starts the sound.
     */
    private val mPreparedListener = MediaPlayer.OnPreparedListener { mp ->
        mp.start()
    }

    private val mBufferingUpdateListener = MediaPlayer.OnBufferingUpdateListener { mp, percent ->
        Logger.i("onBufferingUpdate--->", "$percent%")
    }

    init {
        mMediaPlayer.setOnCompletionListener { mp ->
            mListener.onVoicePlayEnd(mCurrentLocalId!!)
            mp.reset()
        }
    }


    interface RecordListener {
        fun onVoiceRecordEnd(localId: String)
        fun onVoicePlayEnd(localId: String)
    }
}
