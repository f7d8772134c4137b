package br.com.solravo.velopdv.tef.sitef;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.CpfPinPad;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.visual.ColetaCpfPinPad;

import java.awt.Window;
import java.util.Date;
import java.util.Random;

import javax.swing.JOptionPane;

/**
 * A coleta do <b>CPF no pinpad</b> pela CliSiTef, usando a função 789.
 * <p>
 * {@link #impedimento()} responde se há pinpad para pedir o CPF e
 * {@link #coletar(Window)} o executa, com a CliSiTef já inicializada em
 * {@code Global.jElevaSiTEF}.
 */
public final class SiTefCpfPinPad {

    /** Função da CliSiTef usada para coletar o CPF no pinpad. */
    public static final int FUNCAO_DADO_ABERTO = 789;
    /** Tipo de campo: código da mensagem exibida no pinpad. */
    public static final int CAMPO_CODIGO_MENSAGEM = 2967;
    /** Tipo de campo: tamanho mínimo do dado a ser capturado. */
    public static final int CAMPO_TAMANHO_MINIMO = 2968;
    /** Tipo de campo: tamanho máximo do dado a ser capturado. */
    public static final int CAMPO_TAMANHO_MAXIMO = 2969;
    /** Tipo de campo: tempo-limite da captura, em segundos. */
    public static final int CAMPO_TIMEOUT = 2970;

    /** Retorno da CliSiTef: a função ainda está em andamento. */
    private static final int EM_ANDAMENTO = 10000;
    /** Valor de continuação que cancela a função interativa. */
    private static final int CANCELA_AUTOMACAO = -1;

    /** A frase que fica no visor do pinpad quando não está coletando nada. */
    private static final String MENSAGEM_PERMANENTE_PINPAD = "     VELO TEF|     VELO PDV";

    private SiTefCpfPinPad() {
    }

    /**
     * @return {@code null} se o SiTef consegue coletar o CPF no pinpad; senão o
     *     motivo por que não consegue.
     */
    public static String impedimento() {
        if (Global.isTEF != ElevaTEFModelo.SITEF) {
            return "o TEF deste caixa nao e SiTef (esta como " + Global.isTEF + ")";
        }
        if (Global.jElevaSiTEF == null) {
            return "a CliSiTef nao foi inicializada na abertura do PDV";
        }
        if (!Global.isPinPadOk) {
            return "o pinpad nao respondeu na abertura do PDV";
        }
        return null;
    }

    /**
     * A resposta (buffer) para um campo que a CliSiTef pode pedir durante a função
     * 789.
     *
     * @param tipoCampo o tipo de campo que a CliSiTef pediu.
     * @return a resposta (buffer) para ele, ou {@code null} quando o campo não foi previsto.
     */
    public static String respostaDoCampo(int tipoCampo) {
        switch (tipoCampo) {
        case CAMPO_CODIGO_MENSAGEM:
            return Integer.toString(CpfPinPad.CODIGO_ABECS);
        case CAMPO_TAMANHO_MINIMO:
        case CAMPO_TAMANHO_MAXIMO:
            // o tamanho do CPF: 11 dígitos.
            return Integer.toString(CpfPinPad.DIGITOS);
        case CAMPO_TIMEOUT:
            // 30 segundos para digitar o CPF.
            return Integer.toString(CpfPinPad.TIMEOUT_SEGUNDOS);
        default:
            return null;
        }
    }

    /**
     * Coleta o CPF no pinpad: executa a função 789 e devolve o CPF digitado. Ao
     * final, devolve o visor do pinpad à mensagem permanente.
     *
     * @param pai o que fica por baixo do diálogo de coleta ({@link ColetaCpfPinPad}).
     * @return o CPF coletado, ou {@code null}.
     */
    public static String coletar(Window pai) {
        return ColetaCpfPinPad.executar(pai, new ColetaCpfPinPad.ColetorSimples() {
            @Override
            public String coletar(ColetaCpfPinPad tela) {
                try {
                    return executarFuncao(tela);
                } finally {
                    restaurarVisorDoPinPad();
                }
            }
        });
    }

    private static String executarFuncao(ColetaCpfPinPad tela) {
        String data = Global.gravaDataTef.format(new Date());
        String hora = Global.gravaHoraTef.format(new Date());
        String cupom = Integer.toString(new Random().nextInt(999999));
        String operador = (Global.usuarioConectado != null)
                ? Global.usuarioConectado.getNomeUsuario() : "";

        VeloLog.logTef("CPF no pinpad (SiTef): iniciando funcao 789 (codigo 7, "
                + "11 digitos, timeout 30s)");
        int ret = Global.jElevaSiTEF.iniciaFuncaoSiTefInterativo(FUNCAO_DADO_ABERTO, "0",
                cupom, data, hora, operador, "");
        VeloLog.logTef("CPF no pinpad (SiTef): IniciaFuncao -> " + ret);
        if (ret != EM_ANDAMENTO) {
            VeloLog.logTef("CPF no pinpad (SiTef): " + ElevaSiTEF.retornoSiTEF(ret));
            return null;
        }

        String cpf = null;
        // Coleta cancelada pelo próprio PDV diante de um comando inesperado: o
        // retorno da CliSiTef então não é registrado como erro.
        boolean abortado = false;
        while (true) {
            ret = Global.jElevaSiTEF.continuaFuncaoSiTefInterativo();
            if (ret != EM_ANDAMENTO) {
                VeloLog.logTef("CPF no pinpad (SiTef): ContinuaFuncao terminou com " + ret
                        + (cpf == null ? " (sem CPF)" : " (com CPF)"));
                if (ret != 0) {
                    if (!tela.cancelouOperador() && !abortado) {
                        VeloLog.logTef("CPF no pinpad (SiTef): " + ElevaSiTEF.retornoSiTEF(ret));
                    }
                    return null;
                }
                return cpf;
            }
            Global.jElevaSiTEF.setContinuaNavegacao(0);
            int proximoComando = Global.jElevaSiTEF.getProximoComando();
            int tipoCampo = Global.jElevaSiTEF.getTipoCampo();
            String buffer = Global.jElevaSiTEF.getBuffer();
            VeloLog.logTef("CPF no pinpad (SiTef): comando=" + proximoComando + " tipoCampo=" + tipoCampo
                    + (proximoComando == 0 ? "" : " buffer=" + buffer));
            switch (proximoComando) {
            case 0:
                // Dado devolvido pela CliSiTef: guarda o que parecer um CPF.
                if (CpfPinPad.pareceCpf(buffer)) {
                    cpf = buffer.trim();
                    VeloLog.logTef("CPF no pinpad (SiTef): coletado no TipoCampo " + tipoCampo);
                }
                break;

            // Mensagens ao operador: vão para a tela de coleta.
            case 1:
            case 2:
            case 3:
            case 4:
            case 15:
                tela.mostrar(buffer);
                break;

            case 20:
                // Pergunta Sim/Não: responde "0" para Sim e "1" para Não.
                {
                    String[] opcoes = {"Sim", "Não"};
                    int escolha = JOptionPane.showOptionDialog(tela, buffer, "ATENÇÃO",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
                    Global.jElevaSiTEF.setBuffer(escolha == 0 ? "0" : "1");
                }
                break;

            // Comandos que a função 789 não pede: cancela a coleta.
            case 21:
            case 30:
            case 31:
            case 34:
            case 42:
                VeloLog.logTef("CPF no pinpad (SiTef): comando " + proximoComando
                        + " inesperado na funcao 789; cancelando a coleta");
                abortado = true;
                Global.jElevaSiTEF.setContinuaNavegacao(CANCELA_AUTOMACAO);
                break;

            case 22:
                JOptionPane.showMessageDialog(tela, buffer, "", JOptionPane.INFORMATION_MESSAGE);
                break;

            case 23:
                if (tela.cancelouOperador()) {
                    Global.jElevaSiTEF.setContinuaNavegacao(CANCELA_AUTOMACAO);
                }
                break;

            case 29:
                // A CliSiTef pede o valor de um campo da função 789.
                String aResponder = respostaDoCampo(tipoCampo);
                if (aResponder == null) {
                    VeloLog.logTef("CPF no pinpad (SiTef): TipoCampo " + tipoCampo
                            + " nao previsto na funcao 789; respondendo vazio");
                    Global.jElevaSiTEF.setBuffer("");
                } else {
                    Global.jElevaSiTEF.setBuffer(aResponder);
                }
                break;
            default:
                if (tela.cancelouOperador()) {
                    Global.jElevaSiTEF.setContinuaNavegacao(CANCELA_AUTOMACAO);
                }
            }
        }
    }

    /**
     * Devolve o visor do pinpad para a mensagem permanente.
     */
    private static void restaurarVisorDoPinPad() {
        try {
            Global.jElevaSiTEF.escreveMensagemPermanentePinPad(MENSAGEM_PERMANENTE_PINPAD);
        } catch (Throwable t) {
            VeloLog.logErro("Nao foi possivel restaurar a mensagem do pinpad apos a "
                    + "coleta do CPF", new Exception(t));
        }
    }
}
