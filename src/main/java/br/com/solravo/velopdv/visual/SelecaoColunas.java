package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.estilo.VeloTableColumn;
import br.com.solravo.velopdv.geral.Global;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Escolha das colunas visíveis da tabela de quem abre (PesquisaVenda). A primeira coluna (seleção
 * do lote) é controlada pela própria tabela e não entra na lista. Ao confirmar, marca
 * {@link VeloTableColumn#setVisivel} em cada coluna e deixa em {@link #colunasConf} os índices
 * visíveis separados por vírgula ("1,2,4"), o que o chamador grava no VELO.INI; cancelado, fica "".
 */
public class SelecaoColunas extends javax.swing.JDialog {

    public String colunasConf = "";
    private final List<VeloTableColumn> colunas;
    private final List<JCheckBox> checks = new ArrayList<>();

    public SelecaoColunas(java.awt.Dialog parent, List<VeloTableColumn> colunas) {
        super(parent, true);
        this.colunas = colunas;
        initComponents();
        getContentPane().setBackground(Color.WHITE);
        for (int i = 1; i < colunas.size(); i++) {
            JCheckBox chk = new JCheckBox(colunas.get(i).getNome(), colunas.get(i).isVisivel());
            chk.setBackground(Color.WHITE);
            chk.setFont(new java.awt.Font("Tahoma", 1, 14));
            chk.setForeground(new Color(112, 112, 112));
            chk.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyPressed(java.awt.event.KeyEvent evt) {
                    formKeyPressed(evt);
                }
            });
            checks.add(chk);
            pnColunas.add(chk);
        }
        setSize(getWidth(), 150 + 28 * checks.size());
        setLocationRelativeTo(parent);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        pnColunas = new javax.swing.JPanel();
        btnCancelar = new javax.swing.JButton();
        btnConfirmar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Colunas");
        setMinimumSize(new java.awt.Dimension(360, 200));
        setResizable(false);
        getContentPane().setLayout(new java.awt.BorderLayout(10, 10));

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("  Colunas exibidas");
        getContentPane().add(jLabel1, java.awt.BorderLayout.NORTH);

        pnColunas.setBackground(new java.awt.Color(255, 255, 255));
        pnColunas.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 20, 0, 20));
        pnColunas.setLayout(new javax.swing.BoxLayout(pnColunas, javax.swing.BoxLayout.Y_AXIS));
        getContentPane().add(pnColunas, java.awt.BorderLayout.CENTER);

        javax.swing.JPanel pnBotoes = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 10, 10));
        pnBotoes.setBackground(new java.awt.Color(255, 255, 255));

        btnCancelar.setBackground(new java.awt.Color(255, 255, 255));
        btnCancelar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnCancelar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        btnCancelar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        pnBotoes.add(btnCancelar);

        btnConfirmar.setBackground(Global.cor1);
        btnConfirmar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnConfirmar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnConfirmar.setForeground(new java.awt.Color(255, 255, 255));
        btnConfirmar.setText("Confirmar (F5)");
        btnConfirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        btnConfirmar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        pnBotoes.add(btnConfirmar);
        getContentPane().add(pnBotoes, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnConfirmarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfirmarActionPerformed
        confirmar();
    }//GEN-LAST:event_btnConfirmarActionPerformed

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            confirmar();
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_formKeyPressed

    private void confirmar() {
        StringJoiner conf = new StringJoiner(",");
        for (int i = 0; i < checks.size(); i++) {
            if (checks.get(i).isSelected()) {
                conf.add(Integer.toString(i + 1));
            }
        }
        if (conf.length() == 0) {
            JOptionPane.showMessageDialog(this, "Selecione ao menos uma coluna.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        for (int i = 0; i < checks.size(); i++) {
            colunas.get(i + 1).setVisivel(checks.get(i).isSelected());
        }
        colunasConf = conf.toString();
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnConfirmar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel pnColunas;
    // End of variables declaration//GEN-END:variables
}
