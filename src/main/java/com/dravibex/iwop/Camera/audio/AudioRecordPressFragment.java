/*
 * A fragment that records an MP3 while the user works a press-style record button, draws a live
 * waveform, and then offers back and select controls. Each recording goes into the temp directory
 * under a file named from the current time in milliseconds. mState moves from -1 to STATE_PREPARE
 * in initView, to STATE_RECORDING once the recorder starts, to STATE_SUCCESS on stop, and to
 * STATE_SAVED after the select control writes the waveform bitmap as a thumbnail. Any failure sets
 * STATE_ERROR. Every exit pops the fragment, and onDestroy reports either the saved paths or a
 * cancel to the listener, depending on mState.
 */
package com.dravibex.iwop.Camera.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.fragment.AppBaseV4Fragment;
import com.dravibex.iwop.fragment.AudioRecordFragmentListener;
import com.dravibex.iwop.fragment.NewPageFragment;
import com.dravibex.iwop.utils.FileHandler;
import com.lordelin.recordlib.RecordButtonInterface;
import com.lordelin.recordlib.Utils;
import com.lordelin.recordlib.view.AudioPlayer;
import com.lordelin.recordlib.view.AudioWaveView;
import com.lordelin.recordlib.view.MP3Recorder;
import com.lordelin.recordlib.view.PressStartView;
import com.lordelin.recordlib.view.SendViewLittle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecordPressFragment extends AppBaseV4Fragment implements RecordButtonInterface {
    public static final String RECORD_MP3_PATH = "mp3_path";

    private RelativeLayout recorder_cancel;
    private PressStartView mRecorderBtn;
    private AudioWaveView audioWave;
    private MP3Recorder mRecorder;

    private RelativeLayout recordLayout;
    private SendViewLittle send;
    private ImageView iv_complebitmap;
    /**
     * Read from the "callbackId" argument in initArguments and passed back unchanged in every
     * listener call, so the caller can match the result to its request.
     */
    private String mCallbackId;
    /**
     * Assigned straight onto the instance by newInstance rather than through the argument Bundle.
     */
    private AudioRecordFragmentListener mListener;
    private String mMp3Path;
    /**
     * Recording limit in milliseconds: 60 * 1000 = 60000. initVar sets it and initView passes it
     * to the record button.
     */
    private int maxTime;

    private static final int STATE_PREPARE = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_SAVED = 4;
    private static final int STATE_CANCEL = 5;
    private static final int STATE_ERROR = 6;

    private static final String EXT_MP3 = ".mp3";
    private static final String EXT_PNG = ".png";

    /**
     * Stays -1 until initView runs, and onDestroy treats that as a cancel.
     */
    private int mState = -1;
    /**
     * Set at each recording start. getMp3FilePath, resolveError and cancelVideo all rebuild the
     * same file from it; for example the name "12345" with mMp3Path "/tmp" gives "/tmp/12345.mp3".
     */
    private String mMp3FileName;

    private AudioPlayer audioPlayer;
    private View menuView;

    /**
     * The listener is attached only when the given NewPageFragment also implements
     * AudioRecordFragmentListener; otherwise mListener stays null and onDestroy reports nothing.
     */
    public static Fragment newInstance(String callbackId, NewPageFragment fragment) {
        Fragment f = new AudioRecordPressFragment();
        Bundle args = new Bundle();
        args.putString("callbackId", callbackId);
        f.setArguments(args);
        if (fragment instanceof AudioRecordFragmentListener) {
            ((AudioRecordPressFragment) f).mListener = (AudioRecordFragmentListener) fragment;
        }
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void onVisibilityChange(boolean isVisibleToUser) {
        Logger.i(1, "onVisibilityChange");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.i(1, "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(1, "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.i(1, "onDestroyView");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only STATE_SAVED reports the paths. Every other state, including -1 before initView and
        // STATE_SUCCESS when the user left without choosing, reports a cancel. mListener is set
        // only when newInstance got a listener, so it may be null here and nothing is reported.
        if (mListener != null && mState == STATE_SAVED) {
            mListener.onAudioPathGet(mCallbackId, getMp3FilePath(), getThumbnailPath());
        } else if (mListener != null) {
            mListener.onAudioCancel(mCallbackId, null);
        }

        Logger.i(1, "onDestroy");
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mCallbackId = getArguments().getString("callbackId");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_record_press;
    }

    @Override
    protected void initVar(Context context) {
        mMp3Path = FileHandler.getTempPath();
        maxTime = 60 * 1000;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A tap anywhere on the root layout pops the fragment, as the close button does, so
        // onDestroy decides from mState what to report.
        mView.findViewById(R.id.f_layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        audioWave = (AudioWaveView) mView.findViewById(R.id.audioWave);
        send = (SendViewLittle) mView.findViewById(R.id.view_send);
        recordLayout = (RelativeLayout) mView.findViewById(R.id.recording_layout);
        mRecorderBtn = (PressStartView) mView.findViewById(R.id.recorder_mediastartview);
        // The button calls back into btn_StartRecord and btn_StopRecord, which drive the whole
        // recording cycle.
        mRecorderBtn.setOnRecordButtonListener(this);
        mRecorderBtn.setMaxTime(maxTime);
        recorder_cancel = (RelativeLayout) mView.findViewById(R.id.btn_close);
        iv_complebitmap = (ImageView) mView.findViewById(R.id.iv_complebitmap);

        recorder_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mState = STATE_PREPARE;
    }

    @Override
    public void handleMessage(Message msg) {
        // 录音器报告的错误消息
        if (msg.what == 22) {
            Toast.makeText(mView.getContext(), "没有麦克风权限", Toast.LENGTH_SHORT).show();
            resolveError();
        }
    }

    // 获取缩略图的绝对路径
    private String getThumbnailPath() {
        // Calls getMp3FilePath once to log and once to return, so both log lines appear on every
        // call.
        Logger.i("地址1" + FileHandler.getThumbnailFilePath(getMp3FilePath()));
        return FileHandler.getThumbnailFilePath(getMp3FilePath());
    }

    // 获取mp3文件绝对路径
    private String getMp3FilePath() {
        Logger.i("地址2" + mMp3Path + File.separator + mMp3FileName + EXT_MP3);
        return mMp3Path + File.separator + mMp3FileName + EXT_MP3;
    }

    private void resolveRecord() {
        // A fresh millisecond-based name at every start means a new recording never reuses the
        // previous file.
        mMp3FileName = String.valueOf(System.currentTimeMillis());
        mRecorder = new MP3Recorder(new File(mMp3Path, mMp3FileName + EXT_MP3));
        // Screen width in pixels divided by pixels per dp, using integer division; for example
        // 1080 px at 3 px per dp gives 360 waveform lines.
        int lineCount = Utils.getInstance().getWidthPixels(getActivity()) / Utils.getInstance().dp2px(getActivity(), 1.0F);
        mRecorder.setDataList(audioWave.getRecList(), lineCount);
        // Recorder errors arrive through mHandler and reach handleMessage.
        mRecorder.setErrorHandler(mHandler);
        try {
            mRecorder.start();
            audioWave.startView();
            // Set only after both start calls return, so a failed start leaves the state to
            // resolveError.
            mState = STATE_RECORDING;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "录音出现异常", Toast.LENGTH_SHORT).show();
            resolveError();
        }
    }

    /**
     * Sets STATE_ERROR first so that onDestroy reports a cancel. It deletes the partial file and
     * stops the recorder and waveform only if the recorder is still running; both steps sit inside
     * the mMp3Path check.
     */
    private void resolveError() {
        mState = STATE_ERROR;
        if (mMp3Path != null) {
            File file = new File(mMp3Path, mMp3FileName + EXT_MP3);
            if (file.exists()) {
                file.delete();
            }
            if (mRecorder != null && mRecorder.isRecording()) {
                mRecorder.stop();
                audioWave.stopView();
            }
        }
    }

    private void resolveStopRecord() {
        // A stop with no running recorder, such as after a failed start, does nothing, so the
        // state stays as it was.
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.setPause(false);
            mRecorder.stop();
            audioWave.stopView();
            recordLayout.setVisibility(View.INVISIBLE);
            iv_complebitmap.setVisibility(View.VISIBLE);
            // The frozen waveform bitmap replaces the recording layout, and the send view's back
            // and select controls are wired to cancelVideo and useAudio.
            iv_complebitmap.setImageBitmap(audioWave.getmCompleBitmap());
            send.backLayout.setOnClickListener(backClick);
            send.selectLayout.setOnClickListener(selectClick);
            send.startAnim();
            mState = STATE_SUCCESS;
        }
    }

    /**
     * Deletes the current file and returns to the recording layout. mState is left unchanged, so
     * leaving afterwards still reports a cancel unless a later recording is saved.
     */
    public void cancelVideo() {
        send.stopAnim();
        File file = new File(mMp3Path, mMp3FileName + EXT_MP3);
        if (file.exists()) {
            file.delete();
        }

        recordLayout.setVisibility(View.VISIBLE);
        iv_complebitmap.setVisibility(View.GONE);
    }

    /**
     * Writes the waveform as a JPEG at quality 70 to the thumbnail path, then pops the fragment.
     * If there is no bitmap, the recording still counts as saved without a thumbnail being
     * written. An IOException sets STATE_ERROR, so onDestroy reports a cancel.
     */
    public void useAudio() {
        String path = getThumbnailPath();
        File thumbPath = new File(path);
        if (!thumbPath.exists()) {
            FileHandler.createFile2(thumbPath);
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap bitmap = audioWave.getmCompleBitmap();
            if (bitmap == null) {
                mState = STATE_SAVED;
                finish();
                return;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            mState = STATE_SAVED;
        } catch (IOException e) {
            e.printStackTrace();
            mState = STATE_ERROR;
        }
        finish();
    }

    /**
     * Pops the back stack, which ends this fragment. When there is no FragmentManager, nothing
     * happens.
     */
    private void finish() {
        FragmentManager fm = getFragmentManager();

        if (fm != null) {
            fm.popBackStack();
        }
    }

    /**
     * Passes photoPath in the MP3 position and an empty string as the thumbnail path.
     */
    public void callbackAudioPath(String photoPath, String videoPath) {
        if (mListener != null) {
            mListener.onAudioPathGet(mCallbackId, photoPath, "");
        }
    }

    private View.OnClickListener backClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancelVideo();
        }
    };

    private View.OnClickListener selectClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            useAudio();
        }
    };

    @Override
    public void btn_StartRecord() {
        resolveRecord();
    }

    @Override
    public void btn_StopRecord() {
        resolveStopRecord();
    }

    /**
     * Zoom events are ignored.
     */
    @Override
    public void btn_Zoom(boolean zoom) {

    }
}
