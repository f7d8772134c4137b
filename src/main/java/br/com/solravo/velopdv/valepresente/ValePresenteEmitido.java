/*
 * Lists issued gift cards filtered by a date range, a customer name and a barcode, and lets the
 * user reprint or reverse the selected card. The constructor builds the widgets, keeps the table
 * model, fills both dates with today and runs the first search. Each search runs
 * GiftCardService.listarGiftCard in a SwingWorker while a PopCarregando popup is shown, and the
 * worker's done() hands the result to the table model on the event thread. ESC, F8 and F6 go
 * through one shortcut handler from the form, the table, the search fields and the buttons. A
 * reversal calls the service, then the local DAO, then searches again.
 */
package br.com.solravo.velopdv.valepresente;

import br.com.solravo.velopdv.api.service.GiftCardService;
import br.com.solravo.velopdv.dao.RecebimentoValePresenteDAO;
import br.com.solravo.velopdv.estilo.FormataTxtPesquisa;
import br.com.solravo.velopdv.estilo.VeloHeaderRenderer;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.visual.PopCarregando;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dialog whose search results live in the ValesPresenteTableModel built in initComponents; a later
 * search replaces the rows and does not append to them.
 */
public class ValePresenteEmitido extends JDialog {

    /**
     * Written by the worker thread in doInBackground and read in done() on the event thread; after
     * setLinhas the table model holds this same list object.
     */
    private List<PessoaCredito> listaValesPresente;
    /**
     * Taken back from the table after initComponents installs it, so it must be assigned after
     * that call and before any search or close.
     */
    private final ValesPresenteTableModel dtm;
    /**
     * Loading popup created for each search and disposed by that search's done() method.
     */
    PopCarregando popCarregando = null;

    private JButton btnEstornar;
    private JButton btnImprimir;
    private JButton btnPesquisar;
    private JButton btnSair;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel lblDataFinal;
    private JLabel lblDataInicial;
    private JScrollPane pnContas;
    /**
     * Static, so every new dialog's initComponents reassigns this one shared reference to its own
     * table.
     */
    public static JTable tbTrocas;
    private JFormattedTextField txtDataFinal;
    private JFormattedTextField txtDataInicial;
    private JTextField txtPesquisaCliente;
    private JTextField txtPesquisaCodBarras;

    /**
     * The order matters: initComponents creates the table whose model dtm casts, and ajustaTela
     * writes today's date into both fields before the first search reads them.
     */
    public ValePresenteEmitido(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        dtm = (ValesPresenteTableModel) tbTrocas.getModel();
        ajustaTela();
        listarValesPresente();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnContas = new JScrollPane();
        tbTrocas = new JTable();
        txtPesquisaCliente = new JTextField();
        jLabel1 = new JLabel();
        txtDataInicial = new JFormattedTextField();
        lblDataInicial = new JLabel();
        txtDataFinal = new JFormattedTextField();
        lblDataFinal = new JLabel();
        jLabel2 = new JLabel();
        txtPesquisaCodBarras = new JTextField();
        btnPesquisar = new JButton();
        btnSair = new JButton();
        btnImprimir = new JButton();
        btnEstornar = new JButton();

        // Closing with the window button raises both windowClosing and windowClosed, and both call
        // fechar, so it runs at each stage.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(br.com.solravo.velopdv.geral.Global.imageicon.getImage());
        setMinimumSize(new java.awt.Dimension(900, 700));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        // Absolute layout: every widget is placed with setBounds, and ajustaTela later moves and
        // resizes the results pane.
        getContentPane().setLayout(null);

        pnContas.setBorder(BorderFactory.createTitledBorder(""));
        pnContas.setPreferredSize(new java.awt.Dimension(452, 580));

        tbTrocas.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        tbTrocas.setForeground(new java.awt.Color(85, 85, 85));
        tbTrocas.setModel(new ValesPresenteTableModel());
        // Renderers are chosen by column class; the model reports only String and BigDecimal, so
        // only those two entries are used.
        tbTrocas.setDefaultRenderer(Integer.class, new TrocasRealizadasCustomRenderer());
        tbTrocas.setDefaultRenderer(java.math.BigDecimal.class, new TrocasRealizadasCustomRenderer());
        tbTrocas.setDefaultRenderer(String.class, new TrocasRealizadasCustomRenderer());
        tbTrocas.setDefaultRenderer(java.util.Date.class, new TrocasRealizadasCustomRenderer());
        tbTrocas.setToolTipText("Listagem de Trocas Realizadas");
        tbTrocas.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tbTrocas.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tbTrocasKeyPressed(evt);
            }
        });
        pnContas.setViewportView(tbTrocas);

        getContentPane().add(pnContas);
        pnContas.setBounds(10, 131, 670, 440);

        txtPesquisaCliente.setDocument(new FormataTxtPesquisa());
        txtPesquisaCliente.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        txtPesquisaCliente.setForeground(new java.awt.Color(112, 112, 112));
        txtPesquisaCliente.setToolTipText("Pesquisar pelo nome do consumidor");
        txtPesquisaCliente.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtPesquisaClienteActionPerformed(evt);
            }
        });
        txtPesquisaCliente.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtPesquisaClienteKeyPressed(evt);
            }
        });
        getContentPane().add(txtPesquisaCliente);
        txtPesquisaCliente.setBounds(280, 30, 400, 30);
        txtPesquisaCliente.getAccessibleContext().setAccessibleName("");
        txtPesquisaCliente.getAccessibleContext().setAccessibleDescription("Pesquisar pelo nome do cliente");

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Cliente:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(280, 10, 46, 21);

        txtDataInicial.setForeground(new java.awt.Color(112, 112, 112));
        try {
            // The mask takes digits only in the day, month and year slots; if the mask pattern
            // fails to parse, the trace is printed and the field stays without a mask.
            txtDataInicial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        txtDataInicial.setFont(new java.awt.Font("Tahoma", 1, 15));
        getContentPane().add(txtDataInicial);
        txtDataInicial.setBounds(10, 30, 121, 30);

        lblDataInicial.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblDataInicial.setForeground(new java.awt.Color(112, 112, 112));
        lblDataInicial.setText("Data Inicial:");
        getContentPane().add(lblDataInicial);
        lblDataInicial.setBounds(10, 10, 72, 21);

        txtDataFinal.setForeground(new java.awt.Color(112, 112, 112));
        try {
            txtDataFinal.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        txtDataFinal.setFont(new java.awt.Font("Tahoma", 1, 15));
        getContentPane().add(txtDataFinal);
        txtDataFinal.setBounds(150, 30, 121, 30);

        lblDataFinal.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblDataFinal.setForeground(new java.awt.Color(112, 112, 112));
        lblDataFinal.setText("Data Final:");
        getContentPane().add(lblDataFinal);
        lblDataFinal.setBounds(150, 10, 64, 21);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Codigo de barras:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(10, 70, 230, 21);

        txtPesquisaCodBarras.setDocument(new FormataTxtPesquisa());
        txtPesquisaCodBarras.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        txtPesquisaCodBarras.setForeground(new java.awt.Color(112, 112, 112));
        txtPesquisaCodBarras.setToolTipText("Pesquisar pelo nome do consumidor");
        txtPesquisaCodBarras.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtPesquisaCodBarrasActionPerformed(evt);
            }
        });
        txtPesquisaCodBarras.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtPesquisaCodBarrasKeyPressed(evt);
            }
        });
        getContentPane().add(txtPesquisaCodBarras);
        txtPesquisaCodBarras.setBounds(10, 90, 550, 30);
        txtPesquisaCodBarras.getAccessibleContext().setAccessibleDescription("Pesquisar pelo código de barras do giftcard");

        btnPesquisar.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnPesquisar.setForeground(new java.awt.Color(112, 112, 112));
        btnPesquisar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icon-busca_24.png"))); // NOI18N
        btnPesquisar.setText("Pesquisar");
        btnPesquisar.setActionCommand("btnPesquisar");
        btnPesquisar.setBorder(null);
        btnPesquisar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPesquisarActionPerformed(evt);
            }
        });
        getContentPane().add(btnPesquisar);
        btnPesquisar.setBounds(570, 90, 110, 30);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        btnSair.setForeground(br.com.solravo.velopdv.geral.Global.cor1);
        btnSair.setText("Sair (ESC)");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        btnSair.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnSairKeyPressed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(340, 600, 170, 50);

        btnImprimir.setBackground(br.com.solravo.velopdv.geral.Global.cor1);
        btnImprimir.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        btnImprimir.setForeground(new java.awt.Color(255, 255, 255));
        btnImprimir.setText("Imprimir (F8)");
        btnImprimir.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });
        btnImprimir.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnImprimirKeyPressed(evt);
            }
        });
        getContentPane().add(btnImprimir);
        btnImprimir.setBounds(700, 600, 170, 50);

        btnEstornar.setBackground(br.com.solravo.velopdv.geral.Global.cor1);
        btnEstornar.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        btnEstornar.setForeground(new java.awt.Color(255, 255, 255));
        btnEstornar.setText("Estornar (F6)");
        btnEstornar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEstornarActionPerformed(evt);
            }
        });
        btnEstornar.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnEstornarKeyPressed(evt);
            }
        });
        getContentPane().add(btnEstornar);
        btnEstornar.setBounds(520, 600, 170, 50);

        // pack sets an initial size that ajustaTela then replaces with a fixed 900 by 700.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Enter in the customer field starts a new search with the current filters.
     */
    private void txtPesquisaClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPesquisaClienteActionPerformed
        listarValesPresente();
    }//GEN-LAST:event_txtPesquisaClienteActionPerformed

    /**
     * Each focusable widget forwards its key presses here so the shortcuts work whichever one has
     * focus; the two date fields have no such listener.
     */
    private void tbTrocasKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tbTrocasKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_tbTrocasKeyPressed

    private void txtPesquisaClienteKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtPesquisaClienteKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_txtPesquisaClienteKeyPressed

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_formKeyPressed

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        fechar();
    }//GEN-LAST:event_formWindowClosed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        fechar();
    }//GEN-LAST:event_formWindowClosing

    private void txtPesquisaCodBarrasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPesquisaCodBarrasActionPerformed
        listarValesPresente();
    }//GEN-LAST:event_txtPesquisaCodBarrasActionPerformed

    private void txtPesquisaCodBarrasKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtPesquisaCodBarrasKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_txtPesquisaCodBarrasKeyPressed

    private void btnPesquisarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPesquisarActionPerformed
        listarValesPresente();
    }//GEN-LAST:event_btnPesquisarActionPerformed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        fechar();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnSairKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnSairKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_btnSairKeyPressed

    private void btnImprimirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnImprimirActionPerformed
        reimprimir();
    }//GEN-LAST:event_btnImprimirActionPerformed

    private void btnImprimirKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnImprimirKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_btnImprimirKeyPressed

    private void btnEstornarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEstornarActionPerformed
        estornar();
    }//GEN-LAST:event_btnEstornarActionPerformed

    private void btnEstornarKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnEstornarKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_btnEstornarKeyPressed

    /**
     * ESC closes, F8 reprints and F6 reverses the selected card; any other key is ignored.
     */
    private void teclasAtalho(java.awt.event.KeyEvent evt) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                fechar();
                break;
            case KeyEvent.VK_F8:
                reimprimir();
                break;
            case KeyEvent.VK_F6:
                estornar();
                break;
        }
    }

    /**
     * Only moves focus to the customer search field; the origem argument is not read.
     */
    public void iniciar(int origem) {
        txtPesquisaCliente.requestFocus();
    }

    /**
     * Empties the table before disposing the dialog; running it twice, as a window-button close
     * does, repeats both steps.
     */
    private void fechar() {
        dtm.limpar();
        dispose();
    }

    /**
     * With no row selected getSelectedRow returns -1 and nothing is printed; no sorter is
     * installed, so the view row index is used directly as the model index.
     */
    private void reimprimir() {
        if (tbTrocas.getSelectedRow() > -1) {
            ValePresenteImprimir.imprimir(dtm.getTrocaRealizada(tbTrocas.getSelectedRow()));
        }
    }

    /**
     * Does nothing without a selection. Any exception from the id check, the service or the DAO is
     * caught, printed and reported in an error dialog, and the list is then reloaded either way;
     * choosing No in the confirmation returns before any reload.
     */
    private void estornar() {
        if (tbTrocas.getSelectedRow() > -1) {
            try {
                PessoaCredito giftCardEstornar = dtm.getTrocaRealizada(tbTrocas.getSelectedRow());
                String registroUnicoId = giftCardEstornar.getRegistroUnicoId();
                // The PDV id that issued the gift card is taken from three digits near the end of its unique id
                String pdvGiftCard = registroUnicoId.substring(registroUnicoId.length() - 6, registroUnicoId.length() - 3);
                // A card issued by another PDV is reversed only after the user answers Yes.
                if (Integer.parseInt(pdvGiftCard) != Global.elevaPDV.getElevaPdvId()) {
                    int conf = JOptionPane.showConfirmDialog(PrincipalView.getPrincipal(), "GiftCard gerado em outro pdv, deseja estornar mesmo assim?", "", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, Global.iconQUESTION);
                    if (conf != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                // The remote reversal runs first; if it throws, the local DAO update is skipped,
                // but a DAO failure after a successful remote call still shows the error dialog.
                GiftCardService.estornarGiftCard(giftCardEstornar);
                RecebimentoValePresenteDAO.estornarGiftCard(giftCardEstornar.getRegistroUnicoId());
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Gift Card estornado com sucesso", "", JOptionPane.INFORMATION_MESSAGE, Global.iconOK);
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Erro ao estornar o Gift Card", "Atenção", JOptionPane.INFORMATION_MESSAGE, Global.iconERRO);
            }
            // Refreshes the list so the reversed card's new state shows; this also clears the
            // customer filter.
            listarValesPresente();
        }
    }

    /**
     * Starts the query on a worker thread, then shows the loading popup; the worker's done()
     * closes that popup and fills or clears the table.
     */
    private void listarValesPresente() {

        try {
            // Raw SwingWorker: doInBackground's String result is only used so get() can rethrow a
            // failure, and the actual list goes through the listaValesPresente field.
            SwingWorker sw1 = new SwingWorker() {

                @Override
                protected String doInBackground() throws Exception {

                    String strDataInicial;
                    // A partly filled or blank masked date fails to parse and is sent as an empty
                    // string, and the same rule applies to the final date below.
                    try {
                        Date tmpDataInicial = Global.formataData.parse(txtDataInicial.getText());
                        // Dates are read in the display format and rewritten in the storage format
                        // expected by the service.
                        strDataInicial = Global.gravaData.format(tmpDataInicial);
                    } catch (Exception ex) {
                        strDataInicial = "";
                    }

                    String strDataFinal;
                    try {
                        Date tmpDataFinal = Global.formataData.parse(txtDataFinal.getText());
                        strDataFinal = Global.gravaData.format(tmpDataFinal);
                    } catch (Exception ex) {
                        strDataFinal = "";
                    }

                    // The filter text fields are read from the worker thread here, not on the
                    // event thread.
                    listaValesPresente = GiftCardService.listarGiftCard(strDataInicial, strDataFinal,
                            txtPesquisaCliente.getText(), txtPesquisaCodBarras.getText());

                    return "";
                }

                @Override
                protected void done() {
                    // The popup is disposed before the result is checked, so it closes on success
                    // and on failure alike.
                    popCarregando.dispose();
                    try {
                        get();
                        // The model adopts the service's list object itself, with no copy.
                        dtm.setLinhas(listaValesPresente);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        dtm.limpar();
                        JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Erro ao listar os Gift Cards", "Atenção", JOptionPane.INFORMATION_MESSAGE, Global.iconERRO);
                    }
                }
            };

            // The worker is started before the popup is created.
            sw1.execute();
            popCarregando = new PopCarregando(this, true);
            popCarregando.setVisible(true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only the customer filter is cleared after a search; the dates and barcode stay for the
        // next one.
        txtPesquisaCliente.setText("");

    }

    /**
     * Replaces the designer's sizes and sets both dates to today, so the first listing shows only
     * today's cards.
     */
    private void ajustaTela() {

        setSize(900, 700);
        setLocationRelativeTo(getParent());

        txtDataInicial.setText(Global.formataData.format(new Date()));
        txtDataFinal.setText(Global.formataData.format(new Date()));

        txtPesquisaCliente.requestFocus();

        pnContas.setLocation(10, 140);
        pnContas.setPreferredSize(new Dimension(860, 450));
        pnContas.setSize(new Dimension(860, 450));

        // Widths and headers are set by column index 0 to 3, which must stay in step with colunas
        // and getValueAt in the model.
        tbTrocas.getColumnModel().getColumn(0).setPreferredWidth(400);
        tbTrocas.getColumnModel().getColumn(0).setResizable(false);
        tbTrocas.getColumnModel().getColumn(1).setPreferredWidth(100);
        tbTrocas.getColumnModel().getColumn(1).setResizable(false);
        tbTrocas.getColumnModel().getColumn(2).setPreferredWidth(100);
        tbTrocas.getColumnModel().getColumn(2).setResizable(false);
        tbTrocas.getColumnModel().getColumn(3).setPreferredWidth(100);
        tbTrocas.getColumnModel().getColumn(3).setResizable(false);

        // Header alignment matches the cell renderer: name left, value right, date and hour
        // centred.
        tbTrocas.getColumnModel().getColumn(0).setHeaderRenderer(new VeloHeaderRenderer(DefaultTableCellRenderer.LEFT));
        tbTrocas.getColumnModel().getColumn(1).setHeaderRenderer(new VeloHeaderRenderer(DefaultTableCellRenderer.RIGHT));
        tbTrocas.getColumnModel().getColumn(2).setHeaderRenderer(new VeloHeaderRenderer(DefaultTableCellRenderer.CENTER));
        tbTrocas.getColumnModel().getColumn(3).setHeaderRenderer(new VeloHeaderRenderer(DefaultTableCellRenderer.CENTER));

        tbTrocas.getTableHeader().setFont(new java.awt.Font("Tahoma", 1, 12));
        tbTrocas.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));
        tbTrocas.getTableHeader().setReorderingAllowed(false);

    }

    /**
     * Read-only model with one PessoaCredito per row; column 1 is BigDecimal so the renderer
     * formats it as money and the rest are strings.
     */
    private class ValesPresenteTableModel extends AbstractTableModel {

        private List<PessoaCredito> linhas;

        private final String[] colunas = new String[]{
            "Cliente", " Valor R$", "Data", "Hora"
        };

        public ValesPresenteTableModel() {
            linhas = new ArrayList<>();
        }

        /**
         * Copies the given list, unlike setLinhas, which keeps the caller's list.
         */
        public ValesPresenteTableModel(List<PessoaCredito> lista) {
            linhas = new ArrayList<>(lista);
        }

        @Override
        public int getColumnCount() {
            return colunas.length;
        }

        @Override
        public int getRowCount() {
            return linhas.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            return colunas[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return BigDecimal.class;
                case 2:
                    return String.class;
                case 3:
                    return String.class;

                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A row index outside the list throws IndexOutOfBoundsException from the list, before
            // the column is checked.
            PessoaCredito pessoaCredito = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return pessoaCredito.getPessoaNome();
                case 1:
                    return pessoaCredito.getValor();
                case 2:
                    return pessoaCredito.dataCreditoFormatada();
                case 3:
                    return pessoaCredito.getHoraCredito();
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            PessoaCredito valor = linhas.get(rowIndex);
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Returns the card at a model row; the dialog passes the table's selected row here for
         * reprint and reversal.
         */
        public PessoaCredito getTrocaRealizada(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        /**
         * Appends at the end and reports the insert at the new last index, for example index 3
         * when the list grows from 3 to 4 rows.
         */
        public void addPessoaCredito(PessoaCredito trocaRealizada) {
            linhas.add(trocaRealizada);
            int ultimoIndice = getRowCount() - 1;
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        public void removeProduto(int indiceLinha) {
            linhas.remove(indiceLinha);
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        /**
         * The insert range runs from the old row count to the new last index, for example 5 to 7
         * after adding 3 cards to 5.
         */
        public void addListaDeContas(List<PessoaCredito> listaValesPresente) {
            int tamanhoAntigo = getRowCount();
            linhas.addAll(listaValesPresente);
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        /**
         * Clears the list in place; after setLinhas this is the same object as the dialog's
         * listaValesPresente, so that list is emptied too.
         */
        public void limpar() {
            linhas.clear();
            fireTableDataChanged();
        }

        public boolean isEmpty() {
            return linhas.isEmpty();
        }

        public List<PessoaCredito> getLinhas() {
            return linhas;
        }

        /**
         * Swaps in the given list without copying and redraws the whole table.
         */
        public void setLinhas(List<PessoaCredito> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }

    /**
     * Single renderer for every column: money values are formatted and right-aligned, column 0 is
     * left-aligned and every other column is centred.
     */
    private class TrocasRealizadasCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Compares the exact runtime class, so only a plain BigDecimal takes the money branch
            // and any other type falls through to the alignment rule by column.
            if (value.getClass() == BigDecimal.class) {
                setText(Global.formataValor.format(value));
                setHorizontalAlignment(JLabel.RIGHT);
                setHorizontalTextPosition(JLabel.RIGHT);
            } else {
                if (column == 0) {
                    setHorizontalAlignment(JLabel.LEFT);
                    setHorizontalTextPosition(JLabel.LEFT);
                } else {
                    setHorizontalAlignment(JLabel.CENTER);
                    setHorizontalTextPosition(JLabel.CENTER);
                }
            }

            // Opaque must be set for the white or selection background to be painted behind the
            // text.
            setOpaque(true);
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            } else {
                setBackground(Color.WHITE);
            }

            return this;
        }
    }
}
