package br.com.solravo.velopdv.balanca;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * Leitura do peso da balança serial configurada no VELO.INI ([BALANCA] MODELO,
 * PORTA, VELOCIDADE) pelo RXTX.
 *
 * Modelos (Global.tipoBalanca): 1 Filizola BP / Toledo Prt3, 2 Filizola MF e
 * Pluris, 3 Toledo Prt1, 4 Toledo Prt2, 5 UPX Wind, 6 Urano POP. Todos respondem
 * ao ENQ (0x05) com o peso entre STX e ETX: as Filizola/Toledo em gramas, só
 * dígitos ("01250" = 1,250 kg); UPX e Urano em kg com separador decimal
 * ("1,250"). Peso instável, negativo ou sobrecarga vem com letras (IIIII,
 * NNNNN, SSSSS) e é lido como zero.
 */
public class UtilitarioBalanca {

    private static final byte ENQ = 0x05;
    private static final int STX = 0x02;
    private static final int ETX = 0x03;
    private static final int TIMEOUT_MS = 2000;

    private UtilitarioBalanca() {
    }

    /**
     * Peso em kg, ou zero quando não há leitura (sem porta, balança desligada,
     * peso instável) — o chamador trata zero como quantidade inválida.
     */
    public static BigDecimal lerPesoBalanca() {
        if (Global.tipoBalanca == 0 || Global.portaBalanca == null || Global.portaBalanca.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        SerialPort porta = null;
        try {
            CommPortIdentifier id = CommPortIdentifier.getPortIdentifier(Global.portaBalanca.trim());
            porta = (SerialPort) id.open("VeloPDV", TIMEOUT_MS);
            porta.setSerialPortParams(Global.velocidadePortaBalanca, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);
            porta.enableReceiveTimeout(TIMEOUT_MS);

            OutputStream saida = porta.getOutputStream();
            saida.write(ENQ);
            saida.flush();

            return interpretarPeso(lerResposta(porta.getInputStream()));
        } catch (Throwable ex) {
            // Throwable: sem a biblioteca nativa do RXTX a falha é um Error, e a venda segue sem peso
            VeloLog.logErro("Não foi possível ler o peso da balança na porta " + Global.portaBalanca, ex);
            return BigDecimal.ZERO;
        } finally {
            if (porta != null) {
                porta.close();
            }
        }
    }

    private static String lerResposta(InputStream entrada) throws Exception {
        StringBuilder resposta = new StringBuilder();
        long limite = System.currentTimeMillis() + TIMEOUT_MS;
        int b;
        while (System.currentTimeMillis() < limite && (b = entrada.read()) != -1) {
            if (b == STX) {
                resposta.setLength(0);
            } else if (b == ETX) {
                break;
            } else {
                resposta.append((char) b);
            }
        }
        return resposta.toString();
    }

    static BigDecimal interpretarPeso(String resposta) {
        String texto = resposta.replaceAll("(?i)kg", "").trim();
        if (texto.isEmpty() || !texto.matches("[0-9]+([.,][0-9]+)?")) {
            return BigDecimal.ZERO;
        }
        if (texto.contains(",") || texto.contains(".")) {
            return new BigDecimal(texto.replace(",", "."));
        }
        return new BigDecimal(texto).movePointLeft(3);
    }
}
