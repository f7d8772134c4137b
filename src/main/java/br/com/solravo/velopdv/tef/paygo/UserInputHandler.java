package br.com.solravo.velopdv.tef.paygo;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

import javax.swing.JOptionPane;

/**
 * Validação do dado digitado pelo operador (PWGetData do tipo TYPED) pelas regras que o PayGo manda: tamanho,
 * caracteres permitidos, faixa de valor e a validação do dado. Se o dado não vale, mostra a mensagem e o
 * chamador pede de novo.
 */
public class UserInputHandler {

    static final int ENTRADA_NUMERICA = 1;
    static final int ENTRADA_ALFABETICA = 2;
    static final int ENTRADA_ALFANUMERICA = 3;

    static final int VALIDA_NAO_VAZIO = 1;
    static final int VALIDA_MMAA = 4;
    static final int VALIDA_DDMMAA = 5;
    static final int VALIDA_DUPLA_DIGITACAO = 6;

    public static boolean validateUserInput(Component parent, String dado, int tamanhoMaximo, int tamanhoMinimo,
                                            int tipoEntradaPermitido, String valorInicial, int validacaoDado,
                                            int valorMinimo, int valorMaximo, String msgDadoMenor, String msgDadoMaior,
                                            String msgConfirmacao, String mascara) {
        String texto = dado == null ? "" : dado;
        if (texto.length() < tamanhoMinimo) {
            return invalido(parent, msgDadoMenor, "O dado deve ter no mínimo " + tamanhoMinimo + " caracteres.");
        }
        if (tamanhoMaximo > 0 && texto.length() > tamanhoMaximo) {
            return invalido(parent, msgDadoMaior, "O dado deve ter no máximo " + tamanhoMaximo + " caracteres.");
        }
        if (tipoEntradaPermitido == ENTRADA_NUMERICA && !texto.matches("\\d*")) {
            return invalido(parent, null, "Digite apenas números.");
        }
        if (tipoEntradaPermitido == ENTRADA_ALFABETICA && !texto.matches("[\\p{L} ]*")) {
            return invalido(parent, null, "Digite apenas letras.");
        }
        if (tipoEntradaPermitido == ENTRADA_ALFANUMERICA && !texto.matches("[\\p{L}\\d ]*")) {
            return invalido(parent, null, "Digite apenas letras e números.");
        }
        if (tipoEntradaPermitido == ENTRADA_NUMERICA && !texto.isEmpty() && (valorMinimo > 0 || valorMaximo > 0)) {
            long valor = Long.parseLong(texto);
            if (valor < valorMinimo) {
                return invalido(parent, msgDadoMenor, "O valor mínimo é " + valorMinimo + ".");
            }
            if (valorMaximo > 0 && valor > valorMaximo) {
                return invalido(parent, msgDadoMaior, "O valor máximo é " + valorMaximo + ".");
            }
        }
        switch (validacaoDado) {
            case VALIDA_NAO_VAZIO:
                if (texto.trim().isEmpty()) {
                    return invalido(parent, null, "O dado não pode ficar vazio.");
                }
                break;
            case VALIDA_MMAA:
                if (!data("01" + texto, "ddMMuu")) {
                    return invalido(parent, null, "Data inválida (MMAA).");
                }
                break;
            case VALIDA_DDMMAA:
                if (!data(texto, "ddMMuu")) {
                    return invalido(parent, null, "Data inválida (DDMMAA).");
                }
                break;
            case VALIDA_DUPLA_DIGITACAO:
                if (!GraphicsEnvironment.isHeadless()) {
                    String repetido = JOptionPane.showInputDialog(parent,
                            msgConfirmacao != null && !msgConfirmacao.isEmpty() ? msgConfirmacao : "Digite novamente:");
                    if (!texto.equals(repetido)) {
                        return invalido(parent, null, "Os dados digitados não conferem.");
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static boolean data(String texto, String formato) {
        try {
            LocalDate.parse(texto, DateTimeFormatter.ofPattern(formato).withResolverStyle(ResolverStyle.STRICT));
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static boolean invalido(Component parent, String mensagem, String padrao) {
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(parent, mensagem != null && !mensagem.isEmpty() ? mensagem : padrao,
                    "Atenção", JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }
}
