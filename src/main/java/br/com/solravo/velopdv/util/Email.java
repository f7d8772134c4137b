package br.com.solravo.velopdv.util;

import br.com.solravo.velopdv.api.service.DocumentoEmailService;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.print.NFCeImprimir;
import br.com.solravo.velopdv.print.NFeImprimir;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.w3c.dom.Document;

/**
 * Envio da venda (NFC-e/NF-e) por e-mail.
 *
 * A caixa de e-mail abre com o e-mail do cadastro do cliente pré-preenchido; o
 * usuário confere/troca e confirma.
 *
 * A lógica fica centralizada aqui para NFCe e NFe (a única diferença é o PDF da
 * DANFE e quem envia).
 */
public class Email {

	private Email() {
	}

	/* ==================== API: NFCe ==================== */

	/**
	 * Conduz o usuário pelo prompt de e-mail, gera a DANFE, envia e informa o
	 * resultado.
	 */
	public static void enviarEmailNFCe(String vendaUnicoId, int pessoaId, VendaNFCe vendaNFCe) {
		enviar(pessoaId, "NFC-e", () -> gerarPdfDanfeNFCe(vendaNFCe),
				(email, pdf) -> DocumentoEmailService.enviarNFCe(vendaUnicoId, vendaNFCe,
						VendaDAO.getByVendaId(vendaUnicoId), email, pdf));
	}

	/* ==================== API: NFe ==================== */

	/**
	 * Conduz o usuário pelo prompt de e-mail, gera a DANFE, envia e informa o
	 * resultado.
	 */
	public static void enviarEmailNFe(String vendaUnicoId, int pessoaId, VendaNFCe vendaNFe) {
		enviar(pessoaId, "NF-e", () -> NFeImprimir.gerarArquivoPdf(vendaNFe),
				(email, pdf) -> DocumentoEmailService.enviarNFe(vendaUnicoId, vendaNFe,
						VendaDAO.getByVendaId(vendaUnicoId), email, pdf));
	}

	/* ==================== Núcleo compartilhado ==================== */

	/**
	 * Mostra o e-mail para conferir/trocar, gera o PDF (com tratamento de erro) e
	 * envia em background, informando o resultado pelo modelo (NFC-e/NF-e).
	 */
	private static void enviar(int pessoaId, String modelo, Supplier<byte[]> geradorPdf,
			BiFunction<String, byte[], String> envio) {
		String emailCliente = perguntarEmail(pessoaId);
		if (emailCliente == null) {
			return; // usuário desistiu
		}

		byte[] pdf = geradorPdf.get();
		if (pdf == null || pdf.length == 0) {
			JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
					"Não foi possível gerar a DANFE da " + modelo + " para envio.\n"
							+ "Reenvie pela relação de vendas.",
					"Atenção", JOptionPane.WARNING_MESSAGE);
			return;
		}

		enviarEmBackground(emailCliente, pdf, modelo, envio);
	}

	/**
	 * Mostra a caixa com o e-mail e devolve o destino (o que o usuário quiser
	 * mandar), ou {@code null} se cancelar/vazio/inválido. Com o e-mail do cadastro
	 * pré-preenchido, o clique é um só.
	 */
	private static String perguntarEmail(int pessoaId) {
		String emailCadastro = "";
		try {
			emailCadastro = PessoaDAO.verificaEmailPessoa(pessoaId);
		} catch (Exception ex) {
			VeloLog.logErro("Não foi possível ler o e-mail do cadastro do cliente", ex);
		}

		Object informado = JOptionPane.showInputDialog(PrincipalView.getPrincipal(),
				"E-mail para envio",
				"", JOptionPane.PLAIN_MESSAGE, null, null,
				(emailCadastro == null) ? "" : emailCadastro.trim());

		if (informado == null) {
			return null; // cancelou
		}

		String email = informado.toString().trim();
		if (email.isEmpty()) {
			return null; // limpou o e-mail
		}
		if (!email.contains("@")) {
			JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "E-mail inválido: " + email, "Atenção",
					JOptionPane.WARNING_MESSAGE);
			return null;
		}
		return email;
	}

	/**
	 * Lê o XML da NFC-e e gera o PDF da DANFE em memória. Devolve {@code null} em
	 * qualquer falha, registrando o erro no log.
	 */
	private static byte[] gerarPdfDanfeNFCe(VendaNFCe vendaNFCe) {
		try {
			File xmlArq = vendaNFCe.carregaArquivoLocal(VendaNFCe.TipoArquivo.XML);
			try (FileInputStream in = new FileInputStream(xmlArq)) {
				Document inputDocument = NFCeImprimir.documentXml(in);
				return NFCeImprimir.gerarArquivoPdf(inputDocument, "DanfeNFCe_v1_print", new HashMap<>());
			}
		} catch (Exception ex) {
			VeloLog.logErro("Erro ao gerar a DANFE para envio por e-mail", ex);
			return null;
		}
	}

	/**
	 * Envia e avalia a resposta fora de EDT (rede lenta não trava a tela), e ao
	 * final informa o resultado. {@code envio} devolve {@code null} em sucesso ou
	 * uma mensagem de aviso/erro.
	 */
	private static void enviarEmBackground(String email, byte[] pdf, String modelo,
			BiFunction<String, byte[], String> envio) {
		new SwingWorker<String, Void>() {
			@Override
			protected String doInBackground() {
				return envio.apply(email, pdf);
			}

			@Override
			protected void done() {
				String erro;
				try {
					erro = get();
				} catch (Exception ex) {
					VeloLog.logErro("Erro ao enviar o e-mail da " + modelo, ex);
					erro = "Não foi possível enviar a " + modelo + " por e-mail.";
				}
				if (erro == null) {
					JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
							"E-mail enviado para " + email, "", JOptionPane.INFORMATION_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), erro, "Atenção",
							JOptionPane.WARNING_MESSAGE);
				}
			}
		}.execute();
	}
}
