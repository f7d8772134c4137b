package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.estilo.FormataTxtPesquisa;
import br.com.solravo.velopdv.estilo.VeloHeaderRenderer;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Pessoa;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Pesquisa de clientes do banco local (nome, fantasia, CPF/CNPJ, código ou telefone).
 * Enter ou duplo clique seleciona; Esc fecha sem seleção. O chamador lê getPessoaSelecionada().
 * PesquisaFornecedor e PesquisaVendedor são esta tela com outra lista.
 */
public class PesquisaCliente extends javax.swing.JDialog {

    private dgPesquisaPessoaTableModel dtm;
    private Pessoa pessoaSelecionada;

    public PesquisaCliente(java.awt.Frame parent, boolean modal) {
        this(parent, modal, "Pesquisar cliente");
    }

    protected PesquisaCliente(java.awt.Frame parent, boolean modal, String titulo) {
        super(parent, modal);
        initComponents();
        setTitle(titulo);
        lblTitulo.setText(titulo);
    }

    public void abrePesquisa(String txtPesquisa) {
        ajustaTela();
        dtm.limpar();
        pessoaSelecionada = null;
        txtPesquisar.setText(txtPesquisa);
        pesquisar(txtPesquisa);
    }

    /** Lista da pesquisa; os subtipos trocam a consulta. */
    protected List<Pessoa> listar(String texto) {
        return PessoaDAO.pesquisaListaClientes(texto, Global.elevaEmpresa.getEmpresaId(), false);
    }

    /** Pontos de fidelidade e crédito do cliente escolhido, exibidos na venda. */
    protected void carregarSaldos(Pessoa pessoa) {
        PessoaService.verificaPontosClienteSelecionado(pessoa);
        PessoaService.verificaCashBackClienteSelecionado(pessoa);
    }

    /** Esconde as colunas de documento, telefone e cidade (pesquisa só por nome). */
    protected void esconderDetalhes() {
        jLabel1.setText("Pesquisar pelo nome");
        for (int i = 2; i < dgPesquisa.getColumnCount(); i++) {
            dgPesquisa.getColumnModel().getColumn(i).setMinWidth(0);
            dgPesquisa.getColumnModel().getColumn(i).setMaxWidth(0);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblTitulo = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        txtPesquisar = new javax.swing.JTextField();
        pnPesquisa = new javax.swing.JScrollPane();
        dgPesquisa = new javax.swing.JTable();
        btnSair = new javax.swing.JButton();
        btnSelecionar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(1000, 600));
        setResizable(false);
        getContentPane().setLayout(null);

        lblTitulo.setFont(new java.awt.Font("Tahoma", 1, 20)); // NOI18N
        lblTitulo.setForeground(new java.awt.Color(112, 112, 112));
        getContentPane().add(lblTitulo);
        lblTitulo.setBounds(20, 10, 600, 30);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Pesquisar por nome, CPF/CNPJ, código ou telefone");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 45, 500, 15);

        txtPesquisar.setDocument(new FormataTxtPesquisa());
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
        getContentPane().add(txtPesquisar);
        txtPesquisar.setBounds(20, 65, 600, 40);

        pnPesquisa.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        pnPesquisa.getViewport().setBackground(new java.awt.Color(255, 255, 255));

        dgPesquisa.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        dgPesquisa.setForeground(new java.awt.Color(85, 85, 85));
        dgPesquisa.setModel(new dgPesquisaPessoaTableModel());
        dgPesquisa.setGridColor(new java.awt.Color(255, 255, 255));
        dgPesquisa.setRowHeight(25);
        dgPesquisa.setSelectionBackground(Global.cor1);
        dgPesquisa.setSelectionForeground(new java.awt.Color(255, 255, 255));
        dgPesquisa.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgPesquisa.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dgPesquisaMouseClicked(evt);
            }
        });
        dgPesquisa.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgPesquisaKeyPressed(evt);
            }
        });
        pnPesquisa.setViewportView(dgPesquisa);

        getContentPane().add(pnPesquisa);
        pnPesquisa.setBounds(20, 120, 950, 370);

        btnSair.setBackground(new java.awt.Color(255, 255, 255));
        btnSair.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSair.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnSair.setText("Sair (Esc)");
        btnSair.setFocusable(false);
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(630, 505, 160, 40);

        btnSelecionar.setBackground(Global.cor1);
        btnSelecionar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSelecionar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnSelecionar.setForeground(new java.awt.Color(255, 255, 255));
        btnSelecionar.setText("Selecionar (Enter)");
        btnSelecionar.setFocusable(false);
        btnSelecionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSelecionarActionPerformed(evt);
            }
        });
        getContentPane().add(btnSelecionar);
        btnSelecionar.setBounds(810, 505, 160, 40);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void txtPesquisarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPesquisarActionPerformed
        pesquisar(txtPesquisar.getText());
    }//GEN-LAST:event_txtPesquisarActionPerformed

    private void txtPesquisarKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtPesquisarKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        } else if (evt.getKeyCode() == KeyEvent.VK_DOWN && dtm.getRowCount() > 0) {
            dgPesquisa.requestFocus();
            dgPesquisa.setRowSelectionInterval(0, 0);
        }
    }//GEN-LAST:event_txtPesquisarKeyPressed

    private void dgPesquisaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dgPesquisaMouseClicked
        if (evt.getClickCount() > 1) {
            selecionaPessoa();
        }
    }//GEN-LAST:event_dgPesquisaMouseClicked

    private void dgPesquisaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgPesquisaKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            evt.consume();
            selecionaPessoa();
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        } else if (evt.getKeyCode() != KeyEvent.VK_DOWN && evt.getKeyCode() != KeyEvent.VK_UP
                && evt.getKeyCode() > KeyEvent.VK_0) {
            txtPesquisar.requestFocus();
            txtPesquisar.setText(txtPesquisar.getText() + evt.getKeyChar());
            SwingUtilities.invokeLater(() -> txtPesquisar.setCaretPosition(txtPesquisar.getText().length()));
        }
    }//GEN-LAST:event_dgPesquisaKeyPressed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnSelecionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSelecionarActionPerformed
        selecionaPessoa();
    }//GEN-LAST:event_btnSelecionarActionPerformed

    private void pesquisar(String texto) {
        dtm.setLinhas(listar(texto.trim()));
        if (dtm.getRowCount() > 0) {
            dgPesquisa.requestFocus();
            dgPesquisa.setRowSelectionInterval(0, 0);
        } else {
            txtPesquisar.requestFocus();
            SwingUtilities.invokeLater(() -> txtPesquisar.setCaretPosition(txtPesquisar.getText().length()));
        }
    }

    private void selecionaPessoa() {
        if (dgPesquisa.getSelectedRow() < 0) {
            txtPesquisar.requestFocus();
            return;
        }
        pessoaSelecionada = dtm.getPessoa(dgPesquisa.getSelectedRow());
        carregarSaldos(pessoaSelecionada);
        dispose();
    }

    private void ajustaTela() {
        getContentPane().setBackground(Color.WHITE);
        setLocation((Global.SCREEN_SIZE.width - getWidth()) / 2, (Global.SCREEN_SIZE.height - getHeight()) / 2);

        dtm = (dgPesquisaPessoaTableModel) dgPesquisa.getModel();
        dgPesquisa.getTableHeader().setFont(new Font("Tahoma", Font.BOLD, 12));
        dgPesquisa.getTableHeader().setForeground(new Color(112, 112, 112));
        int[] larguras = {60, 330, 150, 130, 280};
        for (int i = 0; i < larguras.length; i++) {
            dgPesquisa.getColumnModel().getColumn(i).setPreferredWidth(larguras[i]);
            dgPesquisa.getColumnModel().getColumn(i).setHeaderRenderer(new VeloHeaderRenderer(i == 0 ? SwingConstants.RIGHT : SwingConstants.LEFT));
        }
    }

    public Pessoa getPessoaSelecionada() {
        return pessoaSelecionada;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnSair;
    private javax.swing.JButton btnSelecionar;
    private javax.swing.JTable dgPesquisa;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel lblTitulo;
    private javax.swing.JScrollPane pnPesquisa;
    private javax.swing.JTextField txtPesquisar;
    // End of variables declaration//GEN-END:variables

    private class dgPesquisaPessoaTableModel extends AbstractTableModel {

        private List<Pessoa> linhas = new ArrayList<>();
        private final String[] colunas = {"Cód", "Nome / Razão social", "CPF/CNPJ", "Telefone", "Cidade"};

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
            return columnIndex == 0 ? Integer.class : String.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Pessoa pessoa = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0: return pessoa.getPessoaId();
                case 1: return pessoa.getNomeRazaoSocial();
                case 2: return pessoa.getCpfCnpjFormatado();
                case 3: return pessoa.getTelefone();
                case 4: return pessoa.getEndereco() == null || pessoa.getEndereco().getMunicipio() == null ? ""
                        : pessoa.getEndereco().getMunicipio() + (pessoa.getEndereco().getEstado() == null ? "" : "/" + pessoa.getEndereco().getEstado());
                default: throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public Pessoa getPessoa(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        public void limpar() {
            linhas.clear();
            fireTableDataChanged();
        }

        public void setLinhas(List<Pessoa> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }
}
