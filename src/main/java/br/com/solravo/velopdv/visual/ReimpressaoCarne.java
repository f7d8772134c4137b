package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.ContaService;
import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.estilo.FormataTxtPesquisa;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Conta;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.print.Imprimir;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ReimpressaoCarne extends javax.swing.JDialog {

    /**
     * Same model object that initComponents installs on tbContas. It stays null until
     * abreReimpressao runs, so every method that touches rows depends on that call having happened
     * first.
     */
    private ContasReceberTableModel dtm;

    /**
     * Customer id sent to ContaService.listaContasCliente. It is set from the code field or the
     * search result, and reset to an empty string when a lookup fails or a search returns nothing.
     */
    public String strPessoaUnicoId = "0"; //Id do cliente selecionado para filtrar

    /**
     * Only builds the widgets. The caller must still call abreReimpressao before showing the
     * dialog, so that dtm and the column layout are ready.
     */
    public ReimpressaoCarne(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public void abreReimpressao() {
        // The cast holds because initComponents set a ContasReceberTableModel on tbContas.
        // Clearing it here means reopening starts from an empty table.
        dtm = (ReimpressaoCarne.ContasReceberTableModel) tbContas.getModel();
        dtm.limpar();

        ajustaTela();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        btnSairCliente = new javax.swing.JButton();
        btnConfirmarCliente = new javax.swing.JButton();
        pnParcelas = new javax.swing.JScrollPane();
        tbContas = new javax.swing.JTable();
        jLabel2 = new javax.swing.JLabel();
        txtCodCliente = new javax.swing.JTextField();
        txtClienteRecebimento = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        btnPesquisarClienteTroca = new javax.swing.JLabel();
        chkCarne = new javax.swing.JCheckBox();
        chkConfissao = new javax.swing.JCheckBox();
        chkTodos = new javax.swing.JToggleButton();

        // Closing the window disposes the dialog, the same as Esc and the exit button do.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inserir Cliente");
        setIconImage(Global.imageicon.getImage());
        setMinimumSize(new java.awt.Dimension(770, 450));
        setPreferredSize(new java.awt.Dimension(770, 450));
        setResizable(false);
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        // Null layout: every component below is placed by its setBounds call, so moving anything
        // means editing those pixel values.
        getContentPane().setLayout(null);

        btnSairCliente.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSairCliente.setText("Esc-Sair");
        btnSairCliente.setPreferredSize(new java.awt.Dimension(105, 35));
        btnSairCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairClienteActionPerformed(evt);
            }
        });
        btnSairCliente.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnSairClienteKeyPressed(evt);
            }
        });
        getContentPane().add(btnSairCliente);
        btnSairCliente.setBounds(400, 350, 158, 35);

        btnConfirmarCliente.setBackground(Global.cor1);
        btnConfirmarCliente.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnConfirmarCliente.setForeground(new java.awt.Color(255, 255, 255));
        btnConfirmarCliente.setText("F5-Reimprimir");
        btnConfirmarCliente.setPreferredSize(new java.awt.Dimension(150, 35));
        btnConfirmarCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarClienteActionPerformed(evt);
            }
        });
        btnConfirmarCliente.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnConfirmarClienteKeyPressed(evt);
            }
        });
        getContentPane().add(btnConfirmarCliente);
        btnConfirmarCliente.setBounds(570, 350, 161, 35);

        pnParcelas.setBorder(javax.swing.BorderFactory.createEmptyBorder());

        tbContas.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        tbContas.setModel(new ContasReceberTableModel());
        // One renderer instance is registered per value class. Boolean gets none here, so column
        // 0, typed Boolean by the model, keeps JTable's default checkbox renderer and editor.
        tbContas.setDefaultRenderer(Integer.class, new ReimpressaoCarne.ContasReceberCustomRenderer());
        tbContas.setDefaultRenderer(BigDecimal.class, new ReimpressaoCarne.ContasReceberCustomRenderer());
        tbContas.setDefaultRenderer(String.class, new ReimpressaoCarne.ContasReceberCustomRenderer());
        tbContas.setDefaultRenderer(Date.class, new ReimpressaoCarne.ContasReceberCustomRenderer());
        tbContas.setDefaultRenderer(java.sql.Date.class, new ReimpressaoCarne.ContasReceberCustomRenderer());
        // Single selection only affects the highlighted row. Which accounts get reprinted is
        // decided by the checkbox column, not by row selection.
        tbContas.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tbContas.getTableHeader().setResizingAllowed(false);
        tbContas.getTableHeader().setReorderingAllowed(false);
        tbContas.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tbContasKeyPressed(evt);
            }
        });
        pnParcelas.setViewportView(tbContas);
        tbContas.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        getContentPane().add(pnParcelas);
        pnParcelas.setBounds(10, 69, 730, 230);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Cód");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(10, 10, 90, 15);

        txtCodCliente.setDocument(new FormataTxtPesquisa());
        txtCodCliente.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtCodCliente.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtCodCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCodClienteActionPerformed(evt);
            }
        });
        txtCodCliente.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCodClienteKeyPressed(evt);
            }
        });
        getContentPane().add(txtCodCliente);
        txtCodCliente.setBounds(10, 30, 97, 30);

        // Read-only: the customer name is only ever filled from a lookup by code or from the
        // search dialog.
        txtClienteRecebimento.setEditable(false);
        txtClienteRecebimento.setDocument(new FormataTxtPesquisa());
        txtClienteRecebimento.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtClienteRecebimento.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        txtClienteRecebimento.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtClienteRecebimentoKeyPressed(evt);
            }
        });
        getContentPane().add(txtClienteRecebimento);
        txtClienteRecebimento.setBounds(110, 30, 580, 30);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Cliente");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(110, 10, 90, 15);

        btnPesquisarClienteTroca.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnPesquisarClienteTroca.setForeground(new java.awt.Color(112, 112, 112));
        btnPesquisarClienteTroca.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icon-busca_24.png"))); // NOI18N
        btnPesquisarClienteTroca.setText("F2");
        btnPesquisarClienteTroca.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        btnPesquisarClienteTroca.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnPesquisarClienteTrocaMouseClicked(evt);
            }
        });
        getContentPane().add(btnPesquisarClienteTroca);
        btnPesquisarClienteTroca.setBounds(700, 20, 50, 50);

        chkCarne.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        chkCarne.setForeground(new java.awt.Color(112, 112, 112));
        // Both document types start checked, so a plain F5 reprints the confession and the booklet
        // for each selected account.
        chkCarne.setSelected(true);
        chkCarne.setText("Carnê");
        getContentPane().add(chkCarne);
        chkCarne.setBounds(410, 310, 100, 21);

        chkConfissao.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        chkConfissao.setForeground(new java.awt.Color(112, 112, 112));
        chkConfissao.setSelected(true);
        chkConfissao.setText("Confissão de dívida");
        getContentPane().add(chkConfissao);
        chkConfissao.setBounds(560, 310, 180, 21);

        // A toggle button, so its selected state is the value handed to selecionarTodos on every
        // click.
        chkTodos.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkTodos.setForeground(new java.awt.Color(112, 112, 112));
        chkTodos.setText("Selecionar todos");
        chkTodos.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        chkTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkTodosActionPerformed(evt);
            }
        });
        getContentPane().add(chkTodos);
        chkTodos.setBounds(10, 310, 140, 30);

        getAccessibleContext().setAccessibleName("Reimpressão de carnê");

        pack();
    }

    private void btnSairClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairClienteActionPerformed

        dispose();
    }//GEN-LAST:event_btnSairClienteActionPerformed

    private void btnConfirmarClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfirmarClienteActionPerformed

        reimprimirCarne();
    }//GEN-LAST:event_btnConfirmarClienteActionPerformed

    /**
     * Left empty: key presses while a button has focus are not mapped. Esc, F2 and F5 work only
     * from the code field, the name field and the table.
     */
    private void btnConfirmarClienteKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnConfirmarClienteKeyPressed


    }//GEN-LAST:event_btnConfirmarClienteKeyPressed

    private void btnSairClienteKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnSairClienteKeyPressed


    }//GEN-LAST:event_btnSairClienteKeyPressed

    /**
     * Reuses the code field's key handling, so Esc, F2 and F5 also work while the table has focus.
     */
    private void tbContasKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tbContasKeyPressed

        this.txtCodClienteKeyPressed(evt);
    }//GEN-LAST:event_tbContasKeyPressed

    /**
     * Empty, so key presses on the dialog itself trigger nothing.
     */
    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed


    }//GEN-LAST:event_formKeyPressed

    /**
     * Runs on Enter in the code field. It clears the name first, so a failed or empty lookup never
     * leaves an older customer's name showing.
     */
    private void txtCodClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCodClienteActionPerformed

        txtClienteRecebimento.setText("");
        // Non-empty text is taken as the customer id as typed. Empty text opens the search dialog
        // instead.
        if (!txtCodCliente.getText().isEmpty()) {
            //SE TIVER ALGUMA COISA PESQUISA SEM SELECIONAR DA TABELA

            strPessoaUnicoId = txtCodCliente.getText();

            try {

                Pessoa pessoaSelecionada = PessoaDAO.pesquisaClienteById(strPessoaUnicoId);

                // Found: show the name and load that customer's accounts. Not found: empty the
                // table and reset the id, so F5 has no rows to print.
                if (pessoaSelecionada != null) {
                    this.txtClienteRecebimento.setText(pessoaSelecionada.getNomeRazaoSocial());
                    listarCarnes();
                } else {
                    limparCampos();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            this.abrirPesquisaPessoa();
        }

    }//GEN-LAST:event_txtCodClienteActionPerformed

    private void txtCodClienteKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodClienteKeyPressed

        // Key map shared with the table: Esc closes, F2 opens the customer search, F5 reprints the
        // checked rows.
        switch (evt.getKeyCode()) {

            case KeyEvent.VK_ESCAPE:
                dispose();
                break;
            case KeyEvent.VK_F2:

                abrirPesquisaPessoa();

                break;
            case KeyEvent.VK_F5:
                this.reimprimirCarne();
                break;
            default:
                break;
        }
    }//GEN-LAST:event_txtCodClienteKeyPressed

    private void btnPesquisarClienteTrocaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnPesquisarClienteTrocaMouseClicked

        abrirPesquisaPessoa();

    }//GEN-LAST:event_btnPesquisarClienteTrocaMouseClicked

    private void txtClienteRecebimentoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtClienteRecebimentoKeyPressed


        // Same key map as the code field, kept separately for the read-only name field.
        switch (evt.getKeyCode()) {

            case KeyEvent.VK_ESCAPE:
                dispose();
                break;
            case KeyEvent.VK_F2:

                abrirPesquisaPessoa();

                break;
            case KeyEvent.VK_F5:
                this.reimprimirCarne();
                break;
            default:
                break;
        }
    }//GEN-LAST:event_txtClienteRecebimentoKeyPressed

    private void chkTodosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkTodosActionPerformed

        this.selecionarTodos(this.chkTodos.isSelected());
    }//GEN-LAST:event_chkTodosActionPerformed
    /**
     * Sets every loaded row to the given state, ignoring how each row was checked before. It
     * writes straight into the model's list, then fires a full data change so the checkbox column
     * repaints.
     */
    public void selecionarTodos(boolean selecionar) {
        for (Conta c : dtm.linhas) {
            c.setSelecionado(selecionar);
        }
        dtm.refresh();
    }

    /**
     * Header fonts, colors, alignments and widths are set here, not in initComponents. Running it
     * once per opening applies them to the table model already in place.
     */
    private void ajustaTela() {
        setLocationRelativeTo(getParent());
        setTitle("Reimpressão de carnês");
        tbContas.getTableHeader().setFont(new java.awt.Font("Tahoma", 1, 12));
        tbContas.getTableHeader().setForeground(new Color(112, 112, 112));
        this.getContentPane().setBackground(Color.WHITE);

        //SETA OS CABECALHOS DA TABELA DE CONTAS
        tbContas.getColumnModel().getColumn(0).setHeaderRenderer(new ReimpressaoCarne.HeaderRenderer(SwingConstants.LEFT));
        // Header alignments match the cell renderer: name left, date centered, value right. Column
        // 4's header is centered while its Integer cells render right-aligned.
        tbContas.getColumnModel().getColumn(1).setHeaderRenderer(new ReimpressaoCarne.HeaderRenderer(SwingConstants.LEFT));
        tbContas.getColumnModel().getColumn(2).setHeaderRenderer(new ReimpressaoCarne.HeaderRenderer(SwingConstants.CENTER));
        tbContas.getColumnModel().getColumn(3).setHeaderRenderer(new ReimpressaoCarne.HeaderRenderer(SwingConstants.RIGHT));
        tbContas.getColumnModel().getColumn(4).setHeaderRenderer(new ReimpressaoCarne.HeaderRenderer(SwingConstants.CENTER));

        tbContas.getTableHeader().setFont(new java.awt.Font("Tahoma", 1, 12));
        tbContas.getTableHeader().setReorderingAllowed(false);

        // These are preferred widths. Under JTable's default auto-resize mode (left unchanged
        // here), the columns are stretched to fill the 730-pixel viewport, so the values 1, 350,
        // 100, 80 and 60 act mostly as proportions, with the checkbox column kept narrowest.
        tbContas.getColumnModel().getColumn(0).setPreferredWidth(1);
        tbContas.getColumnModel().getColumn(0).setResizable(false);
        tbContas.getColumnModel().getColumn(1).setPreferredWidth(350);
        tbContas.getColumnModel().getColumn(1).setResizable(false);
        tbContas.getColumnModel().getColumn(2).setPreferredWidth(100);
        tbContas.getColumnModel().getColumn(2).setResizable(false);
        tbContas.getColumnModel().getColumn(3).setPreferredWidth(80);
        tbContas.getColumnModel().getColumn(3).setResizable(false);
        tbContas.getColumnModel().getColumn(4).setPreferredWidth(60);
        tbContas.getColumnModel().getColumn(4).setResizable(false);

    }

    /**
     * Opens the customer search with an empty filter and reads its result right after setVisible
     * returns.
     */
    private void abrirPesquisaPessoa() {

        PesquisaCliente pesquisaCliente = new PesquisaCliente(PrincipalView.getPrincipal(), true);
        pesquisaCliente.abrePesquisa("");
        pesquisaCliente.setVisible(true);

        // A selection sets the id and both fields from the same Pessoa, then reloads the table, so
        // the code field always shows the id actually used for the listing.
        if (pesquisaCliente.getPessoaSelecionada() != null) {
            //Se obteve um cliente selecionado na pesquisa, atualiza campos

            strPessoaUnicoId = Integer.toString(pesquisaCliente.getPessoaSelecionada().getPessoaId());

            txtClienteRecebimento.setText(pesquisaCliente.getPessoaSelecionada().getNomeRazaoSocial());
            txtCodCliente.setText(Integer.toString(pesquisaCliente.getPessoaSelecionada().getPessoaId()));

            listarCarnes();

        } else {

            // No selection clears the id and both fields but leaves any rows already in the table.
            // A later F5 can still print them.
            strPessoaUnicoId = "";

            txtClienteRecebimento.setText("");
            txtCodCliente.setText("");

        }
    }

    /**
     * The list returned by the service becomes the model's list without a copy. Selection flags
     * set in the table therefore go onto those same Conta objects.
     */
    private void listarCarnes() {

        List<Conta> lstCp = ContaService.listaContasCliente(strPessoaUnicoId);

        dtm.setLinhas(lstCp);

    }

    /**
     * Walks every row in the model and prints only those whose Conta is flagged as selected.
     * Nothing prints when no row is checked or when both document checkboxes are clear.
     */
    private void reimprimirCarne() {

        for (Conta c : dtm.getLinhas()) {
            // The try sits inside the loop. If one account fails, its remaining documents are
            // skipped, but the loop goes on to the next selected account.
            if (c.isSelecionado()) {
                //se a conta foi selecionada
                try {

                    //Reimprimir Confissão
                    if (this.chkConfissao.isSelected()) {

                        // The confession map joins account data with company data from Global.
                        // param0 carries the account's unique id, as it does for the booklet
                        // below.
                        HashMap parametros = new HashMap();
                        parametros.put("valorTotal", c.getValor());
                        parametros.put("nomeSacado", c.getNomeRazaoSocial());
                        parametros.put("razaosocial", Global.elevaEmpresa.getRazaoSocial());
                        parametros.put("numeroDocumento", c.getRegistroUnicoId()); //Numero documento id (registro_unico_id)
                        parametros.put("elevaEmpresaId", Global.elevaEmpresa.getEmpresaId());
                        parametros.put("param0", c.getContaUnicoId());
                        parametros.put("imprimirItensConfissao", Global.imprimirItensConfissao);
                        // A logo stream and its position are added only when a logo path is
                        // configured. With no path, neither key is present in the map.
                        if (!Global.logoImpressaoCupom.equalsIgnoreCase("")) {
                            parametros.put("Logo", new FileInputStream(new File(Global.logoImpressaoCupom)));
                            parametros.put("isLogo", Integer.toString(Global.posicaoLogoImpressaoCupom));
                        }

                        // The flag is always sent, but the balance itself is looked up and added
                        // only when the flag equals 1. For example, 0 sends
                        // isMostrarSaldoDevedor=0 with no saldoDevedor key.
                        parametros.put("isMostrarSaldoDevedor", Global.isMostrarSaldoDevedor);
                        if (Global.isMostrarSaldoDevedor == 1) {
                            parametros.put("saldoDevedor", PessoaService.verificaSaldoDevedor(c.getPessoaId()));
                        }

                        // When both boxes are checked, the confession prints before the booklet
                        // for each account.
                        Imprimir.imprimirRemotoCarneConf("Carne_PDV_Confissao", parametros);
                    }

                    //Reimprimir Carnê
                    if (this.chkCarne.isSelected()) {

                        // The booklet map is separate and smaller: the account id,
                        // isConfissaoDivida fixed at 0, and the same optional logo pair.
                        HashMap parametros = new HashMap();
                        parametros.put("param0", c.getContaUnicoId()); //Conta unico id
                        parametros.put("isConfissaoDivida", 0);
                        if (!Global.logoImpressaoCupom.equalsIgnoreCase("")) {
                            parametros.put("Logo", new FileInputStream(new File(Global.logoImpressaoCupom)));
                            parametros.put("isLogo", Integer.toString(Global.posicaoLogoImpressaoCupom));
                            
                        }
                        
                        Imprimir.imprimirRemotoCarneConf("Carne_PDV", parametros);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Empties the table and the id but leaves both text fields as they are. The caller has already
     * cleared the name.
     */
    private void limparCampos() {
        dtm.limpar();
        strPessoaUnicoId = "";
    }

// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton btnConfirmarCliente;
    private javax.swing.JLabel btnPesquisarClienteTroca;
    private javax.swing.JButton btnSairCliente;
    private javax.swing.JCheckBox chkCarne;
    private javax.swing.JCheckBox chkConfissao;
    private javax.swing.JToggleButton chkTodos;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane pnParcelas;
    /**
     * Public, so other classes can reach the table. Its model is expected to stay the
     * ContasReceberTableModel that dtm points to.
     */
    public javax.swing.JTable tbContas;
    private javax.swing.JTextField txtClienteRecebimento;
    private javax.swing.JTextField txtCodCliente;
    // End of variables declaration//GEN-END:variables

    public class ContasReceberTableModel extends AbstractTableModel {

        /**
         * Backing rows of the table model, one Conta per row and in display order. Row index n is
         * always linhas.get(n).
         */
        private List<Conta> linhas;
        /**
         * Five columns. Index 0 has a blank header because it holds the selection checkbox.
         */
        private String[] colunas = new String[]{"", "Cliente", "Data", "Valor R$", "Num. Parcelas"};

        public ContasReceberTableModel() {
            linhas = new ArrayList<Conta>();
        }

        /**
         * This constructor copies the given list. setLinhas, by contrast, keeps the caller's list
         * itself.
         */
        public ContasReceberTableModel(List<Conta> lista) {
            linhas = new ArrayList<Conta>(lista);
        }

        public int getColumnCount() {
            return colunas.length;
        }

        public int getRowCount() {
            return linhas.size();
        }

        public String getColumnName(int columnIndex) {
            return colunas[columnIndex];
        }

        /**
         * The class returned here picks the renderer: Boolean for the checkbox, and String for the
         * date column, since that column shows an already formatted value.
         */
        public Class<?> getColumnClass(int columnIndex) {

            switch (columnIndex) {

                case 0:
                    return Boolean.class;
                case 1:
                    return String.class;
                case 2:
                    return String.class;
                case 3:
                    return BigDecimal.class;
                case 4:
                    return Integer.class;

                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }

        }

        /**
         * Maps each column to a Conta getter. An index outside 0 to 4 throws, matching
         * getColumnClass.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {

            Conta conta = linhas.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return conta.isSelecionado();
                case 1:
                    return conta.getNomeRazaoSocial();
                case 2:
                    return conta.getDataEmissaoFormatada();
                case 3:
                    return conta.getValor();
                case 4:
                    return conta.getNumParcelas();
                default:

                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }

        }

        /**
         * Column 0 flips the stored flag and ignores aValue. This matches a checkbox editor, which
         * always submits the opposite of the shown state. Other columns are not editable, so their
         * branch does nothing.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            Conta conta = linhas.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    conta.setSelecionado(!conta.isSelecionado());
                    break;

                default:
                    break;

            }
            // Fired for every column, even when nothing changed, so the edited cell always
            // repaints.
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {

            // Only the checkbox column accepts edits; name, date, value and installment count are
            // display-only.
            return columnIndex == 0;
        }

        /**
         * Throws IndexOutOfBoundsException from the list when the index is out of range.
         */
        public Conta getConta(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        /**
         * Appends and announces one inserted row at the new last index. For example, with 3 rows
         * the new one is index 3, so it fires (3, 3).
         */
        public void addConta(Conta conta) {
            linhas.add(conta);

            int ultimoIndice = getRowCount() - 1;

            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        /**
         * Removes the row and announces that same index as deleted, so later rows shift up by one.
         */
        public void removeConta(int indiceLinha) {
            linhas.remove(indiceLinha);

            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        /**
         * Appends in bulk and announces one inserted range. For example, with 2 old rows and 3 new
         * ones, it fires (2, 4).
         */
        public void addListaDeConta(List<Conta> estacoes) {

            int tamanhoAntigo = getRowCount();

            linhas.addAll(estacoes);

            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        /**
         * Clears in place, so a list passed in earlier through setLinhas is emptied too.
         */
        public void limpar() {
            linhas.clear();
            fireTableDataChanged();
        }

        public boolean isEmpty() {
            return linhas.isEmpty();
        }

        /**
         * Returns the live list rather than a copy; reimprimirCarne and selecionarTodos both read
         * it this way.
         */
        public List<Conta> getLinhas() {
            return linhas;
        }

        /**
         * Stores the reference as given. Changes made through addConta, removeConta or limpar
         * afterwards also change the caller's list.
         */
        public void setLinhas(List<Conta> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }

        /**
         * Fires a full change without touching rows. It is used after flags are changed outside
         * setValueAt.
         */
        public void refresh() {
            fireTableDataChanged();
        }

    }

    /**
     * One instance per registered class, and each reuses a single label for every cell. Alignment
     * is therefore reset on each call, so a previous cell's setting never carries over.
     */
    public class ContasReceberCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Null cells keep whatever the superclass set, which is empty text, and skip every
            // formatting step below.
            if (value == null) {
                return this;
            }

            // An exact class comparison, so only values whose class is BigDecimal itself are
            // formatted as money with the shared formatter in Global.
            if (value.getClass() == BigDecimal.class) {

                this.setText(Global.formataValor.format(value));
                this.setHorizontalAlignment(SwingConstants.RIGHT);
                this.setHorizontalTextPosition(SwingConstants.RIGHT);
            } else if (value.getClass() == Integer.class) {
                this.setHorizontalAlignment(SwingConstants.RIGHT);
                this.setHorizontalTextPosition(SwingConstants.RIGHT);

            } else {
                // Column 2, the date, is centered to match its header. Any other non-numeric value
                // is left-aligned.
                if (column == 2) {
                    this.setHorizontalAlignment(SwingConstants.CENTER);
                } else {
                    this.setHorizontalAlignment(SwingConstants.LEFT);
                    this.setHorizontalTextPosition(SwingConstants.LEFT);
                }
            }

            // Also an exact class test, so a java.sql.Date value does not take this branch and
            // keeps the superclass's text.
            if (value.getClass() == Date.class) {
                this.setText(Global.formataData.format(value));
            }

            return this;
        }
    }

    /**
     * Changes only the alignment of the header's own default renderer, leaving fonts, borders and
     * look intact.
     */
    private class HeaderRenderer implements TableCellRenderer {

        private int alignment = SwingConstants.LEFT;

        public HeaderRenderer(int alignment) {
            this.alignment = alignment;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
            // The cast assumes the header's default renderer returns a JLabel; any other component
            // would throw ClassCastException here.
            JLabel l = (JLabel) r.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            l.setHorizontalAlignment(alignment);

            return l;
        }
    }

}
