/*
 * Drives a Scope TEF session and the PIN pad through shared static objects that configuraTEFScope
 * creates. Startup opens the connection with retries, configures collection, opens the PIN pad and
 * undoes any session left open, warning the operator if a transaction was undone after a power
 * loss. Later calls close the session with confirm or undo, query the PIN pad configuration, and
 * poll the PIN pad for PIN or key input. The other methods use clScope, stSessao and cPP directly,
 * so configuraTEFScope must run first.
 */
package br.com.solravo.velopdv.tef.scope;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.visual.PrincipalView;

import com.itautec.scope.Buffer;
import com.itautec.scope.Scope;
import com.itautec.scope.StConsultaPP;
import com.itautec.scope.stSessaoTef;

import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;

public class ElevaTEFScopeEvents {

	
	/**
	 * Menu option codes, numbered 0 to 25.
	 */
	public static final int MNU_SAIR = 0;
	public static final int MNU_CREDIT = 1;
	public static final int MNU_DEBITO = 2;
	public static final int MNU_CONSCHEQ = 3;
	public static final int MNU_CDC = 4;
	public static final int MNU_CANCELA = 5;
	public static final int MNU_RESVENDAS = 6;
	public static final int MNU_REIMPCOMP = 7;		
	public static final int MNU_CONSCDC = 8;
	public static final int MNU_PREAUTCRED = 9;
	public static final int MNU_VERSAO = 10;
	public static final int MNU_PAGTOCART = 11;
	public static final int MNU_PAGTOSCOPE = 12;
	public static final int MNU_PAGTOFATURA = 13;
	public static final int MNU_RECARGCEL = 14;
	public static final int MNU_PPOPEN = 15;
	public static final int MNU_PPCLOSE = 16;
	public static final int MNU_PPABORT = 17;
	public static final int MNU_PPGETINFO = 18;
	public static final int MNU_PPDISP = 19;
	public static final int MNU_PPDISPEX = 20;
	public static final int MNU_PPGETKEY = 21;
	public static final int MNU_PPGETPIN = 22;
	public static final int MNU_PPGETCARD = 23;
	public static final int MNU_PPCONFIG = 24;
	public static final int MNU_PIX = 25;
	
	DecimalFormat decfmt;
	/**
	 * Shared by all the static methods. They stay null until configuraTEFScope runs.
	 */
	public static Scope clScope;
	public static stSessaoTef stSessao;
	public static StConsultaPP cPP;
		
	/**
	 * Errors while creating the objects are only printed and initialization still runs, so this
	 * returns true in every case.
	 */
	public static boolean configuraTEFScope() {
		try {
			
			clScope = new Scope();
			stSessao = new stSessaoTef();
			cPP = new StConsultaPP();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		inicializar();
		return true;
	}
	
	private static void inicializar() {
		try {
			VeloLog.logTef("Empresa: " + Global.idEmpresaScope);
			VeloLog.logTef("Filial: " + Global.idFilialScope);
			VeloLog.logTef("PDV: " + Global.pdvScope);
			// One first attempt plus up to four retries, so the open is tried at most five times.
			int RC = clScope.open("2",Global.idEmpresaScope, Global.idFilialScope, Global.pdvScope);
			int tentativaConexao = 0;
			while (RC != 0 && tentativaConexao < 4) {
				RC = ElevaTEFScopeEvents.clScope.open("2", Global.idEmpresaScope, Global.idFilialScope,
						Global.pdvScope);
				tentativaConexao = tentativaConexao + 1;
				VeloLog.logTef("Conexao Tentativa: " + tentativaConexao);
			}
			if (RC == 0) {
				clScope.setAplColeta();
				clScope.configura(1, 1);
				// AbrePINPad reads Global.isPinPadOk before this assignment, so inside that method
				// the flag still holds its earlier value.
				Global.isPinPadOk = AbrePINPad();
				// Closing a session marked as undone rolls back anything left from a previous run
				// before new transactions begin.
				stSessao.desfaz();
				RC = clScope.fechaSessaoTEF(stSessao);
				if ((RC == 0) && (stSessao.desfezTefAposQuedaEnergia()))
					JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Última transação TEF não foi efetuada.\nFavor reter o Cupom.", "", JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Erro ao inicializar o TEF", "Atenção", JOptionPane.INFORMATION_MESSAGE);
				VeloLog.logTef("ScopeOpen, RC = " + Integer.toHexString(RC) + ", (" + RC + ")");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	public static boolean TestarConfiguracao(String Empresa, String Filial, String Pdv) {
		
		int RC = clScope.open("2", Global.idEmpresaScope, Global.idFilialScope, Global.pdvScope);
		if (RC == 0) {
			return true;
			
		}
		else
		{
			return false;		
		}
	}
	
	/**
	 * Must follow a transaction that used stSessao. The power-loss warning is shown only on the
	 * undo path, and the PIN pad display is reset in both cases.
	 */
	public static void finalizarSessao(boolean confirmar) {
		
			
			if (confirmar) {
				stSessao.confirma();
			} else {
				stSessao.desfaz();
			}
			
			int RC = clScope.fechaSessaoTEF(stSessao);
			if( !confirmar && (RC == 0) && (stSessao.desfezTefAposQuedaEnergia()) )
				JOptionPane.showMessageDialog( PrincipalView.getPrincipal(), "Última transação TEF não foi efetuada.\nFavor reter o Cupom.", "", JOptionPane.INFORMATION_MESSAGE);
			
			RC = clScope.ppDisplay("    VELO TEF    ");
			if (RC == 0) {
				VeloLog.logTef( "\nppDisplay RC = [SUCESSO]." );
			} else {
				VeloLog.logTef( "\nppDisplay ERRO. RC = "+RC );
			}
	}
	
	
	/**
	 * Fills the shared cPP and returns that same object even when the query fails, in which case
	 * its earlier field values remain.
	 */
	public static StConsultaPP exibeConsultaPP() throws IOException {
		int rc;
		
		rc = clScope.consultaPP(cPP);
		if( rc == 0 )
			VeloLog.logTef( "\nRC = [SUCESSO]."+
				"\nConfigurado = ["+ (cPP.configurado != 0 ? "S" : "N" )+"]"+
				"\nPorta = [" + cPP.porta + "]" +
				"\nUso exclusivo do SCoPE? = ["+ (cPP.usoExclusivoScope != 0 ? "S" : "N" ) +"]" );
		else
			VeloLog.logTef( "\nERRO. RC = "+rc );
		
		return cPP;
	}
	
	public static boolean AbrePINPad() throws IOException {
		long RC = 0;
		// The interface check result is only logged and never stops the PIN pad from opening.
		RC = clScope.validaInterfacePP((byte)2);
		if (RC == 0) {
			VeloLog.logTef("\nvalidaInterfacePP RC = [SUCESSO].");
		} else {
			VeloLog.logTef("\nvalidaInterfacePP ERRO. RC = " + RC);
		}
		// A configured port overrides the query and marks the PIN pad as configured, so port 3
		// sets cPP.porta to 3.
		if (Global.portaPinPad > 0) {
			cPP.porta =Integer.valueOf(Global.portaPinPad).byteValue();
			cPP.configurado = 1;
		} else {
			cPP= exibeConsultaPP();
		}
		// The PIN pad is opened here only when it is configured and not reserved for Scope.
		// Otherwise it is left as it is and this method still returns true.
		if ((cPP.configurado == 0) || (cPP.usoExclusivoScope != 0 )) {

		} else {
			VeloLog.logTef("\nConectando ao PINPad...");
			// Closing first clears any earlier open before the PIN pad is reopened on the chosen
			// port.
			RC = clScope.ppClose("VELO TEF");
			if (RC == 0) {
				VeloLog.logTef("\nppClose RC = [SUCESSO].");
			} else {
				VeloLog.logTef("\nppClose ERRO. RC = " + RC);
			}
			RC = clScope.ppOpen(cPP.porta);

			if (RC == 0 || RC == 14 || RC == 205) { // conexão realizada ou já estava conectado
				
			} else {
				String[] opcoes = { "Sim. Continuar e desabilitar as transações com TEF",
						"Não. Vou verificar a conexão com o PIN PAD" };
				int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
						"Erro ao conectar com PIN PAD.Não será possível realizar transações de TEF.\nVerifique se está conectado, desconecte e conecte novamente ou reinicie o computador.",
						"ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, opcoes, opcoes[1]);
				
				// YES keeps the application running with TEF disabled. Any other answer ends the
				// process.
				if (o == JOptionPane.YES_OPTION){
					Global.isPinPadOk = false;
				} else {
					System.exit(0);
				}
				return false;
			}
		}
		// Tables are updated and the idle message is shown only when the flag was already true
		// before this call.
		if (Global.isPinPadOk) {
			int rc = clScope.ppAtualizaTabelas();
			if (rc == 0) {
				VeloLog.logTef("\nppAtualizaTabelas RC = [SUCESSO].");
			} else {
				VeloLog.logTef("\nppAtualizaTabelasERRO. RC = "+rc);
			}
			rc = clScope.ppDisplay("    VELO TEF    ");
			if (rc == 0) {
				VeloLog.logTef("\nppDisplay RC = [SUCESSO].");
			} else {
				VeloLog.logTef("\nppDisplay ERRO. RC = "+rc);
			}
		}
		return true;
	}

	public static int GetPIN_PINPad(String msgDisplay, Buffer bSaida) throws IOException {
		
		int RC = clScope.ppStartGetPIN(msgDisplay );
		if( RC != 0)
			return RC;

		// Polls with no pause while the PIN pad reports 1, then returns the first other code. The
		// PIN result goes into bSaida.
		do 
		{
			RC = clScope.ppGetPIN( bSaida );
		} while( RC == 1 ); //Aguarda pinpad
		
		return RC;
	}
	
	/**
	 * Uses the same start-then-poll pattern as GetPIN_PINPad. Returns either the start failure
	 * code or the first poll code other than 1.
	 */
	public static int GetKey_PINPad() throws IOException {
		
		int RC = clScope.ppStartGetKey();
		if( RC != 0)
			return RC;

		do 
		{
			RC = clScope.ppGetKey();
		} while( RC == 1 ); //Aguarda pinpad
		
		return RC;
	}
	
}
