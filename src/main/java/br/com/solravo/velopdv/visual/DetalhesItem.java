/*
 * A modal Swing dialog that shows one already-entered sale line item (VendaProduto) and lets the
 * operator change its seller, quantity, discount or surcharge, or cancel it. The caller builds the
 * dialog, then must call abreDetalhamento with the item before making it visible, because
 * recarregarTela and every button handler dereference the item field. Each editing handler does
 * its work through VendaProdutoDAO, VendaController or Principal, changes the shared item object
 * in place, and then calls recarregarTela so the labels show the item's current state. Behaviour
 * also depends on shared static state in Global: the bloquearMultiplicador mode, the connected
 * user's permission flags, the number formatters and the button colour.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.VendaProdutoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.geral.VendaController;
import br.com.solravo.velopdv.model.VendaProduto;

import java.awt.Color;
import java.math.BigDecimal;

import javax.swing.JOptionPane;

public class DetalhesItem extends javax.swing.JDialog {

	/**
	 * The line item being detailed; null until abreDetalhamento runs. Handlers mutate this same
	 * object rather than a copy, so the caller holding the reference sees the new seller, quantity
	 * and totals.
	 */
	private VendaProduto item;

	/**
	 * Creates new form DetalhesItem
	 *
	 * @param parent
	 * @param modal
	 */
	public DetalhesItem(java.awt.Frame parent, boolean modal) {
		// The parent frame and modal flag go straight to JDialog; with modal true,
		// setVisible(true) blocks the caller until the dialog is disposed.
		super(parent, modal);
		initComponents();

	}

	/**
	 * Entry point that binds the item and fills the screen. It must be called before setVisible,
	 * since the handlers read the item field.
	 */
	public void abreDetalhamento(VendaProduto item) {

		this.item = item;

		recarregarTela();

		// Bloquear multiplicador modes 0 and 3 grey out and disable the quantity button. The
		// quantity handler would do nothing in these modes anyway, because it opens the editor
		// only for modes 1 and 2.
		if (Global.bloquearMultiplicador == 0 || Global.bloquearMultiplicador == 3) {
			btnAlterarQuantidade.setBackground(new Color(50, 50, 50));
			btnAlterarQuantidade.setEnabled(false);
		}
	}

	/**
	 * Copies every displayed value from the item into the widgets, so it can be called after any
	 * change to refresh the whole screen. The price label shows the original unit value, not a
	 * discounted one.
	 */
	private void recarregarTela() {
		txtNomeProduto.setText(item.getProduto());
		txtCodBarras.setText(item.getCodBarras());
		txtVendedor.setText(item.getVendedor());

		lblPrecoVenda.setText(Global.formataValor.format(item.getValorUnitarioOriginal()));
		// The quantity formatter is chosen by indexing Global.formataQtd with the item's
		// decimal-place count. For example, an item with casaDecimal 3 is formatted by
		// formataQtd[3], so that count must be a valid index into the array.
		lblQuantidade.setText(Global.formataQtd[item.getCasaDecimal()].format(item.getQuantidade()));

		lblDesconto.setText(Global.formataValor.format(item.getValorDescontoTotal()));
		lblAcrescimo.setText(Global.formataValor.format(item.getValorAcrescimoTotal()));

		lblTotal.setText(Global.formataValor.format(item.getValorTotal()));
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated
    // Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		lblVendedor = new javax.swing.JLabel();
		btnSair = new javax.swing.JButton();
		lblProduto = new javax.swing.JLabel();
		lblRotuloTotal = new javax.swing.JLabel();
		lblRotuloDesconto = new javax.swing.JLabel();
		lblRotuloAcrescimo = new javax.swing.JLabel();
		lblRotuloPreco = new javax.swing.JLabel();
		lblRotuloQuantidade = new javax.swing.JLabel();
		txtNomeProduto = new javax.swing.JTextField();
		txtVendedor = new javax.swing.JTextField();
		btnAlterarVendedor = new javax.swing.JButton();
		lblCodBarras = new javax.swing.JLabel();
		txtCodBarras = new javax.swing.JTextField();
		lblTotal = new javax.swing.JLabel();
		lblDesconto = new javax.swing.JLabel();
		lblAcrescimo = new javax.swing.JLabel();
		lblPrecoVenda = new javax.swing.JLabel();
		lblQuantidade = new javax.swing.JLabel();
		btnCancelarItem = new javax.swing.JButton();
		btnAlterarQuantidade = new javax.swing.JButton();
		btnAlterarDesconto = new javax.swing.JButton();
		btnAlterarAcrescimo = new javax.swing.JButton();

		// Closing the window releases the dialog, the same as the Sair button. Edits are saved by
		// each handler as it runs, so closing loses nothing.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(620, 600));
		setResizable(false);
		// With a null layout manager, every component below is placed only by its setBounds call.
		// The minimum size set above keeps the window at least 620x600 after pack().
		getContentPane().setLayout(null);

		lblVendedor.setFont(new java.awt.Font("Tahoma", 1, 14));
		lblVendedor.setForeground(new java.awt.Color(112, 112, 112));
		lblVendedor.setText("Vendedor:");
		getContentPane().add(lblVendedor);
		lblVendedor.setBounds(200, 80, 210, 17);

		btnSair.setFont(new java.awt.Font("Tahoma", 1, 14));
		btnSair.setText("Sair");
		btnSair.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnSairActionPerformed(evt);
			}
		});
		getContentPane().add(btnSair);
		btnSair.setBounds(310, 500, 230, 40);

		lblProduto.setFont(new java.awt.Font("Tahoma", 1, 14));
		lblProduto.setForeground(new java.awt.Color(112, 112, 112));
		lblProduto.setText("Produto:");
		getContentPane().add(lblProduto);
		lblProduto.setBounds(10, 20, 380, 17);

		lblRotuloTotal.setFont(new java.awt.Font("Tahoma", 1, 18));
		lblRotuloTotal.setForeground(new java.awt.Color(112, 112, 112));
		lblRotuloTotal.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblRotuloTotal.setText("Total R$:");
		lblRotuloTotal.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		getContentPane().add(lblRotuloTotal);
		lblRotuloTotal.setBounds(60, 310, 230, 30);

		lblRotuloDesconto.setFont(new java.awt.Font("Tahoma", 1, 18));
		lblRotuloDesconto.setForeground(new java.awt.Color(112, 112, 112));
		lblRotuloDesconto.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblRotuloDesconto.setText("Desconto R$:");
		lblRotuloDesconto.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		getContentPane().add(lblRotuloDesconto);
		lblRotuloDesconto.setBounds(140, 230, 150, 30);

		lblRotuloAcrescimo.setFont(new java.awt.Font("Tahoma", 1, 18));
		lblRotuloAcrescimo.setForeground(new java.awt.Color(112, 112, 112));
		lblRotuloAcrescimo.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblRotuloAcrescimo.setText("Acrescimo R$:");
		lblRotuloAcrescimo.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		getContentPane().add(lblRotuloAcrescimo);
		lblRotuloAcrescimo.setBounds(140, 270, 150, 30);

		lblRotuloPreco.setFont(new java.awt.Font("Tahoma", 1, 18));
		lblRotuloPreco.setForeground(new java.awt.Color(112, 112, 112));
		lblRotuloPreco.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblRotuloPreco.setText("Preço R$:");
		lblRotuloPreco.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		getContentPane().add(lblRotuloPreco);
		lblRotuloPreco.setBounds(140, 150, 150, 30);

		lblRotuloQuantidade.setFont(new java.awt.Font("Tahoma", 1, 18));
		lblRotuloQuantidade.setForeground(new java.awt.Color(112, 112, 112));
		lblRotuloQuantidade.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblRotuloQuantidade.setText("Quantidade:");
		lblRotuloQuantidade.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		getContentPane().add(lblRotuloQuantidade);
		lblRotuloQuantidade.setBounds(150, 190, 140, 30);

		txtNomeProduto.setFont(new java.awt.Font("Tahoma", 1, 14));
		// The product, barcode and seller fields are display-only. The seller changes only through
		// the Alterar/Remover Vendedor button.
		txtNomeProduto.setEnabled(false);
		getContentPane().add(txtNomeProduto);
		txtNomeProduto.setBounds(10, 40, 580, 30);

		txtVendedor.setFont(new java.awt.Font("Tahoma", 1, 14));
		txtVendedor.setEnabled(false);
		getContentPane().add(txtVendedor);
		txtVendedor.setBounds(200, 100, 390, 30);

		// The action buttons take their background from the shared Global.cor1. abreDetalhamento
		// may later override this for the quantity button.
		btnAlterarVendedor.setBackground(Global.cor1);
		btnAlterarVendedor.setFont(new java.awt.Font("Tahoma", 1, 14));
		btnAlterarVendedor.setForeground(new java.awt.Color(255, 255, 255));
		btnAlterarVendedor.setText("Alterar/Remover Vendedor");
		btnAlterarVendedor.setPreferredSize(new java.awt.Dimension(151, 46));
		btnAlterarVendedor.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnAlterarVendedorActionPerformed(evt);
			}
		});
		getContentPane().add(btnAlterarVendedor);
		btnAlterarVendedor.setBounds(310, 400, 230, 40);

		lblCodBarras.setFont(new java.awt.Font("Tahoma", 1, 14));
		lblCodBarras.setForeground(new java.awt.Color(112, 112, 112));
		lblCodBarras.setText("Código de barras:");
		getContentPane().add(lblCodBarras);
		lblCodBarras.setBounds(10, 80, 170, 17);

		txtCodBarras.setFont(new java.awt.Font("Tahoma", 1, 14));
		txtCodBarras.setEnabled(false);
		getContentPane().add(txtCodBarras);
		txtCodBarras.setBounds(10, 100, 180, 30);

		lblTotal.setFont(new java.awt.Font("Tahoma", 1, 18));
		lblTotal.setForeground(new java.awt.Color(112, 112, 112));
		lblTotal.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		// Placeholder text that recarregarTela replaces as soon as abreDetalhamento runs.
		lblTotal.setText("0,00");
		lblTotal.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		getContentPane().add(lblTotal);
		lblTotal.setBounds(300, 310, 150, 30);

		lblDesconto.setFont(new java.awt.Font("Tahoma", 1, 18));
		lblDesconto.setForeground(new java.awt.Color(112, 112, 112));
		lblDesconto.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblDesconto.setText("0,00");
		lblDesconto.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		getContentPane().add(lblDesconto);
		lblDesconto.setBounds(300, 230, 150, 30);

		lblAcrescimo.setFont(new java.awt.Font("Tahoma", 1, 18));
		lblAcrescimo.setForeground(new java.awt.Color(112, 112, 112));
		lblAcrescimo.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblAcrescimo.setText("0,00");
		lblAcrescimo.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		getContentPane().add(lblAcrescimo);
		lblAcrescimo.setBounds(300, 270, 150, 30);

		lblPrecoVenda.setFont(new java.awt.Font("Tahoma", 1, 18));
		lblPrecoVenda.setForeground(new java.awt.Color(112, 112, 112));
		lblPrecoVenda.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblPrecoVenda.setText("0,00");
		lblPrecoVenda.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		getContentPane().add(lblPrecoVenda);
		lblPrecoVenda.setBounds(300, 150, 150, 30);

		lblQuantidade.setFont(new java.awt.Font("Tahoma", 1, 18));
		lblQuantidade.setForeground(new java.awt.Color(112, 112, 112));
		lblQuantidade.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblQuantidade.setText("0,00");
		lblQuantidade.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		getContentPane().add(lblQuantidade);
		lblQuantidade.setBounds(300, 190, 150, 30);

		btnCancelarItem.setBackground(Global.cor1);
		btnCancelarItem.setFont(new java.awt.Font("Tahoma", 1, 14));
		btnCancelarItem.setForeground(new java.awt.Color(255, 255, 255));
		btnCancelarItem.setText("Cancelar Item");
		btnCancelarItem.setPreferredSize(new java.awt.Dimension(151, 46));
		btnCancelarItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCancelarItemActionPerformed(evt);
			}
		});
		getContentPane().add(btnCancelarItem);
		btnCancelarItem.setBounds(310, 450, 230, 40);

		btnAlterarQuantidade.setBackground(Global.cor1);
		btnAlterarQuantidade.setFont(new java.awt.Font("Tahoma", 1, 14));
		btnAlterarQuantidade.setForeground(new java.awt.Color(255, 255, 255));
		btnAlterarQuantidade.setText("Alterar Quantidade");
		btnAlterarQuantidade.setPreferredSize(new java.awt.Dimension(151, 46));
		btnAlterarQuantidade.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnAlterarQuantidadeActionPerformed(evt);
			}
		});
		getContentPane().add(btnAlterarQuantidade);
		btnAlterarQuantidade.setBounds(60, 400, 230, 40);

		btnAlterarDesconto.setBackground(Global.cor1);
		btnAlterarDesconto.setFont(new java.awt.Font("Tahoma", 1, 14));
		btnAlterarDesconto.setForeground(new java.awt.Color(255, 255, 255));
		btnAlterarDesconto.setText("Alterar/Remover Desconto");
		btnAlterarDesconto.setPreferredSize(new java.awt.Dimension(151, 46));
		btnAlterarDesconto.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnAlterarDescontoActionPerformed(evt);
			}
		});
		getContentPane().add(btnAlterarDesconto);
		btnAlterarDesconto.setBounds(60, 450, 230, 40);

		btnAlterarAcrescimo.setBackground(Global.cor1);
		btnAlterarAcrescimo.setFont(new java.awt.Font("Tahoma", 1, 14));
		btnAlterarAcrescimo.setForeground(new java.awt.Color(255, 255, 255));
		btnAlterarAcrescimo.setText("Alterar/Remover Acréscimo");
		btnAlterarAcrescimo.setPreferredSize(new java.awt.Dimension(151, 46));
		btnAlterarAcrescimo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnAlterarAcrescimoActionPerformed(evt);
			}
		});
		getContentPane().add(btnAlterarAcrescimo);
		btnAlterarAcrescimo.setBounds(60, 500, 230, 40);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Only closes the dialog. There is nothing to save or roll back at this point.
	 */
	private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnSairActionPerformed
		dispose();
	}// GEN-LAST:event_btnSairActionPerformed

	/**
	 * Opens the modal seller search with an empty filter and waits until it closes. The item is
	 * changed only when a person was selected and the DAO update returns true. A null selection or
	 * a failed update leaves the item as it was.
	 */
	private void btnAlterarVendedorActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnAlterarVendedorActionPerformed

		PesquisaVendedor pesquisaVendedor = new PesquisaVendedor(PrincipalView.getPrincipal(), true);
		pesquisaVendedor.abrePesquisa("");
		pesquisaVendedor.setVisible(true);

		if (pesquisaVendedor.getPessoaSelecionada() != null) {
			if (VendaProdutoDAO.alterarVendedorProduto(item, pesquisaVendedor.getPessoaSelecionada().getPessoaId(),
					pesquisaVendedor.getPessoaSelecionada().getNomeRazaoSocial())) {
				// The in-memory item is updated after the database call succeeds, so the screen
				// and the stored row stay in step.
				txtVendedor.setText(pesquisaVendedor.getPessoaSelecionada().getNomeRazaoSocial());
				item.setElevaUsuarioVendedorId(pesquisaVendedor.getPessoaSelecionada().getPessoaId());
				item.setVendedor(pesquisaVendedor.getPessoaSelecionada().getNomeRazaoSocial());
			}
		}

		// Runs on every path. On success it rewrites txtVendedor from item.getVendedor(), which
		// now holds the same name set just above.
		recarregarTela();
	}// GEN-LAST:event_btnAlterarVendedorActionPerformed

	/**
	 * Hands removal to Principal using the item's number, then closes. No refresh is needed
	 * because the dialog goes away.
	 */
	private void btnCancelarItemActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnCancelarItemActionPerformed

		Principal.removeItem(item.getNumItem());

		dispose();

	}// GEN-LAST:event_btnCancelarItemActionPerformed

	/**
	 * Decides whether the quantity may be edited. Permission comes from the connected user or,
	 * failing that, from a supervisor's password.
	 */
	private void btnAlterarQuantidadeActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnAlterarQuantidadeActionPerformed

		boolean isPermissaoQuantidade = false;

		// Either flag being greater than zero is enough on its own.
		if (Global.usuarioConectado.getIsLiberarVendaEstoqueInsuficiente() > 0
				|| Global.usuarioConectado.getIsCancelarProduto() > 0) {
			isPermissaoQuantidade = true;
		}

		// Only in modes 1 and 2, and only for a user without permission, is the choice between a
		// plain Ok and supervisor release offered.
		if ((Global.bloquearMultiplicador == 1 || Global.bloquearMultiplicador == 2) && !isPermissaoQuantidade) {
			// Usuário Supervisor
			Object[] options = { "Ok", "Senha para liberação" };

			int opcao = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
					"Você não possui permissão para editar a quantidade", "Atenção", JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

			// Index 1 is the second option, "Senha para liberação". Pressing Ok (0) or closing the
			// dialog (JOptionPane.CLOSED_OPTION, -1) leaves permission false.
			if (opcao == 1) {// Senha para liberação
				SenhaLiberacao senhaLiberacao = new SenhaLiberacao(PrincipalView.getPrincipal(), true);

				senhaLiberacao.abreSenhaLiberacao();

				senhaLiberacao.setVisible(true);

				// With no supervisor returned, the handler falls through silently. A supervisor
				// grants release only when getIsCancelarVenda() equals exactly 1; this differs
				// from the greater-than-zero test used for the connected user.
				if (senhaLiberacao.usuarioSupervisor != null) {

					if (senhaLiberacao.usuarioSupervisor.getIsCancelarVenda() == 1) {
						isPermissaoQuantidade = true;
					} else {
						JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
								"Usuário não possui permissão para editar a quantidade", "Atenção",
								JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
		}

		// The editor opens only when the mode allows editing and permission was either held or
		// granted by the supervisor.
		if ((Global.bloquearMultiplicador == 1 || Global.bloquearMultiplicador == 2) && isPermissaoQuantidade) {
			AlterarQuantidade alterarQuantidade = new AlterarQuantidade(this, true, item.getQuantidade(),
					item.getCasaDecimal());
			alterarQuantidade.setVisible(true);

			// AlterarQuantidade is modal, so its public quantidade field is read only after the
			// operator closes it.
			BigDecimal novaQuantidade = alterarQuantidade.quantidade;

			// compareTo returning 1 means greater than zero. A zero, a negative value or the
			// unchanged quantity skips all changes.
			if (novaQuantidade.compareTo(BigDecimal.ZERO) == 1
					&& novaQuantidade.compareTo(item.getQuantidade()) != 0) {

				// The stock check gets only the change, not the new total. For example, going from
				// 3 to 5 checks 2 more units, and going from 5 to 3 passes -2.
				BigDecimal diferencaQuantidade = novaQuantidade.subtract(item.getQuantidade());

				if (VendaController.verificaQuantidadeEstoque(item.getProdutoOrigem(), diferencaQuantidade)) {
					// The quantity must be set first, because the next two lines read
					// getQuantidade to scale the totals.
					item.setQuantidade(alterarQuantidade.quantidade);

					// Totals are rebuilt from the per-unit amounts. For example, a unit discount
					// of 0.50 at the new quantity 5 gives a total discount of 2.50; the surcharge
					// is computed the same way.
					item.setValorDescontoTotal(item.getValorDescontoUnitario().multiply(item.getQuantidade()));
					item.setValorAcrescimoTotal(item.getValorAcrescimoUnitario().multiply(item.getQuantidade()));
					// Runs after both totals are set, since the item's total depends on them.
					item.atualizaValorTotal();

					// Saves the updated quantity and totals only when the stock check passed. If
					// the check fails, the item stays unchanged.
					VendaProdutoDAO.alteraQuantidadeProdutoVenda(item);
				}
			}
		}

		// Refreshes on every path, including when permission was denied or the value was rejected.
		recarregarTela();
	}// GEN-LAST:event_btnAlterarQuantidadeActionPerformed

	/**
	 * Only items not marked cancelled (getIsCancelado() == 0) can have their discount edited.
	 * Principal receives this same item object, and the refresh shows whatever it changed.
	 */
	private void btnAlterarDescontoActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnAlterarDescontoActionPerformed

		if (item.getIsCancelado() == 0) {
			Principal.abrirDescontoItemLancado(item);

			recarregarTela();
		}

	}// GEN-LAST:event_btnAlterarDescontoActionPerformed

	/**
	 * Same as the discount handler, for the surcharge: cancelled items are ignored, and the
	 * refresh shows the changes Principal made to the item.
	 */
	private void btnAlterarAcrescimoActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnAlterarAcrescimoActionPerformed

		if (item.getIsCancelado() == 0) {
			Principal.abrirAcrescimoItemLancado(item);

			recarregarTela();
		}

	}// GEN-LAST:event_btnAlterarAcrescimoActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton btnAlterarAcrescimo;
	private javax.swing.JButton btnAlterarDesconto;
	/**
	 * abreDetalhamento may disable this button and darken it to gray (50, 50, 50), depending on
	 * Global.bloquearMultiplicador.
	 */
	private javax.swing.JButton btnAlterarQuantidade;
	private javax.swing.JButton btnAlterarVendedor;
	private javax.swing.JButton btnCancelarItem;
	private javax.swing.JButton btnSair;
	/**
	 * The lblRotulo labels are fixed captions. The unprefixed value labels (lblAcrescimo,
	 * lblDesconto, lblPrecoVenda, lblQuantidade, lblTotal) are the ones recarregarTela rewrites.
	 */
	private javax.swing.JLabel lblAcrescimo;
	private javax.swing.JLabel lblDesconto;
	private javax.swing.JLabel lblVendedor;
	private javax.swing.JLabel lblRotuloAcrescimo;
	private javax.swing.JLabel lblRotuloDesconto;
	private javax.swing.JLabel lblRotuloTotal;
	private javax.swing.JLabel lblRotuloPreco;
	private javax.swing.JLabel lblRotuloQuantidade;
	private javax.swing.JLabel lblProduto;
	private javax.swing.JLabel lblCodBarras;
	private javax.swing.JLabel lblPrecoVenda;
	private javax.swing.JLabel lblQuantidade;
	private javax.swing.JLabel lblTotal;
	private javax.swing.JTextField txtCodBarras;
	private javax.swing.JTextField txtNomeProduto;
	private javax.swing.JTextField txtVendedor;
	// End of variables declaration//GEN-END:variables
}
