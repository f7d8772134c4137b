package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.util.IniFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//Configuracao da tela de descanso (idle screen) do PDV.
//A empresa (params 135-138) traz liga/tempo/imagens; o VELO.INI do posto pode sobrepor liga/tempo.
public final class DescansoTelaConfig
{
    private static final String SECAO= "DESCANSO_TELA";

    //chaves de parametro da empresa
    public static final int PARAM_ATIVO= 135;
    public static final int PARAM_SEGUNDOS= 136;
    public static final int PARAM_IMAGENS= 137;
    public static final int PARAM_TROCA= 138;

    public static final int MAX_IMAGENS= 10;
    public static final int SEGUNDOS_MINIMO= 30;
    public static final int TROCA_MINIMA= 3;
    public static final int SEGUNDOS_PADRAO= 120;
    public static final int TROCA_PADRAO= 8;

    //chaves do VELO.INI local
    private static final String INI_ATIVO= "LOCAL_DESCANSO_ATIVO";
    private static final String INI_SEGUNDOS= "LOCAL_DESCANSO_SEGUNDOS";

    private boolean ativo= false;
    private int segundos= SEGUNDOS_PADRAO;
    private int segundosTroca= TROCA_PADRAO;
    private List<String> urls= new ArrayList<String>();
    private List<String> arquivos= new ArrayList<String>(); //caminhos locais, prontos para exibir
    //sobreposicao local do posto - null significa "usar a da empresa"
    private Boolean ativoLocal;
    private Integer segundosLocal;

    private static final DescansoTelaConfig atual= new DescansoTelaConfig();

    public static DescansoTelaConfig get()
    {
	return atual;
    }

    //le a sobreposicao local do VELO.INI
    public static void carregar()
    {
	try
	{
	    IniFiles ini= new IniFiles("VELO.INI");
	    atual.ativoLocal= lerBooleanLocal(ini, INI_ATIVO);
	    atual.setSegundosLocal(lerIntLocal(ini, INI_SEGUNDOS));
	}
	catch (Exception e)
	{
	    //ini ilegivel nao derruba o caixa - vale a configuracao da empresa
	    VeloLog.logErro("Não foi possível ler a configuração local do descanso de tela; vale a do Gestão", e);
	}
    }

    //grava a sobreposicao local no ini recebido; null e "usar a configuracao da empresa" e grava vazio
    public void gravar(IniFiles ini)
    {
	try
	{
	    ini.setString(SECAO, INI_ATIVO, ativoLocal==null ? "" : (ativoLocal.booleanValue() ? "1" : "0"));
	    ini.setString(SECAO, INI_SEGUNDOS, segundosLocal==null ? "" : Integer.toString(segundosLocal.intValue()));
	}
	catch (Exception e)
	{
	    VeloLog.logErro("Não foi possível gravar a configuração local do descanso de tela", e);
	}
    }

    //true quando o posto tem configuracao local propria (algum campo sobreposto)
    public boolean temConfiguracaoLocal()
    {
	return ativoLocal!=null || segundosLocal!=null;
    }

    //descarta a sobreposicao - o posto volta a usar a da empresa
    public void limparConfiguracaoLocal()
    {
	ativoLocal= null;
	segundosLocal= null;
    }

    //liga = chave local (se houver) sobrepondo a da empresa, desde que haja pelo menos uma imagem
    public boolean isAtivo()
    {
	boolean ligado= ativoLocal!=null ? ativoLocal.booleanValue() : ativo;
	return ligado && !arquivos.isEmpty();
    }

    //a chave bruta da empresa, mesmo quando ha sobreposicao local
    public boolean isAtivoEmpresa()
    {
	return ativo;
    }

    public int getSegundos()
    {
	return segundosLocal!=null ? segundosLocal.intValue() : segundos;
    }

    //valor bruto da empresa, mesmo quando ha sobreposicao local
    public int getSegundosEmpresa()
    {
	return segundos;
    }

    public int getSegundosTroca()
    {
	return segundosTroca;
    }

    public List<String> getArquivos()
    {
	return new ArrayList<String>(arquivos);
    }

    public List<String> getUrls()
    {
	return Collections.unmodifiableList(urls);
    }

    public void setAtivo(boolean ativo)
    {
	this.ativo= ativo;
    }

    public void setSegundos(int segundos)
    {
	this.segundos= Math.max(SEGUNDOS_MINIMO, segundos);
    }

    public void setSegundosTroca(int segundosTroca)
    {
	this.segundosTroca= Math.max(TROCA_MINIMA, segundosTroca);
    }

    //a lista chega em um texto so, separada por "|"; "0" ou vazio e lista vazia
    public static List<String> separarUrls(String valor)
    {
	List<String> lista= new ArrayList<String>();
	if (valor==null)
	{
	    return lista;
	}
	String texto= valor.trim();
	if (texto.isEmpty() || "0".equals(texto))
	{
	    return lista;
	}
	for (String parte : texto.split("\\|"))
	{
	    String url= parte.trim();
	    if (!url.isEmpty() && lista.size()<MAX_IMAGENS)
	    {
		lista.add(url);
	    }
	}
	return lista;
    }

    public void setUrls(List<String> urls)
    {
	this.urls= new ArrayList<String>(urls);
    }

    public void setArquivos(List<String> arquivos)
    {
	this.arquivos= new ArrayList<String>(arquivos);
    }

    //os campos locais como estao, sem cair no valor da empresa (ao contrario de getSegundos/isAtivo)
    public Boolean getAtivoLocal()
    {
	return ativoLocal;
    }

    public void setAtivoLocal(Boolean ativoLocal)
    {
	this.ativoLocal= ativoLocal;
    }

    public Integer getSegundosLocal()
    {
	return segundosLocal;
    }

    public void setSegundosLocal(Integer segundosLocal)
    {
	this.segundosLocal= segundosLocal==null ? null : Integer.valueOf(Math.max(SEGUNDOS_MINIMO, segundosLocal.intValue()));
    }

    private static Boolean lerBooleanLocal(IniFiles ini, String chave)
    {
	String valor= ini.getString(SECAO, chave);
	if (valor==null)
	{
	    return null;
	}
	valor= valor.trim();
	if ("1".equals(valor))
	{
	    return Boolean.TRUE;
	}
	if ("0".equals(valor))
	{
	    return Boolean.FALSE;
	}
	return null; //qualquer outra coisa: ausente, usa a da empresa
    }

    private static Integer lerIntLocal(IniFiles ini, String chave)
    {
	try
	{
	    String valor= ini.getString(SECAO, chave);
	    if (valor==null || valor.trim().isEmpty())
	    {
		return null;
	    }
	    return Integer.valueOf(valor.trim());
	}
	catch (NumberFormatException e)
	{
	    return null; //valor nao numerico: ausente, usa a da empresa
	}
    }
}
