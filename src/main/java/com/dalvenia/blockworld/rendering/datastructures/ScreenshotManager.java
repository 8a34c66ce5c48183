package com.dalvenia.blockworld.rendering.datastructures;

import android.graphics.Bitmap;
import android.os.Environment;

import com.dalvenia.blockworld.game.datastructures.persistence.PersistenceManager;
import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.synchronizer.datastructures.StatusMessage;
import com.dalvenia.blockworld.utils.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

public class ScreenshotManager {
	int[] pixels;

	Bitmap bitmap;

	int[] flippedPixels;

	float freeMemoryKb;

	int row;

	int column;

	int outRow;

	int blueShifted;

	int pixel;

	int combined;

	int redShifted;

	float requiredMemoryKb;

	int size;

	OpenGLRenderer renderer;

	public static final int CODE_OK = 0;

	public static final int CODE_OUTOFMEMORY = 1;

	public static final int CODE_EXCEPTION = 2;

	public ScreenshotManager( OpenGLRenderer p_OpenGLRenderer ) {
		this.renderer = p_OpenGLRenderer;
	}

	public void perform() {
		// If screenshot field is set, take one
		if ( renderer.gameDataReceiver.takeScreenshot == true ) {
			// The flag is cleared first so a failure does not retrigger a screenshot every frame.
			renderer.gameDataReceiver.takeScreenshot = false;
			GL11 gl = renderer.glReference;

			if ( PersistenceManager.canAccessExternalStorage() == true ) {
				// Create directory if it does not yet exist

				File drvDirectoryPictures = new File(
						Environment
								.getExternalStorageDirectory(),
						"Pictures/BlockWorld/" );

				drvDirectoryPictures.mkdirs();

				// Compose next free filename

				int i = 0;
				File drvFile = new File(
						Environment
								.getExternalStorageDirectory(),
						"Pictures/BlockWorld/screenshot_" + i + ".png" );

				// Counts up from screenshot_0.png to the first name not yet present, so existing
				// files are never overwritten.
				while ( drvFile.exists() ) {
					i++;
					drvFile = new File(
							Environment
									.getExternalStorageDirectory(),
							"Pictures/BlockWorld/screenshot_" + i + ".png" );
				}

				// Dimensions are rounded because the renderer keeps width and height as floats.
				int code = takeScreenshot( drvFile, gl,
						Math.round( renderer.currentWidth ),
						Math.round( renderer.currentHeight ) );

				if ( code == CODE_OK ) {
					// The status message is shared with another thread, so it is written under the
					// synchronizer lock.
					synchronized ( renderer.renderDataSynchronizer ) {
						renderer.renderDataSynchronizer.gameDataInformation.statusMessage = new StatusMessage(
								"Screenshot saved in 'Pictures'",
								System.nanoTime() + 1000000000L * 6 );
					}
				}
				else if ( code == CODE_EXCEPTION ) {
					synchronized ( renderer.renderDataSynchronizer ) {
						renderer.renderDataSynchronizer.gameDataInformation.statusMessage = new StatusMessage(
								"Error saving screenshot!",
								System.nanoTime() + 1000000000L * 3 );
					}
				}
				else if ( code == CODE_OUTOFMEMORY ) {
					synchronized ( renderer.renderDataSynchronizer ) {
						renderer.renderDataSynchronizer.gameDataInformation.statusMessage = new StatusMessage(
								"Out of memory. Try again!",
								System.nanoTime() + 1000000000L * 3 );
					}
				}
			}
		}
	}

	/**
	 * Takes a screenshot of a specific size and saves it as PNG.
	 * 
	 * @param p_File File to be saved
	 * @param gl GL reference to read the pixels from
	 * @param width Desired width to be saved
	 * @param height Desired height to be saved
	 * @return Resulting code from CODE_OK, CODE_OUTOFMEMORY, CODE_EXCEPTION
	 */
	public int takeScreenshot( File p_File, GL11 gl, int width, int height ) {
		// Two full-frame int arrays are allocated at once, 8 bytes per pixel; a 1920x1080 capture
		// takes about 16 MB before the bitmap itself.
		size = width * height;
		try {
			pixels = new int[size];

			flippedPixels = new int[size];
		}
		catch ( OutOfMemoryError e ) {
			pixels = null;
			return CODE_OUTOFMEMORY;
		}
		IntBuffer pixelBuffer = IntBuffer.wrap( pixels );
		pixelBuffer.position( 0 );
		// RGBA bytes read into ints on a little-endian device come out as ABGR, which the loop
		// below converts.
		gl.glReadPixels( 0, 0, width, height, GL11.GL_RGBA,
				GL11.GL_UNSIGNED_BYTE, pixelBuffer );

		row = 0;
		outRow = 0;
		int rowOffset;
		int outRowOffset;

		// Swap red and blue and flip the image vertically
		for ( row = 0, outRow = 0; row < height; row++, outRow++ ) {
			rowOffset = row * width;
			// OpenGL rows start at the bottom, Bitmap rows at the top, so row 0 is written to the
			// last output row.
			outRowOffset = ( ( height - outRow - 1 ) * width );
			for ( column = 0; column < width; column++ ) {

				pixel = pixels[rowOffset + column]; // ABGR
				blueShifted = ( pixel >> 16 ) & 0xff; // blue to lowest byte

				redShifted = ( pixel << 16 ) & 0xff0000; // red to third byte

				// Alpha and green stay in place; only red and blue trade bytes.
				combined = ( ( pixel & 0xff00ff00 ) | redShifted | blueShifted ); // ARGB

				flippedPixels[outRowOffset + column] = combined;
			}
		}

		bitmap = Bitmap.createBitmap(
				flippedPixels,
				width,
				height,
				Bitmap.Config.ARGB_8888 );

		// clear the old buffer
		pixelBuffer.clear();
		// Dropping the arrays lets them be collected before PNG compression allocates more.
		pixels = null;
		flippedPixels = null;
		try {
			FileOutputStream fos;
			fos = new FileOutputStream( p_File );
			boolean saved;
			try {
				saved = bitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );
				fos.flush();
			}
			finally {
				fos.close();
			}
			return saved ? CODE_OK : CODE_EXCEPTION;
		}
		catch ( Exception e ) {
			Logs.v(
					"bwg",
					e.getMessage() );
			return CODE_EXCEPTION;
		}
	}
}
