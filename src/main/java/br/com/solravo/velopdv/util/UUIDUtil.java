package br.com.solravo.velopdv.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * UUIDs das vendas, itens e recebimentos, gravados no banco como BINARY(16).
 */
public class UUIDUtil {

    private UUIDUtil() {
    }

    public static UUID gerarUUID() {
        return UUID.randomUUID();
    }

    /** Os 16 bytes do UUID (mais significativos primeiro); null devolve null. */
    public static byte[] UUIDToBytes(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        return ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }

    /** UUID lido de um BINARY(16); coluna nula ou de outro tamanho devolve null. */
    public static UUID bytesToUUID(byte[] bytes) {
        if (bytes == null || bytes.length != 16) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
