package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.AtalhoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.geral.atalho.Atalho;
import br.com.solravo.velopdv.geral.atalho.AtalhoService;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * Configuração dos atalhos de teclado: escolhe a função, pressiona a nova
 * combinação de teclas e ela é gravada (AtalhoDAO) e aplicada (AtalhoService).
 */
public class ConfiguracaoAtalhos extends javax.swing.JDialog {

    private final AtalhosTableModel dtm = new AtalhosTableModel();

    // Função aguardando a nova combinação de teclas (null: fora da captura)
    private AcaoAtalho acaoCaptura = null;

    public ConfiguracaoAtalhos(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);

        AtalhoService.garantirPadrao();
        List<AcaoAtalho> acoes = new ArrayList<>();
        for (AcaoAtalho acao : AcaoAtalho.values()) {
            if (!acao.isSomenteMenu() && acao.isConfiguravel()) {
                acoes.add(acao);
            }
        }
        dtm.setLinhas(acoes);
        if (!acoes.isEmpty()) {
            dgAtalhos.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Grava e aplica o novo atalho da função (o padrão dela apaga o registro
     * gravado).
     *
     * @return a função que já usa a combinação (nada é gravado); null se gravou
     */
    public static AcaoAtalho alterar(AcaoAtalho acao, Atalho atalho) {
        AcaoAtalho existente = Global.acaoPorAtalho.get(atalho);
        if (existente != null && existente != acao) {
            return existente;
        }
        if (atalho.equals(acao.getAtalhoPadrao())) {
            AtalhoDAO.remover(acao);
        } else {
            AtalhoDAO.salvar(acao, atalho);
        }
        AtalhoService.carregar();
        return null;
    }

    // Teclas usadas na digitação (codigos, quantidades) nao podem ser atalho sem CTRL/ALT
    private static boolean isTeclaDigitacao(Atalho atalho) {
        if (atalho.isCtrl() || atalho.isAlt()) {
            return false;
        }
        int tecla = atalho.getKeyCode();
        return (tecla >= KeyEvent.VK_0 && tecla <= KeyEvent.VK_9)
                || (tecla >= KeyEvent.VK_A && tecla <= KeyEvent.VK_Z)
                || (tecla >= KeyEvent.VK_NUMPAD0 && tecla <= KeyEvent.VK_NUMPAD9)
                || (tecla >= KeyEvent.VK_LEFT && tecla <= KeyEvent.VK_DOWN)
                || tecla == KeyEvent.VK_SPACE || tecla == KeyEvent.VK_BACK_SPACE || tecla == KeyEvent.VK_ENTER;
    }

    private void iniciaCaptura() {
        if (dgAtalhos.getSelectedRow() < 0) {
            return;
        }
        acaoCaptura = dtm.getAcao(dgAtalhos.getSelectedRow());
        lblInstrucao.setText("Pressione as teclas do novo atalho de \"" + acaoCaptura.getDescricao() + "\" (ESC cancela)");
        lblInstrucao.setForeground(Global.cor1);
        dgAtalhos.requestFocus();
    }

    private void encerraCaptura() {
        acaoCaptura = null;
        lblInstrucao.setText("Selecione a função e pressione ENTER para alterar o atalho");
        lblInstrucao.setForeground(new java.awt.Color(112, 112, 112));
        dtm.fireTableDataChanged();
    }

    private void aplica(AcaoAtalho acao, Atalho atalho) {
        int linha = dgAtalhos.getSelectedRow();
        AcaoAtalho existente = alterar(acao, atalho);
        if (existente != null) {
            JOptionPane.showMessageDialog(this, "O atalho " + atalho.getRotulo() + " já é usado por \"" + existente.getDescricao() + "\"",
                    "Atenção", JOptionPane.ERROR_MESSAGE);
        }
        encerraCaptura();
        if (linha > -1) {
            dgAtalhos.setRowSelectionInterval(linha, linha);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblInstrucao = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        dgAtalhos = new javax.swing.JTable();
        btnSair = new javax.swing.JButton();
        btnRestaurarTodos = new javax.swing.JButton();
        btnPadrao = new javax.swing.JButton();
        btnAlterar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configurar atalhos");
        setMinimumSize(new java.awt.Dimension(760, 640));
        setResizable(false);
        getContentPane().setLayout(null);

        lblInstrucao.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblInstrucao.setForeground(new java.awt.Color(112, 112, 112));
        lblInstrucao.setText("Selecione a função e pressione ENTER para alterar o atalho");
        getContentPane().add(lblInstrucao);
        lblInstrucao.setBounds(20, 15, 710, 25);

        dgAtalhos.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        dgAtalhos.setForeground(new java.awt.Color(85, 85, 85));
        dgAtalhos.setModel(dtm);
        dgAtalhos.setRowHeight(26);
        dgAtalhos.setSelectionBackground(Global.cor1a30);
        dgAtalhos.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgAtalhos.setShowHorizontalLines(false);
        dgAtalhos.setShowVerticalLines(false);
        dgAtalhos.getTableHeader().setFont(new java.awt.Font("Tahoma", 1, 12));
        dgAtalhos.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));
        dgAtalhos.getTableHeader().setReorderingAllowed(false);
        dgAtalhos.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dgAtalhosMouseClicked(evt);
            }
        });
        dgAtalhos.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgAtalhosKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(dgAtalhos);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(20, 50, 710, 450);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSair.setText("<html><center>Sair<br/><small><i>(ESC)</small></i></center></html>");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(20, 520, 150, 50);

        btnRestaurarTodos.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnRestaurarTodos.setText("<html><center>Restaurar todos<br/>os padrões</center></html>");
        btnRestaurarTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRestaurarTodosActionPerformed(evt);
            }
        });
        getContentPane().add(btnRestaurarTodos);
        btnRestaurarTodos.setBounds(250, 520, 150, 50);

        btnPadrao.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnPadrao.setText("<html><center>Usar padrão<br/><small><i>(DEL)</small></i></center></html>");
        btnPadrao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPadraoActionPerformed(evt);
            }
        });
        getContentPane().add(btnPadrao);
        btnPadrao.setBounds(415, 520, 150, 50);

        btnAlterar.setBackground(Global.cor1);
        btnAlterar.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnAlterar.setForeground(new java.awt.Color(255, 255, 255));
        btnAlterar.setText("<html><center>Alterar<br/><small><i>(ENTER)</small></i></center></html>");
        btnAlterar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAlterarActionPerformed(evt);
            }
        });
        getContentPane().add(btnAlterar);
        btnAlterar.setBounds(580, 520, 150, 50);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void dgAtalhosMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dgAtalhosMouseClicked
        if (evt.getClickCount() > 1) {
            iniciaCaptura();
        }
    }//GEN-LAST:event_dgAtalhosMouseClicked

    private void dgAtalhosKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgAtalhosKeyPressed
        if (acaoCaptura != null) {
            evt.consume();
            int tecla = evt.getKeyCode();
            if (tecla == KeyEvent.VK_CONTROL || tecla == KeyEvent.VK_ALT || tecla == KeyEvent.VK_SHIFT
                    || tecla == KeyEvent.VK_META || tecla == KeyEvent.VK_ALT_GRAPH || tecla == KeyEvent.VK_UNDEFINED) {
                return; // espera a tecla que acompanha os modificadores
            }
            if (tecla == KeyEvent.VK_ESCAPE) {
                encerraCaptura();
                return;
            }
            Atalho atalho = Atalho.de(evt);
            if (isTeclaDigitacao(atalho)) {
                JOptionPane.showMessageDialog(this, "A tecla " + atalho.getRotulo() + " é usada na digitação; combine com CTRL ou ALT",
                        "Atenção", JOptionPane.ERROR_MESSAGE);
                return;
            }
            aplica(acaoCaptura, atalho);
        } else if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            evt.consume();
            iniciaCaptura();
        } else if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            btnPadraoActionPerformed(null);
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        }
    }//GEN-LAST:event_dgAtalhosKeyPressed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnAlterarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAlterarActionPerformed
        iniciaCaptura();
    }//GEN-LAST:event_btnAlterarActionPerformed

    private void btnPadraoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPadraoActionPerformed
        if (dgAtalhos.getSelectedRow() > -1) {
            AcaoAtalho acao = dtm.getAcao(dgAtalhos.getSelectedRow());
            aplica(acao, acao.getAtalhoPadrao());
        }
    }//GEN-LAST:event_btnPadraoActionPerformed

    private void btnRestaurarTodosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRestaurarTodosActionPerformed
        Object[] options = {"Sim", "Não"};
        int i = JOptionPane.showOptionDialog(this, "Restaurar o atalho padrão de todas as funções?", "Atenção",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        if (i == 0) {
            AtalhoDAO.limparTudo();
            AtalhoService.carregar();
            encerraCaptura();
        }
    }//GEN-LAST:event_btnRestaurarTodosActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAlterar;
    private javax.swing.JButton btnPadrao;
    private javax.swing.JButton btnRestaurarTodos;
    private javax.swing.JButton btnSair;
    private javax.swing.JTable dgAtalhos;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblInstrucao;
    // End of variables declaration//GEN-END:variables

    private class AtalhosTableModel extends AbstractTableModel {

        private List<AcaoAtalho> linhas = new ArrayList<>();
        private final String[] colunas = {"Função", "Atalho", "Padrão"};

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
            AcaoAtalho acao = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return acao.getDescricao();
                case 1:
                    Atalho atalho = Global.atalhoPorAcao.get(acao);
                    return atalho != null ? atalho.getRotulo() : "";
                default:
                    return acao.getAtalhoPadrao().getRotulo();
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public AcaoAtalho getAcao(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        public void setLinhas(List<AcaoAtalho> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }
}
