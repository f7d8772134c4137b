/*
 * Configures the SiTef client and the PIN pad at startup, then settles on a background worker any
 * TEF transaction left pending from the last coupon. Results pass through the shared Global fields
 * retSiTEF and isPinPadOk, which are read after this returns. Configuration error codes are only
 * printed. A PIN pad failure either disables TEF or ends the process, after asking the operator.
 * The pending check runs only when the PIN pad opened, and it confirms or undoes the transaction
 * depending on how the stored payments compare with the sale total.
 */
package br.com.solravo.velopdv.tef.sitef;

import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class ElevaSiTEFEvents {

	public static boolean configuraSiTEF() {
		// The client parameters carry the company CNPJ. A pin pad port of 0 is sent as AUTO_USB
		// instead of a number.
		Global.retSiTEF = Global.jElevaSiTEF.configuraIntSiTefInterativoEx(Global.ipSiTEF, Global.idLojaSiTEF, Global.idTerminalSiTEF, "[ParmsClient=1=" + Global.elevaEmpresa.getCnpj() + ";2=00000000000000];[VersaoAutomacaoCielo= Velo10;PortaPinPad=" + (( Global.portaPinPad == 0) ? "AUTO_USB":Global.portaPinPad) + "]");
        System.out.println(Global.retSiTEF);
        // A nonzero code is turned into a message for the console only. Codes not listed leave the
        // message empty, and setup still goes on to the pin pad.
        if (Global.retSiTEF != 0){
        	String strErro = "";
        	switch(Global.retSiTEF){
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
        if (Global.retSiTEF != 0){
        	Global.isPinPadOk = false;
            System.out.println("Erro " + Global.retSiTEF + " ao inicializar o pinpad");
            
            
            String[] opcoes = { "Sim. Continuar e desabilitar as transações com TEF",
					"Não. Vou verificar a conexão com o PIN PAD" };
			int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
					"Erro ao conectar com PIN PAD.Não será possível realizar transações de TEF.\nVerifique se está conectado, desconecte e conecte novamente ou reinicie o computador.",
					"ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, opcoes, opcoes[1]);
			
			// The first option keeps the application running with TEF disabled. Any other answer,
			// including closing the dialog, ends the process.
			if (o == JOptionPane.YES_OPTION){
				Global.isPinPadOk = false;
			} else {
				System.exit(0);
			}
			return false;
        } else {
        	Global.isPinPadOk = true;
        	Global.jElevaSiTEF.escreveMensagemPermanentePinPad("     VELO TEF|     VELO PDV");
        }
        SwingWorker sw1;
		sw1 = new SwingWorker() {
			@Override
			protected String doInBackground() throws Exception {
				try {					
					Venda tmpVenda = VendaDAO.carregaUltCupomTEF(); 
					// The coupon number is the part of the sale's unique id before the first dot,
					// so 1234.5 gives 1234.
					String numUltCupomStr = tmpVenda.getVendaUnicoId().split("\\.")[0];
					System.out.println(Global.jElevaSiTEF.obtemQuantidadeTransacoesPendentes(Global.gravaDataTef.format(new Date()), numUltCupomStr));
					if (Global.jElevaSiTEF.obtemQuantidadeTransacoesPendentes(Global.gravaDataTef.format(new Date()), numUltCupomStr) > 0) {
						List<ElevaSiTEFPagamento> listaDePagamentosPendentes  = ElevaSiTEF.lerArquivoTemporario(numUltCupomStr);
						String msgPendente = "Transação TEF efetuada. Favor reimprimir último cupom. Caso Cielo utilizar apenas 6 últimos dígitos.\n";
						BigDecimal totalPendente = BigDecimal.ZERO;
						for (ElevaSiTEFPagamento nsu : listaDePagamentosPendentes) {
							totalPendente = totalPendente.add(nsu.getValorPagamento());
							msgPendente = msgPendente + "NSU: " + nsu.getNSU_Host() + "\n";
						}
						// A sale with a situation of zero or less, whose pending payments total
						// less than its value, has the TEF undone with flag 0 and the operator is
						// told to keep the coupon. Otherwise the pending payments are confirmed
						// with flag 1 and their NSUs are listed so the last coupon can be
						// reprinted.
						if(tmpVenda.getIsSituacao() <= 0 && totalPendente.compareTo(tmpVenda.getValorTotalVenda()) < 0){
							Global.jElevaSiTEF.setConfirma(0);
							Global.retSiTEF = Global.jElevaSiTEF.finalizaFuncaoSiTefInterativo((short) 0, numUltCupomStr, Global.gravaDataTef.format(new Date()), Global.gravaHoraTef.format(new Date()), "");
							JOptionPane.showMessageDialog( PrincipalView.getPrincipal(), "Última transação TEF não foi efetuada.\nFavor reter o Cupom.", "", JOptionPane.INFORMATION_MESSAGE);
						} else {
							Global.jElevaSiTEF.setConfirma(1);
							Global.jElevaSiTEF.finalizaFuncaoSiTefInterativo((short) 1, numUltCupomStr, Global.gravaDataTef.format(new Date()), Global.gravaHoraTef.format(new Date()), "");
							JOptionPane.showMessageDialog(null, msgPendente, "Atenção", JOptionPane.WARNING_MESSAGE);
						}										
						// The temporary file is removed only after the pending transaction has
						// been settled one way or the other.
						ElevaSiTEF.apagaArquivoTemporario();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "";
			}

			@Override
			protected void process(List chunks) {
			}

			@Override
			protected void done() {
			}

		};
		sw1.execute();
		// True only means that setup got past the pin pad. The pending check may still be running
		// on the worker.
		return true;
	}
}
