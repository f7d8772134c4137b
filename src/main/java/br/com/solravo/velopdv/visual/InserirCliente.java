package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Pessoa;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Inclui na venda aberta o cliente do CPF/CNPJ digitado: procura no banco local e depois na API
 * (cliente cadastrado em outra loja ainda não sincronizado, que passa a ficar no banco local).
 * Não encontrado, oferece o cadastro. O cliente entra na venda como pela pesquisa de cliente (F2).
 */
public class InserirCliente extends javax.swing.JDialog {

    public InserirCliente(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(Color.WHITE);
        setLocationRelativeTo(parent);
    }

    /**
     * Cliente do CPF/CNPJ (só dígitos): o do banco local ou, se não houver, o da API gravado no banco local.
     *
     * @return o cliente, ou null quando não existe (ou a API está fora e ele não está no banco local)
     */
    public static Pessoa localizarCliente(String cpfCnpj) {
        for (Pessoa pessoa : PessoaDAO.pesquisaListaClientes(cpfCnpj, Global.elevaEmpresa.getEmpresaId(), false)) {
            if (cpfCnpj.equals(pessoa.getCpfCnpj().replaceAll("[^0-9]", ""))) {
                return pessoa;
            }
        }
        try {
            Pessoa pessoa = PessoaService.verificaCpfCnpjPessoa(cpfCnpj);
            if (pessoa != null && pessoa.getPessoaId() > 0 && PessoaDAO.gravarClienteLocal(pessoa)) {
                return PessoaDAO.pesquisaClienteById(pessoa.getPessoaId());
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao consultar o cliente " + cpfCnpj + " na API", ex);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txtCpfCnpj = new javax.swing.JTextField();
        btnSair = new javax.swing.JButton();
        btnConfirmar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inserir cliente");
        setMinimumSize(new java.awt.Dimension(420, 220));
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("CPF/CNPJ do cliente");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 15, 370, 25);

        txtCpfCnpj.setDocument(new FormataValor(14, 0));
        txtCpfCnpj.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        txtCpfCnpj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCpfCnpjActionPerformed(evt);
            }
        });
        txtCpfCnpj.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCpfCnpjKeyPressed(evt);
            }
        });
        getContentPane().add(txtCpfCnpj);
        txtCpfCnpj.setBounds(20, 45, 370, 45);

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
        btnSair.setBounds(20, 115, 175, 40);

        btnConfirmar.setBackground(Global.cor1);
        btnConfirmar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnConfirmar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnConfirmar.setForeground(new java.awt.Color(255, 255, 255));
        btnConfirmar.setText("Confirmar (Enter)");
        btnConfirmar.setFocusable(false);
        btnConfirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        getContentPane().add(btnConfirmar);
        btnConfirmar.setBounds(215, 115, 175, 40);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void txtCpfCnpjActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCpfCnpjActionPerformed
        confirmar();
    }//GEN-LAST:event_txtCpfCnpjActionPerformed

    private void txtCpfCnpjKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCpfCnpjKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_txtCpfCnpjKeyPressed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnConfirmarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfirmarActionPerformed
        confirmar();
    }//GEN-LAST:event_btnConfirmarActionPerformed

    private void confirmar() {
        String cpfCnpj = InserirCpfCliente.cpfCnpjValido(txtCpfCnpj.getText(), true);
        if (cpfCnpj == null) {
            JOptionPane.showMessageDialog(this, "CPF/CNPJ inválido.", "Atenção", JOptionPane.WARNING_MESSAGE);
            txtCpfCnpj.selectAll();
            txtCpfCnpj.requestFocus();
            return;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Pessoa cliente = localizarCliente(cpfCnpj);
        setCursor(Cursor.getDefaultCursor());

        if (cliente == null) {
            int i = JOptionPane.showConfirmDialog(this, "Cliente não encontrado.\nDeseja cadastrar?", "Atenção", JOptionPane.YES_NO_OPTION);
            if (i != JOptionPane.YES_OPTION) {
                txtCpfCnpj.selectAll();
                txtCpfCnpj.requestFocus();
                return;
            }
            CadastrarCliente cadastro = new CadastrarCliente(PrincipalView.getPrincipal(), true);
            cadastro.setCpfCnpj(cpfCnpj);
            cadastro.setVisible(true);
            if (cadastro.getClienteCadastrado() == null) {
                return;
            }
            cliente = PessoaDAO.pesquisaClienteById(cadastro.getClienteCadastrado().getPessoaId());
        }

        dispose();
        PessoaService.verificaPontosClienteSelecionado(cliente);
        PessoaService.verificaCashBackClienteSelecionado(cliente);
        Principal.adicionaClienteVenda(cliente, true);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnConfirmar;
    private javax.swing.JButton btnSair;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JTextField txtCpfCnpj;
    // End of variables declaration//GEN-END:variables
}
