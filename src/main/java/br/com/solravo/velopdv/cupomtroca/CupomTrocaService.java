/*
 * Prints exchange receipts for a sale: either one receipt per non-cancelled item or one for the
 * whole sale, as Global.tipoCupomTroca chooses. When Global.cupomTroca is 1, the user is asked
 * first, through a selection dialog for items or a yes/no prompt for the whole sale. Printing
 * itself goes to Imprimir, with a report name and its parameters.
 */
package br.com.solravo.velopdv.cupomtroca;

import br.com.solravo.velopdv.dao.VendaProdutoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.print.Imprimir;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CupomTrocaService {

	private static final Logger LOGGER = LogManager.getLogger(CupomTrocaService.class);

	public static void imprimeCupomTroca(Venda venda) {
		if (Global.tipoCupomTroca == 0) {
			// A tipoCupomTroca of 0 selects per-item printing keyed by the sale's unique id; any
			// other value prints one receipt keyed by the sale UUID.
			imprimeCupomTrocaItem(venda.getVendaUnicoId());
		} else {
			imprimeCupomTrocaVenda(venda.getVendaUUID().toString());
		}
	}

	public static void imprimeCupomTrocaItem(String vendaUnicoId) {

		// Items whose isCancelado is not 0 are dropped before selection and printing.
		List<VendaProduto> itens = VendaProdutoDAO.getVendaProdutoByVendaId(vendaUnicoId).stream()
				.filter(item -> item.getIsCancelado() == 0)
				.collect(Collectors.toList());
		
		if (Global.cupomTroca == 1) {
			CupomTrocaSelecaoItem cupomTrocaSelecao = new CupomTrocaSelecaoItem(PrincipalView.getPrincipal(), itens);
			cupomTrocaSelecao.setVisible(true);
			// Runs after the modal dialog closes. Its result replaces the full list, and it is
			// null when the window frame closed the dialog, which the check below skips.
			itens = cupomTrocaSelecao.itensSelecionados;
		}
			
		if (itens != null) {
			for (VendaProduto it : itens) {
				HashMap parametros = new HashMap();
				parametros.put("vVendaProdutoUUID", it.getVendaProdutoUUID());
				// One report call per item, each receiving only that item's UUID.
				Imprimir.imprimir("cupomTrocaItem", parametros);
			}
		}
	}

	public static void imprimeCupomTrocaVenda(String vendaUUID) {

		boolean imprimir = true;

		if (Global.cupomTroca == 1) {

			Object[] options = { "Imprimir", "Não" };
			int opcao = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
					"Deseja imprimir o cupom para troca referente a essa venda?", "Atenção",
					JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, Global.iconINFO, options, options[0]);

			// Only the first option, Imprimir, returns 0; choosing Não or closing the prompt (-1)
			// both suppress printing.
			if (opcao != 0) {
				imprimir = false;
			}
		}

		if (imprimir) {
			HashMap parametros = new HashMap();
			parametros.put("vVendaUUID", vendaUUID);
			parametros.put("vElevaEmpresaId", Global.elevaEmpresa.getEmpresaId());
			Imprimir.imprimir("cupomTroca", parametros);
		}
	}
}
