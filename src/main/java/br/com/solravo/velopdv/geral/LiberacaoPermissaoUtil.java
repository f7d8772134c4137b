package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.model.ElevaUsuario;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.solravo.velopdv.visual.SenhaLiberacao;

import java.util.function.Function;

import javax.swing.JOptionPane;

public class LiberacaoPermissaoUtil {
	
	private LiberacaoPermissaoUtil() {
	}
	
	/**
	 * Verifica se o usuário possui a permissão e, caso ele não possua, solicita acesso de um supervisor.
	 * 
	 * @param getterPermissao Getter da permissão de ElevaUsuario que será verificada.
	 * @param descricaoOperacao Descrição da operação que será inserida nas mensagens de permissão.
	 * @return true caso o usuário tenha a permissão ou um supervisor tenha liberado. false caso o usuário não tenha permissão ou um supervisor com a permissão não tenha sido informado.
	 */
	public static boolean possuiPermissaoOuLiberacaoSupervisor(Function<ElevaUsuario, Integer> getterPermissao, String descricaoOperacao) {
		if(getterPermissao.apply(Global.usuarioConectado) == 1)
			return true;
		ElevaUsuario supervisor = liberacaoSupervisor(descricaoOperacao);
		if(supervisor == null)
			return false;
		if(getterPermissao.apply(supervisor) != 1) {
			avisaSupervisorSemPermissao(descricaoOperacao);
			return false;
		}
		return true;
	}
	
	public static boolean possuiPermissaoFuncaoOuLiberacaoSupervisor(AcaoAtalho acao) {
		if(Global.isUsuarioSuporte || Global.usuarioConectado == null || !Global.usuarioConectado.isFuncaoPdvBloqueada(acao.getId()))
			return true;
		String descricaoOperacao = "utilizar a função \"" + acao.getDescricao() + "\"";
		ElevaUsuario supervisor = liberacaoSupervisor(descricaoOperacao);
		if(supervisor == null)
			return false;
		if(supervisor.isFuncaoPdvBloqueada(acao.getId())) {
			avisaSupervisorSemPermissao(descricaoOperacao);
			return false;
		}
		return true;
	}
	
	private static ElevaUsuario liberacaoSupervisor(String descricaoOperacao) {
		Object[] options = {"Ok", "Senha para liberação"};
		int opcaoEscolhida = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Você não possui permissão para " + descricaoOperacao, "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
		if(opcaoEscolhida != JOptionPane.NO_OPTION)
			return null;
		SenhaLiberacao senhaLiberacao = new SenhaLiberacao(PrincipalView.getPrincipal(), true);
		senhaLiberacao.abreSenhaLiberacao();
		senhaLiberacao.setVisible(true);
		return senhaLiberacao.usuarioSupervisor;
	}
	
	private static void avisaSupervisorSemPermissao(String descricaoOperacao) {
		JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Usuário não possui permissão para " + descricaoOperacao, "Atenção", JOptionPane.INFORMATION_MESSAGE);
	}
	
}
