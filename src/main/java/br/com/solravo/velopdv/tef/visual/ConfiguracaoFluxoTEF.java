/*
 * Edits which card payment forms the checkout accepts and the rules for credit in instalments.
 * Controls are placed by absolute bounds, filled from SiTefConfig.get(), and kept consistent by
 * ajustarHabilitacao, which runs after loading and on every click of the credit or instalment
 * boxes. Saving needs at least one accepted form. It builds a fresh SiTefConfig from the screen,
 * calls aplicar and closes. Enter and F2 save; Esc and the close button dismiss without saving.
 */
package br.com.solravo.velopdv.tef.visual;

import br.com.solravo.velopdv.tef.sitef.SiTefConfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

/**
 * Tela de configuração do fluxo do pagamento eletrônico: quais formas o
 * caixa aceita (débito, crédito, parcelado, carteira digital) e como o
 * parcelado funciona. Grava em {@link SiTefConfig}.
 */
public class ConfiguracaoFluxoTEF extends JDialog {

	private static final Color ROXO = new Color(96, 28, 108);
	private static final Color CINZA = new Color(112, 112, 112);

	private final JCheckBox chkDebito = new JCheckBox("Débito");
	private final JCheckBox chkCredito = new JCheckBox("Crédito");
	private final JCheckBox chkCarteira = new JCheckBox("Carteira digital (PIX)");
	private final JCheckBox chkParcelado = new JCheckBox("Aceita crédito parcelado");
	/**
	 * Index 0 stands for tipoParcelado 1 and index 1 for 2; carregar and salvar both map between
	 * the two.
	 */
	private final JComboBox<String> cmbTipoParcelado = new JComboBox<String>(new String[]{
			"Lojista (parcelado pelo estabelecimento)", "Administradora"});
	/**
	 * Limits the choice to 1 through 99 in steps of 1; the starting 1 is replaced by carregar.
	 */
	private final JSpinner spnMaxParcelas = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));

	public ConfiguracaoFluxoTEF(JDialog parent, boolean modal) {
		super(parent, modal);
		montar();
		// Loading runs after montar so every control already exists, and it ends by setting the
		// enabled state.
		carregar(SiTefConfig.get());
	}

	private void montar() {
		setTitle("Fluxo do TEF - o que este caixa aceita");
		setSize(560, 400);
		setLocationRelativeTo(getParent());
		setResizable(false);
		JPanel pn = new JPanel(null);
		pn.setBackground(Color.WHITE);
		setContentPane(pn);

		pn.add(titulo("Formas aceitas no cartão", 15, 15));
		posicionar(pn, chkDebito, 25, 45);
		posicionar(pn, chkCredito, 25, 75);
		posicionar(pn, chkCarteira, 25, 105);

		pn.add(titulo("Crédito parcelado", 15, 150));
		posicionar(pn, chkParcelado, 25, 180);
		JLabel lblTipo = new JLabel("Quem financia:");
		lblTipo.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblTipo.setForeground(CINZA);
		lblTipo.setBounds(25, 212, 120, 20);
		pn.add(lblTipo);
		cmbTipoParcelado.setFont(new Font("Tahoma", Font.BOLD, 13));
		cmbTipoParcelado.setForeground(CINZA);
		cmbTipoParcelado.setBounds(150, 210, 375, 28);
		pn.add(cmbTipoParcelado);
		JLabel lblMax = new JLabel("Parcelas até:");
		lblMax.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblMax.setForeground(CINZA);
		lblMax.setBounds(25, 250, 140, 20);
		pn.add(lblMax);
		spnMaxParcelas.setFont(new Font("Tahoma", Font.BOLD, 13));
		spnMaxParcelas.setBounds(170, 248, 70, 28);
		pn.add(spnMaxParcelas);
		JLabel lblZero = new JLabel("(o operador escolhe de 1x até este número; 1 = só à vista)");
		lblZero.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblZero.setForeground(CINZA);
		lblZero.setBounds(250, 250, 300, 20);
		pn.add(lblZero);

		JButton btnSalvar = new JButton("Salvar (F2)");
		btnSalvar.setFont(new Font("Tahoma", Font.BOLD, 13));
		btnSalvar.setBounds(300, 310, 110, 34);
		btnSalvar.addActionListener(e -> salvar());
		pn.add(btnSalvar);
		JButton btnCancelar = new JButton("Fechar (Esc)");
		btnCancelar.setFont(new Font("Tahoma", Font.BOLD, 13));
		btnCancelar.setBounds(420, 310, 110, 34);
		btnCancelar.addActionListener(e -> dispose());
		pn.add(btnCancelar);

		// Makes Enter trigger salvar in addition to the button and F2.
		getRootPane().setDefaultButton(btnSalvar);
		getRootPane().registerKeyboardAction(e -> dispose(),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().registerKeyboardAction(e -> salvar(),
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// o parcelado só fica habilitado quando o crédito está marcado
		chkCredito.addActionListener(e -> ajustarHabilitacao());
		// Both listeners are needed: credit controls whether the instalment box is available, and
		// that box controls the type and count fields.
		chkParcelado.addActionListener(e -> ajustarHabilitacao());
	}

	private JLabel titulo(String texto, int x, int y) {
		JLabel lbl = new JLabel(texto);
		lbl.setFont(new Font("Tahoma", Font.BOLD, 15));
		lbl.setForeground(ROXO);
		lbl.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(230, 230, 230)));
		lbl.setBounds(x, y, 510, 24);
		return lbl;
	}

	private void posicionar(JPanel pn, JCheckBox chk, int x, int y) {
		chk.setFont(new Font("Tahoma", Font.BOLD, 13));
		chk.setForeground(CINZA);
		chk.setBackground(Color.WHITE);
		chk.setBounds(x, y, 300, 24);
		pn.add(chk);
	}

	private void ajustarHabilitacao() {
		// Unchecking credit disables the instalment box but keeps its ticked state; salvar
		// accounts for that.
		chkParcelado.setEnabled(chkCredito.isSelected());
		// For example, credit ticked with instalments unticked gives false, so the type and count
		// fields stay disabled.
		boolean parcela = chkCredito.isSelected() && chkParcelado.isSelected();
		cmbTipoParcelado.setEnabled(parcela);
		spnMaxParcelas.setEnabled(parcela);
	}

	private void carregar(SiTefConfig cfg) {
		chkDebito.setSelected(cfg.isAceitaDebito());
		chkCredito.setSelected(cfg.isAceitaCredito());
		chkCarteira.setSelected(cfg.isAceitaCarteira());
		chkParcelado.setSelected(cfg.isAceitaParcelado());
		// Any stored type other than 2, such as 0 or 1, shows as the first option.
		cmbTipoParcelado.setSelectedIndex(cfg.getTipoParcelado() == 2 ? 1 : 0);
		spnMaxParcelas.setValue(cfg.getMaxParcelas());
		ajustarHabilitacao();
	}

	private void salvar() {
		// Blocks saving when debit, credit and digital wallet are all unticked; the dialog stays
		// open for correction.
		if (!chkDebito.isSelected() && !chkCredito.isSelected() && !chkCarteira.isSelected()) {
			JOptionPane.showMessageDialog(this,
					"Marque ao menos uma forma aceita.", "Atenção", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// A new object is filled from the screen instead of changing the loaded one, so each of
		// the six values shown is written explicitly.
		SiTefConfig cfg = new SiTefConfig();
		cfg.setAceitaDebito(chkDebito.isSelected());
		cfg.setAceitaCredito(chkCredito.isSelected());
		cfg.setAceitaCarteira(chkCarteira.isSelected());
		// Stored as false whenever credit is off, even if the disabled instalment box is still
		// ticked.
		cfg.setAceitaParcelado(chkCredito.isSelected() && chkParcelado.isSelected());
		// Reverses the mapping in carregar: index 1 becomes type 2, anything else becomes 1.
		cfg.setTipoParcelado(cmbTipoParcelado.getSelectedIndex() == 1 ? 2 : 1);
		// The model was built from int arguments, so its value is an Integer within 1 to 99.
		cfg.setMaxParcelas((Integer) spnMaxParcelas.getValue());
		// aplicar runs before dispose, so an exception from it leaves the dialog open.
		cfg.aplicar();
		dispose();
	}
}
