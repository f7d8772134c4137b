/*
 * Searches pre-sales, lets the user mark one or more from the same client, and imports them into
 * the current sale held in Global.venda. abrePesquisa sizes the screen and fills a default
 * seven-day date range, then pesquisarVendas loads rows from either PreVendaDAO or
 * PreVendaService, chosen by isPrevendaLocal. The continue button, or Enter in the table, calls
 * selecionaVenda, which runs importarPrevendas on a SwingWorker behind a loading dialog.
 * importarPrevendas loads every chosen pre-sale, checks client and blocking rules, starts a sale
 * and records each item through vendeProduto. The inner table model keeps rows and their checkbox
 * marks as two index-aligned lists.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.api.service.PreVendaService;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.dao.PreVendaDAO;
import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaProdutoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PessoaClassificacao;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.ProdutoKit;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Shares several values with the rest of the program through Global: it reads the price table,
 * company and screen size, and writes the sale, its items, the price table, the freight flag and
 * the chosen serials.
 */
public class PesquisaPreVenda extends javax.swing.JDialog {

    /**
     * Same object as the table's model, so setLinhas and limpar calls on it repaint the grid
     * directly.
     */
    private dgPesquisaVendaTableModel dtm;
    /**
     * Format the user types and sees in the date fields; parsing with it turns the masked text
     * back into a Date.
     */
    private SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Format the dates are passed in to the DAO and service queries, year first, so day/month/year
     * text from the screen becomes year/month/day.
     */
    private SimpleDateFormat gravaData = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Set to the first pre-sale loaded by importarPrevendas, before the client and blocking
     * checks, so it is non-null even when the import stops at one of those checks.
     */
    private Venda vendaSelecionada;
    /**
     * Picks the data source for both search and import, and in vendeProduto decides whether fiscal
     * fields are copied from the product and whether serials are asked for.
     */
    private boolean isPrevendaLocal;
    /**
     * Loading dialog opened by selecionaVenda and closed by the worker's done(); kept in a field
     * so done() can reach it.
     */
    private PopCarregando popCarregando = null;

    /**
     * initComponents installs a new dgPesquisaVendaTableModel on the table, so the cast right
     * after it always sees that class.
     */
    public PesquisaPreVenda(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        dtm = (dgPesquisaVendaTableModel) dgPesquisaVenda.getModel();
    }

    /**
     * Order matters: ajustaTela fills the date fields with the default range before
     * pesquisarVendas parses them, and the model is cleared with marks reset so rows from an
     * earlier opening cannot be imported.
     */
    public void abrePesquisa(String txtPesquisa, boolean isPrevendaLocal) {
        this.isPrevendaLocal = isPrevendaLocal;
        // Makes the checkbox column editable, allowing several pre-sales to be joined into one
        // sale.
        dtm.setMultiSelecao(true);
        ajustaTela();
        dgPesquisaVenda.setToolTipText("Marque na primeira coluna as pré vendas do cliente que deseja juntar em uma única venda");
        btnContinuar.setText("Carregar prevenda(s)");
        dtm.limpar();
        vendaSelecionada = null;
        pesquisarVendas(txtPesquisa);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnPesquisa = new javax.swing.JScrollPane();
        dgPesquisaVenda = new javax.swing.JTable();
        txtPesquisar = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        chkCancelados = new javax.swing.JCheckBox();
        txtDataInicial = new javax.swing.JFormattedTextField();
        txtDataFinal = new javax.swing.JFormattedTextField();
        jLabel4 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        pnAcoes = new javax.swing.JPanel();
        btnSair = new javax.swing.JButton();
        btnContinuar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(new java.awt.Color(255, 255, 255));
        setMinimumSize(new java.awt.Dimension(1024, 700));
        setResizable(false);
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        pnPesquisa.setBackground(new java.awt.Color(255, 255, 255));
        pnPesquisa.setBorder(BorderFactory.createEmptyBorder());

        // Renderers are registered only for Integer, BigDecimal and String, so the Boolean column
        // 0 keeps JTable's default checkbox renderer and editor.
        dgPesquisaVenda.setDefaultRenderer(Integer.class, new PesquisaVendaCustomRenderer());
        dgPesquisaVenda.setDefaultRenderer(BigDecimal.class, new PesquisaVendaCustomRenderer());
        dgPesquisaVenda.setDefaultRenderer(String.class, new PesquisaVendaCustomRenderer());
        dgPesquisaVenda.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        dgPesquisaVenda.setForeground(new java.awt.Color(85, 85, 85));
        dgPesquisaVenda.setModel(new dgPesquisaVendaTableModel());
        dgPesquisaVenda.setGridColor(new java.awt.Color(255, 255, 255));
        dgPesquisaVenda.setRowHeight(25);
        dgPesquisaVenda.setSelectionBackground(Global.cor1);
        // Only one row can be highlighted; choosing several pre-sales is done through the checkbox
        // column instead.
        dgPesquisaVenda.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgPesquisaVenda.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgPesquisaVendaKeyPressed(evt);
            }
        });
        pnPesquisa.setViewportView(dgPesquisaVenda);

        txtPesquisar.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtPesquisar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtPesquisarActionPerformed(evt);
            }
        });
        txtPesquisar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtPesquisarKeyPressed(evt);
            }
        });

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Data final");

        chkCancelados.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        chkCancelados.setForeground(new java.awt.Color(112, 112, 112));
        chkCancelados.setText("Cancelados");

        try {
            // The mask accepts digits only; if it cannot be built the stack trace is printed and
            // the field stays without a mask.
            txtDataInicial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        txtDataInicial.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtDataInicial.setMinimumSize(new java.awt.Dimension(90, 31));
        txtDataInicial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtDataInicialActionPerformed(evt);
            }
        });

        try {
            txtDataFinal.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        txtDataFinal.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtDataFinal.setMinimumSize(new java.awt.Dimension(90, 31));
        txtDataFinal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtDataFinalActionPerformed(evt);
            }
        });

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel4.setForeground(new java.awt.Color(112, 112, 112));
        jLabel4.setText("Pesquisar pelo cliente");

        jLabel11.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel11.setForeground(new java.awt.Color(112, 112, 112));
        jLabel11.setText("Data inicial");

        pnAcoes.setLayout(new java.awt.FlowLayout(FlowLayout.TRAILING));

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSair.setText("Sair");
        btnSair.setPreferredSize(new java.awt.Dimension(185, 50));
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        pnAcoes.add(btnSair);

        btnContinuar.setBackground(Global.cor1);
        btnContinuar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnContinuar.setForeground(new java.awt.Color(255, 255, 255));
        btnContinuar.setText("Carregar prevenda");
        btnContinuar.setPreferredSize(new java.awt.Dimension(185, 50));
        btnContinuar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnContinuarActionPerformed(evt);
            }
        });
        pnAcoes.add(btnContinuar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pnAcoes, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 1280, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(480, 480, 480)
                        .addComponent(jLabel11, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)
                        .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(txtPesquisar, javax.swing.GroupLayout.PREFERRED_SIZE, 450, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(chkCancelados, javax.swing.GroupLayout.PREFERRED_SIZE, 140, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(34, 34, 34)
                        .addComponent(txtDataInicial, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)
                        .addComponent(txtDataFinal, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(pnPesquisa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel11, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(6, 6, 6)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(txtPesquisar, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(chkCancelados, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                    )
                    .addComponent(txtDataInicial, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtDataFinal, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                )
                .addGap(10, 10, 10)
                .addComponent(pnPesquisa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(pnAcoes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap()
            )
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Enter in the search field reruns the search with the current text, dates and cancelled
     * filter.
     */
    private void txtPesquisarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPesquisarActionPerformed
        pesquisarVendas(txtPesquisar.getText());
    }//GEN-LAST:event_txtPesquisarActionPerformed

    /**
     * Enter in either date field also reruns the search, using the query typed in the search
     * field.
     */
    private void txtDataInicialActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtDataInicialActionPerformed
        try {
            pesquisarVendas(txtPesquisar.getText());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_txtDataInicialActionPerformed

    private void txtDataFinalActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtDataFinalActionPerformed
        try {
            pesquisarVendas(txtPesquisar.getText());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_txtDataFinalActionPerformed

    /**
     * Enter imports the marked rows, or the highlighted row if none is marked; Escape closes the
     * dialog.
     */
    private void dgPesquisaVendaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgPesquisaVendaKeyPressed
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                // The table stays disabled until a one-second timer, started only after
                // selecionaVenda returns, enables it again, so a repeated Enter cannot start a
                // second import right away.
                dgPesquisaVenda.setEnabled(false);
                ActionListener taskPerformer = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        dgPesquisaVenda.setEnabled(true);
                    }
                };
                selecionaVenda();
                Timer timer = new Timer(1000, taskPerformer);
                timer.setRepeats(false);
                timer.start();

                break;
            case KeyEvent.VK_ESCAPE:
                this.dispose();
                break;
            default:
                break;
        }
    }//GEN-LAST:event_dgPesquisaVendaKeyPressed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        this.dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    /**
     * Same flow as Enter in the table: the button is disabled and re-enabled by a one-shot timer
     * of 1000 ms started after selecionaVenda returns.
     */
    private void btnContinuarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnContinuarActionPerformed
        btnContinuar.setEnabled(false);
        ActionListener taskPerformer = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnContinuar.setEnabled(true);
            }
        };
        selecionaVenda();
        Timer timer = new Timer(1000, taskPerformer);
        timer.setRepeats(false);
        timer.start();
    }//GEN-LAST:event_btnContinuarActionPerformed

    private void txtPesquisarKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtPesquisarKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }//GEN-LAST:event_txtPesquisarKeyPressed

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }//GEN-LAST:event_formKeyPressed

    /**
     * Dates that fail to parse, including a blank masked field, become empty strings and are
     * passed on as such to the query. A failed load shows a message naming the local server or the
     * internet connection, depending on the source, and leaves the previous rows in place.
     */
    private void pesquisarVendas(String txtPesquisa) {
        Date tmpDataInicial = null;
        Date tmpDataFinal = null;
        String strDataInicial;
        try {
            tmpDataInicial = formataData.parse(txtDataInicial.getText());
            strDataInicial = gravaData.format(tmpDataInicial);
        } catch (Exception ex) {
            strDataInicial = "";
        }

        String strDataFinal;

        try {
            tmpDataFinal = formataData.parse(txtDataFinal.getText());
            strDataFinal = gravaData.format(tmpDataFinal);
        } catch (Exception ex) {
            strDataFinal = "";
        }
        if (isPrevendaLocal) {
            try {
                // setLinhas also resets every checkbox mark, so marks never carry over from one
                // search to the next.
                dtm.setLinhas(PreVendaDAO.listar(txtPesquisa, strDataInicial, strDataFinal, (chkCancelados.isSelected())));
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Infelizmente não foi possível carregar as pré vendas.\n" +
                        "Verifique a configuração do servidor de pré vendas locais e se ele está ativo.", "Atenção", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            try {
                dtm.setLinhas(PreVendaService.listarPreVenda(txtPesquisa, strDataInicial, strDataFinal, (chkCancelados.isSelected())));
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Infelizmente não foi possível carregar as pré vendas.\n" +
                        "Verifique sua conexão com a internet e tente novamente.", "Atenção", JOptionPane.ERROR_MESSAGE);
            }
        }
        // Foca a pesquisa no primeiro registro retornado.
        if (dtm.getLinhas() != null && (!dtm.isEmpty() && !dtm.getLinhas().isEmpty())) {
            dgPesquisaVenda.requestFocus();
            // Selecting row 0 lets the user press Enter at once to import the first result.
            dgPesquisaVenda.setRowSelectionInterval(0, 0);
        }
        tmpDataInicial = null;
        tmpDataFinal = null;
        strDataInicial = null;
        strDataFinal = null;
    }

    /**
     * Sizes the dialog to 98% by 90% of Global.SCREEN_SIZE; on a 1920x1080 screen that gives
     * 1881x972, so the scroll pane becomes 1841x762.
     */
    private void ajustaTela() {
        this.setSize((int) (Global.SCREEN_SIZE.width * 0.98), (int) (Global.SCREEN_SIZE.height * 0.90));
        this.setLocationRelativeTo(this.getParent());
        this.getContentPane().setBackground(Color.WHITE);
        pnPesquisa.setPreferredSize(new Dimension(this.getWidth() - 40, this.getHeight() - 210));
        pnAcoes.setBounds(20, this.getHeight() - 200, this.getWidth() - 40, 80);

        dgPesquisaVenda.getTableHeader().setFont(new Font("Tahoma", Font.BOLD, 12));
        dgPesquisaVenda.getTableHeader().setForeground(new Color(112, 112, 112));
        // Header alignments use SwingConstants values: 0 is CENTER, 2 is LEFT and 4 is RIGHT, so
        // selection, date and time headers are centered, code and total are right-aligned and the
        // text columns are left-aligned.
        dgPesquisaVenda.getColumnModel().getColumn(0).setHeaderRenderer(new PesquisaHeaderRenderer(0));
        dgPesquisaVenda.getColumnModel().getColumn(1).setHeaderRenderer(new PesquisaHeaderRenderer(4));
        dgPesquisaVenda.getColumnModel().getColumn(2).setHeaderRenderer(new PesquisaHeaderRenderer(0));
        dgPesquisaVenda.getColumnModel().getColumn(3).setHeaderRenderer(new PesquisaHeaderRenderer(0));
        dgPesquisaVenda.getColumnModel().getColumn(4).setHeaderRenderer(new PesquisaHeaderRenderer(2));
        dgPesquisaVenda.getColumnModel().getColumn(5).setHeaderRenderer(new PesquisaHeaderRenderer(4));
        dgPesquisaVenda.getColumnModel().getColumn(6).setHeaderRenderer(new PesquisaHeaderRenderer(2));
        dgPesquisaVenda.getColumnModel().getColumn(7).setHeaderRenderer(new PesquisaHeaderRenderer(2));
        dgPesquisaVenda.getColumnModel().getColumn(8).setHeaderRenderer(new PesquisaHeaderRenderer(2));

        // The checkbox column is fixed at 40 pixels by setting equal minimum, maximum and
        // preferred widths.
        dgPesquisaVenda.getColumnModel().getColumn(0).setMinWidth(40);
        dgPesquisaVenda.getColumnModel().getColumn(0).setMaxWidth(40);
        dgPesquisaVenda.getColumnModel().getColumn(0).setPreferredWidth(40);
        dgPesquisaVenda.getColumnModel().getColumn(0).setResizable(false);

        dgPesquisaVenda.getColumnModel().getColumn(1).setPreferredWidth(50);
        dgPesquisaVenda.getColumnModel().getColumn(1).setResizable(false);

        dgPesquisaVenda.getColumnModel().getColumn(2).setPreferredWidth(70);
        dgPesquisaVenda.getColumnModel().getColumn(2).setResizable(false);

        dgPesquisaVenda.getColumnModel().getColumn(3).setPreferredWidth(70);
        dgPesquisaVenda.getColumnModel().getColumn(3).setResizable(false);

        dgPesquisaVenda.getColumnModel().getColumn(4).setPreferredWidth(250);
        dgPesquisaVenda.getColumnModel().getColumn(4).setResizable(false);

        dgPesquisaVenda.getColumnModel().getColumn(5).setPreferredWidth(70);
        dgPesquisaVenda.getColumnModel().getColumn(5).setResizable(false);

        dgPesquisaVenda.getColumnModel().getColumn(6).setPreferredWidth(100);
        dgPesquisaVenda.getColumnModel().getColumn(6).setResizable(false);

        dgPesquisaVenda.getColumnModel().getColumn(7).setPreferredWidth(100);
        dgPesquisaVenda.getColumnModel().getColumn(7).setResizable(false);

        dgPesquisaVenda.getColumnModel().getColumn(8).setPreferredWidth(250);
        dgPesquisaVenda.getColumnModel().getColumn(8).setResizable(false);

        // Default range is the last seven days: 7*24*60*60*1000 is 604,800,000 ms, which still
        // fits in an int without overflow.
        txtDataInicial.setText(formataData.format(new Date(new Date().getTime() - (7 * 24 * 60 * 60 * 1000))));
        txtDataFinal.setText(formataData.format(new Date()));
    }

    /**
     * Checkbox marks take precedence over the highlighted row; the highlighted row is used only
     * when nothing is marked. The marked indices are copied into a new list before the worker
     * starts, so the background import works on that snapshot.
     */
    private void selecionaVenda() {
        List<Integer> linhasSelecionadas = new ArrayList<>(dtm.getLinhasMarcadas());

        if (linhasSelecionadas.isEmpty() && dgPesquisaVenda.getSelectedRow() > -1) {
            linhasSelecionadas.add(dgPesquisaVenda.getSelectedRow());
        }

        // With neither a mark nor a highlighted row, nothing runs and focus returns to the search
        // field.
        if (linhasSelecionadas.isEmpty()) {
            txtPesquisar.requestFocus();
            return;
        }

        SwingWorker<Object, Object> sw = new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() {
                importarPrevendas(linhasSelecionadas);
                return null;
            }

            @Override
            protected void done() {
                // done() runs once importarPrevendas returns, whether it finished, stopped at a
                // check or caught an exception, and closes the loading dialog.
                if (popCarregando != null) popCarregando.dispose();
            }
        };
        // The worker is started before the loading dialog is created and shown, so the import runs
        // while the dialog is on screen.
        sw.execute();
        popCarregando = new PopCarregando(this, true, "Importando pré venda(s)...");
        popCarregando.setVisible(true);
    }

    /**
     * Works in two phases. First it loads every chosen pre-sale and its items, checks the client
     * and the blocking rules, and stops without touching the sale if any of these fails. Only then
     * does it start a sale with VendaDAO.iniciarVenda and record the items, sums and client into
     * Global.venda. On success the dialog is disposed; any exception is logged with the pre-sale
     * ids and reported to the user.
     */
    private void importarPrevendas(List<Integer> linhasSelecionadas) {
        try {
            List<Venda> prevendasSelecionadas = new ArrayList<>();
            List<List<VendaProduto>> itensPorPrevenda = new ArrayList<>();

            for (int linha : linhasSelecionadas) {
                String prevendaId = dtm.getVenda(linha).getVendaUnicoId();
                Venda prevenda;
                List<VendaProduto> itens;

                if (isPrevendaLocal) {
                    prevenda = PreVendaDAO.getByPreVendaId(prevendaId);
                    itens = PreVendaDAO.getProdutoByPreVendaId(prevendaId);
                } else {
                    prevenda = PreVendaService.listarPreVendaPorId(prevendaId);
                    itens = PreVendaService.listarItensPreVenda(prevendaId);
                }

                // A missing header or an empty item list aborts the whole import at this point,
                // before iniciarVenda is called, so nothing is written for the pre-sales loaded
                // before it.
                if (prevenda == null || itens == null || itens.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Não foi possível carregar os itens da pré venda " + prevendaId, "Atenção", JOptionPane.ERROR_MESSAGE);
                    txtPesquisar.requestFocus();
                    return;
                }

                prevendasSelecionadas.add(prevenda);
                itensPorPrevenda.add(itens);
            }

            vendaSelecionada = prevendasSelecionadas.get(0);
            int pessoaId = 0;
            // Pre-sales with no client, or a client id of zero or less, are skipped in this check;
            // the first positive id becomes the reference. For example ids 0, 12, 12 pass with
            // pessoaId 12, while 12, 15 stop with a warning.
            for (Venda prevenda : prevendasSelecionadas) {
                int pessoaPrevendaId = prevenda.getCliente() != null ? prevenda.getCliente().getPessoaId() : 0;
                if (pessoaPrevendaId <= 0) continue;
                if (pessoaId == 0) {
                    pessoaId = pessoaPrevendaId;
                } else if (pessoaPrevendaId != pessoaId) {
                    JOptionPane.showMessageDialog(this, "Só é possível juntar pré vendas do mesmo cliente em uma única venda.", "Atenção", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            PessoaClassificacao pessoaClassificacao = null;
            // A failed blocking lookup only shows a notice; the classification stays null, so
            // neither blocking rule below applies and the import goes on.
            if (pessoaId > 0) try {
                pessoaClassificacao = PessoaService.verificaBloqueioPessoa(pessoaId);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Erro de conexão com o servidor online. Não foi possível verificar as contas do cliente.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            }

            // Value 2 blocks outright; value 1 blocks only when getTotalRegistros is above zero.
            // Both clear the table so the same rows cannot be imported again without a new search.
            if (pessoaClassificacao != null && pessoaClassificacao.getIsBloquearVendas() == 2) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Cliente bloqueado para vendas por estar classificado como " + pessoaClassificacao.getPessoaClassificacao());
                dtm.limpar();
                return;
            }

            if (pessoaClassificacao != null && pessoaClassificacao.getIsBloquearVendas() == 1 && pessoaClassificacao.getTotalRegistros() > 0) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Cliente bloqueado por dívida vencida.");
                dtm.limpar();
                return;
            }

            // Global.venda is filled only after this returns true; until then the checks above
            // have written nothing to the sale.
            if (!VendaDAO.iniciarVenda()) {
                JOptionPane.showMessageDialog(this, "Não foi possível iniciar a venda", "Atenção", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Remembers the source so later code reading Global.isPreVendaLocal knows where the
            // imported pre-sales came from.
            Global.isPreVendaLocal = isPrevendaLocal;
            BigDecimal freteTotal = BigDecimal.ZERO;
            BigDecimal valorTotalPrevendas = BigDecimal.ZERO;
            StringBuilder observacao = new StringBuilder();

            for (int i = 0; i < prevendasSelecionadas.size(); i++) {
                Venda prevenda = prevendasSelecionadas.get(i);
                // Every pre-sale id is added to the sale, which is also what the catch block below
                // joins into its log message.
                Global.venda.getPrevendasId().add(prevenda.getVendaUnicoId());

                for (VendaProduto it : itensPorPrevenda.get(i)) {
                    // Each item with a vendor id replaces the sale's vendor, so after the loops
                    // the sale carries the vendor of the last such item.
                    if (it.getElevaUsuarioVendedorId() > 0) Global.venda.setVendedor(new Pessoa(it.getElevaUsuarioVendedorId(), it.getVendedor()));

                    // The product is looked up with the current global price table id, or 0 when
                    // none is set.
                    Produto produto = ProdutoDAO.pesquisaProduto("", it.getProdutoId(), it.getProdutoGradeId(), Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0);
                    vendeProduto(produto, it);
                    // An item's own price table replaces Global.tabelaPreco and the main screen
                    // label, so the lookups for every later item, in this and the following
                    // pre-sales, use that table.
                    if (it.getProdutoTabelaPrecoId() > 0) {
                        Global.tabelaPreco = ProdutoDAO.tabelasDePrecoById(it.getProdutoTabelaPrecoId(), Global.elevaEmpresa.getEmpresaId());

                        if (Global.tabelaPreco != null) {
                            PrincipalView.getPrincipal().lblTabelaPreco.setText(Global.tabelaPreco.getTabelaPreco() + " - Remover (Ctrl + F3)");
                        }
                    }
                }

                // Freight and totals are summed across pre-sales, skipping nulls, so a pre-sale
                // without a value counts as zero.
                if (prevenda.getFreteTotalVenda() != null) {
                    freteTotal = freteTotal.add(prevenda.getFreteTotalVenda());
                }

                if (prevenda.getValorTotalVenda() != null) {
                    valorTotalPrevendas = valorTotalPrevendas.add(prevenda.getValorTotalVenda());
                }

                // Non-blank observations are joined with " | "; for observations "A", blank and
                // "B" the result is "A | B".
                if (prevenda.getObservacao() != null && !prevenda.getObservacao().trim().isEmpty()) {
                    if (observacao.length() > 0) observacao.append(" | ");
                    observacao.append(prevenda.getObservacao());
                }

                // The first pre-sale that has a carrier sets it; later carriers are ignored.
                if (Global.venda.getTransportador() == null && prevenda.getTransportador() != null) {
                    Global.venda.setTransportador(prevenda.getTransportador());
                }
            }

            // Client details are loaded only when a positive id was found; loyalty points and
            // cashback balance come from PessoaService and fall back to zero when null.
            if (pessoaId > 0) {
                Pessoa pessoaSelecionada = PessoaDAO.pesquisaClienteById(Integer.toString(pessoaId));
                if (pessoaSelecionada != null) {
                    if (pessoaClassificacao != null) pessoaSelecionada.setPessoaClassificacao(pessoaClassificacao);

                    BigDecimal pontosFidelidade = PessoaService.pontosFidelidade(pessoaId);
                    if (pontosFidelidade == null) pontosFidelidade = BigDecimal.ZERO;
                    pessoaSelecionada.setTotalPontos(pontosFidelidade);

                    BigDecimal bonusCashBack = PessoaService.saldoPessoaCredito(pessoaId);
                    if (bonusCashBack == null) bonusCashBack = BigDecimal.ZERO;
                    pessoaSelecionada.setBonusCashback(bonusCashBack);

                    Global.venda.setCliente(pessoaSelecionada);
                } else {
                    System.out.println("Pessoa null");
                }
            }

            // With no observation collected, the first pre-sale's observation is used as it is.
            Global.venda.setObservacao(observacao.length() > 0 ? observacao.toString() : vendaSelecionada.getObservacao());
            // Items are reloaded from the sale's stored records, so Global.venda holds what
            // vendeProduto recorded, including each serial unit, rather than the pre-sale item
            // objects.
            Global.venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(Global.venda.getVendaUnicoId()));
            Global.venda.setFreteTotalVenda(freteTotal);

            // Only a non-zero freight changes the total, which becomes the summed pre-sale totals
            // minus the freight: totals 100 and 50 with freight 10 and 5 give 150 - 15 = 135. With
            // zero freight the sale total is left as it is.
            if (Global.venda.getFreteTotalVenda().compareTo(BigDecimal.ZERO) != 0) {
                Global.preVendaComFreteImportada = true;
                Global.venda.setValorTotalVenda(valorTotalPrevendas.add(freteTotal.negate()));
            }

            this.dispose();
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao importar a(s) prevenda(s) - " + String.join(", ", Global.venda.getPrevendasId()), ex);
            JOptionPane.showMessageDialog(this, "Não foi possível importar a pré venda", "Atenção", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Fills the item from the product, records it with VendaProdutoDAO and, for kits and serials,
     * records the extra data. The boolean tells whether this call recorded the item;
     * importarPrevendas ignores it.
     */
    private boolean vendeProduto(Produto produto, VendaProduto item) {
        // The name as it came from the pre-sale is kept before the grade suffix is appended, so
        // serial units can start again from it.
        String nomeProduto = item.getProduto();
        if (produto.isGrade() && produto.getProdutoGrade() != null) {
            item.setProdutoGradeId(produto.getProdutoGrade().getProdutoGradeId());
            // Appends the grade's column and row, for example "Shirt" becomes "Shirt (M - Blue)".
            item.setProduto(item.getProduto() + " (" + produto.getProdutoGrade().getColuna() + " - " + produto.getProdutoGrade().getLinha() + ")");
        }

        // Fiscal fields are copied from the product only for online pre-sales; local pre-sale
        // items keep the values they were loaded with.
        if (!isPrevendaLocal) {
            item.setCest(produto.getCest());
            item.setCfop(produto.getCfopNfce());
            item.setNcm(produto.getNcm());
            item.setCstCsosn(produto.getCstCsosnNfce());
            item.setCstOrigem(produto.getCstOrigem());
            item.setDescontoMaximo(produto.getDescontoMaximo());
            item.setIsControleEstoque(produto.getIsControleEstoque());

            item.setCstCofins(produto.getCstCofins());
            item.setCstPis(produto.getCstPis());
            // PIS and COFINS both use the item total as their base; the tax is base times rate
            // over 100, rounded half-up to two places, so a 200.00 total at 7.6% gives 15.20.
            item.setvBCCofins(item.getValorTotal());
            item.setvBCPis(item.getValorTotal());
            item.setpCofins(produto.getpCofins());
            item.setpPis(produto.getpPis());
            item.setvCofins(item.getvBCCofins().multiply(item.getpCofins()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
            item.setvPis(item.getvBCPis().multiply(item.getpPis()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
            item.setAliquotaIcms(produto.getAliquotaIcmsNfce());

            // For CST/CSOSN "60" the ICMS rate is zeroed and the effective rate comes from the
            // NFC-e ICMS rate when it is above zero, otherwise from the ICMS ST rate.
            if (produto.getCstCsosnNfce().equals("60")) {
                item.setAliquotaIcms(BigDecimal.ZERO);
                if (produto.getAliquotaIcmsNfce() != null && produto.getAliquotaIcmsNfce().compareTo(BigDecimal.ZERO) > 0) {
                    item.setPIcmsEfet(produto.getAliquotaIcmsNfce());
                } else {
                    item.setPIcmsEfet(produto.getAliquotaIcmsSt());
                }
            }
            item.setProdutoGrupoTributarioId(produto.getProdutoGrupoTributarioId());
            item.setpRedBC(produto.getRedBcIcmsNfce());
        }

        // Only local pre-sale items flagged as serial with no serial yet open the serial picker,
        // asking for as many serials as the integer part of the quantity.
        if (isPrevendaLocal && item.getIsSerial() == 1 && item.getSerial() == null) {
            int produtoGradeId = produto.isGrade() ? item.getProdutoGradeId() : 0;
            int serialPopOpcao = Principal.pesquisarSerial("", produto, produtoGradeId, true, item.getQuantidade().intValue());

            // A result of 0 from the picker records nothing for this item.
            if (serialPopOpcao == 0) return false;

            if (Global.listaSerialSelecionados.size() < 1) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Ocorreu um erro inesperado na seleção de seriais", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // Each selected serial is marked in use and recorded as a separate unit of quantity 1
            // priced at the unit price. itemUnidade refers to the same object as item, so each
            // pass overwrites the fields after the recursive call has recorded them. The recursive
            // call now finds a serial set, skips this branch and records the unit.
            for (int serialN = 0; Global.listaSerialSelecionados.size() > serialN; serialN++) {
                Global.serialEmUso.add(Global.listaSerialSelecionados.get(serialN));
                VendaProduto itemUnidade = item;
                // cada unidade parte do nome como veio da pré-venda, sem a grade que a anterior lhe juntou
                itemUnidade.setProduto(nomeProduto);
                itemUnidade.setQuantidade(BigDecimal.ONE);
                itemUnidade.setProdutoSerial(Global.listaSerialSelecionados.get(serialN));
                itemUnidade.setSerial(Global.listaSerialSelecionados.get(serialN).getSerial());
                itemUnidade.setIsSerial(1);

                itemUnidade.setValorTotal(itemUnidade.getPrecoVenda());

                vendeProduto(produto, itemUnidade);
            }
            // The selection is cleared so the next serial item starts with an empty list; the
            // method returns false even though each unit was recorded by the recursive calls.
            Global.listaSerialSelecionados.clear();
            return false;
        }

        // The item's vendor is replaced by the sale's vendor, and a small HTML note with the
        // vendor name is appended to the description. The "<br>" goes in only when the total
        // discount is zero or less.
        if (item.getElevaUsuarioVendedorId() > 0) {
            item.setElevaUsuarioVendedorId(Global.venda.getVendedor().getPessoaId());
            item.setVendedor(Global.venda.getVendedor().getNomeRazaoSocial());
            item.setProdutoDesc(item.getProdutoDesc() +
                    (item.getValorDescontoTotal().compareTo(BigDecimal.ZERO) < 1 ? "<br>" : "") +
                    "<span style=\"font-family:Arial;font-size:8px;\"><em>(Vend.: " + item.getVendedor() + ")</em></span>");
        }
        // Wrapping in html tags lets the table render the vendor note's markup.
        item.setProdutoDesc("<html>" + item.getProdutoDesc() + "</html>");
        // Set again outside the online branch, so local items also get the product's ICMS rate,
        // zero for CST/CSOSN "60", and the reduction of the base.
        item.setAliquotaIcms("60".equals(produto.getCstCsosnNfce()) ? BigDecimal.ZERO : produto.getAliquotaIcmsNfce());
        item.setpRedBC(produto.getRedBcIcmsNfce());

        // The returned number links kit components to this item; kit parts are recorded only when
        // it is positive.
        int numItem = VendaProdutoDAO.gravarVendaProduto(item);

        // Type 3 products that are not split into their parts have their components recorded under
        // the item, with the item quantity.
        if (produto.getTipoProduto() == 3 && produto.getIsKitDesmembrado() == 0 && numItem > 0) {
            List<ProdutoKit> listaDeProdutosDoKit = ProdutoDAO.carregaKitProduto(produto.getProdutoId(), Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0);
            VendaProdutoDAO.gravarVendaProdutoKit(listaDeProdutosDoKit, numItem, item.getQuantidade());
        }

        // Marking the serial as sold is a separate step; a failure there is only logged, and the
        // item stays recorded.
        if (item.getProdutoSerial() != null) {
            try {
                VendaDAO.lancaSerialVendido(item.getProdutoSerial().getProdutoSerialId());
            } catch (Exception ex) {
                VeloLog.logErro("Erro ao gravar o uso de seriais.", ex);
            }
        }

        return true;
    }

    /**
     * Returns the first pre-sale loaded by the last import, or null if no import got that far
     * since abrePesquisa.
     */
    public Venda getVendaSelecionada() {
        return vendaSelecionada;
    }

    public void setVendaSelecionada(Venda vendaSelecionada) {
        this.vendaSelecionada = vendaSelecionada;
    }

    /**
     * Rows and checkbox marks are two lists kept at the same length and index order; every method
     * that adds, removes or replaces rows changes both.
     */
    private class dgPesquisaVendaTableModel extends AbstractTableModel {

        private List<Venda> linhas;
        private List<Boolean> marcadas;
        private boolean multiSelecao;
        private String[] colunas = new String[]{"Sel.", "Cód", "Data", "Hora", "Cliente", "Total R$", "Vendedor", "Situação", "Observação"};

        public dgPesquisaVendaTableModel() {
            this.linhas = new ArrayList<>();
            this.marcadas = new ArrayList<>();
        }

        /**
         * The incoming list is copied and every mark starts unchecked.
         */
        public dgPesquisaVendaTableModel(List<Venda> lista) {
            this.linhas = new ArrayList<>(lista);
            this.marcadas = novaListaDeMarcadas(linhas.size());
        }

        public void setMultiSelecao(boolean multiSelecao) {
            this.multiSelecao = multiSelecao;
        }

        /**
         * Builds a list of the given size filled with FALSE; a size of 0 gives an empty list.
         */
        private List<Boolean> novaListaDeMarcadas(int tamanho) {
            List<Boolean> lista = new ArrayList<>();
            for (int i = 0; i < tamanho; i++) lista.add(Boolean.FALSE);
            return lista;
        }

        /**
         * Returns the indices of checked rows in ascending order, for example [0, 2] when the
         * first and third boxes are checked.
         */
        public List<Integer> getLinhasMarcadas() {
            List<Integer> selecionadas = new ArrayList<>();

            for (int i = 0; i < marcadas.size(); i++) {
                if (Boolean.TRUE.equals(marcadas.get(i))) selecionadas.add(i);
            }

            return selecionadas;
        }

        @Override
        public int getColumnCount() {
            return colunas.length;
        }

        @Override
        public int getRowCount() {
            return linhas == null ? 0 : linhas.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            return colunas[columnIndex];
        }

        /**
         * Boolean for column 0 makes JTable show and edit it as a checkbox; BigDecimal and Integer
         * pick the matching custom renderer.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return Boolean.class;
                case 1:
                    return Integer.class;
                case 2:
                    return String.class;
                case 3:
                    return String.class;
                case 4:
                    return String.class;
                case 5:
                    return BigDecimal.class;
                case 6:
                    return String.class;
                case 7:
                    return String.class;
                case 8:
                    return String.class;
                default:
                    return String.class;
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Venda venda = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // The bounds check returns unchecked for a row that has no mark entry.
                    return rowIndex < marcadas.size() ? marcadas.get(rowIndex) : Boolean.FALSE;
                case 1:
                    return venda.getVendaId();
                case 2:
                    return venda.getDataInicio();
                case 3:
                    return venda.getHoraInicio();
                case 4:
                    return venda.getCliente().getNomeRazaoSocial();
                case 5:
                    return venda.getValorTotalVenda();
                case 6:
                    return venda.getVendedor();
                case 7:
                    return venda.getSituacao();
                case 8:
                    return venda.getObservacao();
            }
            return "";
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Only column 0 within the marks list is stored; any other value is ignored, but the
            // update event is fired either way.
            if (columnIndex == 0 && rowIndex < marcadas.size()) {
                marcadas.set(rowIndex, Boolean.TRUE.equals(aValue));
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the checkbox column can be edited, and only after setMultiSelecao(true).
            return columnIndex == 0 && multiSelecao;
        }

        public Venda getVenda(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        public void addVenda(Venda venda) {
            // New rows go to the top, with a matching unchecked mark at index 0.
            linhas.add(0, venda);
            marcadas.add(0, Boolean.FALSE);
            int ultimoIndice = getRowCount() - 1;
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        public void removeVenda(int indiceLinha) {
            linhas.remove(indiceLinha);
            marcadas.remove(indiceLinha);
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        public void addListaDeVendas(List<Venda> vendas) {
            int tamanhoAntigo = getRowCount();
            linhas.addAll(vendas);
            marcadas.addAll(novaListaDeMarcadas(vendas.size()));
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        public void limpar() {
            if (linhas != null) linhas.clear();
            marcadas.clear();
            fireTableDataChanged();
        }

        public boolean isEmpty() {
            return linhas.isEmpty();
        }

        public List<Venda> getLinhas() {
            return linhas;
        }

        /**
         * Keeps the given list itself rather than a copy, accepts null, and resets every mark to
         * unchecked.
         */
        public void setLinhas(List<Venda> linhas) {
            this.linhas = linhas;
            this.marcadas = novaListaDeMarcadas(linhas == null ? 0 : linhas.size());
            fireTableDataChanged();
        }
    }

    /**
     * Null values are shown as empty text; BigDecimal is formatted with Global.formataValor and
     * right-aligned, Integer is right-aligned, the date and time columns are centered and
     * everything else is left-aligned.
     */
    private class PesquisaVendaCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (value == null) value = "";

            // Compares exact classes, so subclasses of BigDecimal or Integer fall through to the
            // later branches.
            if (value.getClass() == BigDecimal.class) {
                super.setText(Global.formataValor.format(value));
                super.setHorizontalAlignment(SwingConstants.RIGHT);
                super.setHorizontalTextPosition(SwingConstants.RIGHT);
            } else if (value.getClass() == Integer.class) {
                super.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (column == 2 || column == 3) {
                super.setHorizontalAlignment(SwingConstants.CENTER);
            } else {
                super.setHorizontalAlignment(SwingConstants.LEFT);
                super.setHorizontalTextPosition(SwingConstants.LEFT);
            }

            // Opaque with an explicit background so unselected rows are white and selected rows
            // use the table's selection color.
            this.setOpaque(true);
            if (isSelected) {
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setBackground(Color.WHITE);
            }
            return this;
        }
    }

    /**
     * Reuses the header's default renderer for look and text, changing only the horizontal
     * alignment passed to the constructor.
     */
    private class PesquisaHeaderRenderer implements TableCellRenderer {

        private int alignment = SwingConstants.LEFT;

        public PesquisaHeaderRenderer(int alignment) {
            this.alignment = alignment;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
            JLabel l = (JLabel) r.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            l.setHorizontalAlignment(alignment);
            return l;
        }

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnContinuar;
    private javax.swing.JButton btnSair;
    private javax.swing.JCheckBox chkCancelados;
    private javax.swing.JTable dgPesquisaVenda;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel pnAcoes;
    private javax.swing.JScrollPane pnPesquisa;
    private javax.swing.JFormattedTextField txtDataFinal;
    private javax.swing.JFormattedTextField txtDataInicial;
    private javax.swing.JTextField txtPesquisar;
    // End of variables declaration//GEN-END:variables
}
