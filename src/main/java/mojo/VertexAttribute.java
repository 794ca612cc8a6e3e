package mojo;

/**
 * Describes one vertex attribute: how its array is bound, the index of its
 * data type and the number of components per vertex.
 */
public final class VertexAttribute {

	public static final VertexAttribute POSITION =
		new VertexAttribute(0, 4, 2);

	public static final VertexAttribute TEXCOORD;

	/**
	 * bindAttributes handles mode 0 as the vertex pointer and modes 4 and 5 as texture
	 * coordinates; other modes are skipped.
	 */
	int mode;
	int dataTypeIndex;
	int size;

	static {
		new VertexAttribute(0, 4, 3);
		new VertexAttribute(0, 4, 4);
		new VertexAttribute(1, 4, 3);
		new VertexAttribute(2, 4, 3);
		new VertexAttribute(2, 4, 4);
		TEXCOORD = new VertexAttribute(4, 4, 2);
	}

	/**
	 * Creates a new attribute with all fields zero.
	 */
	public VertexAttribute() { }

	/**
	 * Creates a new attribute with the given parameters. The data type index is always 4.
	 *
	 * @param attribute How the attribute's array is bound.
	 * @param format Not used.
	 * @param size The number of values/elements per vertex.
	 */
	private VertexAttribute(int attribute, int format, int size) {
		this.mode = attribute;
		// Index 4 selects GL_FIXED in GlRenderer.glTypes, so every attribute is 16.16 fixed point.
		this.dataTypeIndex = 4;
		this.size = size;
	}

	/**
	 * Tests this attribute for equality with the other attribute.
	 */
	@Override
	public final boolean equals(Object object) {
		// Any other type throws ClassCastException, and null throws NullPointerException.
		VertexAttribute that = (VertexAttribute)object;
		return this.dataTypeIndex == that.dataTypeIndex
			&& this.size == that.size
			&& this.mode == that.mode;
	}
}
