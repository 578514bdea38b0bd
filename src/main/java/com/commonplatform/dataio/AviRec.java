package com.commonplatform.dataio;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheException;

/**
 * Records an AVI movie (Motion JPEG video stream). Frames are JPEG images: getFrameData encodes
 * one, and writeavi appends it to the movie being recorded (started by startMovie, completed by
 * finishMovie, which writes the frame count and the index). The frame rate is the number of
 * frames over the record time, at most {@link #MAX_FPS}; extra frames are skipped by the callers
 * (getFramesToSkip).
 */
public class AviRec {

	private static final Logger logger = LogManager.getLogger(AviRec.class);

	/** The highest frame rate written. */
	public static final int MAX_FPS = 30;

	/** The movie being recorded, that writeavi appends to. */
	private static AviRec s_current;

	private final String m_path;
	private final int m_width;
	private final int m_height;
	private final double m_recordTime;
	private final int m_frameCount;
	private final int m_framesToSkip;
	private RandomAccessFile m_file;
	private long m_moviStart;
	private final List<long[]> m_index = new ArrayList<long[]>();
	private int m_maxFrameSize;

	/**
	 * @param path the AVI file
	 * @param width the frame width (divisible by 4)
	 * @param height the frame height (divisible by 2)
	 * @param recordTime the play time in seconds
	 * @param frameCount the number of frames offered
	 */
	public AviRec(String path, int width, int height, float recordTime, int frameCount) {
		m_path = path;
		m_width = width;
		m_height = height;
		m_recordTime = recordTime <= 0 ? 1 : recordTime;
		m_frameCount = Math.max(1, frameCount);
		double fps = m_frameCount / m_recordTime;
		m_framesToSkip = fps > MAX_FPS ? (int) Math.ceil(fps / MAX_FPS) - 1 : 0;
	}

	/**
	 * @param path the AVI file
	 * @param width the frame width
	 * @param height the frame height
	 * @param recordTime the play time in seconds
	 * @param frameCount the number of frames offered
	 */
	public AviRec(String path, int width, int height, Long recordTime, int frameCount) {
		this(path, width, height, recordTime == null ? 1f : recordTime.floatValue(), frameCount);
	}

	/** The number of offered frames to skip after each frame written. */
	public int getFramesToSkip() {
		return m_framesToSkip;
	}

	/** The frames per second of the movie. */
	private int fps() {
		int written = Math.max(1, m_frameCount / (m_framesToSkip + 1));
		return Math.max(1, (int) Math.round(written / m_recordTime));
	}

	/**
	 * Creates the file and writes the headers; frames then go to this movie.
	 *
	 * @throws CACheException when the file cannot be written
	 */
	public void startMovie() {
		try {
			m_file = new RandomAccessFile(m_path, "rw");
			m_file.setLength(0);
			writeHeaders(0);
			m_moviStart = m_file.getFilePointer() - 4; // points at 'movi'
			s_current = this;
		} catch (IOException ioe) {
			throw new CACheException("Cannot write " + m_path + ": " + ioe.getMessage(), ioe);
		}
	}

	/** Encodes and appends an image. */
	public void writeFrame(BufferedImage image) {
		byte[] data = getFrameData(image);
		append(data, data.length);
	}

	/** Encodes an image as a JPEG frame. */
	public static byte[] getFrameData(BufferedImage image) {
		BufferedImage rgb = image;
		if (image.getType() != BufferedImage.TYPE_INT_RGB) {
			rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(image, 0, 0, null);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(rgb, "jpg", out);
			return out.toByteArray();
		} catch (IOException ioe) {
			throw new CACheException("Cannot encode a movie frame", ioe);
		}
	}

	/** Appends encoded frame data to the movie being recorded. */
	public static void writeavi(byte[] data, int length) {
		if (s_current == null) {
			throw new CACheException("No movie is being recorded");
		}
		s_current.append(data, length);
	}

	private synchronized void append(byte[] data, int length) {
		try {
			long offset = m_file.getFilePointer();
			m_file.writeInt(fourcc("00dc"));
			m_file.writeInt(Integer.reverseBytes(length));
			m_file.write(data, 0, length);
			if ((length & 1) == 1) {
				m_file.write(0);
			}
			m_index.add(new long[] { offset - m_moviStart, length });
			m_maxFrameSize = Math.max(m_maxFrameSize, length);
		} catch (IOException ioe) {
			throw new CACheException("Cannot write a movie frame: " + ioe.getMessage(), ioe);
		}
	}

	/** Writes the index and the final sizes, and closes the file. */
	public synchronized void finishMovie() {
		try {
			long moviEnd = m_file.getFilePointer();
			m_file.writeInt(fourcc("idx1"));
			m_file.writeInt(Integer.reverseBytes(16 * m_index.size()));
			for (long[] entry : m_index) {
				m_file.writeInt(fourcc("00dc"));
				m_file.writeInt(Integer.reverseBytes(0x10));
				m_file.writeInt(Integer.reverseBytes((int) entry[0]));
				m_file.writeInt(Integer.reverseBytes((int) entry[1]));
			}
			long end = m_file.getFilePointer();
			m_file.seek(0);
			writeHeaders(m_index.size());
			// sizes of RIFF and movi
			m_file.seek(4);
			m_file.writeInt(Integer.reverseBytes((int) (end - 8)));
			m_file.seek(m_moviStart - 4);
			m_file.writeInt(Integer.reverseBytes((int) (moviEnd - m_moviStart)));
			m_file.close();
			logger.info("Movie {} written: {} frames", m_path, m_index.size());
		} catch (IOException ioe) {
			throw new CACheException("Cannot finish " + m_path + ": " + ioe.getMessage(), ioe);
		} finally {
			if (s_current == this) {
				s_current = null;
			}
		}
	}

	private void writeHeaders(int frames) throws IOException {
		int fps = fps();
		m_file.writeInt(fourcc("RIFF"));
		m_file.writeInt(0);
		m_file.writeInt(fourcc("AVI "));
		m_file.writeInt(fourcc("LIST"));
		m_file.writeInt(Integer.reverseBytes(4 + 64 + 12 + 64 + 48));
		m_file.writeInt(fourcc("hdrl"));
		m_file.writeInt(fourcc("avih"));
		m_file.writeInt(Integer.reverseBytes(56));
		le(1000000 / fps, m_maxFrameSize * fps, 0, 0x10, frames, 0, 1, m_maxFrameSize, m_width, m_height, 0, 0, 0, 0);
		m_file.writeInt(fourcc("LIST"));
		m_file.writeInt(Integer.reverseBytes(4 + 64 + 48));
		m_file.writeInt(fourcc("strl"));
		m_file.writeInt(fourcc("strh"));
		m_file.writeInt(Integer.reverseBytes(56));
		m_file.writeInt(fourcc("vids"));
		m_file.writeInt(fourcc("MJPG"));
		le(0, 0, 0, 1, fps, 0, frames, m_maxFrameSize, -1, 0);
		m_file.writeShort(0);
		m_file.writeShort(0);
		m_file.writeShort(Short.reverseBytes((short) m_width));
		m_file.writeShort(Short.reverseBytes((short) m_height));
		m_file.writeInt(fourcc("strf"));
		m_file.writeInt(Integer.reverseBytes(40));
		le(40, m_width, m_height);
		m_file.writeShort(Short.reverseBytes((short) 1));
		m_file.writeShort(Short.reverseBytes((short) 24));
		m_file.writeInt(fourcc("MJPG"));
		le(m_width * m_height * 3, 0, 0, 0, 0);
		m_file.writeInt(fourcc("LIST"));
		m_file.writeInt(0);
		m_file.writeInt(fourcc("movi"));
	}

	private void le(int... values) throws IOException {
		for (int v : values) {
			m_file.writeInt(Integer.reverseBytes(v));
		}
	}

	private static int fourcc(String code) {
		return (code.charAt(0) << 24) | (code.charAt(1) << 16) | (code.charAt(2) << 8) | code.charAt(3);
	}
}
