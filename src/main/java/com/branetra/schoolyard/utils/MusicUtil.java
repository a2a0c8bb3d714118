/*
 * Decodes an Ogg Speex file to wav by reading Ogg pages by hand and joining lacing segments into
 * packets. Audio packets go to SpeexDecoder, and PcmWaveWriter writes the decoded PCM to wavFile.
 * The writer only exists once the header packet has been seen.
 */
package com.branetra.schoolyard.utils;

import android.util.Log;

import com.branetra.schoolyard.configs.Configs;

import org.xiph.speex.PcmWaveWriter;
import org.xiph.speex.SpeexDecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 语音解码：把 Ogg Speex（.spx）语音文件解码为 MediaPlayer 能播放的 wav。
 */
public class MusicUtil {
	private static final String TAG = "MusicUtil";

	/** 解码出的临时 wav（decoder.wav）所在目录 */
	public static final String FPATH = Configs.CHAT_MSG_DIR_PATH_VOICE;

	/**
	 * 逐页读 Ogg：第一个包是 Speex 头，第二个是注释，其后每个包是一组语音帧。
	 *
	 * @return 是否解码成功
	 */
	public static boolean decode(File spxFile, File wavFile) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(spxFile)));
			SpeexDecoder decoder = new SpeexDecoder();
			PcmWaveWriter writer = null;
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			byte[] pageHeader = new byte[27];
			byte[] decoded = new byte[44100 * 2 * 2];
			int packetNo = 0;
			int nframes = 1;
			while (true) {
				try {
					in.readFully(pageHeader);
				} catch (EOFException e) {
					break;
				}
				// Every page must start with the OggS capture pattern; anything else raises an
				// IOException, which makes the method return false.
				if (pageHeader[0] != 'O' || pageHeader[1] != 'g' || pageHeader[2] != 'g' || pageHeader[3] != 'S') {
					throw new IOException("不是 Ogg 文件");
				}
				// Byte 26 of the page header is the segment count; & 0xff reads it as a value from
				// 0 to 255.
				byte[] lacing = new byte[pageHeader[26] & 0xff];
				in.readFully(lacing);
				for (byte segment : lacing) {
					byte[] data = new byte[segment & 0xff];
					in.readFully(data);
					packet.write(data, 0, data.length);
					// A 255-byte segment means the packet continues; for example, segments of 255,
					// 255 and 10 bytes form one 520-byte packet.
					if (data.length == 255) {
						continue;// 包未结束
					}
					byte[] p = packet.toByteArray();
					packet.reset();
					if (packetNo == 0) {
						// Speex 头（小端）：采样率 @36，模式 @40，声道 @48，每包帧数 @64
						int rate = readInt(p, 36);
						int channels = readInt(p, 48);
						nframes = readInt(p, 64);
						decoder.init(readInt(p, 40), rate, channels, false);
						wavFile.getParentFile().mkdirs();
						writer = new PcmWaveWriter(rate, channels);
						writer.open(wavFile);
						writer.writeHeader(null);
					} else if (packetNo > 1) {
						decoder.processData(p, 0, p.length);
						// The first processData call decodes one frame from the packet, and this
						// loop decodes the remaining nframes - 1.
						for (int i = 1; i < nframes; i++) {
							decoder.processData(false);
						}
						int size = decoder.getProcessedData(decoded, 0);
						if (size > 0) {
							writer.writePacket(decoded, 0, size);
						}
					}
					packetNo++;
				}
			}
			in.close();
			if (writer == null) {
				return false;
			}
			writer.close();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "解码失败 " + spxFile, e);
			return false;
		}
	}

	private static int readInt(byte[] b, int off) {
		// Little-endian: the bytes 0x80 0x3E 0x00 0x00 give 0x3E80, which is 16000.
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}
}
