/*
 * A modal settings dialog with four checkboxes that mirror integer flags in section MOD of an INI
 * store opened as "VELO_MOD". The constructor builds the widgets, centers the window, then reads
 * each flag into its checkbox. Salvar writes all four back as "1" or "0" and closes. Sair, the
 * window's close button and Escape close without writing. The ini field is created once in the
 * constructor and shared with the save handler, so the dialog reads and writes the same store.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.util.IniFiles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

public class ConfiguracaoSuporte extends JDialog {

    /**
     * Store opened by the constructor and reused by btnSalvarActionPerformed; it is null until the
     * constructor reaches that step.
     */
    IniFiles ini;

    public ConfiguracaoSuporte(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();

        getContentPane().setBackground(Color.WHITE);

        // Centering uses the size set by initComponents and pack, so it has to run after them.
        // With a 1920x1080 screen and the 375x310 dialog, the corner lands at (772, 385).
        this.setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2, (Global.SCREEN_SIZE.height - this.getHeight()) / 2);

        ini = new IniFiles("VELO_MOD", true);

        // Only a stored value of exactly 1 checks the box; any other number leaves it unchecked.
        // When the read throws, each flag falls back to its own default: AGUARDANDO and PEDIDO
        // start checked, while TRANS_CONTINGENCIA and CONS_PENDENTES start unchecked.
        try {
            chkHabAguardando.setSelected(ini.getInt("MOD", "AGUARDANDO") == 1 ? true : false);
        } catch (Exception ex) {
            chkHabAguardando.setSelected(true);
        }

        try {
            chkHabPedido.setSelected(ini.getInt("MOD", "PEDIDO") == 1 ? true : false);
        } catch (Exception ex) {
            chkHabPedido.setSelected(true);
        }
        
        try {
            chkHabTransmissaoContingencia.setSelected(ini.getInt("MOD", "TRANS_CONTINGENCIA") == 1 ? true : false);
        } catch (Exception ex) {
            chkHabTransmissaoContingencia.setSelected(false);
        }
        
        try {
            chkHabConsultaPendentes.setSelected(ini.getInt("MOD", "CONS_PENDENTES") == 1 ? true : false);
        } catch (Exception ex) {
            chkHabConsultaPendentes.setSelected(false);
        }

    }

    /**
     * Builds the widgets on a null layout, so each one is placed only by its setBounds call. The
     * dialog size is pinned at 375x310 by equal minimum, maximum and preferred sizes.
     */
    private void initComponents() {

        chkHabAguardando = new JCheckBox();

        btnSalvar = new JButton();
        btnSair = new JButton();
        chkHabTransmissaoContingencia = new JCheckBox();
        chkHabPedido = new JCheckBox();
        chkHabConsultaPendentes = new JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMaximumSize(new java.awt.Dimension(375, 310));
        setMinimumSize(new java.awt.Dimension(375, 310));
        setPreferredSize(new java.awt.Dimension(375, 310));
        setResizable(false);
        // Routes key presses on the dialog itself to formKeyPressed, which closes on Escape.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }

        });
        getContentPane().setLayout(null);

        chkHabAguardando.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        chkHabAguardando.setForeground(new java.awt.Color(112, 112, 112));
        chkHabAguardando.setText("Habilitar aguardando");
        chkHabAguardando.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                chkHabAguardandoActionPerformed(evt);
            }

        });
        getContentPane().add(chkHabAguardando);
        chkHabAguardando.setBounds(40, 30, 190, 20);

        btnSalvar.setBackground(Global.cor1);
        btnSalvar.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        btnSalvar.setForeground(new Color(255, 255, 255));
        btnSalvar.setText("Salvar");
        btnSalvar.setPreferredSize(new Dimension(151, 46));
        btnSalvar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }

        });
        getContentPane().add(btnSalvar);
        btnSalvar.setBounds(200, 210, 130, 40);

        btnSair.setFont(new Font("Tahoma", 1, 14));
        btnSair.setText("Sair");
        btnSair.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSairActionPerformed(evt);
            }

        });
        getContentPane().add(btnSair);
        btnSair.setBounds(40, 210, 130, 40);

        chkHabTransmissaoContingencia.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        chkHabTransmissaoContingencia.setForeground(new Color(112, 112, 112));
        chkHabTransmissaoContingencia.setText("<html>Habilitar transmissão automática<br>de NFCe em contingência</html>");
        chkHabTransmissaoContingencia.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                chkHabTransmissaoContingenciaActionPerformed(evt);
            }

        });
        getContentPane().add(chkHabTransmissaoContingencia);
        chkHabTransmissaoContingencia.setBounds(40, 100, 310, 40);

        chkHabPedido.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        chkHabPedido.setForeground(new java.awt.Color(112, 112, 112));
        chkHabPedido.setText("Habilitar impressão pedido");
        chkHabPedido.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                chkHabPedidoActionPerformed(evt);
            }

        });
        getContentPane().add(chkHabPedido);
        chkHabPedido.setBounds(40, 70, 310, 20);

        chkHabConsultaPendentes.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        chkHabConsultaPendentes.setForeground(new Color(112, 112, 112));
        chkHabConsultaPendentes.setText("<html>Habilitar consulta automática<br>de NFCe pendentes</html>");
        chkHabConsultaPendentes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                chkHabConsultaPendentesActionPerformed(evt);
            }

        });
        getContentPane().add(chkHabConsultaPendentes);
        chkHabConsultaPendentes.setBounds(40, 140, 310, 40);

        pack();
    }

    /**
     * The file is created first when missing, so the four setString calls have a target. All four
     * keys are written on every save, whether or not they changed. Any exception is only printed,
     * and the dialog still closes without showing a message.
     */
    private void btnSalvarActionPerformed(ActionEvent evt) {

        try {

            if (!ini.exists()) {
                ini.createNewFile();
            }

            ini.setString("MOD", "AGUARDANDO", chkHabAguardando.isSelected() ? "1" : "0");
            ini.setString("MOD", "PEDIDO", chkHabPedido.isSelected() ? "1" : "0");
            ini.setString("MOD", "TRANS_CONTINGENCIA", chkHabTransmissaoContingencia.isSelected() ? "1" : "0");
            ini.setString("MOD", "CONS_PENDENTES", chkHabConsultaPendentes.isSelected() ? "1" : "0");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        dispose();
    }

    private void btnSairActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Checkbox clicks change nothing at once; the checkbox states are read only when Salvar is
     * pressed.
     */
    private void chkHabAguardandoActionPerformed(ActionEvent evt) {

    }

    private void formKeyPressed(KeyEvent evt) {
        // Key code 27 is Escape; closing this way skips the save, as Sair does.
        if (evt.getKeyCode() == 27) {
            this.dispose();
        }
    }

    private void chkHabTransmissaoContingenciaActionPerformed(ActionEvent evt) {
    }

    private void chkHabPedidoActionPerformed(ActionEvent evt) {
    }

    private void chkHabConsultaPendentesActionPerformed(ActionEvent evt) {
    }

    /**
     * Widgets created in initComponents; the four checkboxes are read again by the save handler.
     */
    private JButton btnSair;

    private JButton btnSalvar;
    private JCheckBox chkHabAguardando;
    private JCheckBox chkHabConsultaPendentes;
    private JCheckBox chkHabPedido;
    private JCheckBox chkHabTransmissaoContingencia;

}
