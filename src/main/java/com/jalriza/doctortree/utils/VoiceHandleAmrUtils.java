/*
 * Drives push-to-talk voice recording on a view. Pressing shows a level popup and starts recording
 * through the voice handler; releasing ends it after a short delay and reports the length and file
 * to a listener. The touch listener and the main-looper handler share startTime, voiceLen,
 * currentVoiceUri and recordPopupWindow. HANDLER_ANIM reschedules itself every 150 ms until it is
 * removed, and HANDLER_CLOSE stops the recording and reports it. startRecord and stopAudio are a
 * separate MediaRecorder path that writes AMR-NB audio to a given file, and they do not touch the
 * handler or the popup.
 */
package com.jalriza.doctortree.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.widget.RecordPopupWindow;

import io.rong.imkit.common.IVoiceHandler;

import java.io.File;
import java.io.IOException;

public class VoiceHandleAmrUtils {
    private MediaRecorder recorder = null;
    private long startTime = 0l;
    private View enPressView = null;
    private Context context = null;
    private int voiceLen = 0;
    private IVoiceHandler mVoiceHandler = null;
    private Uri currentVoiceUri = null;
    private VoiceListener voiceListener = null;
    private boolean isEnable = true;
    public static final int HANDLER_ANIM = 2;
    public static final int HANDLER_CLOSE = 3;
    private RecordPopupWindow recordPopupWindow;

    public VoiceHandleAmrUtils(Context context, String voiceFilePath, View enPressView, View parentView) {
        this.enPressView = enPressView;
        this.context = context;
        this.enPressView = enPressView;
        this.parentView = parentView;
        // Recordings made by the touch flow go through this handler into the file at
        // voiceFilePath.
        mVoiceHandler = new IVoiceHandler.VoiceHandler(context, new File(voiceFilePath));
        this.addViewListener();
    }

    private void addViewListener() {
        // Without a press view no touch listener is installed, so only the play, stop and
        // MediaRecorder methods are usable.
        if (this.enPressView != null)
            this.enPressView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.e("my", "ACTION_DOWN");
                            // A new popup is built on every press, and ACTION_UP and ACTION_CANCEL
                            // dismiss whichever one was built last.
                            recordPopupWindow = new RecordPopupWindow(context);
                            recordPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                            recordPopupWindow.record_pop_rightView.setVisibility(View.GONE);
                            // Removing pending messages before sending keeps a single animation
                            // loop running, even after repeated presses.
                            handler.removeMessages(HANDLER_ANIM);
                            handler.sendEmptyMessage(HANDLER_ANIM);
                            startTime = System.currentTimeMillis();
                            // If a release happened less than 500 ms ago, its delayed close is
                            // still queued. It runs here synchronously, so the previous recording
                            // is stopped and reported before a new one starts.
                            if (handler.hasMessages(HANDLER_CLOSE)) {
                                handler.removeMessages(HANDLER_CLOSE);
                                handler.handleMessage(handler.obtainMessage(HANDLER_CLOSE));
                            }
                            mVoiceHandler.startRec();
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.e("my", "ACTION_UP");
                            recordPopupWindow.dismiss();
                            handler.removeMessages(HANDLER_ANIM);
                            // The length is truncated to whole seconds. For example, 1900 ms gives
                            // 1, and 900 ms gives 0, which the close step rejects as too short.
                            voiceLen = (int) ((System.currentTimeMillis() - startTime) / 1000);
                            // The recording is not stopped here; HANDLER_CLOSE stops it 500 ms
                            // later on the main thread.
                            handler.sendEmptyMessageDelayed(HANDLER_CLOSE, 500);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            Log.e("my", "ACTION_CANCEL");
                            // Cancel stops at once with false instead of true. Unlike release, it
                            // skips the length check and the listener, and it leaves voiceLen at
                            // its previous value.
                            currentVoiceUri = mVoiceHandler.stopRec(false);
                            recordPopupWindow.dismiss();
                            handler.removeMessages(HANDLER_ANIM);
                            break;
                    }


                    // Returning false lets the view's own touch handling run. UP and CANCEL reach
                    // this listener only if that handling consumes the DOWN, for example when the
                    // view is clickable.
                    return false;
                }
            });
    }

    /**
     * Playback errors are printed and swallowed, so the caller gets no failure signal.
     */
    public void play(Uri uri) {
        try {
            mVoiceHandler.play(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null or empty path is ignored without playing anything.
     */
    public void play(String path) {
        try {
            if (path != null && !path.equals(""))
                mVoiceHandler.play(Uri.fromFile(new File(path)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            mVoiceHandler.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VoiceListener getVoiceListener() {
        return voiceListener;
    }

    public void setVoiceListener(VoiceListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    public interface VoiceListener {
        public abstract void voiceCompleted(int voiceLen, Uri voiceUri);
    }

    /**
     * Returns the whole seconds measured at the last release, widened to long.
     */
    public long getVoiceLen() {
        return voiceLen;
    }

    public Uri getCurrentVoiceUri() {
        return currentVoiceUri;
    }

    /**
     * One drawable for each level 0 to 6, indexed by the clamped level computed in HANDLER_ANIM.
     */
    int[] frame = {R.drawable.amp1, R.drawable.amp2, R.drawable.amp3, R.drawable.amp4, R.drawable.amp5, R.drawable.amp6,
            R.drawable.amp7};
    private View parentView;

    /**
     * Bound to the main looper, so both messages update the popup and show toasts on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case HANDLER_ANIM:
                        // The next tick is queued before the level is read, so the loop keeps
                        // going even if getCurrentDb throws into the catch below.
                        handler.sendMessageDelayed(handler.obtainMessage(HANDLER_ANIM), 150);
                        int db = mVoiceHandler.getCurrentDb();
                        // The dB value is divided by 7 and clamped to 0..6. For example, 30 gives
                        // 4 (amp5), 50 gives 7 and is clamped to 6, and a negative value gives 0.
                        int level = (db / 7);
                        if (level > 6) {
                            level = 6;
                        }
                        if (level < 0) {
                            level = 0;
                        }
                        // The loop may still fire just after the popup is dismissed, so it only
                        // draws while the popup is showing.
                        if (recordPopupWindow != null && recordPopupWindow.isShowing()) {
                            recordPopupWindow.anim.setBackgroundResource(frame[level]);
                        }
                        break;
                    case HANDLER_CLOSE:
                        // The URI is stored even when the recording turns out too short.
                        currentVoiceUri = mVoiceHandler.stopRec(true);
                        // Recordings under one second show a "too short, retry" toast and never
                        // reach the listener.
                        if (voiceLen < 1) {
                            Toast.makeText(context, "录音时间太短,请重试!", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The listener is optional; with none set, the result stays available
                        // through the getters.
                        if (voiceListener != null)
                            voiceListener.voiceCompleted(voiceLen, currentVoiceUri);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //录音
    public boolean startRecord(String voicePath) {
        // An existing recorder is stopped and released first, which blocks this thread for about
        // 500 ms inside stopAudio.
        if (recorder != null) {
            stopAudio();
        }
        // MediaRecorder needs this order: source, then output format, then encoder and file, then
        // prepare and start. Reordering these calls throws IllegalStateException.
        recorder = new MediaRecorder();
        // 这里选择麦克风作为录音源
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置录制的音频格式
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 设置音频编码格式
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 设置录制音频时存放路径
        recorder.setOutputFile(voicePath);
        try {
            // This shares startTime with the touch flow, so the two paths should not record at the
            // same time.
            startTime = System.currentTimeMillis();
            // On failure the recorder stays in the field, and a later stopAudio still releases it
            // because release sits in a finally block.
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Returns true only when prepare and start succeeded.
        return true;
    }

    //停止录音
    public void stopAudio() {
        try {
            if (recorder != null) {
                // Blocks the calling thread for 500 ms before stopping. recorder is released and
                // cleared even if stop throws.
                Thread.sleep(500);
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                    recorder = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
