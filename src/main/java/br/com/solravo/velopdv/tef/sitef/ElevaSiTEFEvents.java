/*
 * Starts the SiTef TEF link when the PDV opens: it configures the CliSiTef library, opens the PIN
 * pad, logs its identification, then hands the settling of the last TEF sale to a background
 * worker. Each library call overwrites the shared Global.retSiTEF, and Global.isPinPadOk records
 * whether the PIN pad opened. A true result means the PIN pad opened; false means the user chose
 * to go on without TEF, and any other answer ends the process. The worker checks the last TEF sale
 * against its temporary payment file, confirms or undoes the pending transactions, and deletes
 * that file.
 */
package br.com.solravo.velopdv.tef.sitef;

import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class ElevaSiTEFEvents 
{
    public static boolean configuraSiTEF()
    {
        // The client parameters carry the company CNPJ and the PIN pad port. Port 0 becomes
        // AUTO_USB, so port 0 gives PortaPinPad=AUTO_USB and port 3 gives PortaPinPad=3.
        Global.retSiTEF = Global.jElevaSiTEF.configuraIntSiTefInterativoEx(Global.ipSiTEF,
                Global.idLojaSiTEF,
                Global.idTerminalSiTEF, "[ParmsClient=1=" + Global.elevaEmpresa.getCnpj() + ";2=00000000000000];[VersaoAutomacaoCielo= Velo10;PortaPinPad=" + (Global.portaPinPad == 0 ? "AUTO_USB" : Global.portaPinPad) + "]");
        System.out.println(Global.retSiTEF);
        // A configuration error is only printed; codes without a case print an empty line, and the
        // flow still goes on to open the PIN pad.
        if (Global.retSiTEF != 0)
        {
            String strErro = "";
            switch (Global.retSiTEF)
            {
                case 1:
                    strErro = "Endereço IP inválido ou não resolvido";
                    break;
                case 2:
                    strErro = "Código da loja inválido";
                    break;
                case 3:
                    strErro = "Código de terminal inválido";
                    break;
                case 6:
                    strErro = "Erro na inicialização do Tcp/Ip";
                    break;
                case 7:
                    strErro = "Falta de memória";
                    break;
                case 8:
                    strErro = "Não encontrou a CliSiTef ou ela está com problemas";
                    break;
                case 9:
                    strErro = "Configuração de servidores SiTef foi excedida.";
                    break;
                case 10:
                    strErro = "Erro de acesso na pasta CliSiTef(possível falta de permissão para escrita)";
                    break;
                case 11:
                    strErro = "Dados inválidos passados pela automação.";
                    break;
                case 12:
                    strErro = "Modo seguro não ativo (possível falta de configuração no servidor SiTef do arquivo .cha).";
                    break;
                case 13:
                    strErro = "Caminho DLL inválido (o caminho completo das bibliotecas está muito grande).";
                    break;
            }
            System.out.println(strErro);
        }

        Global.retSiTEF = Global.jElevaSiTEF.abrePinPad();
        if (Global.retSiTEF != 0)
        {
            Global.isPinPadOk = false;
            System.out.println("Erro " + Global.retSiTEF + " ao inicializar o pinpad");
            String[] opcoes =
            {
                "Sim. Continuar e desabilitar as transações com TEF", "Não. Vou verificar a conexão com o PIN PAD"
            };
            // The dialog returns the chosen button index, with the No option preselected. Only
            // index 0 continues without TEF; choosing No, or closing the dialog (which returns
            // -1), reaches System.exit.
            int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Erro ao conectar com PIN PAD.Não será possível realizar "
                    + "transações de TEF.\n"
                    + "Verifique se está conectado, desconecte e conecte novamente ou reinicie "
                    + "o computador.", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, opcoes, opcoes[1]);
            if (o == 0)
            {
                Global.isPinPadOk = false;
                return false;
            }
            else
            {
                // System.exit ends the JVM, so this branch never returns to the caller.
                System.exit(0);
            }
        }
        else
        {
            Global.isPinPadOk = true;
            Global.jElevaSiTEF.escreveMensagemPermanentePinPad("     VELO TEF|     VELO PDV");
            registrarIdentificacaoDoPinPad();
        }

        // Pending transactions are settled on a SwingWorker thread. Any exception is logged and
        // swallowed so the PDV keeps opening, and configuraSiTEF returns true without waiting for
        // the worker.
        SwingWorker sw1 = new SwingWorker()
        {
            @Override
            protected String doInBackground() throws Exception
            {
                try
                {
                    resolverPendenciasDaUltimaVenda();
                    ElevaTEFUtils.descarregarMensagensSiTEF();
                }
                catch (Exception e)
                {
                    VeloLog.logErro("Erro ao resolver as pendencias de TEF na abertura do PDV", e);
                    e.printStackTrace();
                }
                return "";
            }

            protected void process(List chunks)
            {
            }

            protected void done()
            {
            }
        };
        sw1.execute();
        return true;
    }

    /**
     * Le da biblioteca SiTef as versoes da CliSiTef e as informacoes do pinpad (ObtemVersao +
     * ObtemInformacoesPinPad) e anota no log. Qualquer falha aqui NAO pode derrubar a abertura do PDV.
     */
    private static void registrarIdentificacaoDoPinPad()
    {
        try
        {
            int ret = Global.jElevaSiTEF.obtemVersao();
            VeloLog.logTef("SiTef: ObtemVersao -> " + ret
                    + " | CliSiTef=" + Global.jElevaSiTEF.getVersaoCliSiTef()
                    + " | CliSiTefI=" + Global.jElevaSiTEF.getVersaoCliSiTefI());

            // ret is reused here. The output getters are read only after this second call.
            ret = Global.jElevaSiTEF.obtemInformacoesPinPad();
            VeloLog.logTef("SiTef: ObtemInformacoesPinPad -> " + ret
                    + " | DadosSaida=" + Global.jElevaSiTEF.getDadosSaida()
                    + " | Buffer=" + Global.jElevaSiTEF.getBuffer()
                    + " | Campo=" + Global.jElevaSiTEF.getCampo());
        }
        catch (Throwable t)
        {
            // Throwable inclui erros de ligacao com a biblioteca nativa (UnsatisfiedLinkError).
            VeloLog.logErro("Nao foi possivel identificar a CliSiTef/pinpad", new Exception(t));
        }
    }

    private static void resolverPendenciasDaUltimaVenda() throws Exception
    {
        Venda tmpVenda = VendaDAO.carregaUltCupomTEF();
        // There is nothing to settle when no TEF sale is stored or the sale has no unique id.
        if ((tmpVenda == null) || (tmpVenda.getVendaUnicoId() == null) || tmpVenda.getVendaUnicoId().isEmpty())
        {
            return;
        }
        // The coupon number is the unique id up to its first dot, so 1234.5 gives 1234; an id
        // without a dot is used whole.
        String numUltCupomStr = tmpVenda.getVendaUnicoId().split("\\.")[0];
        // The stored start date is sent only when it has exactly 8 characters; otherwise today's
        // date, formatted by Global.gravaDataTef, is used.
        String dataFiscal = (tmpVenda.getDataInicio() == null) || (tmpVenda.getDataInicio().length() != 8)
                ? Global.gravaDataTef.format(new Date()) : tmpVenda.getDataInicio();
        int pendentes = Global.jElevaSiTEF.obtemQuantidadeTransacoesPendentes(dataFiscal, numUltCupomStr);
        VeloLog.logTef("SiTef: pendencias do cupom " + numUltCupomStr + " em " + dataFiscal + ": " + pendentes);
        // Zero or a negative count ends here, leaving the temporary file in place.
        if (pendentes < 1)
        {
            return;
        }

        //Pegar arquivo temporário para verificar se a transação é válida.
        List<ElevaSiTEFPagamento> listaDePagamentosPendentes = ElevaSiTEF.lerArquivoTemporario(numUltCupomStr);
        //Validar pagamento para decisão do usuário de efetuar ou desfazer a operação
        //se a venda tiver valor de pagamentos maior ou igual a venda considerar como efetuada
        String msgPendente = "Transação TEF efetuada. Favor reimprimir último cupom. Caso Cielo utilizar apenas 6 últimos dígitos.\n";
        // A null list leaves the total at zero and the message without any NSU lines.
        BigDecimal totalPendente = BigDecimal.ZERO;
        if (listaDePagamentosPendentes != null)
        {
            for (ElevaSiTEFPagamento nsu : listaDePagamentosPendentes)
            {
                totalPendente = totalPendente.add(nsu.getValorPagamento());
                msgPendente += "NSU: " + nsu.getNSU_Host() + "\n";
            }
        }

        // Confirma se a venda ja consta como efetuada ou se os pagamentos pendentes cobrem o total da venda.
        boolean confirmar = (tmpVenda.getIsSituacao() > 0)
                || ((listaDePagamentosPendentes != null)
                        && (totalPendente.compareTo(tmpVenda.getValorTotalVenda()) >= 0));

        String horaFiscal = Global.gravaHoraTef.format(new Date());
        // The code confirms (1) when the sale is already marked done or the pending payments reach
        // its total, and undoes (0) otherwise. For example, 60.00 plus 40.00 against a 100.00 sale
        // compares equal and confirms, while 60.00 alone undoes. compareTo ignores scale, so 100.0
        // matches 100.00.
        if (confirmar)
        {
            Global.retSiTEF = Global.jElevaSiTEF.finalizaFuncaoSiTefInterativo((short) 1, numUltCupomStr, dataFiscal, horaFiscal, "");
            VeloLog.logTef("SiTef: confirmacao das pendencias do cupom " + numUltCupomStr + " -> " + Global.retSiTEF);
            JOptionPane.showMessageDialog(null, msgPendente, "Atenção", JOptionPane.WARNING_MESSAGE);
        }
        else
        {
            Global.retSiTEF = Global.jElevaSiTEF.finalizaFuncaoSiTefInterativo((short) 0, numUltCupomStr, dataFiscal, horaFiscal, "");
            VeloLog.logTef("SiTef: desfazimento das pendencias do cupom " + numUltCupomStr + " -> " + Global.retSiTEF);
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Última transação TEF não foi efetuada.\nFavor reter o Cupom.", "", JOptionPane.INFORMATION_MESSAGE);
        }
        // The temporary file is deleted after either branch, and only once pending transactions
        // were found.
        ElevaSiTEF.apagaArquivoTemporario();
    }
}
