/*
 * Holds the price-lookup display settings and the terminal's server settings in one shared
 * instance returned by get(). Company values arrive through plain setters, while per-terminal
 * overrides are nullable fields that carregar() reads from the CONSULTA_PRECO section of VELO.INI
 * and gravar() writes back. Each effective getter returns the override when it is non-null and the
 * company value otherwise. Server flag and port are only read from the INI, so they keep their
 * defaults until carregar() runs.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.util.IniFiles;

import java.awt.Color;

/**
 * Configuração da consulta de preço e do servidor do PDV.
 *
 * <p>Há duas camadas:</p>
 * <ul>
 * <li><b>Empresa</b>: preferência padrão da apresentação.</li>
 * <li><b>Local</b>: sobrescritas exclusivas deste terminal, gravadas
 * no {@code VELO.INI}.</li>
 * </ul>
 */
public final class ConsultaPrecoConfig {

    /**
     * One section name is used for every read and write, including the SERVIDOR and SERVIDOR_PORTA
     * keys.
     */
    private static final String SECAO = "CONSULTA_PRECO";
    public static final int SEM_RETORNO = 0;
    public static final int PARAM_TITULO = 126;

    public static final int PARAM_COR = 127;
    public static final int PARAM_FUNDO = 128;
    public static final int PARAM_SEGUNDOS = 129;
    public static final int PARAM_TELA_CHEIA = 130;
    public static final int PARAM_TROCAR_TABELA = 131;
    public static final int PARAM_QUANTIDADE = 132;
    public static final int PARAM_IMAGEM = 133;

    // Chaves apenas do INI local.
    private static final String INI_TELA_CHEIA = "LOCAL_TELA_CHEIA";
    private static final String INI_SEGUNDOS = "LOCAL_SEGUNDOS";
    private static final String INI_TABELA_PRECO = "LOCAL_TABELA_PRECO";
    private static final String INI_QUANTIDADE = "LOCAL_QUANTIDADE";
    private static final String INI_IMAGEM = "LOCAL_IMAGEM_PRODUTO";

    public static final String TITULO_PADRAO = "Consulta de preço";

    private String titulo = TITULO_PADRAO;
    /**
     * Zero means no colour of its own, and getCor then falls back to Global.cor1. The setter turns
     * negatives into 0, so only positive values ever pick a colour.
     */
    private int corRgb;
    private String fundoUrl = "";
    private String imagemFundo = "";
    private boolean telaCheia = true;
    /**
     * This default does not pass through normalizarSegundos, but 15 is already outside the range
     * that the method rewrites.
     */
    private int segundosExibicao = 15;
    private boolean exibirTabelaPreco;
    private boolean exibirQuantidade = true;
    private boolean exibirImagem = true;

    // Sobrescritas locais. null significa seguir a empresa.
    private Boolean telaCheiaLocal;
    private Integer segundosLocal;
    private Boolean exibirTabelaPrecoLocal;
    private Boolean exibirQuantidadeLocal;
    private Boolean exibirImagemLocal;

    private boolean servidorAtivo;
    private int servidorPorta = 8590;

    /**
     * carregar() changes this instance in place, so references already taken from get() also see
     * the loaded values.
     */
    private static ConsultaPrecoConfig atual = new ConsultaPrecoConfig();

    public static ConsultaPrecoConfig get() {
        return atual;
    }

    /**
     * Lê do VELO.INI o servidor e a configuração exclusiva deste terminal.
     */
    public static void carregar() {
        // If reading fails partway, fields already assigned keep what was read and the rest keep
        // their earlier values.
        try {
            IniFiles ini = new IniFiles("VELO.INI");
            atual.servidorAtivo = lerBoolean(ini, "SERVIDOR", false);
            // Goes through the setter so an out-of-range port such as 80 falls back to 8590.
            atual.setServidorPorta(lerInt(ini, "SERVIDOR_PORTA", 8590));

            // Carrega somente as sobrescritas locais.
            atual.telaCheiaLocal = lerBooleanLocal(ini, INI_TELA_CHEIA);
            // Goes through the setter so a stored 1 or 2 becomes 0 and a negative becomes 0.
            atual.setSegundosLocal(lerIntLocal(ini, INI_SEGUNDOS));
            atual.exibirTabelaPrecoLocal = lerBooleanLocal(ini, INI_TABELA_PRECO);
            atual.exibirQuantidadeLocal = lerBooleanLocal(ini, INI_QUANTIDADE);
            atual.exibirImagemLocal = lerBooleanLocal(ini, INI_IMAGEM);
        } catch (Exception e) {
            VeloLog.logErro("Não foi possível ler a configuração local da consulta de preço; vale a do Gestão", e);
        }
    }

    /**
     * Persiste somente as sobrescritas deste terminal.
     */
    public void gravar(IniFiles ini) {
        // A null override is written as an empty string, which lerBooleanLocal and lerIntLocal
        // read back as null, so clearing survives a reload. Company values and server keys are not
        // written here.
        try {
            ini.setString(SECAO, INI_TELA_CHEIA, texto(telaCheiaLocal));
            ini.setString(SECAO, INI_SEGUNDOS, segundosLocal == null ? "" : Integer.toString(segundosLocal));
            ini.setString(SECAO, INI_TABELA_PRECO, texto(exibirTabelaPrecoLocal));
            ini.setString(SECAO, INI_QUANTIDADE, texto(exibirQuantidadeLocal));
            ini.setString(SECAO, INI_IMAGEM, texto(exibirImagemLocal));
        } catch (Exception e) {
            VeloLog.logErro("Não foi possível gravar a configuração local da consulta de preço", e);
        }
    }

    /**
     * True as soon as any one of the five overrides is set, so a single local choice is enough.
     */
    public boolean temConfiguracaoLocal() {
        return telaCheiaLocal != null || segundosLocal != null
                || exibirTabelaPrecoLocal != null || exibirQuantidadeLocal != null
                || exibirImagemLocal != null;
    }

    /**
     * Clears the overrides in memory only; gravar must run afterwards to write the empty values to
     * the INI.
     */
    public void limparConfiguracaoLocal() {
        telaCheiaLocal = null;
        segundosLocal = null;
        exibirTabelaPrecoLocal = null;
        exibirQuantidadeLocal = null;
        exibirImagemLocal = null;
    }

    /**
     * Produces the exact values lerBooleanLocal accepts: null becomes "", TRUE becomes "1" and
     * FALSE becomes "0".
     */
    private static String texto(Boolean valor) {
        return valor == null ? "" : (valor ? "1" : "0");
    }

    /**
     * Missing or blank keys give padrao, but any other text counts: only "1" is true, so "S" or
     * "true" read as false rather than the default.
     */
    private static boolean lerBoolean(IniFiles ini, String chave, boolean padrao) {
        String valor = ini.getString(SECAO, chave);
        return valor == null || valor.trim().isEmpty() ? padrao : "1".equals(valor.trim());
    }

    /**
     * Text that is not an integer, such as "abc", returns padrao instead of failing the whole
     * load.
     */
    private static int lerInt(IniFiles ini, String chave, int padrao) {
        try {
            String valor = ini.getString(SECAO, chave);
            return valor == null || valor.trim().isEmpty() ? padrao : Integer.parseInt(valor.trim());
        } catch (NumberFormatException e) {
            return padrao;
        }
    }

    /**
     * A sobrescrita local exige 1 ou 0 explícitos. Qualquer valor vazio,
     * desconhecido ou ausente mantém o padrão da empresa.
     */
    private static Boolean lerBooleanLocal(IniFiles ini, String chave) {
        String valor = ini.getString(SECAO, chave);
        if (valor == null) {
            return null;
        }
        // Spaces are trimmed first, so " 1 " still counts as an explicit TRUE.
        valor = valor.trim();
        if ("1".equals(valor)) {
            return Boolean.TRUE;
        }
        // Anything other than "1" or "0", for example "S", yields null and the company value stays
        // in force.
        return "0".equals(valor) ? Boolean.FALSE : null;
    }

    private static Integer lerIntLocal(IniFiles ini, String chave) {
        try {
            String valor = ini.getString(SECAO, chave);
            // Blank or non-numeric text yields null, meaning no local override for the display
            // time.
            return valor == null || valor.trim().isEmpty() ? null : Integer.valueOf(valor.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getTitulo() {
        // A null, blank or "0" title is treated as unset and replaced by TITULO_PADRAO.
        return titulo == null || titulo.trim().isEmpty() || "0".equals(titulo.trim())
                ? TITULO_PADRAO : titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public Color getCor() {
        // Color(int) takes only the RGB bits, so 0xFF0000 gives red; 0 falls back to the global
        // colour.
        return corRgb > 0 ? new Color(corRgb) : Global.cor1;
    }

    public int getCorRgb() {
        return corRgb;
    }

    public void setCorRgb(int corRgb) {
        this.corRgb = Math.max(0, corRgb);
    }

    public boolean isTelaCheia() {
        return telaCheiaLocal == null ? telaCheia : telaCheiaLocal.booleanValue();
    }

    public boolean isTelaCheiaEmpresa() {
        return telaCheia;
    }

    public Boolean getTelaCheiaLocal() {
        return telaCheiaLocal;
    }

    public void setTelaCheiaLocal(Boolean telaCheiaLocal) {
        this.telaCheiaLocal = telaCheiaLocal;
    }

    public void setTelaCheia(boolean telaCheia) {
        this.telaCheia = telaCheia;
    }

    public String getFundoUrl() {
        return fundoUrl == null ? "" : fundoUrl;
    }

    public void setFundoUrl(String fundoUrl) {
        String limpo = fundoUrl == null ? "" : fundoUrl.trim();
        // "0" is treated like an empty value, so getFundoUrl returns "" for it.
        this.fundoUrl = "0".equals(limpo) ? "" : limpo;
    }

    public String getImagemFundo() {
        return imagemFundo == null ? "" : imagemFundo;
    }

    public void setImagemFundo(String imagemFundo) {
        this.imagemFundo = imagemFundo == null ? "" : imagemFundo.trim();
    }

    public boolean temImagemFundo() {
        return !getImagemFundo().isEmpty();
    }

    public int getSegundosExibicao() {
        // The local value wins when present, so an override of 0 replaces a company value of 15.
        return segundosLocal == null ? segundosExibicao : segundosLocal;
    }

    public int getSegundosExibicaoEmpresa() {
        return segundosExibicao;
    }

    public Integer getSegundosLocal() {
        return segundosLocal;
    }

    public void setSegundosExibicao(int segundos) {
        segundosExibicao = normalizarSegundos(segundos);
    }

    public void setSegundosLocal(Integer segundos) {
        segundosLocal = segundos == null ? null : Integer.valueOf(normalizarSegundos(segundos));
    }

    /**
     * Valores de 1 ou 2 segundos e negativos passam a valer 0.
     */
    private static int normalizarSegundos(int segundos) {
        // Traced: 2 becomes 0, -5 becomes 0, 3 stays 3 and 30 stays 30, so the only results are 0
        // or at least 3.
        return segundos > 0 && segundos < 3 ? 0 : Math.max(0, segundos);
    }

    public boolean isExibirTabelaPreco() {
        return exibirTabelaPrecoLocal == null
                ? exibirTabelaPreco : exibirTabelaPrecoLocal.booleanValue();
    }

    public boolean isExibirTabelaPrecoEmpresa() {
        return exibirTabelaPreco;
    }

    public Boolean getExibirTabelaPrecoLocal() {
        return exibirTabelaPrecoLocal;
    }

    public void setExibirTabelaPrecoLocal(Boolean exibirTabelaPrecoLocal) {
        this.exibirTabelaPrecoLocal = exibirTabelaPrecoLocal;
    }

    public void setExibirTabelaPreco(boolean exibirTabelaPreco) {
        this.exibirTabelaPreco = exibirTabelaPreco;
    }

    public boolean isExibirQuantidade() {
        return exibirQuantidadeLocal == null
                ? exibirQuantidade : exibirQuantidadeLocal.booleanValue();
    }

    public boolean isExibirQuantidadeEmpresa() {
        return exibirQuantidade;
    }

    public Boolean getExibirQuantidadeLocal() {
        return exibirQuantidadeLocal;
    }

    public void setExibirQuantidadeLocal(Boolean exibirQuantidadeLocal) {
        this.exibirQuantidadeLocal = exibirQuantidadeLocal;
    }

    public void setExibirQuantidade(boolean exibirQuantidade) {
        this.exibirQuantidade = exibirQuantidade;
    }

    public boolean isExibirImagem() {
        return exibirImagemLocal == null ? exibirImagem : exibirImagemLocal.booleanValue();
    }

    public boolean isExibirImagemEmpresa() {
        return exibirImagem;
    }

    public Boolean getExibirImagemLocal() {
        return exibirImagemLocal;
    }

    public void setExibirImagemLocal(Boolean exibirImagemLocal) {
        this.exibirImagemLocal = exibirImagemLocal;
    }

    public void setExibirImagem(boolean exibirImagem) {
        this.exibirImagem = exibirImagem;
    }

    public boolean isServidorAtivo() {
        return servidorAtivo;
    }

    public void setServidorAtivo(boolean servidorAtivo) {
        this.servidorAtivo = servidorAtivo;
    }

    public int getServidorPorta() {
        return servidorPorta;
    }

    public void setServidorPorta(int porta) {
        // Only ports from 1024 to 65535 are kept; 8080 stays, while 0 or 70000 become 8590.
        this.servidorPorta = (porta >= 1024 && porta <= 65535) ? porta : 8590;
    }
}
