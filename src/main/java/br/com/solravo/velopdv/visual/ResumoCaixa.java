/*
 * Shows a dialog that lists cash-register entries (openings, closings, withdrawals, top-ups and
 * account receipts) and reprints the receipt for the selected entry. The caller must run
 * abrePesquisa before showing the dialog, because it binds the dtm table model, fills the opening
 * combo and runs the first listing. Each listing reads the filter widgets at that moment and
 * passes them to CaixaDAO.listarResumoCaixa: the radio pair, the chosen opening, the masked dates
 * and the cash-only box. The result replaces the model's rows. The cell renderer reads those same
 * rows through dtm to colour each line by its entry type.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.CaixaService;
import br.com.solravo.velopdv.dao.CaixaDAO;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.LancamentoCaixa;
import br.com.solravo.velopdv.model.PacotePagamento;
import br.com.solravo.velopdv.print.Imprimir;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Modal or modeless summary dialog; the parent frame and modality come straight from the
 * constructor and go to JDialog.
 */
public class ResumoCaixa extends JDialog {

    /**
     * Table model of dgResumoVenda; it stays null until ajustaTela fetches it, so listing,
     * printing and rendering rows all depend on abrePesquisa having run first.
     */
    private dgResumoCaixaTableModel dtm;
    /**
     * Last dates parsed from the two masked fields, kept by both the Enter handlers and
     * listarResumo.
     */
    private Date tmpDataInicial = null;
    private Date tmpDataFinal = null;
    /**
     * Dates reformatted with Global.gravaData for the DAO query; listarResumo sets each to an
     * empty string when its field does not parse.
     */
    private String strDataInicial, strDataFinal;

    /**
     * Builds the widgets only; the table and combo stay empty until abrePesquisa is called.
     */
    public ResumoCaixa(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The summary print button is built and placed by initComponents but hidden here, so only
        // per-entry printing is reachable.
        btnImprimirResumo.setVisible(false);
    }

    // <editor-fold defaultstate="collapsed" desc="Inicializa Componentes">
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        btnTipoFiltro = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        dgResumoVenda = new javax.swing.JTable();
        rbAberturaCaixa = new javax.swing.JRadioButton();
        rbIntervaloData = new javax.swing.JRadioButton();
        cmbAberturaCaixa = new javax.swing.JComboBox<>();
        txtDataInicial = new javax.swing.JFormattedTextField();
        jLabel11 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        txtDataFinal = new javax.swing.JFormattedTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        txtNumAbertura = new javax.swing.JTextField();
        chkIsSomenteDinheiro = new javax.swing.JCheckBox();
        btnImprimirResumo = new javax.swing.JButton();
        btnImprimirLancamento = new javax.swing.JButton();
        btnListarResumo = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(1000, 700));
        setResizable(false);
        // With a null layout every widget is placed by the absolute setBounds calls below, inside
        // the fixed 1000x700 non-resizable window.
        getContentPane().setLayout(null);

        jScrollPane1.setBorder(BorderFactory.createEmptyBorder());

        // One renderer class serves Integer, String and BigDecimal columns; since getColumnClass
        // reports only String and BigDecimal, all four columns go through it.
        dgResumoVenda.setDefaultRenderer(Integer.class, new PesquisaLancamentoCaixaCustomRenderer());
        dgResumoVenda.setDefaultRenderer(String.class, new PesquisaLancamentoCaixaCustomRenderer());
        dgResumoVenda.setDefaultRenderer(BigDecimal.class, new PesquisaLancamentoCaixaCustomRenderer());

        dgResumoVenda.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        dgResumoVenda.setForeground(new java.awt.Color(85, 85, 85));
        // The model instance created here is the one ajustaTela later casts and stores in dtm.
        dgResumoVenda.setModel(new dgResumoCaixaTableModel());
        dgResumoVenda.setSelectionBackground(Global.cor1a30);
        dgResumoVenda.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgResumoVenda.setShowHorizontalLines(false);
        dgResumoVenda.setShowVerticalLines(false);
        dgResumoVenda.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dgResumoVendaMouseClicked(evt);
            }
        });
        // Escape in the table closes the dialog via dgResumoVendaKeyPressed.
        dgResumoVenda.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgResumoVendaKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(dgResumoVenda);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(20, 180, 960, 410);

        // Grouping the radios keeps exactly one filter mode selected; opening mode starts
        // selected, so listarResumo sends 0 unless the date-interval radio is chosen.
        btnTipoFiltro.add(rbAberturaCaixa);
        rbAberturaCaixa.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        rbAberturaCaixa.setForeground(new java.awt.Color(112, 112, 112));
        rbAberturaCaixa.setSelected(true);
        rbAberturaCaixa.setText("Abertura de caixa");
        getContentPane().add(rbAberturaCaixa);
        rbAberturaCaixa.setBounds(20, 20, 160, 40);

        btnTipoFiltro.add(rbIntervaloData);
        rbIntervaloData.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        rbIntervaloData.setForeground(new java.awt.Color(112, 112, 112));
        rbIntervaloData.setText("Intervalo de data");
        getContentPane().add(rbIntervaloData);
        rbIntervaloData.setBounds(20, 110, 180, 40);

        cmbAberturaCaixa.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        cmbAberturaCaixa.setForeground(new java.awt.Color(112, 112, 112));
        getContentPane().add(cmbAberturaCaixa);
        cmbAberturaCaixa.setBounds(220, 20, 320, 40);

        // The mask accepts digits only in a dd/mm/yyyy shape; if the mask cannot be built the
        // stack trace is printed and the field stays unmasked.
        try {
            txtDataInicial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        txtDataInicial.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtDataInicial.setMinimumSize(new java.awt.Dimension(90, 31));
        txtDataInicial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtDataInicialActionPerformed(evt);
            }
        });
        getContentPane().add(txtDataInicial);
        txtDataInicial.setBounds(220, 110, 140, 40);

        jLabel11.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel11.setForeground(new java.awt.Color(112, 112, 112));
        jLabel11.setText("Data inicial");
        getContentPane().add(jLabel11);
        jLabel11.setBounds(220, 90, 120, 14);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Data final");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(400, 90, 150, 14);

        try {
            txtDataFinal.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        txtDataFinal.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtDataFinal.setMinimumSize(new java.awt.Dimension(90, 31));
        txtDataFinal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtDataFinalActionPerformed(evt);
            }
        });
        getContentPane().add(txtDataFinal);
        txtDataFinal.setBounds(400, 110, 140, 40);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Mostrando últimas ");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(550, 20, 120, 40);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("aberturas de caixa");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(720, 20, 180, 40);

        txtNumAbertura.setDocument(new FormataValor(2, 0));
        txtNumAbertura.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtNumAbertura.setForeground(new java.awt.Color(112, 112, 112));
        txtNumAbertura.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Default count of recent openings; abrePesquisa passes this text to
        // CaixaDAO.listarAberturaCaixas to fill the combo.
        txtNumAbertura.setText("10");
        // Leaving the field reloads the opening combo for the new count, so pressing Enter (which
        // moves focus away) also triggers the reload.
        txtNumAbertura.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtNumAberturaFocusLost(evt);
            }
        });
        txtNumAbertura.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtNumAberturaActionPerformed(evt);
            }
        });
        getContentPane().add(txtNumAbertura);
        txtNumAbertura.setBounds(670, 20, 40, 40);

        chkIsSomenteDinheiro.setFont(new java.awt.Font("Tahoma", 3, 12)); // NOI18N
        chkIsSomenteDinheiro.setForeground(new java.awt.Color(112, 112, 112));
        chkIsSomenteDinheiro.setText("Exibir somente lançamentos em dinheiro");
        chkIsSomenteDinheiro.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        chkIsSomenteDinheiro.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        // The box needs no action of its own; listarResumo reads isSelected when Listar is
        // pressed, so a change only shows on the next listing.
        chkIsSomenteDinheiro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkIsSomenteDinheiroActionPerformed(evt);
            }
        });
        getContentPane().add(chkIsSomenteDinheiro);
        chkIsSomenteDinheiro.setBounds(690, 150, 290, 25);

        btnImprimirResumo.setBackground(Global.cor1);
        btnImprimirResumo.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnImprimirResumo.setForeground(new java.awt.Color(255, 255, 255));
        btnImprimirResumo.setText("Imprimir resumo");
        btnImprimirResumo.setPreferredSize(new java.awt.Dimension(185, 50));
        btnImprimirResumo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirResumoActionPerformed(evt);
            }
        });
        getContentPane().add(btnImprimirResumo);
        btnImprimirResumo.setBounds(600, 600, 185, 50);

        btnImprimirLancamento.setBackground(Global.cor1);
        btnImprimirLancamento.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnImprimirLancamento.setForeground(new java.awt.Color(255, 255, 255));
        btnImprimirLancamento.setText("Imprimir lançamento");
        btnImprimirLancamento.setPreferredSize(new java.awt.Dimension(185, 50));
        btnImprimirLancamento.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirLancamentoActionPerformed(evt);
            }
        });
        getContentPane().add(btnImprimirLancamento);
        btnImprimirLancamento.setBounds(790, 600, 185, 50);

        btnListarResumo.setBackground(Global.corButton1);
        btnListarResumo.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnListarResumo.setForeground(new java.awt.Color(255, 255, 255));
        btnListarResumo.setText("Listar");
        btnListarResumo.setPreferredSize(new java.awt.Dimension(185, 50));
        btnListarResumo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnListarResumoActionPerformed(evt);
            }
        });
        getContentPane().add(btnListarResumo);
        btnListarResumo.setBounds(570, 110, 110, 40);

        pack();
    }// </editor-fold>

    private void dgResumoVendaMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_dgResumoVendaMouseClicked
        if (evt.getClickCount() > 1){    
        }
    }// GEN-LAST:event_dgResumoVendaMouseClicked

    private void dgResumoVendaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_dgResumoVendaKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
        }
        // Escape disposes the dialog, which matches the DISPOSE_ON_CLOSE setting.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }// GEN-LAST:event_dgResumoVendaKeyPressed

    /**
     * Parses the typed date on Enter and keeps both the Date and the storage-format string; a
     * failed parse only shows an error and leaves the previous values unchanged.
     */
    private void txtDataInicialActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_txtDataInicialActionPerformed
        try {
            tmpDataInicial = Global.formataData.parse(txtDataInicial.getText());
            strDataInicial = Global.gravaData.format(tmpDataInicial);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Data inválida", "Atenção", JOptionPane.ERROR_MESSAGE);
        } 
    }// GEN-LAST:event_txtDataInicialActionPerformed

    /**
     * Same parse as the initial date, for the final date; listarResumo parses both fields again
     * anyway, so these handlers mainly give early feedback.
     */
    private void txtDataFinalActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_txtDataFinalActionPerformed
        try {
            tmpDataFinal = Global.formataData.parse(txtDataFinal.getText());
            strDataFinal = Global.gravaData.format(tmpDataFinal);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Data inválida", "Atenção", JOptionPane.ERROR_MESSAGE);
        } 
    }// GEN-LAST:event_txtDataFinalActionPerformed

    private void txtNumAberturaFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_txtNumAberturaFocusLost
        // An empty field keeps the current combo contents instead of querying with an empty count.
        if (!txtNumAbertura.getText().equalsIgnoreCase("")) {
            cmbAberturaCaixa.setModel(new DefaultComboBoxModel(CaixaDAO.listarAberturaCaixas(txtNumAbertura.getText()).toArray()));
        }        
    }// GEN-LAST:event_txtNumAberturaFocusLost

    private void txtNumAberturaActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_txtNumAberturaActionPerformed
        // Enter only moves focus, which hands the reload to txtNumAberturaFocusLost.
        txtNumAbertura.transferFocus();        
    }// GEN-LAST:event_txtNumAberturaActionPerformed

    private void chkIsSomenteDinheiroActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_chkIsSomenteDinheiroActionPerformed
    }// GEN-LAST:event_chkIsSomenteDinheiroActionPerformed

    private void btnImprimirResumoActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnImprimirResumoActionPerformed
    }// GEN-LAST:event_btnImprimirResumoActionPerformed

    /**
     * Reprints the receipt for the selected entry; the entry type picks the report name and
     * parameters, and types outside the five listed cases, or a null type, print nothing.
     */
    private void btnImprimirLancamentoActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnImprimirLancamentoActionPerformed
        // getSelectedRow returns -1 when nothing is selected, so nothing prints without a
        // selection.
        if (dgResumoVenda.getSelectedRow() > -1) {
            LancamentoCaixa lc = dtm.getLancamentoCaixa(dgResumoVenda.getSelectedRow());
            if (null != lc.getTipo()) {
                HashMap parametros = new HashMap();
                switch (lc.getTipo()) {
                    // An opening receipt is looked up by the entry's unique record id alone.
                    case Abertura:
                        parametros.put("vId", lc.getRegistroUnicoId());
                        Imprimir.imprimir("comprovanteAberturaCaixa", parametros);
                        break;
                    // A closing receipt treats the entry's record id as the opening id, adds the
                    // current company id and asks the report to show the amounts.
                    case Fechamento:
                        parametros.put("vCaixaAberturaUnicoId", lc.getRegistroUnicoId());
                        parametros.put("vElevaEmpresaId", Global.elevaEmpresa.getEmpresaId());
                        parametros.put("vExibirValores", true);
                        Imprimir.imprimir("comprovanteFechamentoCaixa", parametros);
                        break;
                    // Withdrawal and top-up share one report; only the vNome label tells them
                    // apart.
                    case Sangria:
                        parametros.put("vNome", "Sangria");
                        parametros.put("vId", lc.getRegistroUnicoId());
                        Imprimir.imprimir("comprovanteSangriaSuprimento_PDV", parametros);
                        break;
                    case Suprimento:
                        parametros.put("vNome", "Suprimento");
                        parametros.put("vId", lc.getRegistroUnicoId());
                        Imprimir.imprimir("comprovanteSangriaSuprimento_PDV", parametros);
                        break;
                    case RecebimentoConta:
                        // A receipt is rebuilt remotely: the payment package is loaded, the
                        // service returns text, and the package id is cut out of that text.
                        PacotePagamento pacotePagamento = CaixaDAO.pegaDadosRecebimento(lc.getRegistroUnicoId()); 
                        String retorno = CaixaService.retornaPacoteImpressao(pacotePagamento);
                        // extrai o id do pacote de pagamento do texto retornado pelo serviço
                        String contaPacotePagamentoUnicoId = retorno.substring(retorno.indexOf("retornos") + 11);
                        // Drops the first closing brace and the single character before it; for
                        // example, a remainder of 987 followed by one character and a brace gives
                        // 987. With no brace, indexOf gives -1 and substring throws.
                        contaPacotePagamentoUnicoId = contaPacotePagamentoUnicoId.substring(0, contaPacotePagamentoUnicoId.indexOf("}")-1);
                        // Text that is not a whole number after trimming makes parseLong throw
                        // NumberFormatException, which leaves the handler without printing.
                        long idPacotePagamento = Long.parseLong(contaPacotePagamentoUnicoId.trim());
                        // The id is put into a literal WHERE fragment that the remote report
                        // receives as param0.
                        parametros.put("param0", "WHERE contaPacotePagamentoUnicoId = "+idPacotePagamento + " ");
                        Imprimir.imprimirRemoto("comprovanteRecebimento_PDV", parametros);
                        break;
                    default:
                        break;
                }
            }
        }
    }// GEN-LAST:event_btnImprimirLancamentoActionPerformed

    private void btnListarResumoActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnListarResumoActionPerformed
        listarResumo();
    }// GEN-LAST:event_btnListarResumoActionPerformed

    /**
     * Re-reads both date fields, queries the DAO with the current filters and swaps the result
     * into the model, then selects the first row so Escape and navigation work right away.
     */
    private void listarResumo() {
        try {
            tmpDataInicial = Global.formataData.parse(txtDataInicial.getText());
            strDataInicial = Global.gravaData.format(tmpDataInicial);
        } catch (Exception ex) {
            // A blank or partly filled masked field fails to parse, and the DAO then receives an
            // empty string for that end of the interval.
            strDataInicial = "";
        }
        try {
            tmpDataFinal = Global.formataData.parse(txtDataFinal.getText());
            strDataFinal = Global.gravaData.format(tmpDataFinal);
        } catch (Exception ex) {
            strDataFinal = "";
        }
        // Mode 0 filters by the chosen opening and mode 1 by dates; when the combo is empty a new
        // CaixaAbertura supplies whatever default id it holds. The returned list becomes the
        // model's live list.
        dtm.setLinhas(CaixaDAO.listarResumoCaixa((rbAberturaCaixa.isSelected() ? 0 : 1),
                ((cmbAberturaCaixa.getSelectedItem() == null ? new CaixaAbertura()
                        : (CaixaAbertura) cmbAberturaCaixa.getSelectedItem()).getCaixaAberturaUnicoId()),
                strDataInicial, strDataFinal, chkIsSomenteDinheiro.isSelected()));
        // An empty result keeps the current focus and selection state, so setRowSelectionInterval
        // is never called on an empty table.
        if (!dtm.getLinhas().isEmpty()) {
            dgResumoVenda.requestFocus();
            if (dtm.getRowCount() > 0) {
                dgResumoVenda.setRowSelectionInterval(0, 0);
            }
        }
    }

    /**
     * Entry point the caller must use before showing the dialog: it sets up the table, clears old
     * rows, loads openings for the current count and runs an initial listing.
     */
    public void abrePesquisa() {
        ajustaTela();
        dtm.limpar();
        // The combo is filled before listarResumo so the first listing can use the first opening
        // as its selected item.
        cmbAberturaCaixa.setModel(new DefaultComboBoxModel(
                CaixaDAO.listarAberturaCaixas(txtNumAbertura.getText()).toArray()));
        listarResumo();
    }

    /**
     * Centres the dialog on Global.SCREEN_SIZE, binds dtm and fixes header alignment and column
     * widths. Because it sets new header renderers each time, calling it again repeats the same
     * setup.
     */
    private void ajustaTela() {
        this.setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2,
                (Global.SCREEN_SIZE.height - this.getHeight()) / 2);
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2,
                (Global.SCREEN_SIZE.height - this.getHeight()) / 2);

        // From here on dtm refers to the model installed in initComponents; the renderer and print
        // handler depend on this assignment.
        dtm = (dgResumoCaixaTableModel) dgResumoVenda.getModel();

        dgResumoVenda.getTableHeader().setFont(new java.awt.Font("Tahoma", 1, 12));
        dgResumoVenda.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));

        // Headers follow the cell alignment: dates left, time centred, description left, amount
        // right.
        dgResumoVenda.getColumnModel().getColumn(0).setHeaderRenderer(new PesquisaLancamentoCaixaHeaderRenderer(SwingConstants.LEFT));
        dgResumoVenda.getColumnModel().getColumn(1).setHeaderRenderer(new PesquisaLancamentoCaixaHeaderRenderer(SwingConstants.CENTER));
        dgResumoVenda.getColumnModel().getColumn(2).setHeaderRenderer(new PesquisaLancamentoCaixaHeaderRenderer(SwingConstants.LEFT));
        dgResumoVenda.getColumnModel().getColumn(3).setHeaderRenderer(new PesquisaLancamentoCaixaHeaderRenderer(SwingConstants.RIGHT));

        // Fixed preferred widths (50, 50, 400, 80) with resizing turned off per column keep the
        // layout stable inside the 960-pixel scroll pane.
        dgResumoVenda.getColumnModel().getColumn(0).setPreferredWidth(50);
        dgResumoVenda.getColumnModel().getColumn(0).setResizable(false);
        dgResumoVenda.getColumnModel().getColumn(1).setPreferredWidth(50);
        dgResumoVenda.getColumnModel().getColumn(1).setResizable(false);
        dgResumoVenda.getColumnModel().getColumn(2).setPreferredWidth(400);
        dgResumoVenda.getColumnModel().getColumn(2).setResizable(false);
        dgResumoVenda.getColumnModel().getColumn(3).setPreferredWidth(80);
        dgResumoVenda.getColumnModel().getColumn(3).setResizable(false);

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnImprimirLancamento;
    private javax.swing.JButton btnImprimirResumo;
    private javax.swing.JButton btnListarResumo;
    private javax.swing.ButtonGroup btnTipoFiltro;
    private javax.swing.JCheckBox chkIsSomenteDinheiro;
    private javax.swing.JComboBox<String> cmbAberturaCaixa;
    private javax.swing.JTable dgResumoVenda;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JRadioButton rbAberturaCaixa;
    private javax.swing.JRadioButton rbIntervaloData;
    private javax.swing.JFormattedTextField txtDataFinal;
    private javax.swing.JFormattedTextField txtDataInicial;
    private javax.swing.JTextField txtNumAbertura;
    // End of variables declaration//GEN-END:variables

    private class dgResumoCaixaTableModel extends AbstractTableModel {

        /**
         * Backing rows; after setLinhas this is the list handed over by the DAO rather than a
         * copy, and getLinhas exposes the same object.
         */
        private List<LancamentoCaixa> linhas;
        private String[] colunas = new String[]{
            "Data", "Hora", "Descrição", "Valor R$"
        };

        public dgResumoCaixaTableModel() {
            linhas = new ArrayList<LancamentoCaixa>();
        }

        public dgResumoCaixaTableModel(List<LancamentoCaixa> lista) {
            linhas = new ArrayList<LancamentoCaixa>(lista);
        }

        public int getColumnCount() {
            return colunas.length;
        }

        public int getRowCount() {
            return linhas.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            return colunas[columnIndex];
        }

        /**
         * Index 3 reports BigDecimal so the table uses the BigDecimal renderer entry; any index
         * outside 0 to 3 throws.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                case 2:
                    return String.class;
                case 3:
                    return BigDecimal.class;
                default:
                    throw new IndexOutOfBoundsException("columnIndex out " + "of bounds");
            }

        }

        /**
         * Maps columns 0 to 3 to date, time, description and amount of the row's LancamentoCaixa;
         * the row index must be within linhas or List.get throws.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            LancamentoCaixa lancamento = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return lancamento.getDataLancamento();
                case 1:
                    return lancamento.getHoraLancamento();
                case 2:
                    return lancamento.getDescricao();
                case 3:
                    return lancamento.getValor();
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of " + "bounds");
            }

        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        /**
         * Rows are read-only, so setValueAt is not reached through editing.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * @param indiceLinha
         * @return the LancamentoCaixa
         */
        public LancamentoCaixa getLancamentoCaixa(int indiceLinha) {
            // An index outside the current rows makes List.get throw IndexOutOfBoundsException.
            return linhas.get(indiceLinha);
        }

        /**
         * Adiciona um lançamento no início da lista
         *
         * @param pessoa
         */
        public void addLancamentoCaixa(LancamentoCaixa pessoa) {
            linhas.add(0, pessoa);
            int ultimoIndice = getRowCount() - 1;
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        /**
         * Remove o lançamento da linha informada
         *
         * @param indiceLinha índice da linha
         */
        public void removeLancamentoCaixa(int indiceLinha) {
            linhas.remove(indiceLinha);
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        /**
         * Adiciona uma lista de lançamentos
         *
         * @param lancamentos
         */
        public void addListaDeLancamentoCaixas(List<LancamentoCaixa> lancamentos) {
            // Appends at the end and announces rows from the old size to the new last index; for
            // example, 3 existing rows plus 2 new ones announce rows 3 to 4.
            int tamanhoAntigo = getRowCount();
            linhas.addAll(lancamentos);
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        /**
         * Limpa todos os itens da lista
         */
        public void limpar() {
            // Clears the current list in place, so a list passed earlier to setLinhas is emptied
            // too.
            linhas.clear();
            fireTableDataChanged();
        }

        public boolean isEmpty() {
            return linhas.isEmpty();
        }

        public List<LancamentoCaixa> getLinhas() {
            return linhas;
        }

        /**
         * Swaps in the given list by reference and redraws everything; passing null would make
         * later row counts fail.
         */
        public void setLinhas(List<LancamentoCaixa> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }

    /**
     * Formats amounts, sets alignment and wraps the text in HTML colour tags: white on the
     * selection colour for the selected row, and otherwise a colour per entry type taken from
     * dtm's row.
     */
    private class PesquisaLancamentoCaixaCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass call resets text, font and default colours for this cell, and the
            // styling below overrides them.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // valores nulos ficam sem formatação adicional
            if (value == null) {
                // Null cells return before the colour and selection styling, so they keep only the
                // superclass look.
                return this;
            }

            // The exact-class check means only true BigDecimal values get the Global.formataValor
            // text and right alignment.
            if (value.getClass() == BigDecimal.class) {
                setText(Global.formataValor.format(value));
                setHorizontalAlignment(SwingConstants.RIGHT);
                setHorizontalTextPosition(SwingConstants.RIGHT);
            } else if (value.getClass() == Integer.class) {
                // Integer values are right-aligned but keep the superclass text.
                setHorizontalAlignment(SwingConstants.RIGHT);
            } else {
                setHorizontalAlignment(SwingConstants.LEFT);
                setHorizontalTextPosition(SwingConstants.LEFT);
            }

            // Opaque is required for the white or selection background set below to be painted.
            setOpaque(true);
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                // The selected row keeps the selection background and gets white HTML text
                // regardless of its type.
                setText("<html><font color=white>" + getText() + "</font></html>");
            } else {
                setBackground(Color.WHITE);
                // The row index comes from the view; with no sorting set up it matches the model
                // row, and a null type leaves the plain text on white.
                if (null != dtm.getLinhas().get(row).getTipo()) {
                    switch (dtm.getLinhas().get(row).getTipo()) {
                        case Abertura:
                            setText("<html><font color=purple>" + getText() + "</font></html>");
                            break;
                        case Fechamento:
                            setText("<html><font color=blue>" + getText() + "</font></html>");
                            break;
                        case Sangria:
                            setBackground(Color.WHITE);
                            setText("<html><font color=red>" + getText() + "</font></html>");
                            break;
                        case Suprimento:
                            setText("<html><font color=green>" + getText() + "</font></html>");
                            break;
                        default:
                            // Any other type, such as account receipts, gets the neutral grey
                            // text.
                            setText("<html><font color=555555>" + getText() + "</font></html>");
                            break;
                    }
                }
            }
            return this;
        }
    }

    /**
     * Wraps the header's default renderer to force one alignment per column, as assigned in
     * ajustaTela.
     */
    private class PesquisaLancamentoCaixaHeaderRenderer implements TableCellRenderer {

        private int alignment = SwingConstants.LEFT;

        public PesquisaLancamentoCaixaHeaderRenderer(int alignment) {
            this.alignment = alignment;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The default header renderer's component is reused for every column, so the alignment
            // has to be set on each call and is not kept between them.
            TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
            // Assumes the default header renderer returns a JLabel; another component type would
            // cause a ClassCastException.
            JLabel l = (JLabel) r.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            l.setHorizontalAlignment(alignment);
            return l;
        }
    }
}
