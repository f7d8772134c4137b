/*
 * A modal dialog where the user picks which groups of local data to refresh from the server and
 * then starts the copy. Each checked group (products, clients, users, configurations) adds a fixed
 * set of table names, and all of them are passed in one SincManual.copiarTabelas call against the
 * base named after Global.getVeloId(). When "Todas as informações" is checked, it takes priority
 * over the others and opens a PopCopiando dialog instead. The dialog closes after the Sincronizar
 * action whether or not anything was copied.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.sinc.SincManual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class Sincronizacao extends JDialog {

    //PARTINDO DO PRINCIPIO QUE NAO IRA SALVAR  
    public boolean isSalvar = false;
    List impressoras = new ArrayList();
    private JButton btnSair;
    private JButton btnSincronizar;
    private JCheckBox chkClientes;
    private JCheckBox chkConfiguracoes;
    private JCheckBox chkProdutos;
    private JCheckBox chkTudo;
    private JCheckBox chkUsuarios;
    private JLabel jLabel1;

    public Sincronizacao(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(Color.WHITE);
        // Centres on the full screen using Global.SCREEN_SIZE after pack has fixed the size, for
        // example x = (1920 - 375) / 2 = 772 on a 1920-pixel-wide screen.
        setLocation((Global.SCREEN_SIZE.width - getWidth()) / 2, (Global.SCREEN_SIZE.height - getHeight()) / 2);
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        chkProdutos = new JCheckBox();
        btnSincronizar = new JButton();
        btnSair = new JButton();
        chkClientes = new JCheckBox();
        chkTudo = new JCheckBox();
        chkUsuarios = new JCheckBox();
        chkConfiguracoes = new JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(375, 400));
        setPreferredSize(new Dimension(375, 400));
        // The listener is on the dialog itself, so Escape closes it only while the dialog, not a
        // child component, has keyboard focus.
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        // Absolute positioning; every component below is placed with fixed setBounds values inside
        // the 375x400 minimum size.
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 20));
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("O que você deseja sincronizar?");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(40, 20, 300, 25);

        chkProdutos.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkProdutos.setForeground(new java.awt.Color(112, 112, 112));
        chkProdutos.setText("Produtos");
        chkProdutos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkProdutosActionPerformed(evt);
            }
        });
        getContentPane().add(chkProdutos);
        chkProdutos.setBounds(40, 70, 190, 21);

        btnSincronizar.setBackground(Global.cor1);
        btnSincronizar.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnSincronizar.setForeground(new java.awt.Color(255, 255, 255));
        btnSincronizar.setText("Sincronizar");
        btnSincronizar.setPreferredSize(new Dimension(151, 46));
        btnSincronizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSincronizarActionPerformed(evt);
            }
        });
        getContentPane().add(btnSincronizar);
        btnSincronizar.setBounds(200, 310, 130, 40);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnSair.setText("Sair");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(40, 310, 130, 40);

        chkClientes.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkClientes.setForeground(new java.awt.Color(112, 112, 112));
        chkClientes.setText("Clientes");
        chkClientes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkClientesActionPerformed(evt);
            }
        });
        getContentPane().add(chkClientes);
        chkClientes.setBounds(40, 110, 190, 21);

        chkTudo.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkTudo.setForeground(new java.awt.Color(112, 112, 112));
        chkTudo.setText("Todas as informações");
        chkTudo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkTudoActionPerformed(evt);
            }
        });
        getContentPane().add(chkTudo);
        chkTudo.setBounds(40, 230, 190, 21);

        chkUsuarios.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkUsuarios.setForeground(new java.awt.Color(112, 112, 112));
        chkUsuarios.setText("Usuários");
        chkUsuarios.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkUsuariosActionPerformed(evt);
            }
        });
        getContentPane().add(chkUsuarios);
        chkUsuarios.setBounds(40, 150, 190, 21);

        chkConfiguracoes.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkConfiguracoes.setForeground(new java.awt.Color(112, 112, 112));
        chkConfiguracoes.setText("Configurações");
        chkConfiguracoes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkConfiguracoesActionPerformed(evt);
            }
        });
        getContentPane().add(chkConfiguracoes);
        chkConfiguracoes.setBounds(40, 190, 190, 21);

        pack();
    }

    /**
     * Builds the list of table names from the checked boxes, then copies them. With Produtos and
     * Clientes checked, the list holds 16 + 4 = 20 names; with all four groups checked, it holds
     * 27.
     */
    private void btnSincronizarActionPerformed(ActionEvent evt) {

        List tabelas = new ArrayList();
        // Full copy path: the individual boxes are ignored, and PopCopiando runs modally with its
        // boolean flags set to true and false. Any exception is only printed.
        if (chkTudo.isSelected()) {
            try {
                PopCopiando pc = new PopCopiando(PrincipalView.getPrincipal(), true, false);
                pc.setVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else // SO ATUALIZA AS TABELA DO FILTRADO        
        {

            // Product data includes related barcode, stock, grade, price, complement and kit
            // tables, plus the three scanntech promotion tables.
            if (chkProdutos.isSelected()) {
                tabelas.add("produto");
                tabelas.add("produtobarras");
                tabelas.add("produtoempresa");
                tabelas.add("produtoestoque");
                tabelas.add("produtoestoqueqtd");
                tabelas.add("produtograde");
                tabelas.add("produtogradeempresa");
                tabelas.add("produtotabelaprecoespecial");
                tabelas.add("produtoprecoqtd");
                tabelas.add("produtocomplemento");
                tabelas.add("produtocategoriacomplemento");
                tabelas.add("produtokit");
                tabelas.add("produtoKitOpcao");

                tabelas.add("scanntechpromocao");
                tabelas.add("scanntechpromocaoitem");
                tabelas.add("scanntechpromocaobin");
            }

            if (chkClientes.isSelected()) {
                tabelas.add("pessoa");
                tabelas.add("pessoaendereco");
                tabelas.add("pessoatelefone");
                tabelas.add("pessoaclassificacao");
            }

            if (chkUsuarios.isSelected()) {
                tabelas.add("elevausuario");
                tabelas.add("elevausuarioempresa");
                tabelas.add("elevausuariopermissao");
                tabelas.add("elevausuariopermissaoempresa");
            }

            if (chkConfiguracoes.isSelected()) {
                tabelas.add("elevaparametro");
                tabelas.add("elevaparametroempresa");
                tabelas.add("elevaparametrousuario");
            }

            if (tabelas.size() > 0) // EXECULTA APENAS SE TIVER ALGUMA TABELA
            {
                try {
                    // toArray fills the pre-sized String array in list order, so the tables are
                    // passed in the order they were added above.
                    String[] strTabelas = new String[tabelas.size()];
                    strTabelas = (String[]) tabelas.toArray(strTabelas);

                    // Copies the selected tables from the base "base_" plus the Velo id, with the
                    // third argument true.
                    SincManual.copiarTabelas("base_" + Global.getVeloId(), strTabelas, true);
                    if (chkConfiguracoes.isSelected()) // MOD.PDV
                    {
                        // Runs only after the first copy returns without an exception, because
                        // both calls share one try block. It copies the estado and velomodulopdv
                        // tables from the "cep" base.
                        SincManual.copiarTabelas("cep", new String[]{"estado", "velomodulopdv"}, true);
                    }
                } catch (Exception ex) {
                    // Copy errors are printed and swallowed; the dialog still closes below, so the
                    // user gets no message.
                    ex.printStackTrace();
                }
            }
        }

        // Reached on every path: after a full copy, a partial copy, a failed copy, or when no box
        // was checked and nothing was copied.
        this.dispose();
    }

    /**
     * isSalvar is only ever set to false in this class, so closing through Sair reports nothing
     * saved.
     */
    private void btnSairActionPerformed(ActionEvent evt) {
        isSalvar = false;
        this.dispose();
    }

    private void chkProdutosActionPerformed(ActionEvent evt) {

    }

    /**
     * Escape closes without copying, like Sair, but leaves isSalvar untouched.
     */
    private void formKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }

    private void chkClientesActionPerformed(ActionEvent evt) {

    }

    private void chkTudoActionPerformed(ActionEvent evt) {

    }

    private void chkUsuariosActionPerformed(ActionEvent evt) {

    }

    private void chkConfiguracoesActionPerformed(ActionEvent evt) {

    }
}
