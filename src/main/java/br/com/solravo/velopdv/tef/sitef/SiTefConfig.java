package br.com.solravo.velopdv.tef.sitef;

import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.util.IniFiles;

/**
 * A <b>seleção das modalidades aceitas</b> do fluxo do TEF – e como o crédito
 * é parcelado.
 * <p>
 * Os atributos são os {@code ACEITA_*} e {@code CREDITO_PARCELADO*} da seção
 * {@code [TEF]} do VELO.INI.
 */
public final class SiTefConfig {

    private static final String SECAO = "TEF";

    /** Crédito parcelado pelo estabelecimento (função 27). */
    public static final int PARCELADO_ESTABELECIMENTO = 1;
    /** Crédito parcelado pela administradora (função 28). */
    public static final int PARCELADO_ADMINISTRADORA = 2;
    /**
     * Valor legado de {@code CREDITO_PARCELADO_TIPO}; é lido como
     * {@link #PARCELADO_ESTABELECIMENTO}.
     */
    private static final int PARCELADO_AMBOS_LEGADO = 0;

    /** A partir de quantas parcelas o crédito pode ser parcelado. */
    public static final int MINIMO_PARA_PARCELAR = 2;

    private boolean aceitaDebito = true;
    private boolean aceitaCredito = true;
    private boolean aceitaCarteira = true;
    private boolean aceitaParcelado = true;
    private int tipoParcelado = PARCELADO_ESTABELECIMENTO;
    private int maxParcelas = 1;

    private static SiTefConfig atual = new SiTefConfig();

    /**
     * @return a configuração de fluxo em vigor.
     */
    public static SiTefConfig get() {
        return atual;
    }

    /**
     * Lê o {@code VELO.INI} e torna a configuração lida a {@linkplain #get() atual}.
     * <p>
     * Chaves ausentes ficam com os padrões: tudo aceito, parcelado no
     * estabelecimento e no máximo 1 parcela. Se a leitura falhar, fica tudo aceito.
     */
    public static void carregar() {
        SiTefConfig cfg = new SiTefConfig();
        try {
            IniFiles ini = new IniFiles("VELO.INI");
            cfg.aceitaDebito = lerBoolean(ini, "ACEITA_DEBITO", true);
            cfg.aceitaCredito = lerBoolean(ini, "ACEITA_CREDITO", true);
            cfg.aceitaCarteira = lerBoolean(ini, "ACEITA_CARTEIRA", true);
            cfg.aceitaParcelado = lerBoolean(ini, "CREDITO_PARCELADO", true);
            cfg.setTipoParcelado(lerInt(ini, "CREDITO_PARCELADO_TIPO", PARCELADO_ESTABELECIMENTO));
            cfg.setMaxParcelas(lerInt(ini, "CREDITO_MAX_PARCELAS", 1));
        } catch (Exception e) {
            VeloLog.logErro("Não foi possível ler a configuração de fluxo do TEF; aceitando tudo", e);
        }
        atual = cfg;
    }

    /**
     * Torna esta configuração a {@linkplain #get() atual} SEM regravar o
     * {@code VELO.INI}.
     */
    public void aplicar() {
        atual = this;
    }

    /**
     * Grava esta configuração de fluxo na seção {@code [TEF]} do {@link IniFiles}
     * recebido e já a torna a {@linkplain #get() atual}.
     */
    public void gravar(IniFiles ini) {
        try {
            ini.setString(SECAO, "ACEITA_DEBITO", aceitaDebito ? "1" : "0");
            ini.setString(SECAO, "ACEITA_CREDITO", aceitaCredito ? "1" : "0");
            ini.setString(SECAO, "ACEITA_CARTEIRA", aceitaCarteira ? "1" : "0");
            ini.setString(SECAO, "CREDITO_PARCELADO", aceitaParcelado ? "1" : "0");
            ini.setString(SECAO, "CREDITO_PARCELADO_TIPO", Integer.toString(tipoParcelado));
            ini.setString(SECAO, "CREDITO_MAX_PARCELAS", Integer.toString(maxParcelas));
            atual = this;
        } catch (Exception e) {
            VeloLog.logErro("Não foi possível gravar a configuração de fluxo do TEF", e);
        }
    }

    /**
     * @return {@code true} se pelo menos uma modalidade está marcada como aceita.
     */
    public boolean algumaModalidadeAceita() {
        return aceitaDebito || aceitaCredito || aceitaCarteira;
    }

    public boolean isAceitaDebito() {
        return aceitaDebito;
    }

    public boolean isAceitaCredito() {
        return aceitaCredito;
    }

    public boolean isAceitaCarteira() {
        return aceitaCarteira;
    }

    public boolean isAceitaParcelado() {
        return aceitaParcelado;
    }

    /**
     * @return {@link #PARCELADO_ESTABELECIMENTO} ou {@link #PARCELADO_ADMINISTRADORA}.
     */
    public int getTipoParcelado() {
        return tipoParcelado;
    }

    public int getMaxParcelas() {
        return maxParcelas;
    }

    /**
     * Se o crédito pode ser parcelado: o parcelado está aceito e o máximo de
     * parcelas chega a pelo menos {@link #MINIMO_PARA_PARCELAR}.
     */
    public boolean permiteParcelar() {
        return aceitaParcelado && maxParcelas >= MINIMO_PARA_PARCELAR;
    }

    /**
     * @return a função de pagamento do crédito parcelado: {@code 27} no
     *         estabelecimento, {@code 28} na administradora.
     */
    public int codigoDoParcelado() {
        return tipoParcelado == PARCELADO_ADMINISTRADORA ? 28 : 27;
    }

    public void setAceitaDebito(boolean valor) {
        this.aceitaDebito = valor;
    }

    public void setAceitaCredito(boolean valor) {
        this.aceitaCredito = valor;
    }

    public void setAceitaCarteira(boolean valor) {
        this.aceitaCarteira = valor;
    }

    public void setAceitaParcelado(boolean valor) {
        this.aceitaParcelado = valor;
    }

    public void setTipoParcelado(int valor) {
        this.tipoParcelado = (valor == PARCELADO_ADMINISTRADORA)
                ? PARCELADO_ADMINISTRADORA : PARCELADO_ESTABELECIMENTO;
        if (valor == PARCELADO_AMBOS_LEGADO) {
            this.tipoParcelado = PARCELADO_ESTABELECIMENTO;
        }
    }

    public void setMaxParcelas(int valor) {
        this.maxParcelas = Math.max(1, valor);
    }

    private static boolean lerBoolean(IniFiles ini, String chave, boolean padrao) {
        String valor = ini.getString(SECAO, chave);
        if (valor == null || valor.trim().isEmpty()) {
            return padrao;
        }
        return "1".equals(valor.trim());
    }

    private static int lerInt(IniFiles ini, String chave, int padrao) {
        try {
            String valor = ini.getString(SECAO, chave);
            return (valor == null || valor.trim().isEmpty())
                    ? padrao : Integer.parseInt(valor.trim());
        } catch (Exception e) {
            return padrao;
        }
    }
}
