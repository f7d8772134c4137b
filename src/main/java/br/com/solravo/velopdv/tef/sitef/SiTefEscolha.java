package br.com.solravo.velopdv.tef.sitef;

/**
 * A escolha de uma modalidade de cartão no fluxo do TEF: a modalidade, a opção
 * de crédito e a quantidade de parcelas.
 * <p>
 * Carrega o que o {@link SiTefFluxo#funcao} e o {@link SiTefFluxo#paramAdic}
 * precisam para montar o {@code IniciaFuncaoSiTefInterativo}.
 */
public final class SiTefEscolha {

    /** O operador cancelou – não há função do SiTef a executar. */
    public static final SiTefEscolha CANCELADA = new SiTefEscolha(-1, 0, 0);

    /** O operador deixa a escolha para a CliSiTef: função 0 e menu do SiTef na tela. */
    public static final SiTefEscolha CLISITEF = new SiTefEscolha(SiTefFluxo.INDEFINIDA, 0, 0);

    private final int modalidade;
    private final int opcaoCredito;
    private final int parcelas;

    public SiTefEscolha(int modalidade, int opcaoCredito, int parcelas) {
        this.modalidade = modalidade;
        this.opcaoCredito = opcaoCredito;
        this.parcelas = parcelas;
    }

    /**
     * @return {@link SiTefFluxo#DEBITO}, {@link SiTefFluxo#CREDITO},
     *         {@link SiTefFluxo#CARTEIRA} ou {@link SiTefFluxo#INDEFINIDA}.
     */
    public int getModalidade() {
        return modalidade;
    }

    /**
     * @return só faz sentido quando a modalidade é o crédito: {@link SiTefFluxo#CREDITO_A_VISTA},
     *         {@link SiTefFluxo#CREDITO_PARCELADO_ESTABELECIMENTO},
     *         {@link SiTefFluxo#CREDITO_PARCELADO_ADMINISTRADORA} ou
     *         {@link SiTefFluxo#CREDITO_INDEFINIDO}.
     */
    public int getOpcaoCredito() {
        return opcaoCredito;
    }

    /**
     * @return a quantidade de parcelas no crédito.
     */
    public int getParcelas() {
        return parcelas;
    }

    public boolean isCancelada() {
        return this == CANCELADA;
    }

    /**
     * @return {@code true} quando o operador definiu mais de uma parcela.
     */
    public boolean temParcelasDefinidas() {
        return parcelas > 1;
    }
}
