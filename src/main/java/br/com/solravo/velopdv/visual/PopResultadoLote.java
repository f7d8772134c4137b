/*
 * Shows a modal, scrollable summary of a batch of sale transmissions, one block per
 * ResultadoVendaLote, with a reprint button on each authorized sale. The constructor calls
 * montarTela once, and it builds the grid, the footer, the Esc and Enter handling and the window
 * size from the list. Each Imprimir button captures its sale's unique id and document flag and
 * calls imprimir, which reloads the stored document and sends it to the NFe, SAT or NFCe reprint
 * routine. Nothing is kept beyond the components, so the list is read only while the screen is
 * built.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.geral.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.KeyStroke;

/**
 * Tela que exibe, numa janela rolavel, o resultado de cada venda de um lote
 * de transmissao e permite reimprimir as autorizadas clicando no botao
 * correspondente.
 */
public class PopResultadoLote extends JDialog {

    private static final Color CINZA_TEXTO = new Color(112, 112, 112);
    private static final Color VERDE_SUCESSO = new Color(0, 128, 0);
    private static final Color VERMELHO_ERRO = new Color(190, 35, 35);

    /**
     * resultados is iterated and sized directly, so it must not be null; an empty list gives no
     * rows, a '0 de 0' summary and a window 150 pixels high.
     */
    public PopResultadoLote(Frame parent, List<ResultadoVendaLote> resultados) {
        super(parent, true);
        montarTela(resultados);
    }

    private void montarTela(List<ResultadoVendaLote> resultados) {
        setTitle("Transmissão em lote");
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getContentPane().setBackground(Color.WHITE);
        setIconImage(Global.imageicon.getImage());

        // Linhas em grade. A largura acompanha o viewport, assim nenhuma linha
        // vaza para a direita.
        JPanel pnLinhas = new JPanel(new GridBagLayout()) {
            // Sets the preferred width to the viewport's width so GridBagLayout fits the columns
            // into the visible area; the height stays the content's own so vertical scrolling
            // still works. Before the first layout the viewport is zero wide, so the natural width
            // is used instead.
            @Override
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();
                java.awt.Container viewport = getParent();
                if (viewport instanceof JViewport && viewport.getWidth() > 0) {
                    pref.width = viewport.getWidth();
                }
                return pref;
            }
        };
        pnLinhas.setBackground(Color.WHITE);

        // Grid row counter: sale k uses rows 3k for the header, 3k+1 for the message and 3k+2 for
        // the separator.
        int linha = 0;
        int autorizadas = 0;
        for (ResultadoVendaLote resultado : resultados) {
            // Venda | Status | botao (cada venda ocupa 3 linhas: cabecalho, mensagem e separador)
            GridBagConstraints gc = new GridBagConstraints();
            // One constraints object is reused for the three header cells and changed between
            // adds; GridBagLayout keeps its own copy on each add, so later changes do not move
            // cells already placed.
            gc.gridy = linha;
            gc.insets = new Insets(8, 10, 2, 10);
            gc.anchor = GridBagConstraints.WEST;

            JLabel lblVenda = new JLabel("Venda " + resultado.vendaId);
            lblVenda.setFont(new Font("Tahoma", Font.BOLD, 14));
            lblVenda.setForeground(CINZA_TEXTO);
            gc.gridx = 0;
            pnLinhas.add(lblVenda, gc);

            JLabel lblStatus = new JLabel(resultado.sucesso ? "Autorizada" : "Falhou");
            lblStatus.setFont(new Font("Tahoma", Font.BOLD, 14));
            lblStatus.setForeground(resultado.sucesso ? VERDE_SUCESSO : VERMELHO_ERRO);
            gc.gridx = 1;
            // Only the status column has weight, so extra width goes there and pushes the button
            // column to the right edge.
            gc.weightx = 1;
            pnLinhas.add(lblStatus, gc);

            gc.gridx = 2;
            gc.weightx = 0;
            gc.anchor = GridBagConstraints.EAST;
            if (resultado.sucesso) {
                autorizadas++;
                JButton btnImprimir = new JButton("Imprimir");
                btnImprimir.setFont(new Font("Tahoma", Font.BOLD, 12));
                btnImprimir.setBackground(Global.cor1a30);
                btnImprimir.setForeground(Global.cor1);
                btnImprimir.setFocusPainted(false);
                btnImprimir.setPreferredSize(new Dimension(110, 30));
                // Copied on each iteration so each button's listener prints its own sale.
                String vendaUnicoId = resultado.vendaUnicoId;
                boolean ehNfe = resultado.nfe;
                btnImprimir.addActionListener(evt -> imprimir(vendaUnicoId, ehNfe));
                pnLinhas.add(btnImprimir, gc);
            } else {
                // Espaco vazio do tamanho do botao, mantendo o alinhamento da coluna.
                JLabel vazio = new JLabel();
                // Same 110 by 30 size as the print button, so failed rows keep the same header
                // height and column width.
                vazio.setPreferredSize(new Dimension(110, 30));
                pnLinhas.add(vazio, gc);
            }

            // Mensagem ocupa a largura toda; o texto completo fica no tooltip.
            String mensagem = resultado.mensagem == null ? "" : resultado.mensagem;
            JLabel lblMensagem = new JLabel(mensagem);
            // A null tooltip rather than an empty one, so blank messages show no tooltip popup.
            lblMensagem.setToolTipText(mensagem.isEmpty() ? null : mensagem);
            lblMensagem.setFont(new Font("Tahoma", Font.PLAIN, 13));
            lblMensagem.setForeground(CINZA_TEXTO);
            // Tamanho pequeno fixo para que mensagens longas nao alarguem a grade.
            lblMensagem.setMinimumSize(new Dimension(80, 20));
            lblMensagem.setPreferredSize(new Dimension(80, 20));
            GridBagConstraints gcMensagem = new GridBagConstraints();
            gcMensagem.gridy = linha + 1;
            gcMensagem.gridx = 0;
            gcMensagem.gridwidth = 3;
            gcMensagem.weightx = 1;
            gcMensagem.fill = GridBagConstraints.HORIZONTAL;
            gcMensagem.anchor = GridBagConstraints.WEST;
            gcMensagem.insets = new Insets(0, 10, 8, 10);
            pnLinhas.add(lblMensagem, gcMensagem);

            // No separator after the last sale, so its third row stays empty.
            if (resultados.indexOf(resultado) < resultados.size() - 1) {
                JSeparator separador = new JSeparator();
                separador.setForeground(new Color(230, 230, 230));
                GridBagConstraints gcSeparador = new GridBagConstraints();
                gcSeparador.gridy = linha + 2;
                gcSeparador.gridx = 0;
                gcSeparador.gridwidth = 3;
                gcSeparador.weightx = 1;
                gcSeparador.fill = GridBagConstraints.HORIZONTAL;
                gcSeparador.insets = new Insets(0, 10, 0, 10);
                pnLinhas.add(separador, gcSeparador);
            }

            // Advances even when no separator was added, keeping every sale on a three-row stride.
            linha += 3;
        }

        // Horizontal scrolling is disabled, matching the width override on pnLinhas.
        JScrollPane scroll = new JScrollPane(pnLinhas,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204), 1, true));
        scroll.getViewport().setBackground(Color.WHITE);
        // Scrolls 16 pixels per arrow click or wheel unit.
        scroll.getVerticalScrollBar().setUnitIncrement(16);

        // Rodape: resumo a esquerda, botao fechar a direita.
        JLabel lblResumo = new JLabel(autorizadas + " de " + resultados.size() + " vendas autorizadas");
        lblResumo.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblResumo.setForeground(CINZA_TEXTO);

        JButton btnFechar = new JButton("Esc-Fechar");
        btnFechar.setFont(new Font("Tahoma", Font.BOLD, 14));
        btnFechar.setBackground(Global.cor1);
        btnFechar.setForeground(Color.WHITE);
        btnFechar.setFocusPainted(false);
        btnFechar.setPreferredSize(new Dimension(150, 35));
        btnFechar.addActionListener(evt -> dispose());

        JPanel pnRodape = new JPanel(new BorderLayout());
        pnRodape.setBackground(Color.WHITE);
        pnRodape.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnRodape.add(lblResumo, BorderLayout.WEST);
        pnRodape.add(btnFechar, BorderLayout.EAST);

        getContentPane().setLayout(new BorderLayout(10, 10));
        ((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(pnRodape, BorderLayout.SOUTH);

        // Fechar com a tecla Esc (mesma opcao do botao "Esc-Fechar").
        getRootPane().registerKeyboardAction(evt -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Enter also triggers Esc-Fechar through the default button, while the Esc mapping above
        // disposes from anywhere in the focused window.
        getRootPane().setDefaultButton(btnFechar);

        // 70 pixels per sale plus a fixed 150, capped at 600: 2 sales give 290, 6 give 570, and 7
        // or more give 600 with the list scrolling.
        int altura = Math.min(600, 150 + resultados.size() * 70);
        setSize(760, altura);
        // Centered only after the size is fixed, so the centering uses the final size.
        setLocationRelativeTo(getParent());
    }

    /**
     * Reimprime a venda: NFe, ou SAT/NFCe conforme o status gravado.
     * Falhas ficam apenas no log.
     */
    private void imprimir(String vendaUnicoId, boolean ehNfe) {
        // NFe results reload both the NFe document and the sale record by the unique id and
        // return; all other results are handled as NFCe.
        try {
            if (ehNfe) {
                br.com.solravo.velopdv.print.NFeImprimir
                        .reimprimir(br.com.solravo.velopdv.dao.VendaNFeDAO.carregarNFe(vendaUnicoId),
                                br.com.solravo.velopdv.dao.VendaDAO.getByVendaId(vendaUnicoId));
                return;
            }
            br.com.solravo.velopdv.model.dfe.VendaNFCe venda = br.com.solravo.velopdv.dao.VendaNFCeDAO
                    .carregarNFCe(vendaUnicoId);
            // Status code 6000 selects the SAT reprint and any other status the NFCe reprint; a
            // missing record prints nothing and shows nothing.
            if (venda != null && "6000".equalsIgnoreCase(venda.getCodStatus())) {
                br.com.solravo.velopdv.print.SATCFeImprimir.reimprimir(venda);
            } else if (venda != null) {
                br.com.solravo.velopdv.print.NFCeImprimir.reimprimir(venda);
            }
        } catch (Exception ex) {
            // Failures are only logged; the user sees no message and the dialog stays open.
            br.com.solravo.velopdv.log.VeloLog.logErro(
                    "Erro ao imprimir a venda " + vendaUnicoId + " a partir do resultado do lote", ex);
        }
    }

    /** Resultado de envio de uma venda do lote (autorizada ou nao). */
    public static class ResultadoVendaLote {

        /**
         * Package-private final fields that montarTela reads directly; vendaId is only displayed,
         * vendaUnicoId and nfe drive reprinting, and mensagem may be null.
         */
        final int vendaId;
        final String vendaUnicoId;
        final boolean sucesso;
        final String mensagem;
        final boolean nfe;

        /**
         * Defaults nfe to false, so these results reprint through the NFCe or SAT path.
         */
        public ResultadoVendaLote(int vendaId, String vendaUnicoId, boolean sucesso, String mensagem) {
            this(vendaId, vendaUnicoId, sucesso, mensagem, false);
        }

        public ResultadoVendaLote(int vendaId, String vendaUnicoId, boolean sucesso, String mensagem, boolean nfe) {
            this.vendaId = vendaId;
            this.vendaUnicoId = vendaUnicoId;
            this.sucesso = sucesso;
            this.mensagem = mensagem;
            this.nfe = nfe;
        }
    }
}
