package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.ScanntechDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ScanntechVenda;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * Vendas registradas para envio à Scanntech (scanntechvenda): lista por período
 * e reenvia as selecionadas pela rotina da Scanntech.
 */
public class VendasScanntech extends javax.swing.JDialog {

    private final VendasTableModel dtm = new VendasTableModel();

    public VendasScanntech(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);

        String hoje = Global.formataData.format(new Date());
        txtDataInicial.setText(hoje);
        txtDataFinal.setText(hoje);
        listar();
    }

    /**
     * Vendas registradas entre as datas (dd/MM/yyyy), filtradas pelo código da
     * venda ou pelo retorno.
     */
    public static List<ScanntechVenda> pesquisar(String dataInicial, String dataFinal, String filtro) throws ParseException {
        String strDataInicial = Global.gravaData.format(Global.formataData.parse(dataInicial)) + "T00:00:00";
        String strDataFinal = Global.gravaData.format(Global.formataData.parse(dataFinal)) + "T23:59:59";
        return ScanntechDAO.getVendasScanntech(strDataInicial, strDataFinal, filtro);
    }

    /**
     * Reenvia as vendas à Scanntech em um lote.
     *
     * @return o retorno do envio, para o operador
     */
    public static String reenviar(List<String> vendaUnicoIds) {
        if (Global.scanntechHandler == null) {
            return "Integração com a Scanntech não está ativa";
        }
        if (Global.caixaAbertura == null) {
            return "Caixa não aberto - vendas não reenviadas";
        }
        VeloLog.logInfo("Scanntech - reenvio manual de " + vendaUnicoIds.size() + " venda(s): " + vendaUnicoIds);
        try {
            return Global.scanntechHandler.envioVenda(vendaUnicoIds);
        } catch (RuntimeException e) {
            VeloLog.logErro("Scanntech - erro no reenvio manual de vendas", e);
            return "Erro ao reenviar as vendas: " + e.getMessage();
        }
    }

    private void listar() {
        List<ScanntechVenda> vendas;
        try {
            vendas = pesquisar(txtDataInicial.getText(), txtDataFinal.getText(), txtFiltro.getText().trim());
        } catch (ParseException ex) {
            JOptionPane.showMessageDialog(this, "Data inválida", "Atenção", JOptionPane.ERROR_MESSAGE);
            return;
        }
        dtm.setLinhas(vendas != null ? vendas : new ArrayList<>());
        if (dtm.getRowCount() > 0) {
            dgVendas.setRowSelectionInterval(0, 0);
            dgVendas.requestFocus();
        }
    }

    private static String situacao(int transmitido) {
        switch (transmitido) {
            case 0:
                return "Pendente";
            case 1:
                return "Transmitida";
            default:
                return "Erro";
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txtDataInicial = new javax.swing.JFormattedTextField();
        jLabel2 = new javax.swing.JLabel();
        txtDataFinal = new javax.swing.JFormattedTextField();
        jLabel3 = new javax.swing.JLabel();
        txtFiltro = new javax.swing.JTextField();
        btnListar = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        dgVendas = new javax.swing.JTable();
        btnSair = new javax.swing.JButton();
        btnReenviar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Vendas Scanntech");
        setMinimumSize(new java.awt.Dimension(1000, 640));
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
                txtPesquisaKeyPressed(evt);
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
                txtPesquisaKeyPressed(evt);
            }
        });
        getContentPane().add(txtDataFinal);
        txtDataFinal.setBounds(180, 30, 140, 40);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Venda ou retorno");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(340, 10, 200, 14);

        txtFiltro.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtFiltro.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtPesquisaKeyPressed(evt);
            }
        });
        getContentPane().add(txtFiltro);
        txtFiltro.setBounds(340, 30, 480, 40);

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
        btnListar.setBounds(840, 30, 130, 40);

        dgVendas.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        dgVendas.setForeground(new java.awt.Color(85, 85, 85));
        dgVendas.setModel(dtm);
        dgVendas.setRowHeight(24);
        dgVendas.setSelectionBackground(Global.cor1a30);
        dgVendas.getTableHeader().setFont(new java.awt.Font("Tahoma", 1, 12));
        dgVendas.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));
        dgVendas.getTableHeader().setReorderingAllowed(false);
        dgVendas.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgVendasKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(dgVendas);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(20, 85, 950, 420);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSair.setText("<html><center>Sair<br/><small><i>(ESC)</small></i></center></html>");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(20, 525, 150, 50);

        btnReenviar.setBackground(Global.cor1);
        btnReenviar.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnReenviar.setForeground(new java.awt.Color(255, 255, 255));
        btnReenviar.setText("<html><center>Reenviar selecionadas<br/><small><i>(F5)</small></i></center></html>");
        btnReenviar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnReenviarActionPerformed(evt);
            }
        });
        getContentPane().add(btnReenviar);
        btnReenviar.setBounds(790, 525, 180, 50);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnListarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnListarActionPerformed
        listar();
    }//GEN-LAST:event_btnListarActionPerformed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnReenviarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnReenviarActionPerformed
        int[] selecionadas = dgVendas.getSelectedRows();
        if (selecionadas.length == 0) {
            JOptionPane.showMessageDialog(this, "Selecione as vendas para reenviar", "Atenção", JOptionPane.ERROR_MESSAGE);
            return;
        }
        List<String> ids = new ArrayList<>();
        for (int linha : selecionadas) {
            ids.add(dtm.getVenda(linha).getVendaUnicoId());
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String retorno;
        try {
            retorno = reenviar(ids);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        JOptionPane.showMessageDialog(this, retorno, "Vendas Scanntech", JOptionPane.INFORMATION_MESSAGE);
        listar();
    }//GEN-LAST:event_btnReenviarActionPerformed

    private void txtPesquisaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtPesquisaKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            listar();
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_txtPesquisaKeyPressed

    private void dgVendasKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgVendasKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            btnReenviarActionPerformed(null);
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_dgVendasKeyPressed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnListar;
    private javax.swing.JButton btnReenviar;
    private javax.swing.JButton btnSair;
    private javax.swing.JTable dgVendas;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JFormattedTextField txtDataFinal;
    private javax.swing.JFormattedTextField txtDataInicial;
    private javax.swing.JTextField txtFiltro;
    // End of variables declaration//GEN-END:variables

    private class VendasTableModel extends AbstractTableModel {

        private List<ScanntechVenda> linhas = new ArrayList<>();
        private final String[] colunas = {"Venda", "Registro", "Envio", "Cancelamento", "Situação", "Retorno"};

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
            ScanntechVenda venda = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return venda.getVendaUnicoId();
                case 1:
                    return venda.getDataRegistro();
                case 2:
                    return venda.getDataEnvio();
                case 3:
                    return venda.getCancelamento() == 1 ? "Sim" : "Não";
                case 4:
                    return situacao(venda.getTransmitido());
                default:
                    return venda.getRetorno();
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public ScanntechVenda getVenda(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        public void setLinhas(List<ScanntechVenda> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }
}
