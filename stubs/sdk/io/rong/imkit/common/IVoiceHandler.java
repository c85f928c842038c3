// Stand-in for the Rong IM SDK (not served by any registry): voice recording (AMR files in a
// given folder) and playback. No method throws: failures are logged.
package io.rong.imkit.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public interface IVoiceHandler {

	void startRec();

	/** Stops recording; returns the file's Uri when keep is true, else deletes it and returns null. */
	Uri stopRec(boolean keep);

	void play(Uri uri);

	void stop();

	/** The current input level in dB (0 when not recording). */
	int getCurrentDb();

	class VoiceHandler implements IVoiceHandler {
		private static final String TAG = "VoiceHandler";
		private final Context context;
		private final File folder;
		private MediaRecorder recorder;
		private File current;
		private MediaPlayer player;

		public VoiceHandler(Context context, File folder) {
			this.context = context;
			this.folder = folder;
		}

		@Override
		public void startRec() {
			stopRec(false);
			try {
				if (!folder.exists())
					folder.mkdirs();
				current = new File(folder, System.currentTimeMillis() + ".amr");
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(current.getAbsolutePath());
				recorder.prepare();
				recorder.start();
			} catch (Exception e) {
				Log.e(TAG, "startRec", e);
				release();
			}
		}

		@Override
		public Uri stopRec(boolean keep) {
			File file = current;
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (Exception e) {
					Log.e(TAG, "stopRec", e);
				}
			}
			release();
			if (file == null)
				return null;
			if (keep && file.exists())
				return Uri.fromFile(file);
			file.delete();
			return null;
		}

		private void release() {
			if (recorder != null) {
				try {
					recorder.release();
				} catch (Exception e) {
					Log.e(TAG, "release", e);
				}
			}
			recorder = null;
			current = null;
		}

		@Override
		public void play(Uri uri) {
			stop();
			try {
				player = new MediaPlayer();
				player.setDataSource(context, uri);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stop();
					}
				});
				player.prepare();
				player.start();
			} catch (Exception e) {
				Log.e(TAG, "play", e);
				stop();
			}
		}

		@Override
		public void stop() {
			if (player != null) {
				try {
					player.stop();
				} catch (Exception e) {
					Log.e(TAG, "stop", e);
				}
				player.release();
				player = null;
			}
		}

		@Override
		public int getCurrentDb() {
			if (recorder == null)
				return 0;
			try {
				int amplitude = recorder.getMaxAmplitude();
				return amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
			} catch (Exception e) {
				return 0;
			}
		}
	}
}
