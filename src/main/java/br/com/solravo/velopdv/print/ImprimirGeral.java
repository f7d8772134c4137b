/*
 * Builds report parameter maps from the current sale, company and PDV globals and passes them to
 * Imprimir for printing. verificaCarne first prints a debt confession when
 * Global.isConfissaoDivida is set. It then handles the booklet draft according to
 * Global.isSolicitacaoImpressaoCarne, so both documents can print for one account. imprimirCredito
 * prints a credit receipt. With the confession enabled, Global.venda and its client must be set
 * before verificaCarne runs.
 */
package br.com.solravo.velopdv.print;

import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Conta;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class ImprimirGeral {

	public static void verificaCarne(Conta conta) {
		/*
		 * Imprime a confissão de dívida, caso isso esteja configurado
		 */
		if (Global.isConfissaoDivida) {
			HashMap parametros = new HashMap();
			parametros.put("valorTotal", conta.getValor());
			parametros.put("nomeSacado", Global.venda.getCliente().getNomeRazaoSocial());
			parametros.put("razaosocial", Global.elevaEmpresa.getRazaoSocial());
			// Uses the NFC-e number when the sale has one, otherwise the sale's unique id.
			parametros.put("numeroDocumento", Global.venda.getVendaNFCe() != null ? Global.venda.getVendaNFCe().getnNf()
					: Global.venda.getVendaUnicoId());
			parametros.put("elevaEmpresaId", Global.elevaEmpresa.getEmpresaId());
			parametros.put("param0", conta.getContaUnicoId());
			parametros.put("imprimirItensConfissao", Global.imprimirItensConfissao);
			parametros.put("isMostrarSaldoDevedor", Global.isMostrarSaldoDevedor);

			// The logo is added only for a non-empty path. If the file cannot be opened, the
			// exception is swallowed and the report prints without a logo.
			if (Global.logoImpressaoCupom.equalsIgnoreCase("") == false) {
				try {
					parametros.put("Logo", new FileInputStream(new File(Global.logoImpressaoCupom)));
					parametros.put("isLogo", Integer.toString(Global.posicaoLogoImpressaoCupom));
				} catch (Exception ex) {
				}
			}

			// The debt balance is looked up only when this flag equals 1.
			if (Global.isMostrarSaldoDevedor == 1) {
				parametros.put("saldoDevedor", PessoaService.verificaSaldoDevedor(Global.venda.getCliente().getPessoaId()));
			}

			Imprimir.imprimirCarne("Carne_PDV_Confissao", parametros);
		}

		HashMap parametros = new HashMap();
		// This runs whether or not the confession was printed.
		switch (Global.isSolicitacaoImpressaoCarne) {
			case 0: // NÃO IMPRIMIR RASCUNHO NEM PERGUNTAR
				break;
			case 1: // SEMPRE IMPRIMIR
				/*
				 * Imprime o rascunho do carnê
				 */
				parametros.put("param0", conta.getContaUnicoId());
				parametros.put("isConfissaoDivida", 0);

				if (Global.logoImpressaoCupom.equalsIgnoreCase("") == false) {
					try {
						parametros.put("Logo", new FileInputStream(new File(Global.logoImpressaoCupom)));
						parametros.put("isLogo", Integer.toString(Global.posicaoLogoImpressaoCupom));
					} catch (Exception ex) {
					}
				}

				Imprimir.imprimirCarne("Carne_PDV", parametros);
				break;
			case 2: // PERGUNTAR SE O USUÁRIO QUER IMPRIMIR
				Object[] options = {"Voltar", "Imprimir"};
				// Returns the index of the chosen option, so "Imprimir" is 1 and is the default.
				// Closing the dialog returns -1 and prints nothing.
				int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Deseja imprimir o carnê?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);

				if (i == 1) {
					// Imprime o rascunho do carnê
					parametros.put("param0", conta.getContaUnicoId());
					parametros.put("isConfissaoDivida", 0);
					// Unlike case 1, no logo parameters are added here.
					Imprimir.imprimirCarne("Carne_PDV", parametros);
				}
				break;
			default:
				// Any value other than 0, 1 or 2 throws here, after any confession has already
				// printed.
				throw new AssertionError();
		}
	}

	public static void imprimirCredito(final PessoaCredito credito) {
		HashMap parametros = new HashMap();
		parametros.put("vCodBarras", credito.getCodBarras());
		parametros.put("vElevaEmpresaId", Global.elevaEmpresa.getEmpresaId());
		parametros.put("vValor", credito.getValor());
		// The note ends with the current PDV id, for example "PDV 3".
		parametros.put("vObservacao", "Saldo de crédito utilizado. PDV " + Global.elevaPDV.getElevaPdvId());
		Imprimir.imprimir("comprovanteCredito", parametros);
	}

}
