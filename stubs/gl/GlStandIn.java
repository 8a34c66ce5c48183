// Stand-in for the GPU and its OpenGL ES 1.x driver. Robolectric has no GL, so the renderer
// draws into this instead: one InvocationHandler behind a java.lang.reflect.Proxy implements
// GL10 and GL11. It hands out texture and buffer names, keeps the matrix mode and the modelview
// and projection matrix stacks (4x4, column-major as in GL) so that glGetFloatv returns the real
// modelview matrix (and the clear colour), and counts what is drawn and which textures were bound
// for it. glReadPixels returns the clear colour. Every other call does nothing and returns 0,
// false or null.
package gl;

import android.opengl.Matrix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GlStandIn implements InvocationHandler {
	public int trianglesDrawn, texturesBound, linesDrawn;
	/** The names of the textures bound while something other than lines was drawn. */
	public final Set<Integer> texturesDrawn = new HashSet<Integer>();
	public int matrixMode = GL10.GL_MODELVIEW;
	public final float[] clearColor = new float[4];

	final ArrayDeque<float[]> modelview = stack(), projection = stack();
	int nextName = 1, boundTexture;

	public static GL11 create() {
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, new GlStandIn());
	}

	/** The stand-in behind a GL object made by create(). */
	public static GlStandIn of(Object gl) {
		return (GlStandIn) Proxy.getInvocationHandler(gl);
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "equals": return proxy == args[0];
		case "hashCode": return System.identityHashCode(proxy);
		case "toString": return "GlStandIn";
		case "glGenTextures": case "glGenBuffers": generate(args); break;
		case "glBindTexture": if ((Integer) args[1] != 0) texturesBound++; boundTexture = (Integer) args[1]; break;
		case "glDrawArrays": drawn((Integer) args[0], (Integer) args[2]); break;
		case "glDrawElements": drawn((Integer) args[0], (Integer) args[1]); break;
		case "glMatrixMode": matrixMode = (Integer) args[0]; break;
		case "glLoadIdentity": Matrix.setIdentityM(top(), 0); break;
		case "glPushMatrix": stackOf(matrixMode).push(top().clone()); break;
		// Popping the last matrix is skipped with no error, where GL also records
		// GL_STACK_UNDERFLOW.
		case "glPopMatrix": if (stackOf(matrixMode).size() > 1) stackOf(matrixMode).pop(); break;
		case "glTranslatef": Matrix.translateM(top(), 0, f(args[0]), f(args[1]), f(args[2])); break;
		case "glScalef": Matrix.scaleM(top(), 0, f(args[0]), f(args[1]), f(args[2])); break;
		case "glRotatef": {
			float[] m = new float[16];
			Matrix.setRotateM(m, 0, f(args[0]), f(args[1]), f(args[2]), f(args[3]));
			multiply(m);
			break;
		}
		case "glOrthof": {
			float[] m = new float[16];
			Matrix.orthoM(m, 0, f(args[0]), f(args[1]), f(args[2]), f(args[3]), f(args[4]), f(args[5]));
			multiply(m);
			break;
		}
		case "glFrustumf": {
			float[] m = new float[16];
			Matrix.frustumM(m, 0, f(args[0]), f(args[1]), f(args[2]), f(args[3]), f(args[4]), f(args[5]));
			multiply(m);
			break;
		}
		case "glGetFloatv": {
			int pname = (Integer) args[0];
			float[] m = pname == GL11.GL_MODELVIEW_MATRIX ? modelview.peek() : pname == GL11.GL_COLOR_CLEAR_VALUE ? clearColor : null;
			if (m != null) System.arraycopy(m, 0, (float[]) args[1], (Integer) args[2], m.length);
			break;
		}
		case "glClearColor": for (int i = 0; i < 4; i++) clearColor[i] = f(args[i]); break;
		case "glReadPixels": readPixels((Integer) args[2] * (Integer) args[3], args[6]); break;
		}
		Class<?> type = method.getReturnType();
		return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
	}

	static ArrayDeque<float[]> stack() {
		ArrayDeque<float[]> stack = new ArrayDeque<float[]>();
		float[] identity = new float[16];
		Matrix.setIdentityM(identity, 0);
		stack.push(identity);
		return stack;
	}

	ArrayDeque<float[]> stackOf(int mode) {
		// Every mode but GL_PROJECTION, GL_TEXTURE included, works on the modelview stack, while
		// GL keeps a separate texture stack.
		return mode == GL10.GL_PROJECTION ? projection : modelview;
	}

	float[] top() {
		return stackOf(matrixMode).peek();
	}

	/** current = current * m, as GL multiplies. */
	void multiply(float[] m) {
		float[] result = new float[16];
		Matrix.multiplyMM(result, 0, top(), 0, m, 0);
		System.arraycopy(result, 0, top(), 0, 16);
	}

	static float f(Object o) {
		return (Float) o;
	}

	/**
	 * Names only count up, and a deleted name is never handed out again, which GL may do.
	 */
	void generate(Object[] args) {
		for (int i = 0; i < (Integer) args[0]; i++) {
			((int[]) args[1])[(Integer) args[2] + i] = nextName++;
		}
	}

	void drawn(int mode, int count) {
		if (mode == GL10.GL_LINES) linesDrawn += count / 2;
		else texturesDrawn.add(boundTexture);
		if (mode == GL10.GL_TRIANGLES) trianglesDrawn += count / 3;
		else if (mode == GL10.GL_TRIANGLE_STRIP || mode == GL10.GL_TRIANGLE_FAN) trianglesDrawn += Math.max(0, count - 2);
	}

	/** Fills the pixels with the clear colour as RGBA bytes (an int holds them as ABGR). */
	void readPixels(int count, Object pixels) {
		int r = Math.round(clearColor[0] * 255), g = Math.round(clearColor[1] * 255);
		int b = Math.round(clearColor[2] * 255), alpha = Math.round(clearColor[3] * 255);
		IntBuffer out = ((IntBuffer) pixels).duplicate();
		for (int i = 0; i < count && out.hasRemaining(); i++) out.put(alpha << 24 | b << 16 | g << 8 | r);
	}
}
