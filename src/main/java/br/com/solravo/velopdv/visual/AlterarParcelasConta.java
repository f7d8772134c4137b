/*
 * Shows the installments of the account tied to the current sale (Global.venda) in a table, lets
 * the user change each one's due date and value, and writes them back to the contaparcela table.
 * The constructor builds the widgets, installs the cell editors, then loads the rows through
 * listaParcelas, which also sums totalParcelas. Editing a value runs checks and then
 * recalculaParcelas, which spreads what is left of that total over the other installments.
 * confirmarAlteracao saves only when the installments add up exactly to the loaded total, then
 * hides the dialog.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.estilo.MascaraValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ContaParcela;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class AlterarParcelasConta extends javax.swing.JDialog {
    static AlterarParcelasConta dialog;
    /**
     * Sum of every installment value read by listaParcelas; it is the fixed total that edits must
     * keep. It starts at zero and only grows as rows are loaded.
     */
    private BigDecimal totalParcelas = BigDecimal.ZERO;
    public static DateTimeFormatter gravaData = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    /**
     * Matches the dd/MM/yyyy text that the date cell's mask accepts and that
     * txtDataActionPerformed parses.
     */
    public static DateTimeFormatter formataData = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnConfirmar;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JScrollPane pnProduto;
    /**
     * Static, so it is shared by every instance; building a new dialog replaces it, and the
     * handlers always act on the most recently built table.
     */
    public static javax.swing.JTable tbParcelas;

    /**
     * Set in the constructor from the table's model; the handlers read and change installments
     * through it rather than through setValueAt.
     */
    static AlterarParcelasReceberTableModel dtm;

    /**
     * Order matters: ajustaTela needs the columns that setModel in initComponents creates, and dtm
     * must be assigned before listaParcelas adds rows to it.
     */
    public AlterarParcelasConta(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        ajustaTela();
        dtm = ((AlterarParcelasReceberTableModel)tbParcelas.getModel());
        listaParcelas();
    }
    private void initComponents() {

        pnProduto = new javax.swing.JScrollPane();
        tbParcelas = new javax.swing.JTable();
        btnConfirmar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Alteração de parcelas");
        setIconImage(new ImageIcon(getClass().getResource("/imgs/logo.png")).getImage());
        setMinimumSize(new java.awt.Dimension(350, 520));
        setPreferredSize(new java.awt.Dimension(350, 520));
        setResizable(false);
        // Both closing and closed only hide the dialog through fechar; disposal is left to the
        // DISPOSE_ON_CLOSE setting.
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
        // Null layout, so every component is placed by the setBounds calls that follow.
        getContentPane().setLayout(null);

        pnProduto.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        tbParcelas.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        tbParcelas.setModel(new AlterarParcelasReceberTableModel());
        // The same renderer class is registered for every column class that getColumnClass can
        // return, so all cells are drawn by it.
        tbParcelas.setDefaultRenderer(Integer.class, new AlterarParcelasReceberCustomRenderer());
        tbParcelas.setDefaultRenderer(BigDecimal.class, new AlterarParcelasReceberCustomRenderer());
        tbParcelas.setDefaultRenderer(String.class, new AlterarParcelasReceberCustomRenderer());
        tbParcelas.setDefaultRenderer(Date.class, new AlterarParcelasReceberCustomRenderer());
        tbParcelas.setDefaultRenderer(java.sql.Date.class, new AlterarParcelasReceberCustomRenderer());
        tbParcelas.setToolTipText("");
        tbParcelas.setRowHeight(30);
        tbParcelas.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tbParcelas.setShowHorizontalLines(false);
        tbParcelas.setShowVerticalLines(false);
        // No header row is shown; the jLabel2 to jLabel4 labels placed above the scroll pane act
        // as column titles.
        tbParcelas.setTableHeader(null);
        // The table and both buttons forward key presses to formKeyPressed, so ESC and F5 work
        // whichever of them has focus.
        tbParcelas.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tbParcelasKeyPressed(evt);
            }
        });
        pnProduto.setViewportView(tbParcelas);

        getContentPane().add(pnProduto);
        pnProduto.setBounds(10, 44, 323, 372);

        btnConfirmar.setBackground(Global.cor1);
        btnConfirmar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnConfirmar.setForeground(new java.awt.Color(255, 255, 255));
        btnConfirmar.setText("Alterar (F5)");
        btnConfirmar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        btnConfirmar.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnConfirmarKeyPressed(evt);
            }
        });
        getContentPane().add(btnConfirmar);
        btnConfirmar.setBounds(193, 422, 140, 40);

        btnCancelar.setBackground(new java.awt.Color(255, 255, 255));
        btnCancelar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnCancelar.setText("Sair (ESC)");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        btnCancelar.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnCancelarKeyPressed(evt);
            }
        });
        getContentPane().add(btnCancelar);
        btnCancelar.setBounds(10, 422, 140, 40);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText("Vencimento");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(100, 25, 90, 15);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Parcela");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(10, 25, 80, 15);

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel4.setForeground(new java.awt.Color(112, 112, 112));
        jLabel4.setText("Valor da parcela");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(230, 25, 110, 15);

        pack();
    }

    /**
     * ESC hides the dialog and F5 runs the same save as the confirm button; other keys are
     * ignored.
     */
    private void formKeyPressed(java.awt.event.KeyEvent evt) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                fechar();
                break;
            case KeyEvent.VK_F5:
                confirmarAlteracao();
                break;
        }        
    }
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        fechar();
    }       
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        fechar();
    }
    private void btnConfirmarActionPerformed(java.awt.event.ActionEvent evt) {
        confirmarAlteracao();
    }               
    private void btnConfirmarKeyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
    }
    private void tbParcelasKeyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
    }
    private void btnCancelarKeyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
    }                    
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {                                            
        fechar();
    }                                           
    public void iniciar(){
        
    }
    /**
     * Only hides the dialog; for a modal dialog this returns control to the code that showed it.
     */
    private void fechar(){
        this.setVisible(false);
    }
    private void ajustaTela(){
        setTitle("Alteração de parcelas");
        // Centers on Global.SCREEN_SIZE using the size already set by pack in initComponents.
        setLocation((Global.SCREEN_SIZE.width - this.getWidth())/2, (Global.SCREEN_SIZE.height - this.getHeight())/2);
        
        tbParcelas.getColumnModel().getColumn(0).setPreferredWidth(30);
        tbParcelas.getColumnModel().getColumn(0).setResizable(false);
        tbParcelas.getColumnModel().getColumn(1).setPreferredWidth(80);
        tbParcelas.getColumnModel().getColumn(1).setResizable(false);
        
        // Date editor for column 1: the mask allows only digits in the dd/MM/yyyy shape;
        // ParseException can only come from the mask pattern itself.
        JFormattedTextField txtData = new JFormattedTextField();
        try {
            txtData.setFormatterFactory(
                            new DefaultFormatterFactory(new MaskFormatter("##/##/####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }      
        txtData.setFont(new Font("Tahoma", Font.BOLD, 16));
        
        // Pressing Enter in the editor is what applies the date to the installment, since
        // setValueAt does not store values.
        txtData.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        txtDataActionPerformed(evt);
                    }
        });
        
        txtData.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtDataFocusGained(evt);
            }
        });
        
        DefaultCellEditor cellDataVencimento = new DefaultCellEditor(txtData);
        // A single click starts editing instead of the default two clicks.
        cellDataVencimento.setClickCountToStart(1);
        tbParcelas.getColumnModel().getColumn(1).setCellEditor(cellDataVencimento);
        
        
        tbParcelas.getColumnModel().getColumn(2).setPreferredWidth(50);
        tbParcelas.getColumnModel().getColumn(2).setResizable(false);
        // Value editor for column 2, built on MascaraValor with a FormataValor document given 10
        // and 2; Enter and focus are handled like the date editor.
        JTextField txtValor = new MascaraValor();
        txtValor.setFont(new Font("Tahoma", Font.PLAIN, 14));
        txtValor.setDocument (new FormataValor(10, 2)); 
        
        txtValor.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        txtValorActionPerformed(evt);
                    }
        });
        txtValor.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtValorFocusGained(evt);
            }
        });
        
        
        DefaultCellEditor cellValor = new DefaultCellEditor(txtValor);
        cellValor.setClickCountToStart(1);
        tbParcelas.getColumnModel().getColumn(2).setCellEditor(cellValor);
        
    }
    /**
     * Applies a typed value to the selected row and rebalances the rest. The text is parsed after
     * swapping a comma for a dot, so "150,00" becomes 150.00; unparseable text shows a warning and
     * changes nothing.
     */
    private void txtValorActionPerformed(java.awt.event.ActionEvent evt) {
        BigDecimal novoValorParcela = BigDecimal.ZERO;
        try {
            novoValorParcela = new BigDecimal(((JTextField)evt.getSource()).getText().replace(",","."));
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(this,"O valor da parcela inválido", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;    
        }
        // compareTo below 1 means the value is zero or negative.
        if (novoValorParcela.compareTo(BigDecimal.ZERO) < 1) {
            JOptionPane.showMessageDialog(this,"O valor da parcela não pode ser igual ou menor que ZERO", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Rejects a single installment above the account total.
        if (novoValorParcela.compareTo(totalParcelas) == 1) {
            JOptionPane.showMessageDialog(this,"O valor da parcela não pode ser maior que o valor total da conta", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // With more than one installment, one equal to the whole total would leave zero for the
        // others, so it is refused.
        if (dtm.getRowCount() > 1 && novoValorParcela.compareTo(totalParcelas) == 0) {
            JOptionPane.showMessageDialog(this,"O valor total das parcelas não pode ser maior que o valor da conta ", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;    
        }
        // Sums the new value with every earlier row's value; later rows are left out because they
        // are recalculated.
        BigDecimal somaAnteriores = novoValorParcela;
        for (int i = 0;i < tbParcelas.getSelectedRow();i++) {
            somaAnteriores = somaAnteriores.add(dtm.getContaParcela(i).getValorParcela());
        }
        // This check is skipped for the last row, whose edit instead reshapes all earlier rows in
        // recalculaParcelas.
        if (tbParcelas.getSelectedRow() < dtm.getRowCount() - 1 && somaAnteriores.compareTo(totalParcelas) == 1) {
            JOptionPane.showMessageDialog(this,"A soma das parcelas anteriores não pode ser maior que o valor total da conta", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Writes into the model's object directly, then recalculaParcelas rebalances and refreshes
        // the table.
        dtm.getContaParcela(tbParcelas.getSelectedRow()).setValorParcela(novoValorParcela);
        recalculaParcelas(tbParcelas.getSelectedRow());
    }
    
    /**
     * Loads the current value, formatted, into the editor and selects it all so typing replaces
     * it.
     */
    private void txtValorFocusGained(java.awt.event.FocusEvent evt) {
        ((JTextField)evt.getSource()).setFont(new Font("Tahoma", Font.BOLD, 16));        
        ((JTextField)evt.getSource()).setText(Global.formataValor.format(dtm.getContaParcela(tbParcelas.getSelectedRow()).getValorParcela()));
        ((JTextField)evt.getSource()).select(0,((JTextField)evt.getSource()).getText().length());
    }
    
    /**
     * Parses the date, rejects text that fails dd/MM/yyyy, and stores it on the selected
     * installment. As with the value, only an action event (Enter) applies it.
     */
    private void txtDataActionPerformed(java.awt.event.ActionEvent evt) {     
        LocalDate tmpData;
        try {
            tmpData = LocalDate.parse(((JTextField)evt.getSource()).getText(), formataData);            
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog( null, "Data inválida","Atenção",JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Dates before 1 January 2000 are refused with the same message as unparseable ones.
        if (tmpData.isBefore(LocalDate.of(2000, 1, 1))) {
            JOptionPane.showMessageDialog( null, "Data inválida","Atenção",JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Stored as a java.util.Date at midnight in the system default time zone.
        dtm.getContaParcela(tbParcelas.getSelectedRow()).setDataVencimento(java.util.Date.from(tmpData.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }
    
    private void txtDataFocusGained(java.awt.event.FocusEvent evt) {
        ((JTextField)evt.getSource()).setFont(new Font("Tahoma", Font.BOLD, 16));        
        ((JTextField)evt.getSource()).setText(Global.formataData.format(dtm.
                getContaParcela(tbParcelas.getSelectedRow())
                        .getDataVencimentoDate()));
        ((JTextField)evt.getSource()).select(0,((JTextField)evt.getSource()).getText().length());
    }
    /**
     * Reads the sale's installments and appends each to the model while adding its value to
     * totalParcelas. Rows appear in the order the database returns them, since the query sets no
     * order, and that order decides which row counts as the last. On any error a message is shown
     * and the rows read so far stay.
     */
    public void listaParcelas() {
        ResultSet rs = null;
        PreparedStatement pst = null;
        Connection con = null;
        
        try 
        {            
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(" SELECT "
                                     + " * "
                                     + " FROM "
                                     + "     conta c "
                                     + " INNER JOIN "
                                     + "     contaparcela cp ON c.contaUnicoId = cp.contaUnicoId "
                                     + " WHERE "
                                     + "     tipoRegistro = 1 "
                                     + " AND "
                                     + "     registroUnicoId = ?");
            // The sale id is bound as text to the registroUnicoId placeholder.
            pst.setString(1, String.valueOf(Global.venda.getVendaUnicoId()));
            VeloLog.logSql(pst.toString());
            rs = pst.executeQuery();
            
            while (rs.next()) 
            {
                ContaParcela crp = new ContaParcela();
                crp.setContaParcelaUnicoId(rs.getString("contaParcelaUnicoId"));
                crp.setParcela(rs.getString("parcela"));                 
                crp.setDataVencimento(rs.getString("dataVencimento"));
                crp.setValorParcela(rs.getBigDecimal("valorParcela"));                
                // Accumulates the total that later edits and the final save are checked against.
                totalParcelas = totalParcelas.add(rs.getBigDecimal("valorParcela"));
                dtm.addContaParcela(crp);
            }
        } 
        catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Erro ao listar as parcelas", "Atenção", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
        finally{
            // Statement, result set and connection are closed in every case, error or not.
            ConexaoManager.fechar(pst, rs, con);
        }
    } 
    /**
     * Rebalances after the row at indAlterada changes. When it is not the last row, the rows up to
     * and including it stay fixed and the rest of the total is split evenly over the rows after
     * it, with the last row taking the rounding difference.
     */
    private void recalculaParcelas(int indAlterada ) {
        BigDecimal valAlterado = BigDecimal.ZERO;
        
        if (indAlterada < dtm.getRowCount() - 1) {
            
            for (int i = 0;i <= indAlterada;i++ ) {                
                valAlterado = valAlterado.add(dtm.getContaParcela(i).getValorParcela());
            }
            // Scale 2 with rounding mode 4 (half up). Example: total 100.00, four rows, row 0 set
            // to 20.00: (100 - 20) / 3 = 26.666..., rounded to 26.67.
            BigDecimal valRestante = (totalParcelas.subtract(valAlterado)).divide(new BigDecimal(dtm.getRowCount() - (indAlterada+1)),2,4);

            for(int i = indAlterada + 1;i < dtm.getRowCount();i++ ) {
                dtm.getContaParcela(i).setValorParcela(valRestante);
            }
            // Last row gets total minus the fixed sum minus the other recalculated rows.
            // Continuing the example: 100 - 20 - 26.67 x 2 = 26.66, so the rows add up to exactly
            // 100.00.
            dtm.getContaParcela(dtm.getRowCount() - 1).setValorParcela(totalParcelas.subtract(valAlterado).subtract(valRestante.multiply(new BigDecimal(dtm.getRowCount() - (indAlterada+2)))));
        }
        else {
            // When the last row was edited, all earlier rows are recalculated, which overwrites
            // any earlier edits to them.
            valAlterado = dtm.getContaParcela(indAlterada).getValorParcela();
            
            // Example: total 100.00, three rows, last set to 40.00: (100 - 40) / 2 = 30.00 for
            // rows 0 and 1. With a single row nothing else is changed, and a value below the total
            // is later refused at save.
            BigDecimal valRestante = (dtm.getRowCount() > 1) ? (totalParcelas.subtract(valAlterado)).divide(new BigDecimal(dtm.getRowCount() - 1),2,4) : (totalParcelas.subtract(valAlterado));
            
            for(int i = 0;i < dtm.getRowCount() - 1;i++) {
                dtm.getContaParcela(i).setValorParcela(valRestante);
            }
            if (dtm.getRowCount() > 1) {
                // The second-to-last row absorbs the rounding: with four rows, total 100.00 and
                // last 20.00, rows 0 and 1 get 26.67 and row 2 gets 80 - 26.67 x 2 = 26.66.
                dtm.getContaParcela(dtm.getRowCount() - 2).setValorParcela(totalParcelas.subtract(valAlterado).subtract(valRestante.multiply(new BigDecimal(dtm.getRowCount() - 2))));
            }
        }
        // Values were changed on the objects directly, so the whole table is told to repaint.
        dtm.fireTableDataChanged();
    }
    /**
     * Saves only when the installments add up exactly to totalParcelas. compareTo ignores scale,
     * so 100.0 and 100.00 match.
     */
    private void confirmarAlteracao() {
        BigDecimal totalSoma = BigDecimal.ZERO;
        
        for(int i = 0;i < dtm.getRowCount();i++) {
            totalSoma = totalSoma.add(dtm.getContaParcela(i).getValorParcela());
        }
        if (totalSoma.compareTo(totalParcelas) == 1) {
            JOptionPane.showMessageDialog(this,"O valor da soma das parcelas não pode ser maior que o valor total da conta", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;    
        }        
        if (totalSoma.compareTo(totalParcelas) == -1) {
            JOptionPane.showMessageDialog(this,"O valor da soma das parcelas não pode ser menor que o valor total da conta", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;    
        }
        PreparedStatement pst = null;
        Connection con = null;
        try {
            con = ConexaoManager.getConnexaoLocal();
            String strSql = "UPDATE contaparcela SET "
                          + "	dataVencimento = ?, "
                          + "	valorParcela = ? "
                          + " WHERE "
                          + "	contaParcelaUnicoId = ? ";
            pst = con.prepareStatement(strSql);
            
            // Every row is written, edited or not, matched by its contaParcelaUnicoId, and the
            // whole batch runs in one executeBatch call.
            for (ContaParcela crp:dtm.getLinhas()) {
                pst.setString(1,crp.getDataVencimento());
                pst.setBigDecimal(2,crp.getValorParcela());
                pst.setString(3, crp.getContaParcelaUnicoId());
                pst.addBatch();
            }
            pst.executeBatch();                      
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Erro ao aterar as parcelas", "Atenção", JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
            // On failure the dialog stays open with the edits still in the table.
            return;
        }            
        finally {
            ConexaoManager.fechar(pst, con);
        }
        // Reached only after the batch ran without an exception.
        this.setVisible(false);
    }
    /******************************************************************
    * Classe interna especial que 
    * trata do MODEL e dos RENDERIZADORES 
    * para a exibição da lista de parcelas 
    * na tabela principal.
    *******************************************************************/
    private class AlterarParcelasReceberTableModel extends AbstractTableModel {
        /**
         * Row store in table order; dtm and getLinhas hand out this same list.
         */
        private List<ContaParcela> linhas;
        /**
         * Names are defined, but the table header is removed, so they are not shown.
         */
        private String[] colunas = {"Parcela","Vencimento","Valor R$"};

        // Construtor sem parâmetros ...
        public AlterarParcelasReceberTableModel()
        {
                // Cria um ArrayList "vazio"
                linhas = new ArrayList<ContaParcela>();
        }
        public AlterarParcelasReceberTableModel(List<ContaParcela> lista)
        {
                // Cria um ArrayList "baseado em" uma Lista
                linhas = new ArrayList<ContaParcela>(lista);
        }

        @Override
        public int getColumnCount() 
        { 
                return colunas.length; 
        }

        @Override
        public int getRowCount() 
        { 
                return linhas.size(); 
        }

        @Override
        public String getColumnName(int columnIndex) 
        { 
                return colunas[columnIndex]; 
        }
        /**
         * Column classes pick the renderer registered for that class in initComponents.
         */
        @Override
        public Class<?> getColumnClass( int columnIndex )
        {
                switch ( columnIndex )
                {
                        case 0: return String.class;
                        case 1: return Date.class;
                        case 2: return BigDecimal.class;

                        default:throw new IndexOutOfBoundsException( "columnIndex out of bounds" );
                }
        }

        @Override
        public Object getValueAt( int rowIndex, int columnIndex )
        {
                ContaParcela contaReceberParcela = linhas.get( rowIndex );

                switch ( columnIndex )
                {
                    case 0: return contaReceberParcela.getParcela();
                    case 1: return contaReceberParcela.getDataVencimentoDate();
                    case 2: return contaReceberParcela.getValorParcela();                                                

                    default: throw new IndexOutOfBoundsException( "columnIndex out of bounds" );
                }
        }
        /**
         * Stores nothing: the edited value is discarded and only a repaint of the cell is
         * requested. Values reach the installments through txtValorActionPerformed and
         * txtDataActionPerformed instead.
         */
        @Override
        public void setValueAt( Object aValue, int rowIndex, int columnIndex )
        {                
            ContaParcela contaReceberParcela = linhas.get( rowIndex );          
            fireTableCellUpdated( rowIndex, columnIndex );
        }        
        @Override
        public boolean isCellEditable( int rowIndex, int columnIndex )
        {
                // Somente a coluna da parcela (0) não é editável
                if (columnIndex != 0)
                    return true;
                return false;
        }

        // Agora métodos para manipulação da LISTA (linhas) interna

        // Método para "obter" a parcela, a partir da "linha" do JTable
        public ContaParcela getContaParcela(int indiceLinha)
        {
                return linhas.get(indiceLinha);
        }
        // Método para inserir uma nova parcela
        public void addContaParcela(ContaParcela contaReceberParcela)
        {
                // Adiciona uma nova linha na lista
                linhas.add(contaReceberParcela);
                // Obtem a ultima posição do grid (row, lin)
                int ultimoIndice = getRowCount() - 1;
                // Avisa o JTable que uma nova linha foi criada, portanto, insira-a!
                fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }
        // Método para remover uma parcela (a partir de um indice)
        public void removeContaParcela(int indiceLinha)
        {
                // Remove a parcela da lista
                linhas.remove(indiceLinha);
                // Avisa o JTable que uma linha (registro) foi "deletada" ... remova-a
                fireTableRowsDeleted(indiceLinha, indiceLinha);
        }
        public void addListaDeContaParcela(List<ContaParcela> contaReceberParcelas)
        {
                // Manda contaReceberParcelas para o final de linhas
                int tamanhoAntigo = getRowCount();
                // Appended rows keep their order; the insert event covers from the old size up to
                // the new last index.
                linhas.addAll(contaReceberParcelas);
                // Captura o ultimo indice, para atualizar as linhas
                fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        // Método para "limpar" a tabela
        public void limpar()
        {
                linhas.clear();
                fireTableDataChanged();
        }
        public boolean isEmpty() { return linhas.isEmpty(); }

        /**
         * Returns the live list, not a copy, so changes to it bypass the table events.
         */
        public List<ContaParcela> getLinhas() { return linhas; }

        public void setLinhas(List<ContaParcela> linhas)
        {
                // Keeps the given list itself as the row store.
                this.linhas = linhas;
                fireTableDataChanged();
        }
    }
    /**
     * Shared renderer: it keeps the default look from super (selection colors and font), then
     * right-aligns formatted money and formats dates for display.
     */
    private class AlterarParcelasReceberCustomRenderer  extends DefaultTableCellRenderer { 
        @Override
        public Component getTableCellRendererComponent (JTable table, Object value, 
                                                        boolean isSelected, boolean hasFocus, int row, int column) { 
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);        
            // Exact class match: BigDecimal values are formatted with Global.formataValor and
            // right-aligned, while every other type is left-aligned.
            if (value.getClass() == BigDecimal.class) {
                this.setText(Global.formataValor.format(value));
                this.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
                this.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
            }
            else {
                this.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
                this.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
            }
            // Both java.util.Date and java.sql.Date are formatted with Global.formataData; strings
            // keep the text set by super.
            if (value.getClass() == Date.class) {
                this.setText(Global.formataData.format(value));
            }
            if (value.getClass() == java.sql.Date.class) {
                this.setText(Global.formataData.format(value));
            }
            return this; 
        } 
    }    
}
