package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.api.service.CustomizacaoService;
import br.com.solravo.velopdv.api.service.ValidacaoService;
import br.com.solravo.velopdv.dao.SincApiDAO;
import br.com.solravo.velopdv.dao.UtilsDAO;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaPDV;
import br.com.solravo.velopdv.sinc.SincManual;
import br.com.solravo.velopdv.sinc.SincModel;
import br.com.solravo.velopdv.visual.Configuracao;
import br.com.solravo.velopdv.visual.PopCopiando;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.util.Optional;

import javax.swing.JOptionPane;

/**
 * Classe de validacao inicial do PDV
 */
public class Validacao {

	/*************************************************** 
	 * Metodos de acesso
	 ***************************************************/

	/** Metodo que verificar o pdv e preenche as informacoes conforme pdv local ou token */
	public static void verificarEmpresa() {
		/** Verifica se a base local existe */
		if(UtilsDAO.verificaConexao()) {

			/** Verifica se a base de dados do PDV local existe e cria */
			if(!UtilsDAO.verificaBase("pdv")){
				configuraNovoPdv();
				copiarInformacoes();
			}

			/** Chamada para verificar sql alterados e aplicar */
			try {
				SincManual.verificaArquivoSql();	
			} catch (Exception ex) {
				VeloLog.logInfo("Não foi possível verificar os arquivos de SQL");
			}
			
			/** Chamada para verificar se algum modelo foi alterado na ultima versao */
			try {
				SincModel.criaTabelaModeloAtualizado();	
			} catch (Exception ex) {
				VeloLog.logInfo("Não foi possível verificar a a alteração de modelo");
			}
			
			/** Cria a tabela de controle de sincronismos api se nao tiver criada */
			try {
				SincApiDAO.criaTabelaSincronismoApi();
			} catch (Exception ex) {
				VeloLog.logInfo("Não foi possível criar tabela do sincronismo");
			}	

			/** Verifica se existe o campo veloId e cria se precisar */
			try {
				UtilsDAO.consultaVeloId();	
			} catch (Exception ex) {
				VeloLog.logInfo("Não foi possível consultar veloid");
			}

			/** Carrega o codigo criptografado do numero de serie da maquina local */
			Global.SERIAL_CRYPT = UtilsDAO.verificaSerialCrypt();
			Global.elevaPDV = null;

			boolean isValidacaoOnline = false;
			/** Executa a validacao no servidor da velópdv */
			try {
				Global.elevaPDV = ValidacaoService.validaPdvSerial(Global.SERIAL_CRYPT, Global.MAC_ADDRESS, Global.DISK_NS, Global.BIOS_NS, Global.MB_NS, Global.CPU_NAME);

				/** Guarda o codigo criptografado da maquina local em memoria e gravado no banco do pdv local */
				if(Global.elevaPDV.getElevaPdvId() > 0 && !Global.elevaPDV.getSerialCrypt().equalsIgnoreCase("")){
					Global.SERIAL_CRYPT = Global.elevaPDV.getSerialCrypt();
					UtilsDAO.gravaSerialCrypt(Global.SERIAL_CRYPT);
				}
				isValidacaoOnline = true;

			} catch (Exception e) {
				/** Se nao foi possivel validar online, executa a validacao local */
				VeloLog.logInfo("Não foi possível executar a validação online");

				/** Carrega o objeto pdv do banco local e confere a data da ultima validacao */
				Optional<ElevaPDV> pdvOptional = UtilsDAO.carregaPdvLocal();
				if(!pdvOptional.isPresent()) {
					JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "PDV não habilitado", "Atenção", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
				
				Global.elevaPDV = pdvOptional.get();
				if(UtilsDAO.verificaUltimaValidacao() > 5) {
					JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "PDV desativado.\nConecte a internet para ativá-lo", "Atenção", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			}
			/** Faz todas as validacoes obrigatorias conforme a validacao online ou local */
			if(Global.elevaPDV != null) {

				/** Se nenhum pdv estiver vinculado a maquina, exibe a opção de apontar o novo pdv */
				if(Global.elevaPDV.getElevaPdvId() <= 0) {
					Object[] options = {"Sim", "Não"};
					int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
							"Nenhum pdv habilitado está vinculado a esta maquina ou foi substituido. Deseja vincular agora?", "Atenção",
							JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
							null, options, options[0]);
					if(i == 0) {
						configuraNovoPdv();
					}else {
						System.exit(0);
					}
				}

				if(!Global.elevaPDV.isAtivo()){
					JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "PDV Desativado", "Atenção", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}

				if(Global.elevaPDV.isExpirado()){
					JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Seu PDV expirou :(\nEntre em contato com seu representante", "Atenção", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}

				/** Atualiza a validacao local */
				if(isValidacaoOnline){
					UtilsDAO.atualizaValidacao(Global.elevaPDV);
				}

				/** Carregar a customizacao por cliente */

				try {
					CustomizacaoService.aplicaCustomizacao();	
				} catch (Exception ex) {
					VeloLog.logInfo("Não foi possível verificar a customização");
				}
			}

			/** Seleciona no banco local a empresa */
			UtilsDAO.selecionarEmpresaLocal(Global.elevaPDV.getElevaEmpresaId());				

			Global.executando = true;

			/** Inicia o sincronizador */
			try {
				Global.inicializaSincronizador();
			} catch (Exception ex) {
				VeloLog.logInfo("Não foi possível inicia sincronizador");
			}

		} else {
			JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Base de dados não encontrada", "Atenção", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}

	/**
	 * Metodo que faz a configuracao do novo PDV
	 * @return retorna true se obteve sucesso
	 */
	private static boolean configuraNovoPdv() {
		
		String token = "";
		
		/** Popup para guardar as informacoes do pdv */
		try {
			Configuracao config = new Configuracao(PrincipalView.getPrincipal(), true);
			config.setVisible(true);
	
			if(config.getVeloIdCript().equalsIgnoreCase("") || config.getToken().equalsIgnoreCase("")){
				System.exit(0);
			}
			
			Global.veloIdCrypt = config.getVeloIdCript();
			token = config.getToken();
		} catch (Exception e) {
			System.exit(0);
		}
		
		/** Executa a validacao no servidor da velópdv */
		try {
			Global.elevaPDV = ValidacaoService.validaPdvTokenSerial(token, Global.CPU_NAME);	
		} catch (Exception ex) {
			VeloLog.logInfo("Não foi possivel validar o token do PDV online");
			Global.elevaPDV = null;
		}

		/** Confere se o retorno do servidor esta correto e valido */
		if(Global.elevaPDV == null){
			JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "CNPJ ou token não localizado", "Atenção", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}else if(Global.elevaPDV.isAtivo()){
			
			/** Se o token ja estiver vinculado a outra maquina, exibe uma mensagem*/ 
			if(Global.elevaPDV.getEnderecoMac() != null 
					&& !Global.elevaPDV.getEnderecoMac().equalsIgnoreCase("") 
					&& !Global.elevaPDV.getEnderecoMac().equalsIgnoreCase(Global.MB_NS) 
					&& !Global.elevaPDV.getEnderecoMac().equalsIgnoreCase(Global.BIOS_NS)){
				JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Token já habilitado", "Atenção", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			
			/** Coleta o codigo criptografado da maquina e grava na base de dados do pdv local */
			if(!Global.elevaPDV.getSerialCrypt().equalsIgnoreCase("")){
				Global.SERIAL_CRYPT = Global.elevaPDV.getSerialCrypt();
				UtilsDAO.gravaSerialCrypt(Global.SERIAL_CRYPT);
			}
		}else{
			JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "PDV não habilitado", "Atenção", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		
		try {
			Global.configServer = ValidacaoService.getConfigServer();
		} catch (Exception ex) {
			VeloLog.logInfo("Não foi possivel obter os dados do servidor");
		}
		
		return true;

	}		

	/**
	 * Metodo para mostrar o pop de copia de dados local
	 */
	private static void copiarInformacoes()
	{	
		try {
			PopCopiando pc = new PopCopiando(PrincipalView.getPrincipal(), true, true);
			pc.setVisible(true);	

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
