// Stands for an androidx.emoji2.text.flatbuffer.Table such as MetadataItem (offset = __offset, position = bb_pos, buffer = bb).
package fonts;

import androidx.emoji2.text.flatbuffer.Table;

import java.nio.ByteBuffer;

public class FontTable extends Table {
    public FontTable(int position, ByteBuffer buffer) {
        __reset(position, buffer);
    }

    public int offset(int vtableOffset) {
        return __offset(vtableOffset);
    }

    public int getPosition() {
        return bb_pos;
    }

    public ByteBuffer getBuffer() {
        return bb;
    }

    public FontTable tableAt(int vtableOffset, int index) {
        int o = __offset(vtableOffset);
        return o != 0 ? new FontTable(__indirect(__vector(o) + index * 4), bb) : null;
    }

    public int intAt(int vtableOffset, int index) {
        int o = __offset(vtableOffset);
        return o != 0 ? bb.getInt(__vector(o) + index * 4) : 0;
    }
}
