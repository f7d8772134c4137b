/*
 * A modal prompt that asks a supervisor to authorise an action, either by username and password or
 * by a card value typed into the password field. The entered values go to UsuarioDAO, scoped to
 * the company in Global.elevaEmpresa. On success the dialog sets colocouSenha to 1, keeps the
 * returned ElevaUsuario in usuarioSupervisor, writes a status text through PrincipalController and
 * closes. On failure it warns and clears the fields. F12 switches between the two entry modes,
 * rearranging the same components, and Escape or closing the window cancels unless a successful
 * authorisation already happened.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.UsuarioDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.PrincipalController;
import br.com.solravo.velopdv.model.ElevaUsuario;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class SenhaLiberacao extends JDialog {

    private int elevaModuloPdvId = 0;
    /**
     * Result flag that stays readable after the dialog closes: 1 only after a successful lookup, 0
     * after a reset or cancel.
     */
    public int colocouSenha = 0;
    /**
     * Supervisor found by the last lookup, or null when none was found, the dialog was cancelled
     * or the fields were reset.
     */
    public ElevaUsuario usuarioSupervisor;
    /**
     * 0 means username and password entry, 1 means card entry through txtSenha. It is not reset by
     * abreSenhaLiberacao, so a reopened dialog keeps the last mode.
     */
    private int modo = 0;
    private JButton btnCartao;
    private JButton btnConfirmarSenhaSupervisor;
    private JLabel lblSenha;
    private JLabel lblUsuario;
    private JPasswordField txtSenha;
    private JTextField txtUsuario;

    public SenhaLiberacao(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Centres the dialog over the main window and overrides the screen-centring done at the
        // end of initComponents. For example, a main window at x=100 with width 1000 gives x = 100
        // + (1000 - 435) / 2 = 382.
        setLocation(PrincipalView.getPrincipal().getX() + (PrincipalView.getPrincipal().getWidth() - getWidth()) / 2,
                PrincipalView.getPrincipal().getY() + (PrincipalView.getPrincipal().getHeight() - getHeight()) / 2);
    }

    /**
     * Same as the Frame constructor but owned by another dialog; placement is still computed from
     * the main window, not from the owner.
     */
    public SenhaLiberacao(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocation(PrincipalView.getPrincipal().getX() + (PrincipalView.getPrincipal().getWidth() - getWidth()) / 2,
                PrincipalView.getPrincipal().getY() + (PrincipalView.getPrincipal().getHeight() - getHeight()) / 2);
    }

    /**
     * Resets the result fields and re-applies the layout for the current mode before the dialog is
     * shown again.
     */
    public void abreSenhaLiberacao() {
        limparCampos();
    }

    private void limparCampos() {

        txtUsuario.setText("");
        txtSenha.setText("");
        usuarioSupervisor = null;
        colocouSenha = 0;
        // Re-applying the layout also moves focus to the first field of the current mode.
        if (modo == 0) {
            limparUsuario();
        } else {
            limparCartao();
        }
    }

    private void initComponents() {

        txtUsuario = new JTextField();
        btnConfirmarSenhaSupervisor = new JButton();
        lblUsuario = new JLabel();
        lblSenha = new JLabel();
        txtSenha = new JPasswordField();
        btnCartao = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Permissão");
        setIconImage(new ImageIcon(getClass().getResource("/imgs/logo.png")).getImage());
        setMinimumSize(new Dimension(435, 200));
        // Keeps this dialog from being blocked by other application-modal dialogs.
        setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        // Absolute positioning: limparCartao and limparUsuario depend on it when they move
        // components by hand.
        getContentPane().setLayout(null);

        txtUsuario.setFont(new java.awt.Font("Tahoma", 0, 20));
        txtUsuario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtUsuarioActionPerformed(evt);
            }
        });
        txtUsuario.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtUsuarioKeyPressed(evt);
            }
        });
        getContentPane().add(txtUsuario);
        txtUsuario.setBounds(43, 35, 280, 40);

        btnConfirmarSenhaSupervisor.setFont(new java.awt.Font("Tahoma", 0, 20));
        btnConfirmarSenhaSupervisor.setText("Confirmar");
        btnConfirmarSenhaSupervisor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarSenhaSupervisorActionPerformed(evt);
            }
        });
        getContentPane().add(btnConfirmarSenhaSupervisor);
        btnConfirmarSenhaSupervisor.setBounds(145, 187, 119, 33);

        lblUsuario.setFont(new java.awt.Font("Tahoma", 1, 16));
        lblUsuario.setText("Usuário:");
        getContentPane().add(lblUsuario);
        lblUsuario.setBounds(43, 11, 120, 20);

        lblSenha.setFont(new java.awt.Font("Tahoma", 1, 16));
        lblSenha.setText("Senha:");
        getContentPane().add(lblSenha);
        lblSenha.setBounds(43, 96, 56, 20);

        txtSenha.setFont(new java.awt.Font("Tahoma", 0, 20));
        txtSenha.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtSenhaActionPerformed(evt);
            }
        });
        txtSenha.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtSenhaKeyPressed(evt);
            }
        });
        getContentPane().add(txtSenha);
        txtSenha.setBounds(43, 122, 280, 40);

        btnCartao.setFont(new java.awt.Font("Tahoma", 1, 12));
        btnCartao.setForeground(new java.awt.Color(112, 112, 112));
        btnCartao.setText("F12");
        btnCartao.setIcon(IconFontSwing.buildIcon(FontAwesome.CREDIT_CARD, 15f, new Color(96, 28, 108)));
        btnCartao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCartaoActionPerformed(evt);
            }
        });
        btnCartao.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnCartaoKeyPressed(evt);
            }
        });
        getContentPane().add(btnCartao);
        btnCartao.setBounds(330, 35, 80, 40);

        // Initial height 273 is for user mode; the mode layouts later set 270 or 200.
        setSize(new java.awt.Dimension(435, 273));
        setLocationRelativeTo(null);
    }

    private void btnConfirmarSenhaSupervisorActionPerformed(ActionEvent evt) {
        // The whole condition reduces to the password field being non-empty, so the username is
        // not required before the lookup runs. SQL errors are only printed, and the dialog stays
        // open.
        if ((!txtSenha.getText().equalsIgnoreCase("") && !txtUsuario.getText().equalsIgnoreCase(""))
                || (!txtSenha.getText().equalsIgnoreCase(""))) {
            try {
                getPermissaoSupervisor();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void txtUsuarioActionPerformed(ActionEvent evt) {
        if ((!txtSenha.getText().equalsIgnoreCase("") && !txtUsuario.getText().equalsIgnoreCase(""))
                || (!txtSenha.getText().equalsIgnoreCase(""))) {
            try {
                getPermissaoSupervisor();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } else {
            // Enter in the username field with an empty password moves focus to the password field
            // instead of querying.
            if (txtSenha.getText().trim().equals("")) {
                txtSenha.requestFocus();
            }
        }
    }

    private void txtSenhaActionPerformed(ActionEvent evt) {
        if ((!txtSenha.getText().equalsIgnoreCase("") && !txtUsuario.getText().equalsIgnoreCase(""))
                || (!txtSenha.getText().equalsIgnoreCase(""))) {
            try {
                getPermissaoSupervisor();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void formWindowClosed(WindowEvent evt) {
        // Runs on every close, including the dispose after a successful lookup; see
        // sairSenhaLiberacao for why that does not erase the result.
        sairSenhaLiberacao();
    }

    /**
     * Escape cancels and F12 toggles the mode. The same keys are handled on txtUsuario and
     * btnCartao, so they work wherever focus is.
     */
    private void txtSenhaKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            sairSenhaLiberacao();
        } else if (evt.getKeyCode() == KeyEvent.VK_F12) {
            trocarModo();
        }
    }

    private void txtUsuarioKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            sairSenhaLiberacao();
        } else if (evt.getKeyCode() == KeyEvent.VK_F12) {
            trocarModo();
        }
    }

    private void btnCartaoActionPerformed(ActionEvent evt) {
        trocarModo();
    }

    private void btnCartaoKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            sairSenhaLiberacao();
        } else if (evt.getKeyCode() == KeyEvent.VK_F12) {
            trocarModo();
        }
    }

    private void sairSenhaLiberacao() {
        // The guard matters because dispose fires windowClosed, which calls this method again.
        // After a success, colocouSenha is 1, so the supervisor and flag survive and the status
        // text is not replaced by the cancel message.
        if (colocouSenha != 1) {
            PrincipalController.setTextoDescricao("Usuário/Senha cancelado");
            colocouSenha = 0;
            usuarioSupervisor = null;
        }
        dispose();
    }

    /**
     * In card mode only the password field is sent, and it carries the card value. Otherwise the
     * username and password are both sent, each with the current company id.
     */
    public void getPermissaoSupervisor() throws SQLException {
        if (modo == 1) {
            usuarioSupervisor = new UsuarioDAO().getUsuarioCartao(txtSenha.getText(), Global.elevaEmpresa.getEmpresaId());
        } else {
            usuarioSupervisor = new UsuarioDAO().getUsuario(txtUsuario.getText(), txtSenha.getText(), Global.elevaEmpresa.getEmpresaId());
        }
        if (usuarioSupervisor == null) {
            String mensagem = modo == 1 ? "Cartão de autorização inválido ou não encontrado" : "Usuário ou senha incorretos";
            JOptionPane.showMessageDialog(this, mensagem, "Atenção", JOptionPane.WARNING_MESSAGE);
            // Clears both fields and the result, then refocuses the first field of the current
            // mode so the user can try again.
            limparCampos();
        } else {
            colocouSenha = 1;
            PrincipalController.setTextoDescricao("Liberado pelo administrador");
            // Disposing here triggers formWindowClosed; colocouSenha is set first so that the
            // close handler keeps the result.
            dispose();
        }
    }

    /**
     * Toggles between 0 and 1 and re-lays out the dialog, without clearing the typed text.
     */
    private void trocarModo() {
        if (modo == 0) {
            modo = 1;
            limparCartao();
        } else {
            modo = 0;
            limparUsuario();
        }
    }

    /**
     * Card layout: hides the username row, moves the password field up to where the username field
     * was, and shrinks the window to its 200-pixel minimum height.
     */
    private void limparCartao() {
        lblSenha.setText("Cartão:");
        lblUsuario.setVisible(false);
        txtUsuario.setVisible(false);
        lblSenha.setBounds(43, 11, 68, 20);
        txtSenha.setBounds(43, 35, 280, 40);
        btnConfirmarSenhaSupervisor.setLocation(145, 100);
        setBounds(getX(), getY(), 435, 200);
        txtSenha.requestFocus();
    }

    /**
     * User layout: restores the username row and places the password below it at height 270. The X
     * and Y are kept so the dialog does not jump.
     */
    private void limparUsuario() {
        lblSenha.setText("Senha:");
        lblUsuario.setVisible(true);
        txtUsuario.setVisible(true);
        lblSenha.setBounds(43, 96, 68, 20);
        txtSenha.setBounds(43, 122, 280, 40);
        btnConfirmarSenhaSupervisor.setLocation(145, 187);
        setBounds(getX(), getY(), 435, 270);
        txtUsuario.requestFocus();
    }
}
