package br.com.solravo.velopdv.tef.sitef;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.FormaRecebimento;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Qual navegação o PDV usa contra o SiTef ({@code Global.fluxoTefSitef}) e, quando
 * o PDV define a modalidade, a função e o {@code paramAdic} que vão para o
 * {@code IniciaFuncaoSiTefInterativo}.
 */
public final class SiTefFluxo {

    /** A CliSiTef conduz a navegação (função 0). */
    public static final int CLISITEF_CONDUZ = 0;
    /** O PDV define a modalidade. */
    public static final int PDV_DEFINE_MODALIDADE = 1;
    /** O PDV conduz toda a navegação. */
    public static final int PDV_CONDUZ_TUDO = 2;

    /** Pagamento genérico. */
    private static final int FUNCAO_PAGAMENTO_GENERICO = 0;
    /** Pagamento a débito. */
    private static final int FUNCAO_DEBITO = 2;
    /** Pagamento a crédito. */
    private static final int FUNCAO_CREDITO = 3;
    /** Pagamento por carteira digital. */
    public static final int FUNCAO_CARTEIRA = 122;

    /** Códigos de menu do crédito, restringidos quando a modalidade é débito. */
    private static final int[] CODIGOS_CREDITO = {24, 26, 27, 28, 34, 35};
    /** Códigos de menu do débito, restringidos quando a modalidade é crédito. */
    private static final int[] CODIGOS_DEBITO = {16, 17, 18, 19};
    /** Códigos sempre restringidos quando o PDV define débito ou crédito. */
    private static final int[] CODIGOS_NAO_USADOS = {10, 3031, 19, 36};

    /** O {@code paramAdic} quando não há restrição de modalidade. */
    private static final String PARAM_PADRAO = "{TipoTratamento=4}";

    /** O {@code paramAdic} que acompanha a restrição, com o menu identificado. */
    private static final String PARAM_MENU_IDENTIFICADO =
            "{TipoTratamento=4;ItemMenuIdentificado=1;}";

    public static final int INDEFINIDA = 0;
    public static final int DEBITO = 1;
    public static final int CREDITO = 2;
    public static final int CARTEIRA = 3;

    public static final int CREDITO_INDEFINIDO = 0;
    public static final int CREDITO_A_VISTA = 26;
    public static final int CREDITO_PARCELADO_ESTABELECIMENTO = 27;
    public static final int CREDITO_PARCELADO_ADMINISTRADORA = 28;

    private SiTefFluxo() {
    }

    /** As opções de crédito que o PDV pode escolher. */
    private static final int[] OPCOES_CREDITO = {
            CREDITO_A_VISTA, CREDITO_PARCELADO_ESTABELECIMENTO, CREDITO_PARCELADO_ADMINISTRADORA};

    /**
     * @return {@code true} se o PDV define pelo menos a modalidade.
     */
    public static boolean ligado() {
        return Global.fluxoTefSitef >= PDV_DEFINE_MODALIDADE;
    }

    /**
     * @return a função a iniciar para a modalidade; a genérica quando o fluxo não está ligado.
     */
    public static int funcao(int modalidade) {
        return ligado() ? funcaoDaModalidade(modalidade) : FUNCAO_PAGAMENTO_GENERICO;
    }

    public static String paramAdic(int modalidade) {
        return paramAdic(modalidade, CREDITO_INDEFINIDO);
    }

    /**
     * @return o {@code paramAdic} para a modalidade e a opção de crédito; o padrão
     *         quando o fluxo não está ligado.
     */
    public static String paramAdic(int modalidade, int opcaoCredito) {
        return ligado() ? paramAdicDaModalidade(modalidade, SiTefConfig.get(), opcaoCredito) : PARAM_PADRAO;
    }

    public static int funcaoDaModalidade(int modalidade) {
        switch (modalidade) {
        case DEBITO:
            return FUNCAO_DEBITO;
        case CREDITO:
            return FUNCAO_CREDITO;
        case CARTEIRA:
            return FUNCAO_CARTEIRA;
        default:
            return FUNCAO_PAGAMENTO_GENERICO;
        }
    }

    public static String paramAdicDaModalidade(int modalidade) {
        return paramAdicDaModalidade(modalidade, SiTefConfig.get(), CREDITO_INDEFINIDO);
    }

    public static String paramAdicDaModalidade(int modalidade, SiTefConfig cfg) {
        return paramAdicDaModalidade(modalidade, cfg, CREDITO_INDEFINIDO);
    }

    /**
     * Fora da modalidade indefinida e da carteira, restringe os códigos da outra
     * modalidade, os não usados e, no crédito, as opções não escolhidas.
     */
    public static String paramAdicDaModalidade(int modalidade, SiTefConfig cfg, int opcaoCredito) {
        if (modalidade != INDEFINIDA && modalidade != CARTEIRA) {
            int[] daOutraModalidade = modalidade == DEBITO ? CODIGOS_CREDITO : CODIGOS_DEBITO;
            return restricao(daOutraModalidade, CODIGOS_NAO_USADOS, naoEscolhidasNoCredito(modalidade, opcaoCredito))
                    + PARAM_MENU_IDENTIFICADO;
        }
        return PARAM_PADRAO;
    }

    private static int[] naoEscolhidasNoCredito(int modalidade, int opcaoCredito) {
        if (modalidade == CREDITO && opcaoCredito != CREDITO_INDEFINIDO) {
            int[] ret = new int[OPCOES_CREDITO.length - 1];
            int i = 0;
            for (int codigo : OPCOES_CREDITO) {
                if (codigo != opcaoCredito) {
                    ret[i++] = codigo;
                }
            }
            return ret;
        }
        return new int[0];
    }

    /** Monta a lista de restrição {@code [c1;c2;...;];}, sem códigos repetidos. */
    private static String restricao(int[]... listas) {
        StringBuilder sb = new StringBuilder("[");
        Set<Integer> jaIncluidos = new LinkedHashSet<>();
        for (int[] lista : listas) {
            for (int codigo : lista) {
                if (jaIncluidos.add(codigo)) {
                    sb.append(codigo).append(';');
                }
            }
        }
        return sb.append("];").toString();
    }

    public static String descricao(int modalidade, String origem) {
        if (!ligado()) {
            return "fluxo da CliSiTef (funcao 0)";
        }
        switch (modalidade) {
        case DEBITO:
            return "fluxo dirigido pelo PDV - debito (funcao 2), modalidade " + origem;
        case CREDITO:
            return "fluxo dirigido pelo PDV - credito (funcao 3), modalidade " + origem;
        case CARTEIRA:
            return "fluxo dirigido pelo PDV - carteira digital (funcao 122), modalidade " + origem;
        default:
            return "fluxo da CliSiTef (funcao 0) - modalidade indefinida";
        }
    }

    /**
     * A modalidade da forma de recebimento pelo tPag da NF-e (03 = crédito,
     * 04 = débito); sem tPag, pelo tipo de cartão da forma.
     */
    public static int modalidadeDaForma(FormaRecebimento forma) {
        if (forma == null) {
            return INDEFINIDA;
        }
        String tPag = normalizaTPag(forma.getCodigoNfe());
        if ("04".equals(tPag)) {
            return DEBITO;
        }
        if ("03".equals(tPag)) {
            return CREDITO;
        }
        if (!tPag.isEmpty()) {
            return INDEFINIDA;
        }
        return forma.getTipoCartao() == 1 ? DEBITO : INDEFINIDA;
    }

    /** O código com dois dígitos, completado com zero à esquerda; vazio quando não há. */
    private static String normalizaTPag(String codigoNfe) {
        String valor = codigoNfe == null ? "" : codigoNfe.trim();
        return valor.isEmpty() ? "" : String.format("%1$2s", valor).replace(" ", "0");
    }
}
