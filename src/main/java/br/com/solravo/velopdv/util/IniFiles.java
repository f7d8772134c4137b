package br.com.solravo.velopdv.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Leitura e gravação dos arquivos INI que o PDV mantém na pasta de trabalho
 * (VELO.INI, VELO_MOD, scope.ini, CliSitef.ini, arquivos de transação TEF...).
 *
 * O arquivo é lido a cada consulta e regravado a cada alteração, de modo que
 * instâncias diferentes sobre o mesmo arquivo enxergam sempre o valor gravado.
 * Seções e chaves são comparadas sem distinção de maiúsculas, como no INI do
 * Windows. Chave ausente devolve "" em {@link #getString} e
 * {@link NumberFormatException} em {@link #getInt} (quem chama usa o padrão).
 */
public class IniFiles {

    private final File arquivo;

    /**
     * Arquivo protegido (VELO_MOD, configurações do suporte): o conteúdo é
     * gravado codificado em Base64, para não ser lido nem alterado como texto
     * comum pelo operador.
     */
    private final boolean protegido;

    public IniFiles(String nomeArquivo) {
        this(nomeArquivo, false);
    }

    public IniFiles(String nomeArquivo, boolean protegido) {
        this.arquivo = new File(nomeArquivo);
        this.protegido = protegido;
    }

    public boolean exists() {
        return arquivo.exists();
    }

    public boolean createNewFile() throws IOException {
        return arquivo.createNewFile();
    }

    public boolean delete() {
        return arquivo.delete();
    }

    public File getParentFile() {
        return arquivo.getAbsoluteFile().getParentFile();
    }

    /** Apaga todo o conteúdo do arquivo. */
    public void clear() throws IOException {
        Files.write(arquivo.toPath(), new byte[0]);
    }

    public String getString(String secao, String chave) {
        List<String> linhas = ler();
        int inicio = inicioSecao(linhas, secao);
        if (inicio < 0) {
            return "";
        }
        for (int i = inicio + 1; i < linhas.size() && !ehSecao(linhas.get(i)); i++) {
            String linha = linhas.get(i);
            int igual = linha.indexOf('=');
            if (igual > 0 && linha.substring(0, igual).trim().equalsIgnoreCase(chave)) {
                return linha.substring(igual + 1).trim();
            }
        }
        return "";
    }

    public int getInt(String secao, String chave) {
        return Integer.parseInt(getString(secao, chave).trim());
    }

    /** Grava o valor na chave (substitui o existente ou cria chave/seção). */
    public void setString(String secao, String chave, String valor) {
        gravar(secao, chave, valor, true);
    }

    public void setInt(String secao, String chave, int valor) {
        setString(secao, chave, Integer.toString(valor));
    }

    /** Acrescenta mais uma linha chave=valor na seção, mesmo que a chave já exista. */
    public void addString(String secao, String chave, String valor) {
        gravar(secao, chave, valor, false);
    }

    private void gravar(String secao, String chave, String valor, boolean substituir) {
        List<String> linhas = ler();
        String nova = chave + "=" + (valor == null ? "" : valor);
        int inicio = inicioSecao(linhas, secao);
        if (inicio < 0) {
            linhas.add("[" + secao + "]");
            linhas.add(nova);
        } else {
            int fim = inicio + 1;
            while (fim < linhas.size() && !ehSecao(linhas.get(fim))) {
                String linha = linhas.get(fim);
                int igual = linha.indexOf('=');
                if (substituir && igual > 0 && linha.substring(0, igual).trim().equalsIgnoreCase(chave)) {
                    linhas.set(fim, nova);
                    escrever(linhas);
                    return;
                }
                fim++;
            }
            // insere após a última linha não vazia da seção
            while (fim > inicio + 1 && linhas.get(fim - 1).trim().isEmpty()) {
                fim--;
            }
            linhas.add(fim, nova);
        }
        escrever(linhas);
    }

    private static int inicioSecao(List<String> linhas, String secao) {
        for (int i = 0; i < linhas.size(); i++) {
            String linha = linhas.get(i).trim();
            if (ehSecao(linha) && linha.substring(1, linha.indexOf(']')).trim().equalsIgnoreCase(secao)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean ehSecao(String linha) {
        String l = linha.trim();
        return l.startsWith("[") && l.indexOf(']') > 0;
    }

    private List<String> ler() {
        if (!arquivo.exists()) {
            return new ArrayList<>();
        }
        try {
            String texto = new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.ISO_8859_1);
            if (protegido && !texto.trim().isEmpty()) {
                try {
                    texto = new String(Base64.getMimeDecoder().decode(texto.trim()), StandardCharsets.ISO_8859_1);
                } catch (IllegalArgumentException ex) {
                    // arquivo ainda em texto comum: é lido como está e regravado protegido
                }
            }
            return new ArrayList<>(Arrays.asList(texto.split("\r?\n", -1)));
        } catch (IOException ex) {
            throw new IllegalStateException("Erro ao ler " + arquivo.getName(), ex);
        }
    }

    private void escrever(List<String> linhas) {
        while (!linhas.isEmpty() && linhas.get(linhas.size() - 1).isEmpty()) {
            linhas.remove(linhas.size() - 1);
        }
        String texto = String.join("\r\n", linhas) + "\r\n";
        byte[] bytes = texto.getBytes(StandardCharsets.ISO_8859_1);
        if (protegido) {
            bytes = Base64.getEncoder().encode(bytes);
        }
        try {
            Files.write(arquivo.toPath(), bytes);
        } catch (IOException ex) {
            throw new IllegalStateException("Erro ao gravar " + arquivo.getName(), ex);
        }
    }
}
