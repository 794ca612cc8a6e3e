package mojo;

import android.os.Build;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Handles the application's low-level rendering state.
 */
public final class GlRenderer {

	/**
	 * Running byte total, increased by createTexture.
	 */
	static int textureMemory;

	static GL11 gl;

	private static boolean isInitialized = false;

	private static boolean useBufferObjects;

	/**
	 * Shared scratch arrays; only the GL thread may use them.
	 */
	private static final int[] scratchMatrix = new int[16];

	private static final int[] modelMatrix = new int[16];

	private static final int[] offsetMatrix = new int[16];

	private static final float[] floatMatrixA = new float[16];

	private static final float[] floatMatrixB = new float[16];

	/**
	 * One-element array for the glGenTextures and glDeleteTextures calls.
	 */
	static int[] textureIdBuffer = new int[1];

	/** Managed state variables. */
	private int clearState;
	private int blendSrc;
	private int blendDst;

	/** GL data types, indexed by VertexAttribute.dataTypeIndex. */
	private static int[] glTypes = {
		GL10.GL_BYTE,
		GL10.GL_UNSIGNED_BYTE,
		GL10.GL_SHORT,
		GL10.GL_UNSIGNED_SHORT,
		GL10.GL_FIXED,
		GL10.GL_FLOAT,
	};

	/** The current vertex attribute format. */
	private VertexFormat attribSource;

	private int attribBaseOffset;
	private VertexBuffer attribBuffer;

	/**
	 * Read as (x, y) pairs; setupGl uses the first pair (1, 0), so deltaX is 65536 (1.0) and
	 * deltaY is 0.
	 */
	private static final int[] directionOffsets = {
		1, 0, 0, 1, -1, 0, 0, -1
	};

	private boolean attribsDirty;
	private int vertexOffset;
	private VertexBuffer indexBuffer;
	private boolean bufferDirty;
	private int indexType;

	public static GlRenderer instance;

	/* Cached variables. */
	private Rect viewport = new Rect();
	/**
	 * GL starts with an opaque white current color, so skipping a first setColor(-1) leaves the
	 * same state.
	 */
	private int lastColor = -1;
	/**
	 * Only slot 0 is read or written.
	 */
	private Texture[] boundTextures = new Texture[2];
	private TextureMode[] boundEnvs = new TextureMode[2];
	private boolean modelViewIdentity;

	private final Matrix4 modelView = new Matrix4();
	private final Matrix4 projection = new Matrix4();

	private int[] scratchInts = new int[8];
	private boolean depthMaskSet;
	private boolean blendEnabled;

	/**
	 * Initialize internal state.
	 */
	public GlRenderer() {
		instance = this;
		depthMaskSet = true;
		new Rect();
		blendEnabled = false;
		// These must match the GL defaults, or setBlendFunc could skip a needed first call.
		blendSrc = GL10.GL_ONE;
		blendDst = GL10.GL_ZERO;

		// Only the diagonal is set; Java zero-fills the rest, giving identity.
		modelMatrix[0] = 0x10000; // 1.0
		modelMatrix[5] = 0x10000;
		modelMatrix[10] = 0x10000;
		modelMatrix[15] = 0x10000;

		offsetMatrix[0] = 0x10000; // 1.0
		offsetMatrix[5] = 0x10000;
		offsetMatrix[10] = 0x10000;
		offsetMatrix[15] = 0x10000;

		floatMatrixA[0] = 1;
		floatMatrixA[5] = 1;
		floatMatrixA[10] = 1;
		floatMatrixA[15] = 1;

		floatMatrixB[0] = 1;
		floatMatrixB[5] = 1;
		floatMatrixB[10] = 1;
		floatMatrixB[15] = 1;
	}

	/**
	 * Resets the texture matrix of unit 0.
	 */
	public static void loadIdentityTexture(int unit) {
		GL10 gl = GlRenderer.gl;
		TextureFormats.setActiveTexture(GL10.GL_TEXTURE0);
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/**
	 * Translates the texture matrix of unit 0 along Y only.
	 */
	public static void translateTexture(int unit, int x, int y) {
		GL10 gl = GlRenderer.gl;
		TextureFormats.setActiveTexture(GL10.GL_TEXTURE0);
		gl.glMatrixMode(GL11.GL_TEXTURE);
		// Only y is applied; x and unit are ignored.
		setTranslation(0, y, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public static void loadProjection(Matrix4 matrix) {
		GL10 gl = GlRenderer.gl;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		GlRenderer.loadMatrix(matrix);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/**
	 * Creates an empty 2D texture; format and size accounting always use format 4.
	 */
	public static Texture createTexture(int width, int height, int bpp) {
		GlRenderer.gl.glGenTextures(1, GlRenderer.textureIdBuffer, 0);
		int name = textureIdBuffer[0];
		// Unit 1 is used here so the unit 0 binding, cached in boundTextures[0], stays valid.
		TextureFormats.setActiveTexture(GL10.GL_TEXTURE1);
		GlRenderer.gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		// Nearest filtering by default; loadTexture switches to linear.
		GlRenderer.gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		GlRenderer.gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		int type = TextureFormats.typeFor(4);
		int format = TextureFormats.formatFor(4);
		int internalfmt = TextureFormats.internalFormatFor(4);

		GlRenderer.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, internalfmt, width, height, 0, format, type, null);
		// The multiply happens before the divide so bit depths that are not a multiple of 8 still
		// count. At 32 bits, 8192x8192 overflows int.
		int byteCount = width * height * TextureFormats.bitsFor(4) / 8;
		textureMemory += byteCount;
		Texture texture = new Texture();
		texture.handle.textureId = name;
		texture.handle.size = byteCount;
		texture.target = GL10.GL_TEXTURE_2D;
		texture.width = width;
		texture.height = height;
		texture.bindTarget = GL10.GL_TEXTURE_2D;
		return texture;
	}

	/**
	 * Logs all pending GL errors.
	 */
	static void checkError() {
		// Each glGetError returns and clears one flag, so the loop drains all of them into one log
		// line.
		int error = GlRenderer.gl.glGetError();
		if (error == 0) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("GLERROR: ");
		while (true) {
			String message;
			switch (error) {
				case GL10.GL_NO_ERROR:
					message = "No error has been recorded.";
					break;
				case GL10.GL_INVALID_ENUM:
					message = "An unacceptable value is specified for an enumerated argument.";
					break;
				case GL10.GL_INVALID_VALUE:
					message = "A numeric argument is out of range.";
					break;
				case GL10.GL_INVALID_OPERATION:
					message = "The specified operation is not allowed in the current state.";
					break;
				case GL10.GL_STACK_OVERFLOW:
					message = "This command would cause a stack overflow.";
					break;
				case GL10.GL_STACK_UNDERFLOW:
					message = "This command would cause a stack underflow.";
					break;
				case GL10.GL_OUT_OF_MEMORY:
					message = "There is not enough memory left to execute the command.";
					break;
				default:
					message = "Unknown GL error.";
					break;
			}
			sb.append(message);
			error = GlRenderer.gl.glGetError();
			if (error == 0) {
				break;
			}
			sb.append("\n");
		}
		AppHost.logMessage(sb.toString());
	}

	/**
	 * Loads the matrix into the current GL matrix in column-major order.
	 */
	private static void loadMatrix(Matrix4 matrix) {
		// Matrix4 fields are row then column; GL wants column-major, so (r, c) goes to index
		// c*4+r, for example m03 to 12.
		int[] temp = GlRenderer.scratchMatrix;
		temp[0] = matrix.m00;
		temp[4] = matrix.m01;
		temp[8] = matrix.m02;
		temp[12] = matrix.m03;
		temp[1] = matrix.m10;
		temp[5] = matrix.m11;
		temp[9] = matrix.m12;
		temp[13] = matrix.m13;
		temp[2] = matrix.m20;
		temp[6] = matrix.m21;
		temp[10] = matrix.m22;
		temp[14] = matrix.m23;
		temp[3] = matrix.m30;
		temp[7] = matrix.m31;
		temp[11] = matrix.m32;
		temp[15] = matrix.m33;
		GlRenderer.gl.glLoadMatrixx(temp, 0);
	}

	/**
	 * Sets up the vertex pointers for the current attribute buffer and format.
	 */
	private void bindAttributes() {
		GL11 gl = GlRenderer.gl;
		// The buffer must be bound before the pointers are set, since they refer to it.
		this.attribBuffer.bind(gl);
		// Texture coordinates are off unless some attribute has mode 4 or 5; the vertex array
		// stays on from setupGl.
		GlRenderer.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		int stride = this.attribSource.getStride();
		int[] offsets = this.attribSource.getOffsets();
		VertexAttribute[] attribs = this.attribSource.getAttributes();
		int baseOffset = this.attribBaseOffset;
		int count = attribs.length;
		for (int index = 0; index < count; index++) {
			VertexAttribute attrib = attribs[index];
			int type = glTypes[attrib.dataTypeIndex];
			int size = attrib.size;
			int offset = baseOffset + offsets[index];
			switch (attrib.mode) {
				case 0:
					this.attribBuffer.setVertexPointer(gl, size, type, stride, offset);
					break;
				case 4:
				case 5:
					this.attribBuffer.setTexCoordPointer(gl, size, type, stride, offset);
					GlRenderer.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					break;
			}
		}
	}

	static void deleteTexture(int name) {
		textureIdBuffer[0] = name;
		gl.glDeleteTextures(1, textureIdBuffer, 0);
	}

	/**
	 * Loads a translation matrix into the current GL matrix.
	 */
	private static void setTranslation(int x, int y, int z) {
		GL10 gl = GlRenderer.gl;
		int[] temp = offsetMatrix;
		temp[12] = x;
		temp[13] = y;
		temp[14] = z;
		// Loads rather than multiplies, so any earlier transform on the current matrix is lost.
		gl.glLoadMatrixx(temp, 0);
	}

	private static VertexBuffer createBuffer(int type, int size, int usage) {
		VertexBuffer buffer;
		// Chosen in setupGl; any call made before setupGl gets client arrays.
		if (useBufferObjects) {
			buffer = new BufferObjectBuffer();
		} else {
			buffer = new ClientArrayBuffer();
		}
		buffer.init(gl, type, size, usage);
		return buffer;
	}

	/**
	 * Blend with the current source and destination color function.
	 */
	public final void applyBlend() {
		gl.glBlendFunc(blendSrc, blendDst);
	}

	/**
	 * Clear the color and depth buffer.
	 */
	public final void clear(int window) {
		// The field starts at 0 and GL's default clear color is 0,0,0,0, so the first clear needs
		// no glClearColorx.
		if (this.clearState != 0) {
			this.clearState = 0;
			gl.glClearColorx(0, 0, 0, 0);
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}

	public final void setBlendFunc(int source, int target) {
		// Cached, so GL state changed without going through here is not tracked.
		if (blendSrc != source || blendDst != target) {
			blendSrc = source;
			blendDst = target;
			gl.glBlendFunc(source, target);
		}
	}

	/**
	 * Translate the model view along the X and Y axes.
	 */
	public final void translate(int x, int y, int z) {
		modelViewIdentity = false;
		setTranslation(x, y, 0);
	}

	/**
	 * Sets the texture environment mode of unit 0.
	 */
	public final void setTexEnv(int unit, TextureMode texEnv) {
		// Compared by identity; a different object with the same mode still issues the call.
		if (texEnv != boundEnvs[0]) {
			boundEnvs[0] = texEnv;
			GL10 gl = GlRenderer.gl;
			TextureFormats.setActiveTexture(GL10.GL_TEXTURE0);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, texEnv.getMode());
		}
	}

	/**
	 * Binds the given texture on unit 0, enabling or disabling texturing when needed.
	 *
	 * @param unit Not used; unit 0 is always used.
	 */
	public final void bindTexture(int unit, Texture texture) {
		Texture temp = boundTextures[0];
		if (temp != texture) {
			boundTextures[0] = texture;
			GL10 gl = GlRenderer.gl;
			TextureFormats.setActiveTexture(GL10.GL_TEXTURE0);

			// GL_TEXTURE_2D is switched only on null and non-null changes; binding null leaves the
			// old texture bound but disabled.
			int previous = temp != null ? 1 : 0;
			int current = texture != null ? 1 : 0;

			if (texture != null) {
				gl.glBindTexture(texture.target, texture.handle.textureId);
			}

			if (previous != current) {
				if (current != 0) {
					gl.glEnable(GL10.GL_TEXTURE_2D);
				} else {
					gl.glDisable(GL10.GL_TEXTURE_2D);
				}
			}
		}
	}

	/**
	 * Perform one time initialization of the GL object.
	 */
	final void setupGl(GL10 gl) {
		// The context must implement GL11, or this cast throws.
		this.gl = (GL11)gl;

		// Devices on which buffer objects are not used.
		String model = Build.MODEL;
		String product = Build.PRODUCT;

		this.useBufferObjects = true;
		// On these devices buffers are created as client arrays.
		if ("MB200".equals(model) || "Behold II".equals(model) || "SGH-T939".equals(product)) {
			this.useBufferObjects = false;
		}

		int width = AppHost.getDisplayWidth();
		int height = AppHost.getDisplayHeight();
		this.viewport.set(0, 0, width, height);

		gl.glViewport(0, 0, width, height);

		width = AppHost.getSurfaceWidth();
		height = AppHost.getSurfaceHeight();
		// Sizes in 16.16 fixed point: a 480x320 surface gives x in ±240.0 and y in ±160.0. A width
		// above 32767 overflows the shift.
		int boundsX = (width << 16);
		int boundsY = (height << 16) / 2;

		/* Configure camera offset and rotation. */
		int deltaX = directionOffsets[0] << 16;
		int deltaY = directionOffsets[1] << 16;
		// Near and far at ±65536, which is ±1.0.
		projection.setOrtho(-(boundsX / 2), boundsX / 2, -boundsY, boundsY, -65536, 65536);
		modelView.setIdentity();
		modelView.setRotationZ(deltaX, -deltaY);
		// Scales Y by -1.0, then shifts by half the surface, so the origin sits at a corner
		// instead of the center.
		modelView.flipY(65536, -65536, 65536);
		modelView.translate(-(boundsX / 2), -boundsY, 0);
		// The camera is folded into the projection, then modelView is reset so the GL modelview
		// starts at identity.
		projection.multiply(projection, modelView);
		modelView.setIdentity();

		/* Define projection matrix. */
		gl.glMatrixMode(GL10.GL_PROJECTION);
		GlRenderer.loadMatrix(projection);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		modelViewIdentity = false;
		// depthMaskSet is true from the constructor, so the first setup always turns depth writes
		// off.
		if (depthMaskSet) {
			depthMaskSet = false;
			gl.glDepthMask(false);
		}

		if (!blendEnabled) {
			blendEnabled = true;
			gl.glEnable(GL10.GL_BLEND);
		}

		this.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/**
	 * Specifies the current index buffer. The offsets are not used; the index type is
	 * always unsigned short and the vertex offset is reset to 0.
	 *
	 * @param indexBuffer The buffer which contains the indices to use.
	 */
	public final void setIndexBuffer(VertexBuffer indexBuffer, int indexOffset, int vertexOffset) {
		this.indexType = GL10.GL_UNSIGNED_SHORT;
		// |= keeps an earlier change pending until the next drawElements binds it.
		this.bufferDirty |= this.indexBuffer != indexBuffer;
		this.indexBuffer = indexBuffer;
		this.vertexOffset = 0;
	}

	/**
	 * Specifies the current attribute buffer and addressing scheme.
	 *
	 * @param buffer The buffer which contains the vertex data to use.
	 * @param offset The offset into the buffer.
	 * @param format The interface which interprets the vertices in the buffer.
	 */
	public final void setAttribBuffer(VertexBuffer buffer, int offset, VertexFormat format) {
		this.attribBuffer = buffer;
		this.attribBaseOffset = offset;
		this.attribSource = format;
		// Pointers are rebuilt lazily on the next draw.
		this.attribsDirty = true;
	}

	public final void setModelView(Matrix4 matrix) {
		modelViewIdentity = false;
		GlRenderer.loadMatrix(matrix);
	}

	/**
	 * Loads a 2D affine transform as the current GL matrix.
	 */
	public final void setModelMatrix(Transform2D matrix) {
		this.modelViewIdentity = false;
		// Only the 2D entries change; the z row and column keep their identity values.
		int[] temp = modelMatrix;
		temp[0] = matrix.m00;
		temp[4] = matrix.m01;
		temp[12] = matrix.tx;
		temp[1] = matrix.m10;
		temp[5] = matrix.m11;
		temp[13] = matrix.ty;
		gl.glLoadMatrixx(temp, 0);
	}

	/**
	 * Create a new index data buffer.
	 *
	 * @param length The size of the buffer.
	 * @param hint The optional usage hint for optimization.
	 * @return The buffer which was created.
	 */
	public final VertexBuffer createIndexBuffer(int length, int hint) {
		return createBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, length, hint);
	}

	/**
	 * Reset the modelView matrix to the identity matrix.
	 */
	public final void loadIdentity() {
		// Cached; every method that loads another matrix must clear modelViewIdentity, or this
		// skips a needed reset.
		if (!modelViewIdentity) {
			modelViewIdentity = true;
			gl.glLoadIdentity();
		}
	}

	public final VertexBuffer createVertexBuffer(int length, int hint) {
		return createBuffer(GL11.GL_ARRAY_BUFFER, length, hint);
	}

	/**
	 * Set the color used to modulate texture fetches and attribute passes.
	 *
	 * @param color The color to apply.
	 */
	public final void setColor(int color) {
		if (color != lastColor) {
			lastColor = color;
			// Each ARGB channel is moved to bits 16 to 23, and dividing by 255 maps 255 to 0x10000
			// (1.0). For 0x80FF0000, alpha is 0x800000/255 = 32896, about 0.5. The mask also drops
			// the sign bits from the shift.
			int a = (color >> 8) & 0xff0000;
			int r = color & 0xff0000;
			int g = (color << 8) & 0xff0000;
			int b = (color << 16) & 0xff0000;
			gl.glColor4x(r / 255, g / 255, b / 255, a / 255);
		}
	}

	public final void drawArrays(int mode, int firstVertex, int vertexCount) {
		// drawArrays never binds the index buffer.
		if (attribsDirty) {
			attribsDirty = false;
			bindAttributes();
		}
		gl.glDrawArrays(mode, firstVertex, vertexCount);
	}

	/**
	 * Draws triangles from the current index buffer, starting at index 0.
	 */
	public final void drawElements(int mode, int firstIndex, int indexCount) {
		VertexBuffer vbo = indexBuffer;
		// The index buffer is rebound only after setIndexBuffer changed it.
		if (bufferDirty) {
			bufferDirty = false;
			vbo.bind(gl);
		}
		if (attribsDirty) {
			attribsDirty = false;
			bindAttributes();
		}
		// offset of index 0, scaled by the size of the index type
		int index = indexType;
		// 5123 & 7 is 3, and 3 >> 1 is 1, so indices are two bytes each; with index 0 the offset
		// is just vertexOffset, which is 0.
		int offset = vertexOffset + (0 << ((index & 0x07) >> 1));
		vbo.drawIndexed(gl, GL10.GL_TRIANGLES, indexCount, index, offset);
	}
}
