package br.com.solravo.velopdv.util;

import br.com.solravo.velopdv.dao.MotivoCancelamentoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.MotivoCancelamento;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Solicitação do motivo do cancelamento de venda, conforme o parâmetro
 * {@code Global.isSolicitaMotivoCancelamento}.
 *
 * Lê os motivos ativos e oferece um combo com cada motivo + "Outro" (habilita
 * uma caixa de texto para digitar):
 * <ul>
 *   <li>outro valor (ex.: 0) – Desativado: o cancelamento segue sem perguntar nada;</li>
 *   <li>1 – Opcional: combo com "Sem motivo", os motivos ativos e "Outro";
 *       cancela se o usuário desistir (não avança);</li>
 *   <li>2 – Obrigatório: mesmas opções sem "Sem motivo", mas o motivo é exigido —
 *       não deixa avançar enquanto nada for escolhido/digitado.</li>
 * </ul>
 *
 * Quando não há motivo informado (modo 1 sem escolha, ou desativado), o
 * cancelamento usa o padrão {@link #DEFAULT_MOTIVO}.
 */
public class MotivoCancelamentoPrompt {

	/** Motivo padrão quando nada é informado. */
	private static final String DEFAULT_MOTIVO = "Cancelamento de pedido";

	/** Marcador interno do item "Outro (digitar)" no combo. */
	private static final String OUTRO = "__OUTRO__";

	private MotivoCancelamentoPrompt() {
	}

	/**
	 * Solicita o motivo de acordo com a configuração.
	 *
	 * @param parent componente pai para centralizar o diálogo (pode ser null)
	 * @return o motivo escolhido/digitado, o padrão quando em branco (modo 1) ou
	 *         desativado, ou {@code null} se o usuário cancelar o diálogo
	 */
	public static String solicitar(Component parent) {
		int modo = Global.isSolicitaMotivoCancelamento;

		if (modo != 1 && modo != 2) {
			return DEFAULT_MOTIVO; // desativado: não pergunta nada
		}

		List<MotivoCancelamento> motivos = MotivoCancelamentoDAO.listarAtivos();

		JComboBox<Item> combo = new JComboBox<Item>();
		if (modo == 1) {
			combo.addItem(new Item(null, "Sem motivo"));
		}
		if (motivos != null) {
			for (MotivoCancelamento m : motivos) {
				combo.addItem(new Item(m.getDescricao(), m.getDescricao()));
			}
		}
		combo.addItem(new Item(OUTRO, "Outro (digitar)"));

		JTextField txtOutro = new JTextField();
		txtOutro.setEnabled(isOutro(combo));

		combo.addActionListener(e -> txtOutro.setEnabled(isOutro(combo)));

		JLabel label = new JLabel("Motivo do cancelamento:");
		label.setFont(Global.fontTextoPadrao);
		label.setForeground(Global.corTextoPadrao);

		combo.setFont(Global.fontTextoPadrao);
		combo.setPreferredSize(new Dimension(340, 28));
		txtOutro.setFont(Global.fontTextoPadrao);
		txtOutro.setPreferredSize(new Dimension(340, 30));

		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.add(label, BorderLayout.NORTH);
		panel.add(combo, BorderLayout.CENTER);
		panel.add(txtOutro, BorderLayout.SOUTH);
		panel.setPreferredSize(new Dimension(360, 104));

		// Cancelar devolve null (o cancelamento não avança). No modo 2, repete até
		// o motivo ser informado.
		while (true) {
			int op = JOptionPane.showConfirmDialog(parent, panel, "Cancelamento de venda", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			if (op != JOptionPane.OK_OPTION) {
				return null;
			}

			String texto = textoSelecionado(combo, txtOutro);
			if (modo == 2 && texto.isEmpty()) {
				JOptionPane.showMessageDialog(parent, "Informe o motivo do cancelamento", "Atenção",
						JOptionPane.WARNING_MESSAGE);
				continue;
			}

			return texto.isEmpty() ? DEFAULT_MOTIVO : texto;
		}
	}

	private static boolean isOutro(JComboBox<Item> combo) {
		Item sel = (Item) combo.getSelectedItem();
		return sel != null && OUTRO.equals(sel.valor);
	}

	/** Texto escolhido no combo, já normalizado (trim) — vazio se nada informado. */
	private static String textoSelecionado(JComboBox<Item> combo, JTextField txtOutro) {
		Item sel = (Item) combo.getSelectedItem();
		if (sel == null || sel.valor == null) {
			return "";
		}
		if (OUTRO.equals(sel.valor)) {
			return txtOutro.getText() == null ? "" : txtOutro.getText().trim();
		}
		return sel.valor.trim();
	}

	/** Item do combo: {@code valor} é o motivo a gravar (null = Sem motivo). */
	private static class Item {
		private final String valor;
		private final String label;

		Item(String valor, String label) {
			this.valor = valor;
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
