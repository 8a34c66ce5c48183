package com.dalvenia.blockworld.rendering.datastructures.geometry;

import com.dalvenia.blockworld.geoextractor.GeoExtractorEngine;
import com.dalvenia.blockworld.rendering.datastructures.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Axis-aligned boxes of one block type, drawn from vertex buffer objects. The boxes are added off
 * the GL thread; bufferToGPU, draw and clearBuffers run on it, draw between begin and end.
 * Every box has 6 faces of 4 vertices, so 768 boxes (18432 vertices) still fit short indices.
 */
public class CubeMesh {
	public final int blockType;
	FloatBuffer vertexBuffer, textureBuffer;
	ShortBuffer indexBuffer;
	int vertexCount = 0, indexCount = 0;
	int[] bufferIds = null;
	Texture texture;

	public CubeMesh(int cubeCapacity, int blockType) {
		this.blockType = blockType;
		// Each box takes 24 vertices, at 3 floats of 4 bytes for positions and 2 for texture
		// coordinates, plus 36 shorts of 2 bytes for indices. The buffers are fixed, so adding
		// more boxes than cubeCapacity makes put throw BufferOverflowException.
		vertexBuffer = ByteBuffer.allocateDirect(cubeCapacity * 24 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBuffer = ByteBuffer.allocateDirect(cubeCapacity * 24 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		indexBuffer = ByteBuffer.allocateDirect(cubeCapacity * 36 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
	}

	/**
	 * Adds the box (t - size/2) * s .. (t + size/2) * s. Texture coordinates follow the block grid
	 * (block b spans b-0.5 .. b+0.5), so the texture repeats once per block, a sub-block shows its
	 * share of it, and a unit box centred on the origin shows the whole texture, upright and
	 * unmirrored, on every side face.
	 */
	public void addCube(float sizeX, float sizeY, float sizeZ, float tX, float tY, float tZ, float sX, float sY, float sZ, int levelDifference, int origX, int origY, int origZ, int clusterX, int clusterY, int clusterZ, GeoExtractorEngine engine) {
		float x0 = (tX - sizeX / 2) * sX, x1 = (tX + sizeX / 2) * sX;
		float y0 = (tY - sizeY / 2) * sY, y1 = (tY + sizeY / 2) * sY;
		float z0 = (tZ - sizeZ / 2) * sZ, z1 = (tZ + sizeZ / 2) * sZ;
		// position along each axis within the block grid, starting at the block that holds the box's lower side
		float ax0 = x0 + 0.5f - (float) Math.floor(x0 + 0.5f), ax1 = ax0 + x1 - x0;
		float ay0 = y0 + 0.5f - (float) Math.floor(y0 + 0.5f), ay1 = ay0 + y1 - y0;
		float az0 = z0 + 0.5f - (float) Math.floor(z0 + 0.5f), az1 = az0 + z1 - z0;
		// the top row of a bitmap is t = 0
		float vBottom = 1 - ay0, vTop = 1 - ay1;

		// each face: bottom left, bottom right, top right, top left, seen from outside
		// +x
		vertex(x1, y0, z1, 1 - az1, vBottom);
		// Seen from +x, z grows to the left, so u is 1 - az, which keeps the texture unmirrored.
		// The -z side flips the same way.
		vertex(x1, y0, z0, 1 - az0, vBottom);
		vertex(x1, y1, z0, 1 - az0, vTop);
		vertex(x1, y1, z1, 1 - az1, vTop);
		// -x
		vertex(x0, y0, z0, az0, vBottom);
		vertex(x0, y0, z1, az1, vBottom);
		vertex(x0, y1, z1, az1, vTop);
		vertex(x0, y1, z0, az0, vTop);
		// +z
		vertex(x0, y0, z1, ax0, vBottom);
		// Seen from +z, x grows to the right, so u follows ax directly, as u follows az on the -x
		// side.
		vertex(x1, y0, z1, ax1, vBottom);
		vertex(x1, y1, z1, ax1, vTop);
		vertex(x0, y1, z1, ax0, vTop);
		// -z
		vertex(x1, y0, z0, 1 - ax1, vBottom);
		vertex(x0, y0, z0, 1 - ax0, vBottom);
		vertex(x0, y1, z0, 1 - ax0, vTop);
		vertex(x1, y1, z0, 1 - ax1, vTop);
		// +y
		vertex(x0, y1, z1, ax0, az1);
		// Top and bottom take u from x and v from z, without the 1 - flip used on the sides.
		vertex(x1, y1, z1, ax1, az1);
		vertex(x1, y1, z0, ax1, az0);
		vertex(x0, y1, z0, ax0, az0);
		// -y
		vertex(x0, y0, z0, ax0, az0);
		vertex(x1, y0, z0, ax1, az0);
		vertex(x1, y0, z1, ax1, az1);
		vertex(x0, y0, z1, ax0, az1);
	}

	/**
	 * Puts one vertex; every fourth one closes a face of two counter-clockwise triangles.
	 */
	void vertex(float x, float y, float z, float u, float v) {
		vertexBuffer.put(x).put(y).put(z);
		textureBuffer.put(u).put(v);
		vertexCount++;
		// Indices are written only once all four vertices of a face are in, so vertices must
		// arrive in whole faces, in the order of the face comments.
		if (vertexCount % 4 == 0) {
			// The cast keeps the low 16 bits, which GL reads as unsigned, so indices reach up to
			// vertex 65535.
			short first = (short) (vertexCount - 4);
			indexBuffer.put(first).put((short) (first + 1)).put((short) (first + 2));
			indexBuffer.put(first).put((short) (first + 2)).put((short) (first + 3));
			indexCount += 6;
		}
	}

	/**
	 * Uploads the mesh; afterwards the GPU holds the only copy.
	 */
	public void bufferToGPU(GL11 gl) {
		// Rewound so that glBufferData reads from the first value. The byte sizes passed limit it
		// to what was added.
		vertexBuffer.position(0);
		textureBuffer.position(0);
		indexBuffer.position(0);
		bufferIds = new int[3];
		// Ids 0, 1 and 2 hold positions, texture coordinates and indices, and draw relies on this
		// order.
		gl.glGenBuffers(3, bufferIds, 0);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferIds[0]);
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexCount * 3 * 4, vertexBuffer, GL11.GL_STATIC_DRAW);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferIds[1]);
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexCount * 2 * 4, textureBuffer, GL11.GL_STATIC_DRAW);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, bufferIds[2]);
		gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexCount * 2, indexBuffer, GL11.GL_STATIC_DRAW);
		// Unbinds so that later client-side arrays are not read as offsets into these buffers.
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		// Dropped to free the memory. Afterwards addCube or a second bufferToGPU throws
		// NullPointerException, so a mesh is built fully and then uploaded once.
		vertexBuffer = null;
		textureBuffer = null;
		indexBuffer = null;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	/**
	 * Draws between begin and end; bindTexture binds the mesh's texture first.
	 */
	public void draw(GL11 gl, boolean bindTexture) {
		if (bindTexture) {
			// setTexture must have been called before a draw that binds.
			gl.glBindTexture(GL11.GL_TEXTURE_2D, texture.getTextureId());
		}
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferIds[0]);
		// With a buffer bound, the last argument is a byte offset into that buffer, not a
		// client-side pointer.
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferIds[1]);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, bufferIds[2]);
		gl.glDrawElements(GL11.GL_TRIANGLES, indexCount, GL11.GL_UNSIGNED_SHORT, 0);
	}

	public void clearBuffers(GL11 gl) {
		// A call before the upload, or a second call, does nothing.
		if (bufferIds != null) {
			gl.glDeleteBuffers(3, bufferIds, 0);
			bufferIds = null;
		}
	}

	public static void begin(GL11 gl) {
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Also unbinds the buffers, since every later drawer uses client-side arrays.
	 */
	public static void end(GL11 gl) {
		gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	/**
	 * A direct, native-order copy of the values, as GL needs for client-side arrays.
	 */
	public static FloatBuffer toFloatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// put leaves the position at the end, and GL reads from the position onward, so it is
		// reset to 0.
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
