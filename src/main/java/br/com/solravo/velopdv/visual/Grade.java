package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ProdutoGrade;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.List;

/**
 * Escolha da grade (cor, tamanho...) do produto que está sendo vendido.
 * Preencher txtId, produtoNome e precoUnitario e chamar IniciaGrade antes de
 * exibir; a grade escolhida fica em pg.
 */
public class Grade extends javax.swing.JDialog {

    public int txtId;
    public String produtoNome = "";
    public String precoUnitario = "";
    public boolean selecionouGrade = false;
    public ProdutoGrade pg;

    public Grade(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.getContentPane().setBackground(Color.WHITE);
    }

    /**
     * Monta um botão para cada grade ativa do produto, nas colunas da grade.
     */
    public void IniciaGrade() {
        lblProduto.setText(produtoNome);
        lblPreco.setText("R$ " + precoUnitario);

        List<ProdutoGrade> grades = ProdutoDAO.listarGrade(txtId);
        pnGrades.removeAll();
        if (grades != null && !grades.isEmpty()) {
            int colunas = Math.max(1, Math.min(grades.get(0).getNumColuna(), 5));
            javax.swing.JPanel pnLinhas = new javax.swing.JPanel(new GridLayout(0, colunas, 10, 10));
            pnLinhas.setBackground(Color.WHITE);
            pnGrades.add(pnLinhas, java.awt.BorderLayout.NORTH);
            for (ProdutoGrade grade : grades) {
                gradeRenderer gr = new gradeRenderer();
                gr.setPreferredSize(new java.awt.Dimension(150, 160));
                gr.btnGrade.setBackground(Global.cor1);
                gr.btnGrade.setText("<html><center>" + grade.getColunaLinha() + "</center></html>");
                gr.lblColuna.setText("R$ " + Global.formataValor.format(grade.getPrecoVenda()));
                gr.lblLinha.setText(Global.isMostrarEstoque && grade.getEstoqueAtual() != null
                        ? "Estoque: " + Global.formataQtd[3].format(grade.getEstoqueAtual()) : "");
                gr.btnGrade.addActionListener(evt -> selecionaGrade(grade));
                gr.btnGrade.addKeyListener(new java.awt.event.KeyAdapter() {
                    public void keyPressed(java.awt.event.KeyEvent evt) {
                        formKeyPressed(evt);
                    }
                });
                pnLinhas.add(gr);
            }
        }
        pnGrades.revalidate();
        this.setLocationRelativeTo(getParent());
    }

    private void selecionaGrade(ProdutoGrade grade) {
        pg = grade;
        selecionouGrade = true;
        dispose();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblProduto = new javax.swing.JLabel();
        lblPreco = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        pnGrades = new javax.swing.JPanel();
        btnSair = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Grade do produto");
        setMinimumSize(new java.awt.Dimension(860, 560));
        setResizable(false);
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().setLayout(null);

        lblProduto.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        lblProduto.setForeground(new java.awt.Color(112, 112, 112));
        getContentPane().add(lblProduto);
        lblProduto.setBounds(20, 10, 620, 35);

        lblPreco.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        lblPreco.setForeground(Global.cor1);
        lblPreco.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        getContentPane().add(lblPreco);
        lblPreco.setBounds(650, 10, 180, 35);

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEmptyBorder());

        pnGrades.setBackground(new java.awt.Color(255, 255, 255));
        pnGrades.setLayout(new java.awt.BorderLayout());
        jScrollPane1.setViewportView(pnGrades);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(20, 55, 810, 390);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSair.setText("<html><center>Sair<br/><small><i>(ESC)</small></i></center></html>");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        btnSair.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(680, 460, 150, 45);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        }
    }//GEN-LAST:event_formKeyPressed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        selecionouGrade = false;
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnSair;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblPreco;
    private javax.swing.JLabel lblProduto;
    private javax.swing.JPanel pnGrades;
    // End of variables declaration//GEN-END:variables
}
