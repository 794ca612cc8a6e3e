/*
 * Describes an interleaved vertex layout. The constructor turns an attribute list into
 * per-attribute byte offsets and a total stride, computed once. The two shared constants cover
 * position-only vertices and position plus texture coordinate. Equality is identity, so formats
 * are told apart by instance.
 */
package mojo;

public final class VertexFormat {
    /**
     * Shared by every single-attribute format, since its only offset is 0.
     */
    private static final int[] ZERO_INDEX = new int[]{0};
    public static final VertexFormat POSITION = new
            VertexFormat(new VertexAttribute[]{VertexAttribute.POSITION});
    public static final VertexFormat POSITION_TEXCOORD = new
            VertexFormat(new
            VertexAttribute[]{VertexAttribute.POSITION, VertexAttribute.TEXCOORD});
    private int stride;
    private int[] offsets;
    private VertexAttribute[] attributes;

    public VertexFormat() {
    }

    private VertexFormat(VertexAttribute[] attrs) {
        this.attributes = attrs;
        computeLayout();
    }

    /**
     * Lays attributes end to end: each offset is the running byte total, and the stride is the
     * final total. Two attributes of two 4-byte components each give offsets 0 and 8 and a stride
     * of 16.
     */
    private void computeLayout() {
        int length;
        if (this.attributes.length == 1) {
            this.offsets = ZERO_INDEX;
        } else {
            this.offsets = new int[this.attributes.length];
        }
        int index = 0;
        for (int i = 0; i < this.attributes.length; i++) {
            VertexAttribute attrib = this.attributes[i];
            this.offsets[i] = index;
            int components = attrib.size;
            // byte size of one component
            switch (attrib.dataTypeIndex) {
                case 0:
                case 1:
                    length = 1;
                    break;
                case 2:
                case 3:
                    length = 2;
                    break;
                case 4:
                case 5:
                    length = 4;
                    break;
                // An unlisted type index counts as zero bytes, so that attribute takes no space
                // and the next one starts at the same offset.
                default:
                    length = 0;
                    break;
            }
            index += length * components;
        }
        this.stride = index;
    }

    public final int getStride() {
        return this.stride;
    }

    public final int[] getOffsets() {
        return this.offsets;
    }

    public final VertexAttribute[] getAttributes() {
        return this.attributes;
    }

    /**
     * Two formats built separately from the same attributes are not equal.
     */
    @Override
    public final boolean equals(Object obj) {
        return this == obj;
    }
}
