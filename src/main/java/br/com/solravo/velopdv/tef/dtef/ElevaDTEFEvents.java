/*
 * Prepares the D-TEF client library and confirms card transactions through the static wrappers in
 * TefManager. configuraDTEF first loads dpos.ini, then initializes the library and sets undo mode
 * 1. Any exception from those two library calls is printed and swallowed.
 * carregarInformacoesDposIni writes fixed automation identification keys into the ini file and
 * copies the base directory, coupon directory and PDV number into Global. confirmaTransacao
 * chooses the confirmation call from the transaction type code.
 */
package br.com.solravo.velopdv.tef.dtef;

import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.solravo.velopdv.visual.PrincipalView;

import javax.swing.JOptionPane;

public class ElevaDTEFEvents {

    public static void configuraDTEF() {
        carregarInformacoesDposIni();
        try {
            TefManager.InicializaDPOS();
            TefManager.ConfiguraModoDesfazimento(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean carregarInformacoesDposIni() {
        // The drive stays "C:" unless the OS name contains "windows". In that case SystemDrive is
        // read, so a value of "D:" gives D:\Windows\dpos.ini.
        String osName = System.getProperty("os.name").toLowerCase();
        String windowsDirectory = "C:";
        if (osName.contains("windows")) {
            windowsDirectory = System.getenv("SystemDrive");
        }
        IniFiles iniDpos = new IniFiles(windowsDirectory + "\\Windows\\dpos.ini");
        if (iniDpos.exists()) {
            try {
                iniDpos.setString("CONFIG", "MENSAGEMDISPLAY", "VELO D-TEF");
                iniDpos.setString("CONFIG", "NOMEAUTOMACAO", "VELO PDV");
                iniDpos.setString("CONFIG", "FABRICANTEAUTOMACAO", "VELO");
                iniDpos.setString("CONFIG", "VERSAOAUTOMACAO", "1.0");
                Global.dirBaseDTEF = iniDpos.getString("CONFIG", "DIRETORIOBASE");
                Global.dirCuponsDTEF = iniDpos.getString("DIRETORIOS", "CUPONS");
                Global.numPDVDTEF = Utilitarios.lpadTo(iniDpos.getString("EQUIPAMENTO", "Numero PDV"), 3, '0');
                // Returns true only when every write and read above completed without throwing.
                // Any exception shows the error dialog and returns false instead.
                return true;
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Erro ao configurar o D-TEF.\nVerifique as configurações no dpos.ini", "Atenção", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "O arquivo dpos.ini não foi encontrado.\nVerifique a instalação ou permissão na pasta", "Atenção", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    public static int confirmaTransacao(String nsu, String tipoTransacao) {
        int status = 0;
        // getBytes uses the platform default charset.
        byte[] pNumeroControle = nsu.getBytes();
        // A null type code throws NullPointerException here. Codes other than CCR, CDB and CCV
        // fall to the generic ConfirmaCartao, and the library status is returned unchanged.
        switch (tipoTransacao) {
            case "CCR":
                status = TefManager.ConfirmaCartaoCredito(pNumeroControle);
                break;
            case "CDB":
                status = TefManager.ConfirmaCartaoDebito(pNumeroControle);
                break;
            case "CCV":
                status = TefManager.ConfirmaCartaoVoucher(pNumeroControle);
                break;
            default:
                status = TefManager.ConfirmaCartao(pNumeroControle);
                break;
        }

        return status;
    }

}
