package br.com.solravo.velopdv.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class UUIDUtilTest {

    @Test
    void uuidVoltaIgualDosDezesseisBytes() {
        UUID uuid = UUIDUtil.gerarUUID();
        byte[] bytes = UUIDUtil.UUIDToBytes(uuid);
        assertEquals(16, bytes.length);
        assertEquals(uuid, UUIDUtil.bytesToUUID(bytes));
    }
}
