package br.com.solravo.velopdv.tef;

import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.util.IniFiles;

/**
 * Opcao de "coletar o CPF do cliente no pinpad" durante a venda.
 * E por estacao, guardada no VELO.INI.
 */
public final class CpfPinPad {

    public static final int CODIGO_ABECS = 7;

    /** Quantidade de digitos de um CPF. */
    public static final int DIGITOS = 11;

    /** Tempo maximo de espera pelo cliente, em segundos. */
    public static final int TIMEOUT_SEGUNDOS = 30;

    /** Secao e chave da opcao no VELO.INI. */
    private static final String SECAO = "TEF";
    private static final String CHAVE = "CPF_PINPAD";

    /** Opcao guardada em memoria depois de carregada do INI. */
    private static volatile boolean habilitado = false;

    private CpfPinPad() {}

    public static boolean habilitado() {
        return habilitado;
    }

    public static void definirHabilitado(boolean valor) {
        habilitado = valor;
    }

    /** Carrega a opcao do VELO.INI. Sem INI ou sem a chave, fica desligada. */
    public static void carregar() {
        try {
            IniFiles ini = new IniFiles("VELO.INI");
            String valor = ini.getString(SECAO, CHAVE);
            habilitado = valor != null && "1".equals(valor.trim());
        } catch (Exception e) {
            habilitado = false;
            VeloLog.logErro("Nao foi possivel ler a opcao de coleta de CPF no pinpad", e);
        }
    }

    /** Grava a opcao no INI informado. */
    public static void gravar(IniFiles ini) {
        try {
            ini.setString(SECAO, CHAVE, habilitado ? "1" : "0");
        } catch (Exception e) {
            VeloLog.logErro("Nao foi possivel gravar a opcao de coleta de CPF no pinpad", e);
        }
    }

    /**
     * Onze digitos. Nao e validacao de CPF, so o formato.
     */
    public static boolean pareceCpf(String valor) {
        if (valor == null) return false;
        String limpo = valor.trim();
        if (limpo.length() != DIGITOS) return false;
        for (int i = 0; i < limpo.length(); i++) {
            if (!Character.isDigit(limpo.charAt(i))) return false;
        }
        return true;
    }
}
