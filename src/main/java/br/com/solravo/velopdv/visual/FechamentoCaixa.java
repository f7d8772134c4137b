package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.CaixaDAO;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.FechamentoCaixaRecebimento;
import br.com.solravo.velopdv.model.SangriaSuprimento;
import br.com.solravo.velopdv.print.Imprimir;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Fechamento de caixa: o operador informa o valor contado de cada forma de
 * recebimento, conferido com o valor que o sistema registrou desde a abertura.
 */
public class FechamentoCaixa extends javax.swing.JDialog {

    public boolean isFechouCaixa = false;

    private CaixaAbertura caixaAbertura;
    private final FechamentoTableModel dtm = new FechamentoTableModel();

    public FechamentoCaixa(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);
    }

    /**
     * Carrega o caixa aberto e os totais de cada forma de recebimento. Sem
     * exibir os valores do sistema (parâmetro 70), o operador informa os
     * valores contados a partir de zero.
     */
    public void carregaTelaFechamento() {
        caixaAbertura = CaixaDAO.verificaCaixaAberto();
        if (caixaAbertura == null) {
            return;
        }
        List<FechamentoCaixaRecebimento> formas = totaisFechamento(caixaAbertura.getCaixaAberturaUnicoId());
        if (Global.isMostrarValorFechamento != 1) {
            for (FechamentoCaixaRecebimento forma : formas) {
                forma.setValorOperador(BigDecimal.ZERO);
            }
            dgFormas.removeColumn(dgFormas.getColumnModel().getColumn(1));
        }
        dtm.setLinhas(formas);
        lblCaixa.setText("Caixa " + caixaAbertura.getCaixaAberturaUnicoId() + " aberto em "
                + Global.formataData.format(caixaAbertura.getDataAbertura()) + " " + caixaAbertura.getHoraAbertura());
    }

    /**
     * Total de cada forma de recebimento do caixa, com o saldo de
     * sangrias/suprimentos somado ao dinheiro.
     */
    public static List<FechamentoCaixaRecebimento> totaisFechamento(String caixaAberturaUnicoId) {
        return CaixaDAO.formaRecebimentoFechamentoCaixa(caixaAberturaUnicoId,
                CaixaDAO.verificaSangriaSuprimento(caixaAberturaUnicoId));
    }

    /**
     * Grava o fechamento com os valores informados; o dinheiro informado sai
     * da gaveta como a sangria de fechamento.
     */
    public static boolean fecharCaixa(CaixaAbertura caixaAbertura, List<FechamentoCaixaRecebimento> formas, String observacao) {
        caixaAbertura.setFormaRecebimento(formas);
        caixaAbertura.setObservacaoFechamento(observacao);
        caixaAbertura.gravarFechamento();

        for (FechamentoCaixaRecebimento forma : formas) {
            if (forma.getFormaRecebimentoId() == 1 && forma.getValorOperador().compareTo(BigDecimal.ZERO) > 0) {
                SangriaSuprimento sangria = new SangriaSuprimento(null, forma.getValorOperador(), 0, observacao, 1);
                sangria.setCaixaAberturaUnicoId(caixaAbertura.getCaixaAberturaUnicoId());
                sangria.gravar();
            }
        }
        Global.caixaAbertura = null;
        return true;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblCaixa = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        dgFormas = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        txtObservacao = new javax.swing.JTextField();
        btnSair = new javax.swing.JButton();
        btnFechar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Fechamento de caixa");
        setMinimumSize(new java.awt.Dimension(600, 480));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        getContentPane().setLayout(null);

        lblCaixa.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblCaixa.setForeground(new java.awt.Color(112, 112, 112));
        getContentPane().add(lblCaixa);
        lblCaixa.setBounds(20, 10, 550, 30);

        dgFormas.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        dgFormas.setForeground(new java.awt.Color(85, 85, 85));
        dgFormas.setModel(dtm);
        dgFormas.setRowHeight(30);
        dgFormas.setSelectionBackground(Global.cor1a30);
        dgFormas.setSurrendersFocusOnKeystroke(true);
        dgFormas.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        txtValorInformado = new JTextField();
        txtValorInformado.setDocument(new FormataValor(10, 2));
        txtValorInformado.setHorizontalAlignment(JTextField.RIGHT);
        txtValorInformado.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        dgFormas.setDefaultEditor(BigDecimal.class, new DefaultCellEditor(txtValorInformado));
        dgFormas.setDefaultRenderer(BigDecimal.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setHorizontalAlignment(SwingConstants.RIGHT);
                setText(value == null ? "" : Global.formataValor.format(value));
            }
        });
        dgFormas.getTableHeader().setFont(new java.awt.Font("Tahoma", 1, 12));
        dgFormas.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));
        dgFormas.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(dgFormas);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(20, 45, 550, 230);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Observação");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 285, 550, 20);

        txtObservacao.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        txtObservacao.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(txtObservacao);
        txtObservacao.setBounds(20, 305, 550, 35);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSair.setText("<html><center>Sair<br/><small><i>(ESC)</small></i></center></html>");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(250, 370, 150, 50);

        btnFechar.setBackground(Global.cor1);
        btnFechar.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnFechar.setForeground(new java.awt.Color(255, 255, 255));
        btnFechar.setText("<html><center>Fechar caixa<br/><small><i>(F5)</small></i></center></html>");
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });
        getContentPane().add(btnFechar);
        btnFechar.setBounds(420, 370, 150, 50);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void teclasAtalho(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        } else if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_F5) {
            btnFecharActionPerformed(null);
        }
    }

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_formKeyPressed

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        if (caixaAbertura == null) {
            JOptionPane.showMessageDialog(this, "Não há caixa aberto", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            dispose();
            return;
        }
        if (dtm.getRowCount() > 0) {
            dgFormas.changeSelection(0, dgFormas.getColumnCount() - 1, false, false);
        }
        dgFormas.requestFocus();
    }//GEN-LAST:event_formWindowOpened

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        isFechouCaixa = false;
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFecharActionPerformed
        if (dgFormas.isEditing()) {
            dgFormas.getCellEditor().stopCellEditing();
        }
        Object[] opcoes = {"Sim", "Não"};
        if (JOptionPane.showOptionDialog(this, "Deseja fechar o caixa?", "Fechamento de caixa", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]) != 0) {
            return;
        }
        try {
            fecharCaixa(caixaAbertura, dtm.getLinhas(), txtObservacao.getText().trim());
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao fechar o caixa " + caixaAbertura.getCaixaAberturaUnicoId(), ex);
            JOptionPane.showMessageDialog(this, "Não foi possível fechar o caixa", "Atenção", JOptionPane.ERROR_MESSAGE);
            return;
        }
        isFechouCaixa = true;

        HashMap parametros = new HashMap();
        parametros.put("vCaixaAberturaUnicoId", caixaAbertura.getCaixaAberturaUnicoId());
        parametros.put("vElevaEmpresaId", Global.elevaEmpresa.getEmpresaId());
        parametros.put("vExibirValores", Global.isMostrarValorFechamento == 1);
        Imprimir.imprimir("comprovanteFechamentoCaixa", parametros);

        dispose();
    }//GEN-LAST:event_btnFecharActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnFechar;
    private javax.swing.JButton btnSair;
    private javax.swing.JTable dgFormas;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblCaixa;
    private javax.swing.JTextField txtObservacao;
    private javax.swing.JTextField txtValorInformado;
    // End of variables declaration//GEN-END:variables

    private class FechamentoTableModel extends AbstractTableModel {

        private List<FechamentoCaixaRecebimento> linhas = new ArrayList<>();
        private final String[] colunas = {"Forma de recebimento", "Sistema R$", "Informado R$"};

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
            return columnIndex == 0 ? String.class : BigDecimal.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            FechamentoCaixaRecebimento forma = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return forma.getFormaRecebimento();
                case 1:
                    return forma.getValorCaixa();
                default:
                    return forma.getValorOperador();
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 2;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            String texto = String.valueOf(aValue).trim().replace(",", ".");
            BigDecimal valor = texto.isEmpty() || texto.equals(".") ? BigDecimal.ZERO : new BigDecimal(texto);
            linhas.get(rowIndex).setValorOperador(valor);
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        public List<FechamentoCaixaRecebimento> getLinhas() {
            return linhas;
        }

        public void setLinhas(List<FechamentoCaixaRecebimento> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }
}
