// Stands for androidx.emoji2.text.flatbuffer.MetadataList (final there), read as a flatbuffer Table from its root.
package fonts;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FontMetadataList extends FontTable {
    public FontMetadataList(ByteBuffer buffer) {
        super(buffer.order(ByteOrder.LITTLE_ENDIAN).getInt(buffer.position()) + buffer.position(), buffer);
    }
}
