/*
 * Holds a file as Base64 text together with its storage key and company id, in a plain bean form
 * that can be serialized to JSON and stored. The stream constructor reads and encodes the content
 * itself, while the string constructor takes content that is already encoded.
 */
package br.com.solravo.velopdv.api.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Base64;

public class ArquivoS3Log {

    private String arquivoBase64;
    private String key;
    private int elevaEmpresaId;

    public ArquivoS3Log(){}

    public ArquivoS3Log(InputStream arquivoInputStream, String key, int elevaEmpresaId) {
        this.arquivoBase64 = converteInputStreamBase64(arquivoInputStream);
        this.key = key;
        this.elevaEmpresaId = elevaEmpresaId;
    }

    public ArquivoS3Log(String arquivoBase64, String key, int elevaEmpresaId) {
        this.arquivoBase64 = arquivoBase64;
        this.key = key;
        this.elevaEmpresaId = elevaEmpresaId;
    }

    /**
     * Reads into memory in 4096-byte chunks until read returns -1; for example, 10000 bytes arrive
     * as 4096, 4096 and 1808. A read error is only printed, and whatever was read before it is
     * still encoded. The stream is not closed here.
     */
    private String converteInputStreamBase64(InputStream arquivoInputStream){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = arquivoInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        byte[] bytes = outputStream.toByteArray();
        return Base64.getEncoder().encodeToString(bytes);
    }

    public String getArquivoBase64() {
        return arquivoBase64;
    }

    public void setArquivoBase64(String arquivoBase64) {
        this.arquivoBase64 = arquivoBase64;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getElevaEmpresaId() {
        return elevaEmpresaId;
    }

    public void setElevaEmpresaId(int elevaEmpresaId) {
        this.elevaEmpresaId = elevaEmpresaId;
    }
}
