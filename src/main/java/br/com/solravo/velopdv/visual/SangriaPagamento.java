package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.SangriaSuprimentoDAO;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Categoria;
import br.com.solravo.velopdv.model.CentroCusto;
import br.com.solravo.velopdv.model.SangriaSuprimento;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

/**
 * Sangria de pagamento: dinheiro retirado da gaveta para pagar uma despesa,
 * lançado com a categoria e o centro de custo do pagamento.
 */
public class SangriaPagamento extends javax.swing.JDialog {

    public SangriaPagamento(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);
    }

    /**
     * Carrega as categorias de despesa e os centros de custo.
     */
    public void abreSangriaPagamento() {
        cmbCategoria.setModel(new DefaultComboBoxModel(SangriaSuprimentoDAO.listarCategorias().toArray()));
        cmbCategoria.setSelectedIndex(-1);

        List<CentroCusto> centros = SangriaSuprimentoDAO.listarCentroCusto();
        if (centros != null) {
            cmbCentroCusto.setModel(new DefaultComboBoxModel(centros.toArray()));
            cmbCentroCusto.setSelectedIndex(-1);
            for (CentroCusto centro : centros) {
                if (centro.getCentroCustoId() == Global.centroCustoId) {
                    cmbCentroCusto.setSelectedItem(centro);
                }
            }
        }
        txtValor.setText("0,00");
        txtValor.selectAll();
    }

    /**
     * Grava a sangria de pagamento no caixa aberto.
     */
    public static SangriaSuprimento lancar(BigDecimal valor, int categoriaId, int centroCustoId, String observacao) {
        SangriaSuprimento sangria = new SangriaSuprimento(null, valor, 0, observacao, 0);
        sangria.setIsSangriaPagamento(1);
        sangria.setCategoriaId(categoriaId);
        sangria.setCentroCustoId(centroCustoId);
        sangria.setCaixaAberturaUnicoId(Global.caixaAbertura.getCaixaAberturaUnicoId());
        sangria.gravar();
        return sangria;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txtValor = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        cmbCategoria = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        cmbCentroCusto = new javax.swing.JComboBox<>();
        jLabel4 = new javax.swing.JLabel();
        txtObservacao = new javax.swing.JTextField();
        btnSair = new javax.swing.JButton();
        btnSalvar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sangria de pagamento");
        setMinimumSize(new java.awt.Dimension(420, 430));
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Valor R$");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 15, 340, 20);

        txtValor.setDocument(new FormataValor(10, 2));
        txtValor.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        txtValor.setForeground(new java.awt.Color(112, 112, 112));
        txtValor.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtValor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtValorActionPerformed(evt);
            }
        });
        txtValor.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(txtValor);
        txtValor.setBounds(30, 35, 340, 50);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Categoria");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(30, 95, 340, 20);

        cmbCategoria.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        cmbCategoria.setForeground(new java.awt.Color(112, 112, 112));
        cmbCategoria.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(cmbCategoria);
        cmbCategoria.setBounds(30, 115, 340, 35);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Centro de custo");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(30, 160, 340, 20);

        cmbCentroCusto.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        cmbCentroCusto.setForeground(new java.awt.Color(112, 112, 112));
        cmbCentroCusto.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(cmbCentroCusto);
        cmbCentroCusto.setBounds(30, 180, 340, 35);

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel4.setForeground(new java.awt.Color(112, 112, 112));
        jLabel4.setText("Descrição do pagamento");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(30, 225, 340, 20);

        txtObservacao.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        txtObservacao.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(txtObservacao);
        txtObservacao.setBounds(30, 245, 340, 35);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSair.setText("<html><center>Sair<br/><small><i>(ESC)</small></i></center></html>");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(30, 310, 160, 45);

        btnSalvar.setBackground(Global.cor1);
        btnSalvar.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSalvar.setForeground(new java.awt.Color(255, 255, 255));
        btnSalvar.setText("<html><center>Confirmar<br/><small><i>(F5)</small></i></center></html>");
        btnSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });
        getContentPane().add(btnSalvar);
        btnSalvar.setBounds(210, 310, 160, 45);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void teclasAtalho(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        } else if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_F5) {
            btnSalvarActionPerformed(null);
        }
    }

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_formKeyPressed

    private void txtValorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtValorActionPerformed
        cmbCategoria.requestFocus();
    }//GEN-LAST:event_txtValorActionPerformed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        if (Global.caixaAbertura == null) {
            JOptionPane.showMessageDialog(this, "Não há caixa aberto", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        String texto = txtValor.getText().trim().replace(",", ".");
        BigDecimal valor = texto.isEmpty() || texto.equals(".") ? BigDecimal.ZERO : new BigDecimal(texto);
        if (valor.compareTo(BigDecimal.ZERO) <= 0) {
            JOptionPane.showMessageDialog(this, "Informe o valor", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            txtValor.requestFocus();
            return;
        }
        Categoria categoria = (Categoria) cmbCategoria.getSelectedItem();
        if (categoria == null || categoria.getExisteFilho() > 0) {
            JOptionPane.showMessageDialog(this, "Selecione a categoria do pagamento", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            cmbCategoria.requestFocus();
            return;
        }
        CentroCusto centroCusto = (CentroCusto) cmbCentroCusto.getSelectedItem();

        SangriaSuprimento sangria = lancar(valor, categoria.getCategoriaId(),
                centroCusto != null ? centroCusto.getCentroCustoId() : 0, txtObservacao.getText().trim());
        SuprimentoSangria.imprimirComprovante(sangria);

        dispose();
    }//GEN-LAST:event_btnSalvarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnSair;
    private javax.swing.JButton btnSalvar;
    private javax.swing.JComboBox<Object> cmbCategoria;
    private javax.swing.JComboBox<Object> cmbCentroCusto;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JTextField txtObservacao;
    private javax.swing.JTextField txtValor;
    // End of variables declaration//GEN-END:variables
}
