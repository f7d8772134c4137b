/*
 * Static helpers that drive the main sales screen and open its secondary dialogs. Every screen
 * change goes through the single view held in VIEW, which is fetched once when the class loads.
 * The dialog helpers build a dialog on the given parent, prepare it, show it, and then read back
 * what was chosen from the same object.
 */
package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.visual.ConfiguracaoGeral;
import br.com.solravo.velopdv.visual.InserirCpfCliente;
import br.com.solravo.velopdv.visual.PesquisaProduto;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.solravo.velopdv.visual.TransmissaoPedido;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.SwingUtilities;

public class PrincipalController {

    /**
     * Shared by every method here, so all of them act on the same screen instance.
     */
    static final PrincipalView VIEW = PrincipalView.getPrincipal();

    public static void setTextoDescricao(String texto) {
        // Both labels are updated in a task queued on the Swing event thread, so this method can
        // be called from any thread.
        SwingUtilities.invokeLater(() -> {
            VIEW.lblDescricaoMercado.setText(texto);
            VIEW.lblDescricao.setText(texto);
        });
    }

    public static void adicionarItemVendido() {

    }

    public static void removerItemVendido() {

    }

    public static boolean existeItemVendido() {
        return !VIEW.dgItensTableModel.isEmpty();
    }

    public static VendaProduto carregaItemVendido(int indice) {
        return VIEW.dgItensTableModel.getItemCupom(indice);
    }

    /**
     * Passing true locks the screen and false unlocks it, with each control set to the opposite of
     * the flag.
     */
    public static void bloquearTela(boolean isBloquear) {
        VIEW.txtCodBarras.setEditable(!isBloquear);

        if (isBloquear) {
            // The product image is cleared only when locking and is not restored when unlocking.
            VIEW.lblImagemProduto.setIcon(null);
        }

        // Only the direct children of each panel are toggled, not components nested inside them.
        for (Component comp : VIEW.pnPrincipal.getComponents()) {
            comp.setEnabled(!isBloquear);
        }
        for (Component comp : VIEW.pnItens.getComponents()) {
            comp.setEnabled(!isBloquear);
        }
        for (Component comp : VIEW.pnTotal.getComponents()) {
            comp.setEnabled(!isBloquear);
        }

        VIEW.dgItens.setEnabled(!isBloquear);
    }

    public static void abreTelaFinalizacao(Frame parent) {
        TransmissaoPedido transmissaoPedido = new TransmissaoPedido(parent, true);

        transmissaoPedido.abreTransmissao();
        transmissaoPedido.setLocationRelativeTo(parent);
        transmissaoPedido.setVisible(true);
    }
    
    public static String abreTelaInserirCPF(Frame parent, Pessoa pessoa, boolean isObrigatorio){
        // With no person given, the dialog opens with type 1 and an empty document number.
        int tipoPessoa = pessoa!=null ? pessoa.getTipoPessoa() : 1;
        String cpfCnpj = pessoa!=null ? pessoa.getCpfCnpj() : "";
        
        InserirCpfCliente inserirCpfCliente = new InserirCpfCliente(parent, true);
        
        inserirCpfCliente.iniciar(tipoPessoa, cpfCnpj, isObrigatorio);
        inserirCpfCliente.setLocationRelativeTo(parent);
        inserirCpfCliente.setVisible(true);
        
        // The typed document is read from the dialog's field after setVisible returns.
        return inserirCpfCliente.cpfCnpj;
    }

    public static String abrePesquisaProduto(Frame parent, String codBarras) {
        PesquisaProduto pesquisaProduto = new PesquisaProduto(parent, true);

        pesquisaProduto.abrePesquisa(codBarras);
        pesquisaProduto.setVisible(true);

        // If nothing was selected, this returns an empty string rather than null.
        if (pesquisaProduto.getProdutoSelecionado() != null) {
            // Only the first barcode in a comma-separated list is used, so "789,123" gives "789".
            return pesquisaProduto.getProdutoSelecionado().getCodBarras().split(",")[0];
        }

        return "";
    }
    
    public static void abreConfiguracaoGeral(Frame parent, int abaSelecionada){
        ConfiguracaoGeral configuracaoGeral = new ConfiguracaoGeral(parent, true);
        
        configuracaoGeral.abreConfiguracao();
        // The tab is chosen after abreConfiguracao runs.
        configuracaoGeral.tpPrincipal.setSelectedIndex(abaSelecionada);
        configuracaoGeral.setLocationRelativeTo(parent);
        configuracaoGeral.setVisible(true);
    }
}
