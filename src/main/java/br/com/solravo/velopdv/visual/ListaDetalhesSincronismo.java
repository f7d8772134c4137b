package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.SincApiDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.VeloPdvSincApi;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * Detalhes dos registros de sincronismo com a API (velopdvsincapi) de um
 * período: situação de cada envio e o JSON do registro selecionado.
 */
public class ListaDetalhesSincronismo extends javax.swing.JDialog {

    private final DetalhesTableModel dtm = new DetalhesTableModel();

    public ListaDetalhesSincronismo(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);

        String hoje = Global.formataData.format(new Date());
        txtDataInicial.setText(hoje);
        txtDataFinal.setText(hoje);
        listar();
    }

    private void listar() {
        String strDataInicial;
        String strDataFinal;
        try {
            strDataInicial = Global.gravaData.format(Global.formataData.parse(txtDataInicial.getText()));
            strDataFinal = Global.gravaData.format(Global.formataData.parse(txtDataFinal.getText()));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Data inválida", "Atenção", JOptionPane.ERROR_MESSAGE);
            return;
        }
        dtm.setLinhas(SincApiDAO.listarLogsComErro(strDataInicial, strDataFinal, chkExibirEnviados.isSelected()));
        txtJson.setText("");
        if (dtm.getRowCount() > 0) {
            dgSincronismo.setRowSelectionInterval(0, 0);
            dgSincronismo.requestFocus();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txtDataInicial = new javax.swing.JFormattedTextField();
        jLabel2 = new javax.swing.JLabel();
        txtDataFinal = new javax.swing.JFormattedTextField();
        chkExibirEnviados = new javax.swing.JCheckBox();
        btnListar = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        dgSincronismo = new javax.swing.JTable();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        txtJson = new javax.swing.JTextArea();
        btnSair = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Detalhes do sincronismo");
        setMinimumSize(new java.awt.Dimension(900, 680));
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Data inicial");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 10, 140, 14);

        try {
            txtDataInicial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        txtDataInicial.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtDataInicial.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
        });
        getContentPane().add(txtDataInicial);
        txtDataInicial.setBounds(20, 30, 140, 40);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Data final");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(180, 10, 140, 14);

        try {
            txtDataFinal.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        txtDataFinal.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtDataFinal.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
        });
        getContentPane().add(txtDataFinal);
        txtDataFinal.setBounds(180, 30, 140, 40);

        chkExibirEnviados.setBackground(new java.awt.Color(255, 255, 255));
        chkExibirEnviados.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        chkExibirEnviados.setForeground(new java.awt.Color(112, 112, 112));
        chkExibirEnviados.setText("Exibir enviados");
        getContentPane().add(chkExibirEnviados);
        chkExibirEnviados.setBounds(340, 40, 170, 20);

        btnListar.setBackground(Global.cor1);
        btnListar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnListar.setForeground(new java.awt.Color(255, 255, 255));
        btnListar.setText("Listar");
        btnListar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnListarActionPerformed(evt);
            }
        });
        getContentPane().add(btnListar);
        btnListar.setBounds(740, 30, 130, 40);

        dgSincronismo.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        dgSincronismo.setForeground(new java.awt.Color(85, 85, 85));
        dgSincronismo.setModel(dtm);
        dgSincronismo.setRowHeight(24);
        dgSincronismo.setSelectionBackground(Global.cor1a30);
        dgSincronismo.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgSincronismo.getTableHeader().setFont(new java.awt.Font("Tahoma", 1, 12));
        dgSincronismo.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));
        dgSincronismo.getTableHeader().setReorderingAllowed(false);
        dgSincronismo.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                dgSincronismoValueChanged(evt);
            }
        });
        dgSincronismo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgSincronismoKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(dgSincronismo);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(20, 85, 850, 280);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Conteúdo do registro");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 375, 300, 14);

        txtJson.setEditable(false);
        txtJson.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
        txtJson.setLineWrap(true);
        jScrollPane2.setViewportView(txtJson);

        getContentPane().add(jScrollPane2);
        jScrollPane2.setBounds(20, 395, 850, 160);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSair.setText("<html><center>Sair<br/><small><i>(ESC)</small></i></center></html>");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(20, 570, 150, 50);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnListarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnListarActionPerformed
        listar();
    }//GEN-LAST:event_btnListarActionPerformed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void txtDataKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDataKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            listar();
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_txtDataKeyPressed

    private void dgSincronismoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgSincronismoKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_dgSincronismoKeyPressed

    private void dgSincronismoValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_dgSincronismoValueChanged
        int linha = dgSincronismo.getSelectedRow();
        txtJson.setText(linha > -1 ? dtm.getSinc(linha).getJSON() : "");
        txtJson.setCaretPosition(0);
    }//GEN-LAST:event_dgSincronismoValueChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnListar;
    private javax.swing.JButton btnSair;
    private javax.swing.JCheckBox chkExibirEnviados;
    private javax.swing.JTable dgSincronismo;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JFormattedTextField txtDataFinal;
    private javax.swing.JFormattedTextField txtDataInicial;
    private javax.swing.JTextArea txtJson;
    // End of variables declaration//GEN-END:variables

    private class DetalhesTableModel extends AbstractTableModel {

        private List<VeloPdvSincApi> linhas = new ArrayList<>();
        private final String[] colunas = {"Código", "Data/hora", "Tipo", "Ação", "Situação"};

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
        public Object getValueAt(int rowIndex, int columnIndex) {
            VeloPdvSincApi sinc = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return sinc.getVeloPdvSincApiId();
                case 1:
                    return sinc.getDataHora();
                case 2:
                    return sinc.getTipo() != null ? sinc.getTipo().label : "";
                case 3:
                    return sinc.getAcao();
                default:
                    return sinc.enviadoDesc();
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public VeloPdvSincApi getSinc(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        public void setLinhas(List<VeloPdvSincApi> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }
}
