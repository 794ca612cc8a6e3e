/*
 * readFrom loads a string list followed by a short count of short pairs, which sets the sizes of
 * the parallel ids and values arrays. The loaded data answers two queries: whether a name is
 * listed, and which TextFont goes with a value.
 */
package mojo;

public final class LookupTable extends DataObject {
    private String[] names;
    private int[] ids;
    private int[] values;

    /**
     * Scans values for the first entry equal to id and returns TextFont.getFont of the ids entry
     * at the same index; it returns null when nothing matches.
     */
    public final TextFont findById(int id) {
        TextFont font = null;
        int count = this.ids.length;
        for (int i = 0; i < count; i++) {
            if (this.values[i] == id) {
                font = TextFont.getFont(this.ids[i]);
                return font;
            }
        }
        return font;
    }

    @Override
    public final void readFrom(DataReader reader) {
        this.names = reader.readStrings();
        // Each pair is read as an ids entry then a values entry, both sign-extended from shorts.
        short count = reader.readShort();
        this.ids = new int[count];
        this.values = new int[count];
        for (int i = 0; i < count; i++) {
            this.ids[i] = reader.readShort();
            this.values[i] = reader.readShort();
        }
    }

    // An empty name list accepts every name.
    public final boolean containsName(String name) {
        if (this.names.length != 0) {
            for (int i = 0; i < this.names.length; i++) {
                if (name.equals(this.names[i])) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }
}
