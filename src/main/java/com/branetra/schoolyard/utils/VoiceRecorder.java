package com.branetra.schoolyard.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * 录音：用 AudioRecord 录 8kHz 单声道 16 位 PCM，在自己的线程上读入内存；
 * encode 把最近一次录音编码为 Ogg Speex（.spx）文件。
 */
public class VoiceRecorder {
	private static final String TAG = "VoiceRecorder";
	private static final int SAMPLE_RATE = 8000;
	/** 每毫秒的字节数：8000 采样/秒 × 2 字节 */
	private static final int BYTES_PER_MS = SAMPLE_RATE * 2 / 1000;
	/** Speex 窄带模式与质量 */
	private static final int SPEEX_MODE = 0;
	private static final int SPEEX_QUALITY = 8;

	private volatile boolean mIsRecording;
	private volatile long mStartTime;
	private volatile long mStopTime;
	private Thread mThread;
	private ByteArrayOutputStream mPcm = new ByteArrayOutputStream();

	public boolean isOnUsing() {
		return mIsRecording;
	}

	/**
	 * 开始录音
	 *
	 * @return 录音设备是否可用
	 */
	public synchronized boolean start() {
		if (mIsRecording) {
			return false;
		}
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			return false;
		}
		final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		mPcm = pcm;
		record.startRecording();
		mStartTime = SystemClock.elapsedRealtime();
		mIsRecording = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (true) {
					// 只录到当前时刻（停止后到停止时刻）为止，read() 不阻塞的音源也不会录多
					long end = mIsRecording ? SystemClock.elapsedRealtime() : mStopTime;
					long want = (end - mStartTime) * BYTES_PER_MS - pcm.size();
					if (want <= 0) {
						if (!mIsRecording) {
							break;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							break;
						}
						continue;
					}
					int n = record.read(buffer, 0, (int) Math.min(buffer.length, want));
					if (n <= 0) {
						break;
					}
					pcm.write(buffer, 0, n);
				}
				record.stop();
				record.release();
			}
		}, "VoiceRecorder");
		mThread.start();
		return true;
	}

	/**
	 * 停止录音，等录音线程读完；未在录音时什么也不做。
	 */
	public synchronized void stop() {
		if (mIsRecording) {
			mStopTime = SystemClock.elapsedRealtime();
			mIsRecording = false;
		}
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				Log.e(TAG, "stop", e);
			}
			mThread = null;
		}
	}

	/**
	 * 把最近一次录音编码为 Ogg Speex 文件，最后不足一帧的部分补静音。
	 *
	 * @return 是否写成功
	 */
	public boolean encode(String outFilePath) {
		byte[] pcm = mPcm.toByteArray();
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(SPEEX_MODE, SPEEX_QUALITY, SAMPLE_RATE, 1);
		int frameBytes = 2 * encoder.getFrameSize();
		byte[] frame = new byte[frameBytes];
		byte[] encoded = new byte[frameBytes];
		OggSpeexWriter writer = new OggSpeexWriter(SPEEX_MODE, SAMPLE_RATE, 1, 1, false);
		try {
			File file = new File(outFilePath);
			file.getParentFile().mkdirs();
			writer.open(file);
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
			for (int i = 0; i < pcm.length; i += frameBytes) {
				Arrays.fill(frame, (byte) 0);
				System.arraycopy(pcm, i, frame, 0, Math.min(frameBytes, pcm.length - i));
				encoder.processData(frame, 0, frameBytes);
				int size = encoder.getProcessedData(encoded, 0);
				if (size > 0) {
					writer.writePacket(encoded, 0, size);
				}
			}
			writer.close();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "编码失败 " + outFilePath, e);
			return false;
		}
	}
}
