/*
 * Lets the user view and edit the observation text of the current sale held in Global.venda,
 * loading it into a text area when the dialog opens. Salvar stores the trimmed text on the sale
 * and writes it to the database through VendaDAO only while a receipt is open; Sair closes without
 * changing anything.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;

import java.awt.Color;

public class Observacao extends javax.swing.JDialog {

	/**
	 * The dialog is centered on its parent, and the area starts with the sale's current
	 * observation.
	 */
	public Observacao(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		this.setLocationRelativeTo(getParent());
		getContentPane().setBackground(Color.WHITE);
		txaObservacao.setText(Global.venda.getObservacao());
	}

	private void initComponents() {

		btnSair = new javax.swing.JButton();
		btnSalvar = new javax.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		txaObservacao = new javax.swing.JTextArea();
		jLabel1 = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(490, 340));
		setResizable(false);
		// A null layout, so every component is placed by the setBounds call that follows it.
		getContentPane().setLayout(null);

		btnSair.setBackground(new java.awt.Color(255, 255, 255));
		btnSair.setFont(new java.awt.Font("Tahoma", 1, 14));
		btnSair.setText("Sair");
		btnSair.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnSairActionPerformed(evt);
			}
		});
		getContentPane().add(btnSair);
		btnSair.setBounds(160, 240, 140, 40);

		btnSalvar.setBackground(Global.cor1);
		btnSalvar.setFont(new java.awt.Font("Tahoma", 1, 14));
		btnSalvar.setForeground(new java.awt.Color(255, 255, 255));
		btnSalvar.setText("Salvar");
		btnSalvar.setPreferredSize(new java.awt.Dimension(151, 46));
		btnSalvar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnSalvarActionPerformed(evt);
			}
		});
		getContentPane().add(btnSalvar);
		btnSalvar.setBounds(320, 240, 140, 40);

		txaObservacao.setColumns(20);
		txaObservacao.setRows(5);
		jScrollPane1.setViewportView(txaObservacao);

		getContentPane().add(jScrollPane1);
		jScrollPane1.setBounds(10, 40, 450, 180);

		jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
		jLabel1.setForeground(new java.awt.Color(112, 112, 112));
		jLabel1.setText("Observação");
		getContentPane().add(jLabel1);
		jLabel1.setBounds(10, 10, 150, 20);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnSairActionPerformed
		dispose();
	}// GEN-LAST:event_btnSairActionPerformed

	private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnSalvarActionPerformed
		// Empty text returns without closing the dialog, so the current observation cannot be
		// cleared this way. Text made only of spaces passes this test and is saved as "" after
		// trim.
		if (txaObservacao.getText().equalsIgnoreCase(""))
			return;
		Global.venda.setObservacao(txaObservacao.getText().trim());
		// Without an open receipt, the change stays only in the in-memory sale.
		if (Global.cupomAberto && Global.venda != null)
			try {
				VendaDAO.atualizaVenda(Global.venda);
			} catch (Exception ex) {
				// A failed update is logged, and the dialog still closes, keeping the new text in
				// memory.
				VeloLog.logErro("Erro ao salvar a obsercação", ex);
			}

		dispose();
	}// GEN-LAST:event_btnSalvarActionPerformed

	private javax.swing.JButton btnSair;
	private javax.swing.JButton btnSalvar;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextArea txaObservacao;
}
