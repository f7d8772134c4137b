/*
 * Shows an undecorated, application-modal dialog while a Coletor runs on a SwingWorker thread and
 * returns what it collected. executar blocks inside setVisible until the worker's done() disposes
 * the dialog, then reads cpfColetado. The worker starts only when the window opens. ESC calls
 * cancelar, which sets a shared flag once and asks the coletor to stop. The coletor can call
 * mostrar to change the message and cancelouOperador to read that flag.
 */
package br.com.solravo.velopdv.tef.visual;

import br.com.solravo.velopdv.log.VeloLog;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Tela que aparece enquanto o CPF do consumidor é digitado no PIN-pad. Roda
 * modal e entrega o documento coletado (ou null em caso de erro) para o chamador.
 */
public final class ColetaCpfPinPad extends JDialog {

	/** Coleta do documento que pode ser cancelada pelo operador. */
	public interface Coletor {
		/**
		 * Runs on the worker thread, not the event thread; any exception it throws is logged and
		 * the result becomes null.
		 */
		String coletar(ColetaCpfPinPad tela) throws Exception;
		/**
		 * Called on the event thread while coletar may still be running; only the end of coletar
		 * closes the dialog, so this must make it return.
		 */
		void aoCancelar();
	}

	/** Coletor que não faz nada ao ser cancelado. */
	public abstract static class ColetorSimples implements Coletor {
		@Override public void aoCancelar() {}
	}

	private final JLabel lblMensagem = new JLabel("Peça ao cliente para digitar o CPF no PinPad", SwingConstants.CENTER);
	private final JLabel lblRodape = new JLabel("ESC cancela e volta para a digitação", SwingConstants.CENTER);

	private final Coletor coletor;
	/**
	 * Written by the worker thread and read on the caller's thread after the modal loop ends.
	 */
	private volatile String cpfColetado;
	/**
	 * Set on the event thread by ESC and read by the coletor on the worker thread.
	 */
	private volatile boolean canceladoOperador;

	private ColetaCpfPinPad(Window pai, Coletor coletor) {
		super(pai, Dialog.ModalityType.APPLICATION_MODAL);
		this.coletor = coletor;
		montar(pai);
		addWindowListener(new WindowAdapter() {
			// Starting the worker here rather than in the constructor keeps a fast collection from
			// calling dispose before setVisible, which would leave the dialog open with nothing
			// left to close it.
			@Override public void windowOpened(WindowEvent evt) { iniciar(); }
		});
	}

	/** Exibe a coleta em modo bloqueante e devolve o CPF ou null. */
	public static String executar(Window pai, Coletor coletor) {
		ColetaCpfPinPad tela = new ColetaCpfPinPad(pai, coletor);
		tela.setVisible(true); // modal: bloqueia até o worker encerrar a coleta
		return tela.cpfColetado;
	}

	public void mostrar(final String texto) {
		// Null or blank texts are ignored, so the label never goes empty; invokeLater lets the
		// worker thread call this.
		if (texto == null || texto.trim().isEmpty()) return;
		SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() { lblMensagem.setText(texto); }
		});
	}

	public boolean cancelouOperador() { return canceladoOperador; }

	private void montar(Window pai) {
		setTitle("CPF no PinPad");
		setUndecorated(true);
		setSize(460, 170);
		setLocationRelativeTo(pai);
		// The window can't be closed directly; it ends only when done() disposes it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		JPanel pn = new JPanel(null);
		pn.setBackground(Color.WHITE);
		pn.setBorder(BorderFactory.createLineBorder(new Color(112, 112, 112)));
		setContentPane(pn);

		lblMensagem.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblMensagem.setForeground(new Color(112, 112, 112));
		lblMensagem.setBounds(20, 45, 420, 50);
		pn.add(lblMensagem);

		lblRodape.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblRodape.setForeground(new Color(150, 150, 150));
		lblRodape.setBounds(20, 115, 420, 20);
		pn.add(lblRodape);

		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever component holds focus.
		pn.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
		  .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelarColeta");
		pn.getActionMap().put("cancelarColeta", new AbstractAction() {
			@Override public void actionPerformed(ActionEvent e) { cancelar(); }
		});
	}

	private void cancelar() {
		// Repeated ESC presses call aoCancelar only once.
		if (canceladoOperador) return;
		canceladoOperador = true;
		VeloLog.logTef("CPF no pinpad: cancelado pelo operador");
		mostrar("Cancelando...");
		try {
			// A failure here is only logged; the dialog stays up until coletar returns.
			coletor.aoCancelar();
		} catch (Exception e) {
			VeloLog.logErro("Erro ao interromper a coleta do CPF no pinpad", e);
		}
	}

	private void iniciar() {
		SwingWorker<String, Void> sw = new SwingWorker<String, Void>() {
			@Override protected String doInBackground() throws Exception {
				try {
					cpfColetado = coletor.coletar(ColetaCpfPinPad.this);
				} catch (Exception e) {
					VeloLog.logErro("Erro na coleta do CPF no pinpad", e);
					cpfColetado = null;
				}
				// The return value is unused; the result travels through cpfColetado.
				return "";
			}
			// Runs on the event thread once doInBackground finishes, even after a caught
			// exception; dispose ends the modal loop in executar.
			@Override protected void done() { dispose(); }
		};
		sw.execute();
	}
}
