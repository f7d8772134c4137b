package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.Timer;

//Exibe em tela cheia, no monitor do PDV, uma ou mais imagens com carrossel automatico - a tela de descanso.
//O dialogo nao recebe o foco ao abrir.
public final class DescansoTela extends JDialog
{
    private final List<String> arquivos; //caminhos locais das imagens
    private BufferedImage imagemDaVez;
    private int indiceDaVez= -1;
    private int indice= 0;
    private Timer carrossel;
    private final Runnable aoTrocar; //chamado a cada troca de imagem

    public DescansoTela(Window owner, List<String> arquivos, int segundosTroca, Runnable aoTrocar)
    {
	super(owner);
	this.arquivos= arquivos;
	this.aoTrocar= aoTrocar;
	setFocusableWindowState(false); //nao rouba o foco do caixa ao abrir sozinho
	setUndecorated(true);
	setAlwaysOnTop(true);
	Rectangle limites= limitesDoMonitor(owner);
	setBounds(limites);
	if (Global.imageicon!=null)
	{
	    setIconImage(Global.imageicon.getImage());
	}
	JPanel tela= new JPanel() //a imagem, ja escalada, e desenhada centralizada sobre fundo preto
	{
	    @Override
	    public Dimension getPreferredSize()
	    {
		return limites.getSize();
	    }

	    @Override
	    protected void paintComponent(Graphics g)
	    {
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, getWidth(), getHeight());
		BufferedImage img= imagemAtual();
		if (img!=null)
		{
		    g.drawImage(img, (getWidth()-img.getWidth())/2, (getHeight()-img.getHeight())/2, null);
		}
	    }
	};
	tela.setBackground(Color.BLACK);
	setContentPane(tela);
	addWindowListener(new WindowAdapter()
	{
	    @Override
	    public void windowOpened(WindowEvent e)
	    {
		if (!getBounds().equals(limites))
		{
		    setBounds(limites); //reaplica os limites se o sistema os alterou ao abrir
		}
		VeloLog.logInfo("Descanso de tela aberto em "+getBounds()+" (monitor "+limites+", SCREEN_SIZE "+Global.SCREEN_SIZE+")");
	    }
	});
	if (arquivos.size()>1)
	{
	    carrossel= new Timer(Math.max(1, segundosTroca)*1000, e ->
	    {
		indice= (indice+1)%this.arquivos.size();
		repaint();
		if (this.aoTrocar!=null)
		{
		    this.aoTrocar.run();
		}
	    });
	    carrossel.start();
	}
    }

    //limites do monitor do owner; sem owner (ou sem configuracao), o monitor padrao.
    //SCREEN_SIZE e o fallback quando nao ha limites validos.
    private static Rectangle limitesDoMonitor(Window owner)
    {
        try
	{
            GraphicsConfiguration gc= owner!=null ? owner.getGraphicsConfiguration() : null;
            if (gc==null)
	    {
                gc= GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	    }
            Rectangle r= gc.getBounds();
            if (r.width>0 && r.height>0)
	    {
                return r;
	    }
	}
        catch (Exception e)
	{
            VeloLog.logErro("Não foi possível ler o monitor do PDV; usa o tamanho da tela", e);
	}
        return new Rectangle(0, 0, Global.SCREEN_SIZE.width, Global.SCREEN_SIZE.height);
    }

    //encerra o carrossel, libera as imagens e fecha o dialogo
    public void fechar()
    {
	if (carrossel!=null)
	{
	    carrossel.stop();
	}
	imagemDaVez= null; //libera a imagem escalada (tamanho da tela)
	dispose();
    }

    private BufferedImage imagemAtual()
    {
	if (arquivos.isEmpty())
	{
	    return null;
	}
	if (indiceDaVez!=indice)
	{
	    imagemDaVez= null; //libera a da vez antes de carregar a proxima (no maximo uma na memoria)
	    imagemDaVez= carregarEscalada(arquivos.get(indice));
	    indiceDaVez= indice;
	}
	return imagemDaVez;
    }

    //carrega do disco e ja escala ao tamanho do dialogo; null em imagem ilegivel
    private BufferedImage carregarEscalada(String caminho)
    {
	try
	{
	    BufferedImage original= ImageIO.read(new File(caminho));
	    if (original==null)
	    {
		return null;
	    }
	    int w= Math.max(1, getWidth());
	    int h= Math.max(1, getHeight());
	    BufferedImage escalada= new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
	    Graphics2D g= escalada.createGraphics();
	    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	    g.setColor(Color.BLACK);
	    g.fillRect(0, 0, w, h);
	    g.drawImage(original, 0, 0, w, h, null);
	    g.dispose();
	    return escalada;
	}
	catch (Exception e)
	{
	    VeloLog.logErro("Imagem do descanso de tela ilegível: "+caminho, e);
	    return null;
	}
    }
}
